/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.function.Consumer;

/** A connected player; what reaches their client (chat, packets) is written as lines to the client. */
public class PlayerRef {
    private final String username;
    private final Ref<EntityStore> reference;
    private final Consumer<String> client;
    private volatile String language = "en-US";

    public PlayerRef(String username, Ref<EntityStore> reference, Consumer<String> client) {
        this.username = username;
        this.reference = reference;
        this.client = client;
    }

    public String getUsername() {
        return username;
    }

    public Ref<EntityStore> getReference() {
        return reference;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void sendMessage(Message message) {
        client.accept("[chat] " + message);
    }

    public PacketHandler getPacketHandler() {
        return packet -> client.accept("[packet] " + packet.getClass().getSimpleName());
    }

    public interface PacketHandler {
        void writeNoCache(Object packet);
    }
}

/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.server.core.entity.entities.player.pages;

import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;

/** A page that a plugin builds and whose events come back decoded by its codec. */
public abstract class InteractiveCustomUIPage<T> {
    protected final PlayerRef playerRef;
    private final BuilderCodec<T> codec;
    /** The page manager showing this page, set when it opens. */
    PageManager manager;

    protected InteractiveCustomUIPage(PlayerRef playerRef, CustomPageLifetime lifetime, BuilderCodec<T> codec) {
        this.playerRef = playerRef;
        this.codec = codec;
    }

    public abstract void build(Ref<EntityStore> ref, UICommandBuilder cmd, UIEventBuilder evt, Store<EntityStore> store);

    public abstract void handleDataEvent(Ref<EntityStore> ref, Store<EntityStore> store, T data);

    void handleEvent(Ref<EntityStore> ref, Store<EntityStore> store, Map<String, String> data) {
        handleDataEvent(ref, store, codec.decode(data));
    }

    protected void sendUpdate(UICommandBuilder cmd, boolean clear) {
        sendUpdate(cmd, new UIEventBuilder(), clear);
    }

    /** Sends the commands and event bindings to the client while this page is shown; clear drops the page's elements first. */
    protected void sendUpdate(UICommandBuilder cmd, UIEventBuilder evt, boolean clear) {
        if (manager != null) manager.update(this, cmd, evt, clear);
    }

    protected void close() {
        if (manager != null) manager.close(this);
    }
}

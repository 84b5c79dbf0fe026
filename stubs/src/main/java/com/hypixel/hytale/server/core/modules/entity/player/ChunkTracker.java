/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.server.core.modules.entity.player;

import com.hypixel.hytale.component.ComponentType;

import java.util.HashSet;
import java.util.Set;

/** The chunks already sent to a player's client; cleared, they are all sent again. */
public class ChunkTracker {
    private static final ComponentType<ChunkTracker> TYPE = new ComponentType<>();

    private final Set<Long> sent = new HashSet<>();

    public static ComponentType<ChunkTracker> getComponentType() {
        return TYPE;
    }

    public void track(long chunkIndex) {
        sent.add(chunkIndex);
    }

    public void clear() {
        sent.clear();
    }
}

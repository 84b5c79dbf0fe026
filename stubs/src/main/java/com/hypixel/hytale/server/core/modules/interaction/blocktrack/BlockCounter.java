/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.server.core.modules.interaction.blocktrack;

import com.hypixel.hytale.component.ComponentType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** How many blocks of each id stand placed in a world. */
public class BlockCounter {
    private static final ComponentType<BlockCounter> TYPE = new ComponentType<>();

    private final Map<String, Integer> placements = new ConcurrentHashMap<>();

    public static ComponentType<BlockCounter> getResourceType() {
        return TYPE;
    }

    public void trackBlock(String blockId) {
        placements.merge(blockId, 1, Integer::sum);
    }

    public void untrackBlock(String blockId) {
        placements.merge(blockId, -1, Integer::sum);
    }

    public int getBlockPlacementCount(String blockId) {
        return placements.getOrDefault(blockId, 0);
    }
}

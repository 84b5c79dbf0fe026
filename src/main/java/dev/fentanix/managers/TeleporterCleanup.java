/*
 * Finds warps whose creator is the teleporter marker and whose position lies in a given set of
 * chunks of one world, and can delete them. removeTeleporterWarps first runs the lookup in
 * findTeleporterWarps. It then removes each id through the teleport plugin and lowers the world's
 * teleporter placement count by the number actually removed. Each step catches Exception and
 * LinkageError and logs a warning, so a failure gives a shorter or empty list instead of a thrown
 * error.
 */
package dev.fentanix.managers;

import com.hypixel.hytale.builtin.teleport.TeleportPlugin;
import com.hypixel.hytale.builtin.teleport.Warp;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.modules.interaction.blocktrack.BlockCounter;
import com.hypixel.hytale.server.core.universe.world.World;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.joml.Vector3d;

/**
 * Finds and removes the teleporter warps standing in chunks that are being regenerated.
 */
public class TeleporterCleanup {

    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();

    /**
     * Block id given to the placement counter; it is separate from the creator marker string
     * matched on warps.
     */
    private static final String TELEPORTER_BLOCK_ID = "Teleporter";

    /**
     * Lists the warps attached to teleporters standing in the given chunks,
     * without removing anything.
     */
    public static List<String> findTeleporterWarps(World world, Set<Long> chunkIndexes) {
        List<String> found = new ArrayList<>();
        try {
            TeleportPlugin teleportPlugin = TeleportPlugin.get();
            // If warps are not loaded yet, the result is an empty list rather than a partial one.
            if (teleportPlugin == null || !teleportPlugin.isWarpsLoaded()) {
                return found;
            }
            for (Warp warp : teleportPlugin.getWarps().values()) {
                if (!"*Teleporter".equals(warp.getCreator())) {
                    continue;
                }
                if (!world.getName().equals(warp.getWorld())) {
                    continue;
                }

                Vector3d position = warp.getTransform().getPosition();
                // Turns the warp's block x and z into a chunk index, ignoring y; chunkIndexes must
                // hold indexes built the same way or nothing matches.
                long chunkIndex = ChunkUtil.indexChunkFromBlock(position.x(), position.z());
                if (chunkIndexes.contains(chunkIndex)) {
                    found.add(warp.getId());
                }
            }
        } catch (Exception | LinkageError e) {
            LOGGER.at(Level.WARNING).withCause(e).log("Could not look up teleporter warps");
        }
        return found;
    }

    /** Removes the teleporter warps found in the given chunks and lowers the counter. Returns removed ids. */
    public static List<String> removeTeleporterWarps(World world, Set<Long> chunkIndexes) {
        List<String> removed = new ArrayList<>();
        try {
            for (String warpId : findTeleporterWarps(world, chunkIndexes)) {
                if (TeleportPlugin.get().removeWarp(warpId)) {
                    removed.add(warpId);
                }
            }
        } catch (Exception | LinkageError e) {
            LOGGER.at(Level.WARNING).withCause(e).log("Could not clean up teleporter warps");
        }

        // This runs even after a caught failure, and it counts only warps the plugin confirmed it
        // removed; a removeWarp that returns false is not counted.
        releasePlacementCount(world, removed.size());
        return removed;
    }

    /** Lowers the teleporter count once per warp removed, never below zero. */
    private static void releasePlacementCount(World world, int teleporters) {
        if (teleporters == 0) {
            return;
        }
        try {
            BlockCounter counter = world.getChunkStore().getStore().getResource(BlockCounter.getResourceType());
            if (counter == null) {
                return;
            }
            // The loop stops at whichever comes first, the removed count or the counter reaching
            // zero: for example, 3 removed with a count of 2 untracks twice.
            for (int i = 0; i < teleporters && counter.getBlockPlacementCount(TELEPORTER_BLOCK_ID) > 0; i++) {
                counter.untrackBlock(TELEPORTER_BLOCK_ID);
            }
        } catch (Exception | LinkageError e) {
            LOGGER.at(Level.WARNING).withCause(e).log("Could not update the teleporter placement count");
        }
    }
}

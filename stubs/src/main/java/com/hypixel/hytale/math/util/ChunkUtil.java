/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.math.util;

/** Chunk indexes: chunk x in the high 32 bits, chunk z in the low 32 bits; a chunk is 32 blocks wide. */
public final class ChunkUtil {
    private ChunkUtil() {
    }

    public static long indexChunk(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }

    public static long indexChunkFromBlock(double blockX, double blockZ) {
        return indexChunk(Math.floorDiv((int) Math.floor(blockX), 32), Math.floorDiv((int) Math.floor(blockZ), 32));
    }
}

package dev.fentanix.world.pos;

/**
 * A block position on the ground plane. The height is left out, since a chunk spans the whole
 * column.
 */
public record BlockPos(int x, int z) {

    /** Blocks along one side of a chunk. */
    public static final int CHUNK_SIZE = 32;

    /** The chunk holding this block. floorDiv keeps negative blocks right: block -1 lies in chunk -1. */
    public int chunkX() {
        return Math.floorDiv(x, CHUNK_SIZE);
    }

    public int chunkZ() {
        return Math.floorDiv(z, CHUNK_SIZE);
    }
}

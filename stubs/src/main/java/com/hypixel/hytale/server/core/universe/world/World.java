/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

/** A world runs its tasks one at a time on its own thread; it is the executor for work that touches it. */
public class World implements Executor {
    private final String name;
    private final ThreadPoolExecutor thread;
    private final EntityStore entityStore = new EntityStore();
    private final ChunkStore chunkStore;

    public World(String name, ChunkStore chunkStore) {
        this.name = name;
        this.chunkStore = chunkStore;
        this.thread = ChunkStore.singleThread("World-" + name);
    }

    public String getName() {
        return name;
    }

    @Override
    public void execute(Runnable task) {
        thread.execute(task);
    }

    /** True when no task is queued or running. */
    public boolean isIdle() {
        return thread.getTaskCount() == thread.getCompletedTaskCount();
    }

    public EntityStore getEntityStore() {
        return entityStore;
    }

    public ChunkStore getChunkStore() {
        return chunkStore;
    }
}

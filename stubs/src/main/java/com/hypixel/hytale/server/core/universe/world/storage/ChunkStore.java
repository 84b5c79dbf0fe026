/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.server.core.universe.world.storage;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.component.Store;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A world's chunks: those loaded are references in memory, those stored are one file a chunk in
 * the world's folder. Without a folder the world has no storage and no saver.
 */
public class ChunkStore {
    private final Store<ChunkStore> store = new Store<>();
    private final Map<Long, Ref<ChunkStore>> loaded = new ConcurrentHashMap<>();
    private final Saver saver;

    public ChunkStore(Path folder) {
        this.saver = folder == null ? null : new Saver(folder);
    }

    public Store<ChunkStore> getStore() {
        return store;
    }

    public void load(long index) {
        loaded.put(index, new Ref<>());
    }

    public Ref<ChunkStore> getChunkReference(long index) {
        return loaded.get(index);
    }

    public void remove(Ref<ChunkStore> ref, RemoveReason reason) {
        loaded.values().remove(ref);
        ref.invalidate();
    }

    public Saver getSaver() {
        return saver;
    }

    /** A daemon thread that runs tasks one at a time, as the world and the saver each have. */
    public static ThreadPoolExecutor singleThread(String name) {
        return new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), task -> {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        });
    }

    /** Deletes stored chunks on its own thread. */
    public static class Saver {
        private final Path folder;
        private final ThreadPoolExecutor thread = singleThread("ChunkSaver");
        /** Wait before each deletion, so that a person can cancel a run midway; 0 by default. */
        private final long deleteDelayMillis = Long.getLong("chunkSaver.deleteDelayMillis", 0);

        Saver(Path folder) {
            this.folder = folder;
        }

        public Path file(int chunkX, int chunkZ) {
            return folder.resolve(chunkX + "." + chunkZ + ".chunk");
        }

        /** Deletes the chunk's stored data; a chunk that was never stored has nothing to delete. */
        public CompletableFuture<Void> removeHolder(int chunkX, int chunkZ) {
            return CompletableFuture.runAsync(() -> {
                try {
                    Thread.sleep(deleteDelayMillis);
                    Files.deleteIfExists(file(chunkX, chunkZ));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }, thread);
        }

        /** Returns once every deletion queued before it is done. */
        public void flush() {
            CompletableFuture.runAsync(() -> { }, thread).join();
        }

        /** True when no deletion is queued or running. */
        public boolean isIdle() {
            return thread.getTaskCount() == thread.getCompletedTaskCount();
        }
    }
}

package dev.fentanix.managers;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.RemoveReason;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.protocol.packets.world.ClearChunks;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.modules.entity.player.ChunkTracker;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import dev.fentanix.world.pos.BlockPos;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Regenerates chunks by unloading them and deleting their stored data, so the world generates them again.
 *
 * <p>Chunks are processed in small batches; each batch waits for the previous one to finish, and progress is
 * reported to the player in 10% steps.</p>
 *
 * <p>Chunk references are removed from the store on the world thread, while the data deletion is handed to the chunk
 * store's saver. Completion of each batch is handled back on the world thread.</p>
 */
public class ChunkRegenManager {

    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();

    /** Chunks processed per batch. */
    private static final int CHUNKS_PER_BATCH = 5;
    /** Longest a batch may wait for its deletions before the remaining ones are counted as failed. */
    private static final int BATCH_TIMEOUT_SECONDS = 60;
    /** Players get progress this often; 10 means a message at 10%, 20%, ... */
    private static final int PROGRESS_STEP_PERCENT = 10;
    /** Amount of failed chunks that are listed by coordinate in the final message. */
    private static final int MAX_FAILURES_LISTED = 5;

    private static final String PREFIX = "[ReChunk] ";
    private static final String COLOR_ERROR = "#FF5555";
    private static final String COLOR_SUCCESS = "#55FF55";

    /**
     * Holds at most one job per world. The entry is removed in finish or abort, and only then can
     * that world start another regeneration.
     */
    private static final Map<World, Job> RUNNING_JOBS = new ConcurrentHashMap<>();

    /** Everything one regeneration needs to know. */
    private static final class Job {
        final World world;
        final PlayerRef player;
        final Queue<BlockPos> queue;
        final int total;
        final List<BlockPos> failed = new ArrayList<>();
        /** Indexed chunk keys of the chunks that were unloaded and deleted, for the teleporter cleanup. */
        final Set<Long> removedChunks = new HashSet<>();
        /**
         * Counts processed chunks, failed ones included, so progress still reaches 100% when
         * chunks fail.
         */
        int done = 0;
        /**
         * The last progress step sent, in units of PROGRESS_STEP_PERCENT. A message is sent only
         * when the step grows.
         */
        int lastReportedStep = 0;
        /** Set by the cancel command from another thread, hence volatile. */
        volatile boolean cancelled = false;

        Job(World world, PlayerRef player, List<BlockPos> targetChunks) {
            this.world = world;
            this.player = player;
            // The job works on its own copy, so later changes to the caller's list do not affect
            // it.
            this.queue = new LinkedList<>(targetChunks);
            this.total = targetChunks.size();
        }
    }

    /**
     * The removal of one chunk. {@code unloaded} is whether unloading the chunk from memory succeeded; a chunk that
     * could not be unloaded counts as a regeneration error.
     */
    private record PendingRemoval(BlockPos pos, boolean unloaded, CompletableFuture<Void> removal) {}

    /** {@code true} when this world is already regenerating. */
    public static boolean isRunning(World world) {
        return RUNNING_JOBS.containsKey(world);
    }

    /**
     * Asks the running regeneration of this world to stop.
     *
     * @return {@code true} when there was something running. The job only stops at the next batch boundary.
     */
    public static boolean cancel(World world) {
        Job job = RUNNING_JOBS.get(world);
        if (job == null) {
            return false;
        }
        job.cancelled = true;
        return true;
    }

    /**
     * Starts regenerating the given chunks of a world. Following batches are scheduled on the world thread.
     */
    public static void startRegeneration(World world, PlayerRef player, List<BlockPos> targetChunks) {
        // Without a chunk saver there is no stored data to delete.
        if (world.getChunkStore().getSaver() == null) {
            notify(player, "Error: this world has no chunk storage, nothing was regenerated.", COLOR_ERROR);
            return;
        }

        Job job = new Job(world, player, targetChunks);
        // Only one regeneration per world at a time.
        if (RUNNING_JOBS.putIfAbsent(world, job) != null) {
            notify(player, "Error: a regeneration is already running in this world. Wait for it to finish.", COLOR_ERROR);
            return;
        }

        notify(player, "Starting regeneration of " + job.total + " chunks...", null);
        processBatch(job);
    }

    /** Takes the next batch of chunks off the queue and continues once their deletion has completed or timed out. */
    private static void processBatch(Job job) {
        // An exception while scheduling a batch ends the job through abort, which also frees the
        // world's slot.
        try {
            // Step 1: unload each chunk of this batch and request the deletion of its data.
            List<PendingRemoval> removals = new ArrayList<>();
            // A batch takes at most CHUNKS_PER_BATCH chunks, so the last one may be smaller. For
            // example, 12 chunks run as 5, 5, 2.
            for (int i = 0; i < CHUNKS_PER_BATCH && !job.queue.isEmpty(); i++) {
                removals.add(removeChunk(job.world, job.queue.poll()));
            }

            // Step 2: wait for all deletions without blocking the world thread.
            CompletableFuture<?>[] allRemovals = removals.stream()
                    .map(PendingRemoval::removal)
                    .toArray(CompletableFuture[]::new);
            // orTimeout fails only the combined future. handleAsync ignores that error, because
            // completeBatch judges every chunk's future on its own.
            CompletableFuture.allOf(allRemovals)
                    .orTimeout(BATCH_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .handleAsync((done, error) -> {
                        // Step 3 runs on the world as executor; failures are counted per chunk.
                        completeBatch(job, removals);
                        return null;
                    }, job.world)
                    .exceptionally(error -> {
                        abort(job, error);
                        return null;
                    });
        } catch (Exception e) {
            abort(job, e);
        }
    }

    private static void completeBatch(Job job, List<PendingRemoval> removals) {
        for (PendingRemoval pending : removals) {
            BlockPos pos = pending.pos();
            boolean removed = false;
            // A deletion that did not complete in time is counted as a failure instead of blocking here.
            if (!pending.removal().isDone()) {
                LOGGER.at(Level.WARNING).log("Timed out deleting chunk %d, %d from disk", pos.chunkX(), pos.chunkZ());
            } else {
                try {
                    // join rethrows a failed deletion, which is caught below.
                    pending.removal().join();
                    removed = true;
                } catch (Exception e) {
                    LOGGER.at(Level.WARNING).withCause(e)
                            .log("Could not delete chunk %d, %d from disk", pos.chunkX(), pos.chunkZ());
                }
            }
            // Only a chunk that was both unloaded and deleted counts as regenerated.
            if (removed && pending.unloaded()) {
                job.removedChunks.add(ChunkUtil.indexChunk(pos.chunkX(), pos.chunkZ()));
            } else {
                job.failed.add(pos);
            }
            job.done++;
        }

        // The cancel flag is read only here, so at most one full batch is processed after cancel
        // is called.
        if (job.queue.isEmpty() || job.cancelled) {
            finish(job);
            return;
        }

        reportProgress(job);
        // handleAsync always hands the next completion to the world, so chained batches do not
        // deepen the call stack.
        processBatch(job);
    }

    /**
     * Unloads a chunk from memory and requests the deletion of its stored data from the chunk saver.
     */
    private static PendingRemoval removeChunk(World world, BlockPos pos) {
        int chunkX = pos.chunkX();
        int chunkZ = pos.chunkZ();
        ChunkStore chunkStore = world.getChunkStore();

        // Unload the chunk first; whether that succeeded is reported back with the removal.
        boolean unloaded = true;
        try {
            // A missing or invalid reference means the chunk is not loaded, and it still counts as
            // unloaded.
            Ref<ChunkStore> chunkRef = chunkStore.getChunkReference(ChunkUtil.indexChunk(chunkX, chunkZ));
            if (chunkRef != null && chunkRef.isValid()) {
                chunkStore.remove(chunkRef, RemoveReason.UNLOAD);
            }
        } catch (Exception e) {
            unloaded = false;
            LOGGER.at(Level.WARNING).withCause(e).log("Could not unload chunk %d, %d", chunkX, chunkZ);
        }

        CompletableFuture<Void> removal;
        try {
            // Deletion is requested even when unloading failed. completeBatch then records that
            // chunk as failed.
            removal = chunkStore.getSaver().removeHolder(chunkX, chunkZ);
        } catch (Exception e) {
            // A synchronous throw becomes a failed future, so completeBatch handles it like any
            // other failed deletion.
            removal = CompletableFuture.failedFuture(e);
        }
        return new PendingRemoval(pos, unloaded, removal);
    }

    /** Print progress messages at every 10% step so long runs show movement. */
    private static void reportProgress(Job job) {
        // Integer division rounds down. With 23 of 40 chunks done, 2300 / 40 = 57 and 57 / 10 = 5,
        // so the 50% message is sent. A batch that jumps several steps still produces only one
        // message.
        int step = job.done * 100 / job.total / PROGRESS_STEP_PERCENT;
        if (step > job.lastReportedStep) {
            job.lastReportedStep = step;
            notify(job.player, progress(job), null);
        }
    }

    private static String progress(Job job) {
        // An empty run has nothing left to do, so it counts as complete.
        return (job.total == 0 ? 100 : job.done * 100 / job.total) + "% (" + job.done + "/" + job.total + " chunks)";
    }

    private static void finish(Job job) {
        // Removing the job first frees the world before any of the steps below run.
        RUNNING_JOBS.remove(job.world);

        boolean flushed = true;
        try {
            job.world.getChunkStore().getSaver().flush();
        } catch (Exception e) {
            flushed = false;
            LOGGER.at(Level.WARNING).withCause(e).log("Could not flush chunk storage after regeneration");
        }

        // Teleporter destinations inside the regenerated chunks no longer exist.
        List<String> removedWarps = TeleporterCleanup.removeTeleporterWarps(job.world, job.removedChunks);
        // Without this the player keeps seeing the old terrain that the client has cached.
        refreshClientChunks(job.world, job.player);

        if (!removedWarps.isEmpty()) {
            notify(job.player, "Removed " + removedWarps.size()
                    + " teleporter destination(s) from the reset area: " + String.join(", ", removedWarps), null);
        }

        if (!flushed) {
            notify(job.player, "Warning: the chunk storage could not be flushed to disk. Check the server log.", COLOR_ERROR);
        }

        // Chunks left in the queue here mean the job ended through cancel.
        if (!job.queue.isEmpty()) {
            notify(job.player, "Cancelled at " + progress(job) + ". The chunks already processed will regenerate; "
                    + "the remaining " + job.queue.size() + " were left untouched.", COLOR_ERROR);
        }

        // A cancelled run without failures gets only the cancel message, not the completion
        // message.
        if (job.failed.isEmpty()) {
            if (job.queue.isEmpty()) {
                notify(job.player, progress(job) + " - regeneration complete!", COLOR_SUCCESS);
            }
            return;
        }

        // Only a few failed coordinates fit into a chat message; each failure is also logged.
        StringBuilder coords = new StringBuilder();
        for (int i = 0; i < job.failed.size() && i < MAX_FAILURES_LISTED; i++) {
            BlockPos pos = job.failed.get(i);
            if (i > 0) {
                coords.append("; ");
            }
            coords.append(pos.chunkX()).append(", ").append(pos.chunkZ());
        }
        if (job.failed.size() > MAX_FAILURES_LISTED) {
            coords.append("; ...");
        }

        // The count is measured against processed chunks, not the total, so a cancelled run
        // reports only what it actually attempted.
        notify(job.player, "Finished with errors: " + job.failed.size() + " of " + job.done
                + " chunks could not be regenerated (" + coords + "). Check the server log.", COLOR_ERROR);
    }

    /**
     * Unlike finish, this neither flushes the saver nor removes teleporter destinations. It only
     * frees the world and informs the player.
     */
    private static void abort(Job job, Throwable error) {
        RUNNING_JOBS.remove(job.world);
        LOGGER.at(Level.SEVERE).withCause(error)
                .log("Regeneration aborted at %d/%d chunks", job.done, job.total);
        notify(job.player, "Error: regeneration stopped at " + progress(job) + ". Reason: " + error
                + ". Check the server log.", COLOR_ERROR);
        refreshClientChunks(job.world, job.player);
    }

    /**
     * Clears the player's chunk tracker and tells the client to drop its known chunks, so they are sent again.
     */
    private static void refreshClientChunks(World world, PlayerRef player) {
        try {
            ChunkTracker tracker = world.getEntityStore().getStore()
                    .getComponent(player.getReference(), ChunkTracker.getComponentType());
            // When the player has no tracker, no ClearChunks packet is sent either.
            if (tracker != null) {
                tracker.clear();
                player.getPacketHandler().writeNoCache(new ClearChunks());
            }
        } catch (Exception e) {
            LOGGER.at(Level.WARNING).withCause(e).log("Could not refresh chunks for the player");
        }
    }

    /**
     * Sends a chat message; a failure to send is logged instead of interrupting the regeneration.
     */
    private static void notify(PlayerRef player, String text, String color) {
        try {
            Message message = Message.raw(PREFIX + text);
            // A null color leaves the default message color.
            if (color != null) {
                message = message.color(color);
            }
            player.sendMessage(message);
        } catch (Exception e) {
            LOGGER.at(Level.FINE).withCause(e).log("Could not send message to the player: %s", text);
        }
    }
}

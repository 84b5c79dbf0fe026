/*
 * Runs full regenerations through a Session and checks the chat progress, the chunk files deleted
 * on disk, the teleporter warps removed and what stays. Further cases are a cancel mid-run under a
 * deletion delay, a second run refused in the same world, a chunk that cannot be deleted, an empty
 * list, and a world without chunk storage. For runs started by another player, ChunkRegenManager
 * is called directly on the world, which serves as the executor.
 */
package dev.fentanix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.builtin.teleport.TeleportPlugin;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.modules.interaction.blocktrack.BlockCounter;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import dev.fentanix.managers.ChunkRegenManager;
import dev.fentanix.world.pos.BlockPos;

import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RegenerationTest {

    @AfterEach
    void noDelay() {
        // Clearing the property after each test keeps one test's deletion delay from carrying into
        // the next.
        System.clearProperty("chunkSaver.deleteDelayMillis");
    }

    /**
     * Selects Radius mode, adds the square around the player and confirms. Radius r gives (2r +
     * 1)^2 chunks: 25 for r = 2 and 9 for r = 1.
     */
    private static String[] confirmRadius(int radius) {
        return new String[]{"/rechunk", "type #ModeInput Radius", "type #RadiusInput " + radius, "click #AddButton",
                "click #RegenerateButton", "click #ConfirmButton"};
    }

    @Test
    void regenerationDeletesStoredChunksAndTeleportersInTheArea() throws Exception {
        Session session = new Session();
        // t1 at block 40, 40 is in chunk 1, 1, inside the radius-2 square around chunk 0, 0. t2 at
        // block 140 is in chunk 4, 4, outside it. home is a plain warp, so it stays even in the
        // reset area.
        session.send("teleporter t1 40 70 40", "warp home 40 64 40", "teleporter t2 140 64 140");
        session.send(confirmRadius(2));
        String out = session.settled();

        // Progress is reported every 5 of the 25 chunks, a step of 20% each.
        for (String step : List.of("20% (5/25", "40% (10/25", "60% (15/25", "80% (20/25")) assertTrue(out.contains(step), out);
        assertTrue(out.contains("[chat] (#55FF55) [ReChunk] 100% (25/25 chunks) - regeneration complete!"), out);
        assertTrue(out.contains("[packet] ClearChunks"), out);
        assertTrue(out.contains("Removed 1 teleporter destination(s) from the reset area: t1"), out);
        // Chunk -2, 2 is a corner of the square and is deleted, while chunk 3, 0 lies just outside
        // and keeps its file.
        assertFalse(Files.exists(session.chunk(-2, 2)));
        assertTrue(Files.exists(session.chunk(3, 0)));
        assertEquals(Set.of("home", "t2"), TeleportPlugin.get().getWarps().keySet());
        BlockCounter counter = session.server.getWorld().getChunkStore().getStore().getResource(BlockCounter.getResourceType());
        // Two teleporters were placed and only t1 was removed, so one placement remains.
        assertEquals(1, counter.getBlockPlacementCount("Teleporter"));
    }

    @Test
    void cancelStopsAtABatchBoundaryAndASecondRunIsRefused() throws Exception {
        // A 300 ms delay per deletion keeps the run going long enough for the refusal checks and
        // the cancel below.
        System.setProperty("chunkSaver.deleteDelayMillis", "300");
        Session session = new Session();
        assertTrue(session.send("/rechunk cancel").contains("No regeneration is running in this world."));
        session.send(confirmRadius(1));

        // A run is tracked per world, so the page refuses to open the confirm step while one is
        // active.
        assertTrue(session.send("/rechunk", "click #AddButton", "click #RegenerateButton")
                .contains("#StatusText.Text = A regeneration is already running in this world."));
        World world = session.server.getWorld();
        List<String> other = new CopyOnWriteArrayList<>();
        // Runs on the world's executor, so the refusal is checked for another player too; it
        // arrives in that player's own message list.
        CompletableFuture.runAsync(() -> ChunkRegenManager.startRegeneration(world,
                new PlayerRef("Other", new Ref<>(), other::add), List.of(new BlockPos(200, 200))), world).get();
        assertTrue(other.get(0).contains("Error: a regeneration is already running in this world."));

        session.send("/rechunk cancel");
        String out = session.settled();
        // The cancel lands after 5 of 9 chunks. 5/9 is 55.6%, which is printed as 55%.
        assertTrue(out.contains("Cancelled at 55% (5/9 chunks). The chunks already processed will regenerate; the remaining 4"), out);
        assertFalse(out.contains("regeneration complete"));
        // The test expects chunk -1, -1 to be processed before the cancel and chunk 1, 1 not to
        // be.
        assertFalse(Files.exists(session.chunk(-1, -1)));
        assertTrue(Files.exists(session.chunk(1, 1)));
    }

    @Test
    void failedDeletionsAndWorldsWithoutStorageAreReported() throws Exception {
        Session session = new Session();
        // A chunk whose file is a folder with content cannot be deleted.
        Files.delete(session.chunk(1, 1));
        Files.createDirectories(session.chunk(1, 1).resolve("content"));
        session.send(confirmRadius(1));
        // Only chunk 1, 1 fails; the other 8 still finish, and its coordinates are named in the
        // report.
        assertTrue(session.settled().contains("Finished with errors: 1 of 9 chunks could not be regenerated (1, 1)."));

        World world = session.server.getWorld();
        List<String> empty = new CopyOnWriteArrayList<>();
        // An empty list still runs to completion, reports 0/0 as 100%, and leaves no run marked
        // for the world.
        CompletableFuture.runAsync(() -> ChunkRegenManager.startRegeneration(world,
                new PlayerRef("Other", new Ref<>(), empty::add), List.of()), world).get();
        session.settled();
        assertEquals("[chat] (#55FF55) [ReChunk] 100% (0/0 chunks) - regeneration complete!", empty.get(empty.size() - 1));
        assertFalse(ChunkRegenManager.isRunning(world));

        // A world whose ChunkStore is built with null is refused at once inside startRegeneration,
        // so no settling is needed and no run stays registered.
        World noStorage = new World("void", new ChunkStore(null));
        List<String> out = new CopyOnWriteArrayList<>();
        ChunkRegenManager.startRegeneration(noStorage, new PlayerRef("Other", new Ref<>(), out::add), List.of(new BlockPos(0, 0)));
        assertEquals(List.of("[chat] (#FF5555) [ReChunk] Error: this world has no chunk storage, nothing was regenerated."), out);
        assertFalse(ChunkRegenManager.isRunning(noStorage));
    }
}

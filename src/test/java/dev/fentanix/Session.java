package dev.fentanix;

import com.hypixel.hytale.server.core.plugin.ConsoleServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** Starts the console server as its main does, for a new player, and keeps what the player's client receives. */
final class Session {
    final Path run;
    final List<String> out = new CopyOnWriteArrayList<>();
    final ConsoleServer server;

    /** The run folder lies under target/, since the plugin may still be saving there when a test ends. */
    Session() throws Exception {
        this.run = Files.createTempDirectory(Files.createDirectories(Path.of("target", "test-runs")), "run");
        this.server = new ConsoleServer(run, UUID.randomUUID(), out::add);
    }

    /** Runs the lines and returns what they printed. */
    String send(String... lines) throws Exception {
        int from = out.size();
        for (String line : lines) server.handle(line);
        return String.join("\n", out.subList(from, out.size()));
    }

    /** Everything printed once the world and its saver are idle. */
    String settled() throws Exception {
        server.awaitIdle();
        return String.join("\n", out);
    }

    Path chunk(int x, int z) {
        return run.resolve("worlds/default/chunks/" + x + "." + z + ".chunk");
    }
}

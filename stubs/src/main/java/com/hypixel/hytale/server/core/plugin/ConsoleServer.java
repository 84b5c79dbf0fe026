/*
 * Stand-in for the game server: a console start that does the server's part for one plugin and
 * one player. The real server is not rebuilt here.
 */
package com.hypixel.hytale.server.core.plugin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hypixel.hytale.builtin.teleport.TeleportPlugin;
import com.hypixel.hytale.builtin.teleport.Warp;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.PageManager;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.entity.player.ChunkTracker;
import com.hypixel.hytale.server.core.modules.interaction.blocktrack.BlockCounter;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.joml.Vector3d;

/**
 * Loads the plugin named by manifest.json, makes world "default" with stored chunks -4..4 around
 * spawn (those within 2 of the player loaded), one player and the teleport plugin, then runs each
 * input line on the world's thread and writes what the player's client receives.
 */
public class ConsoleServer {
    /** Fixed, so that a saved selection comes back at the next start. */
    public static final UUID PLAYER_ID = UUID.fromString("00000000-0000-0000-0000-000000000001");

    private final Consumer<String> out;
    private final JavaPlugin plugin;
    private final World world;
    private final PlayerRef player;
    private final PageManager pages;

    public ConsoleServer(Path runFolder, UUID playerId, Consumer<String> out) throws Exception {
        this.out = out;
        JsonObject manifest;
        try (var in = ConsoleServer.class.getClassLoader().getResourceAsStream("manifest.json")) {
            manifest = new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
        plugin = (JavaPlugin) Class.forName(manifest.get("Main").getAsString()).getConstructor(JavaPluginInit.class)
                .newInstance(new JavaPluginInit(runFolder.resolve("plugins").resolve(manifest.get("Name").getAsString())));
        plugin.setup();

        ChunkStore chunks = new ChunkStore(Files.createDirectories(runFolder.resolve("worlds/default/chunks")));
        world = new World("default", chunks);
        chunks.getStore().putResource(BlockCounter.getResourceType(), new BlockCounter());
        new TeleportPlugin().loadWarps();

        Ref<EntityStore> ref = new Ref<>();
        Store<EntityStore> store = world.getEntityStore().getStore();
        ChunkTracker tracker = new ChunkTracker();
        pages = new PageManager(out);
        player = new PlayerRef("Player", ref, out);
        store.putComponent(ref, Player.getComponentType(), new Player(world, pages));
        store.putComponent(ref, UUIDComponent.getComponentType(), new UUIDComponent(playerId));
        store.putComponent(ref, TransformComponent.getComponentType(), new TransformComponent(new Vector3d(0, 64, 0)));
        store.putComponent(ref, ChunkTracker.getComponentType(), tracker);

        // A chunk missing from storage is generated anew at start.
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                Path file = chunks.getSaver().file(x, z);
                if (!Files.exists(file)) Files.writeString(file, "generated chunk " + x + ", " + z);
                if (Math.abs(x) <= 2 && Math.abs(z) <= 2) {
                    chunks.load(ChunkUtil.indexChunk(x, z));
                    tracker.track(ChunkUtil.indexChunk(x, z));
                }
            }
        }
    }

    public World getWorld() {
        return world;
    }

    /** Runs one input line on the world's thread and returns once it has run. */
    public void handle(String line) throws Exception {
        out.accept("> " + line);
        CompletableFuture.runAsync(() -> {
            try {
                run(line.trim());
            } catch (Exception e) {
                out.accept("[console] error: " + e.getMessage());
            }
        }, world).get();
    }

    private void run(String line) {
        String[] words = line.split("\\s+");
        if (line.startsWith("/")) {
            AbstractPlayerCommand command = plugin.getCommandRegistry().getCommand(words[0].substring(1));
            if (command == null || !command.run(Arrays.asList(words).subList(1, words.length), player, world)) {
                player.sendMessage(Message.raw("Unknown command: " + line));
            }
            return;
        }
        String rest = line.substring(words[0].length()).trim();
        switch (words[0]) {
            case "move" -> world.getEntityStore().getStore().getComponent(player.getReference(), TransformComponent.getComponentType())
                    .getPosition().set(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
            case "language" -> player.setLanguage(words[1]);
            case "type" -> pages.type(words[1], rest.substring(words[1].length()).trim());
            case "click" -> pages.click(rest);
            case "teleporter", "warp" -> {
                boolean teleporter = words[0].equals("teleporter");
                Vector3d position = new Vector3d(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                TeleportPlugin.get().getWarps().put(words[1], new Warp(words[1], teleporter ? "*Teleporter" : player.getUsername(),
                        world.getName(), new Transform(position)));
                BlockCounter counter = world.getChunkStore().getStore().getResource(BlockCounter.getResourceType());
                if (teleporter) counter.trackBlock("Teleporter");
                out.accept("[console] " + words[0] + " " + words[1] + " placed; Teleporter count " + counter.getBlockPlacementCount("Teleporter"));
            }
            default -> out.accept("[console] unknown input; try /rechunk, /rechunk cancel, move, language, type, click, teleporter, warp");
        }
    }

    /** Waits until the world and its chunk saver have had nothing to do for a moment. */
    public void awaitIdle() throws InterruptedException {
        for (int quiet = 0; quiet < 3; ) {
            Thread.sleep(100);
            quiet = world.isIdle() && world.getChunkStore().getSaver().isIdle() ? quiet + 1 : 0;
        }
    }

    public static void main(String[] args) throws Exception {
        ConsoleServer server = new ConsoleServer(Path.of("run"), PLAYER_ID, System.out::println);
        System.out.println("[console] ReChunk loaded in world default; type /rechunk. End of input stops the server.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) server.handle(line);
        }
        server.awaitIdle();
    }
}

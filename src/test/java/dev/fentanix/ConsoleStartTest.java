/*
 * Starts the console server in two ways. Session starts it in the test's own process, to check
 * that /rechunk opens the main page and that unknown commands get an answer. startMain starts it
 * as a separate Java process fed a script on standard input, to check that a saved selection and
 * preset are read back after a restart.
 */
package dev.fentanix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hypixel.hytale.server.core.plugin.ConsoleServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConsoleStartTest {

    @TempDir
    Path run;

    @Test
    void startRegistersRechunkAndAnswersUnknownCommands() throws Exception {
        Session session = new Session();
        assertTrue(session.send("/rechunk").contains("[ui] open RCPage"));
        assertTrue(session.send("/nope", "/rechunk nope").contains("Unknown command: /rechunk nope"));
    }

    @Test
    void selectionAndPresetsSurviveARestart() throws Exception {
        // Block x -10, z 40 lies in chunk -1, 1 (floorDiv by 32), so the second start must list
        // that chunk as the origin.
        startMain("/rechunk\nmove -10 64 40\nclick #AddButton\nclick #PresetsButton\ntype #NameInput Base\nclick #SavePresetButton\n");
        assertTrue(Files.isRegularFile(run.resolve("run/plugins/ReChunk/selections/" + ConsoleServer.PLAYER_ID + ".json")));

        String again = startMain("/rechunk\n");
        assertTrue(again.contains("#SelectionList[0] #ChunkName.Text = Chunk -1, 1 (origin)"), again);
        assertTrue(again.contains("#PresetInput.Value = Base"), again);
    }

    /** Runs the console's main in its own process, as the README's start does, in this folder. */
    private String startMain(String input) throws Exception {
        // The child process uses the test's own Java and class path, with the temp folder as its
        // working directory, so both starts share the saved files.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), ConsoleServer.class.getName())
                .directory(run.toFile()).redirectErrorStream(true).start();
        process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
        // Closing standard input ends the script. Reading the output to its end then waits until
        // the process closes its output.
        process.getOutputStream().close();
        // Standard error is merged into this text, so errors show up in the assertion messages.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        process.waitFor();
        return output;
    }
}

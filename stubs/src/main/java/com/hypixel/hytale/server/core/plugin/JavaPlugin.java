/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.server.core.command.system.CommandRegistry;

import java.nio.file.Path;

public abstract class JavaPlugin {
    private final Path dataDirectory;
    private final CommandRegistry commandRegistry = new CommandRegistry();

    protected JavaPlugin(JavaPluginInit init) {
        this.dataDirectory = init.dataDirectory();
    }

    protected abstract void setup();

    public Path getDataDirectory() {
        return dataDirectory;
    }

    public CommandRegistry getCommandRegistry() {
        return commandRegistry;
    }
}

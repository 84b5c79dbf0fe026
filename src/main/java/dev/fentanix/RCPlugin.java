/*
 * Plugin entry point whose setup enables on-disk selection storage, then registers the command
 * tree.
 */
package dev.fentanix;

import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;

import dev.fentanix.commands.RCCommand;
import dev.fentanix.managers.SelectionManager;

import javax.annotation.Nonnull;

public class RCPlugin extends JavaPlugin {

    public RCPlugin(@Nonnull JavaPluginInit init) {
        super(init);
    }

    @Override
    protected void setup() {
        // Until this runs, player selections stay in memory only and saves are skipped.
        SelectionManager.init(getDataDirectory());
        this.getCommandRegistry().registerCommand(new RCCommand());
    }
}

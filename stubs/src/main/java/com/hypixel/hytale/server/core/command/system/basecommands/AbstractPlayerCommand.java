/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A chat command that a player runs in their world; its first argument may name a sub-command. */
public abstract class AbstractPlayerCommand {
    private final String name;
    private final String description;
    private final Map<String, AbstractPlayerCommand> subCommands = new HashMap<>();

    protected AbstractPlayerCommand(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    protected void addSubCommand(AbstractPlayerCommand command) {
        subCommands.put(command.getName(), command);
    }

    protected abstract void execute(CommandContext context, Store<EntityStore> store, Ref<EntityStore> ref,
                                    PlayerRef playerRef, World world);

    /** Runs this command, or the sub-command that the arguments name; false when they name none. */
    public boolean run(List<String> args, PlayerRef playerRef, World world) {
        if (args.isEmpty()) {
            execute(new CommandContext(), world.getEntityStore().getStore(), playerRef.getReference(), playerRef, world);
            return true;
        }
        AbstractPlayerCommand sub = subCommands.get(args.get(0));
        return sub != null && sub.run(args.subList(1, args.size()), playerRef, world);
    }
}

/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.server.core.ui.builder;

import java.util.ArrayList;
import java.util.List;

/** The commands that build or update a page: append a layout, set an element property, clear an element's children. */
public class UICommandBuilder {
    /** The selector of an append is null where the layout goes to the page's root. */
    public record Command(String kind, String selector, Object value) {
        @Override
        public String toString() {
            return switch (kind) {
                case "set" -> "set " + selector + " = " + value;
                case "clear" -> "clear " + selector;
                default -> "append " + (selector != null ? selector + " " : "") + value;
            };
        }
    }

    private final List<Command> commands = new ArrayList<>();

    public void append(String layout) {
        append(null, layout);
    }

    public void append(String selector, String layout) {
        commands.add(new Command("append", selector, layout));
    }

    public void set(String selector, Object value) {
        commands.add(new Command("set", selector, value));
    }

    public void clear(String selector) {
        commands.add(new Command("clear", selector, null));
    }

    public List<Command> getCommands() {
        return commands;
    }
}

/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.server.core.command.system;

/** What a command is run with; the plugin reads nothing from it. */
public class CommandContext {
}

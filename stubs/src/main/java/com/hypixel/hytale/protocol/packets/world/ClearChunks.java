/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.protocol.packets.world;

/** Tells the client to forget the chunks it holds, so they are sent again. */
public class ClearChunks {
}

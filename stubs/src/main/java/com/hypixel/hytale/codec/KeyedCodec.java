/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.codec;

/** A codec bound to the key that an event value arrives under. */
public record KeyedCodec<T>(String key, Codec<T> codec) {
}

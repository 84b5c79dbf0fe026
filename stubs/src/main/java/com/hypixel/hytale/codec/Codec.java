/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.codec;

/** Turns the text of one event value into a field's value. */
public interface Codec<T> {
    Codec<String> STRING = value -> value;

    T decode(String value);
}

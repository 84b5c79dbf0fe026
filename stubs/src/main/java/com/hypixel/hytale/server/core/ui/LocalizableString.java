/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.server.core.ui;

public record LocalizableString(String text) {
    public static LocalizableString fromString(String text) {
        return new LocalizableString(text);
    }
}

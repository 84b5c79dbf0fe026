/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.server.core.ui;

/** One entry of a dropdown: the label shown and the value that choosing it sets. */
public record DropdownEntryInfo(LocalizableString label, String value) {
}

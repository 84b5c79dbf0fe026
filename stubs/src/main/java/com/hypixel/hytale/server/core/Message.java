/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.server.core;

/** A chat message: its text and, where set, its colour. */
public class Message {
    private final String text;
    private final String color;

    private Message(String text, String color) {
        this.text = text;
        this.color = color;
    }

    public static Message raw(String text) {
        return new Message(text, null);
    }

    public Message color(String color) {
        return new Message(text, color);
    }

    @Override
    public String toString() {
        return color == null ? text : "(" + color + ") " + text;
    }
}

/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.logger;

import java.util.logging.Level;

/** Writes printf-style log lines to standard error. */
public class HytaleLogger {
    private final String name;

    private HytaleLogger(String name) {
        this.name = name;
    }

    public static HytaleLogger forEnclosingClass() {
        return new HytaleLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass().getSimpleName());
    }

    public Api at(Level level) {
        return new Api(name, level, null);
    }

    public static class Api {
        private final String name;
        private final Level level;
        private final Throwable cause;

        Api(String name, Level level, Throwable cause) {
            this.name = name;
            this.level = level;
            this.cause = cause;
        }

        public Api withCause(Throwable cause) {
            return new Api(name, level, cause);
        }

        public void log(String format, Object... args) {
            System.err.println("[" + level + "] " + name + ": " + String.format(format, args) + (cause != null ? " (" + cause + ")" : ""));
        }
    }
}

/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.server.core.modules.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Texts from the plugins' language files, Server/Languages/<language>/<file>.lang, with
 * "key = value" lines; the file's name is the key's first part.
 */
public class I18nModule {
    private static final I18nModule INSTANCE = new I18nModule();

    public static I18nModule get() {
        return INSTANCE;
    }

    /** Returns null for a language or key that no file holds. */
    public String getMessage(String language, String key) {
        int dot = key.indexOf('.');
        String path = "Server/Languages/" + language + "/" + key.substring(0, dot) + ".lang";
        try (InputStream in = I18nModule.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return null;
            Properties texts = new Properties();
            texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            return texts.getProperty(key.substring(dot + 1));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

/*
 * Displays a manual with a fixed number of sections whose texts come from localized messages, with
 * a dropdown for switching between two languages. build uses the player's language if it is
 * supported and English otherwise. It fills the dropdown and all texts through applyTexts, then
 * binds the dropdown and the close button. A language change comes back through handleDataEvent,
 * which rewrites the same texts with sendUpdate. text looks up each key, falling back to English
 * and then to the key itself.
 */
package dev.fentanix.ui;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.modules.i18n.I18nModule;
import com.hypixel.hytale.server.core.ui.DropdownEntryInfo;
import com.hypixel.hytale.server.core.ui.LocalizableString;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * User manual for the plugin. It follows the player's language and has a
 * language switcher of its own.
 */
public class RCManualPage extends InteractiveCustomUIPage<RCManualPage.ManualEventData> {

    private static final String KEY_PREFIX = "rechunk.manual.";
    private static final String DEFAULT_LANGUAGE = "en-US";

    public static class ManualEventData {
        public String action;
        public String language;

        public static final BuilderCodec<ManualEventData> CODEC = BuilderCodec.builder(ManualEventData.class, ManualEventData::new)
                .append(new KeyedCodec<>("Action", Codec.STRING), (obj, val) -> obj.action = val, obj -> obj.action).add()
                .append(new KeyedCodec<>("@Language", Codec.STRING), (obj, val) -> obj.language = val, obj -> obj.language).add()
                .build();
    }

    /** Languages the manual is available in. */
    private static final List<String> LANGUAGES = List.of("en-US", "pt-BR");
    /**
     * applyTexts writes a title and a body for sections 1 up to this count, which gives 16 section
     * texts plus 3 fixed ones.
     */
    private static final int SECTION_COUNT = 8;

    public RCManualPage(@Nonnull PlayerRef playerRef) {
        super(playerRef, CustomPageLifetime.CanDismissOrCloseThroughInteraction, ManualEventData.CODEC);
    }

    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder cmd, @Nonnull UIEventBuilder evt, @Nonnull Store<EntityStore> store) {
        cmd.append("Pages/RCManual.ui");

        // An unsupported language falls back to the default: a player set to fr-FR sees en-US.
        String language = LANGUAGES.contains(playerRef.getLanguage()) ? playerRef.getLanguage() : DEFAULT_LANGUAGE;

        // Entry values must stay in step with LANGUAGES, because handleDataEvent ignores any value
        // that is not listed there.
        cmd.set("#LanguageInput.Entries", List.of(
                new DropdownEntryInfo(LocalizableString.fromString("English"), "en-US"),
                new DropdownEntryInfo(LocalizableString.fromString("Português (Brasil)"), "pt-BR")));
        cmd.set("#LanguageInput.Value", language);

        applyTexts(cmd, language);

        evt.addEventBinding(CustomUIEventBindingType.ValueChanged, "#LanguageInput", new EventData().append("Action", "Language").append("@Language", "#LanguageInput.Value"));
        evt.addEventBinding(CustomUIEventBindingType.Activating, "#CloseButton", new EventData().append("Action", "Close"));
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store, @Nonnull ManualEventData data) {
        if ("Close".equals(data.action)) {
            close();
            return;
        }

        // Updates the texts in place instead of reopening the page.
        if ("Language".equals(data.action) && LANGUAGES.contains(data.language)) {
            UICommandBuilder cmd = new UICommandBuilder();
            // Only the texts are rewritten; the dropdown already shows the chosen value, so it is
            // not set again.
            applyTexts(cmd, data.language);
            sendUpdate(cmd, false);
        }
    }

    /** Sets the page texts in one language. */
    private static void applyTexts(UICommandBuilder cmd, String language) {
        cmd.set("#ManualTitle.Text", text(language, "title"));
        cmd.set("#LanguageLabel.Text", text(language, "language"));
        cmd.set("#CloseButton.Text", text(language, "close"));

        for (int i = 1; i <= SECTION_COUNT; i++) {
            // For i = 3 this sets #S3Title.Text from the key rechunk.manual.s3.title.
            cmd.set("#S" + i + "Title.Text", text(language, "s" + i + ".title"));
            cmd.set("#S" + i + "Body.Text", text(language, "s" + i + ".body"));
        }
    }

    private static String text(String language, String key) {
        String fullKey = KEY_PREFIX + key;
        String message = I18nModule.get().getMessage(language, fullKey);
        // A missing translation falls back to en-US, and if that is also missing the full key is
        // shown, for example rechunk.manual.s2.body.
        if (message == null) {
            message = I18nModule.get().getMessage(DEFAULT_LANGUAGE, fullKey);
        }
        return message != null ? message : fullKey;
    }
}

package dev.fentanix;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PagesTest {

    @Test
    void confirmPageStartsTheRunGoesBackInTheSameModeAndOpensTheManual() throws Exception {
        Session session = new Session();
        session.send("/rechunk", "type #ModeInput Radius", "type #RadiusInput 1", "click #AddButton", "click #RegenerateButton");
        String out = session.send("click #BackButton");
        assertTrue(out.contains("[ui] open RCPage") && out.contains("#ModeInput.Value = Radius"), out);
        assertTrue(out.contains("#RadiusInput.Visible = true"), out);

        session.send("click #RegenerateButton");
        assertTrue(session.send("click #ManualButton").contains("[ui] open RCManualPage"));

        session.send("/rechunk", "click #RegenerateButton");
        out = session.send("click #ConfirmButton");
        assertTrue(out.contains("[ui] close RCConfirmPage"), out);
        assertTrue(out.contains("Starting regeneration of 9 chunks..."), out);
        assertTrue(session.send("/rechunk").contains("Selected chunks: 0"));
    }

    @Test
    void presetsPageSavesRenamesAndDeletesByItsRules() throws Exception {
        Session session = new Session();
        session.send("/rechunk", "click #PresetsButton", "type #NameInput Base");
        assertTrue(session.send("click #SavePresetButton").contains("#StatusText.Text = Your selection is empty."));

        session.send("click #OpenMainButton", "click #AddButton", "click #PresetsButton");
        for (String name : new String[]{"", "x".repeat(25), "a\u0007b"}) {
            String out = session.send("type #NameInput " + name, "click #SavePresetButton");
            assertTrue(out.contains("#StatusText.Text = Enter a name with 1 to 24 characters."), out);
        }
        String out = session.send("type #NameInput Base", "click #SavePresetButton");
        assertTrue(out.contains("#InfoText.Text = Preset \"Base\" saved.") && out.endsWith("#NameInput.Value = "), out);
        assertTrue(out.contains("#PresetList[0] #PresetName.Text = Base") && out.contains("#PresetList[0] #PresetSize.Text = 1 chunk(s)"), out);
        out = session.send("type #NameInput bASE", "click #SavePresetButton");
        assertTrue(out.contains("#StatusText.Text = You already have a preset with that name.") && out.contains("(1/20)"), out);

        out = session.send("type #RenameInput BASE", "click #RenameButton");
        assertTrue(out.contains("#InfoText.Text = Preset \"Base\" is now \"BASE\".") && out.contains("#PresetInput.Value = BASE"), out);
        assertTrue(session.send("type #RenameInput ", "click #RenameButton").contains("Enter a name with 1 to 24 characters."));

        for (int i = 2; i <= 20; i++) session.send("type #NameInput p" + i, "click #SavePresetButton");
        out = session.send("type #NameInput p21", "click #SavePresetButton");
        assertTrue(out.contains("You reached the limit of 20 presets. Delete one first.") && out.contains("(20/20)"), out);

        out = session.send("type #PresetInput BASE", "click #DeleteButton");
        assertTrue(out.contains("#InfoText.Text = Preset \"BASE\" deleted.") && out.contains("(19/20)"), out);
        assertTrue(out.contains("#PresetList[0] #PresetName.Text = p2") && out.contains("#PresetInput.Value = p2"), out);
        assertTrue(session.send("type #PresetInput BASE", "click #DeleteButton").contains("That preset no longer exists."));
    }

    @Test
    void manualFollowsThePlayersLanguageAndSwitchesInPlace() throws Exception {
        Session session = new Session();
        String out = session.send("language pt-BR", "/rechunk", "click #ManualButton");
        assertTrue(out.contains("#ManualTitle.Text = Manual do ReChunk") && out.contains("#LanguageInput.Value = pt-BR"), out);
        assertTrue(out.contains("#S8Title.Text = Cancelar"), out);

        out = session.send("language fr-FR", "/rechunk", "click #ManualButton");
        assertTrue(out.contains("#ManualTitle.Text = ReChunk manual") && out.contains("#LanguageInput.Value = en-US"), out);

        out = session.send("type #LanguageInput pt-BR");
        assertTrue(out.contains("[ui] update RCManualPage") && out.contains("#CloseButton.Text = Fechar"), out);
        assertTrue(session.send("click #CloseButton").contains("[ui] close RCManualPage"));
    }
}

/*
 * Drives the main page through a console Session, with a new player and the page already open for
 * each test, and checks the UI commands it prints. The tests cover Single and Radius adds, refused
 * radii, removing a row, clearing, adding a preset, and the checks made before the confirm page
 * opens.
 */
package dev.fentanix;

import static org.junit.jupiter.api.Assertions.assertTrue;


import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RCPageTest {

    private Session session;

    @BeforeEach
    void openMainPage() throws Exception {
        session = new Session();
        session.send("/rechunk");
    }

    @Test
    void singleAddsTheCurrentChunkAsOriginOnce() throws Exception {
        // Block (-1, 40) lies in chunk (floorDiv(-1, 32), floorDiv(40, 32)) = (-1, 1).
        String out = session.send("move -1 64 40", "click #AddButton");
        assertTrue(out.contains("#SelectionList[0] #ChunkName.Text = Chunk -1, 1 (origin)"), out);
        assertTrue(out.contains("#InfoText.Text = Added 1 chunk(s), 0 already selected."), out);

        // Block (-20, 50) is still in chunk -1, 1, so addSelection reports it as already selected
        // and the count stays at 1.
        out = session.send("move -20 64 50", "click #AddButton");
        assertTrue(out.contains("#SelectionCount.Text = Selected chunks: 1"), out);
        assertTrue(out.contains("#InfoText.Text = Added 0 chunk(s), 1 already selected."), out);
    }

    @Test
    void radiusAddsTheSquareAroundThePlayerAndRefusesOtherRadii() throws Exception {
        assertTrue(session.send("type #ModeInput Radius").contains("#RadiusInput.Visible = true"));
        // "0" is below the minimum, "x" fails to parse and becomes -1, and "9" is above MAX_RADIUS
        // 8. Each is refused before any chunk is added.
        for (String radius : new String[]{"0", "x", "9"}) {
            String out = session.send("type #RadiusInput " + radius, "click #AddButton");
            assertTrue(out.contains("#StatusText.Text = Enter a whole radius from 1 to 8."), out);
            assertTrue(out.contains("Selected chunks: 0"), out);
        }
        // Block (40, 40) is in chunk 1, 1, so radius 1 covers the 3x3 square from chunk 0, 0 to
        // chunk 2, 2.
        String out = session.send("move 40 64 40", "type #RadiusInput 1", "click #AddButton");
        assertTrue(out.contains("Selected chunks: 9"), out);
        // The expected order follows the add loop, with dx outer and dz inner, both starting at
        // -1. The centre (dx 0, dz 0) is the fifth row, index 4, and dx 1, dz 1 is index 8, chunk
        // 2, 2.
        assertTrue(out.contains("#SelectionList[4] #ChunkName.Text = Chunk 1, 1 (origin)"), out);
        assertTrue(out.contains("#SelectionList[8] #ChunkName.Text = Chunk 2, 2\n"), out);
        // Only the player's own chunk is added as the origin; the other eight are added at their
        // chunk corners.
        assertTrue(out.indexOf("(origin)") == out.lastIndexOf("(origin)"), out);
    }

    @Test
    void aRowIsRemovedAndClearEmptiesTheSelection() throws Exception {
        session.send("type #ModeInput Radius", "type #RadiusInput 1", "click #AddButton");
        // With the player in chunk 0, 0, index 1 is chunk -1, 0. Removing it moves chunk -1, 1 up
        // to index 1.
        String out = session.send("click #SelectionList[1] #RemoveButton");
        assertTrue(out.contains("Selected chunks: 8"), out);
        assertTrue(out.contains("#SelectionList[1] #ChunkName.Text = Chunk -1, 1"), out);
        assertTrue(session.send("click #ClearButton").contains("Selected chunks: 0"));
    }

    @Test
    void aPresetIsAddedToTheSelection() throws Exception {
        // No preset exists yet, so no preset name is sent and the page asks for one.
        assertTrue(session.send("click #AddPresetButton").contains("#StatusText.Text = Choose a preset to add."));
        // Saves the current chunk as the preset Home, goes back to the main page and clears the
        // selection, so the preset add below counts 1 new chunk.
        session.send("click #AddButton", "click #PresetsButton", "type #NameInput Home", "click #SavePresetButton",
                "click #OpenMainButton", "click #ClearButton");
        String out = session.send("click #AddPresetButton");
        assertTrue(out.contains("#InfoText.Text = Added 1 chunk(s) from preset \"Home\", 0 already selected."), out);
        assertTrue(out.contains("Chunk 0, 0 (origin)"), out);

        session.send("click #PresetsButton", "click #DeleteButton", "click #OpenMainButton");
        // The page still holds the deleted preset as its choice.
        out = session.send("type #PresetInput Home", "click #AddPresetButton");
        // addPresetToSelection returns null for a name that no longer exists, and the page reports
        // that instead of an added count.
        assertTrue(out.contains("#StatusText.Text = That preset no longer exists."), out);
    }

    @Test
    void regenerateIsRefusedWhenEmptyAndOtherwiseOpensTheConfirmPage() throws Exception {
        assertTrue(session.send("click #RegenerateButton").contains("#StatusText.Text = Your selection is empty. Add chunks first."));

        // t1 at block 10, 10 lies in chunk 0, 0, inside the selection. t2 at x 100 is in chunk 3,
        // 0, so only t1 is listed.
        String out = session.send("teleporter t1 10 64 10", "teleporter t2 100 64 10", "click #AddButton", "click #RegenerateButton");
        assertTrue(out.contains("[ui] open RCConfirmPage"), out);
        assertTrue(out.contains("#ConfirmSummary.Text = 1 chunk(s) will be permanently deleted"), out);
        assertTrue(out.contains("1 teleporter(s) in this area will be removed, along with their destination: t1."), out);
    }
}

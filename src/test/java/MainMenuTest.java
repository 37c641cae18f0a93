/*
 * Drives the running MIDlet through GameDriver to open each main-menu item and check the screen
 * state it reaches. It then raises the volume one step on the settings screen, walks back to the
 * menu and answers the exit question. Finally it checks that the bridge's current MIDlet has
 * changed and that the stored settings record holds the new level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {

    @Test
    public void eachItemOpensItsScreenAndYesToExitEndsTheMidletSavingTheSettings() throws Exception {
        GameDriver.start();
        // Clearing settingsCorrupt on the game thread stops New game from asking the tutorial
        // question (screen 8, as SetupTest shows), so item 0 lands on screen 9.
        GameDriver.between(() -> GameScreen.settingsCorrupt = false);
        // New game, Load game, Tutorial, Manual, Settings, Highscores
        int[] screens = {9, 11, 13, 17, 6, 12};
        for (int i = 0; i < screens.length; i++) {
            GameDriver.openMenuItem(i);
            assertEquals(screens[i], GameScreen.screenState);
        }
        // Opening later items does not clear the tutorialMode that the Tutorial item set.
        assertTrue(GameScreen.tutorialMode);

        GameDriver.openMenuItem(4);
        GameDriver.pressAction(Canvas.RIGHT);
        // The level starts at maxVolume / 2, as StartupTest checks, so one RIGHT press gives
        // maxVolume / 2 + 1.
        assertEquals(AudioBase.maxVolume / 2 + 1, GameScreen.audio.getVolumeLevel());
        GameDriver.toScreen(5);
        GameDriver.press(-7);
        assertEquals(7, GameScreen.screenState);
        GameDriver.press(-7);
        assertEquals(5, GameScreen.screenState);
        // The asserts show -7 toggling between screens 5 and 7, so this third press leaves screen
        // 7 open for the -6 key, after which the test waits for the MIDlet to be replaced.
        GameDriver.press(-7);
        GameDriver.screen.keyPressed(-6);
        GameDriver.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Ingenious.instance);
        assertTrue(Ingenious.exitRequested);
        byte[] settings = Storage.read("IngeniousSettings");
        assertNotNull(settings);
        // The volume is the second-to-last byte of the record; SettingsSoundTest reads the last
        // byte as the music track.
        assertEquals(AudioBase.maxVolume / 2 + 1, settings[settings.length - 2]);
    }
}

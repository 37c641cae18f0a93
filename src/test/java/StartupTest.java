/*
 * Launches the MIDlet from scratch and checks that the manual pages, image arrays and menu names
 * are loaded before the sound question. It then checks that answering -6 sets the middle volume
 * and passes through screens 2, 3 and 4 without input, until a key press opens the main menu,
 * screen 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartupTest {

    @Test
    public void loadsEverythingAsksForSoundShowsTheLogosAndTheTitleThenTheMenu() throws Exception {
        GameDriver.launch();
        assertNotNull(GameScreen.manualPage3);
        assertEquals(6, GameScreen.guiImages.length);
        assertEquals(12, GameScreen.tileImages.length);
        assertEquals(12, GameScreen.zoomTileImages.length);
        assertEquals(6, GameScreen.colorImages.length);
        for (Image image : new Image[] {GameScreen.titleImage, GameScreen.titleGlowImage, GameScreen.backgroundImage,
                GameScreen.scoreboardImage, GameScreen.scoreboardWideImage, GameScreen.borderTopImage,
                GameScreen.borderBottomImage, GameScreen.alertBoxImage, GameScreen.rackImage, GameScreen.rackSoloImage,
                GameScreen.rackSelectionImage, GameScreen.tutorialArrow1, GameScreen.tutorialArrow2,
                GameScreen.tileImages[11], GameScreen.zoomTileImages[11], GameScreen.colorImages[5], GameScreen.guiImages[5]}) {
            assertNotNull(image);
        }
        assertEquals(5, ListMenu.names[3].length);

        GameDriver.press(-6);
        assertEquals(2, GameScreen.screenState);
        // A -6 answer to the sound question leaves the level at maxVolume / 2 and shows the logo
        // screen (2).
        assertEquals(AudioBase.maxVolume / 2, GameScreen.audio.getVolumeLevel());
        assertNotNull(GameScreen.logoImage);
        // Screens 3 and 4 follow on their own, so the test waits rather than pressing a key.
        GameDriver.waitFor(() -> GameScreen.screenState == 3);
        GameDriver.waitFor(() -> GameScreen.screenState == 4);
        GameDriver.pressAction(javax.microedition.lcdui.Canvas.DOWN);
        assertEquals(5, GameScreen.screenState);
    }
}

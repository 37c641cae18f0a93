/*
 * Checks that volume and music track can be changed from the main menu's settings screen and from
 * the pause menu, and that both are kept in the settings record. It also checks that SoundPlayer's
 * media players start and stop with the screens and settings. SoundPlayer's private static players
 * array is read by reflection: places 0 to 3 are MIDI players, with 0 the title music and 1 to 3
 * the game music, and places 4 to 9 are WAV effects. audio.currentIndex is the player last
 * started, or -1 when none is.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class SettingsSoundTest {

    @Test
    public void volumeAndMusicChangeFromTheMainMenuAndThePauseMenuAndAreKept() throws Exception {
        GameDriver.start();
        GameDriver.openMenuItem(4);
        assertEquals(6, GameScreen.screenState);
        GameDriver.pressAction(Canvas.RIGHT);
        // The start level is maxVolume / 2, so one RIGHT press gives 2; three LEFT presses then
        // stop at 0 rather than going below it.
        assertEquals(2, GameScreen.audio.getVolumeLevel());
        for (int i = 0; i < 3; i++) {
            GameDriver.pressAction(Canvas.LEFT);
        }
        assertEquals(0, GameScreen.audio.getVolumeLevel());
        GameDriver.pressAction(Canvas.RIGHT);
        // DOWN moves to the music row, and RIGHT selects track 1, which the started game keeps.
        GameDriver.pressAction(Canvas.DOWN);
        GameDriver.pressAction(Canvas.RIGHT);
        GameDriver.startGame(1, 2, 0, 0);
        assertEquals(1, GameScreen.audio.track);

        GameDriver.fire();
        GameDriver.press(-7);
        for (int i = 0; i < 3; i++) {
            GameDriver.pressAction(Canvas.DOWN);
        }
        GameDriver.fire();
        // The fourth pause item, three DOWN presses down, is the settings state 14; changes there
        // take effect at once.
        assertEquals(14, GameScreen.gameState);
        GameDriver.pressAction(Canvas.RIGHT);
        assertEquals(2, GameScreen.audio.getVolumeLevel());
        GameDriver.pressAction(Canvas.DOWN);
        GameDriver.pressAction(Canvas.LEFT);
        assertEquals(0, GameScreen.audio.track);
        GameDriver.press(-7);
        assertEquals(13, GameScreen.gameState);

        // As the next start-up reads them:
        GameDriver.between(() -> {
            GameScreen.saveSettings();
            // Zeroing volumeLevel before loadSettings shows that the 2 comes back from the record,
            // whose last byte holds track 0.
            GameScreen.volumeLevel = 0;
            GameScreen.loadSettings();
        });
        assertEquals(2, GameScreen.volumeLevel);
        byte[] settings = Storage.read("IngeniousSettings");
        assertEquals(0, settings[settings.length - 1]);
    }

    @Test
    public void titleMusicGameMusicAndEffectsPlayThroughTheMediaApiAndVolumeOffPlaysNothing() throws Exception {
        GameDriver.start();
        Field field = SoundPlayer.class.getDeclaredField("players");
        field.setAccessible(true);
        Player[] players = (Player[]) field.get(null);
        assertEquals(10, players.length);
        for (int i = 0; i < 4; i++) {
            assertEquals("audio/midi", players[i].getContentType());
        }
        // The title music plays since the logos.
        assertEquals(Player.STARTED, players[0].getState());
        assertTrue(players[1].getState() != Player.STARTED);
        // Without a sound device the emulator makes no WAV player.
        for (int i = 4; i < 10; i++) {
            assertTrue(players[i] == null || "audio/x-wav".equals(players[i].getContentType()));
        }
        GameDriver.toScreen(1);
        // Answering the sound question with -6 starts the title music again, player 0.
        GameDriver.press(-6);
        assertEquals(0, GameScreen.audio.currentIndex);

        // Setting the level to 1 keeps sound on for the game that starts next.
        GameDriver.between(() -> GameScreen.audio.setVolumeLevel(1));
        GameDriver.startGame(1, 2, 0, 0);
        int music = GameScreen.audio.currentIndex;
        // The game music is one of MIDI players 1 to 3, and starting it stops the title music.
        assertTrue(music >= 1 && music <= 3);
        assertEquals(Player.STARTED, players[music].getState());
        assertTrue(players[0].getState() != Player.STARTED);
        GameDriver.fire();
        GameDriver.fire();
        // After the two fires, the effect at place 4 is the player last started.
        assertEquals(4, GameScreen.audio.currentIndex);

        // Music off: the game is silent but for its effects.
        GameDriver.between(() -> GameScreen.changeSelection(1));
        // changeSelection(1) leaves currentIndex at -1 and stops the game music, yet effect 4
        // still plays after the '0' press and a fire.
        assertEquals(-1, GameScreen.audio.currentIndex);
        assertTrue(players[music].getState() != Player.STARTED);
        GameDriver.press('0');
        GameDriver.fire();
        assertEquals(4, GameScreen.audio.currentIndex);
        GameDriver.between(() -> GameScreen.changeSelection(1));

        // No to the sound question: nothing plays and the level is the lowest.
        GameDriver.toScreen(1);
        GameDriver.press(-7);
        assertEquals(0, GameScreen.audio.getVolumeLevel());
        // Answering -7 to the question sets level 0 and starts nothing, and even the game's
        // effects then leave currentIndex at -1.
        assertEquals(-1, GameScreen.audio.currentIndex);
        GameDriver.startGame(1, 2, 0, 0);
        GameDriver.fire();
        GameDriver.fire();
        assertEquals(-1, GameScreen.audio.currentIndex);
    }
}

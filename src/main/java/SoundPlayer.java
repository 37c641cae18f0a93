/*
 * Plays game sounds through the Mobile Media API, keeping one Player per sound index in an array
 * sized numMusic + numEffects. loadSound must run for an index before play can start it: it builds
 * the resource path from the index and a per-format suffix, creates the player with the matching
 * MIME type and prefetches it. play stops whatever currentIndex names before starting the new
 * sound, and every failure is swallowed rather than reported.
 */
import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public final class SoundPlayer extends AudioBase {

    /**
     * The array is static, so constructing another SoundPlayer replaces it for every instance and
     * drops players already loaded.
     */
    private static Player[] players = null;

    public SoundPlayer(MIDlet midlet, int numMusic, int numEffects) {
        super(midlet, numMusic, numEffects);
        players = new Player[numMusic + numEffects];
    }

    public final void play(int soundIndex, int loops) {
        stop();

        try {
            // Set before start, so a failing start still leaves this index current until the next
            // stop clears it.
            currentIndex = soundIndex;
            // In MMAPI a loop count of -1 repeats indefinitely and 0 throws, which the catch
            // swallows. An index that was never loaded holds null and fails the same way.
            players[soundIndex].setLoopCount(loops);
            players[soundIndex].start();
        } catch (Exception ignored) {
        }
    }

    public final void stop() {
        try {
            if (currentIndex != -1) {
                players[currentIndex].stop();
                // Rewinding to time 0 makes the next play of this index start from the beginning
                // instead of resuming.
                players[currentIndex].setMediaTime(0L);
            }
        } catch (Exception ignored) {
        }

        currentIndex = -1;
    }

    public final void loadSound(int soundIndex) {
        try {
            String resourcePath = "/" + soundIndex + suffixes[formatIndex(soundIndex)];
            InputStream resourceStream = getClass().getResourceAsStream(resourcePath);
            players[soundIndex] = Manager.createPlayer(resourceStream, mimeTypes[formatIndex(soundIndex)]);
            // Prefetching acquires the player's resources ahead of time, so a later start has less
            // to do before sound begins.
            players[soundIndex].prefetch();
        } catch (Exception ignored) {
        }
    }

    public final void setVolume(int volume) {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                try {
                    // MMAPI getControl throws on an unrealized player, so each player is realized
                    // before its VolumeControl is requested. The level uses the 0 to 100 scale.
                    players[i].realize();
                    VolumeControl volumeControl = (VolumeControl) ((Controllable) players[i]).getControl("VolumeControl");
                    if (volumeControl != null) {
                        volumeControl.setLevel(volume);
                    } else {
                        // The first player without a VolumeControl ends the whole loop, so later
                        // players keep their previous level.
                        return;
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    public final String toString() {
        return "MMAPI_SoundLib";
    }
}

/*
 * Keeps the shared sound state and filters every play request before it reaches the device player.
 * create builds the one concrete subclass. The public play and playEffect entries check the volume
 * level, the current sound and the music choice, then call the abstract play(int, int) that the
 * subclass implements. setVolumeLevel clamps the level, scales it to the 0..100 range of
 * setVolume, and stops all sound at level 0, so the filters and the device stay in step.
 */
import javax.microedition.midlet.MIDlet;

/**
 * Sound front: music is sounds 0..numMusic - 1 (0 the title music), effects follow. It keeps the
 * volume level and the music choice and hands the device work to SoundPlayer.
 */
public abstract class AudioBase {

    // Levels 0..maxVolume; GameText.volumeLevels names each one. Level 0 plays nothing.
    public static final int maxVolume = 3;

    // Music choice: 0 game music on, 1 game music off, 2 outside a game (title music only).
    public int track = 2;

    // The sound playing now, or -1.
    protected int currentIndex = -1;

    // Music is MIDI, the effects WAV: formatIndex picks the entry.
    protected final String[] suffixes = {".mid", ".wav"};
    protected final String[] mimeTypes = {"audio/midi", "audio/x-wav"};

    private int numMusic = 0;
    private int volumeLevel = 0;

    protected AudioBase(MIDlet midlet, int numMusic, int numEffects) {
        this.numMusic = numMusic;
    }

    public static final AudioBase create(MIDlet midlet, int numMusic, int numEffects) {
        return new SoundPlayer(midlet, numMusic, numEffects);
    }

    protected final int formatIndex(int soundIndex) {
        return soundIndex < numMusic ? 0 : 1;
    }

    public abstract void loadSound(int soundIndex);

    public abstract void play(int soundIndex, int loops);

    public abstract void stop();

    // The level given to every player's VolumeControl, 0..100.
    public abstract void setVolume(int volume);

    // Music keeps playing when it is already the current sound; game music obeys the choice.
    public final void play(int soundIndex, boolean loop) {
        // Returns when muted, or when this sound is already current, so a looping music is not
        // restarted by each call. When game music is off (track 1), every sound but 0 is skipped.
        if (volumeLevel == 0 || soundIndex == currentIndex || (soundIndex != 0 && track == 1)) {
            return;
        }
        // A repeating sound is passed as -1 loops and a single one as 1; the subclass reads the
        // count.
        play(soundIndex, loop ? -1 : 1);
    }

    public final void playEffect(int soundIndex) {
        if (volumeLevel > 0) {
            play(soundIndex, 1);
        }
    }

    public final int getVolumeLevel() {
        return volumeLevel;
    }

    public final void setVolumeLevel(int level) {
        volumeLevel = Math.max(0, Math.min(maxVolume, level));
        // Integer division gives the device level: level 2 gives 2 * 100 / 3 = 66, level 3 gives
        // 100, level 0 gives 0.
        setVolume(volumeLevel * 100 / maxVolume);
        if (volumeLevel == 0) {
            stop();
        }
    }

    public final void volumeUp() {
        setVolumeLevel(volumeLevel + 1);
    }

    public final void volumeDown() {
        setVolumeLevel(volumeLevel - 1);
    }
}

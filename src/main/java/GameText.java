/*
 * Loads every user-visible string of the game once, when the class initialises, through
 * readStringArray, and exposes each string as a constant or as a small array that reads the table
 * at fixed positions. Static initialisers run in textual order, so textTable must stay the first
 * field, because every later field reads it during initialisation. If the resource is missing or
 * unreadable, the table is null. If it holds fewer than 93 entries, some index is out of range. In
 * either case initialising the class throws, so the first use of any GameText field fails.
 */
import java.io.DataInputStream;

public final class GameText {
    /**
     * Positions in this table are the contract with the resource file: adding or removing a string
     * there shifts the meaning of every field below that reads a later index.
     */
    private static final String[] textTable = readStringArray("/game.xtxt");

    /**
     * Slot 1 is null, so from index 2 on, playerTypeNames[i] is textTable[i - 1].
     */
    public static final String[] playerTypeNames = {
            textTable[0],
            null,
            textTable[1],
            textTable[2],
            textTable[3],
    };

    /**
     * Single labels start at index 4, one table entry each, in declaration order. The arrays below
     * take consecutive runs of the table, so the indexes never skip or repeat.
     */
    public static final String newGameLabel = textTable[4];
    public static final String loadGameLabel = textTable[5];
    public static final String tutorialLabel = textTable[6];
    public static final String settingsLabel = textTable[7];
    public static final String highscoresLabel = textTable[8];
    public static final String manualLabel = textTable[9];
    public static final String startLabel = textTable[10];
    public static final String rulesLabel = textTable[11];
    public static final String scoresLabel = textTable[12];

    /**
     * Four entries, textTable[13] to textTable[16]. The label for this setting follows at index
     * 17.
     */
    public static final String[] volumeLevels = {
            textTable[13],
            textTable[14],
            textTable[15],
            textTable[16],
    };

    public static final String volumeLabel = textTable[17];

    /**
     * Three entries, textTable[18] to textTable[20], followed by their label at index 21.
     */
    public static final String[] musicNames = {
            textTable[18],
            textTable[19],
            textTable[20],
    };

    public static final String musicLabel = textTable[21];
    public static final String saveGameLabel = textTable[22];
    public static final String mainMenuLabel = textTable[23];

    public static final String yesLabel = textTable[24];
    public static final String noLabel = textTable[25];
    public static final String selectLabel = textTable[26];
    public static final String backLabel = textTable[27];
    public static final String exitLabel = textTable[28];
    public static final String continueLabel = textTable[29];

    public static final String menuLabel = textTable[30];
    public static final String rackLabel = textTable[31];
    public static final String boardLabel = textTable[32];

    public static final String rotateLabel = textTable[33];

    public static final String editLabel = textTable[34];
    public static final String deleteLabel = textTable[35];
    public static final String infoLabel = textTable[36];
    public static final String keepLabel = textTable[37];
    public static final String swapLabel = textTable[38];
    public static final String loadingText = textTable[39];
    public static final String soundQuestion = textTable[40];
    public static final String pressKeyText = textTable[41];
    public static final String exitQuestion = textTable[42];
    public static final String welcomeText = textTable[43];
    public static final String enterNameText = textTable[44];
    public static final String newHighscoreText = textTable[45];
    public static final String firstPlayerHumanText = textTable[46];
    public static final String loadFailedText = textTable[47];
    public static final String savedText = textTable[48];
    public static final String saveFailedText = textTable[49];
    public static final String invalidMoveText = textTable[50];
    public static final String bonusTurnText = textTable[51];
    public static final String thinkingText = textTable[52];
    public static final String gameOverText = textTable[53];
    public static final String swapQuestion = textTable[54];
    public static final String tutorialScoreHint = textTable[55];
    public static final String tutorialTitle = textTable[56];
    public static final String pauseTitle = textTable[57];
    public static final String settingsTitle = textTable[58];
    public static final String saveTitle = textTable[59];
    public static final String scoresTitle = textTable[60];
    public static final String rankingTitle = textTable[61];
    public static final String resultTitle = textTable[62];
    public static final String gameOverTitle = textTable[63];
    public static final String highscoreTitle = textTable[64];
    public static final String soloSuffix = textTable[65];
    public static final String playersSuffix = textTable[66];
    public static final String roundLabel = textTable[67];
    public static final String winnerSuffix = textTable[68];
    public static final String saveRoundPrefix = textTable[69];
    public static final String emptySlot = textTable[70];
    public static final String playerNamePrefix = textTable[71];
    public static final String computerNamePrefix = textTable[72];
    /**
     * Twenty entries: tutorialTexts[i] is textTable[73 + i], so tutorialTexts[19] is textTable[92], the
     * highest index any field reads.
     */
    public static final String[] tutorialTexts = {
            textTable[73],
            textTable[74],
            textTable[75],
            textTable[76],
            textTable[77],
            textTable[78],
            textTable[79],
            textTable[80],
            textTable[81],
            textTable[82],
            textTable[83],
            textTable[84],
            textTable[85],
            textTable[86],
            textTable[87],
            textTable[88],
            textTable[89],
            textTable[90],
            textTable[91],
            textTable[92],
    };

    // Reads a short count followed by that many UTF strings; returns null on failure.
    public static final String[] readStringArray(String resourcePath) {
        // strings stays null whenever something fails before the array is allocated, so callers
        // get null rather than an empty array.
        String[] strings = null;
        DataInputStream in = null;
        try {
            in = new DataInputStream(GameText.class.getResourceAsStream(resourcePath));
            short count = in.readShort();
            // The array is assigned before the loop, so a readUTF that fails part-way returns an
            // array whose remaining slots are null, not null itself. A negative count throws
            // NegativeArraySizeException, which is caught and gives null.
            strings = new String[count];
            for (int i = 0; i < count; i++) {
                strings[i] = in.readUTF();
            }
        } catch (Exception ignored) {
        } finally {
            try {
                // close runs on every path. If in was never assigned, or closing fails, the
                // exception is swallowed here too.
                in.close();
            } catch (Exception ignored) {
            }
        }
        return strings;
    }
}

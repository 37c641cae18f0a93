import java.io.DataInputStream;

public final class GameText {
    /**
     * Static initialisers run in textual order, so this must stay first: every field below reads
     * it. The resource needs at least 93 entries (0..92). With fewer entries, or a null table,
     * GameText fails to initialise on first use.
     */
    private static final String[] textTable = readStringArray("/game.xtxt");

    /**
     * Slot 1 is null, so from index 2 on, menuTexts[i] is textTable[i - 1].
     */
    public static final String[] menuTexts = {
            textTable[0],
            null,
            textTable[1],
            textTable[2],
            textTable[3],
    };

    public static final String textEntry4 = textTable[4];
    public static final String textEntry5 = textTable[5];
    public static final String textEntry6 = textTable[6];
    public static final String textEntry7 = textTable[7];
    public static final String textEntry8 = textTable[8];
    public static final String textEntry9 = textTable[9];
    public static final String textEntry10 = textTable[10];
    public static final String textEntry11 = textTable[11];
    public static final String textEntry12 = textTable[12];

    public static final String[] hintTexts = {
            textTable[13],
            textTable[14],
            textTable[15],
            textTable[16],
    };

    public static final String textEntry17 = textTable[17];

    public static final String[] labelTexts = {
            textTable[18],
            textTable[19],
            textTable[20],
    };

    public static final String textEntry21 = textTable[21];
    public static final String textEntry22 = textTable[22];
    public static final String textEntry23 = textTable[23];

    public static final String textEntry24 = textTable[24];
    public static final String textEntry25 = textTable[25];
    public static final String textEntry26 = textTable[26];
    public static final String textEntry27 = textTable[27];
    public static final String textEntry28 = textTable[28];
    public static final String textEntry29 = textTable[29];

    public static final String textEntry30 = textTable[30];
    public static final String textEntry31 = textTable[31];
    public static final String textEntry32 = textTable[32];

    public static final String textEntry33 = textTable[33];

    public static final String textEntry34 = textTable[34];
    public static final String textEntry35 = textTable[35];
    public static final String textEntry36 = textTable[36];
    public static final String textEntry37 = textTable[37];
    public static final String textEntry38 = textTable[38];
    public static final String textEntry39 = textTable[39];
    public static final String textEntry40 = textTable[40];
    public static final String textEntry41 = textTable[41];
    public static final String textEntry42 = textTable[42];
    public static final String textEntry43 = textTable[43];
    public static final String textEntry44 = textTable[44];
    public static final String textEntry45 = textTable[45];
    public static final String textEntry46 = textTable[46];
    public static final String textEntry47 = textTable[47];
    public static final String textEntry48 = textTable[48];
    public static final String textEntry49 = textTable[49];
    public static final String textEntry50 = textTable[50];
    public static final String textEntry51 = textTable[51];
    public static final String textEntry52 = textTable[52];
    public static final String textEntry53 = textTable[53];
    public static final String textEntry54 = textTable[54];
    public static final String textEntry55 = textTable[55];
    public static final String textEntry56 = textTable[56];
    public static final String textEntry57 = textTable[57];
    public static final String textEntry58 = textTable[58];
    public static final String textEntry59 = textTable[59];
    public static final String textEntry60 = textTable[60];
    public static final String textEntry61 = textTable[61];
    public static final String textEntry62 = textTable[62];
    public static final String textEntry63 = textTable[63];
    public static final String textEntry64 = textTable[64];
    public static final String textEntry65 = textTable[65];
    public static final String textEntry66 = textTable[66];
    public static final String textEntry67 = textTable[67];
    public static final String textEntry68 = textTable[68];
    public static final String textEntry69 = textTable[69];
    public static final String textEntry70 = textTable[70];
    public static final String textEntry71 = textTable[71];
    public static final String textEntry72 = textTable[72];
    /**
     * Twenty entries: textRange[i] is textTable[73 + i], so textRange[19] is textTable[92], the
     * highest index any field reads.
     */
    public static final String[] textRange = {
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
        String[] strings = null;
        try {
            // The leading '/' makes the path absolute on the classpath. A missing resource gives a
            // null stream, which fails at readShort and ends in the catch.
            DataInputStream in = new DataInputStream(new Object().getClass().getResourceAsStream(resourcePath));
            // The count is a signed 16-bit value. A negative count makes the allocation throw, so
            // null is returned.
            short count = in.readShort();
            strings = new String[count];
            for (int i = 0; i < count; i++) {
                // Each entry is a two-byte length followed by modified UTF-8 bytes.
                strings[i] = in.readUTF();
            }
        } catch (Exception ignored) {
        }
        // If reading fails after the array is allocated, the partly filled array is returned, with
        // nulls after the last string read, not null.
        return strings;
    }
}

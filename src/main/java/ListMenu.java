/*
 * Holds the highscore tables and the name text as static state shared across the game. init must
 * run before load, getRank or insert, because they index the arrays it builds. insert finds a rank
 * with GameScreen.compareScores, shifts the table and rewrites the whole "Highscores" record
 * through Storage. The name entry is separate: setText seeds it, handleKey edits it by multi-tap
 * and paint draws it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Static, single-instance highscore tables (one for each player count 1 to 4, kept in the record
 * store) and the name entry that writes a name with the number keys as a phone does.
 */
public final class ListMenu {

    public static int entryCount = 0;
    // names[table][entry]; scores[table][entry] holds a result's six colour scores, lowest first.
    public static String[][] names = null;
    public static byte[][][] scores = null;

    private static TextFont font = null;
    private static StringBuffer text = new StringBuffer();
    private static int lastKey = 0;
    private static long lastKeyTime = 0;

    // The characters of the number keys 0 to 9; each press within a second takes the next one.
    private static final String[] keyLetters = {" 0", ".-1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
    private static final int maxNameLength = 12;

    public static final void init(int tables, int entries) {
        entryCount = entries;
        names = new String[tables][entries];
        // Every entry starts as six zero scores under the name "---".
        scores = new byte[tables][entries][6];
        for (int i = 0; i < tables; i++) {
            for (int j = 0; j < entries; j++) {
                names[i][j] = "---";
            }
        }
    }

    // Reads the tables as save wrote them; nothing stored keeps the empty tables of init.
    public static final void load() {
        byte[] data = Storage.read("Highscores");
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // Read order must match save: per table, then per entry, a UTF name followed by six
            // score bytes. If the record is short or damaged, the exception stops reading and
            // keeps the entries read so far.
            for (int i = 0; i < names.length; i++) {
                for (int j = 0; j < entryCount; j++) {
                    names[i][j] = in.readUTF();
                    in.readFully(scores[i][j]);
                }
            }
        } catch (Exception ignored) {
        }
    }

    private static final void save() {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(stream);
            for (int i = 0; i < names.length; i++) {
                for (int j = 0; j < entryCount; j++) {
                    out.writeUTF(names[i][j]);
                    out.write(scores[i][j]);
                }
            }
            Storage.write("Highscores", stream.toByteArray());
        } catch (Exception ignored) {
        }
    }

    // The entry these colour scores would take, or -1; a result that only ties an entry goes below it.
    public static final int getRank(int table, byte[] playerScores) {
        for (int i = 0; i < entryCount; i++) {
            // Only a strictly better result takes a rank, so an equal one passes on to the entries
            // below.
            if (GameScreen.compareScores(playerScores, scores[table][i]) > 0) {
                return i;
            }
        }
        return -1;
    }

    // Puts the result in at its rank, moving the lower entries down and dropping the last.
    public static final int insert(int table, String name, byte[] sortedScores) {
        int rank = getRank(table, sortedScores);
        if (rank == -1) {
            return -1;
        }
        // Shifts from the bottom up, so each entry is copied before it is overwritten; the old
        // last entry falls off.
        for (int i = entryCount - 1; i > rank; i--) {
            names[table][i] = names[table][i - 1];
            scores[table][i] = scores[table][i - 1];
        }
        names[table][rank] = name;
        // Stores the caller's array itself, so later writes to that array change the table; the
        // tests pass a clone for that reason.
        scores[table][rank] = sortedScores;
        save();
        return rank;
    }

    public static final void setFont(TextFont textFont) {
        font = textFont;
    }

    public static final void setText(String name) {
        text.setLength(0);
        text.append(name);
        // Clearing lastKey makes the next number key start a new letter instead of cycling the
        // last one.
        lastKey = 0;
    }

    public static final String getText() {
        return text.toString();
    }

    // The name centred at y, with the cursor after it.
    public static final void paint(Graphics g, int y) {
        font.drawString(g, text.toString() + "_", 88, y, Graphics.HCENTER | Graphics.TOP);
    }

    // True when the key edited the name: the number keys write, the right soft key deletes.
    public static final boolean handleKey(int keyCode, int gameAction) {
        long now = System.currentTimeMillis();
        if (keyCode == -7) {
            if (text.length() > 0) {
                text.setLength(text.length() - 1);
            }
            lastKey = 0;
            return true;
        }
        if (keyCode < '0' || keyCode > '9') {
            return false;
        }
        String letters = keyLetters[keyCode - '0'];
        // Multi-tap: the same key pressed again within a second cycles the last character. With
        // "abc2", a second press turns 'a' (index 0) into 'b', and after '2' (index 3) the step (3
        // + 1) % 4 wraps back to 'a'.
        if (keyCode == lastKey && now - lastKeyTime < 1000 && text.length() > 0) {
            int next = (letters.indexOf(text.charAt(text.length() - 1)) + 1) % letters.length();
            text.setCharAt(text.length() - 1, letters.charAt(next));
        } else if (text.length() < maxNameLength) {
            text.append(letters.charAt(0));
            lastKey = keyCode;
        }
        // Updated on every number key, so cycling goes on while each press comes within a second
        // of the previous one.
        lastKeyTime = now;
        return true;
    }
}

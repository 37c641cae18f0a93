/**
 * The one table of guard values. GameScreen and HexBoard read it as guards, ComputerPlayer and
 * ScrollMenu as values: entries 0..7 match GameScreen's checksum0..7, 8..13 ComputerPlayer's
 * guard8..13, 14..17 HexBoard's correctGuard1..4 and 18..19 ScrollMenu's guard18..19.
 */
public final class GuardTable {

    public static final int[] guards = {
            28334, 61137, 50727, 38016, 20125, 46434, 40213, 13707,
            50727, 2460, 9851, 35967, 21368, 31011,
            32881, 30213, 13685, 5779,
            33076, 59895,
    };

    /**
     * values refers to the same array as guards, so a write through either name is seen through
     * the other.
     */
    public static final int[] values = guards;
}

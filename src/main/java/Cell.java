/**
 * A piece of two colour halves, each 0..5.
 */
public final class Cell {

    public byte first;
    public byte second;

    public Cell(int first, int second) {
        // Both halves are narrowed to byte, which holds the colours 0..5 unchanged.
        this.first = (byte) first;
        this.second = (byte) second;
    }
}

/**
 * One possible computer turn: the rack slot, the board cell that takes sideA, the direction to the
 * cell that takes sideB, and the points each of the six colours would gain.
 */
public final class Candidate {

    public int slot;
    public int cell;
    public int direction;
    public byte sideA;
    public byte sideB;
    /**
     * Indexed by colour 0..5; the score methods below read all six entries or the ones an order or
     * weights select.
     */
    public byte[] deltas;

    public Candidate(int slot, int cell, int direction, byte sideA, byte sideB, byte[] deltas) {
        this.slot = slot;
        this.cell = cell;
        this.direction = direction;
        this.sideA = sideA;
        this.sideB = sideB;
        this.deltas = deltas;
    }

    // The move's total points.
    public final int score() {
        int total = 0;
        for (int i = 0; i < 6; i++) {
            total += deltas[i];
        }
        return total;
    }

    // The points on the colours that order lists, up to its -4 terminator.
    public final int score(byte[] order) {
        int total = 0;
        // Stops at the first -4 or at the end of order. Example: order {2, 5, -4, ...} with deltas
        // {0, 3, 1, 0, 0, 0} gives 1 + 0 = 1.
        for (int i = 0; i < order.length && order[i] != -4; i++) {
            total += deltas[order[i]];
        }
        return total;
    }

    /**
     * The points weighted per colour. With a base colour (not -4), its points rank first: the
     * weighted sum stays below 1000 (at most 36 points weighted 20), so it only breaks ties.
     */
    public final int score(int[] weights, int baseIndex) {
        int total = 0;
        for (int i = 0; i < 6; i++) {
            total += deltas[i] * weights[i];
        }
        // Example with weights {20, 1, 12, 1, 1, 1} and base 1: deltas {0, 4, 0, 0, 0, 0} give
        // 4004, and {0, 3, 1, 0, 0, 0} give 3015.
        return baseIndex == -4 ? total : deltas[baseIndex] * 1000 + total;
    }
}

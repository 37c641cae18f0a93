/*
 * Models a hexagonal board stored as a square grid of dimension by dimension byte cells in offset
 * rows, where odd rows sit half a cell to the right of even rows. Each cell holds either a
 * negative marker or a non-negative value once something is placed there. The markers are -3 for
 * the outer ring, -2 for the next ring, -1 inside and -4 outside the hexagon, and cells from
 * cellLimit up to -1 count as open. neighbor and walk move between cells along six directions
 * numbered clockwise from upper-left, and the distance, placement, scoring and open-cell checks
 * are all built on them. save writes exactly the layout that the stream constructor reads back.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class HexBoard {

    public int range = 0;
    public int dimension = 0;
    public int cellCount = 0;
    /**
     * Lowest marker that still counts as open. With markers -3, -2 and -1, a limit of -3 opens
     * every ring inside the hexagon, -2 closes the outer ring and -1 leaves only the inner cells
     * open. Placed values are non-negative and so are never open.
     */
    private byte cellLimit = -3;
    /**
     * Cell index of the spoke cell for each direction 0 to 5, rebuilt by findSpokes; it is not
     * part of the saved data.
     */
    private int[] labels;
    private byte[] cells;
    /**
     * Two scoring rows of seven ints each. Slot 0 holds the scored cell index, and slots 1 to 6
     * hold the run lengths found in directions 0 to 5.
     */
    public int[][] scores = new int[2][7];

    // Each operation returns early unless its value matches GuardTable.guards[14..17]
    public static int correctGuard1 = 32881;
    public static int correctGuard2 = 30213;
    public static int correctGuard3 = 13685;
    public static int correctGuard4 = 5779;

    public HexBoard(int range, byte cellLimit) {
        this.range = range;
        // dimension is always odd, so cellCount / 2 is the centre cell. For range 7 the grid is 15
        // by 15, which is 225 cells, with the centre at index 112 (row 7, column 7).
        dimension = this.range * 2 + 1;
        cellCount = dimension * dimension;
        this.cellLimit = cellLimit;
        cells = new byte[cellCount];

        for (int i = 0; i < cellCount; i++) {
            classifyCell(i);
        }

        // Spokes are marked after classification so they overwrite the ring markers. walk returns
        // -1 once a step leaves the grid, so five steps need range to be at least 5.
        findSpokes(5);
    }

    /**
     * Reads range, dimension and cellLimit, then one byte per cell in index order. dimension is
     * taken from the stream rather than recomputed from range.
     */
    public HexBoard(DataInputStream input) throws Exception {
        range = input.readShort();
        dimension = input.readShort();
        cellCount = dimension * dimension;
        cellLimit = input.readByte();
        cells = new byte[cellCount];

        for (int i = 0; i < cellCount; i++) {
            cells[i] = input.readByte();
        }

        // labels is not stored, so it is rebuilt here. This also rewrites the six spoke cells with
        // their direction numbers after the saved bytes are loaded.
        findSpokes(5);
    }

    public final void save(DataOutputStream output) throws Exception {
        if (correctGuard2 != GuardTable.guards[15]) {
            return;
        }

        output.writeShort(range);
        output.writeShort(dimension);
        output.writeByte(cellLimit);

        for (int i = 0; i < cellCount; i++) {
            output.writeByte(cells[i]);
        }
    }

    public final void classifyCell(int index) {
        if (correctGuard1 != GuardTable.guards[14]) {
            return;
        }

        // Rings are tested from the outside in. For range 7, distance 7 gives -3, distance 6 gives
        // -2, distances 0 to 5 give -1, and the corners of the square beyond 7 give -4.
        int distanceFromCenter = distanceFromCenter(index);

        if (distanceFromCenter == range) {
            cells[index] = -3;
        } else if (distanceFromCenter == range - 1) {
            cells[index] = -2;
        } else if (distanceFromCenter < range) {
            cells[index] = -1;
        } else {
            cells[index] = -4;
        }
    }

    public final void findSpokes(int width) {
        if (correctGuard4 != GuardTable.guards[17]) {
            return;
        }

        // Each spoke is the cell width steps from the centre in one direction. That cell is tagged
        // with its direction number, so labels[d] is the cell whose value is d.
        labels = new int[6];
        int center = cellCount / 2;
        int next = walk(center, 0, width);
        labels[0] = next;
        setCell(next, (byte) 0);

        next = walk(center, 1, width);
        labels[1] = next;
        setCell(next, (byte) 1);

        next = walk(center, 2, width);
        labels[2] = next;
        setCell(next, (byte) 2);

        next = walk(center, 3, width);
        labels[3] = next;
        setCell(next, (byte) 3);

        next = walk(center, 4, width);
        labels[4] = next;
        setCell(next, (byte) 4);

        next = walk(center, 5, width);
        labels[5] = next;
        setCell(next, (byte) 5);
    }

    public final byte cellValue(int column, int row) {
        if (correctGuard3 != GuardTable.guards[16]) {
            return 0;
        }

        int index = indexOf(column, row);
        // Off-grid coordinates read as -4, the same marker as a cell outside the hexagon.
        return index == -1 ? (byte) -4 : cells[index];
    }

    public final byte cellAt(int index) {
        if (correctGuard3 != GuardTable.guards[16]) {
            return 0;
        }

        return index >= 0 && index < cellCount ? cells[index] : (byte) -4;
    }

    public final void setCell(int index, byte value) {
        if (correctGuard2 != GuardTable.guards[15]) {
            return;
        }

        cells[index] = value;
    }

    public final int indexOf(int column, int row) {
        if (correctGuard4 != GuardTable.guards[17]) {
            return 0;
        }

        return column >= dimension || row >= dimension || column < 0 || row < 0 ? -1 : row * dimension + column;
    }

    public final int columnOf(int index) {
        if (correctGuard4 != GuardTable.guards[17]) {
            return 0;
        }

        return index % dimension;
    }

    public final int rowOf(int index) {
        if (correctGuard4 != GuardTable.guards[17]) {
            return 0;
        }

        return index / dimension;
    }

    public final int distanceFromCenter(int index) {
        if (correctGuard4 != GuardTable.guards[17]) {
            return 0;
        }

        return cellDistance(index, cellCount / 2);
    }

    public final int hexDistance(int column1, int row1, int column2, int row2) {
        if (correctGuard2 != GuardTable.guards[15]) {
            return 0;
        }

        // Each row step can also shift the column by half a cell, so the row moves absorb up to
        // rowDelta / 2 columns and only the leftover columns cost extra steps. When the point with
        // the smaller column lies on an odd row and the other on an even row, one more column
        // comes free, because odd rows sit further right. Example: column 0, row 1 to column 2,
        // row 0 gives offset 2 - (0 + 1) = 1 and distance 1 + 1 = 2.
        int rowDelta = Math.abs(row1 - row2);
        int columnDelta = Math.abs(column1 - column2);
        int offset;

        if (column1 < column2) {
            offset = row1 % 2 == 1 && row2 % 2 == 0 ? columnDelta - (rowDelta / 2 + 1) : columnDelta - rowDelta / 2;
        } else {
            offset = row2 % 2 == 1 && row1 % 2 == 0 ? columnDelta - (rowDelta / 2 + 1) : columnDelta - rowDelta / 2;
        }

        return offset > 0 ? rowDelta + offset : rowDelta;
    }

    public final int neighbor(int index, int direction) {
        if (correctGuard1 != GuardTable.guards[14]) {
            return 0;
        }

        int column = columnOf(index);
        int row = rowOf(index);

        // Directions run clockwise: 0 upper-left, 1 upper-right, 2 right, 3 lower-right, 4
        // lower-left, 5 left. Diagonal moves change the column only on one row parity: up-right
        // from row 3, column 4 reaches row 2, column 5, but from row 2, column 4 it reaches row 1,
        // column 4.
        switch (direction) {
            case 0:
                if (row % 2 == 0) {
                    column--;
                }
                row--;
                break;
            case 1:
                if (row % 2 == 1) {
                    column++;
                }
                row--;
                break;
            case 2:
                column++;
                break;
            case 3:
                if (row % 2 == 1) {
                    column++;
                }
                row++;
                break;
            case 4:
                if (row % 2 == 0) {
                    column--;
                }
                row++;
                break;
            case 5:
                column--;
        }

        // indexOf turns any step off the square grid into -1. A direction outside 0 to 5 changes
        // nothing and returns the cell's own index.
        return indexOf(column, row);
    }

    public final int walk(int index, int direction, int steps) {
        if (correctGuard2 != GuardTable.guards[15]) {
            return 0;
        }

        int current = index;

        // The assignment in the condition moves first and then tests, so a step off the grid ends
        // the loop with current already -1, which is returned. A steps value of 0 or less returns
        // index unchanged.
        for (int i = 0; i < steps && (current = neighbor(current, direction)) != -1; i++) {
        }

        return current;
    }

    public final int cellDistance(int index1, int index2) {
        if (correctGuard3 != GuardTable.guards[16]) {
            return 0;
        }

        return hexDistance(columnOf(index1), rowOf(index1), columnOf(index2), rowOf(index2));
    }

    public final boolean isMarked(int column, int row) {
        if (correctGuard4 != GuardTable.guards[17]) {
            return false;
        }

        int index = indexOf(column, row);
        // Open ring markers and placed values both pass this test, while -4 and rings below
        // cellLimit do not. Off-grid coordinates give false.
        return index >= 0 ? cells[index] >= cellLimit : false;
    }

    public final void placePair(int index, byte value1, byte value2, int direction) {
        if (correctGuard4 != GuardTable.guards[17]) {
            return;
        }

        // Callers must pass a pair that canLink accepted, because a direction leading off the grid
        // gives neighbor -1 and the second write would throw.
        cells[index] = value1;
        int neighbor = neighbor(index, direction);
        cells[neighbor] = value2;
    }

    public final void clearPair(int index, int direction) {
        if (correctGuard4 != GuardTable.guards[17]) {
            return;
        }

        // Clearing recomputes each cell's ring marker from its distance to the centre rather than
        // restoring any earlier value.
        classifyCell(index);
        classifyCell(neighbor(index, direction));
    }

    public final boolean canLink(int index, int direction) {
        if (correctGuard3 != GuardTable.guards[16]) {
            return false;
        }

        if (index < 0 || index >= cellCount) {
            return false;
        }

        // The first cell must be open, between cellLimit and -1. Placed values and -4 fail here.
        if (cells[index] < cellLimit || cells[index] > -1) {
            return false;
        }

        int neighbor = neighbor(index, direction);

        if (neighbor < 0 || neighbor >= cellCount) {
            return false;
        }

        return cells[neighbor] >= cellLimit && cells[neighbor] <= -1;
    }

    public final boolean fitsBesideFreeStart(int index, int direction) {
        if (correctGuard3 != GuardTable.guards[16]) {
            return false;
        }

        if (!canLink(index, direction)) {
            return false;
        }

        int neighbor = neighbor(index, direction);
        int target = -1;

        // A cellDistance below 2 means the spoke cell itself or one of its six neighbours. Only
        // the first spoke in label order that touches either cell of the pair is examined.
        for (int i = 0; i < labels.length; ++i) {
            if (cellDistance(index, labels[i]) < 2 || cellDistance(neighbor, labels[i]) < 2) {
                target = labels[i];
                break;
            }
        }

        if (target < 0) {
            return false;
        }

        // The six steps trace the ring around the spoke: its upper-left, upper-right, right,
        // lower-right, lower-left and left neighbours in turn. The pair fits only if all six still
        // hold a negative marker, so nothing has been placed around that spoke.
        int node0 = neighbor(target, 0);
        if (cells[node0] >= 0) return false;

        int node1 = neighbor(node0, 2);
        if (cells[node1] >= 0) return false;

        int node2 = neighbor(node1, 3);
        if (cells[node2] >= 0) return false;

        int node3 = neighbor(node2, 4);
        if (cells[node3] >= 0) return false;

        int node4 = neighbor(node3, 5);
        if (cells[node4] >= 0) return false;

        int node5 = neighbor(node4, 0);
        return cells[node5] < 0;
    }

    public final int scoreCell(int cellIndex, byte mark, int excludedDirection, int scoreRow) {
        if (correctGuard4 != GuardTable.guards[17]) {
            return 0;
        }

        int total = 0;
        int run = 0;

        if (scoreRow >= 0) {
            scores[scoreRow][0] = cellIndex;
        }

        // Example: if mark 2 occurs once up-left and three times in a row to the right, total is 4
        // and the recorded row reads cellIndex, 1, 0, 3, 0, 0, 0. A negative scoreRow computes the
        // total without touching scores, and an excludedDirection outside 0 to 5 excludes nothing.
        for (int direction = 0; direction < 6; direction++) {
            if (scoreRow >= 0) {
                // Each slot is reset first, so the excluded direction and directions with no run
                // read 0.
                scores[scoreRow][direction + 1] = 0;
            }

            if (direction != excludedDirection) {
                run = countRun(cellIndex, mark, direction);

                if (scoreRow >= 0 && run > 0) {
                    scores[scoreRow][direction + 1] = run;
                }

                total += run;
            }
        }

        return total;
    }

    public final int countRun(int startIndex, byte mark, int direction) {
        if (correctGuard4 != GuardTable.guards[17]) {
            return 0;
        }

        int count = 0;

        // Counting starts at the neighbour, not at startIndex itself. It stops at the first cell
        // that differs or at the grid edge.
        for (int next = neighbor(startIndex, direction); next >= 0 && next < cellCount && cells[next] == mark; next = neighbor(next, direction)) {
            count++;
        }

        return count;
    }

    public final int totalScore() {
        if (correctGuard2 != GuardTable.guards[15]) {
            return 0;
        }

        int total = 0;

        // Sums slots 1 to 6 of both rows, skipping slot 0, which holds a cell index. A row not
        // rewritten by the latest scoreCell calls still contributes its earlier values.
        for (int row = 0; row < 2; row++) {
            for (int column = 0; column < 6; column++) {
                total += scores[row][column + 1];
            }
        }

        return total;
    }

    public final boolean noPairFits() {
        if (correctGuard2 != GuardTable.guards[15]) {
            return false;
        }

        // Returns true only when no open cell has an open neighbour, meaning no two adjacent open
        // cells remain for a pair. Each cell is checked in all six directions.
        for (int index = 0; index < cellCount; index++) {
            if (cells[index] >= cellLimit && cells[index] <= -1 && hasOpenNeighbor(index)) {
                return false;
            }
        }

        return true;
    }

    public final boolean hasOpenNeighbor(int index) {
        if (correctGuard1 != GuardTable.guards[14]) {
            return false;
        }

        for (int direction = 0; direction < 6; direction++) {
            int neighbor = neighbor(index, direction);

            if (neighbor >= 0 && neighbor < cellCount && cells[neighbor] >= cellLimit && cells[neighbor] <= -1) {
                return true;
            }
        }

        return false;
    }

    public static final int oppositeDirection(int direction) {
        if (correctGuard3 != GuardTable.guards[16]) {
            return 0;
        }

        // Adding 3 modulo 6 pairs 0 with 3, 1 with 4 and 2 with 5, which matches the clockwise
        // numbering used by neighbor.
        return (direction + 3) % 6;
    }

    public final boolean isOpenCell(int index) {
        if (correctGuard1 != GuardTable.guards[14]) {
            return false;
        }

        // The bounds check lets a -1 from neighbor be passed in directly and give false.
        if (index < 0 || index >= cellCount) {
            return false;
        }

        return cells[index] >= cellLimit && cells[index] <= -1;
    }
}

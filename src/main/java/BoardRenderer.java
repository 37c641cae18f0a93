/*
 * Turns HexBoard cells into pixel positions and draws a tile frame for each marked cell. setTiles
 * must run before any drawing, since it derives the column and row steps from the first tile's
 * size and the overlaps. setBounds and the public offsets place the board in the view. cellX and
 * cellY combine the view, the scroll, the step and the odd-row half-step, and both drawTile and
 * paint use them for every tile.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws a HexBoard in a view on the screen. Tiles overlap their neighbours by overlapX and
 * overlapY pixels and odd rows are shifted half a column right, as HexBoard lays them out. A
 * cell's tile sits at cellX, cellY (its top-left corner), with the view and its scroll included.
 */
public final class BoardRenderer {

    public int viewX = 0;
    public int viewY = 0;
    public int viewWidth = 0;
    public int viewHeight = 0;
    // Scroll of the board inside the view.
    public int offsetX = 0;
    public int offsetY = 0;
    public int tileWidth = 0;
    public int tileHeight = 0;
    // Half a column and half a row step: a frame two tiles large drawn from half a tile above and
    // left of a cell, plus these, lies over the cell and its neighbours right and below.
    public int originX = 0;
    public int originY = 0;
    private int stepX = 0;
    private int stepY = 0;
    private Image[] tiles = null;
    private HexBoard board = null;

    public BoardRenderer(HexBoard board) {
        this.board = board;
    }

    public final void setBounds(int x, int y, int width, int height) {
        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;
    }

    public final void setTiles(Image[] tiles, int overlapX, int overlapY) {
        this.tiles = tiles;
        tileWidth = tiles[0].getWidth();
        tileHeight = tiles[0].getHeight();
        // Step between neighbouring tiles. Example: 24-pixel tiles overlapping by 4 give a
        // 20-pixel column step and a 10-pixel origin.
        stepX = tileWidth - overlapX;
        stepY = tileHeight - overlapY;
        originX = stepX / 2;
        originY = stepY / 2;
    }

    public final int contentWidth() {
        // Full columns, plus the half-step of the shifted odd rows, plus one whole last tile.
        // Example: dimension 7, step 20, tile 24 gives 6 * 20 + 10 + 24 = 154.
        return (board.dimension - 1) * stepX + stepX / 2 + tileWidth;
    }

    public final int contentHeight() {
        return (board.dimension - 1) * stepY + tileHeight;
    }

    public final int cellX(int column, int row) {
        // Odd rows move right by half a column step, which interleaves them with the even rows.
        return viewX + offsetX + column * stepX + (row % 2 == 1 ? stepX / 2 : 0);
    }

    public final int cellY(int row) {
        return viewY + offsetY + row * stepY;
    }

    // One tile frame at a cell, clipped to the view.
    public final void drawTile(Graphics g, int tile, int column, int row) {
        g.setClip(viewX, viewY, viewWidth, viewHeight);
        g.drawImage(tiles[tile], cellX(column, row), cellY(row), Graphics.LEFT | Graphics.TOP);
        // Resets the clip to a 176 by 208 area so that later drawing is not held to the view.
        g.setClip(0, 0, 176, 208);
    }

    // Every cell in play with the tile of its value: the empty cells, the start symbols and the colours.
    public final void paint(Graphics g) {
        for (int row = 0; row < board.dimension; row++) {
            for (int column = 0; column < board.dimension; column++) {
                if (board.isMarked(column, row)) {
                    // Tile frames for values start at index 3: a cell of value v draws tiles[v +
                    // 3].
                    drawTile(g, board.cellValue(column, row) + 3, column, row);
                }
            }
        }
    }
}

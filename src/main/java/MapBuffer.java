/*
 * Keeps a tile-aligned window of the map painted in an off-screen image so each frame costs a few
 * image copies. create allocates the image once, and reset forces the next scrollTo to repaint
 * everything. scrollTo snaps the wanted view to the 32-pixel grid, then moves the origin one tile
 * at a time, repainting only the strip that enters through paintArea. paintArea splits each strip
 * where it crosses the buffer edge, and paintPiece clears and fills each piece via
 * WorldMap.paintLayers. paint then copies the four wrapped quarters onto the screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Wrap-around ground buffer: an off-screen image a little larger than the screen holding the
 * ground tiles and the decor/upper object layers. World point (originX, originY) sits at buffer
 * point (splitX, splitY); the buffer wraps around at its edges, so scrolling repaints only the
 * 32-pixel rows and columns that come into view (WorldMap.paintLayers draws them).
 */
public final class MapBuffer {

    private WorldMap map;
    private Image image;
    private Graphics bufferGraphics;
    public int bufferWidth;
    public int bufferHeight;
    public int originX;
    public int originY;
    public int splitX;
    public int splitY;
    private boolean valid = false;

    private MapBuffer(WorldMap map, short width, short height) {
        this.map = map;
        this.bufferWidth = width;
        this.bufferHeight = height;
        this.image = Image.createImage(width, height);
        this.bufferGraphics = this.image.getGraphics();
    }

    public static MapBuffer create(WorldMap map, short width, short height) {
        return new MapBuffer(map, width, height);
    }

    /**
     * The next scrollTo repaints the whole buffer from a fresh origin.
     */
    public final void reset() {
        this.valid = false;
    }

    public final void scrollTo(int x, int y) {
        int newOriginX = floorTile(x);
        int newOriginY = floorTile(y);
        int columns = this.bufferWidth >> 5;
        int rows = this.bufferHeight >> 5;
        // A jump of a full buffer size or more would replace every strip anyway, so the whole
        // buffer is repainted at once with the split back at 0, 0.
        if (!this.valid || Math.abs(newOriginX - this.originX) >= this.bufferWidth
                || Math.abs(newOriginY - this.originY) >= this.bufferHeight) {
            this.originX = newOriginX;
            this.originY = newOriginY;
            this.splitX = 0;
            this.splitY = 0;
            this.valid = true;
            paintArea(this.originX >> 5, this.originY >> 5, columns, rows);
            return;
        }
        // Example with bufferWidth 256, originX 0, splitX 224: the step gives originX 32, splitX 0
        // and repaints column (288 >> 5) - 1 = 8, which lands at buffer x 224. Columns move before
        // rows, so row strips span the final columns.
        while (this.originX < newOriginX) {
            // the column leaving on the left becomes the column entering on the right
            this.originX += 32;
            this.splitX = (this.splitX + 32) % this.bufferWidth;
            paintArea(((this.originX + this.bufferWidth) >> 5) - 1, this.originY >> 5, 1, rows);
        }
        while (this.originX > newOriginX) {
            this.originX -= 32;
            this.splitX = (this.splitX - 32 + this.bufferWidth) % this.bufferWidth;
            paintArea(this.originX >> 5, this.originY >> 5, 1, rows);
        }
        while (this.originY < newOriginY) {
            this.originY += 32;
            this.splitY = (this.splitY + 32) % this.bufferHeight;
            paintArea(this.originX >> 5, ((this.originY + this.bufferHeight) >> 5) - 1, columns, 1);
        }
        while (this.originY > newOriginY) {
            this.originY -= 32;
            this.splitY = (this.splitY - 32 + this.bufferHeight) % this.bufferHeight;
            paintArea(this.originX >> 5, this.originY >> 5, columns, 1);
        }
    }

    /**
     * Rounds down to a multiple of 32, also below zero: 70 gives 64, -5 gives -32, -32 stays -32.
     */
    private static int floorTile(int v) {
        return v >= 0 ? (v >> 5) << 5 : -(((-v + 31) >> 5) << 5);
    }

    // paints the map cells [col, col+cols) x [row, row+rows), split where they wrap in the buffer
    private void paintArea(int col, int row, int cols, int rows) {
        // The cell's offset from the origin, shifted by the split and wrapped, gives its buffer
        // pixel.
        int bx = ((col << 5) - this.originX + this.splitX) % this.bufferWidth;
        int by = ((row << 5) - this.originY + this.splitY) % this.bufferHeight;
        // Example: bufferWidth 256, bx 192, cols 8 gives firstCols 2, and the other 6 columns go
        // to buffer x 0.
        int firstCols = Math.min(cols, (this.bufferWidth - bx) >> 5);
        int firstRows = Math.min(rows, (this.bufferHeight - by) >> 5);
        paintPiece(col, row, firstCols, firstRows, bx, by);
        if (firstCols < cols) {
            paintPiece(col + firstCols, row, cols - firstCols, firstRows, 0, by);
        }
        if (firstRows < rows) {
            paintPiece(col, row + firstRows, firstCols, rows - firstRows, bx, 0);
            if (firstCols < cols) {
                paintPiece(col + firstCols, row + firstRows, cols - firstCols, rows - firstRows, 0, 0);
            }
        }
    }

    private void paintPiece(int col, int row, int cols, int rows, int px, int py) {
        // The clip is reset so one left by an earlier paint cannot cut the fill. The black fill
        // keeps old tiles from showing where the layers draw nothing.
        this.bufferGraphics.setClip(0, 0, this.bufferWidth, this.bufferHeight);
        this.bufferGraphics.setColor(0);
        this.bufferGraphics.fillRect(px, py, cols << 5, rows << 5);
        this.map.paintLayers(this.bufferGraphics, col, row, cols, rows, px, py);
    }

    public final void paint(Graphics g) {
        if (!this.valid) {
            return;
        }
        int screenX = this.originX - WorldMap.viewX;
        int screenY = this.originY - WorldMap.viewY;
        int rightWidth = this.bufferWidth - this.splitX;
        int bottomHeight = this.bufferHeight - this.splitY;
        // The split point holds the world origin, so the part right of and below it goes at the
        // origin's screen place and the wrapped parts follow it.
        drawPart(g, this.splitX, this.splitY, rightWidth, bottomHeight, screenX, screenY);
        drawPart(g, 0, this.splitY, this.splitX, bottomHeight, screenX + rightWidth, screenY);
        drawPart(g, this.splitX, 0, rightWidth, this.splitY, screenX, screenY + bottomHeight);
        drawPart(g, 0, 0, this.splitX, this.splitY, screenX + rightWidth, screenY + bottomHeight);
    }

    private void drawPart(Graphics g, int sx, int sy, int w, int h, int dx, int dy) {
        // When a split is 0, the parts left of or above it are empty and are skipped.
        if (w > 0 && h > 0) {
            g.drawRegion(this.image, sx, sy, w, h, 0, dx, dy, Graphics.TOP | Graphics.LEFT);
        }
    }
}

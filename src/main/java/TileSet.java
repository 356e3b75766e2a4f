/*
 * Cuts a sprite-sheet image into equal tiles and draws them by index, reading the sheet row by
 * row. Both constructors leave the tile set empty (no image, all sizes 0) when the tile width or
 * height is 0. The grid counts are computed once from the image size.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileSet {

    public Image image;
    public short tileWidth = 0;
    public short tileHeight = 0;
    public byte columns = 0;
    private byte rows = 0;
    public byte tileCount = 0;

    public TileSet(Image image, int tileWidth, int tileHeight) {
        if (tileWidth == 0) {
            return;
        }
        if (tileHeight == 0) {
            return;
        }
        this.tileWidth = (short) tileWidth;
        this.tileHeight = (short) tileHeight;
        this.image = image;

        calculateColumnsAndRows();
    }

    /**
     * The image is only loaded for a non-empty resource name; otherwise it stays null and drawing
     * does nothing.
     */
    public TileSet(String resource, int tileWidth, int tileHeight) {
        if (tileWidth == 0) {
            return;
        }
        if (tileHeight == 0) {
            return;
        }
        this.tileWidth = (short) tileWidth;
        this.tileHeight = (short) tileHeight;
        if (!resource.equals("")) {
            image = AppUtils.loadImage(resource);
            resource.substring(1, resource.length());
        }

        calculateColumnsAndRows();
    }

    public final void drawTile(Graphics g, int x, int y, int tileIndex) {
        drawTileWithFlags(g, x, y, tileIndex, 0);
    }

    public final void drawTileWithFlags(Graphics g, int x, int y, int tileIndex, int flags) {
        if (image == null) {
            return;
        }
        // Tile indices run left to right, then down: with 6 columns and 16x16 tiles, index 8 is
        // read from (32, 16).
        int srcX = tileWidth * (tileIndex % columns);
        int srcY = tileHeight * (tileIndex / columns);
        AppUtils.drawImageTransformed(g, image, srcX, srcY, tileWidth, tileHeight, x, y, flags);
    }

    public final void paintImage(Graphics g, int x, int y, int transform) {
        AppUtils.drawTransformedImage(g, image, x, y, transform);
    }


    private void calculateColumnsAndRows() {
        if (image == null) {
            return;
        }
        // Integer division drops partial tiles at the right or bottom edge: a 96x64 image with
        // 16x16 tiles gives 6 columns, 4 rows and 24 tiles.
        columns = (byte) (image.getWidth() / tileWidth);
        rows = (byte) (image.getHeight() / tileHeight);
        tileCount = (byte) ((columns * rows));
    }

}

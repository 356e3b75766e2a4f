/*
 * Measures, draws and wraps text at a chosen pixel size, mixing two sources of characters. A
 * character of 0x80 or above is drawn from GlyphFont's bitmap as a size x size square once glyphs
 * are loaded. Every other character uses the system small font, with its own width. The colours
 * and the bold flag are static and shared by every caller, so they must be set before each
 * drawText call. measureText and wrapText use the same width rule as drawing, so that measured and
 * wrapped text lines up with what is drawn.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Small text (size 12 in the callers): Chinese characters from the server's 16x16 glyphs
 * ({@link GlyphFont}) scaled to the size, other characters in the phone's small font.
 * Colours: setColor for one colour; setColors(top, bottom) for two-tone text.
 */
public final class FontRenderer {
    private static final Font SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    private static int topColor = 0xffffff;
    private static int bottomColor = 0xffffff;
    private static boolean bold = false;

    public static void setColor(int color) {
        topColor = color;
        bottomColor = color;
    }

    public static void setColors(int top, int bottom) {
        topColor = top;
        bottomColor = bottom;
    }

    public static void setBold(boolean on) {
        bold = on;
    }

    private static boolean hasGlyph(char c) {
        // While the glyph table is missing or empty, every character falls back to the system
        // font, and widths change with it.
        return c >= 0x80 && GlyphFont.glyphs != null && GlyphFont.glyphs.length > 0;
    }

    private static int charWidth(char c, int size) {
        return hasGlyph(c) ? size : SMALL.charWidth(c);
    }

    public static int measureText(String text, int size) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += charWidth(text.charAt(i), size);
        }
        return width;
    }

    public static void drawText(Graphics g, int size, String text, int x, int y, int anchor) {
        if (text == null) {
            return;
        }
        if ((anchor & Graphics.HCENTER) != 0) {
            // Anchors are handled here rather than by Graphics; for example, HCENTER on text 36
            // pixels wide moves x left by 18.
            x -= measureText(text, size) >> 1;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= measureText(text, size);
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= size >> 1;
        } else if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
            // BOTTOM and BASELINE both raise the text by the full size, so the baseline is taken
            // as the glyph bottom.
            y -= size;
        }
        g.setFont(SMALL);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            drawChar(g, c, size, x, y);
            if (bold) {
                // Bold draws a second copy one pixel to the right, but the advance is not widened,
                // so the width still matches measureText.
                drawChar(g, c, size, x + 1, y);
            }
            x += charWidth(c, size);
        }
    }

    private static void drawChar(Graphics g, char c, int size, int x, int y) {
        // A system-font character is painted twice under two clips: the top half of the size in
        // topColor, then the rest of the font height in bottomColor.
        if (!hasGlyph(c)) {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            int half = size >> 1;
            g.clipRect(x, y, SMALL.charWidth(c), half);
            g.setColor(topColor);
            g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
            // The clip is restored between and after the passes because clipRect can only narrow
            // the current clip.
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            g.clipRect(x, y + half, SMALL.charWidth(c), SMALL.getHeight() - half);
            g.setColor(bottomColor);
            g.drawChar(c, x, y, Graphics.TOP | Graphics.LEFT);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            return;
        }
        // one-bit glyph of cell x cell in 8x8 blocks (left to right, then down; 8 bytes a block,
        // one byte a row, high bit leftmost), as GlyphFont.load sizes it; sampled down to size x size
        byte[] bits = GlyphFont.getGlyph(c);
        int cell = GlyphFont.cellSize;
        int blocks = (cell + 7) >> 3;
        for (int py = 0; py < size; py++) {
            // Nearest-neighbour rows; with cell 16 and size 12, py 0..11 samples glyph rows
            // 0,1,2,4,5,6,8,9,10,12,13,14.
            int gy = py * cell / size;
            // The colour switches per output row at size/2, which matches the split used for
            // system-font characters.
            g.setColor(py < (size >> 1) ? topColor : bottomColor);
            int run = -1;
            // px runs one past the last column with on forced false, so a run that reaches the
            // right edge is still drawn.
            for (int px = 0; px <= size; px++) {
                boolean on = false;
                if (px < size) {
                    int gx = px * cell / size;
                    // Example: with cell 16, blocks is 2; gx 10 and gy 9 give byte ((1*2+1)<<3)+1
                    // = 25 and mask 0x80>>2.
                    on = (bits[(((gy >> 3) * blocks + (gx >> 3)) << 3) + (gy & 7)] & (0x80 >> (gx & 7))) != 0;
                }
                if (on && run < 0) {
                    run = px;
                } else if (!on && run >= 0) {
                    // Each horizontal run of lit pixels is drawn as one line instead of one call
                    // per pixel.
                    g.drawLine(x + run, y + py, x + px - 1, y + py);
                    run = -1;
                }
            }
        }
    }

    /**
     * Breaks at any character, not at words. For example, with size 12 and width 30, three glyphs
     * fit 12+12=24, and the third (36) starts a new line.
     */
    public static String[] wrapText(String text, int size, int width) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
                lineWidth = 0;
                continue;
            }
            int advance = charWidth(c, size);
            // The line-length test keeps a character wider than the width on a line of its own
            // instead of producing empty lines.
            if (lineWidth + advance > width && line.length() > 0) {
                lines.addElement(line.toString());
                line.setLength(0);
                lineWidth = 0;
            }
            line.append(c);
            lineWidth += advance;
        }
        // The last line is always added, so empty text gives one empty string and a trailing
        // newline gives an empty final line.
        lines.addElement(line.toString());
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}

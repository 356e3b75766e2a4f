/*
 * Draws a multi-line text box. layout strips colour markers into a per-character colour table,
 * wraps the plain text to the inner width, and for styles 3 to 6 resizes the box to the wrapped
 * text. setText, setWidth and setStyle each rerun layout, which does nothing until GameState.font
 * exists. handlesKey moves topLine to scroll. paint draws from topLine inside a padded clip, adds
 * a tail for style 5, and shows scroll arrows on the other styles while selected.
 */
import javax.microedition.lcdui.Graphics;

// Multi-line text box. Styles 3 (dialog text), 4 (tip beside a slot), 5 (hint bubble)
// and 6 (bubble over a map object) fit their size to the text, up to the width given;
// the other styles (0 text area, 1 info panel under a list) keep their size and scroll.
public class Tooltip extends Widget {
    /**
     * Inner padding on every side, so the text area is 6 pixels smaller than the box on each axis.
     */
    private static final int PAD = 3;

    byte mode = 0;
    byte alignment = 0;
    boolean wrapText = true;
    private String text = "";
    private String[] lines = new String[0];
    /**
     * One colour char per character of each line: the marker of the active span, or '0' outside a
     * span.
     */
    private char[][] lineColors = new char[0][];
    /**
     * The wrap limit, kept apart from width because the fitting styles shrink width to the text.
     */
    private short maxWidth;
    /**
     * Index of the first line drawn.
     */
    private short topLine = 0;

    public Tooltip( short x, short y, short w, short h, byte style, PanelScreen scene ) {
        super( x, y, w, h, scene );
        this.style = style;
        this.maxWidth = w;
    }

    private boolean fitsText() {
        return this.style >= 3 && this.style <= 6;
    }

    public void setText( String text ) {
        if ( text == null ) {
            text = "";
        }
        this.text = text;
        this.topLine = 0;
        layout();
    }

    public String getText() {
        return this.text;
    }

    public void setWidth( short w ) {
        this.maxWidth = w;
        super.setWidth( w );
        layout();
    }

    public void setStyle( short style ) {
        super.setStyle( style );
        layout();
    }

    // strips the colour markers, wraps the text and, for the fitting styles, sizes the box
    private void layout() {
        if ( GameState.font == null ) {
            return;
        }
        char[] chars = this.text.toCharArray();
        StringBuffer plain = new StringBuffer( chars.length );
        StringBuffer colors = new StringBuffer( chars.length );
        boolean coloured = false;
        char color = '0';
        for ( int i = 0; i < chars.length; i++ ) {
            boolean marker = false;
            for ( int m = 0; m < Palette.colorMarkers.length; m++ ) {
                if ( chars[i] == Palette.colorMarkers[m] ) {
                    marker = true;
                    // Any marker toggles the span, so a span opened by one marker is closed by
                    // whichever marker comes next; the colour kept is the marker char itself.
                    coloured = !coloured;
                    color = chars[i];
                    break;
                }
            }
            if ( marker ) {
                continue;
            }
            plain.append( chars[i] );
            // Newlines stay in the plain text for wrapping but get no colour entry.
            if ( chars[i] != '\n' ) {
                colors.append( coloured ? color : '0' );
            }
        }
        // Wrap width is maxWidth, or the screen width less 40 when maxWidth is not positive, minus
        // 6 of padding; e.g. maxWidth 100 wraps at 94. It is clamped to at least 1.
        int inner = ( this.maxWidth > 0 ? this.maxWidth : GameState.screenWidth - 40 ) - ( PAD << 1 );
        if ( inner < 1 ) {
            inner = 1;
        }
        this.lines = this.text.length() == 0 ? new String[0]
                : AppUtils.wrapText( plain.toString(), this.wrapText ? inner : 32767, GameState.font );
        this.lineColors = new char[this.lines.length][];
        int c = 0;
        int widest = 0;
        for ( int i = 0; i < this.lines.length; i++ ) {
            this.lineColors[i] = new char[this.lines[i].length()];
            for ( int k = 0; k < this.lineColors[i].length; k++ ) {
                // Reads the colour table in order across all lines, one entry per line character.
                this.lineColors[i][k] = colors.charAt( c++ );
            }
            int w = GameState.font.stringWidth( this.lines[i] );
            if ( w > widest ) {
                widest = w;
            }
        }
        if ( fitsText() ) {
            int w = widest + ( PAD << 1 );
            if ( this.maxWidth > 0 && w > this.maxWidth ) {
                w = this.maxWidth;
            }
            // super.setWidth keeps maxWidth as the wrap limit and does not rerun layout.
            super.setWidth( (short) w );
            setHeight( (short) ( this.lines.length * GameState.lineHeight + ( PAD << 1 ) ) );
        }
    }

    private int visibleLines() {
        // Counts whole lines that fit inside the padding, never fewer than 1.
        int n = ( this.height - ( PAD << 1 ) ) / GameState.lineHeight;
        return n < 1 ? 1 : n;
    }

    // scrolls the text by a line; false when it cannot go further that way
    public boolean handlesKey( int key ) {
        // 4096 moves up a line and 8192 down; down stops once the last line is in view.
        if ( key == 4096 && this.topLine > 0 ) {
            this.topLine--;
            return true;
        }
        if ( key == 8192 && this.topLine + visibleLines() < this.lines.length ) {
            this.topLine++;
            return true;
        }
        return false;
    }

    public void paint( Graphics g ) {
        paintBackground( g );
        paintBorder( g );
        if ( fitsText() ) {
            // Fitting styles draw no fill, frame or text for empty text.
            if ( this.text.length() == 0 ) {
                return;
            }
            g.setColor( Palette.fillColor );
            g.fillRect( this.x, this.y, this.width, this.height );
            g.setColor( Palette.frameColor );
            g.drawRect( this.x, this.y, this.width - 1, this.height - 1 );
            if ( this.style == 5 ) {
                // Style 5 adds a 6 by 5 tail under the bottom edge, at the right when alignment is
                // 1 and at the left otherwise. Its fill covers the box's bottom border there, and
                // two frame lines then draw its sides.
                int tx = this.alignment == 1 ? this.x + this.width - 12 : this.x + 6;
                int ty = this.y + this.height - 1;
                g.setColor( Palette.fillColor );
                g.fillTriangle( tx, ty, tx + 6, ty, this.alignment == 1 ? tx + 6 : tx, ty + 5 );
                g.setColor( Palette.frameColor );
                g.drawLine( this.alignment == 1 ? tx + 6 : tx, ty, this.alignment == 1 ? tx + 6 : tx, ty + 5 );
                g.drawLine( this.alignment == 1 ? tx : tx + 6, ty, this.alignment == 1 ? tx + 6 : tx, ty + 5 );
            }
        } else if ( this.selected && this.focusable ) {
            g.setColor( Palette.focusColor );
            g.drawRect( this.x, this.y, this.width - 1, this.height - 1 );
        }
        // Saves the caller's clip so text is confined to the padded inner area and the clip is
        // restored afterward.
        final int cx = g.getClipX();
        final int cy = g.getClipY();
        final int cw = g.getClipWidth();
        final int ch = g.getClipHeight();
        g.clipRect( this.x + PAD, this.y + PAD, this.width - ( PAD << 1 ), this.height - ( PAD << 1 ) );
        g.setFont( GameState.font );
        int ty = this.y + PAD;
        // Draws lines while their top lies inside the padded area; the clip trims a last line that
        // only partly fits.
        for ( int i = this.topLine; i < this.lines.length && ty < this.y + this.height - PAD; i++ ) {
            AppUtils.drawCharsColored( g, this.lineColors, this.lines[i], this.x + PAD, ty, (byte) i, Palette.textColor );
            ty += GameState.lineHeight;
        }
        g.setClip( cx, cy, cw, ch );
        // Scrolling styles, while selected, show an up arrow when lines lie above topLine and a
        // down arrow when more remain below.
        if ( !fitsText() && this.selected ) {
            g.setColor( Palette.highlightColor );
            if ( this.topLine > 0 ) {
                int ax = this.x + this.width - 8;
                g.fillTriangle( ax, this.y + 6, ax + 6, this.y + 6, ax + 3, this.y + 2 );
            }
            if ( this.topLine + visibleLines() < this.lines.length ) {
                int ax = this.x + this.width - 8;
                int ay = this.y + this.height - 6;
                g.fillTriangle( ax, ay, ax + 6, ay, ax + 3, ay + 4 );
            }
        }
    }
}

/*
 * Draws a progress indicator as either a one-pixel line (style 0) or an outlined bar with a
 * proportional inner fill (style 1), laid out horizontally or vertically. setSize stores the long
 * dimension and calls scale, which derives the widget's width and height from that size, the
 * orientation and the style, and paint then draws inside those bounds. Percent is clamped to
 * 0..100 on entry and scales the fill's length.
 */
import javax.microedition.lcdui.Graphics;

public final class ProgressBar extends Widget {
    boolean horizontal = true;
    int fillColor = Palette.progressFillColor;
    private short size = 0;
    byte percent = 100;

    public ProgressBar( short x, short y, byte style, PanelScreen scene ) {
        super( x, y, (short) 0, (short) 0, scene );
        // The style must be set before setSize, because setSize runs scale and scale reads the
        // style to choose a thickness of 1 or 7 pixels.
        setStyle( (short) style );
        setSize( (short) 50 );
    }

    public final void paint( Graphics g ) {
        switch ( this.style ) {
            case 0:
                g.setColor( this.fillColor );

                if ( this.horizontal ) {
                    g.drawLine( this.x, this.y, this.x + this.width - 1, this.y );
                } else {
                    g.drawLine( this.x, this.y, this.x, this.y + this.height - 1 );
                }
                break;

            case 1:
                // The outline always uses the palette colour; only the inner fill takes the
                // per-instance fillColor.
                g.setColor( Palette.progressFillColor );

                if ( this.horizontal ) {
                    g.drawRect( this.x, this.y, this.width - 1, 6 );
                    g.setColor( this.fillColor );
                    // The fill is inset 2 pixels on each side, so its length is the percentage of
                    // the full width minus 4: width 50 at 50 percent gives 25 - 4 = 21 pixels.
                    g.fillRect( this.x + 2, this.y + 2, this.width * this.percent / 100 - 4, this.height - 4 );
                } else {
                    g.drawRect( this.x, this.y, this.width - 1, this.height - 1 );
                    g.setColor( this.fillColor );
                    g.fillRect( this.x + 2, this.y + 2, this.width - 4, this.height * this.percent / 100 - 4 );
                }
        }
    }

    public final void scale( boolean adaptToDevice ) {
        // The base call can reposition and rescale against the screen; the size and thickness set
        // below then overwrite the scaled width and height.
        super.scale( adaptToDevice );

        if ( this.horizontal ) {
            setWidth( this.size );

            switch ( this.style ) {
                case 0:
                    setHeight( (short) 1 );
                    break;

                case 1:
                    setHeight( (short) 7 );
                    break;
            }
        } else {
            setHeight( this.size );

            switch ( this.style ) {
                case 0:
                    setWidth( (short) 1 );
                    break;

                case 1:
                    setWidth( (short) 7 );
            }
        }
    }

    public final void setSize( short size ) {
        this.size = size;
        scale( false );
    }

    public final void setPercent( byte percent ) {
        // Out-of-range values are clamped rather than rejected, so -5 is stored as 0 and 120 as
        // 100.
        if ( percent < 0 ) {
            percent = 0;
        } else if ( percent > 100 ) {
            percent = 100;
        }

        this.percent = percent;
    }
}

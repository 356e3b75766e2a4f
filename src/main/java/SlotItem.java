/*
 * Framed slot widget whose background and border depend on its style; style 1 also draws a
 * three-line divider at dividerY with an arrow image at each end. Changing style, y or height
 * re-runs scale(false), which marks the slot expanded when it is a top-level widget at relative
 * (0,0) with layout mode 2, then keeps its border and background 2 pixels above y and 2 pixels
 * taller. scale(true) applies device scaling only on custom screens.
 */
import javax.microedition.lcdui.Graphics;

public final class SlotItem extends Widget
{


    public SlotItem(short x, short y, short width, short height, byte initialStyle, PanelScreen panel)
    {
        super(x, y, width, height, panel);
        // dividerY starts at -1 until a caller sets it.
        dividerY = -1;
        expanded = false;
        setStyle((short)initialStyle);
        scale(false);
    }

    public final void scale(boolean adaptToDevice)
    {
        // An expanded slot whose height reaches y 320 is stretched to the screen bottom: with y 40
        // and height 280, a 480-pixel screen gives height 440, while a 240-pixel screen keeps 280.
        if(adaptToDevice)
        {
            if(isCustomScreen())
            {
                if(expanded)
                {
                    scaleX();
                    setRelY(relY);
                    scaleWidth();
                    if(height == 320 - y)
                    {
                        if(320 > GameState.screenHeight)
                            setHeight((short)(320 - y));
                        else
                            setHeight((short)(GameState.screenHeight - y));
                    } else
                    {
                        scaleHeight();
                    }
                } else
                if(adjustForDevice())
                {
                    scaleX();
                    scaleY();
                    scaleWidth();
                    scaleHeight();
                }
            }
        } else
        if(expanded || parentIndex == 0 && relX == 0 && relY == 0 && layoutMode == 2)
        {
            expanded = true;
            if(border != null)
            {
                border.setY((short)(y - 2));
                border.setHeight((short)(height + 2));
            }
            if(background != null)
            {
                background.setY((short)(y - 2));
                background.setHeight((short)(height + 2));
            }
        }
    }

    public final void setStyle(short value)
    {
        super.setStyle(value);
        // Styles 80 and 81 use their own value for background and border, 1 and 3 use 1 for both,
        // 0 and 2 use background 4 with border 1, and other values keep whatever the superclass
        // set.
        switch(value)
        {
        default:
            break;

        case 80:
        case 81:
            setBackground(value);
            setBorder(value);
            break;

        case 1:
        case 3:
        	setBackground((short)1);
            setBorder((short)1);
            break;
            
        case 0:
        case 2:
        	setBackground((short)4);
            setBorder((short)1);
            break;
        }
        scale(false);
    }

    public final void setY(short value)
    {
        super.setY(value);
        scale(false);
    }

    public final void setHeight(short value)
    {
        super.setHeight(value);
        scale(false);
    }

    public final void paint(Graphics g)
    {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // The caller's clip is saved and restored at the end, so drawing stays inside the slot
        // without affecting later painting.
        g.setClip(x, y, width, height);
        switch(style)
        {
        case 1:
            paintBackground(g);
            paintBorder(g);
            g.setColor(Palette.lineColor);
            // Two lineColor lines one pixel above and below dividerY frame an accentColor line on
            // it, spanning x+2 to x+width-4.
            g.drawLine(x + 2, dividerY - 1, x + width - 4, dividerY - 1);
            g.drawLine(x + 2, dividerY + 1, x + width - 4, dividerY + 1);
            g.setColor(Palette.accentColor);
            g.drawLine(x + 2, dividerY, x + width - 4, dividerY);
            // Anchor 20 is TOP|LEFT; both arrows are centred vertically on dividerY, and the right
            // one sits flush with the slot's right edge.
            g.drawImage(GameState.arrowImage, x, dividerY - (GameState.arrowImage.getHeight() >> 1), 20);
            AppUtils.drawTransformedImage(g, GameState.arrowImage, x + width - GameState.arrowImage.getWidth(), dividerY - (GameState.arrowImage.getHeight() >> 1), 2);
            break;
            
        case 0:
        case 2:
        default:
        	paintBackground(g);
            paintBorder(g);
        	break;
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Package-visible so other code can place the style-1 divider.
     */
    short dividerY;
    private boolean expanded;
}

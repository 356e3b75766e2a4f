/*
 * Paints one widget in a look chosen by its style: a bordered panel with a centred actor (0), a
 * framed slot with an icon, text and a two-digit count (1), a bare image (2), a 24-pixel labelled
 * box (3), a role pedestal (4 and 7), a panel with an actor view and level badge (5), or a
 * bordered tile (6). The constructor applies the style, maps the image file name to a shared tile
 * set and frame, then sizes slot styles. Selection changes go through updateActive, which for
 * style 4 drives the role-selection screen and the child's facing. The hover tooltip is positioned
 * in paint but drawn only by paintTooltip.
 */
import javax.microedition.lcdui.Graphics;

public final class ProgressBarItem extends Widget
{

    /**
     * Drawn by paintFrame as the outer rectangle, with innerColor one pixel inside it.
     */
    public int outerColor;
    public int innerColor;
    public int slotBorderColor;
    /**
     * These two slot colours are used only when imageMode is 4, for the icon or the 14x14 text
     * box.
     */
    public int slotFillColor;
    Tooltip hoverTip;
    TileSet image;
    private String text;
    boolean hasCount;
    /**
     * Kept within 0..99 by setCount, because paintCount draws exactly two digits.
     */
    private byte count;
    /**
     * Defaults to -1, which the paint switches treat as their default case; setImageFile sets 0
     * for every name it recognises.
     */
    public byte imageMode;
    public int imageFrame;
    public String caption;
    boolean showLevel;
    public short shownLevel;
    public byte fillState;
    public byte colorMode;
    public byte textMode;
    public byte mode;
    /**
     * Row index into Palette.slotColors for the imageMode 0 background; a negative value makes
     * paint skip that background.
     */
    byte colorIndex;
    private int tick;
    public Actor child;
    public ActorView actorView;
    private boolean tooltipVisible;
    public int contentId;
    public byte position;

    public ProgressBarItem(short x, short y, short w, short h, String imageFile, byte style, PanelScreen scene)
    {
        super(x, y, w, h, scene);
        hoverTip = null;
        count = 0;
        imageMode = -1;
        imageFrame = -1;
        caption = null;
        showLevel = false;
        shownLevel = -1;
        fillState = -1;
        colorMode = -1;
        textMode = 1;
        mode = 0;
        colorIndex = 0;
        tick = 0;
        actorView = null;
        tooltipVisible = false;
        outerColor = Palette.frameColor;
        innerColor = Palette.textColor;
        // The tooltip exists from construction, so setTooltip and paint can use it without a null
        // check.
        hoverTip = new Tooltip((short)0, (short)0, (short)0, (short)45, (byte)4, super.scene);
        setStyle((short)style);
        // Runs after setStyle, so a null or empty file name clears even the slot tile set that
        // style 6 assigns.
        setImageFile(imageFile);
        // Slot styles with no usable image, or with imageMode 0, get a fixed square: 22 pixels for
        // style 1 and 14 for styles 2 and 3. For example "exp.png" sets imageMode 0, so a style 1
        // slot is 22x22 whatever the tile size.
        if(super.style == 1 || super.style == 3 || super.style == 2)
        {
            if(image == null || image.image == null || imageMode == 0)
            {
                if(super.style == 1)
                    setWidth((short)22);
                else
                    setWidth((short)14);
            } else
            {
                setWidth((short)image.image.getWidth());
            }
        }
        // Same test as for the width, so both dimensions come from the same source.
        if(super.style == 1 || super.style == 3 || super.style == 2)
            if(image == null || image.image == null || imageMode == 0)
            {
                if(super.style == 1)
                    setHeight((short)22);
                else
                    setHeight((short)14);
            } else
            {
                setHeight((short)image.image.getHeight());
            }
    }

    public final void setStyle(short newStyle)
    {
        // The base style is set first; the cases below then override background, border and focus.
        super.setStyle(newStyle);
        switch(newStyle)
        {
        case 0:
            setBackground((short)4);
            setBorder((short)1);
            focusable = true;
            break;

        case 6:
            // Style 6 paints this tile set inset by the border in paint.
            image = GameState.slotTiles;
            setBorder((short)3);
            break;

        case 5:
            setBackground((short)4);
            setBorder((short)1);
            break;

        default:
            focusable = true;
            break;
        }
    }

    public final void setImageFile(String fileName)
    {
        // Any name not matched below leaves image, imageMode and imageFrame unchanged.
        if(fileName == null || fileName.equals(""))
            image = null;
        else
        if(fileName.equals("exp.png"))
        {
            image = GameState.iconTiles;
            imageMode = 0;
            imageFrame = 43;
        } else
        if(fileName.equals("t-0.png"))
        {
            image = GameState.iconTiles;
            imageMode = 0;
            imageFrame = 10;
        } else
        if(fileName.equals("u-6.png"))
        {
            image = GameState.iconTiles;
            imageMode = 0;
            imageFrame = 57;
        } else
        if(fileName.equals("u-7.png"))
        {
            image = GameState.iconTiles;
            imageMode = 0;
            imageFrame = 58;
        } else
        if(fileName.equals("u-8.png"))
        {
            image = GameState.iconTiles;
            imageMode = 0;
            imageFrame = 33;
        } else
        if(fileName.equals("u-4.png"))
        {
            image = GameState.iconTiles;
            imageMode = 0;
        } else
        if(fileName.equals("u-1.png"))
        {
            image = GameState.iconTiles;
            imageMode = 0;
            imageFrame = 65;
        } else
        if(fileName.equals("u-3.png"))
        {
            image = GameState.iconTiles;
            imageMode = 0;
            imageFrame = 63;
        } else
        if(fileName.equals("long.png"))
        {
            // Also sets the background colour row, which style 1 uses when imageMode is 0.
            image = GameState.iconTiles;
            imageMode = 0;
            imageFrame = 72;
            colorIndex = 5;
        } else
        if(fileName.equals("cross.png"))
        {
            image = GameState.iconTiles;
            imageMode = 0;
            imageFrame = 73;
            colorIndex = 4;
        } else
        if(fileName.equals("clanctr.png"))
        {
            image = GameState.iconTiles;
            imageMode = 0;
            imageFrame = 44;
            colorIndex = 2;
        } else
        if(fileName.equals("taiji.png"))
        {
            image = GameState.iconTiles;
            imageMode = 0;
            imageFrame = 34;
        } else
        if(fileName.equals("u-9.png"))
        {
            image = GameState.iconTiles;
            imageMode = 0;
            imageFrame = 35;
        } else
        if(fileName.equals("u-13.png"))
        {
            image = GameState.bigIconTiles;
            imageMode = 0;
            imageFrame = 0;
        }
    }

    public ProgressBarItem(short x, short y, String background, String text, byte style, PanelScreen scene)
    {
        // Width and height pass as zero and are replaced by the constructor's sizing only for
        // styles 1, 2 and 3.
        this(x, y, (short)0, (short)0, background, style, scene);
        setText(text);
    }

    public ProgressBarItem(byte style, PanelScreen scene)
    {
        // An empty file name leaves the widget with no image.
        this((short)0, (short)0, (short)0, (short)0, "", style, scene);
    }

    public final void paint(Graphics g)
    {
        // Each case draws one style; after the switch the tooltip position is updated for every
        // style.
        switch(super.style)
        {
        case 0:
            paintBackground(g);
            paintBorder(g);
            if(selected)
            {
                g.setColor(Palette.highlightColor);
                g.drawRect(x, y, width - 1, height - 1);
                g.drawRect(x - 1, y - 1, width + 1, height + 1);
            }
            if(child != null)
                if(child.kind == 12)
                {
                    // A child of kind 12 is anchored at the horizontal centre and labelOffset
                    // below the top, without bounds or animation.
                    child.paint(g, x + (width >> 1), y + child.labelOffset);
                } else
                {
                    child.computeBounds();
                    short childY;
                    // Subtraction binds tighter than the shift, so the gap is halved. With height
                    // 30 and boundsBottom 20, childY = y + 5 + 20 = y + 25; a child taller than
                    // the widget is anchored 5 pixels above the bottom instead.
                    if(height >= child.boundsBottom)
                        childY = (short)(y + (height - child.boundsBottom >> 1) + child.boundsBottom);
                    else
                        childY = (short)(y + height - 5);
                    // Centres the child's horizontal extent: the free width is halved, then
                    // boundsLeft is subtracted so the bounds start there.
                    short childX = (short)(x + (width - child.boundsRight >> 1) - child.boundsLeft);
                    child.paint(g, childX, childY);
                    child.advanceFrame();
                }
            break;

        case 1:
            // The current clip is saved so it can be restored once the slot is drawn.
            int savedClipX = g.getClipX();
            int savedClipY = g.getClipY();
            int savedClipWidth = g.getClipWidth();
            int savedClipHeight = g.getClipHeight();
            int clipX = x;
            int clipY = y;
            // clipWidth and clipHeight first hold the right and bottom edges; the widget rectangle
            // grows by 2 pixels per side to fit the highlight.
            int clipWidth = clipX + width;
            int clipHeight = clipY + height;
            clipX -= 2;
            clipY -= 2;
            clipWidth += 2;
            clipHeight += 2;
            // The clip is intersected with the saved clip on each side.
            if(savedClipX > clipX)
                clipX = savedClipX;
            if(savedClipY > clipY)
                clipY = savedClipY;
            // Converts the right edge back to a width. With x 10 and width 22: clipX 8, edge 34,
            // width 35 - 8 = 27, which covers the outer highlight ending at x + width + 1.
            if(savedClipX + savedClipWidth > clipWidth + 1)
                clipWidth = clipWidth + 1 - clipX;
            else
                clipWidth = (savedClipX + savedClipWidth) - clipX;
            if(savedClipY + savedClipHeight > clipHeight + 1)
                clipHeight = clipHeight + 1 - clipY;
            else
                clipHeight = (savedClipY + savedClipHeight) - clipY;
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            paintFrame(g);
            paintHighlight(g);
            // Content starts 4 pixels in, inside the 2-pixel frame drawn by paintFrame.
            short tx = (short)(x + 4);
            short ty = (short)(y + 4);
            label0:
            if(image != null)
            {
                // A tile set without a loaded image is rejected with an exception instead of being
                // drawn.
                if(image.image == null)
                    throw new IllegalArgumentException("\u56FE\u50CF\u4E0D\u5B58\u5728");
                switch(imageMode)
                {
                default:
                    image.paintImage(g, tx, ty, 0);
                    break;

                case 6:
                    // Mode 6 draws tile 0 at the widget origin, ignoring the 4-pixel inset.
                    image.drawTile(g, x, y, 0);
                    break;

                case 5:
                    image.drawTile(g, tx + 2, ty + 2, imageFrame);
                    break;

                case 4:
                    g.setColor(slotFillColor);
                    g.fillRect(tx, ty, image.tileWidth, image.tileHeight);
                    g.setColor(slotBorderColor);
                    g.drawRect(tx - 1, ty - 1, image.tileWidth + 1, image.tileHeight + 1);
                    image.drawTile(g, tx, ty, imageFrame);
                    break;

                case 0:
                    // Mode 0 draws a background and border from the colour row, then falls through
                    // to draw the tile like modes 1 to 3.
                    if(colorIndex >= 0)
                    {
                        g.setColor(Palette.slotColors[colorIndex][0]);
                        g.fillRect(tx, ty, image.tileWidth, image.tileHeight);
                        g.setColor(Palette.slotColors[colorIndex][1]);
                        g.drawRect(tx - 1, ty - 1, image.tileWidth + 1, image.tileHeight + 1);
                    }
                    // fall through

                case 1:
                case 2:
                case 3:
                    image.drawTile(g, tx, ty, imageFrame);
                    // Leaves the image block; the text and count below are still drawn.
                    break label0;
                }
            }
            // Text is drawn over any image at the same inset.
            if(text != null && !text.equals(""))
                switch(imageMode)
                {
                case 4:
                    g.setColor(slotFillColor);
                    g.fillRect(tx, ty, 14, 14);
                    g.setColor(slotBorderColor);
                    g.drawRect(tx - 1, ty - 1, 15, 15);
                    // textMode 1 uses the normal text colour; any other value uses the highlight
                    // colour.
                    if(textMode == 1)
                        AppUtils.drawSmallTextColor(g, text, tx, ty, Palette.textColor);
                    else
                        AppUtils.drawSmallTextColor(g, text, tx, ty, Palette.highlightColor);
                    break;

                default:
                    AppUtils.drawSmallTextColor(g, text, tx, ty, Palette.textColor);
                    break;
                }
            // With no current screen the two-digit count is used.
            if(hasCount)
                if(GameState.currentScreen != null)
                    switch(GameState.currentScreen.getMenuId())
                    {
                    default:
                        paintCount(g, x - 4, y - 4, count);
                        break;

                    case 1572870:
                        // For this one menu id a single digit tile is drawn at the bottom-right of
                        // the 22-pixel box, using count itself as the tile index.
                        GameState.digitTiles.drawTile(g, x + 22 - GameState.digitTiles.tileWidth, y + 22 - GameState.digitTiles.tileHeight, count);
                        break;
                    }
                else
                    paintCount(g, x - 4, y - 4, count);
            // Restoring the clip keeps later widgets from being clipped to this slot.
            g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
            break;

        case 2:
            // Style 2 has no frame; the image sits at the widget origin.
            if(image != null)
            {
                if(image.image == null)
                    throw new IllegalArgumentException("\u56FE\u50CF\u4E0D\u5B58\u5728");
                switch(imageMode)
                {
                default:
                    image.paintImage(g, x, y, 0);
                    break;

                case 0:
                case 1:
                case 2:
                case 3:
                    image.drawTile(g, x, y, imageFrame);
                    break;
                }
            }
            paintHighlight(g);
            break;

        case 7:
        case 4:
            label1:
            {
                if(child != null)
                {
                    child.computeBounds();
                    // The pedestal anchor is the horizontal centre, 10 pixels above the bottom.
                    tx = (short)(x + (width >> 1));
                    ty = (short)(y + height - 10);
                    if(selected)
                    {
                        // While selected, the child's own position follows the anchor.
                        child.x = tx;
                        child.y = ty;
                    }
                    child.paint(g, tx, ty);
                    // The child animates only when its state is 1, when selected, or always in
                    // style 7.
                    if(child.getState() == 1 || selected || super.style == 7)
                        child.advanceFrame();
                    break label1;
                }
                tx = (short)(x + (width >> 1));
                ty = (short)(y + height - 10);
                if(selected)
                {
                    // With no child, a selected slot shows the shared cursor at the anchor.
                    GameState.cursorView.paint(g, tx, ty);
                    GameState.cursorView.advanceFrame();
                }
                // Anchor 20 is TOP|LEFT; the base image is centred horizontally with its bottom at
                // the anchor.
                g.drawImage(GameState.roleBaseImage, tx - (GameState.roleBaseImage.getWidth() >> 1), ty - GameState.roleBaseImage.getHeight(), 20);
                // The shadow is centred on the anchor point in both directions.
                AppUtils.drawImageTiled(g, GameState.roleShadowImage, tx - (GameState.roleShadowImage.getWidth() >> 1), ty - (GameState.roleShadowImage.getHeight() >> 1), GameState.roleShadowImage.getWidth(), GameState.roleShadowImage.getHeight(), 0);
            }
            break;

        case 3:
            paintFrame(g);
            if(text != null && !text.equals(""))
            {
                int textWidth = AppUtils.gameTextWidth(text);
                // Centres the text in a fixed 24x24 area, not in the widget's own size.
                int textX = x + (24 - textWidth) / 2;
                int textY = y + (24 - GameState.fontHeight) / 2;
                g.setColor(Palette.labelColor);
                g.drawString(text, textX, textY, 20);
            }
            paintHighlight(g);
            break;

        case 5:
            paintBackground(g);
            paintBorder(g);
            if(actorView != null)
            {
                actorView.paint(g, 0, 0);
                actorView.advanceFrame();
                short level = shownLevel;
                // The level badge is drawn only when showLevel is set and an actor view exists.
                if(showLevel)
                {
                    int iconWidth = GameState.levelIcon.image.getWidth();
                    int iconHeight = GameState.levelIcon.image.getHeight();
                    // Digit count comes from the decimal string: 123 gives 3, so levelX = x +
                    // width - 27; the default -1 gives "-1", length 2.
                    int digitCount = (new String((new StringBuffer()).append(level).append("").toString())).length();
                    int levelX = x + width - 9 * digitCount;
                    int levelY = y + height - iconHeight - 5;
                    // The level icon sits just left of the digits, both 5 pixels above the bottom
                    // edge.
                    AppUtils.drawImageAt(g, GameState.levelIcon.image, levelX - iconWidth, levelY);
                    AppUtils.drawDigits(g, GameState.levelDigits, level, levelX, levelY, 6);
                }
            }
            break;

        case 6:
            paintBorder(g);
            // The tile is inset by as many pixels as there are frame colours.
            tx = (short)(x + Palette.frameColors.length);
            ty = (short)(y + Palette.frameColors.length);
            if(image != null && image.image != null)
                image.drawTile(g, tx, ty, imageFrame);
            break;
        }
        if(tooltipVisible)
        {
            // The tooltip is placed 11 pixels right and 18 below the widget's origin.
            hoverTip.setX((short)(x + 11));
            hoverTip.setY((short)((y + 22) - 4));
            if(super.scene != null)
            {
                // If it overflows the scene's right edge it is moved left to end at the widget's
                // centre: x 100, width 22, tip 60, scene edge 150 gives 111 + 60 = 171, so its x
                // becomes 100 - 60 + 11 = 51.
                if(hoverTip.x + hoverTip.width > super.scene.x + super.scene.width)
                    hoverTip.setX((short)((x - hoverTip.width) + (width >> 1)));
            } else
            if(hoverTip.x + hoverTip.width > GameState.screenWidth)
                hoverTip.setX((short)((x - hoverTip.width) + (width >> 1)));
        }
    }

    public final void setText(String text)
    {
        // Null is ignored, so the previous text stays.
        if(text == null)
            return;
        this.text = text;
    }

    public final void setTooltip(String tip)
    {
        // A blank or whitespace-only tip hides the tooltip; the raw value is still passed on.
        if(tip == null || "".equals(tip.trim()))
            tooltipVisible = false;
        else
            tooltipVisible = true;
        hoverTip.setText(tip);
    }

    public final void paintTooltip(Graphics g)
    {
        if(tooltipVisible)
            hoverTip.paint(g);
    }

    private void paintFrame(Graphics g)
    {
        // Outer rectangle, a second one 1 pixel inside, then a fill from 2 pixels in.
        g.setColor(outerColor);
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(innerColor);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
        g.setColor(Palette.fillColor);
        g.fillRect(x + 2, y + 2, width - 4, height - 4);
    }

    private void paintHighlight(Graphics g)
    {
        // Two rectangles, 1 and 2 pixels outside the widget, which is why style 1 widens its clip
        // by 2.
        if(selected)
        {
            g.setColor(Palette.highlightColor);
            g.drawRect(x - 1, y - 1, width + 1, height + 1);
            g.drawRect(x - 2, y - 2, width + 3, height + 3);
        }
    }

    public static void paintCount(Graphics g, int rightX, int bottomY, int count)
    {
        // Places two digit tiles at the bottom-right of a 22-pixel box. With tileWidth 6,
        // tileHeight 8 and rightX = x - 4, the first digit is at x + 9, y + 12; count 37 draws
        // tiles 3 and 7, and 5 draws 0 and 5.
        int x = ((rightX + 22) + 2 - 2 * GameState.digitTiles.tileWidth) + 1;
        int y = (bottomY + 22 + 2) - GameState.digitTiles.tileHeight;
        GameState.digitTiles.drawTile(g, x, y, count / 10);
        // The second digit starts one pixel left of the first tile's right edge, so the two
        // overlap by one pixel.
        GameState.digitTiles.drawTile(g, x + GameState.digitTiles.tileWidth - 1, y, count % 10);
    }

    public final void select(boolean selected, PanelScreen panel)
    {
        // Both select and setSelected pass the new state to updateActive.
        super.select(selected, panel);
        updateActive(selected);
    }

    public final void setHasCount(boolean show, byte count)
    {
        this.hasCount = show;
        // The count is checked only when showing it; hiding keeps the old count.
        if(show)
            setCount(count);
    }

    public final void setCount(byte count)
    {
        // Values outside 0..99 throw IllegalArgumentException, matching the two digits paintCount
        // draws.
        if(count < 0 || count > 99)
        {
            throw new IllegalArgumentException("\u7269\u54C1\u6570\u91CF\u53C2\u6570\u4E0D\u7B26\u5408\u8981\u6C42");
        } else
        {
            this.count = count;
            return;
        }
    }

    public final void update()
    {
        // Unselected widgets skip both the event and the base update.
        if(!selected)
            return;
        // A dirty selected widget reports event -1 to the running scene before the base update
        // runs.
        if(dirty)
            GameState.runningScene.onEvent(this, (byte)-1);
        super.update();
    }

    public final void setIndexOneBased(byte index)
    {
        // One-based to zero-based without clamping: 1 gives 0, and 0 gives -1, which turns off the
        // imageMode 0 background.
        colorIndex = (byte)(index - 1);
    }

    public final void setColorIndex(byte index)
    {
        byte clamped = index;
        // Clamps into the palette rows: with 6 rows, 9 becomes 5 and -3 becomes 0.
        if(clamped < 0)
            clamped = 0;
        else
        if(clamped >= Palette.slotColors.length)
            clamped = (byte)(Palette.slotColors.length - 1);
        colorIndex = clamped;
    }

    private void updateActive(boolean active)
    {
        // Only style 4, the role slot, reacts to activation.
        switch(super.style)
        {
        default:
            break;

        case 4:
            if(active)
            {
                // Activating a slot registers it with the title screen, whose info is refreshed at
                // the end of this branch.
                TitleMenuScreen.selectRoleSlot(this);
                if(child != null)
                {
                    // The child must be an AnimatedSprite here, or the cast throws
                    // ClassCastException; it faces direction 3, with action state 1 only when the
                    // slot is above y 80.
                    child.setMarker(child, (byte)0);
                    ((AnimatedSprite) child).setDirection((byte)3);
                    if(y < 80)
                        child.setActionState((byte)1);
                } else
                {
                    // An empty slot clears the cursor target and resets the world view origin to
                    // 0.
                    GameState.cursorView.target = null;
                    GameState.cursorView.interactive = false;
                    WorldMap.viewX = 0;
                    WorldMap.viewY = 0;
                }
                TitleMenuScreen.refreshRoleInfo(super.scene);
            } else
            if(child != null)
            {
                // Deactivation drops the child's view; slots below y 70 then get direction 2 with
                // action state 1, the rest direction 3 with state 0.
                child.view = null;
                child.setActionState((byte)0);
                if(y > 70)
                {
                    ((AnimatedSprite) child).setDirection((byte)2);
                    child.setActionState((byte)1);
                } else
                {
                    ((AnimatedSprite) child).setDirection((byte)3);
                    child.setActionState((byte)0);
                }
            }
            break;
        }
    }

    public final void setSelected(boolean selected)
    {
        super.setSelected(selected);
        updateActive(selected);
    }

    public final void scale(boolean adaptToDevice)
    {
        // Scales only when requested and the screen is custom; adjustForDevice runs only if both
        // of those hold.
        if(adaptToDevice && Widget.isCustomScreen() && adjustForDevice())
        {
            scaleX();
            scaleY();
        }
    }
}

/*
 * Shows a vertically scrolling list of Tile rows inside a Widget. Each row is drawn by the tile's
 * typeId, inside a frame chosen by the panel's style. Key flags and pointer taps become selection
 * moves, scrolling and menu commands. Layout runs one way: setStyle or a size setter calls scale,
 * and scale calls updateScrollBar, which derives visibleRows from visibleHeight and getRowHeight
 * and then creates, moves or drops the ScrollBar. paint and handleTouch compute the same window of
 * visible rows from scrollOffset and visibleRows. Every selection change ends in notifySelection,
 * which refreshes the optional Tooltip info panel from the selected tile's auxText and keeps the
 * scroll bar in step.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemListPanel extends Widget {
    /**
     * Row data, holding Tile objects; every read casts an element back to Tile. The list must
     * exist before setStyle runs, because scale reads it.
     */
    Vector items;
    /**
     * Index of the selected row within items. It is a byte, so only indices up to 127 can be held.
     * updateInfoText pulls it back to the last row when it points past the end.
     */
    public byte selectedIndex;
    /**
     * Number of whole rows that fit, set only by updateScrollBar as visibleHeight divided by
     * getRowHeight. addItem and the movement code read it without recomputing it.
     */
    private byte visibleRows;
    /**
     * Index of the first row drawn at the top of the panel; paint and handleTouch both start their
     * row loop here.
     */
    private int scrollOffset;
    /**
     * Passed through to the tile drawing calls as their highlight argument for most row types.
     */
    boolean highlighted;
    /**
     * Null whenever every row fits. Code checks hasScrollBar before each use, because
     * updateScrollBar can drop the bar again.
     */
    private ScrollBar scrollBar;
    /**
     * When true, up and down moves change selectedIndex and the focus rectangle is drawn on one
     * row. When false, the same moves shift scrollOffset only, and paint outlines the whole panel
     * instead.
     */
    boolean selectingRows;
    /**
     * Set when a move was clamped at the first or last row (or scroll limit), cleared when a move
     * succeeded; it starts true.
     */
    public boolean atEdge;
    /**
     * Tooltip that shows the selected tile's auxText. Style 1 docks it under the list and style 4
     * floats it beside the selected row.
     */
    Tooltip infoPanel;
    /**
     * Whether the info panel is in use. It is set only through showInfoPanel and never cleared
     * here, so infoPanel is non-null whenever it is true.
     */
    boolean hasInfoPanel;
    /**
     * The style passed to the constructor. setStyle compares against it to choose between a docked
     * and a floating info panel.
     */
    private byte initialLayoutMode;

    /**
     * Builds an empty list with row selection on and no scroll bar, then applies the style. For
     * the info-panel styles, that step also creates the docked tooltip.
     */
    public ItemListPanel(final short x, final short y, final short w, final short h, final byte style, final PanelScreen scene) {
        super(x, y, w, h, scene);
        this.infoPanel = null;
        this.hasInfoPanel = false;
        this.scrollBar = null;
        this.scrollOffset = 0;
        this.highlighted = false;
        super.style = style;
        this.focusable = this.selectingRows = true;
        this.atEdge = true;
        // items is created before setStyle because setStyle ends in scale, which reads
        // items.size().
        this.items = new Vector();
        this.selectedIndex = 0;
        this.initialLayoutMode = -1;
        // The style is recorded before setStyle runs, so the construction call always finds
        // initialLayoutMode equal to the style and takes the docked info panel branch.
        this.initialLayoutMode = style;
        this.setStyle(style);
    }

    /**
     * Draws background and border, then the visible rows, then the scroll bar and any docked info
     * panel, and finally an outline when the whole panel has focus. The clip is saved and replaced
     * in stages and restored at the end, so drawing outside this widget is left as it was.
     */
    public final void paint(final Graphics graphics) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        // Extends one pixel above the widget so the background and border can reach the top edge
        // line.
        graphics.setClip(this.x, this.y - 1, this.width, this.height + 1);
        this.paintBackground(graphics);
        this.paintBorder(graphics);
        // Saves the frame clip so the scroll bar and info panel can be drawn with it after the
        // rows.
        final int frameClipX = graphics.getClipX();
        final int frameClipY = graphics.getClipY();
        final int frameClipWidth = graphics.getClipWidth();
        final int frameClipHeight = graphics.getClipHeight();
        // Rows are clipped two pixels short of the bottom; a row that only partly fits is cut off
        // here.
        graphics.setClip(this.x, this.y, this.width, this.height - 2);
        int inset = 0;
        // Only the default branch sets inset to the margin and then falls through into the shared
        // drawing block. The framed styles 65, 46, 77, 92 and 97 enter that block with inset 0, so
        // their rows touch the panel edges.
        switch (super.style) {
            default: {
                inset = Palette.margin;
            }
            case 65:
            case 46:
            case 77:
            case 92:
            case 97: {
                final int left = this.x + inset;
                final int top = this.y + inset;
                // Works out which rows to draw. With 10 items, 4 visible rows and offset 2, 4+2<10
                // gives rowEnd 7, so rows 2 to 6 are drawn and row 6 is the clipped partial row
                // that sets moreBelow. With offset 6, rowEnd stays 10. With 4 or fewer items, all
                // of them are drawn.
                int rowEnd = this.items.size();
                boolean moreBelow = false;
                if (rowEnd > this.visibleRows) {
                    if (this.visibleRows + this.scrollOffset < rowEnd) {
                        rowEnd = this.visibleRows + this.scrollOffset + 1;
                        moreBelow = true;
                    }
                    else {
                        rowEnd = this.visibleRows + this.scrollOffset;
                    }
                }
                final short contentWidth = this.getContentWidth();
                for (int i = this.scrollOffset; i < rowEnd; ++i) {
                    // Rows are stacked at the style's fixed row height counted from scrollOffset,
                    // so the first drawn row always sits at top.
                    final int rowY = top + (i - this.scrollOffset) * this.getRowHeight();
                    final Tile tile = (Tile) this.items.elementAt(i);
                    // A row is drawn as selected only when it is the selected index, row selection
                    // is on, and the widget itself is selected.
                    final boolean rowSelected = i == this.selectedIndex && this.selectingRows && this.selected;
                    final boolean smallFont = this.smallFont;
                    // Centres one text line in a 22-pixel band, for example (22-16)>>1 = 3 for a
                    // 16-pixel font. The small font uses a fixed 4. A font taller than 22 gives a
                    // negative value, which the next line clamps to 0.
                    final int textInset = smallFont ? 4 : (22 - GameState.fontHeight >> 1);
                    int textY = rowY + ((textInset > 0) ? textInset : 0);
                    // Picks the drawing for the row by the tile's typeId. This is independent of
                    // the panel style, which later decides only the focus frame and the bottom
                    // line.
                    switch (tile.typeId) {
                        case 0:
                        case 29:
                        case 31: {
                            // Text tiles draw themselves through drawText, with a 4-pixel indent
                            // on each side, hence the width contentWidth - 8.
                            tile.drawText(graphics, left + 4, contentWidth - 8, rowSelected, smallFont, this.highlighted, textY);
                            break;
                        }
                        case 1:
                        case 2: {
                            tile.drawLabel(graphics, tile.primaryText, left + 4, contentWidth - 8, smallFont, this.highlighted, textY, 0);
                            tile.drawLabel(graphics, tile.secondaryText, left + 4, contentWidth - 8, smallFont, this.highlighted, textY, 0);
                            break;
                        }
                        case 3: {
                            // For type 3, the primary label is drawn without the highlight flag
                            // and the other two labels take it from the panel.
                            tile.drawLabel(graphics, tile.primaryText, left + 4, contentWidth - 8, smallFont, false, textY, 0);
                            tile.drawLabel(graphics, tile.secondaryText, left + 4, contentWidth - 8, smallFont, this.highlighted, textY, 0);
                            tile.drawLabel(graphics, tile.tertiaryText, left + 4, contentWidth - 8, smallFont, this.highlighted, textY, 0);
                            break;
                        }
                        case 4:
                        case 5: {
                            // The badge is moved to the row each time it is painted. It sits 4
                            // pixels lower when its style is 2.
                            tile.badge.setX((short)(left + 4));
                            tile.badge.setY((short)(rowY + ((tile.badge.getStyle() == 2) ? 4 : 0)));
                            tile.badge.paint(graphics);
                            tile.drawLabel(graphics, tile.primaryText, left + 4, contentWidth - 8, smallFont, this.highlighted, textY, 27);
                            tile.drawLabel(graphics, tile.secondaryText, left + 4, contentWidth - 8, smallFont, this.highlighted, textY, 0);
                            break;
                        }
                        case 72: {
                            tile.drawLabel(graphics, tile.primaryText, left + 4, contentWidth - 8, smallFont, false, textY, 0);
                            tile.drawLabel(graphics, tile.secondaryText, left + 4, contentWidth - 8, smallFont, false, textY, 0);
                            // Type 72 uses two 22-pixel lines; the tertiary and aux texts go on
                            // the second line.
                            textY += 22;
                            tile.drawLabel(graphics, tile.tertiaryText, left + 4, contentWidth - 8, smallFont, false, textY, -1);
                            if (tile.auxText != null && !"".equals(tile.auxText.trim())) {
                                int auxX;
                                if (smallFont) {
                                    // Right-aligns the aux text inside the indented width. For
                                    // example, with contentWidth 200 and text width 40, auxX =
                                    // left + 4 + 152.
                                    auxX = left + 4 + (contentWidth - 8 - AppUtils.smallTextWidth(tile.auxText));
                                }
                                else {
                                    auxX = left + 4 + (contentWidth - 8 - AppUtils.gameTextWidth(tile.auxText));
                                }
                                tile.drawLabel(graphics, tile.auxText, auxX, contentWidth - 8, smallFont, false, textY, -1);
                                break;
                            }
                            break;
                        }
                        case 52: {
                            // mark is used one-based here; the icon tile index is mark - 1. The
                            // icon is drawn 5 pixels left of and 7 pixels above the row origin.
                            GameState.rowIcons.drawTile(graphics, left + 4 - 5, rowY - 7, tile.mark - 1);
                            tile.drawLabel(graphics, tile.primaryText, left + 4 + 2, contentWidth - 8 - 25, smallFont, this.highlighted, textY, 27);
                            break;
                        }
                        case 58: {
                            tile.drawLabel(graphics, tile.primaryText, left + 4, contentWidth - 8, smallFont, false, textY, 0);
                            if (tile.secondaryText != null && !"".equals(tile.secondaryText.trim())) {
                                if (smallFont) {
                                    // The secondary text is right-aligned with a 5-pixel gap
                                    // before the overlay icon, which sits flush with the right
                                    // edge of the indented area. Both sit on the same text line.
                                    AppUtils.drawSmallTextColor(graphics, tile.secondaryText, left + 4 + contentWidth - 8 - AppUtils.smallTextWidth(tile.secondaryText) - tile.overlayIcon.width - 5, textY, Tile.colorFor(tile.secondaryStyle));
                                    tile.overlayIcon.setX((short)(left + 4 + contentWidth - 8 - tile.overlayIcon.width));
                                    tile.overlayIcon.setY((short)textY);
                                    tile.overlayIcon.paint(graphics);
                                }
                                else {
                                    AppUtils.drawCharsColored(graphics, tile.lineColors, tile.secondaryWrapped, left + 4 + contentWidth - 8 - AppUtils.gameTextWidth(tile.secondaryText) - tile.overlayIcon.width - 5, textY, (byte)1, Tile.colorFor(tile.secondaryStyle));
                                    tile.overlayIcon.setX((short)(left + 4 + contentWidth - 8 - tile.overlayIcon.width));
                                    tile.overlayIcon.setY((short)textY);
                                    tile.overlayIcon.paint(graphics);
                                }
                            }
                            tile.drawLabel(graphics, tile.tertiaryText, left + 4, contentWidth - 8, smallFont, this.highlighted, textY, 0);
                            break;
                        }
                        // Type 46 draws a 40-pixel square slot with a framed panel. The space to
                        // its right is split into an upper and a lower band at rowY + 20.
                        case 46: {
                            switch (tile.imageKind) {
                                // imageKind 1 or 2 fills the slot with a solid colour behind the
                                // frame, and later draws tile.image over the badge.
                                case 1: {
                                    graphics.setColor(17534);
                                    graphics.fillRect(left + 4 + 3, rowY + 3, 35, 35);
                                    break;
                                }
                                case 2: {
                                    graphics.setColor(4653056);
                                    graphics.fillRect(left + 4 + 3, rowY + 3, 35, 35);
                                    break;
                                }
                            }
                            // The panel frame and then the shared overlay frame are drawn with the
                            // same rectangle; the overlay must come second to sit on top.
                            FrameUtil.drawFrame(graphics, Palette.panelFrame, left + 4, rowY, contentWidth - 1 - 8, 39);
                            FrameUtil.drawFrame(graphics, GameState.panelFrameOverlay, left + 4, rowY, contentWidth - 1 - 8, 39);
                            if (rowSelected) {
                                graphics.setColor(Palette.focusColor);
                                // The focus is two nested rectangles: one on the frame and one a
                                // pixel outside it.
                                graphics.drawRect(left + 4, rowY, contentWidth - 1 - 8, 39);
                                graphics.drawRect(left + 4 - 1, rowY - 1, contentWidth + 1 - 8, 41);
                            }
                            // Centres the badge in the 40-pixel slot. For example, a 32-pixel
                            // badge gives (40-32)>>1 = 4.
                            final int badgeInset = 40 - tile.badge.height >> 1;
                            tile.badge.setX((short)(left + 4 + badgeInset));
                            tile.badge.setY((short)(rowY + badgeInset));
                            tile.badge.paint(graphics);
                            switch (tile.imageKind) {
                                case 1:
                                case 2: {
                                    // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y are
                                    // the image's top-left corner.
                                    graphics.drawImage(tile.image, left + 4 - 1, rowY - 1, 20);
                                    break;
                                }
                            }
                            // Shadow and light lines form the engraved divider to the right of the
                            // slot and across the middle of the row.
                            graphics.setColor(Palette.shadowColor);
                            graphics.drawLine(left + 4 + 40 - 3, rowY + 2, left + 4 + 40 - 3, rowY + 40 - 3);
                            graphics.drawLine(left + 4 + 40, rowY + 20 - 1, left + 4 + contentWidth - 8 - 3, rowY + 20 - 1);
                            graphics.drawLine(left + 4 + 40 - 1, rowY + 2, left + 4 + 40 - 1, rowY + 40 - 3);
                            graphics.drawLine(left + 4 + 40, rowY + 20 + 1, left + 4 + contentWidth - 8 - 3, rowY + 20 + 1);
                            graphics.setColor(Palette.lightColor);
                            graphics.drawLine(left + 4 + 40 - 2, rowY + 1, left + 4 + 40 - 2, rowY + 40 - 2);
                            graphics.drawLine(left + 4 + 40 - 1, rowY + 20, left + 4 + contentWidth - 8 - 2, rowY + 20);
                            final int textX = left + 4 + 40 + 10;
                            int lineY = textY;
                            // lineY keeps textY unless a primary text is present. In that case it
                            // is moved to the upper band, and the second-band items below are
                            // placed 18 pixels from it.
                            if (tile.primaryText != null && !"".equals(tile.primaryText.trim())) {
                                if (smallFont) {
                                    lineY = rowY + 4;
                                    AppUtils.drawSmallTextColor(graphics, tile.primaryText, textX, lineY, tile.color);
                                }
                                else {
                                    lineY = rowY + (20 - GameState.fontHeight >> 1);
                                    AppUtils.drawCharsColored(graphics, tile.lineColors, tile.primaryWrapped, textX, lineY, (byte)0, tile.color);
                                }
                            }
                            if (tile.secondaryText != null && !"".equals(tile.secondaryText.trim())) {
                                int tagWidth;
                                int tagX;
                                short tagHeight;
                                if (smallFont) {
                                    tagWidth = AppUtils.smallTextWidth(tile.secondaryText);
                                    // The secondary tag is right-aligned with 10 pixels spare and
                                    // boxed in the same colour, one pixel wider on each side.
                                    tagX = left + 4 + contentWidth - 8 - (tagWidth + 10);
                                    tagHeight = 14;
                                    AppUtils.drawSmallTextColor(graphics, tile.secondaryText, tagX, lineY, 12386561);
                                }
                                else {
                                    tagWidth = AppUtils.gameTextWidth(tile.secondaryText);
                                    tagX = left + 4 + contentWidth - 8 - (tagWidth + 10);
                                    tagHeight = GameState.fontHeight;
                                    AppUtils.drawCharsColored(graphics, tile.lineColors, tile.secondaryWrapped, tagX, lineY, (byte)1, 12386561);
                                }
                                graphics.setColor(12386561);
                                graphics.drawRect(tagX - 1, lineY, tagWidth + 2, tagHeight);
                            }
                            // The label text is chosen from iconKind 0 to 5; any other value gives
                            // an empty string, which then takes no width.
                            final String currency;
                            switch (tile.iconKind) {
                                case 0: {
                                    currency = "\u4ee4\u724c";
                                    break;
                                }
                                case 1: {
                                    currency = "\u5143\u5b9d";
                                    break;
                                }
                                case 2: {
                                    currency = "\u91d1";
                                    break;
                                }
                                case 3: {
                                    currency = "\u94f6";
                                    break;
                                }
                                case 4: {
                                    currency = "\u94dc";
                                    break;
                                }
                                case 5: {
                                    currency = "\u5de5\u8d44";
                                    break;
                                }
                                default: {
                                    currency = "";
                                    break;
                                }
                            }
                            // The label is right-aligned 14 pixels from the inner right edge on
                            // the lower band. The tertiary amount is placed just left of it, so
                            // the label must be positioned first.
                            int currencyX = left + 4 + contentWidth - 8 - 14;
                            if (smallFont) {
                                currencyX -= AppUtils.smallTextWidth(currency);
                                lineY += 18;
                                AppUtils.drawSmallTextColor(graphics, currency, currencyX, lineY, Palette.valueColor);
                            }
                            else {
                                currencyX -= AppUtils.gameTextWidth(currency);
                                lineY += 18;
                                graphics.setColor(Palette.valueColor);
                                graphics.drawString(currency, currencyX, lineY, 20);
                            }
                            if (tile.tertiaryText != null && !"".equals(tile.tertiaryText.trim())) {
                                if (smallFont) {
                                    // The small font leaves a 2-pixel gap between the amount and
                                    // the label; the large font places them edge to edge.
                                    final int amountX = currencyX - (AppUtils.smallTextWidth(tile.tertiaryText) + 2);
                                    AppUtils.drawSmallTextColor(graphics, tile.tertiaryText, amountX, lineY, Palette.valueColor);
                                }
                                else {
                                    final int amountX = currencyX - AppUtils.gameTextWidth(tile.tertiaryText);
                                    AppUtils.drawCharsColored(graphics, tile.lineColors, tile.tertiaryWrapped, amountX, lineY, (byte)2, Palette.valueColor);
                                }
                            }
                            if (tile.auxText != null && !"".equals(tile.auxText.trim())) {
                                // For menu ids 2424845 and 2424846, the aux text is drawn as a
                                // plain note beside the slot. The break leaves the typeId switch,
                                // skipping the struck-out price below.
                                if (GameState.currentScreen != null && (GameState.currentScreen.getMenuId() == 2424845 || GameState.currentScreen.getMenuId() == 2424846)) {
                                    final int noteX = left + 4 + 40 + 3;
                                    if (smallFont) {
                                        AppUtils.drawSmallTextColor(graphics, tile.auxText, noteX, lineY, Palette.noteColor);
                                    }
                                    else {
                                        AppUtils.drawCharsColored(graphics, tile.lineColors, tile.auxWrapped, noteX, lineY, (byte)3, Palette.noteColor);
                                    }
                                    break;
                                }
                                // Otherwise the aux value is drawn left of a second copy of the
                                // label, ending at the middle of the text area. With contentWidth
                                // 200, priceX is left + 4 + 76 + 40 before the label width is
                                // subtracted.
                                int priceX = left + 4 + (contentWidth - 8 - 40 >> 1);
                                priceX += 40;
                                int currencyWidth;
                                int priceWidth;
                                if (smallFont) {
                                    currencyWidth = AppUtils.smallTextWidth(currency);
                                    priceX -= currencyWidth;
                                    AppUtils.drawSmallTextColor(graphics, currency, priceX, lineY, Palette.valueColor);
                                }
                                else {
                                    currencyWidth = AppUtils.gameTextWidth(currency);
                                    priceX -= currencyWidth;
                                    graphics.setColor(Palette.valueColor);
                                    graphics.drawString(currency, priceX, lineY, 20);
                                }
                                if (smallFont) {
                                    priceWidth = AppUtils.smallTextWidth(tile.auxText);
                                    priceX -= priceWidth + 4;
                                    AppUtils.drawSmallTextColor(graphics, tile.auxText, priceX, lineY, Palette.priceColor);
                                }
                                else {
                                    priceWidth = AppUtils.gameTextWidth(tile.auxText);
                                    priceX -= priceWidth + 4;
                                    AppUtils.drawCharsColored(graphics, tile.lineColors, tile.auxWrapped, priceX, lineY, (byte)3, Palette.priceColor);
                                }
                                graphics.setColor(Palette.priceColor);
                                // A horizontal line through the aux value at rowY + 30, extended 4
                                // pixels past each end, strikes it out.
                                final int strikeLeft = priceX - 4;
                                final int strikeRight = priceX + priceWidth + 4;
                                final int strikeY = rowY + 30;
                                graphics.drawLine(strikeLeft, strikeY, strikeRight, strikeY);
                                break;
                            }
                            break;
                        }
                        case 69: {
                            tile.badge.setX((short)(left + 4 + 5));
                            tile.badge.setY((short)(rowY + ((tile.badge.getStyle() == 2) ? 4 : 0)));
                            tile.badge.paint(graphics);
                            // Type 69 indents badge and label by 5 pixels and always draws the
                            // label highlighted; drawNumbers then draws the tile's numbers on the
                            // row.
                            tile.drawLabel(graphics, tile.primaryText, left + 4 + 5, contentWidth - 8, smallFont, true, textY, 0);
                            tile.drawNumbers(graphics, left + 4, rowY, contentWidth - 8, smallFont, this.highlighted, textY);
                            break;
                        }
                        // Type 65 is a 48-pixel framed card. Three fixed headings go on the upper
                        // band at the left, centre and right, and two values go on the lower band
                        // starting at rowY + 26.
                        case 65: {
                            FrameUtil.drawFrame(graphics, Palette.panelFrame, left + 4, rowY, contentWidth - 1 - 8, 47);
                            FrameUtil.drawFrame(graphics, GameState.panelFrameOverlay, left + 4, rowY, contentWidth - 1 - 8, 47);
                            tile.badge.setX((short)(left + 4 + 25));
                            tile.badge.setY((short)(rowY + 26));
                            tile.badge.paint(graphics);
                            graphics.setColor(Palette.shadowColor);
                            graphics.drawLine(left + 4 + 2, rowY + 20 - 1, left + 4 + contentWidth - 8 - 3, rowY + 20 - 1);
                            graphics.drawLine(left + 4 + 2, rowY + 20 + 1, left + 4 + contentWidth - 8 - 3, rowY + 20 + 1);
                            graphics.setColor(Palette.lightColor);
                            graphics.drawLine(left + 4 + 2, rowY + 20, left + 4 + contentWidth - 8 - 2, rowY + 20);
                            // The divider image is drawn at the left end and, via
                            // drawTransformedImage with transform 2, at the right end, both
                            // centred on the band line at rowY + 20.
                            graphics.drawImage(GameState.dividerImage, left + 4, rowY + 20 - (GameState.dividerImage.getHeight() >> 1), 20);
                            final int dividerX = left + 4 + contentWidth - 8 - GameState.dividerImage.getWidth();
                            final int dividerY = rowY + 20 - (GameState.dividerImage.getHeight() >> 1);
                            AppUtils.drawTransformedImage(graphics, GameState.dividerImage, dividerX, dividerY, 2);
                            AppUtils.drawSmallTextColor(graphics, "\u804c\u4e1a", left + 4 + 20, textY, Palette.labelColor);
                            // The middle heading is centred in the indented width and then moved
                            // 20 pixels left.
                            AppUtils.drawSmallTextColor(graphics, "\u7b49\u7ea7", left + 4 - 20 + (contentWidth - 8 - AppUtils.smallTextWidth("\u7b49\u7ea7") >> 1), textY, Palette.labelColor);
                            AppUtils.drawSmallTextColor(graphics, "\u6240\u5728\u5730\u56fe", left + 4 + contentWidth - 8 - AppUtils.smallTextWidth("\u6240\u5728\u5730\u56fe") - 20, textY, Palette.labelColor);
                            final int valueY = rowY + 26;
                            tile.drawLabel(graphics, tile.primaryText, left + 4 - 20, contentWidth - 8, smallFont, true, valueY, 0);
                            tile.drawLabel(graphics, tile.secondaryText, left + 4, contentWidth - 8 - 20, smallFont, this.highlighted, valueY, 0);
                            if (rowSelected) {
                                graphics.setColor(Palette.focusColor);
                                graphics.drawRect(left + 4, rowY, contentWidth - 1 - 8, 47);
                                graphics.drawRect(left + 4 - 1, rowY - 1, contentWidth + 1 - 8, 49);
                                break;
                            }
                            break;
                        }
                        case 71: {
                            tile.drawLabel(graphics, tile.primaryText, left + 4 + 5, contentWidth - 8, smallFont, this.highlighted, textY, 0);
                            tile.drawNumbers(graphics, left + 4, rowY, contentWidth - 8, smallFont, this.highlighted, textY);
                            break;
                        }
                        case 77: {
                            FrameUtil.drawFrame(graphics, Palette.panelFrame, left + 4, rowY, contentWidth - 1 - 8, 39);
                            FrameUtil.drawFrame(graphics, GameState.panelFrameOverlay, left + 4, rowY, contentWidth - 1 - 8, 39);
                            if (rowSelected) {
                                graphics.setColor(Palette.focusColor);
                                graphics.drawRect(left + 4, rowY, contentWidth - 1 - 8, 39);
                                graphics.drawRect(left + 4 - 1, rowY - 1, contentWidth + 1 - 8, 41);
                            }
                            // Centres the badge in the 40-pixel slot as for type 46. It is a local
                            // copy, so shifting it one pixel for the empty slot image moves only
                            // that image.
                            int badgeInset = 40 - tile.badge.height >> 1;
                            tile.badge.setX((short)(left + 4 + badgeInset));
                            tile.badge.setY((short)(rowY + badgeInset));
                            tile.badge.paint(graphics);
                            if (tile.image == GameState.emptySlotImage) {
                                badgeInset++;
                            }
                            graphics.drawImage(tile.image, left + 4 + badgeInset + 2, rowY + badgeInset + 2, 20);
                            graphics.setColor(Palette.shadowColor);
                            graphics.drawLine(left + 4 + 40 - 3, rowY + 2, left + 4 + 40 - 3, rowY + 40 - 3);
                            graphics.drawLine(left + 4 + 40, rowY + 20 - 1, left + 4 + contentWidth - 8 - 3, rowY + 20 - 1);
                            graphics.drawLine(left + 4 + 40 - 1, rowY + 2, left + 4 + 40 - 1, rowY + 40 - 3);
                            graphics.drawLine(left + 4 + 40, rowY + 20 + 1, left + 4 + contentWidth - 8 - 3, rowY + 20 + 1);
                            graphics.setColor(Palette.lightColor);
                            graphics.drawLine(left + 4 + 40 - 2, rowY + 1, left + 4 + 40 - 2, rowY + 40 - 2);
                            graphics.drawLine(left + 4 + 40 - 1, rowY + 20, left + 4 + contentWidth - 8 - 2, rowY + 20);
                            final int textX = left + 4 + 40 + 10;
                            int lineY = textY;
                            if (tile.primaryText != null && !"".equals(tile.primaryText.trim())) {
                                if (smallFont) {
                                    lineY = rowY + 4;
                                    AppUtils.drawSmallTextColor(graphics, tile.primaryText, textX, lineY, tile.color);
                                }
                                else {
                                    lineY = rowY + (20 - GameState.fontHeight >> 1);
                                    AppUtils.drawCharsColored(graphics, tile.lineColors, tile.primaryWrapped, textX, lineY, (byte)0, tile.color);
                                }
                            }
                            // When numbers is non-empty, a fixed label and numbers[0] are
                            // right-aligned in the upper band, using AppUtils.numberSize for the
                            // number's width [0] and height [1].
                            if (tile.numbers != null && tile.numbers.length > 0) {
                                final int pointsY = rowY + (20 - tile.overlayIcon.height >> 1);
                                final int pointsX = left + 4 + contentWidth - 8 - AppUtils.smallTextWidth("\u70b9\u6570") - AppUtils.numberSize(tile.numbers[0])[0] - 5;
                                AppUtils.drawSmallTextColor(graphics, "\u70b9\u6570", pointsX - 2, pointsY, Palette.labelColor);
                                final int numberX = pointsX + AppUtils.smallTextWidth("\u70b9\u6570");
                                AppUtils.drawNumber(graphics, tile.numbers[0], numberX, rowY + (20 - AppUtils.numberSize(tile.numbers[0])[1] >> 1) + 1);
                            }
                            // The tertiary text drops 18 pixels to the lower band and always uses
                            // the colour for style 7.
                            if (tile.tertiaryText != null && !"".equals(tile.tertiaryText.trim())) {
                                final int tertiaryX = left + 4 + 40 + 10;
                                lineY += 18;
                                if (smallFont) {
                                    AppUtils.drawSmallTextColor(graphics, tile.tertiaryText, tertiaryX, lineY, Tile.colorFor((byte)7));
                                }
                                else {
                                    AppUtils.drawCharsColored(graphics, tile.lineColors, tile.tertiaryWrapped, tertiaryX, lineY, (byte)2, Tile.colorFor((byte)7));
                                }
                            }
                            break;
                        }
                        // Type 92 uses a 46-pixel slot and splits the bands at rowY + 23. Its row
                        // height of 50 leaves 4 pixels between the 46-pixel frames.
                        case 92: {
                            FrameUtil.drawFrame(graphics, Palette.panelFrame, left + 4, rowY, contentWidth - 1 - 8, 45);
                            FrameUtil.drawFrame(graphics, GameState.panelFrameOverlay, left + 4, rowY, contentWidth - 1 - 8, 45);
                            final int badgeInset = 46 - tile.badge.height >> 1;
                            tile.badge.setX((short)(left + 4 + badgeInset));
                            tile.badge.setY((short)(rowY + badgeInset));
                            tile.badge.paint(graphics);
                            graphics.setColor(Palette.shadowColor);
                            graphics.drawLine(left + 4 + 46 - 3, rowY + 2, left + 4 + 46 - 3, rowY + 46 - 3);
                            graphics.drawLine(left + 4 + 46, rowY + 23 - 1, left + 4 + contentWidth - 8 - 3, rowY + 23 - 1);
                            graphics.drawLine(left + 4 + 46 - 1, rowY + 2, left + 4 + 46 - 1, rowY + 46 - 3);
                            graphics.drawLine(left + 4 + 46, rowY + 23 + 1, left + 4 + contentWidth - 8 - 3, rowY + 23 + 1);
                            graphics.setColor(Palette.lightColor);
                            graphics.drawLine(left + 4 + 46 - 2, rowY + 1, left + 4 + 46 - 2, rowY + 46 - 2);
                            graphics.drawLine(left + 4 + 46 - 1, rowY + 23, left + 4 + contentWidth - 8 - 2, rowY + 23);
                            final int textX = left + 4 + 46 + 4;
                            if (tile.primaryText != null && !"".equals(tile.primaryText.trim())) {
                                AppUtils.drawCharsColored(graphics, tile.lineColors, tile.primaryWrapped, textX, rowY + (23 - GameState.fontHeight >> 1) + 1, (byte)0, tile.color);
                            }
                            final int statsY = textY + 24;
                            // A non-empty numbers array must hold at least two values here.
                            // numbers[0] is drawn after the first label and numbers[1] after the
                            // second, and each is placed from the width of what came before it.
                            if (tile.numbers != null && tile.numbers.length > 0) {
                                AppUtils.drawSmallTextColor(graphics, "\u7b49\u7ea7", textX, statsY, Palette.labelColor);
                                final int levelX = textX + (AppUtils.smallTextWidth("\u7b49\u7ea7") + 10);
                                AppUtils.drawNumber(graphics, tile.numbers[0], levelX, statsY + (23 - AppUtils.numberSize(tile.numbers[0])[1] >> 1) - 3);
                                final int loyaltyLabelX = levelX + (AppUtils.numberSize(tile.numbers[0])[0] + 17);
                                AppUtils.drawSmallTextColor(graphics, "\u4e49\u6c14\u503c", loyaltyLabelX, statsY, Palette.labelColor);
                                final int loyaltyX = loyaltyLabelX + (AppUtils.smallTextWidth("\u4e49\u6c14\u503c") + 15);
                                // A negative second number is shown as a fixed text instead of a
                                // number.
                                if (tile.numbers[1] < 0) {
                                    AppUtils.drawSmallTextColor(graphics, "\u672a\u77e5", loyaltyX, statsY, Palette.labelColor);
                                }
                                else {
                                    AppUtils.drawNumber(graphics, tile.numbers[1], loyaltyX, statsY + (23 - AppUtils.numberSize(tile.numbers[1])[1] >> 1) - 3);
                                }
                            }
                            if (rowSelected) {
                                graphics.setColor(Palette.focusColor);
                                graphics.drawRect(left + 4, rowY, contentWidth - 1 - 8, 45);
                                graphics.drawRect(left + 4 - 1, rowY - 1, contentWidth + 1 - 8, 47);
                                break;
                            }
                            break;
                        }
                        case 68:
                        case 73: {
                            tile.drawLabel(graphics, tile.primaryText, left + 4 + 5, contentWidth - 8, smallFont, this.highlighted, textY, 0);
                            tile.drawNumbers(graphics, left + 4, rowY, contentWidth - 8, smallFont, this.highlighted, textY);
                            break;
                        }
                        case 26: {
                            // The icon comes from iconSheet by iconKind. The marker image is added
                            // only when markerFlag is exactly 1, placed just right of the icon.
                            GameState.iconSheet.drawTile(graphics, left + 4, textY + 2, tile.iconKind);
                            if (tile.markerFlag == 1) {
                                AppUtils.drawImageAt(graphics, GameState.markerImage, left + 4 + GameState.iconSheet.tileWidth + 2, textY + 6);
                            }
                            tile.drawLabel(graphics, tile.primaryText, left + 4, contentWidth - 8, smallFont, true, textY, 0);
                            tile.drawLabel(graphics, tile.secondaryText, left + 4, contentWidth - 8, smallFont, this.highlighted, textY, 0);
                            break;
                        }
                        case 51: {
                            // Tile.iconOffset is static and shared by all tiles. It is set only
                            // when this tile has an image, so rows without an image place the
                            // badge with whatever width an earlier row left.
                            if (tile.image != null) {
                                tile.iconTiles.drawTile(graphics, left + 4 + 3, rowY + 5, 0);
                                Tile.iconOffset = tile.iconTiles.tileWidth;
                            }
                            tile.badge.setX((short)(left + 4 + Tile.iconOffset + 5));
                            tile.badge.setY((short)(rowY + ((tile.badge.getStyle() == 2) ? 4 : 0)));
                            tile.badge.paint(graphics);
                            tile.drawLabel(graphics, tile.primaryText, left + 4, contentWidth - 8, smallFont, this.highlighted, textY, 27);
                            tile.drawLabel(graphics, tile.secondaryText, left + 4, contentWidth - 8, smallFont, this.highlighted, textY, 0);
                            break;
                        }
                        case 97: {
                            FrameUtil.drawFrame(graphics, Palette.panelFrame, left + 4, rowY, contentWidth - 1 - 8, 63);
                            FrameUtil.drawFrame(graphics, GameState.panelFrameOverlay, left + 4, rowY, contentWidth - 1 - 8, 63);
                            if (rowSelected) {
                                graphics.setColor(Palette.focusColor);
                                graphics.drawRect(left + 4, rowY, contentWidth - 1 - 8, 63);
                                graphics.drawRect(left + 4 - 1, rowY - 1, contentWidth + 1 - 8, 65);
                            }
                            final int textX = left + 4 + 5;
                            int lineY = rowY + 3;
                            final String title = tile.secondaryText;
                            final int titleColor = Tile.colorFor(tile.secondaryStyle);
                            if (title != null && !"".equals(title.trim())) {
                                // The title fits if its width is within contentWidth - 18, which
                                // is the indented width less 5 pixels on each side.
                                final int titleWidth = AppUtils.gameTextWidth(title);
                                final int maxWidth = contentWidth - 8 - 10;
                                if (rowSelected) {
                                    if (maxWidth < titleWidth) {
                                        // A selected title that is too wide is drawn clipped to
                                        // maxWidth. An unselected one is shortened with "..."
                                        // instead.
                                        AppUtils.drawClippedColoredText(graphics, null, title, textX, lineY, maxWidth, (byte)0, (byte)3, titleColor);
                                    }
                                    else {
                                        AppUtils.drawCharsColored(graphics, null, title, textX, lineY, (byte)0, titleColor);
                                    }
                                }
                                else if (maxWidth < titleWidth) {
                                    // shorten the title with "..." until it no longer grows past the row
                                    int length = 1;
                                    while (length <= title.length()) {
                                        // Grows the prefix until prefix + "..." reaches maxWidth,
                                        // then steps back one. For example, if 6 characters plus
                                        // "..." first reach the limit, 5 are drawn. If even one
                                        // character reaches it, only "..." is drawn.
                                        final int width = AppUtils.gameTextWidth(title.substring(0, length) + "...");
                                        if (width >= maxWidth) {
                                            break;
                                        }
                                        length++;
                                    }
                                    length--;
                                    AppUtils.drawCharsColored(graphics, null, title.substring(0, length) + "...", textX, lineY, (byte)0, titleColor);
                                }
                                else {
                                    AppUtils.drawCharsColored(graphics, null, title, textX, lineY, (byte)0, titleColor);
                                }
                            }
                            lineY += 21;
                            if (tile.primaryText != null && !"".equals(tile.primaryText.trim())) {
                                AppUtils.drawCharsColored(graphics, null, "\u4f5c\u8005\uff1a" + tile.primaryText, textX, lineY, (byte)0, tile.color);
                            }
                            lineY += 21;
                            if (tile.tertiaryText != null && !"".equals(tile.tertiaryText.trim())) {
                                AppUtils.drawCharsColored(graphics, null, tile.tertiaryText, textX, lineY, (byte)2, Tile.colorFor(tile.tertiaryStyle));
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // The focus rectangle and the continuation line depend on the panel's style,
                    // not the tile type. This is why type 46, 65, 77, 92 and 97 tiles draw their
                    // own focus above.
                    switch (super.style) {
                        case 4:
                        case 5:
                        case 52: {
                            if (rowSelected) {
                                graphics.setColor(Palette.focusColor);
                                // Styles 4, 5 and 52 start the focus rectangle 25 pixels in,
                                // leaving the icon or badge column outside it.
                                graphics.drawRect(left + 25, rowY, contentWidth - 25, 21);
                                graphics.drawRect(left + 25 + 1, rowY + 1, contentWidth - 25 - 2, 19);
                                break;
                            }
                            break;
                        }
                        case 46:
                        case 65:
                        case 97: {
                            if (moreBelow) {
                                // Widens the clip to the full height so the line on the last pixel
                                // row, which the row clip left out, is visible. The line shows
                                // that more rows lie below.
                                graphics.setClip(this.x, this.y, this.width, this.height);
                                graphics.setColor(6179897);
                                graphics.drawLine(left + 5, top + this.height - 1, left + contentWidth - 1 - 5, top + this.height - 1);
                                break;
                            }
                            break;
                        }
                        case 77: {
                            if (moreBelow) {
                                graphics.setClip(this.x, this.y, this.width, this.height);
                                graphics.setColor(6179897);
                                graphics.drawLine(left + 5, top + this.height - 1, left + contentWidth - 1 - 5, top + this.height - 1);
                                break;
                            }
                            break;
                        }
                        case 72: {
                            if (rowSelected) {
                                graphics.setColor(Palette.focusColor);
                                // Style 72 rows are 44 pixels high, so its focus outline is 43
                                // high instead of 21.
                                graphics.drawRect(left, rowY, contentWidth, 43);
                                graphics.drawRect(left + 1, rowY + 1, contentWidth - 2, 41);
                                break;
                            }
                            break;
                        }
                        case 92: {
                            if (moreBelow) {
                                graphics.setClip(this.x, this.y, this.width, this.height);
                                graphics.setColor(6179897);
                                graphics.drawLine(left + 5, top + this.height - 1, left + contentWidth - 1 - 5, top + this.height - 1);
                                break;
                            }
                            break;
                        }
                        default: {
                            if (rowSelected) {
                                graphics.setColor(Palette.focusColor);
                                graphics.drawRect(left, rowY, contentWidth, 21);
                                graphics.drawRect(left + 1, rowY + 1, contentWidth - 2, 19);
                                break;
                            }
                            break;
                        }
                    }
                    // A floating info panel (style 4) is placed under the selected row, 50 pixels
                    // in. If it would run past the screen bottom, it is moved above the row
                    // instead. paint only positions it here; it is not painted by this method.
                    if (rowSelected && this.selected && this.hasInfoPanel && this.infoPanel.getStyle() == 4) {
                        this.infoPanel.setX((short)(left + 50));
                        this.infoPanel.setY((short)(rowY + this.getRowHeight() - 3));
                        if (this.infoPanel.y + this.infoPanel.height > GameState.screenHeight) {
                            this.infoPanel.setY((short)(rowY - this.infoPanel.height + 1));
                        }
                    }
                }
                // Back to the frame clip, so the scroll bar and a docked info panel are not cut by
                // the row clip.
                graphics.setClip(frameClipX, frameClipY, frameClipWidth, frameClipHeight);
                if (this.hasScrollBar()) {
                    this.scrollBar.paint(graphics);
                }
                if (this.hasInfoPanel && this.infoPanel.getStyle() != 4) {
                    this.infoPanel.paint(graphics);
                }
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                // With row selection off, focus belongs to the whole panel, so the outline is
                // drawn around the widget one pixel outside, after the caller's clip is restored.
                if (this.selected && !this.selectingRows) {
                    graphics.setColor(Palette.focusColor);
                    graphics.drawRect(this.x - 1, this.y - 1, this.width + 1, this.height + 1);
                    break;
                }
                break;
            }
        }
    }

    private boolean hasScrollBar() {
        return this.scrollBar != null;
    }

    /**
     * Appends a tile and, once the rows no longer fit, creates the scroll bar if needed and
     * updates its total and page size. For example, with 22-pixel rows and a visible height of
     * 100, the fifth item (110 > 100) brings in the bar. A null tile is ignored.
     */
    public final void addItem(final Tile tile) {
        if (tile != null) {
            this.items.addElement(tile);
            if (this.items.size() * this.getRowHeight() > this.visibleHeight()) {
                if (!this.hasScrollBar()) {
                    this.rebuildScrollBar();
                }
                this.scrollBar.setTotal((short)this.items.size());
                // The page size uses visibleRows from the last updateScrollBar; addItem does not
                // recompute it.
                this.scrollBar.pageSize = (short)this.visibleRows;
            }
        }
    }

    /**
     * Height available for rows. Default styles lose the margin on both sides, and also the docked
     * info panel's height plus one pixel when a style 1 panel is present. Framed styles use the
     * full height.
     */
    private short visibleHeight() {
        switch (super.style) {
            default: {
                if (this.hasInfoPanel) {
                    if (this.infoPanel.getStyle() == 1) {
                        return (short)(this.height - this.infoPanel.height - 1 - (Palette.margin << 1));
                    }
                    return (short)(this.height - (Palette.margin << 1));
                }
                else {
                    return (short)(this.height - (Palette.margin << 1));
                }
            }
            case 65:
            case 46:
            case 77:
            case 97:
            case 92: {
                return this.height;
            }
        }
    }

    /**
     * Width available for row drawing. Default styles subtract both margins, one pixel, and, when
     * a scroll bar exists, its minimum thumb size plus 3. Framed styles subtract only the thumb
     * size, since their rows have no margin.
     */
    private short getContentWidth() {
        switch (super.style) {
            default: {
                if (this.hasScrollBar()) {
                    return (short)(this.width - (Palette.margin << 1) - ScrollBar.minThumbSize - 3 - 1);
                }
                return (short)(this.width - (Palette.margin << 1) - 1);
            }
            case 65:
            case 46:
            case 77:
            case 97:
            case 92: {
                if (this.hasScrollBar()) {
                    return (short)(this.width - ScrollBar.minThumbSize);
                }
                return this.width;
            }
        }
    }

    /**
     * Moving the panel re-runs ensureInfoPanel, whose scale call moves a docked info panel along
     * with the list.
     */
    public final void setX(final short x) {
        super.setX(x);
        if (this.hasInfoPanel) {
            this.ensureInfoPanel();
        }
    }

    public final void setY(final short y) {
        super.setY(y);
        if (this.hasInfoPanel) {
            this.ensureInfoPanel();
        }
    }

    /**
     * A new size changes visibleRows and the scroll bar, so the layout is recomputed through
     * scale.
     */
    public final void setWidth(final short w) {
        super.setWidth(w);
        this.scale(false);
    }

    public final void setHeight(final short w) {
        super.setHeight(w);
        this.scale(false);
    }

    /**
     * Also scrolls so that the new selection is the last visible row when it is past the first
     * page. For example, selecting 7 with 4 visible rows gives scrollOffset and scrollPos 4,
     * showing rows 4 to 7. With no scroll bar, the offset is left unchanged.
     */
    public final void setSelectedIndex(final byte selectedIndex) {
        this.selectedIndex = selectedIndex;
        if (this.hasScrollBar()) {
            this.scrollBar.scrollPos = (short)(this.scrollOffset = ((this.selectedIndex >= this.visibleRows) ? (this.selectedIndex - this.visibleRows + 1) : 0));
        }
    }

    /**
     * Runs only while not paused. Flag 196608 activates the selected row, and processing then
     * continues to the movement flags. Flag 4096 moves back by one and flag 8192 moves forward by
     * one. A handled move returns early, so the base update runs only when neither move flag was
     * set or when paused.
     */
    public final void update() {
        if (!this.paused) {
            if (GameState.hasFlag(196608)) {
                MenuBuilder rowPopup = null;
                if (!this.items.isEmpty()) {
                    // A tile's own popup menu takes priority over the panel's menu handling.
                    rowPopup = ((Tile) this.items.elementAt(this.selectedIndex)).popup;
                }
                if (rowPopup != null) {
                    this.popup = rowPopup;
                }
                else {
                    this.openMenu();
                    switch (this.scene.getMenuId()) {
                        case 196616: {
                            final Packet packet = new Packet(196617);
                            // For menu 196616, the packet carries the current map id in display
                            // modes 1 and 2 and the target waypoint otherwise, followed by the
                            // selected tile's index. The screen is closed after the request is
                            // queued.
                            if (WorldMap.getInstance().displayMode == 1 || WorldMap.getInstance().displayMode == 2) {
                                packet.write(WorldMap.getInstance().currentMapId);
                            }
                            else {
                                packet.write(WorldMap.getInstance().targetWaypoint);
                            }
                            packet.write(this.getSelectedCode());
                            NetworkClient.getInstance().enqueueMessage(packet);
                            GameState.setBusy(true);
                            GameState.closeScreen();
                            break;
                        }
                        case 327737: {
                            final Packet packet = new Packet(327728);
                            // For menu 327737, the request sends the row position rather than the
                            // tile's index field.
                            packet.write(this.selectedIndex);
                            NetworkClient.getInstance().enqueueMessage(packet);
                            GameState.setBusy(true);
                            break;
                        }
                    }
                }
            }
            if (GameState.hasFlag(4096)) {
                // With no rows there is nothing to move and notifySelection is skipped.
                if (this.items.size() == 0) {
                    return;
                }
                if (this.selectingRows) {
                    // In row mode, the selection stops at 0 and sets atEdge. A successful move
                    // also restarts the marquee text animation by zeroing its offset and delay.
                    --this.selectedIndex;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = 0;
                        this.atEdge = true;
                    }
                    else {
                        AppUtils.marqueeOffset = 0;
                        AppUtils.marqueeDelay = 0;
                        this.atEdge = false;
                    }
                }
                if (this.hasScrollBar()) {
                    if (this.selectingRows) {
                        // In row mode, the view follows the selection: the offset is lowered by
                        // one when the selection moves above the scroll bar's position.
                        if (this.selectedIndex < this.scrollBar.scrollPos) {
                            --this.scrollOffset;
                        }
                    }
                    else if (--this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                        this.atEdge = true;
                    }
                    else {
                        AppUtils.marqueeOffset = 0;
                        AppUtils.marqueeDelay = 0;
                        this.atEdge = false;
                    }
                }
                this.notifySelection();
                return;
            }
            if (GameState.hasFlag(8192)) {
                if (this.items.size() == 0) {
                    return;
                }
                if (this.selectingRows) {
                    ++this.selectedIndex;
                    // In row mode, the selection stops at the last row and sets atEdge.
                    if (this.selectedIndex > this.items.size() - 1) {
                        this.selectedIndex = (byte)(this.items.size() - 1);
                        this.atEdge = true;
                    }
                    else {
                        this.atEdge = false;
                        AppUtils.marqueeOffset = 0;
                        AppUtils.marqueeDelay = 0;
                    }
                }
                if (this.hasScrollBar()) {
                    if (this.selectingRows) {
                        // The view scrolls down one row once the selection passes the last row of
                        // the scroll bar's page.
                        if (this.selectedIndex >= this.scrollBar.scrollPos + this.scrollBar.pageSize) {
                            ++this.scrollOffset;
                        }
                    }
                    else if (++this.scrollOffset > this.scrollBar.getTotal() - this.scrollBar.pageSize) {
                        this.scrollOffset = this.scrollBar.getTotal() - this.scrollBar.pageSize;
                        this.atEdge = true;
                    }
                    else {
                        AppUtils.marqueeOffset = 0;
                        AppUtils.marqueeDelay = 0;
                        this.atEdge = false;
                    }
                }
                this.notifySelection();
                return;
            }
        }
        super.update();
    }

    /**
     * Passes the list to the handler that matches the scene's menu id, so that handler can build
     * the context menu or act on the selection. It does nothing for an empty list or a missing
     * scene, and ignores other ids.
     */
    private void dispatchCommand() {
        if (this.items != null && this.items.size() > 0 && this.scene != null) {
            switch (this.scene.getMenuId()) {
                case 327689:
                case 327723: {
                    GameInputHandler.getInstance().buildMenu(this, this.scene.getMenuId());
                    break;
                }
                case 720904: {
                    ScreenManager.getInstance();
                    TeamPanel.buildMemberMenu(this);
                    break;
                }
                case 2162848: {
                    ConfigScene.getInstance().buildMenu(this);
                    break;
                }
                case 1703939: {
                    MailManager.getInstance().buildMenu(this);
                    break;
                }
                case 589825: {
                    FriendListMenu.getInstance().buildMenu(this, FriendListMenu.getInstance().tab);
                    break;
                }
                case 393236: {
                    PetMenuHandler.getInstance().handleListSelect(this);
                    break;
                }
                case 1638403:
                case 1638404:
                case 1638436:
                case 1638437:
                case 1638455: {
                    ClanActionHandler.getInstance().handleCommand(this, this.scene.getMenuId());
                    break;
                }
            }
        }
    }

    /**
     * Builds the panel's own two-entry menu only for menu 720924 when TeamPanel.members is null.
     * Otherwise it hands over to dispatchCommand. The recharge ids are sent to the pay menu and
     * then also reach dispatchCommand, which ignores them.
     */
    public final void openMenu() {
        String[] labels = null;
        int[] commandIds = null;
        int[] styles = null;
        switch (this.scene.getMenuId()) {
            case 720904: {
                ScreenManager.getInstance();
                TeamPanel.buildMemberMenu(this);
            }
            case 720924: {
                if (TeamPanel.members == null) {
                    labels = new String[] { "\u5bc6\u8bed", "\u5237\u65b0" };
                    commandIds = new int[] { 655366, 720927 };
                    styles = new int[] { 2, 3 };
                }
                break;
            }
            case 2424833:
            case 2424837:
            case 2424838:
            case 2424839:
            case 2424845:
            case 2424846: {
                RechargeController.getInstance().showPayMenu(this);
                break;
            }
        }
        if (labels != null) {
            // The arrays line up by position: each label has the matching command id and style.
            new MenuBuilder((byte)0, this).setEntries(labels, commandIds, styles);
        }
        else {
            this.dispatchCommand();
        }
    }

    /**
     * Copies the selected tile's auxText into the info panel while the widget is selected, and
     * blanks it when the widget is not. An out-of-range selection is first pulled back to the last
     * row, so removing rows cannot leave the index past the end.
     */
    public final void updateInfoText() {
        if (this.selected) {
            if (this.hasInfoPanel && this.selectedIndex >= 0 && this.items != null && this.items.size() > 0) {
                if (this.selectedIndex >= this.items.size()) {
                    this.selectedIndex = (byte)(this.items.size() - 1);
                }
                this.infoPanel.setText(((Tile) this.items.elementAt(this.selectedIndex)).auxText);
            }
        }
        else if (this.hasInfoPanel) {
            this.infoPanel.setText("");
        }
    }

    /**
     * Empties the list and rewinds the selection and scroll position to the top. The scroll bar is
     * left as it is until the next updateScrollBar.
     */
    public final void clearItems() {
        if (this.items != null) {
            this.selectedIndex = 0;
            this.scrollOffset = 0;
            this.items.removeAllElements();
            if (this.infoPanel != null) {
                this.infoPanel.setText("");
            }
        }
    }

    /**
     * Applies a style and its decoration: the listed info-panel styles get an info panel plus
     * background 4 and border 1, the framed styles get no background or border, and all others get
     * background 4 and border 1. The final scale recomputes visible rows and the scroll bar for
     * the new row height.
     */
    public final void setStyle(final short style) {
        super.setStyle(style);
        switch (super.style) {
            case 2:
            case 5:
            case 12:
            case 14:
            case 25:
            case 34:
            case 35:
            case 73:
            case 82:
            case 86:
            case 89: {
                // At the construction style, the info panel is docked (style 1, created by
                // ensureInfoPanel). A later change to an info-panel style on a panel without one
                // creates it as a floating, 120-pixel, non-wrapping tooltip instead.
                if (this.initialLayoutMode == super.style) {
                    this.showInfoPanel(true);
                }
                else if (!this.hasInfoPanel) {
                    this.showInfoPanel(true);
                    this.infoPanel.setStyle((short)4);
                    this.infoPanel.setWidth((short)120);
                    this.infoPanel.wrapText = false;
                }
                this.setBackground((short)4);
                this.setBorder((short)1);
                break;
            }
            case 46:
            case 65:
            case 77:
            case 92:
            case 97: {
                this.setBackground((short)-1);
                this.setBorder((short)-1);
                break;
            }
            default: {
                this.setBackground((short)4);
                this.setBorder((short)1);
                break;
            }
        }
        this.scale(false);
    }

    /**
     * Handles a pointer press over the panel. The scroll bar gets the touch first; otherwise the
     * rows in the same window paint uses are hit-tested. It returns false only when the selected
     * row itself was tapped, and true in every other case, including when nothing was pressed.
     */
    public final boolean handleTouch() {
        boolean tookTouch = true;
        if (GameState.isHeld(268435456)) {
            if (this.scrollBar != null && this.scrollBar.handleTouch()) {
                return true;
            }
            if (GameState.hasFlag(268435456)) {
                final short rowHeight = this.getRowHeight();
                int rowEnd = this.items.size();
                boolean moreBelow = false;
                if (rowEnd > this.visibleRows) {
                    if (this.visibleRows + this.scrollOffset < rowEnd) {
                        rowEnd = this.visibleRows + this.scrollOffset + 1;
                        moreBelow = true;
                    }
                    else {
                        rowEnd = this.visibleRows + this.scrollOffset;
                    }
                }
                // Each row's hit box starts at this.x with contentWidth and the row height, so the
                // margin inset is not applied to hit-testing.
                for (int row = this.scrollOffset; row < rowEnd; ++row) {
                    if (GameState.isPointerIn(this.x, this.y + (row - this.scrollOffset) * rowHeight, this.getContentWidth(), rowHeight)) {
                        if (this.selectedIndex != row) {
                            this.selectedIndex = (byte)row;
                            tookTouch = true;
                            // Tapping the partly visible row below selects the row above it and
                            // simulates the 8192 move. The next update then moves down one and
                            // scrolls the view so the tapped row becomes fully visible.
                            if (moreBelow && row == rowEnd - 1) {
                                --this.selectedIndex;
                                GameState.pressKey(8192);
                            }
                            this.notifySelection();
                        }
                        else {
                            tookTouch = false;
                        }
                    }
                }
            }
        }
        return tookTouch;
    }

    /**
     * Common follow-up to any selection change: restart the marquee, tell the running scene with
     * event -1 when the widget is dirty, refresh the info text, and move the scroll bar to the new
     * index.
     */
    private void notifySelection() {
        AppUtils.marqueeOffset = 0;
        if (this.dirty) {
            GameState.runningScene.onEvent(this, (byte)(-1));
        }
        this.updateInfoText();
        if (this.hasScrollBar()) {
            this.scrollBar.scrollBy((short)this.selectedIndex, this.selectingRows);
        }
    }

    /**
     * Fixed row heights per style. These must match the frame sizes drawn in paint: for example,
     * style 46 and 77 frames are 40 tall in a 42 row, and style 97 frames are 64 tall in a 66 row.
     */
    public final short getRowHeight() {
        switch (super.style) {
            default: {
                return 22;
            }
            case 65: {
                return 50;
            }
            case 46:
            case 77: {
                return 42;
            }
            case 72: {
                return 44;
            }
            case 97: {
                return 66;
            }
            case 92: {
                return 50;
            }
        }
    }

    /**
     * Recomputes visibleRows by integer division, for example 100 / 22 = 4. It builds or
     * repositions the scroll bar when items exceed that count and drops it when they fit. It then
     * resets the offset so the selection is on the last visible row, as setSelectedIndex does.
     */
    public final void updateScrollBar() {
        this.visibleRows = (byte)(this.visibleHeight() / this.getRowHeight());
        if (this.items.size() > this.visibleRows) {
            this.rebuildScrollBar();
        }
        else if (this.hasScrollBar()) {
            if (this.hasScrollBar()) {
                this.scrollBar = null;
            }
        }
        if (this.hasScrollBar()) {
            this.scrollBar.setRange((short)this.items.size(), (short)this.visibleRows, (short)(this.scrollOffset = ((this.selectedIndex >= this.visibleRows) ? (this.selectedIndex - this.visibleRows + 1) : 0)));
        }
    }

    /**
     * Creates the docked tooltip on first use (style 1, height 45, wrapping text) and then lays
     * everything out again.
     */
    public final void ensureInfoPanel() {
        if (this.infoPanel == null) {
            this.infoPanel = new Tooltip((short)0, (short)0, (short)0, (short)45, (byte)1, this.scene);
            this.infoPanel.wrapText = true;
        }
        this.scale(false);
    }

    /**
     * Lays out the list and its info panel. A docked panel is placed along the list's bottom and
     * the list's border and background are shortened to leave room for it. The scroll bar is
     * recomputed whenever an info panel exists, and otherwise only when adaptToDevice is true.
     */
    public final void scale(final boolean adaptToDevice) {
        super.scale(adaptToDevice);
        if (this.hasInfoPanel) {
            if (this.items != null && this.items.size() > 0) {
                // The selected tile's text is set before the panel is measured, so its height
                // matches the text it will show.
                this.infoPanel.setText(((Tile) this.items.elementAt(this.selectedIndex)).auxText);
            }
            if (this.infoPanel.getStyle() == 1) {
                // For example, a height of 200 with a 45-pixel panel gives listHeight 157. The
                // panel's top then lands at y + 154, overlapping the list's frame by 3 pixels.
                final short listHeight = (short)(this.height - this.infoPanel.height + 2);
                this.infoPanel.setX(this.x);
                this.infoPanel.setY((short)(this.y + listHeight - 3));
                this.infoPanel.setWidth(this.width);
                if (this.border != null) {
                    this.border.setHeight(listHeight);
                }
                if (this.background != null) {
                    this.background.setHeight(listHeight);
                }
            }
            this.updateScrollBar();
        }
        else if (adaptToDevice) {
            this.updateScrollBar();
        }
        // When this panel sits at the parent TextItem's origin (style 14, layout mode 2), the
        // border and background are stretched upward by the frame thickness to join the parent's
        // frame.
        if (!adaptToDevice && this.scene != null && this.scene.getItems().elementAt(this.parentIndex) instanceof TextItem && ((TextItem) this.scene.getItems().elementAt(this.parentIndex)).getStyle() == 14 && this.relX == 0 && this.relY == 0 && this.layoutMode == 2) {
            if (this.border != null) {
                this.border.setY((short)(this.y - Palette.panelFrame.length));
                this.border.setHeight((short)(this.height + Palette.panelFrame.length));
            }
            if (this.background != null) {
                this.background.setY((short)(this.y - Palette.panelFrame.length));
                this.background.setHeight((short)(this.height + Palette.panelFrame.length));
            }
        }
    }

    /**
     * Returns the selected tile's index field, or -1 when the list is empty; this is the code sent
     * in the 196616 request.
     */
    public final int getSelectedCode() {
        int code = -1;
        if (!this.items.isEmpty()) {
            code = ((Tile) this.items.elementAt(this.selectedIndex)).index;
        }
        return code;
    }

    /**
     * Returns the selected tile's primary text, or an empty string when the list is empty; a
     * tile's null text is returned as null.
     */
    public final String getSelectedText() {
        String primaryText = "";
        if (!this.items.isEmpty()) {
            primaryText = ((Tile) this.items.elementAt(this.selectedIndex)).primaryText;
        }
        return primaryText;
    }

    public final String getSelectedSubtext() {
        String secondaryText = "";
        if (!this.items.isEmpty()) {
            secondaryText = ((Tile) this.items.elementAt(this.selectedIndex)).secondaryText;
        }
        return secondaryText;
    }

    /**
     * A row counts as disabled when any of its three text styles is 4. An empty list reports
     * enabled.
     */
    public final boolean isSelectedEnabled() {
        boolean selectable = true;
        if (!this.items.isEmpty() && (((Tile) this.items.elementAt(this.selectedIndex)).styleIndex == 4 || ((Tile) this.items.elementAt(this.selectedIndex)).secondaryStyle == 4 || ((Tile) this.items.elementAt(this.selectedIndex)).tertiaryStyle == 4)) {
            selectable = false;
        }
        return selectable;
    }

    private void showInfoPanel(final boolean show) {
        this.hasInfoPanel = true;
        this.ensureInfoPanel();
    }

    /**
     * Places the scroll bar at the right edge. Default styles keep it inside the margins with 3
     * pixels of padding at each end and shorten it by a docked info panel's height. Framed styles
     * use the full panel height. An existing bar is moved and resized in place and its thumb
     * recomputed; otherwise a new one is created.
     */
    private void rebuildScrollBar() {
        int infoHeight = 0;
        if (this.hasInfoPanel && this.infoPanel.getStyle() == 1) {
            infoHeight = this.infoPanel.height;
        }
        int barX = 0;
        int barY = 0;
        int barHeight = 0;
        switch (super.style) {
            default: {
                barX = this.x + this.width - (Palette.margin << 1) - 3;
                barY = this.y + Palette.margin + 3;
                barHeight = this.height - (Palette.margin << 1) - infoHeight - 6;
                break;
            }
            case 65:
            case 46:
            case 77:
            case 97:
            case 92: {
                barX = this.x + this.width - 3 - Palette.margin;
                barY = this.y;
                barHeight = this.height;
                break;
            }
        }
        if (this.hasScrollBar()) {
            this.scrollBar.setX((short)barX);
            this.scrollBar.setY((short)barY);
            this.scrollBar.setHeight((short)barHeight);
            this.scrollBar.updateThumb();
        }
        else {
            this.scrollBar = new ScrollBar((short)barX, (short)barY, (short)0, (short)barHeight, (byte)0, this.scene);
        }
    }

    /**
     * The info text depends on the selected state, so it is refreshed after the base class changes
     * that state.
     */
    public final void select(final boolean on, final PanelScreen panel) {
        super.select(on, panel);
        this.updateInfoText();
    }

    public final void setSelected(final boolean selected) {
        super.setSelected(selected);
        this.updateInfoText();
    }
}

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemListPanel extends Widget {
    Vector items;
    public byte selectedIndex;
    private byte visibleRows;
    private int scrollOffset;
    boolean highlighted;
    private ScrollBar scrollBar;
    boolean selectingRows;
    public boolean atEdge;
    Tooltip infoPanel;
    boolean hasInfoPanel;
    private byte initialLayoutMode;

    public ItemListPanel(final short n, final short n2, final short n3, final short n4, final byte b, final PanelScreen c) {
        super(n, n2, n3, n4, c);
        this.infoPanel = null;
        this.hasInfoPanel = false;
        this.scrollBar = null;
        this.scrollOffset = 0;
        this.highlighted = false;
        super.style = b;
        this.focusable = this.selectingRows = true;
        this.atEdge = true;
        this.items = new Vector();
        this.selectedIndex = 0;
        this.initialLayoutMode = -1;
        this.initialLayoutMode = b;
        this.setStyle(b);
    }

    public final void paint(final Graphics graphics) {
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        graphics.setClip(((Widget) this).x, ((Widget) this).y - 1, ((Widget) this).width, ((Widget) this).height + 1);
        this.paintLabel(graphics);
        this.paintIcon(graphics);
        final Graphics graphics2 = graphics;
        final Graphics graphics3 = graphics2;
        final int clipX2 = graphics3.getClipX();
        final int clipY2 = graphics3.getClipY();
        final int clipWidth2 = graphics3.getClipWidth();
        final int clipHeight2 = graphics3.getClipHeight();
        graphics3.setClip(((Widget) this).x, ((Widget) this).y, ((Widget) this).width, ((Widget) this).height - 2);
        int inset = 0;
        switch (super.style) {
            default: {
                inset = Palette.margin;
            }
            case 65:
            case 46:
            case 77:
            case 92:
            case 97: {
                final int n = ((Widget) this).x + inset;
                final int n2 = ((Widget) this).y + inset;
                int n3 = this.items.size();
                boolean b = false;
                if (n3 > this.visibleRows) {
                    if (this.visibleRows + this.scrollOffset < n3) {
                        n3 = this.visibleRows + this.scrollOffset + 1;
                        b = true;
                    }
                    else {
                        n3 = this.visibleRows + this.scrollOffset;
                    }
                }
                final short contentWidth = this.getContentWidth();
                for (int i = this.scrollOffset; i < n3; ++i) {
                    final int n4 = n2 + (i - this.scrollOffset) * this.getRowHeight();
                    final Tile tile = (Tile) this.items.elementAt(i);
                    final boolean b2 = i == this.selectedIndex && this.selectingRows && ((Widget) this).selected;
                    final boolean enabled = ((Widget) this).enabled;
                    final int j = enabled ? 4 : (22 - GameState.fontHeight >> 1);
                    int n5 = n4 + ((j > 0) ? j : 0);
                    switch (tile.typeId) {
                        case 0:
                        case 29:
                        case 31: {
                            tile.drawText(graphics3, n + 4, contentWidth - 8, b2, enabled, this.highlighted, n5);
                            break;
                        }
                        case 1:
                        case 2: {
                            tile.drawLabel(graphics3, tile.primaryText, n + 4, contentWidth - 8, enabled, this.highlighted, n5, 0);
                            tile.drawLabel(graphics3, tile.secondaryText, n + 4, contentWidth - 8, enabled, this.highlighted, n5, 0);
                            break;
                        }
                        case 3: {
                            tile.drawLabel(graphics3, tile.primaryText, n + 4, contentWidth - 8, enabled, false, n5, 0);
                            tile.drawLabel(graphics3, tile.secondaryText, n + 4, contentWidth - 8, enabled, this.highlighted, n5, 0);
                            tile.drawLabel(graphics3, tile.tertiaryText, n + 4, contentWidth - 8, enabled, this.highlighted, n5, 0);
                            break;
                        }
                        case 4:
                        case 5: {
                            tile.badge.setX((short)(n + 4));
                            tile.badge.setY((short)(n4 + ((tile.badge.getStyle() == 2) ? 4 : 0)));
                            tile.badge.paint(graphics3);
                            tile.drawLabel(graphics3, tile.primaryText, n + 4, contentWidth - 8, enabled, this.highlighted, n5, 27);
                            tile.drawLabel(graphics3, tile.secondaryText, n + 4, contentWidth - 8, enabled, this.highlighted, n5, 0);
                            break;
                        }
                        case 72: {
                            tile.drawLabel(graphics3, tile.primaryText, n + 4, contentWidth - 8, enabled, false, n5, 0);
                            tile.drawLabel(graphics3, tile.secondaryText, n + 4, contentWidth - 8, enabled, false, n5, 0);
                            n5 += 22;
                            tile.drawLabel(graphics3, tile.tertiaryText, n + 4, contentWidth - 8, enabled, false, n5, -1);
                            if (tile.auxText != null && !"".equals(tile.auxText.trim())) {
                                int n6;
                                if (enabled) {
                                    n6 = n + 4 + (contentWidth - 8 - AppUtils.smallTextWidth(tile.auxText));
                                }
                                else {
                                    n6 = n + 4 + (contentWidth - 8 - AppUtils.gameTextWidth(tile.auxText));
                                }
                                tile.drawLabel(graphics3, tile.auxText, n6, contentWidth - 8, enabled, false, n5, -1);
                                break;
                            }
                            break;
                        }
                        case 52: {
                            GameState.rowIcons.drawTile(graphics3, n + 4 - 5, n4 - 7, tile.mark - 1);
                            tile.drawLabel(graphics3, tile.primaryText, n + 4 + 2, contentWidth - 8 - 25, enabled, this.highlighted, n5, 27);
                            break;
                        }
                        case 58: {
                            tile.drawLabel(graphics3, tile.primaryText, n + 4, contentWidth - 8, enabled, false, n5, 0);
                            if (tile.secondaryText != null && !"".equals(tile.secondaryText.trim())) {
                                if (enabled) {
                                    AppUtils.drawSmallTextColor(graphics3, tile.secondaryText, n + 4 + contentWidth - 8 - AppUtils.smallTextWidth(tile.secondaryText) - tile.overlayIcon.width - 5, n5, Tile.colorFor(tile.align));
                                    tile.overlayIcon.setX((short)(n + 4 + contentWidth - 8 - tile.overlayIcon.width));
                                    tile.overlayIcon.setY((short)n5);
                                    tile.overlayIcon.paint(graphics3);
                                }
                                else {
                                    AppUtils.drawCharsColored(graphics3, tile.lineColors, tile.secondaryWrapped, n + 4 + contentWidth - 8 - AppUtils.gameTextWidth(tile.secondaryText) - tile.overlayIcon.width - 5, n5, (byte)1, Tile.colorFor(tile.align));
                                    tile.overlayIcon.setX((short)(n + 4 + contentWidth - 8 - tile.overlayIcon.width));
                                    tile.overlayIcon.setY((short)n5);
                                    tile.overlayIcon.paint(graphics3);
                                }
                            }
                            tile.drawLabel(graphics3, tile.tertiaryText, n + 4, contentWidth - 8, enabled, this.highlighted, n5, 0);
                            break;
                        }
                        case 46: {
                            switch (tile.imageKind) {
                                case 1: {
                                    graphics3.setColor(17534);
                                    graphics3.fillRect(n + 4 + 3, n4 + 3, 35, 35);
                                    break;
                                }
                                case 2: {
                                    graphics3.setColor(4653056);
                                    graphics3.fillRect(n + 4 + 3, n4 + 3, 35, 35);
                                    break;
                                }
                            }
                            FrameUtil.drawFrame(graphics3, Palette.panelFrame, n + 4, n4, contentWidth - 1 - 8, 39);
                            FrameUtil.drawFrame(graphics3, GameState.panelFrameOverlay, n + 4, n4, contentWidth - 1 - 8, 39);
                            if (b2) {
                                graphics3.setColor(Palette.focusColor);
                                graphics3.drawRect(n + 4, n4, contentWidth - 1 - 8, 39);
                                graphics3.drawRect(n + 4 - 1, n4 - 1, contentWidth + 1 - 8, 41);
                            }
                            final int b3 = 40 - tile.badge.height >> 1;
                            tile.badge.setX((short)(n + 4 + b3));
                            tile.badge.setY((short)(n4 + b3));
                            tile.badge.paint(graphics3);
                            switch (tile.imageKind) {
                                case 1:
                                case 2: {
                                    graphics3.drawImage(tile.image, n + 4 - 1, n4 - 1, 20);
                                    break;
                                }
                            }
                            graphics3.setColor(Palette.shadowColor);
                            graphics3.drawLine(n + 4 + 40 - 3, n4 + 2, n + 4 + 40 - 3, n4 + 40 - 3);
                            graphics3.drawLine(n + 4 + 40, n4 + 20 - 1, n + 4 + contentWidth - 8 - 3, n4 + 20 - 1);
                            graphics3.drawLine(n + 4 + 40 - 1, n4 + 2, n + 4 + 40 - 1, n4 + 40 - 3);
                            graphics3.drawLine(n + 4 + 40, n4 + 20 + 1, n + 4 + contentWidth - 8 - 3, n4 + 20 + 1);
                            graphics3.setColor(Palette.lightColor);
                            graphics3.drawLine(n + 4 + 40 - 2, n4 + 1, n + 4 + 40 - 2, n4 + 40 - 2);
                            graphics3.drawLine(n + 4 + 40 - 1, n4 + 20, n + 4 + contentWidth - 8 - 2, n4 + 20);
                            final int n7 = n + 4 + 40 + 10;
                            int n8 = n5;
                            if (tile.primaryText != null && !"".equals(tile.primaryText.trim())) {
                                if (enabled) {
                                    n8 = n4 + 4;
                                    AppUtils.drawSmallTextColor(graphics3, tile.primaryText, n7, n8, tile.color);
                                }
                                else {
                                    n8 = n4 + (20 - GameState.fontHeight >> 1);
                                    AppUtils.drawCharsColored(graphics3, tile.lineColors, tile.primaryWrapped, n7, n8, (byte)0, tile.color);
                                }
                            }
                            if (tile.secondaryText != null && !"".equals(tile.secondaryText.trim())) {
                                int n9;
                                int n10;
                                short b4;
                                if (enabled) {
                                    n9 = AppUtils.smallTextWidth(tile.secondaryText);
                                    n10 = n + 4 + contentWidth - 8 - (n9 + 10);
                                    b4 = 14;
                                    AppUtils.drawSmallTextColor(graphics3, tile.secondaryText, n10, n8, 12386561);
                                }
                                else {
                                    n9 = AppUtils.gameTextWidth(tile.secondaryText);
                                    n10 = n + 4 + contentWidth - 8 - (n9 + 10);
                                    b4 = GameState.fontHeight;
                                    AppUtils.drawCharsColored(graphics3, tile.lineColors, tile.secondaryWrapped, n10, n8, (byte)1, 12386561);
                                }
                                graphics3.setColor(12386561);
                                graphics3.drawRect(n10 - 1, n8, n9 + 2, b4);
                            }
                            final String s;
                            switch (tile.state) {
                                case 0: {
                                    s = "\u4ee4\u724c";
                                    break;
                                }
                                case 1: {
                                    s = "\u5143\u5b9d";
                                    break;
                                }
                                case 2: {
                                    s = "\u91d1";
                                    break;
                                }
                                case 3: {
                                    s = "\u94f6";
                                    break;
                                }
                                case 4: {
                                    s = "\u94dc";
                                    break;
                                }
                                case 5: {
                                    s = "\u5de5\u8d44";
                                    break;
                                }
                                default: {
                                    s = "";
                                    break;
                                }
                            }
                            final String s2 = s;
                            int n11 = n + 4 + contentWidth - 8 - 14;
                            if (enabled) {
                                n11 -= AppUtils.smallTextWidth(s2);
                                n8 += 18;
                                AppUtils.drawSmallTextColor(graphics3, s2, n11, n8, Palette.valueColor);
                            }
                            else {
                                n11 -= AppUtils.gameTextWidth(s2);
                                n8 += 18;
                                graphics3.setColor(Palette.valueColor);
                                graphics3.drawString(s2, n11, n8, 20);
                            }
                            if (tile.tertiaryText != null && !"".equals(tile.tertiaryText.trim())) {
                                if (enabled) {
                                    final int n14 = n11 - (AppUtils.smallTextWidth(tile.tertiaryText) + 2);
                                    AppUtils.drawSmallTextColor(graphics3, tile.tertiaryText, n14, n8, Palette.valueColor);
                                }
                                else {
                                    final int n16 = n11 - AppUtils.gameTextWidth(tile.tertiaryText);
                                    AppUtils.drawCharsColored(graphics3, tile.lineColors, tile.tertiaryWrapped, n16, n8, (byte)2, Palette.valueColor);
                                }
                            }
                            if (tile.auxText != null && !"".equals(tile.auxText.trim())) {
                                if (GameState.currentScreen != null && (GameState.currentScreen.getMenuId() == 2424845 || GameState.currentScreen.getMenuId() == 2424846)) {
                                    final int n18 = n + 4 + 40 + 3;
                                    if (enabled) {
                                        AppUtils.drawSmallTextColor(graphics3, tile.auxText, n18, n8, Palette.noteColor);
                                    }
                                    else {
                                        AppUtils.drawCharsColored(graphics3, tile.lineColors, tile.auxWrapped, n18, n8, (byte)3, Palette.noteColor);
                                    }
                                    break;
                                }
                                int n21 = n + 4 + (contentWidth - 8 - 40 >> 1);
                                n21 += 40;
                                int smallTextWidth;
                                int n24;
                                if (enabled) {
                                    smallTextWidth = AppUtils.smallTextWidth(s2);
                                    n21 -= smallTextWidth;
                                    AppUtils.drawSmallTextColor(graphics3, s2, n21, n8, Palette.valueColor);
                                }
                                else {
                                    smallTextWidth = AppUtils.gameTextWidth(s2);
                                    n21 -= smallTextWidth;
                                    graphics3.setColor(Palette.valueColor);
                                    graphics3.drawString(s2, n21, n8, 20);
                                }
                                if (enabled) {
                                    n24 = AppUtils.smallTextWidth(tile.auxText);
                                    n21 -= n24 + 4;
                                    AppUtils.drawSmallTextColor(graphics3, tile.auxText, n21, n8, Palette.priceColor);
                                }
                                else {
                                    n24 = AppUtils.gameTextWidth(tile.auxText);
                                    n21 -= n24 + 4;
                                    AppUtils.drawCharsColored(graphics3, tile.lineColors, tile.auxWrapped, n21, n8, (byte)3, Palette.priceColor);
                                }
                                graphics3.setColor(Palette.priceColor);
                                final int n25 = n21 - 4;
                                final int n26 = n21 + n24 + 4;
                                final int n27 = n4 + 30;
                                graphics3.drawLine(n25, n27, n26, n27);
                                break;
                            }
                            break;
                        }
                        case 69: {
                            tile.badge.setX((short)(n + 4 + 5));
                            tile.badge.setY((short)(n4 + ((tile.badge.getStyle() == 2) ? 4 : 0)));
                            tile.badge.paint(graphics3);
                            tile.drawLabel(graphics3, tile.primaryText, n + 4 + 5, contentWidth - 8, enabled, true, n5, 0);
                            tile.drawNumbers(graphics3, n + 4, n4, contentWidth - 8, enabled, this.highlighted, n5);
                            break;
                        }
                        case 65: {
                            FrameUtil.drawFrame(graphics3, Palette.panelFrame, n + 4, n4, contentWidth - 1 - 8, 47);
                            FrameUtil.drawFrame(graphics3, GameState.panelFrameOverlay, n + 4, n4, contentWidth - 1 - 8, 47);
                            tile.badge.setX((short)(n + 4 + 25));
                            tile.badge.setY((short)(n4 + 26));
                            tile.badge.paint(graphics3);
                            graphics3.setColor(Palette.shadowColor);
                            graphics3.drawLine(n + 4 + 2, n4 + 20 - 1, n + 4 + contentWidth - 8 - 3, n4 + 20 - 1);
                            graphics3.drawLine(n + 4 + 2, n4 + 20 + 1, n + 4 + contentWidth - 8 - 3, n4 + 20 + 1);
                            graphics3.setColor(Palette.lightColor);
                            graphics3.drawLine(n + 4 + 2, n4 + 20, n + 4 + contentWidth - 8 - 2, n4 + 20);
                            graphics3.drawImage(GameState.dividerImage, n + 4, n4 + 20 - (GameState.dividerImage.getHeight() >> 1), 20);
                            final int n31 = n + 4 + contentWidth - 8 - GameState.dividerImage.getWidth();
                            final int n32 = n4 + 20 - (GameState.dividerImage.getHeight() >> 1);
                            AppUtils.drawImageAnchored(graphics3, GameState.dividerImage, n31, n32, 2);
                            AppUtils.drawSmallTextColor(graphics3, "\u804c\u4e1a", n + 4 + 20, n5, Palette.labelColor);
                            AppUtils.drawSmallTextColor(graphics3, "\u7b49\u7ea7", n + 4 - 20 + (contentWidth - 8 - AppUtils.smallTextWidth("\u7b49\u7ea7") >> 1), n5, Palette.labelColor);
                            AppUtils.drawSmallTextColor(graphics3, "\u6240\u5728\u5730\u56fe", n + 4 + contentWidth - 8 - AppUtils.smallTextWidth("\u6240\u5728\u5730\u56fe") - 20, n5, Palette.labelColor);
                            final int n29 = n4 + 26;
                            tile.drawLabel(graphics3, tile.primaryText, n + 4 - 20, contentWidth - 8, enabled, true, n29, 0);
                            tile.drawLabel(graphics3, tile.secondaryText, n + 4, contentWidth - 8 - 20, enabled, this.highlighted, n29, 0);
                            if (b2) {
                                graphics3.setColor(Palette.focusColor);
                                graphics3.drawRect(n + 4, n4, contentWidth - 1 - 8, 47);
                                graphics3.drawRect(n + 4 - 1, n4 - 1, contentWidth + 1 - 8, 49);
                                break;
                            }
                            break;
                        }
                        case 71: {
                            tile.drawLabel(graphics3, tile.primaryText, n + 4 + 5, contentWidth - 8, enabled, this.highlighted, n5, 0);
                            tile.drawNumbers(graphics3, n + 4, n4, contentWidth - 8, enabled, this.highlighted, n5);
                            break;
                        }
                        case 77: {
                            FrameUtil.drawFrame(graphics3, Palette.panelFrame, n + 4, n4, contentWidth - 1 - 8, 39);
                            FrameUtil.drawFrame(graphics3, GameState.panelFrameOverlay, n + 4, n4, contentWidth - 1 - 8, 39);
                            if (b2) {
                                graphics3.setColor(Palette.focusColor);
                                graphics3.drawRect(n + 4, n4, contentWidth - 1 - 8, 39);
                                graphics3.drawRect(n + 4 - 1, n4 - 1, contentWidth + 1 - 8, 41);
                            }
                            int b6 = 40 - tile.badge.height >> 1;
                            tile.badge.setX((short)(n + 4 + b6));
                            tile.badge.setY((short)(n4 + b6));
                            tile.badge.paint(graphics3);
                            if (tile.image == GameState.emptySlotImage) {
                                b6++;
                            }
                            graphics3.drawImage(tile.image, n + 4 + b6 + 2, n4 + b6 + 2, 20);
                            graphics3.setColor(Palette.shadowColor);
                            graphics3.drawLine(n + 4 + 40 - 3, n4 + 2, n + 4 + 40 - 3, n4 + 40 - 3);
                            graphics3.drawLine(n + 4 + 40, n4 + 20 - 1, n + 4 + contentWidth - 8 - 3, n4 + 20 - 1);
                            graphics3.drawLine(n + 4 + 40 - 1, n4 + 2, n + 4 + 40 - 1, n4 + 40 - 3);
                            graphics3.drawLine(n + 4 + 40, n4 + 20 + 1, n + 4 + contentWidth - 8 - 3, n4 + 20 + 1);
                            graphics3.setColor(Palette.lightColor);
                            graphics3.drawLine(n + 4 + 40 - 2, n4 + 1, n + 4 + 40 - 2, n4 + 40 - 2);
                            graphics3.drawLine(n + 4 + 40 - 1, n4 + 20, n + 4 + contentWidth - 8 - 2, n4 + 20);
                            final int n43 = n + 4 + 40 + 10;
                            int n44 = n5;
                            if (tile.primaryText != null && !"".equals(tile.primaryText.trim())) {
                                if (enabled) {
                                    n44 = n4 + 4;
                                    AppUtils.drawSmallTextColor(graphics3, tile.primaryText, n43, n44, tile.color);
                                }
                                else {
                                    n44 = n4 + (20 - GameState.fontHeight >> 1);
                                    AppUtils.drawCharsColored(graphics3, tile.lineColors, tile.primaryWrapped, n43, n44, (byte)0, tile.color);
                                }
                            }
                            if (tile.numbers != null && tile.numbers.length > 0) {
                                final int n45 = n4 + (20 - tile.overlayIcon.height >> 1);
                                final int n46 = n + 4 + contentWidth - 8 - AppUtils.smallTextWidth("\u70b9\u6570") - AppUtils.numberWidth(tile.numbers[0])[0] - 5;
                                AppUtils.drawSmallTextColor(graphics3, "\u70b9\u6570", n46 - 2, n45, Palette.labelColor);
                                final int n47 = n46 + AppUtils.smallTextWidth("\u70b9\u6570");
                                AppUtils.drawNumber(graphics3, tile.numbers[0], n47, n4 + (20 - AppUtils.numberWidth(tile.numbers[0])[1] >> 1) + 1);
                            }
                            if (tile.tertiaryText != null && !"".equals(tile.tertiaryText.trim())) {
                                final int n48 = n + 4 + 40 + 10;
                                n44 += 18;
                                if (enabled) {
                                    AppUtils.drawSmallTextColor(graphics3, tile.tertiaryText, n48, n44, Tile.colorFor((byte)7));
                                }
                                else {
                                    AppUtils.drawCharsColored(graphics3, tile.lineColors, tile.tertiaryWrapped, n48, n44, (byte)2, Tile.colorFor((byte)7));
                                }
                            }
                            break;
                        }
                        case 92: {
                            FrameUtil.drawFrame(graphics3, Palette.panelFrame, n + 4, n4, contentWidth - 1 - 8, 45);
                            FrameUtil.drawFrame(graphics3, GameState.panelFrameOverlay, n + 4, n4, contentWidth - 1 - 8, 45);
                            final int b5 = 46 - tile.badge.height >> 1;
                            tile.badge.setX((short)(n + 4 + b5));
                            tile.badge.setY((short)(n4 + b5));
                            tile.badge.paint(graphics3);
                            graphics3.setColor(Palette.shadowColor);
                            graphics3.drawLine(n + 4 + 46 - 3, n4 + 2, n + 4 + 46 - 3, n4 + 46 - 3);
                            graphics3.drawLine(n + 4 + 46, n4 + 23 - 1, n + 4 + contentWidth - 8 - 3, n4 + 23 - 1);
                            graphics3.drawLine(n + 4 + 46 - 1, n4 + 2, n + 4 + 46 - 1, n4 + 46 - 3);
                            graphics3.drawLine(n + 4 + 46, n4 + 23 + 1, n + 4 + contentWidth - 8 - 3, n4 + 23 + 1);
                            graphics3.setColor(Palette.lightColor);
                            graphics3.drawLine(n + 4 + 46 - 2, n4 + 1, n + 4 + 46 - 2, n4 + 46 - 2);
                            graphics3.drawLine(n + 4 + 46 - 1, n4 + 23, n + 4 + contentWidth - 8 - 2, n4 + 23);
                            final int n33 = n + 4 + 46 + 4;
                            if (tile.primaryText != null && !"".equals(tile.primaryText.trim())) {
                                AppUtils.drawCharsColored(graphics3, tile.lineColors, tile.primaryWrapped, n33, n4 + (23 - GameState.fontHeight >> 1) + 1, (byte)0, tile.color);
                            }
                            final int n35 = n5 + 24;
                            final int n36 = n33;
                            if (tile.numbers != null && tile.numbers.length > 0) {
                                AppUtils.drawSmallTextColor(graphics3, "\u7b49\u7ea7", n36, n35, Palette.labelColor);
                                final int n37 = n36 + (AppUtils.smallTextWidth("\u7b49\u7ea7") + 10);
                                AppUtils.drawNumber(graphics3, tile.numbers[0], n37, n35 + (23 - AppUtils.numberWidth(tile.numbers[0])[1] >> 1) - 3);
                                final int n38 = n37 + (AppUtils.numberWidth(tile.numbers[0])[0] + 17);
                                AppUtils.drawSmallTextColor(graphics3, "\u4e49\u6c14\u503c", n38, n35, Palette.labelColor);
                                final int n39 = n38 + (AppUtils.smallTextWidth("\u4e49\u6c14\u503c") + 15);
                                if (tile.numbers[1] < 0) {
                                    AppUtils.drawSmallTextColor(graphics3, "\u672a\u77e5", n39, n35, Palette.labelColor);
                                }
                                else {
                                    AppUtils.drawNumber(graphics3, tile.numbers[1], n39, n35 + (23 - AppUtils.numberWidth(tile.numbers[1])[1] >> 1) - 3);
                                }
                            }
                            if (b2) {
                                graphics3.setColor(Palette.focusColor);
                                graphics3.drawRect(n + 4, n4, contentWidth - 1 - 8, 45);
                                graphics3.drawRect(n + 4 - 1, n4 - 1, contentWidth + 1 - 8, 47);
                                break;
                            }
                            break;
                        }
                        case 68:
                        case 73: {
                            tile.drawLabel(graphics3, tile.primaryText, n + 4 + 5, contentWidth - 8, enabled, this.highlighted, n5, 0);
                            tile.drawNumbers(graphics3, n + 4, n4, contentWidth - 8, enabled, this.highlighted, n5);
                            break;
                        }
                        case 26: {
                            GameState.iconSheet.drawTile(graphics3, n + 4, n5 + 2, tile.state);
                            if (tile.layoutIndex == 1) {
                                AppUtils.drawImageAt(graphics3, GameState.markerImage, n + 4 + GameState.iconSheet.tileWidth + 2, n5 + 6);
                            }
                            tile.drawLabel(graphics3, tile.primaryText, n + 4, contentWidth - 8, enabled, true, n5, 0);
                            tile.drawLabel(graphics3, tile.secondaryText, n + 4, contentWidth - 8, enabled, this.highlighted, n5, 0);
                            break;
                        }
                        case 51: {
                            if (tile.image != null) {
                                tile.clip.drawTile(graphics3, n + 4 + 3, n4 + 5, 0);
                                Tile.iconOffset = tile.clip.tileWidth;
                            }
                            tile.badge.setX((short)(n + 4 + Tile.iconOffset + 5));
                            tile.badge.setY((short)(n4 + ((tile.badge.getStyle() == 2) ? 4 : 0)));
                            tile.badge.paint(graphics3);
                            tile.drawLabel(graphics3, tile.primaryText, n + 4, contentWidth - 8, enabled, this.highlighted, n5, 27);
                            tile.drawLabel(graphics3, tile.secondaryText, n + 4, contentWidth - 8, enabled, this.highlighted, n5, 0);
                            break;
                        }
                        case 97: {
                            FrameUtil.drawFrame(graphics3, Palette.panelFrame, n + 4, n4, contentWidth - 1 - 8, 63);
                            FrameUtil.drawFrame(graphics3, GameState.panelFrameOverlay, n + 4, n4, contentWidth - 1 - 8, 63);
                            if (b2) {
                                graphics3.setColor(Palette.focusColor);
                                graphics3.drawRect(n + 4, n4, contentWidth - 1 - 8, 63);
                                graphics3.drawRect(n + 4 - 1, n4 - 1, contentWidth + 1 - 8, 65);
                            }
                            final int n42 = n + 4 + 5;
                            int n49 = n4 + 3;
                            final String title = tile.secondaryText;
                            final int titleColor = Tile.colorFor(tile.align);
                            if (title != null && !"".equals(title.trim())) {
                                final int titleWidth = AppUtils.gameTextWidth(title);
                                final int maxWidth = contentWidth - 8 - 10;
                                if (b2) {
                                    if (maxWidth < titleWidth) {
                                        AppUtils.drawClippedColoredText(graphics3, null, title, n42, n49, maxWidth, (byte)0, (byte)3, titleColor);
                                    }
                                    else {
                                        AppUtils.drawCharsColored(graphics3, null, title, n42, n49, (byte)0, titleColor);
                                    }
                                }
                                else if (maxWidth < titleWidth) {
                                    // shorten the title with "..." until it no longer grows past the row
                                    int length = 1;
                                    while (length <= title.length()) {
                                        final int width = AppUtils.gameTextWidth(title.substring(0, length) + "...");
                                        if (width >= maxWidth) {
                                            break;
                                        }
                                        length++;
                                    }
                                    length--;
                                    AppUtils.drawCharsColored(graphics3, null, title.substring(0, length) + "...", n42, n49, (byte)0, titleColor);
                                }
                                else {
                                    AppUtils.drawCharsColored(graphics3, null, title, n42, n49, (byte)0, titleColor);
                                }
                            }
                            n49 += 21;
                            if (tile.primaryText != null && !"".equals(tile.primaryText.trim())) {
                                AppUtils.drawCharsColored(graphics3, null, "\u4f5c\u8005\uff1a" + tile.primaryText, n42, n49, (byte)0, tile.color);
                            }
                            n49 += 21;
                            if (tile.tertiaryText != null && !"".equals(tile.tertiaryText.trim())) {
                                AppUtils.drawCharsColored(graphics3, null, tile.tertiaryText, n42, n49, (byte)2, Tile.colorFor(tile.tertiaryStyle));
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    switch (super.style) {
                        case 4:
                        case 5:
                        case 52: {
                            if (b2) {
                                graphics3.setColor(Palette.focusColor);
                                graphics3.drawRect(n + 25, n4, contentWidth - 25, 21);
                                graphics3.drawRect(n + 25 + 1, n4 + 1, contentWidth - 25 - 2, 19);
                                break;
                            }
                            break;
                        }
                        case 46:
                        case 65:
                        case 97: {
                            if (b) {
                                graphics3.setClip(((Widget) this).x, ((Widget) this).y, ((Widget) this).width, ((Widget) this).height);
                                graphics3.setColor(6179897);
                                graphics3.drawLine(n + 5, n2 + ((Widget) this).height - 1, n + contentWidth - 1 - 5, n2 + ((Widget) this).height - 1);
                                break;
                            }
                            break;
                        }
                        case 77: {
                            if (b) {
                                graphics3.setClip(((Widget) this).x, ((Widget) this).y, ((Widget) this).width, ((Widget) this).height);
                                graphics3.setColor(6179897);
                                graphics3.drawLine(n + 5, n2 + ((Widget) this).height - 1, n + contentWidth - 1 - 5, n2 + ((Widget) this).height - 1);
                                break;
                            }
                            break;
                        }
                        case 72: {
                            if (b2) {
                                graphics3.setColor(Palette.focusColor);
                                graphics3.drawRect(n, n4, contentWidth, 43);
                                graphics3.drawRect(n + 1, n4 + 1, contentWidth - 2, 41);
                                break;
                            }
                            break;
                        }
                        case 92: {
                            if (b) {
                                graphics3.setClip(((Widget) this).x, ((Widget) this).y, ((Widget) this).width, ((Widget) this).height);
                                graphics3.setColor(6179897);
                                graphics3.drawLine(n + 5, n2 + ((Widget) this).height - 1, n + contentWidth - 1 - 5, n2 + ((Widget) this).height - 1);
                                break;
                            }
                            break;
                        }
                        default: {
                            if (b2) {
                                graphics3.setColor(Palette.focusColor);
                                graphics3.drawRect(n, n4, contentWidth, 21);
                                graphics3.drawRect(n + 1, n4 + 1, contentWidth - 2, 19);
                                break;
                            }
                            break;
                        }
                    }
                    if (b2 && ((Widget) this).selected && this.hasInfoPanel && this.infoPanel.getStyle() == 4) {
                        this.infoPanel.setX((short)(n + 50));
                        this.infoPanel.setY((short)(n4 + this.getRowHeight() - 3));
                        if (((Widget) this.infoPanel).y + this.infoPanel.height > GameState.screenHeight) {
                            this.infoPanel.setY((short)(n4 - this.infoPanel.height + 1));
                        }
                    }
                }
                graphics3.setClip(clipX2, clipY2, clipWidth2, clipHeight2);
                if (this.hasScrollBar()) {
                    this.scrollBar.paint(graphics);
                }
                if (this.hasInfoPanel && this.infoPanel.getStyle() != 4) {
                    this.infoPanel.paint(graphics);
                }
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                if (((Widget) this).selected && !this.selectingRows) {
                    graphics.setColor(Palette.focusColor);
                    graphics.drawRect(((Widget) this).x - 1, ((Widget) this).y - 1, ((Widget) this).width + 1, ((Widget) this).height + 1);
                    break;
                }
                break;
            }
        }
    }

    private boolean hasScrollBar() {
        return this.scrollBar != null || false;
    }

    public final void addItem(final Tile tile) {
        if (tile != null) {
            this.items.addElement(tile);
            if (this.items.size() * this.getRowHeight() > this.visibleHeight()) {
                if (!this.hasScrollBar()) {
                    this.rebuildScrollBar();
                }
                this.scrollBar.setTotal((short)this.items.size());
                this.scrollBar.pageSize = (short)this.visibleRows;
            }
        }
    }

    private short visibleHeight() {
        switch (super.style) {
            default: {
                if (this.hasInfoPanel) {
                    if (this.infoPanel.getStyle() == 1) {
                        return (short)(((Widget) this).height - this.infoPanel.height - 1 - (Palette.margin << 1));
                    }
                    return (short)(((Widget) this).height - (Palette.margin << 1));
                }
                else {
                    return (short)(((Widget) this).height - (Palette.margin << 1));
                }
            }
            case 65:
            case 46:
            case 77:
            case 97:
            case 92: {
                return ((Widget) this).height;
            }
        }
    }

    private short getContentWidth() {
        switch (super.style) {
            default: {
                if (this.hasScrollBar()) {
                    return (short)(((Widget) this).width - (Palette.margin << 1) - ScrollBar.minThumbSize - 3 - 1);
                }
                return (short)(((Widget) this).width - (Palette.margin << 1) - 1);
            }
            case 65:
            case 46:
            case 77:
            case 97:
            case 92: {
                if (this.hasScrollBar()) {
                    return (short)(((Widget) this).width - ScrollBar.minThumbSize);
                }
                return ((Widget) this).width;
            }
        }
    }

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

    public final void setWidth(final short n) {
        super.setWidth(n);
        this.scale(false);
    }

    public final void setHeight(final short n) {
        super.setHeight(n);
        this.scale(false);
    }

    public final void setSelectedIndex(final byte selectedIndex) {
        this.selectedIndex = selectedIndex;
        if (this.hasScrollBar()) {
            this.scrollBar.scrollPos = (short)(this.scrollOffset = ((this.selectedIndex >= this.visibleRows) ? (this.selectedIndex - this.visibleRows + 1) : 0));
        }
    }

    public final void update() {
        if (!((Widget) this).paused) {
            if (GameState.hasFlag(196608)) {
                MenuBuilder script = null;
                if (!this.items.isEmpty()) {
                    script = ((Tile) this.items.elementAt(this.selectedIndex)).bgSprite;
                }
                if (script != null) {
                    ((Widget) this).script = script;
                }
                else {
                    this.openMenu();
                    switch (((Widget) this).scene.getMenuId()) {
                        case 196616: {
                            final Packet packet = new Packet(196617);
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
                            final Packet packet2 = new Packet(327728);
                            packet2.write(this.selectedIndex);
                            NetworkClient.getInstance().enqueueMessage(packet2);
                            GameState.setBusy(true);
                            break;
                        }
                    }
                }
            }
            if (GameState.hasFlag(4096)) {
                if (this.items.size() == 0) {
                    return;
                }
                if (this.selectingRows) {
                    --this.selectedIndex;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = 0;
                        this.atEdge = true;
                    }
                    else {
                        AppUtils.shakeOffset = 0;
                        AppUtils.shakeCount = 0;
                        this.atEdge = false;
                    }
                }
                if (this.hasScrollBar()) {
                    if (this.selectingRows) {
                        if (this.selectedIndex < this.scrollBar.scrollPos) {
                            --this.scrollOffset;
                        }
                    }
                    else if (--this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                        this.atEdge = true;
                    }
                    else {
                        AppUtils.shakeOffset = 0;
                        AppUtils.shakeCount = 0;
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
                    if (this.selectedIndex > this.items.size() - 1) {
                        this.selectedIndex = (byte)(this.items.size() - 1);
                        this.atEdge = true;
                    }
                    else {
                        this.atEdge = false;
                        AppUtils.shakeOffset = 0;
                        AppUtils.shakeCount = 0;
                    }
                }
                if (this.hasScrollBar()) {
                    if (this.selectingRows) {
                        if (this.selectedIndex >= this.scrollBar.scrollPos + this.scrollBar.pageSize) {
                            ++this.scrollOffset;
                        }
                    }
                    else if (++this.scrollOffset > this.scrollBar.getTotal() - this.scrollBar.pageSize) {
                        this.scrollOffset = this.scrollBar.getTotal() - this.scrollBar.pageSize;
                        this.atEdge = true;
                    }
                    else {
                        AppUtils.shakeOffset = 0;
                        AppUtils.shakeCount = 0;
                        this.atEdge = false;
                    }
                }
                this.notifySelection();
                return;
            }
        }
        super.update();
    }

    private void dispatchCommand() {
        if (this.items != null && this.items.size() > 0 && ((Widget) this).scene != null) {
            switch (((Widget) this).scene.getMenuId()) {
                case 327689:
                case 327723: {
                    GameInputHandler.getInstance().buildMenu(this, ((Widget) this).scene.getMenuId());
                    break;
                }
                case 720904: {
                    ScreenManager.getInstance();
                    TeamPanel.buildChatMenu(this);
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
                    FriendListMenu.getInstance().buildMenu(this, FriendListMenu.getInstance().state);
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
                    ClanActionHandler.getInstance().handleCommand(this, ((Widget) this).scene.getMenuId());
                    break;
                }
            }
        }
    }

    public final void openMenu() {
        String[] array = null;
        int[] array2 = null;
        int[] array3 = null;
        switch (((Widget) this).scene.getMenuId()) {
            case 720904: {
                ScreenManager.getInstance();
                TeamPanel.buildChatMenu(this);
            }
            case 720924: {
                if (TeamPanel.members == null) {
                    array = new String[] { "\u5bc6\u8bed", "\u5237\u65b0" };
                    array2 = new int[] { 655366, 720927 };
                    array3 = new int[] { 2, 3 };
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
        if (array != null) {
            new MenuBuilder((byte)0, this).setEntries(array, array2, array3);
        }
        else {
            this.dispatchCommand();
        }
    }

    public final void updateInfoText() {
        if (((Widget) this).selected) {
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

    public final void setStyle(final short n) {
        super.setStyle(n);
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
                if (this.initialLayoutMode == super.style) {
                    this.showInfoPanel(true);
                }
                else if (!this.hasInfoPanel) {
                    this.showInfoPanel(true);
                    this.infoPanel.setStyle((short)4);
                    this.infoPanel.setWidth((short)120);
                    this.infoPanel.wrapText = false;
                }
                this.setLabel((short)4);
                this.setIcon((short)1);
                break;
            }
            case 46:
            case 65:
            case 77:
            case 92:
            case 97: {
                this.setLabel((short)-1);
                this.setIcon((short)-1);
                break;
            }
            default: {
                this.setLabel((short)4);
                this.setIcon((short)1);
                break;
            }
        }
        this.scale(false);
    }

    public final boolean isAnimating() {
        boolean selectedIndex = true;
        if (GameState.isHeld(268435456)) {
            if (this.scrollBar != null && this.scrollBar.isAnimating()) {
                return true;
            }
            if (GameState.hasFlag(268435456)) {
                final short rowHeight = this.getRowHeight();
                int n = this.items.size();
                boolean b = false;
                if (n > this.visibleRows) {
                    if (this.visibleRows + this.scrollOffset < n) {
                        n = this.visibleRows + this.scrollOffset + 1;
                        b = true;
                    }
                    else {
                        n = this.visibleRows + this.scrollOffset;
                    }
                }
                for (int n2 = this.scrollOffset; n2 < n; ++n2) {
                    if (GameState.isPointerIn(((Widget) this).x, ((Widget) this).y + (n2 - this.scrollOffset) * rowHeight, this.getContentWidth(), rowHeight)) {
                        if (this.selectedIndex != n2) {
                            this.selectedIndex = (byte)n2;
                            selectedIndex = true;
                            if (b && n2 == n - 1) {
                                --this.selectedIndex;
                                GameState.pressKey(8192);
                            }
                            this.notifySelection();
                        }
                        else {
                            selectedIndex = false;
                        }
                    }
                }
            }
        }
        return selectedIndex;
    }

    private void notifySelection() {
        AppUtils.shakeOffset = 0;
        if (((Widget) this).dirty) {
            GameState.runningScene.onEvent(this, (byte)(-1));
        }
        this.updateInfoText();
        if (this.hasScrollBar()) {
            this.scrollBar.scrollBy((short)this.selectedIndex, this.selectingRows);
        }
    }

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

    public final void ensureInfoPanel() {
        if (this.infoPanel == null) {
            this.infoPanel = new Tooltip((short)0, (short)0, (short)0, (short)45, (byte)1, ((Widget) this).scene);
            this.infoPanel.wrapText = true;
        }
        this.scale(false);
    }

    public final void scale(final boolean b) {
        super.scale(b);
        if (this.hasInfoPanel) {
            if (this.items != null && this.items.size() > 0) {
                this.infoPanel.setText(((Tile) this.items.elementAt(this.selectedIndex)).auxText);
            }
            if (this.infoPanel.getStyle() == 1) {
                final short n = (short)(((Widget) this).height - this.infoPanel.height + 2);
                this.infoPanel.setX(((Widget) this).x);
                this.infoPanel.setY((short)(((Widget) this).y + n - 3));
                this.infoPanel.setWidth(((Widget) this).width);
                if (((Widget) this).icon != null) {
                    ((Widget) this).icon.setHeight(n);
                }
                if (((Widget) this).label != null) {
                    ((Widget) this).label.setHeight(n);
                }
            }
            this.updateScrollBar();
        }
        else if (b) {
            this.updateScrollBar();
        }
        if (!b && ((Widget) this).scene != null && ((Widget) this).scene.getItems().elementAt(((Widget) this).parentIndex) instanceof TextItem && ((TextItem) ((Widget) this).scene.getItems().elementAt(((Widget) this).parentIndex)).getStyle() == 14 && ((Widget) this).relX == 0 && ((Widget) this).relY == 0 && ((Widget) this).layoutMode == 2) {
            if (((Widget) this).icon != null) {
                ((Widget) this).icon.setY((short)(((Widget) this).y - Palette.panelFrame.length));
                ((Widget) this).icon.setHeight((short)(((Widget) this).height + Palette.panelFrame.length));
            }
            if (((Widget) this).label != null) {
                ((Widget) this).label.setY((short)(((Widget) this).y - Palette.panelFrame.length));
                ((Widget) this).label.setHeight((short)(((Widget) this).height + Palette.panelFrame.length));
            }
        }
    }

    public final int getSelectedCode() {
        int n = -1;
        if (!this.items.isEmpty()) {
            n = ((Tile) this.items.elementAt(this.selectedIndex)).index;
        }
        return n;
    }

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

    public final boolean isSelectedEnabled() {
        boolean b = true;
        if (!this.items.isEmpty() && (((Tile) this.items.elementAt(this.selectedIndex)).styleIndex == 4 || ((Tile) this.items.elementAt(this.selectedIndex)).align == 4 || ((Tile) this.items.elementAt(this.selectedIndex)).tertiaryStyle == 4)) {
            b = false;
        }
        return b;
    }

    private void showInfoPanel(final boolean b) {
        this.hasInfoPanel = true;
        this.ensureInfoPanel();
    }

    private void rebuildScrollBar() {
        int height = 0;
        if (this.hasInfoPanel && this.infoPanel.getStyle() == 1) {
            height = this.infoPanel.height;
        }
        int n = 0;
        int n2 = 0;
        int n3 = 0;
        switch (super.style) {
            default: {
                n = ((Widget) this).x + ((Widget) this).width - (Palette.margin << 1) - 3;
                n2 = ((Widget) this).y + Palette.margin + 3;
                n3 = ((Widget) this).height - (Palette.margin << 1) - height - 6;
                break;
            }
            case 65:
            case 46:
            case 77:
            case 97:
            case 92: {
                n = ((Widget) this).x + ((Widget) this).width - 3 - Palette.margin;
                n2 = ((Widget) this).y;
                n3 = ((Widget) this).height;
                break;
            }
        }
        if (this.hasScrollBar()) {
            this.scrollBar.setX((short)n);
            this.scrollBar.setY((short)n2);
            this.scrollBar.setHeight((short)n3);
            this.scrollBar.updateThumb();
        }
        else {
            this.scrollBar = new ScrollBar((short)n, (short)n2, (short)0, (short)n3, (byte)0, ((Widget) this).scene);
        }
    }

    public final void select(final boolean b, final PanelScreen panelScreen) {
        super.select(b, panelScreen);
        this.updateInfoText();
    }

    public final void setSelected(final boolean selected) {
        super.setSelected(selected);
        this.updateInfoText();
    }
}

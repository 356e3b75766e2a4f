/*
 * Draws and drives a horizontal tab bar: a row of text items numbered with digit tiles, between a
 * left and a right arrow, with one entry selected. Selection changes are handled under flags 1024
 * and 2048. Taps, AppUtils.pickOption results and flags 16384 and 32768 feed them by calling
 * GameState.pressKey with those values. When GameState.panelPages holds pages, the bar pages
 * between them, keeping the selection in the first page's startIndex and replacing
 * GameState.currentScreen; otherwise it scrolls its own labels. Items are laid out centred by
 * style, and each position, width or style setter re-runs that layout.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class OptionBar extends Widget {
    /**
     * TextItem widgets, at most visibleCount of them; null or empty labels get no item.
     */
    private Vector items;
    /**
     * Index into labels. In paged mode it mirrors the first panel page's startIndex.
     */
    private byte selectedIndex;
    /**
     * Number of item slots shown. Selections at or past it scroll the labels.
     */
    private byte visibleCount = 0;
    private String[] labels = null;
    /**
     * Per-label flags. A flagged, unselected item alternates colour, and painting clears the flag
     * once the item is selected.
     */
    public boolean[] blinking = null;

    public OptionBar(short x, short y, short width, short height, byte visibleCount, PanelScreen parent) {
        super(x, y, width, height, parent);
        this.focusable = true;
        this.visibleCount = visibleCount;
        this.items = new Vector();

        // An x of zero or less is clamped to 0. The height is then taken from the tab image,
        // overriding the height passed in.
        if (x <= 0) {
            this.setX((short) 0);
        }

        this.setHeight((short) GameState.tabImage.getHeight());
    }

    public final void paint(Graphics g) {
        int px = -1;
        int py = -1;
        int pw = -1;
        int ph = -1;
        int blinkOffset = 0;

        // blinkOffset is 2 on one frame in four (frameCounter % 4 == 3) and 0 otherwise. It both
        // toggles the blinking colours and moves the arrows outward by 2 pixels.
        if (GameState.frameCounter % 4 > 2) {
            blinkOffset = 2;
        }

        for (int i = 0; i < this.items.size(); i++) {
            TextItem item = (TextItem) this.items.elementAt(i);

            if (this.selectedIndex == i) {
                this.blinking[i] = false;
                item.setTextColor(Palette.selectedColor);
            } else if (this.blinking[i]) {
                if (blinkOffset == 0) {
                    item.setTextColor(Palette.selectedColor);
                } else {
                    item.setTextColor(Palette.normalColor);
                }
            } else {
                item.setTextColor(Palette.normalColor);
            }

            item.paint(g);

            // The frame goes around the selected item, or around the last item when the selection
            // lies beyond the item list after scrolling. It is drawn only when both that item and
            // this bar are selected.
            if (this.selectedIndex == i || this.selectedIndex > this.items.size() - 1 && i == this.items.size() - 1) {
                if (item.selected) {
                    if (this.selected) {
                        px = item.x - 2;
                        py = item.y - 2;
                        pw = item.width + 3;
                        ph = item.height + 3;
                    }
                }
            }

            // Items are numbered with digit tiles 1 to 9, then 0 for the tenth: i = 9 gives 10,
            // which maps to 0. An eleventh item would give 11 and draw no tile.
            int tileIndex = i + 1;
            switch (tileIndex) {
            case 10:
                tileIndex = 0;
                break;
            default:
                break;
            }

            if (tileIndex <= 10) {
                TileSet tileSet = GameState.digitTiles;
                short itemX = item.x;
                short itemY = item.y;
                tileSet.drawTile(g, itemX, itemY, tileIndex);
            }
        }

        // px stays -1 when no frame target was found. A target item at an x of 2 or less also
        // yields no frame.
        if (px > 0) {
            g.setColor(Palette.frameColor);
            g.drawRect(px, py, pw, ph);
        }

        // Arrows are centred vertically, so a height of 20 and an arrow height of 10 give y + 5.
        // Each arrow sits Palette.frameColors.length pixels in from its edge, and anchor 20 is TOP
        // | LEFT.
        short arrowY = (short) (this.y + (this.height - GameState.rightArrow.getHeight() >> 1));
        int arrowInset = Palette.frameColors.length;
        short arrowWidth = (short) GameState.rightArrow.getWidth();
        g.drawImage(GameState.leftArrow, this.x + arrowInset - blinkOffset, arrowY, 20);
        g.drawImage(GameState.rightArrow, this.x + this.width - arrowInset - arrowWidth + blinkOffset, arrowY, 20);
    }

    /**
     * In paged mode the first page's startIndex is the source of truth and is copied into
     * selectedIndex before returning.
     */
    public final byte getSelectedIndex() {
        if (GameState.panelPages.size() > 0) {
            this.selectedIndex = ((PanelScreen) GameState.panelPages.elementAt(0)).startIndex;
        }

        return this.selectedIndex;
    }

    /**
     * Below visibleCount the labels stay in place and the item at index is marked selected. At or
     * past it the labels scroll so the last slot shows labels[index]: with visibleCount 4 and
     * index 5, items 0 to 3 show labels 2 to 5, and item selection is left untouched. Index
     * visibleCount - 1 rewrites the labels unshifted, restoring the first window after scrolling
     * back.
     */
    public final void setSelectedIndex(byte index) {
        if (GameState.panelPages.size() > 0) {
            ((PanelScreen) GameState.panelPages.elementAt(0)).startIndex = index;
        }

        this.selectedIndex = index;

        for (int i = 0; i < this.items.size(); i++) {
            TextItem item = (TextItem) this.items.elementAt(i);
            if (index >= this.visibleCount) {
                item.setText(this.labels[i + index - this.visibleCount + 1]);
            } else {
                if (index == this.visibleCount - 1) {
                    item.setText(this.labels[i + index - this.visibleCount + 1]);
                }

                if (index == i) {
                    item.setSelected(true);
                } else {
                    item.setSelected(false);
                }
            }
        }
    }

    public final Vector getItems() {
        return this.items;
    }

    /**
     * Clears the existing items first, since buildItems alone appends to whatever items remain.
     */
    public final void setItems(String[] labels) {
        this.items.removeAllElements();
        this.buildItems(labels);
    }

    /**
     * labels must hold at least visibleCount entries, since slots 0 to visibleCount - 1 are read.
     * The blinking flags are reset on every rebuild.
     */
    public final void buildItems(String[] labels) {
        this.labels = null;
        this.blinking = null;
        this.labels = labels;
        this.blinking = new boolean[labels.length];
        if (labels != null && labels.length > 0) {
            byte itemCount = this.visibleCount;
            int textStyle = 13;
            short spacing = 1;
            short itemWidth = TextItem.padMedium;
            // Style selects text style, slot width and spacing. Style 0 or any unknown value uses
            // 13, padMedium and 1 px; 1 uses 15, padSmall and 5 px; 2 uses 16 and padLarge; 3 uses
            // 19 and padXLarge.
            switch (style) {
            case 0:
            default:
                break;
            case 1:
                textStyle = 15;
                spacing = 5;
                itemWidth = TextItem.padSmall;
                break;
            case 2:
                textStyle = 16;
                itemWidth = TextItem.padLarge;
                break;
            case 3:
                textStyle = 19;
                itemWidth = TextItem.padXLarge;
            }

            short baseX = this.x;
            // Centres visibleCount slots. A width of 100 with four slots of 20 and spacing 1 gives
            // (100 - 84 + 1) >> 1 = 8, so slots start at x + 8, 29, 50 and 71. A slot keeps its
            // position even when its label is skipped.
            int startX = baseX + (this.width - itemCount * (itemWidth + spacing) + spacing >> 1);

            for (int i = 0; i < itemCount; i++) {
                if (labels[i] != null && !labels[i].equals("")) {
                    TextItem item = new TextItem((short) (startX + i * (itemWidth + spacing)), this.y, itemWidth, TextItem.padTiny, (byte) textStyle, labels[i], super.scene);
                    this.items.addElement(item);
                }
            }

            // Re-applies the current selection so the labels and item selection match the new
            // list.
            this.setSelectedIndex(this.selectedIndex);
        }
    }

    /**
     * When force is set, the bar itself is also rescaled, but only on a custom screen. Layout then
     * uses the actual item count rather than visibleCount, with the same centring as buildItems.
     * With no items it does nothing.
     */
    public final void scale(boolean force) {
        if (force && Widget.isCustomScreen()) {
            this.scaleX();
            this.scaleY();
            this.scaleWidth();
        }

        if (this.items != null && this.items.size() > 0) {
            int itemCount = this.items.size();
            int textStyle = 13;
            short spacing = 1;
            short itemWidth = TextItem.padMedium;
            switch (style) {
            case 0:
            default:
                break;
            case 1:
                spacing = 5;
                textStyle = 15;
                itemWidth = TextItem.padSmall;
                break;
            case 2:
                itemWidth = TextItem.padLarge;
                textStyle = 16;
                break;
            case 3:
                itemWidth = TextItem.padXLarge;
                textStyle = 19;
            }

            short baseX = this.x;
            int totalSpan = itemCount * (itemWidth + spacing) - spacing;
            int startX = baseX + (this.width - totalSpan >> 1);

            for (int i = 0; i < itemCount; i++) {
                TextItem item = (TextItem) this.items.elementAt(i);
                item.setStyle((short) textStyle);
                item.setX((short) (startX + i * (itemWidth + spacing)));
                item.setY(this.y);
            }
        }

    }

    /**
     * Each setter updates the base widget, then re-lays out the items at the new geometry.
     */
    public final void setStyle(short style) {
        super.setStyle(style);
        this.scale(false);
    }

    public final void setX(short x) {
        super.setX(x);
        this.scale(false);
    }

    public final void setY(short y) {
        super.setY(y);
        this.scale(false);
    }

    public final void setWidth(short width) {
        super.setWidth(width);
        this.scale(false);
    }

    /**
     * Consumes any touch inside the bar, returning true even when no arrow or item was hit. Each
     * arrow's hit box is the arrow image's width at the arrow's drawn x, over the full bar height.
     */
    public final boolean handleTouch() {
        if (GameState.touchEnabled && GameState.hasFlag(268435456)) {
            int leftX = this.x + Palette.frameColors.length;
            short top = this.y;
            short arrowWidth = (short) GameState.leftArrow.getWidth();
            short arrowHeight = this.height;
            if (GameState.isPointerIn(this.x, this.y, this.width, this.height)) {
                if (GameState.isPointerIn(leftX, top, arrowWidth, arrowHeight)) {
                    GameState.pressKey(1024);
                } else if (GameState.isPointerIn(this.x + this.width - Palette.frameColors.length - arrowWidth, top, arrowWidth, arrowHeight)) {
                    GameState.pressKey(2048);
                } else if (GameState.panelPages != null && GameState.panelPages.size() > 0) {
                    for (int i = 0; i < this.items.size(); i++) {
                        Widget item = (Widget) this.items.elementAt(i);
                        if (GameState.isPointerIn(item.x, item.y, item.width, item.height)) {
                            if (i < GameState.panelPages.size()) {
                                // one past the touched entry; the simulated left key steps back onto it
                                ((PanelScreen) GameState.panelPages.elementAt(0)).startIndex = (byte) (i + 1);
                                GameState.pressKey(1024);
                            }

                            return true;
                        }
                    }
                } else {
                    // Without pages, selectedIndex is set one past the tapped item so the left-key
                    // step lands on it, as in paged mode.
                    for (int i = 0; i < this.items.size(); i++) {
                        Widget item = (Widget) this.items.elementAt(i);
                        if (GameState.isPointerIn(item.x, item.y, item.width, item.height)) {
                            this.selectedIndex = (byte) (i + 1);
                            GameState.pressKey(1024);
                            return true;
                        }
                    }
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Input is first turned into left and right presses, which the flag branches below then
     * handle. A pick equal to the current selection falls through to the 16384 and 32768 checks.
     * Those act only while this bar is selected and its scene is not using its alternate position.
     */
    public final void update() {
        handleTouch();

        byte pickIndex = AppUtils.pickOption((byte) this.items.size());
        if (pickIndex >= 0 && pickIndex != this.selectedIndex) {
            if (GameState.panelPages != null && GameState.panelPages.size() > 0) {
                if (pickIndex < GameState.panelPages.size()) {
                    ((PanelScreen) GameState.panelPages.elementAt(0)).startIndex = (byte) (pickIndex + 1);
                    GameState.pressKey(1024);
                }
            } else {
                this.selectedIndex = (byte) (pickIndex + 1);
                GameState.pressKey(1024);
            }
        } else if (super.scene != null && !super.scene.useAltPosition && this.selected && GameState.hasFlag(16384)) {
            GameState.pressKey(1024);
        } else if (super.scene != null && !super.scene.useAltPosition && this.selected && GameState.hasFlag(32768)) {
            GameState.pressKey(2048);
        }

        if (GameState.hasFlag(1024)) {
            // Menu 589849 blocks paging and selection changes in both directions and also skips
            // super.update.
            if (GameState.currentScreen != null && GameState.currentScreen.getMenuId() == 589849) {
                return;
            }

            if (GameState.panelPages != null && GameState.panelPages.size() > 0) {
                // Stepping back from startIndex 3 gives page 2. setSelectedIndex writes the new
                // page number back into the first page, and the old screen is deselected. The
                // first OptionBar on the new page is then synced so its tabs show the same page.
                byte prevPage = (byte) (((PanelScreen) GameState.panelPages.elementAt(0)).startIndex - 1);
                if (prevPage >= 0) {
                    this.setSelectedIndex(prevPage);
                    GameState.currentScreen.deselectAll();
                    GameState.currentScreen = (PanelScreen) GameState.panelPages.elementAt(prevPage);

                    for (int i = 0; i < GameState.currentScreen.getItems().size(); i++) {
                        Widget widget = (Widget) GameState.currentScreen.getItems().elementAt(i);
                        if (widget instanceof OptionBar) {
                            ((OptionBar) widget).setSelectedIndex(prevPage);
                            break;
                        }
                    }

                    GameState.currentScreen.checkText();
                    super.update();
                }
                return;
            }

            // Without pages the bar scrolls its own labels and stops at 0. At the limit it returns
            // before super.update.
            this.selectedIndex--;
            if (this.selectedIndex < 0) {
                this.selectedIndex = 0;
                return;
            }
            this.setSelectedIndex(this.selectedIndex);
        } else if (GameState.hasFlag(2048)) {
            if (GameState.currentScreen != null && GameState.currentScreen.getMenuId() == 589849) {
                return;
            }

            if (GameState.panelPages != null && GameState.panelPages.size() > 0) {
                // The forward step mirrors the backward one and stops before the page count.
                byte nextPage = (byte) (((PanelScreen) GameState.panelPages.elementAt(0)).startIndex + 1);
                if (nextPage < GameState.panelPages.size()) {
                    this.setSelectedIndex(nextPage);
                    GameState.currentScreen.deselectAll();
                    GameState.currentScreen = (PanelScreen) GameState.panelPages.elementAt(nextPage);

                    for (int i = 0; i < GameState.currentScreen.getItems().size(); i++) {
                        Widget item = (Widget) GameState.currentScreen.getItems().elementAt(i);
                        if (item instanceof OptionBar) {
                            ((OptionBar) item).setSelectedIndex(nextPage);
                            break;
                        }
                    }

                    GameState.currentScreen.checkText();
                    super.update();
                }
                return;
            }

            this.selectedIndex++;
            // The upper limit is the label count, not the item count, so the selection can move
            // past the visible slots and scroll.
            if (this.selectedIndex > this.labels.length - 1) {
                this.selectedIndex = (byte) (this.labels.length - 1);
                return;
            }
            this.setSelectedIndex(this.selectedIndex);
        }

        super.update();
    }

    /**
     * Re-applying the selection after a focus change refreshes which item is marked selected.
     */
    public final void select(boolean state, PanelScreen parent) {
        super.select(state, parent);
        this.setSelectedIndex(this.selectedIndex);
    }
}

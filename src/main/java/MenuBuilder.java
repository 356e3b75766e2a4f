import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The popup menu of a widget (its {@code popup}): a column of labelled entries, each with the
 * command id that the screen's handler reads back as {@code owner.popup.entries.elementAt(index)}.
 * Kinds: 0 popup of a screen widget, 1 free list menu (GameScene.listScene, no owner),
 * 4 soft-key menu of GameMenuScreen, 5 sub-menu of another menu. A sub-menu hangs in the
 * menu's own {@code popup} and opens while the menu is paused.
 */
public final class MenuBuilder extends Widget {
    // height of one entry row
    private static final short ROW_HEIGHT = 20;

    public byte kind;
    // the widget that holds this menu as its popup (null for a free list menu)
    public Widget parentWidget;
    // command ids of the entries (Integer), read by the handlers
    public Vector entries = new Vector();
    private Vector labels = new Vector();
    // entry styles as the menus are written (2 view, 3 action, ...), kept with the entry
    private Vector styles = new Vector();
    // the selected entry
    public byte index = 0;

    public MenuBuilder(byte kind, Widget owner) {
        // A free list menu has no owner, so it gets no scene.
        super((short) 0, (short) 0, (short) 0, (short) 0, owner == null ? null : owner.scene);
        this.kind = kind;
        this.parentWidget = owner;
        if (owner != null) {
            // This replaces any popup the owner already had.
            owner.popup = this;
        } else {
            // a free list menu is the source of its own commands
            this.popup = this;
        }
    }

    public final void addEntry(String label, int commandId, int style) {
        this.labels.addElement(label);
        this.entries.addElement(new Integer(commandId));
        this.styles.addElement(new Integer(style));
        // Every added entry re-sizes and re-places the menu.
        layout();
    }

    public final void setEntries(String[] labels, int[] commandIds, int[] styles) {
        this.labels.removeAllElements();
        this.entries.removeAllElements();
        this.styles.removeAllElements();
        // The index goes back to 0 so it never points past the new list.
        this.index = 0;
        for (int i = 0; i < labels.length; i++) {
            this.labels.addElement(labels[i]);
            this.entries.addElement(new Integer(commandIds[i]));
            // With styles null every entry gets style 3. commandIds, and styles when given, need
            // at least labels.length elements.
            this.styles.addElement(new Integer(styles == null ? 3 : styles[i]));
        }
        layout();
    }

    public final void selectIndex(byte i) {
        // An index out of range is ignored and the selection stays.
        if (i >= 0 && i < this.entries.size()) {
            this.index = i;
        }
    }

    /** Closes the popup menus open on the current screen. */
    public static void closeMenu() {
        if (GameState.currentScreen != null) {
            // Nothing happens while no screen is current.
            GameState.currentScreen.deselectAll();
        }
    }

    // size from the labels; place next to the owner (soft-key menus are placed by their screen)
    private void layout() {
        // The width is at least 60 px, or the widest label plus 20 px; a 50 px label gives 70.
        int menuWidth = 60;
        for (int i = 0; i < this.labels.size(); i++) {
            int labelWidth = AppUtils.gameTextWidth((String) this.labels.elementAt(i)) + 20;
            if (labelWidth > menuWidth) {
                menuWidth = labelWidth;
            }
        }
        setWidth((short) menuWidth);
        setHeight((short) (ROW_HEIGHT * this.labels.size()));
        Widget owner = this.parentWidget;
        int px;
        int py;
        switch (this.kind) {
            case 1:
                // A free list menu is centred on the screen.
                px = GameState.screenWidth - this.width >> 1;
                py = GameState.screenHeight - this.height >> 1;
                break;
            case 4:
                // The size is kept, but the position is left to the screen.
                return;
            case 5:
                if (owner instanceof MenuBuilder) {
                    MenuBuilder menu = (MenuBuilder) owner;
                    // A sub-menu overlaps the parent's right edge by 8 px, level with the parent's
                    // selected row. A parent at y 40 with index 2 puts it at y 80.
                    px = owner.x + owner.width - 8;
                    py = owner.y + ROW_HEIGHT * menu.index;
                    break;
                }
                // fall through: a sub-menu of a plain widget sits like a popup
            default:
                if (owner == null) {
                    // Without an owner only the size changes.
                    return;
                }
                px = owner.x + 8;
                if (owner instanceof MenuItem && owner.getStyle() == 1) {
                    // the soft-key bar: the menu opens above it
                    py = owner.y - this.height;
                } else {
                    py = owner.y + owner.height;
                    // A row's height is kept free at the screen bottom; if the menu would cross
                    // it, it opens above the owner.
                    if (py + this.height > GameState.screenHeight - ROW_HEIGHT) {
                        py = owner.y - this.height;
                    }
                }
                break;
        }
        // The right edge is clamped first and the left edge last, so a menu wider than the screen
        // starts at 0. The same goes for top and bottom.
        if (px + this.width > GameState.screenWidth) {
            px = GameState.screenWidth - this.width;
        }
        if (px < 0) {
            px = 0;
        }
        if (py + this.height > GameState.screenHeight) {
            py = GameState.screenHeight - this.height;
        }
        if (py < 0) {
            py = 0;
        }
        setX((short) px);
        setY((short) py);
    }

    public final void paint(Graphics g) {
        int rows = this.labels.size();
        if (rows == 0) {
            // An empty menu draws nothing.
            return;
        }
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        AppUtils.fillRectColor(g, this.x, this.y, this.width, this.height, Palette.backColor);
        for (int i = 0; i < rows; i++) {
            int rowY = this.y + ROW_HEIGHT * i;
            int color = Palette.menuTextColor;
            if (i == this.index) {
                AppUtils.fillRectColor(g, this.x + 2, rowY + 1, this.width - 4, ROW_HEIGHT - 2, Palette.lightColor);
                color = Palette.selectedColor;
            }
            g.setFont(GameState.font);
            AppUtils.drawColoredText(g, (String) this.labels.elementAt(i), this.x + 10, rowY + (ROW_HEIGHT - GameState.fontHeight >> 1), color);
        }
        AppUtils.drawRectColor(g, this.x, this.y, this.width, this.height, Palette.frameColor);
    }

    protected final void update() {
        int count = this.entries.size();
        if (count == 0) {
            return;
        }
        if (GameState.touchEnabled && GameState.hasFlag(268435456)) {
            if (GameState.isPointerIn(this.x, this.y, this.width, this.height)) {
                // A tap on the selected row acts as a key press. A tap on another row only selects
                // it.
                byte row = (byte) ((GameState.pointerY - this.y) / ROW_HEIGHT);
                if (row == this.index) {
                    GameState.pressKey(131072);
                } else if (row < count) {
                    this.index = row;
                }
            } else if (this.kind == 0) {
                // A tap outside a widget popup presses the key whose flag the back branch below
                // tests.
                GameState.pressKey(262144);
            }
        }
        if (GameState.hasFlag(4096)) {
            // Adding count - 1 keeps the sum non-negative, so up from 0 of 5 entries wraps to 4. A
            // move returns at once, so no choice is made in the same update.
            this.index = (byte) ((this.index + count - 1) % count);
            return;
        }
        if (GameState.hasFlag(8192)) {
            this.index = (byte) ((this.index + 1) % count);
            return;
        }
        switch (this.kind) {
            case 1:
                // the list menu's handler takes both confirm and back
                if (GameState.hasFlag(196608 | 262144)) {
                    // The handler gets the menu itself, not an owner.
                    GameState.runningScene.onEvent(this, this.index);
                }
                return;
            case 4:
            case 5:
                // GameMenuScreen reads index and entries itself
                return;
            default:
                if (GameState.hasFlag(196608)) {
                    // While a sub-menu is attached, this menu ignores confirm.
                    if (this.popup == null) {
                        // a choice closes the popup first; a handler may open the next one
                        this.parentWidget.setPaused(false);
                        GameState.runningScene.onEvent(this.parentWidget, this.index);
                    }
                } else if (GameState.hasFlag(262144)) {
                    // Back closes the popup by unpausing its owner, without an event.
                    this.parentWidget.setPaused(false);
                }
                return;
        }
    }
}

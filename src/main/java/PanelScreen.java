/*
 * Hosts a list of widgets as one screen and drives painting, touch input, per-frame updates,
 * first-time help hints and backward navigation for it. paint draws every item and, on the first
 * frame, measures their joint bounds to pick a layout phase, which later decides whether popup
 * menus are centred. update first runs updateFocus for touch taps, then hands control to the
 * deepest open popup if one exists, and otherwise to the option bar, the focused widget or the
 * base class. handleKey, promptExit and update share hintBox, showHint, lastKey and menuId to
 * place hint text next to menus or the soft keys. handleSoftKey and the static goBack methods pop
 * entries off GameState.screenStack to return to an earlier screen or page group.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PanelScreen extends Widget {

	private static boolean markerEnabled = true;

    static {
        int[] colors = new int[] { 16777215, 16711680};
    }
	
    /**
     * Starts in phase 0, which tells the first paint call to measure the items' bounds and choose
     * phase 1 or 2; no hint box or centred buttons exist until paint or handleKey create them.
     */
    public PanelScreen(short x, short y, short w, short h) {
        super(x, y, w, h, null);
        this.items = new Vector();
        this.menuId = 0;
        this.startIndex = 0;
        this.text = "";
        this.hintBox = null;
        this.buttons = null;
        this.lastKey = 0;
        
        this.showHint = true;
        this.focusWidget = null;
        this.phase = 0;
        this.useAltPosition = false;
        this.lineSpacing = 10;
    }

    public final void checkText() {
        int length = this.text.length();
    }

    @Override
    public final void paint(Graphics graphics) {
        // menuHolder collects the item whose popup is open, tipWidget the selected item whose
        // tooltip goes on top, and softKeys the last item with style 1, which is treated as the
        // soft-key bar.
        Widget menuHolder = null;
        Widget tipWidget = null;
        MenuItem softKeys = null;
        // The bounds start at the screen size and zero, so the min and max tests below shrink and
        // grow them toward the real extent of the items.
        short minX = (short)GameState.screenWidth;
        short minY = (short)GameState.screenHeight;
        int maxX = 0;
        int maxY = 0;
        int count = this.items.size();
        // Compares count with the live size on each pass, so the loop stops early if painting an
        // item adds or removes items from the list.
        for (int i = 0; count == this.items.size() && i < count; ++i) {
            Widget item = (Widget)this.items.elementAt(i);
            // Bounds are measured only while phase is 0, because the phase is fixed once at the
            // end of this first paint.
            if (this.phase == 0) {
                if (minX > item.x) {
                    minX = item.x;
                }
                if (minY > item.y) {
                    minY = item.y;
                }
                if (maxX < item.x + item.width) {
                    maxX = item.x + item.width;
                }
                if (maxY < item.y + item.height) {
                    maxY = item.y + item.height;
                }
            }
            item.paint(graphics);
            // A selected paused item always wins; otherwise the first paused style-1 MenuItem is
            // kept, so a soft-key menu is used only when no selected item has its popup open.
            if (item.paused) {
                if (item.selected) {
                    menuHolder = item;
                } else if (menuHolder == null && item instanceof MenuItem && item.getStyle() == 1) {
                    menuHolder = item;
                }
            }
            if (markerEnabled && item.selected) {
                if (item instanceof InventoryGrid) {
                    tipWidget = item;
                } else if (item instanceof ProgressBarItem) {
                    tipWidget = item;
                } else if (item instanceof ItemListPanel) {
                    tipWidget = item;
                }
            }
            if (!(item instanceof MenuItem) || item.getStyle() != 1) continue;
            softKeys = (MenuItem)item;
        }
        // Resets the clip to the whole screen so tooltips and popups drawn after the items are not
        // cut off by a clip an item left behind.
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        // Tooltips are painted after every item so they show on top of neighbours painted later in
        // the list.
        if (tipWidget != null) {
            if (tipWidget instanceof InventoryGrid) {
                InventoryGrid grid = (InventoryGrid)tipWidget;
                if (grid.hasTip) {
                    grid.tooltip.paint(graphics);
                }
            } else if (tipWidget instanceof ProgressBarItem) {
                ProgressBarItem iconItem = (ProgressBarItem)tipWidget;
                iconItem.paintTooltip(graphics);
            } else if (tipWidget instanceof ItemListPanel) {
                boolean showBadgeTip;
                ItemListPanel list = (ItemListPanel)tipWidget;
                showBadgeTip = true;
                // An info panel with style 4 replaces the badge tooltip; it is drawn only when it
                // has text, but the badge tooltip is suppressed either way.
                if (list.hasInfoPanel && list.infoPanel.getStyle() == 4) {
                    if (!"".equals(list.infoPanel.getText())) {
                        list.infoPanel.paint(graphics);
                    }
                    showBadgeTip = false;
                }
                if (showBadgeTip) {
                    ProgressBarItem badge = null;
                    // The selected tile's badge is read only when the list has tiles, which keeps
                    // elementAt from failing on an empty list.
                    if (!list.items.isEmpty()) {
                        badge = ((Tile)list.items.elementAt(list.selectedIndex)).badge;
                    }
                    if (badge != null) {
                        badge.paintTooltip(graphics);
                    }
                }
            }
        }
        if (this.phase == 0) {
            // the layout covers the whole screen: switch to centred dialog mode
            if (minX == 0 && minY == 0 && maxX == (short)GameState.screenWidth && maxY == (short)GameState.screenHeight) {
                // Phase 2 builds two buttons at the same positions as the soft-key bar's first two
                // fields, so they can be repainted over the dimmed background when a popup opens.
                this.phase = 2;
                if (softKeys != null) {
                    TextItem[] buttonFields = softKeys.fields;
                    this.buttons = new TextItem[2];
                    
                    this.buttons[0] = new TextItem(buttonFields[0].x, buttonFields[0].y, (byte)12, "\u786e\u5b9a", this);
                    this.buttons[1] = new TextItem(buttonFields[1].x, buttonFields[1].y, (byte)12, "\u8fd4\u56de", this);
                }
                // In full-screen mode the panel is widened to the whole screen before the
                // background is set, so paintBackground covers every pixel later.
                if (GameState.isFullScreen()) {
                    this.setWidth(GameState.screenWidth);
                    this.setHeight(GameState.screenHeight);
                }
                
                this.setBackground((short)1);
            } else {
                this.phase = 1;
            }
        }
        // The popup is drawn only while its holder is still paused, which is the state the loops
        // above used to pick the holder.
        if (menuHolder != null && menuHolder.paused && menuHolder.popup != null) {
            if (this.phase == 2) {
                this.paintBackground(graphics);
                // Centres the popup, for example a 100-pixel-wide popup on a 240-pixel screen gets
                // x = (240 - 100) >> 1 = 70.
                menuHolder.popup.setX((short)(GameState.screenWidth - menuHolder.popup.width >> 1));
                menuHolder.popup.setY((short)(GameState.screenHeight - menuHolder.popup.height >> 1));
                if (this.buttons != null) {
                    this.buttons[0].paint(graphics);
                    this.buttons[1].paint(graphics);
                }
            }
            // Draws the whole chain of open submenus, each on top of its parent.
            this.paintChain(graphics, menuHolder.popup);
        }
        // The hint box is drawn last and is hidden while a GameState dialog is showing or when it
        // has no text.
        if (GameState.canvas.helpEnabled && this.hintBox != null && !"".equals(this.hintBox.getText()) && GameState.dialog == null) {
            this.hintBox.paint(graphics);
        }
    }

    /**
     * Paints a menu and recurses into its popup only while that menu is paused, so an open submenu
     * is drawn after its parent and the chain ends at the first menu that is not paused.
     */
    private void paintChain(Graphics graphics, MenuBuilder menu) {
        menu.paint(graphics);
        MenuBuilder subMenu = menu.popup;
        if (menu.paused && subMenu != null) {
            this.paintChain(graphics, subMenu);
        }
    }

    public final Vector getItems() {
        return this.items;
    }

    public final void addItem(Widget item) {
        this.items.addElement(item);
    }

    @Override
    protected final void updateFocus() {
        // Handles a pointer tap in three stages: an open popup blocks the rest, then the soft-key
        // bar's corners and halves turn the tap into key presses, and last a tap on a navigable
        // item moves focus or lets the focused item take the touch.
        MenuItem softKeys;
        boolean handled = false;
        if (GameState.touchEnabled && GameState.hasFlag(268435456)) {
            Widget item;
            // An open popup on the focused widget takes the tap, so the soft-key and item hit
            // tests are skipped.
            handled = this.focusWidget != null && this.focusWidget.popup != null && this.focusWidget.paused;
            softKeys = null;
            if (!handled) {
                int count = this.items.size();
                // Only the first style-1 MenuItem is used as the soft-key bar; the loop breaks on
                // it whether or not its popup is open.
                for (int i = 0; i < count; ++i) {
                    item = (Widget)this.items.elementAt(i);
                    if (!(item instanceof MenuItem) || item.getStyle() != 1) continue;
                    softKeys = (MenuItem)item;
                    if (item.paused && item.popup != null) {
                        handled = true;
                    }
                    break;
                }
            }
            // In phase 2 the soft keys stay active even with an open popup, so the centred popup
            // can still be confirmed or dismissed from the bar.
            if ((!handled || this.phase == 2) && GameState.hasFlag(268435456) && softKeys != null) {
                int barY = softKeys.y;
                int rowHeight = MenuItem.rowHeight();
                // The right soft key is the rightmost 40 pixels of the bar, one row high, and only
                // reacts when its field has text; it presses 262144, the same code update checks
                // before calling handleSoftKey.
                if (!"".equals(softKeys.fields[1].getText()) && GameState.isPointerIn(softKeys.x + softKeys.width - 40, barY, 40, rowHeight)) {
                    GameState.pressKey(262144);
                    handled = true;
                }
                // The left soft key is the leftmost 40 pixels of the bar and reacts only if the
                // right key did not take the tap.
                if (!handled && !"".equals(softKeys.fields[0].getText()) && GameState.isPointerIn(softKeys.x, barY, 40, rowHeight)) {
                    GameState.pressKey(131072);
                    handled = true;
                }
                // A paged bar splits into two halves for the paging keys; with a bar width of 240,
                // halfWidth is 120, so x from bar.x to bar.x + 119 presses 16384 and the rest
                // presses 32768, and useAltPosition records that a paging tap happened.
                if (!handled && softKeys.paged) {
                    this.useAltPosition = false;
                    int halfWidth = softKeys.width >> 1;
                    if (GameState.isPointerIn(softKeys.x, softKeys.y, halfWidth, rowHeight)) {
                        GameState.pressKey(16384);
                        handled = true;
                        this.useAltPosition = true;
                    } else if (GameState.isPointerIn(softKeys.x + halfWidth, softKeys.y, halfWidth, rowHeight)) {
                        GameState.pressKey(32768);
                        handled = true;
                        this.useAltPosition = true;
                    }
                }
            }
            if (!handled) {
                int count = this.items.size();
                for (int i = 0; i < count; ++i) {
                    item = (Widget)this.items.elementAt(i);
                    if (!item.isNavigable()) continue;
                    // An InventoryGrid in mode 18 gets 27 extra pixels of hit width to the right
                    // of its width.
                    int hitWidth = item.width;
                    if (item instanceof InventoryGrid) {
                        InventoryGrid grid = (InventoryGrid)item;
                        InventoryController.getInstance();
                        if (grid.mode == 18) {
                            hitWidth += 27;
                        }
                    }
                    if (GameState.isPointerIn(item.x, item.y, hitWidth, item.height)) {
                        // A second tap on the focused item goes to handleTouch; when the item does
                        // not take it and is not paused, the tap is turned into key 131072, which
                        // is the same code the left soft key presses.
                        if (this.focusWidget == item) {
                            boolean tookTouch = item.handleTouch();
                            if (!tookTouch) {
                                if (!item.paused && GameState.hasFlag(268435456)) {
                                    GameState.pressKey(131072);
                                }
                                return;
                            }
                            this.focusWidget.setPaused(false);
                            return;
                        }
                        if (item.isFocusable()) {
                            boolean gridOrOptions;
                            // Grids with no items or zero capacity cannot take focus, so the tap
                            // is ignored and focus stays put.
                            if (item instanceof InventoryGrid && ((InventoryGrid)item).items == null) {
                                return;
                            }
                            if (item instanceof InventoryGrid && ((InventoryGrid)item).items.capacity == 0) {
                                return;
                            }
                            if (GameState.hasFlag(268435456)) {
                                // Moves focus by deselecting the old widget before selecting the
                                // new one; grids and option lists then also get the same tap
                                // passed to handleTouch.
                                this.focusWidget.select(false, this);
                                item.select(true, this);
                                gridOrOptions = this.focusWidget instanceof InventoryGrid || this.focusWidget instanceof OptionList;
                                if (gridOrOptions) {
                                    this.focusWidget.handleTouch();
                                }
                            }
                        }
                        // Returns after the first item under the pointer, so overlapping items
                        // behind it never see the tap.
                        return;
                    }
                }
            }
        }
    }

    @Override
    public final void update() {
        // Does nothing while another displayable is on screen, so key and touch state meant for
        // the canvas is not consumed.
        if (GameState.midlet.display.getCurrent() != GameState.canvas) {
            return;
        }
        this.updateFocus();
        OptionBar optionBar = null;
        Widget menuHolder = null;
        int count = this.items.size();
        for (int i = 0; i < count; ++i) {
            Widget item = (Widget) this.items.elementAt(i);
            // Only an OptionBar seen while one of the flags in 4095 is set is kept, and the last
            // such bar wins; it then gets update instead of the focused widget.
            if (item instanceof OptionBar && GameState.hasFlag(4095)) {
                optionBar = (OptionBar)item;
            }
            if (item instanceof Refreshable) {
                ((Refreshable)item).refresh();
            }
            // Picks the popup holder the same way paint does, but a style-1 MenuItem qualifies
            // only when its popup exists.
            if (item.paused) {
                if (item.selected) {
                    menuHolder = item;
                    continue;
                }
                if (menuHolder == null && item instanceof MenuItem && item.getStyle() == 1 && item.popup != null) {
                    menuHolder = item;
                    continue;
                }
            }
        }
        // While a popup is open only the deepest open menu is updated, and the method returns
        // early, so soft keys, focus and the other hint logic wait until the popup closes.
        if (menuHolder != null) {
            Widget target = this.findFocusTarget(menuHolder);
            if (target != null) {
                target.update();
            }
            // Once the holder is no longer paused, a hint in mode 2 (the one set beside a menu
            // entry) is replaced by the soft-key hint again for these menus.
            if (!menuHolder.paused && GameState.canvas.helpEnabled && this.hintBox != null && this.hintBox.mode == 2) {
                switch (this.menuId) {
                    case 458753: {
                        switch (this.lastKey) {
                            case 327764:
                            case 327748:
                            case 327745: {
                                this.hintBox.setText("\u8bf7\u6309$\u5de6\u8f6f\u952e$\u5f39\u51fa\u83dc\u5355");
                                this.positionHint((byte)0);
                                break;
                            }
                        }
                        break;
                    }
                    case 458755:
                    case 1703942: {
                        this.hintBox.setText("\u8bf7\u6309$\u5de6\u8f6f\u952e$\u5f39\u51fa\u83dc\u5355");
                        this.positionHint((byte)0);
                    }
                }
            }
            return;
        }
        // The soft-key action runs before the focused widget updates, so a screen change made
        // there happens in the same frame.
        if (GameState.hasFlag(262144)) {
            this.handleSoftKey();
        }
        if (optionBar != null) {
            optionBar.update();
        } else if (this.focusWidget != null) {
            if (this.focusWidget instanceof InventoryGrid) {
                this.focusWidget.update();
            } else {
                // Remembers the focus so that a change made by processKeys plays the key sound
                // once.
                Widget previousFocus = this.focusWidget;
                this.focusWidget.update();
                this.focusWidget.processKeys(this);
                if (previousFocus != this.focusWidget) {
                    GameState.keySound.play();
                }
            }
        } else {
            super.update();
        }
        // showHint is cleared by promptExit, which stops this block from overwriting the exit
        // hint.
        if (GameState.canvas.helpEnabled && this.hintBox != null && this.showHint) {
            switch (this.menuId) {
                case 458753: {
                    // This menu assumes item 3 is the InventoryGrid; the hint is shown only while
                    // the cursor is on the item returned by getHintItemId, and otherwise the hint
                    // text is cleared.
                    InventoryGrid grid = (InventoryGrid)this.items.elementAt(3);
                    if (InventoryController.getInstance().getHintItemId() == grid.items.ids[grid.cursor]) {
                        switch (this.lastKey) {
                            case 327764: {
                                // showChoiceHint returns true only when no item has an open popup,
                                // and then the soft-key hint is set only if the box is still
                                // empty, so an existing hint is kept.
                                if (this.showChoiceHint(458754, "\u8bf7\u9009\u4e2d$\u4f7f\u7528$\u9879\uff0c\u6309$\u5de6\u8f6f\u952e$\u8fdb\u884c\u62bd\u5956") && "".equals(this.hintBox.getText())) {
                                    this.hintBox.setText("\u8bf7\u6309$\u5de6\u8f6f\u952e$\u5f39\u51fa\u83dc\u5355");
                                    this.positionHint((byte)0);
                                }
                                break;
                            }
                            case 327748: {
                                if (this.showChoiceHint(458754, "\u8bf7\u9009\u4e2d$\u4f7f\u7528$\u9879\uff0c\u6309$\u5de6\u8f6f\u952e$\u6253\u5f00\u793c\u5305") && "".equals(this.hintBox.getText())) {
                                    this.hintBox.setText("\u8bf7\u6309$\u5de6\u8f6f\u952e$\u5f39\u51fa\u83dc\u5355");
                                    this.positionHint((byte)0);
                                }
                                break;
                            }
                            case 327745: {
                                if (this.showChoiceHint(458754, "\u8bf7\u9009\u4e2d$\u4f7f\u7528$\u9879\uff0c\u6309$\u5de6\u8f6f\u952e$\u5b75\u5316\u5ba0\u7269") && "".equals(this.hintBox.getText())) {
                                    this.hintBox.setText("\u8bf7\u6309$\u5de6\u8f6f\u952e$\u5f39\u51fa\u83dc\u5355");
                                    this.positionHint((byte)0);
                                }
                                break;
                            }
                        }
                        break;
                    }
                    this.hintBox.setText("");
                    break;
                }
                case 458755: {
                    InventoryController.getInstance();
                    InventoryGrid grid = (InventoryGrid)this.items.elementAt(3);
                    if (InventoryController.getInstance().getHintItemId() == grid.items.ids[grid.cursor]) {
                        if (this.showChoiceHint(917509, "\u8bf7\u9009\u4e2d$\u88c5\u5907$\u9879\uff0c\u6309$\u5de6\u8f6f\u952e$\u7a7f\u4e0a\u88c5\u5907") && "".equals(this.hintBox.getText())) {
                            this.hintBox.setText("\u8bf7\u6309$\u5de6\u8f6f\u952e$\u5f39\u51fa\u83dc\u5355");
                            this.positionHint((byte)0);
                        }
                        break;
                    }
                    this.hintBox.setText("");
                    break;
                }
                case 1703939: {
                    // This menu assumes item 6 is the tab bar and shows hints only on tab 1; with
                    // no popup open it either points at the left soft key when the list has focus
                    // or places a hint beside item 4 to direct the player to the list.
                    OptionBar tabBar = (OptionBar)this.items.elementAt(6);
                    if (tabBar.getSelectedIndex() == 1) {
                        if (this.showChoiceHint(1703942, "\u8bf7\u9009\u4e2d$\u67e5\u770b$\u9879\uff0c\u6309$\u5de6\u8f6f\u952e$\u67e5\u770b\u90ae\u4ef6")) {
                            if (this.focusWidget instanceof ItemListPanel) {
                                this.hintBox.setText("\u8bf7\u6309$\u5de6\u8f6f\u952e$\u5f39\u51fa\u83dc\u5355");
                                this.positionHint((byte)0);
                            } else {
                                this.hintBox.setText("\u8bf7\u6309$\u4e0b\u65b9\u5411\u952e$\u9009\u4e2d\u90ae\u4ef6\u5217\u8868\u63a7\u4ef6");
                                this.positionHint((byte)3);
                                Widget mailList = (Widget)this.items.elementAt(4);
                                // Places the hint 7 pixels right and 36 pixels below the top-left
                                // corner of the list widget, inside its area.
                                this.hintBox.setX((short)(mailList.x + 7));
                                this.hintBox.setY((short)(mailList.y + 36));
                            }
                        }
                        break;
                    }
                    this.hintBox.setText("");
                    break;
                }
                case 1703942: {
                    this.showChoiceHint(1703949, "\u8bf7\u9009\u4e2d$\u6536\u53d6$\u9879\uff0c\u6309$\u5de6\u8f6f\u952e$\u6536\u53d6\u9644\u4ef6");
                }
            }
        }
    }

    /**
     * Finds the first paused item, assumes its popup exists, highlights the entry whose value
     * equals commandId and puts the hint to the right of that entry; returns false after handling
     * that item and true when no item is paused.
     */
    private boolean showChoiceHint(int commandId, String hint) {
        int count = this.items.size();
        for (int i = 0; i < count; ++i) {
            Widget item = (Widget)this.items.elementAt(i);
            if (!item.paused) continue;
            MenuBuilder menu = item.popup;
            // In phase 2 the menu is centred first, so the hint is placed relative to where paint
            // will draw it.
            if (this.phase == 2) {
                menu.setX((short)(GameState.screenWidth - menu.width >> 1));
                menu.setY((short)(GameState.screenHeight - menu.height >> 1));
            }
            byte entry = 0;
            while (entry < menu.entries.size()) {
                // Entries are compared through their string form parsed as a long; when no entry
                // matches, the loop ends with entry equal to the entry count.
                int entryId = (int)Long.parseLong("" + menu.entries.elementAt(entry));
                if (entryId == commandId) break;
                ++entry;
            }
            menu.selectIndex(entry);
            // The hint sits past the menu's right edge by the arrow image width less 3 pixels.
            this.hintBox.setX((short)(menu.x + menu.width + GameState.arrowImage.getWidth() - 3));
            // Each entry is taken as 20 pixels tall, so with menu.y 50, entry 1 and lineSpacing 10
            // the hint top is 50 + 40 - 10 = 80.
            this.hintBox.setY((short)(menu.y + 20 * (entry + 1) - this.lineSpacing));
            this.hintBox.setText(hint);
            // Mode 2 marks the hint as attached to a menu entry, which update uses to swap it back
            // to the soft-key hint once the menu closes.
            this.hintBox.mode = 2;
            return false;
        }
        return true;
    }

    /**
     * Shows the hint telling the player to press the right soft key to leave, except on the two
     * inventory menus when the grid cursor is not on the hinted item; it also clears showHint so
     * update stops replacing this text.
     */
    public final void promptExit() {
        int showExit;
        if (GameState.canvas.helpEnabled && this.hintBox != null) {
            // Defaults to showing the exit hint; only the inventory menus below can turn it off.
            showExit = 1;
            switch (this.menuId) {
                case 458753: {
                    switch (this.lastKey) {
                        case 327745:
                        case 327748:
                        case 327764: {
                            InventoryGrid grid = (InventoryGrid)this.items.elementAt(3);
                            showExit = InventoryController.getInstance().getHintItemId() == grid.items.ids[grid.cursor] ? 1 : 0;
                            break;
                        }
                    }
                    break;
                }
                case 458755: {
                    InventoryController.getInstance();
                    InventoryGrid grid = (InventoryGrid)this.items.elementAt(3);
                    showExit = InventoryController.getInstance().getHintItemId() == grid.items.ids[grid.cursor] ? 1 : 0;
                    break;
                }
            }
            if (showExit != 0) {
                this.showHint = false;
                this.hintBox.setText("\u8bf7\u6309$\u53f3\u8f6f\u952e$\u9000\u51fa\u754c\u9762");
                this.positionHint((byte)1);
            }
        }
    }

    /**
     * Stores the hint mode and, when item 2 is the style-1 soft-key bar, places the box above the
     * bar's left end (mode 0) or right end (mode 1); other modes only record the mode.
     */
    private void positionHint(byte mode) {
        Widget bar;
        if (this.hintBox != null) {
            this.hintBox.mode = mode;
            bar = (Widget)this.items.elementAt(2);
            if (bar instanceof MenuItem && bar.getStyle() == 1) {
                switch (this.hintBox.mode) {
                    case 0: {
                        this.hintBox.setX((short)(bar.x + 20));
                        // Sits the box lineSpacing pixels above the bar; with bar.y 300, height 40
                        // and spacing 10 the top is 250.
                        this.hintBox.setY((short)(bar.y - this.hintBox.height - this.lineSpacing));
                        break;
                    }
                    case 1: {
                        // Right-aligns the box 20 pixels from the bar's right edge; a 240-wide bar
                        // at x 0 and an 80-wide box give x 140.
                        this.hintBox.setX((short)(bar.x + bar.width - this.hintBox.width - 20));
                        this.hintBox.setY((short)(bar.y - this.hintBox.height - this.lineSpacing));
                    }
                }
            }
        }
    }

    /**
     * Walks down the popup chain while menus are paused and returns the first menu that is not
     * paused, or the widget itself when it has no popup.
     */
    private Widget findFocusTarget(Widget widget) {
        MenuBuilder menu;
        if ((menu = widget.popup) != null) {
            if (menu.paused) {
                return this.findFocusTarget(menu);
            }
            // When a flag in 196608 is set and this menu has its own popup, the menu is set paused
            // and null is returned, so no widget updates this frame and the submenu opens next
            // frame.
            if (GameState.hasFlag(196608) && menu.popup != null) {
                menu.setPaused(true);
                return null;
            }
            return menu;
        }
        return widget;
    }

    public final void handleSoftKey() {
        // Soft-key actions run only in state 6 with a current screen; otherwise the key is
        // ignored.
        boolean inGame = GameState.getState() == 6;
        if (inGame && GameState.currentScreen != null) {
            // leave defaults to true, so every menu not listed, and each case that does not clear
            // it, returns to the previous screen after its cleanup.
            boolean leave = true;
            PanelScreen previous = null;
            // The switch reads the menu id of GameState.currentScreen, not of this panel, while
            // some cases still read this panel's items.
            switch (GameState.currentScreen.menuId) {
                case 1703937: 
                case 1703952: {
                    MailManager.getInstance().clearState();
                    InventoryController.getInstance().resetTradeState();
                    break;
                }
                case 458754: {
                    InventoryController inventory;
                    // Assumes item 3 of this panel is a Tooltip; style 66 switches the inventory
                    // back to mode 0, and the screen stays open.
                    Tooltip info = (Tooltip)this.items.elementAt(3);
                    if (info.getStyle() == 66) {
                        inventory = InventoryController.getInstance();
                        InventoryController.getInstance();
                        inventory.switchMode((byte)0);
                    }
                    leave = false;
                    break;
                }
                case 393264: {
                    leave = false;
                    break;
                }
                case 720931: {
                    NetworkClient.getInstance().enqueueId(720912);
                    break;
                }
                case 2162848: {
                    // Reads the grid and option bar at fixed indexes 3 and 4 of the inventory
                    // scene and resets the grid to mode 0 before the screen is left.
                    InventoryGrid grid = (InventoryGrid)InventoryController.currentScene.items.elementAt(3);
                    OptionBar optionBar = (OptionBar)InventoryController.currentScene.items.elementAt(4);
                    InventoryController.getInstance();
                    grid.mode = 0;
                    InventoryController.getInstance();
                    InventoryController.applyGridState(optionBar, grid, (byte)0);
                    break;
                }
                case 1376260: {
                    NetworkClient.getInstance().enqueueId(1376259);
                    InventoryController.getInstance().resetTradeState();
                    break;
                }
                case 393248: {
                    // Restores seven values saved under a record name built from the player id, so
                    // leaving the screen drops unsaved changes; nothing changes when no record
                    // exists.
                    short[] saved = AppUtils.loadShortArray("showsetup" + PlayerCharacter.getInstance().getId(), 7);
                    if (saved != null) {
                        GameState.levelBase = saved[0];
                        GameState.levelA = (byte)saved[1];
                        GameState.levelB = (byte)saved[2];
                        GameState.levelC = (byte)saved[3];
                        GameState.levelD = (byte)saved[4];
                        GameState.levelE = (byte)saved[5];
                        GameState.levelF = (byte)saved[6];
                    }
                    break;
                }
                case 458757:
                case 458762: {
                    InventoryController.getInstance().setPendingCommand(0);
                    break;
                }
                case 393254: {
                    // Same restore as above for the five values saved under the netsetup record.
                    short[] saved = AppUtils.loadShortArray("netsetup" + PlayerCharacter.getInstance().getId(), 5);
                    if (saved != null) {
                        GameState.netA = (byte)saved[0];
                        GameState.netB = (byte)saved[1];
                        GameState.netC = (byte)saved[2];
                        GameState.netD = (byte)saved[3];
                        GameState.netE = (byte)saved[4];
                    }
                    break;
                }
                case 1703942: {
                    // Sends a packet with the mail mode and selected index and marks the game busy
                    // before leaving.
                    Packet packet = new Packet(1703988);
                    packet.write(MailManager.mode);
                    packet.write(MailManager.getInstance().selectedIndex);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    GameState.setBusy(true);
                    break;
                }
                case 1638412: {
                    // Goes back here and then clears leave, so only one goBack happens before the
                    // request is sent.
                    PanelScreen.goBack();
                    Packet packet = new Packet(1638404);
                    AppUtils.writePage(packet);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    GameState.setBusy(true);
                    leave = false;
                    break;
                }
                case 1638495: {
                    NetworkClient.getInstance().enqueueId(1638495);
                    break;
                }
                case 1179649: 
                case 458753: {
                    // With a chat view whose draft is not ready, the soft key returns to the chat
                    // view instead and marks its draft ready; otherwise the inventory decides
                    // whether leaving is allowed.
                    if (ChatChannel.activeView == null || ChatChannel.activeView.draftReady) {
                        leave = InventoryController.getInstance().canLeaveScreen();
                    } else {
                        PanelScreen.goBack();
                        ChatChannel.activeView.draftReady = true;
                        leave = false;
                        if (ChatChannel.privateInput) {
                            ChatChannel.activeView.show(true);
                        } else {
                            ChatChannel.activeView.show(false);
                        }
                    }
                    // Trade items are kept only when the screen on top of the stack is a
                    // PanelScreen with menu id 1703937; in every other case they are cleared.
                    if (GameState.screenStack != null && GameState.screenStack.size() > 0 && GameState.screenStack.elementAt(GameState.screenStack.size() - 1) instanceof PanelScreen && (previous = (PanelScreen)GameState.screenStack.elementAt(GameState.screenStack.size() - 1)).menuId == 1703937) break;
                    InventoryController.getInstance().clearTradeItems();
                    break;
                }
                case 1310726: 
                case 1310727: {
                    Packet packet = new Packet(1310723);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    break;
                }
                case 393458: {
                    PanelScreen.goBack();
                    ChatChannel.activeView.draftReady = true;
                    leave = false;
                    if (ChatChannel.privateInput) {
                        ChatChannel.activeView.show(true);
                    } else {
                        ChatChannel.activeView.show(false);
                    }
                    break;
                }
                case 327731: {
                    Packet packet = new Packet(327749);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    WorldMap.resetRoute();
                    break;
                }
                case 262170: {
                    AutoHangSettings.getInstance().commit();
                    break;
                }
                case 327761: {
                    PanelScreen.goBack();
                    ChatChannel.activeView.draftReady = true;
                    leave = false;
                    if (ChatChannel.privateInput) {
                        ChatChannel.activeView.show(true);
                    } else {
                        ChatChannel.activeView.show(false);
                    }
                    break;
                }
                case 327737: {
                    // The screen stays open only when the current selection is 431.
                    if (GameInputHandler.getInstance().getSelection() != 431) break;
                    leave = false;
                    break;
                }
                case 1572870: {
                    Packet packet = new Packet(1572872);
                    packet.write(ScreenManager.getInstance().hud.encodeSlots());
                    NetworkClient.getInstance().enqueueMessage(packet);
                    ScreenManager.getInstance().hud.dirty = false;
                    if (GameState.hotkeyBackup != null) {
                        GameState.hotkeyBackup = null;
                    }
                    ScreenManager.getInstance().hud.updateHelperSlot();
                    InventoryController.getInstance().resetTradeState();
                    break;
                }
                case 1572873: {
                    ScreenManager.getInstance().hud.sendSlots();
                    // Closes the screen itself and opens a dialog whose command is 1572870, the
                    // menu id handled above.
                    GameState.closeScreen();
                    AutoHangSettings.getInstance().commit();
                    GameDialog.openDialog((byte)0, "\u6e29\u99a8\u63d0\u793a", "\u662f\u5426\u7acb\u5373\u5c06\u81ea\u5b9a\u4e49\u653b\u51fb\u6309\u952e\u8bbe\u7f6e\u5230\u5feb\u6377\u952e", "\u786e\u5b9a", "\u53d6\u6d88", 1572870, -1);
                    break;
                }
            }
            if (leave) {
                PanelScreen.goBack();
            }
        }
    }

    /**
     * Pops entries off the screen stack until it finds one to show: a PanelScreen other than the
     * current one, or a page Vector that is not the active group and does not hold the current
     * screen; the page shown is the one at the first page's startIndex. Any other entry type stops
     * the walk without closing, and an empty stack closes the screen. Help hints are switched off
     * first.
     */
    public static final void goBack() {
        GameState.canvas.helpEnabled = false;
        int index = GameState.screenStack.size();
        while (index > 0) {
            Object entry = GameState.screenStack.elementAt(--index);
            GameState.screenStack.removeElementAt(index);
            if (entry instanceof PanelScreen) {
                // The current screen itself is skipped, so popping the panel being left does not
                // leave it shown.
                if (GameState.currentScreen == entry) continue;
                GameState.clearScreen();
                GameState.currentScreen = (PanelScreen)entry;
                GameState.currentScreen.checkText();
                return;
            }
            if (!(entry instanceof Vector)) {
                return;
            }
            // The active page group is skipped, as is a group holding the current screen, so going
            // back leaves the current set of pages.
            if (GameState.panelPages == entry) continue;
            Vector pages = (Vector)entry;
            boolean otherPages = true;
            int i = 0;
            while (i < pages.size()) {
                if (GameState.currentScreen == pages.elementAt(i)) {
                    otherPages = false;
                    break;
                }
                ++i;
            }
            if (!otherPages) continue;
            PanelScreen first = (PanelScreen)pages.elementAt(0);
            GameState.panelPages = pages;
            GameState.currentScreen = (PanelScreen)pages.elementAt(first.startIndex);
            GameState.currentScreen.checkText();
            return;
        }
        GameState.closeScreen();
    }

    /**
     * Pops exactly one stack entry and shows it without the skipping goBack does; an entry of any
     * other type is dropped without changing the screen, and only an empty stack closes the
     * screen.
     */
    public static void goBackOnce() {
        int index = GameState.screenStack.size();
        if (index > 0) {
            Object entry = GameState.screenStack.elementAt(--index);
            GameState.screenStack.removeElementAt(index);
            if (entry instanceof PanelScreen) {
                GameState.clearScreen();
                GameState.currentScreen = (PanelScreen)entry;
                GameState.currentScreen.checkText();
                return;
            }
            if (entry instanceof Vector) {
                Vector pages = (Vector)entry;
                PanelScreen first = (PanelScreen)pages.elementAt(0);
                GameState.panelPages = pages;
                GameState.currentScreen = (PanelScreen)pages.elementAt(first.startIndex);
                GameState.currentScreen.checkText();
                return;
            }
        } else {
            GameState.closeScreen();
        }
    }

    /**
     * Sets every item not paused, which closes any popup menus they hold.
     */
    public final void deselectAll() {
        for (int i = 0; i < this.items.size(); ++i) {
            ((Widget)this.items.elementAt(i)).setPaused(false);
        }
    }

    public final int getMenuId() {
        return this.menuId;
    }

    public final void setMenuId(int id) {
        this.menuId = id;
    }

    /**
     * Shows a first-time help hint for a key in helpKeys, using a per-player record of which help
     * keys were already shown; an unknown key or a repeat turns help mode off.
     */
    public final void handleKey(int key) {
        boolean proceed;
        if (GameState.canvas.helpEnabled) {
            proceed = false;
            for (int i = 0; i < this.helpKeys.length; ++i) {
                if (key != this.helpKeys[i]) continue;
                proceed = true;
                break;
            }
            if (proceed) {
                proceed = true;
                String recordName = "game_help" + PlayerCharacter.getInstance().getId();
                // The record holds up to helpKeys.length key codes, with zero or negative values
                // marking free slots.
                int[] shownKeys = AppUtils.loadIntArray(recordName, this.helpKeys.length);
                // set when the help for this key is already stored as shown
                boolean seen = false;
                if (shownKeys != null) {
                    int i;
                    int slot;
                    // clear stored entries that are no longer help keys
                    for (slot = 0; slot < shownKeys.length; ++slot) {
                        // In this loop proceed means "not found in helpKeys"; it is set true again
                        // after each match, so it is true when the loop ends.
                        if (shownKeys[slot] <= 0) continue;
                        for (i = 0; i < shownKeys.length; ++i) {
                            if (shownKeys[slot] != this.helpKeys[i]) continue;
                            proceed = false;
                            break;
                        }
                        if (proceed) {
                            shownKeys[slot] = 0;
                            continue;
                        }
                        proceed = true;
                    }
                    for (slot = 0; slot < shownKeys.length; ++slot) {
                        if (shownKeys[slot] != key) continue;
                        seen = true;
                        break;
                    }
                    if (!seen) {
                        // The key goes into the first free slot; when all slots are full it is not
                        // recorded, but the array is still saved and the hint still shows.
                        for (slot = 0; slot < shownKeys.length; ++slot) {
                            if (shownKeys[slot] > 0) continue;
                            shownKeys[slot] = key;
                            break;
                        }
                    }
                } else {
                    shownKeys = new int[this.helpKeys.length];
                    shownKeys[0] = key;
                }
                // A key already seen is not saved again and its hint is skipped, which turns help
                // off below.
                if (seen) {
                    proceed = false;
                } else {
                    AppUtils.saveInts(shownKeys, recordName);
                }
                if (proceed) {
                    this.showHint = true;
                    // A new 80-pixel-wide box is made each time, so positionHint places it from
                    // scratch.
                    this.hintBox = new Tooltip((short)0, (short)0, (short)80, (short)0, (byte)5, null);
                    switch (key) {
                        case 327764:
                        case 327748:
                        case 327745: {
                            // These three keys fall through to the next case after storing
                            // lastKey, so they get the same soft-key hint, and update uses lastKey
                            // to choose their hint text.
                            this.lastKey = key;
                        }
                        case 458755: {
                            this.hintBox.setText("\u8bf7\u6309$\u5de6\u8f6f\u952e$\u5f39\u51fa\u83dc\u5355");
                            this.positionHint((byte)0);
                            break;
                        }
                        case 1703942: {
                            int count = this.items.size();
                            // hasConfirmed stays true only when no ProgressBarItem holds an image;
                            // then the exit hint is shown instead of the menu hint.
                            this.hasConfirmed = true;
                            for (int j = 0; j < count; ++j) {
                                Widget item = (Widget)this.items.elementAt(j);
                                if (!(item instanceof ProgressBarItem) || ((ProgressBarItem)item).image == null) continue;
                                this.hasConfirmed = false;
                                break;
                            }
                            if (this.hasConfirmed) {
                                this.promptExit();
                                return;
                            }
                            this.hintBox.setText("\u8bf7\u6309$\u5de6\u8f6f\u952e$\u5f39\u51fa\u83dc\u5355");
                            this.positionHint((byte)0);
                            break;
                        }
                        case 1703939: {
                            Widget mailList = (Widget)this.items.elementAt(4);
                            // No hint text is set here; focus just moves to item 4 so that
                            // update's hint for this menu goes to the soft key.
                            this.focusWidget.select(false, this);
                            mailList.select(true, this);
                            break;
                        }
                        case 393217: {
                            this.hintBox.setText("\u8bf7\u6309$\u5de6\u8f6f\u952e$\u8fdb\u884c\u4eba\u7269\u5347\u7ea7\u64cd\u4f5c");
                            this.positionHint((byte)0);
                            break;
                        }
                        case 327709: {
                            this.hintBox.setText("\u8bf7\u6309$\u5de6\u8f6f\u952e$\u63a5\u53d7\u4efb\u52a1");
                            this.positionHint((byte)0);
                            break;
                        }
                        case 327686: {
                            this.hintBox.setText("\u8bf7\u6309$\u5de6\u8f6f\u952e$\u5b8c\u6210\u4efb\u52a1");
                            this.positionHint((byte)0);
                        }
                    }
                } else {
                    GameState.canvas.helpEnabled = false;
                }
            } else {
                GameState.canvas.helpEnabled = false;
            }
        }
    }

    public final byte getPhase() {
        return this.phase;
    }

    /**
     * Child widgets in paint and hit-test order; earlier items are drawn first and win touch hit
     * tests.
     */
    private Vector items;
    /**
     * Screen identifier that the hint and soft-key switches key on.
     */
    private int menuId;
    /**
     * Index of the page to show when goBack restores a page group; only the first page's value is
     * read.
     */
    public byte startIndex;
    private String text;
    /**
     * Hint box created by handleKey; null until a help key has been handled.
     */
    private Tooltip hintBox;
    /**
     * The two buttons created in phase 2, placed at the soft-key bar's first two fields.
     */
    private TextItem[] buttons;
    /**
     * Last of the three inventory help keys handled, used to pick the matching inventory hint.
     */
    private int lastKey;
    /**
     * Key codes that can trigger a first-time help hint; its length also sets the size of the
     * stored record.
     */
    private int[] helpKeys = new int[] { 327709, 327686, 327748, 327745, 327764, 458755, 393217, 1703939, 1703942};
    private boolean showHint;
    public Widget focusWidget;
    /**
     * 0 before the first paint, 1 for a normal layout, 2 when the items span the whole screen and
     * popups are centred.
     */
    private byte phase;
    /**
     * True after a tap on one of the halves of a paged soft-key bar, cleared at the start of the
     * next paged check.
     */
    boolean useAltPosition;
    /**
     * Vertical gap in pixels between a hint box and the bar or menu entry it points at.
     */
    private int lineSpacing;
    private boolean hasConfirmed;
}

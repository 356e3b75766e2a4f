/*
 * Draws and drives a scrollable grid of item slots whose contents live in a SlotTable, with an
 * optional header holding a note label and a lock button, and a ScrollBar added once there are
 * more rows than fit. scale computes the header, height and cell origin, then calls layoutPager,
 * which creates or drops the pager and sets the widget width. update moves the byte cursor on key
 * flags, scrolls firstRow through the keepCursorVisible helpers and calls refreshMenu, which
 * rewrites the scene's menu label, note text and tooltip for the slot under the cursor. paint and
 * handleTouch walk the same row range with the same cell geometry, so a layout change must be made
 * in both.
 */
import javax.microedition.lcdui.Graphics;

public final class InventoryGrid extends Widget {
    /**
     * Floating text box placed beside the cursor cell during paint; its text and the hasTip flag
     * are set by refreshMenu.
     */
    Tooltip tooltip;
    private TextItem lockButton;
    private TextItem noteLabel;
    private ScrollBar pager;
    private int cellWidth;
    private int cellHeight;
    /**
     * Y of the first cell row: the widget y plus the header height plus 2, recomputed by scale.
     */
    private int gridTop;
    private boolean showNote;
    /**
     * Total row count (capacity divided by columns, rounded up), cached by setItemCount and
     * setItems and compared with visibleRows in hasScroller; it is 0 until one of those runs.
     */
    private byte pageCount;
    short gap;
    TileSet iconRenderer;
    /**
     * Index of the focused slot; being a byte it can address slots 0 to 127.
     */
    byte cursor;
    byte mode;
    SlotTable items;
    /**
     * Index of the top row currently drawn; paint, handleTouch and the pager all offset rows by
     * it.
     */
    private short firstRow;
    private boolean showLock;
    private short visibleRows;
    /**
     * True only while the slot under the cursor has a non-blank label, so paint positions the
     * tooltip.
     */
    boolean hasTip;
    short columns;

    /**
     * The size passed to Widget is zero; the height comes from scale and the width from
     * layoutPager.
     */
    private InventoryGrid(final short x, final short y, final short width, final short height, final short visibleRows, final short gap, final short columns, final byte mode, final PanelScreen parent) {
        super(x, y, (short)0, (short)0, parent);
        this.tooltip = null;
        this.firstRow = 0;
        this.gridTop = 0;
        this.iconRenderer = null;
        this.showNote = false;
        this.showLock = false;
        this.items = null;
        this.mode = 0;
        this.pageCount = 0;
        this.columns = 8;
        this.tooltip = new Tooltip((short)0, (short)0, (short)0, (short)45, (byte)4, this.scene);
        this.mode = mode;
        this.focusable = true;
        this.items = new SlotTable();
        this.visibleRows = visibleRows;
        this.gap = gap;
        this.columns = columns;
        // Runs before any items are set, so pageCount is 0, hasScroller is false and no pager is
        // built yet.
        this.scale(false);
    }

    /**
     * With rescale true, the stored position is treated as a 240x320 base layout and mapped to the
     * real screen; with false, only the header, height and grid origin are recomputed from the
     * current position.
     */
    public final void scale(final boolean rescale) {
        if (rescale) {
            // centre the grid horizontally after scaling from the 240x320 base layout
            final int offset = this.contentWidth() * GameState.screenWidth / 240 - this.contentWidth() >> 1;
            this.setX((short)(this.x * GameState.screenWidth / 240 + offset));
            this.setY((short)(this.y * GameState.screenHeight / 320));
        }
        final short left = this.x;
        final short top = this.y;
        final short width = this.width;
        // Rows stay 24 pixels tall even when rescaling; only the header height follows the screen
        // height.
        final short rowHeight = (short)24;
        // On a 640-high screen a rescale gives 20 * 640 / 320 = 40.
        final short labelHeight = (short)(rescale ? (20 * GameState.screenHeight / 320) : 20);
        short headerHeight = (short)0;
        if (this.showNote && this.noteLabel != null) {
            this.noteLabel.setX(left);
            this.noteLabel.setY(top);
            this.noteLabel.setHeight(labelHeight);
        }
        if (this.showLock && this.lockButton != null) {
            final short lockWidth = (short)50;
            // The lock button is right-aligned in the widget at a fixed 50 pixels, and the note
            // label is shortened to leave a 5-pixel gap before it.
            this.lockButton.setX((short)(left + width - 50));
            this.lockButton.setWidth(lockWidth);
            if (this.noteLabel != null) {
                this.noteLabel.setWidth((short)(width - 50 - 5));
            }
            this.lockButton.setY(top);
            this.lockButton.setHeight(labelHeight);
        }
        // The header takes space if either part is shown, even when the matching TextItem is null.
        if (this.showNote || this.showLock) {
            headerHeight = labelHeight;
        }
        // Height is the header plus 24 per visible row, e.g. header 20 with 4 rows gives 116.
        this.setHeight((short)(headerHeight + rowHeight * this.visibleRows));
        this.gridTop = this.y + headerHeight + 2;
        this.cellWidth = 24;
        this.cellHeight = 24;
        // Also sets the width, so contentWidth reflects whether a pager exists.
        this.layoutPager(this.scene);
    }

    /**
     * Starts in mode 0 with zero size; position is taken as given and the size is filled in by
     * layout.
     */
    public InventoryGrid(final short x, final short y, final short visibleRows, final short gap, final short columns, final byte kind, final PanelScreen parent) {
        this(x, y, (short)0, (short)0, visibleRows, gap, columns, (byte)0, parent);
    }

    @Override
    public final void paint(final Graphics graphics) {
        // Rows needed for all slots, rounded up: capacity 20 with 8 columns gives 3.
        final int rowCount = (this.items.capacity % this.columns == 0) ? (this.items.capacity / this.columns) : (this.items.capacity / this.columns + 1);
        // The end row is clipped to the real rows, then raised to visibleRows so a small table
        // still fills the window: capacity 5, 8 columns and 3 visible rows draw 3 rows, with
        // indexes 5 and up shown blank.
        int endRow = (this.firstRow + this.visibleRows > rowCount) ? rowCount : (this.firstRow + this.visibleRows);
        if (endRow < this.visibleRows) {
            endRow = this.visibleRows;
        }
        for (int row = this.firstRow; row < endRow; ++row) {
            for (int col = 0; col < this.columns; ++col) {
                final int index = row * this.columns + col;
                // Cells step by 24 but are drawn 22 wide, leaving a 2-pixel gap between them.
                int cellX = this.x + col * this.cellWidth;
                final int cellY = this.gridTop + (row - this.firstRow) * this.cellHeight;
                InventoryController.getInstance();
                if (this.mode == 18 && index == 3) {
                    // in this mode the fourth slot is drawn set apart from the first three
                    cellX += 27;
                }
                // The highlight and tooltip placement apply only to the cursor cell while the
                // widget is selected.
                if (this.selected && index == this.cursor) {
                    if (this.hasTip) {
                        // Cells in the left half put the tooltip to their right if it fits on
                        // screen; otherwise it goes to the left, and if that would cross x 0 it is
                        // pulled right by 22 to overlap the cell. At cellX 120 with width 100 it
                        // lands at 20.
                        if (col < this.columns >> 1 && cellX + 22 + this.tooltip.width < GameState.screenWidth) {
                            this.tooltip.setX((short)(cellX + 22));
                        }
                        else if (cellX - this.tooltip.width < 0) {
                            this.tooltip.setX((short)(cellX - this.tooltip.width + 22));
                        }
                        else {
                            this.tooltip.setX((short)(cellX - this.tooltip.width));
                        }
                        this.tooltip.setY((short)(cellY + 22));
                        // Keeps the tooltip's bottom at least 5 pixels above the screen edge.
                        if (this.tooltip.y + this.tooltip.height > GameState.screenHeight) {
                            this.tooltip.setY((short)(GameState.screenHeight - this.tooltip.height - 5));
                        }
                    }
                    graphics.setColor(Palette.highlightColor);
                    // Two outlines one and two pixels outside the 22-pixel frame make the
                    // selection ring.
                    graphics.drawRect(cellX - 1, cellY - 1, 23, 23);
                    graphics.drawRect(cellX - 2, cellY - 2, 25, 25);
                }
                graphics.setColor(Palette.frameColor);
                // Each cell is a 22x22 frame, an inner 20x20 outline and an 18x18 fill, drawn in
                // that order.
                graphics.drawRect(cellX, cellY, 21, 21);
                graphics.setColor(Palette.textColor);
                graphics.drawRect(cellX + 1, cellY + 1, 19, 19);
                graphics.setColor(Palette.fillColor);
                graphics.fillRect(cellX + 2, cellY + 2, 18, 18);
                if (index < this.items.capacity) {
                    // A count of -1 marks an empty slot; a non-empty count is also the tile index
                    // passed to drawTile below.
                    if (this.items.counts != null && this.items.counts[index] != -1) {
                        boolean showLockMark = false;
                        // Rank 4 slots draw from the skill tiles and show the marker text when
                        // enabled; every other rank uses the item tiles.
                        if (this.items.ranks[index] == 4) {
                            if (this.items.enabled[index]) {
                                showLockMark = true;
                            }
                            this.iconRenderer = GameState.skillTiles;
                        }
                        else {
                            this.iconRenderer = GameState.itemTiles;
                        }
                        // A non-negative kind indexes slotColors for a 16x16 background and
                        // border; a negative kind leaves the plain fill.
                        if (this.items.kinds[index] >= 0) {
                            graphics.setColor(Palette.slotColors[this.items.kinds[index]][0]);
                            graphics.fillRect(cellX + 3, cellY + 3, 16, 16);
                            graphics.setColor(Palette.slotColors[this.items.kinds[index]][1]);
                            graphics.drawRect(cellX + 3, cellY + 3, 15, 15);
                        }
                        this.iconRenderer.drawTile(graphics, cellX + 4, cellY + 4, this.items.counts[index]);
                        InventoryController.getInstance();
                        // In mode 11 the overlay image follows the slot's group, in every other
                        // mode its dirty flag.
                        if (this.mode == 11) {
                            if (this.items.groups[index] != 0) {
                                AppUtils.drawImageAt(graphics, GameState.lockImage, cellX + 4, cellY + 4);
                            }
                        }
                        else if (this.items.dirty[index]) {
                            AppUtils.drawImageAt(graphics, GameState.lockImage, cellX + 4, cellY + 4);
                        }
                        // The count badge is drawn 4 pixels up and left of the cell, and only for
                        // slots with a state and the locked flag.
                        if (this.items.states != null && this.items.states[index] != -1 && this.items.locked[index]) {
                            ProgressBarItem.paintCount(graphics, cellX - 4, cellY - 4, this.items.states[index]);
                        }
                        if (showLockMark) {
                            AppUtils.drawSmallTextBold(graphics, "锁", cellX + 4, cellY + 4, Palette.highlightColor, true);
                        }
                    }
                    else {
                        // Empty slots get a placeholder character only in mode 18: one for indexes
                        // below 3, another for the rest.
                        InventoryController.getInstance();
                        if (this.mode == 18) {
                            if (index < 3) {
                                AppUtils.drawSmallTextBold(graphics, "技", cellX + 4, cellY + 4, Palette.textColor, true);
                            }
                            else {
                                AppUtils.drawSmallTextBold(graphics, "杀", cellX + 4, cellY + 4, Palette.textColor, true);
                            }
                        }
                    }
                }
                else {
                    // Padding cells past capacity show the blank icon; anchor 20 is Graphics.TOP |
                    // Graphics.LEFT.
                    graphics.drawImage(GameState.blankIcon, cellX + 3, cellY + 3, 20);
                }
                // Traded slots blink: frameCounter % 4 exceeds 2 only at remainder 3, so the
                // outline shows one frame in four.
                if (InventoryController.getInstance().isItemTraded((byte)index)) {
                    if (!this.selected && this.scene != null && 1179649 == this.scene.getMenuId()) {
                        InventoryController.getInstance();
                        // When unselected on that menu id, the continue skips the blink for every
                        // mode except 15.
                        if (this.mode != 15) {
                            continue;
                        }
                    }
                    if (GameState.frameCounter % 4 > 2) {
                        graphics.setColor(Palette.highlightColor);
                        graphics.drawRect(cellX + 2, cellY + 2, 17, 17);
                    }
                }
            }
        }
        // Header parts and the pager are drawn after the cells so they sit on top.
        if (this.showNote) {
            this.noteLabel.paint(graphics);
        }
        if (this.showLock) {
            this.lockButton.paint(graphics);
        }
        if (this.pager != null) {
            this.pager.paint(graphics);
        }
    }

    /**
     * Width of the cell area: columns * 24 less the trailing 2-pixel gap, e.g. 8 columns give 190;
     * with a pager the gap is kept and the bar's minimum thumb size is added.
     */
    private short contentWidth() {
        if (this.hasScroller()) {
            return (short)(24 * this.columns + ScrollBar.minThumbSize);
        }
        return (short)(24 * this.columns - 2);
    }

    public final void setCursor(final byte index) {
        // Indexes outside 0 to capacity - 1 are ignored, so with capacity 0 nothing is accepted.
        if (index < 0 || index > this.items.capacity - 1) {
            return;
        }
        this.cursor = index;
        this.refreshMenu();
    }

    @Override
    public final boolean handleTouch() {
        if (GameState.touchEnabled) {
            // The pager gets the touch first and consumes it if it handles it.
            if (this.pager != null && this.pager.handleTouch()) {
                return true;
            }
            if (GameState.hasFlag(268435456)) {
                // Same visible row range as paint, so padding cells are hit-tested too.
                final int rowCount = (this.items.capacity % this.columns == 0) ? (this.items.capacity / this.columns) : (this.items.capacity / this.columns + 1);
                int endRow = (this.firstRow + this.visibleRows > rowCount) ? rowCount : (this.firstRow + this.visibleRows);
                if (endRow < this.visibleRows) {
                    endRow = this.visibleRows;
                }
                for (int row = this.firstRow; row < endRow; ++row) {
                    for (int col = 0; col < this.columns; ++col) {
                        int index = row * this.columns + col;
                        int cellX = this.x + col * this.cellWidth;
                        InventoryController.getInstance();
                        if (this.mode == 18 && index == 3) {
                            cellX += 27;
                        }
                        // The 24x24 hit box covers the 22-pixel cell plus its gap, so a tap in the
                        // gap picks the cell to its left or above.
                        if (GameState.isPointerIn(cellX, this.gridTop + (row - this.firstRow) * this.cellHeight, 24, 24)) {
                            // A tap on a padding cell moves the cursor to the last real slot.
                            if (index >= this.items.capacity) {
                                index = this.items.capacity - 1;
                            }
                            // Returns false when the tapped cell is already the cursor and true
                            // when the cursor moved; misses and disabled touch also return true.
                            if (this.cursor == index) {
                                return false;
                            }
                            this.setCursor((byte)index);
                            return true;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Clamps the cursor to the table, then rewrites the scene's menu label, note text, tooltip and
     * pager for the cursor slot. Needs a scene whose item at index 2 is a MenuItem, otherwise the
     * cast fails.
     */
    public final void refreshMenu() {
        if (this.cursor >= this.items.capacity) {
            this.cursor = (byte)(this.items.capacity - 1);
        }
        final MenuItem menuItem = (MenuItem)this.scene.getItems().elementAt(2);
        // While selected, the label depends on mode; setActionLabel shows its first text for a
        // filled slot and its second for an empty one.
        if (this.selected) {
            InventoryController.getInstance();
            if (this.mode == 5) {
                if (this.items.counts[this.cursor] != -1) {
                    this.setActionLabel(menuItem, "操作", "");
                }
                else {
                    menuItem.setField("", 0);
                }
            }
            else {
                InventoryController.getInstance();
                if (this.mode == 28) {
                    // Integer division takes the id's upper digits: 30080012 / 10000 is 3008.
                    if (this.items.ranks[this.cursor] == 2 && this.items.ids[this.cursor] != -1 && this.items.ids[this.cursor] / 10000 == 3008) {
                        this.setActionLabel(menuItem, "嵌入", "");
                    }
                    else {
                        menuItem.setField("", 0);
                    }
                }
                else {
                    InventoryController.getInstance();
                    if (this.mode != 21) {
                        InventoryController.getInstance();
                        if (this.mode == 23) {
                            this.setActionLabel(menuItem, "确定", "");
                        }
                        else {
                            InventoryController.getInstance();
                            if (this.mode == 11) {
                                this.setActionLabel(menuItem, "操作", "");
                            }
                            else {
                                InventoryController.getInstance();
                                if (this.mode == 15) {
                                    this.setActionLabel(menuItem, "设置", "");
                                }
                                else {
                                    InventoryController.getInstance();
                                    if (this.mode == 19) {
                                        if (this.items.ranks[this.cursor] == 2 && this.items.ids[this.cursor] != -1 && this.items.ids[this.cursor] / 10000 == 3006) {
                                            this.setActionLabel(menuItem, "镶嵌", "");
                                        }
                                        else {
                                            menuItem.setField("", 0);
                                        }
                                    }
                                    else {
                                        InventoryController.getInstance();
                                        if (this.mode == 16) {
                                            if (this.items.ranks[this.cursor] == 0 && this.items.ids[this.cursor] != -1) {
                                                this.setActionLabel(menuItem, "分灵", "");
                                            }
                                            else {
                                                menuItem.setField("", 0);
                                            }
                                        }
                                        else {
                                            InventoryController.getInstance();
                                            if (this.mode == 14) {
                                                // Menu ids not listed here leave the label as it
                                                // was.
                                                switch (this.scene.getMenuId()) {
                                                    case 327760: {
                                                        this.setActionLabel(menuItem, "操作", "寻径");
                                                        break;
                                                    }
                                                    case 327762: {
                                                        this.setActionLabel(menuItem, "查看", "");
                                                        break;
                                                    }
                                                    case 327709: {
                                                        this.setActionLabel(menuItem, "操作", "接受");
                                                        break;
                                                    }
                                                    case 327686: {
                                                        this.setActionLabel(menuItem, "操作", "完成");
                                                        break;
                                                    }
                                                }
                                            }
                                            else {
                                                InventoryController.getInstance();
                                                // Modes 0, 3, 4, 7 and 9 always show the action
                                                // label; mode 18 shows it even on an empty id; other
                                                // modes clear it when the id is -1.
                                                if (this.mode != 0) {
                                                    InventoryController.getInstance();
                                                    if (this.mode != 3) {
                                                        InventoryController.getInstance();
                                                        if (this.mode != 4) {
                                                            InventoryController.getInstance();
                                                            if (this.mode != 7) {
                                                                InventoryController.getInstance();
                                                                if (this.mode != 9) {
                                                                    InventoryController.getInstance();
                                                                    if (this.mode != 18 && this.items.ids[this.cursor] == -1) {
                                                                        menuItem.setField("", 0);
                                                                    }
                                                                    else {
                                                                        menuItem.setField("操作", 0);
                                                                    }
                                                                }
                                                                else {
                                                                    menuItem.setField("操作", 0);
                                                                }
                                                            }
                                                            else {
                                                                menuItem.setField("操作", 0);
                                                            }
                                                        }
                                                        else {
                                                            menuItem.setField("操作", 0);
                                                        }
                                                    }
                                                    else {
                                                        menuItem.setField("操作", 0);
                                                    }
                                                }
                                                else {
                                                    menuItem.setField("操作", 0);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The note label shows the slot's name in the colour for its kind.
            if (this.showNote) {
                final String name = this.items.names[this.cursor];
                final int color = AppUtils.colorForKind(this.items.kinds[this.cursor]);
                if (this.showNote) {
                    this.noteLabel.setTextColor(color);
                    this.noteLabel.setText(name);
                }
            }
            InventoryController.getInstance();
            // Runs on every selected refresh, after the label has been chosen.
            InventoryController.refreshItemCounts(this, this.cursor);
        }
        else {
            // When unselected the note is cleared; mode 15 keeps its label, and otherwise the
            // label is cleared only when a non-grid widget has focus and neither it nor the menu
            // item has a popup open.
            if (this.showNote) {
                final String empty = "";
                if (this.showNote) {
                    this.noteLabel.setText(empty);
                }
            }
            InventoryController.getInstance();
            if (this.mode == 15) {
                menuItem.setField("设置", 0);
            }
            else if (this.scene.focusWidget != null && !(this.scene.focusWidget instanceof InventoryGrid)) {
                final Widget focusWidget = this.scene.focusWidget;
                if (focusWidget.popup == null) {
                    if (menuItem.popup == null) {
                        menuItem.setField("", 0);
                    }
                }
            }
        }
        // The tooltip follows the cursor slot whether or not the grid is selected; a label that is
        // blank after trimming counts as none.
        final String label = this.items.labels[this.cursor];
        if (this.items.ids[this.cursor] != -1 && label != null && !"".equals(label.trim())) {
            this.tooltip.setText(label);
            this.hasTip = true;
        }
        else {
            this.hasTip = false;
        }
        // 61440 is the sum of the four cursor-move flags tested in update, so while a move is in
        // progress scrolling is left to the keepCursorVisible helpers.
        if (!GameState.hasFlag(61440)) {
            this.updatePager();
        }
    }

    /**
     * Works only when a pager exists: the row is the cursor divided by columns, plus one when
     * there is a remainder, so cursor 8 with 8 columns gives 1 and cursor 9 gives 2.
     */
    public final void updatePager() {
        if (this.hasScroller()) {
            int row;
            if (this.cursor % this.columns == 0) {
                row = this.cursor / this.columns;
            }
            else {
                row = this.cursor / this.columns + 1;
            }
            // A row inside the window, ends included, keeps the scroll; otherwise firstRow jumps
            // straight to that row.
            if (row >= this.firstRow && row <= this.firstRow + this.visibleRows) {
                this.pager.scrollPos = this.firstRow;
            }
            else {
                this.pager.scrollPos = (this.firstRow = (short)row);
            }
            // Re-applies the same total and page size with the new position.
            this.pager.setRange(this.pager.getTotal(), this.pager.pageSize, this.pager.scrollPos);
        }
    }

    private void setActionLabel(final MenuItem menuItem, final String text, final String emptyText) {
        if (this.items.counts[this.cursor] != -1) {
            menuItem.setField(text, 0);
        }
        else {
            menuItem.setField(emptyText, 0);
        }
    }

    @Override
    public final void update() {
        // The widget is marked persistent for as long as the controller has a trade pending,
        // re-evaluated every frame.
        if (InventoryController.getInstance().tradePending) {
            this.persistent = true;
        }
        else {
            this.persistent = false;
        }
        if (this.paused) {
            super.update();
            return;
        }
        if (GameState.hasFlag(4096)) {
            // Up: the cursor moves back one row; above row 0 the move is undone and focus goes to
            // the widget findFocusable returns, unless that is this grid. With 8 columns, cursor 3
            // becomes -5 and is set back to 3.
            this.cursor -= this.columns;
            if (this.cursor < 0) {
                this.cursor += this.columns;
                final Widget focusable = this.findFocusable(this.scene, (byte)0);
                if (focusable != this) {
                    this.select(false, this.scene);
                    focusable.select(true, this.scene);
                }
            }
            this.keepCursorVisibleUp();
            this.refreshMenu();
        }
        else if (GameState.hasFlag(8192)) {
            // Down: a move past capacity lands on the last slot if the next row has any slots,
            // otherwise it is undone and focus moves on. With capacity 20 and 8 columns, cursor 13
            // goes to 19, while cursor 18 stays and hands off focus.
            final int nextRow = this.cursor / this.columns + 1;
            this.cursor += this.columns;
            if (this.cursor >= this.items.capacity) {
                if (nextRow * this.columns < this.items.capacity) {
                    this.cursor = (byte)(this.items.capacity - 1);
                }
                else {
                    this.cursor -= this.columns;
                    final Widget focusable = this.findFocusable(this.scene, (byte)1);
                    if (focusable != this) {
                        this.select(false, this.scene);
                        focusable.select(true, this.scene);
                    }
                }
            }
            this.keepCursorVisibleDown();
            this.refreshMenu();
        }
        else if (GameState.hasFlag(16384)) {
            // Left and right clamp at the ends and never hand off focus.
            --this.cursor;
            if (this.cursor < 0) {
                this.cursor = 0;
            }
            this.keepCursorVisibleUp();
            this.refreshMenu();
        }
        else if (GameState.hasFlag(32768)) {
            ++this.cursor;
            if (this.cursor >= this.items.capacity) {
                this.cursor = (byte)(this.items.capacity - 1);
            }
            this.keepCursorVisibleDown();
            this.refreshMenu();
        }
        else {
            // On that flag mask a selected grid asks the controller for the action menu for its
            // cursor and mode; an unselected one sets up a list with null contents.
            if (GameState.hasFlag(196608)) {
                if (this.selected) {
                    final InventoryController controller = InventoryController.getInstance();
                    controller.buildActionMenu(this, this.cursor, this.mode);
                }
                else {
                    AppUtils.setupList(this, (byte[])null, (String[])null, (int[])null, (int[])null);
                }
            }
            super.update();
        }
        if (this.pager != null) {
            // Keeps the pager in step with the cursor's row on every frame that reaches here.
            this.pager.scrollBy((short)(this.cursor / this.columns), true);
        }
    }

    /**
     * Uses a 1-based row so it can compare with the window's lower edge; it scrolls one row per
     * call, which matches a single-row cursor move. With 3 visible rows, 8 columns and firstRow 0,
     * cursor 24 gives row 4 > 3, so firstRow becomes 1.
     */
    private void keepCursorVisibleDown() {
        final int row = this.cursor / this.columns + 1;
        if (row > this.firstRow + this.visibleRows) {
            ++this.firstRow;
            int rowCount;
            if (this.items.capacity % this.columns == 0) {
                rowCount = this.items.capacity / this.columns;
            }
            else {
                rowCount = this.items.capacity / this.columns + 1;
            }
            // Stops scrolling once the last row is at the bottom of the window.
            if (this.firstRow > rowCount - this.visibleRows) {
                this.firstRow = (short)(rowCount - this.visibleRows);
            }
        }
    }

    /**
     * Scrolls up one row when the cursor's row is above the window.
     */
    private void keepCursorVisibleUp() {
        final int row = this.cursor / this.columns;
        if (row < this.firstRow) {
            --this.firstRow;
        }
    }

    @Override
    public final void setSelected(final boolean selected) {
        super.setSelected(selected);
        this.refreshMenu();
        if (!selected) {
            final InventoryController controller = InventoryController.getInstance();
            if (controller.tradePending) {
                InventoryController.getInstance();
                if (this.mode != 15) {
                    InventoryController.getInstance().resetTradeState();
                }
            }
        }
    }

    /**
     * Resizes the table, recomputes the row count and rebuilds the pager; the menu and cursor are
     * not refreshed here.
     */
    public final void setItemCount(final short count) {
        this.items.resize(count);
        this.pageCount = (byte)((this.items.capacity % this.columns == 0) ? (this.items.capacity / this.columns) : (this.items.capacity / this.columns + 1));
        this.layoutPager(this.scene);
    }

    public final void setItems(final SlotTable items) {
        // Passing the same table does nothing, even if its capacity has changed; setItemCount
        // handles a resize.
        if (this.items != items) {
            this.items = items;
            this.pageCount = (byte)((items.capacity % this.columns == 0) ? (items.capacity / this.columns) : (items.capacity / this.columns + 1));
            this.layoutPager(this.scene);
            this.refreshMenu();
        }
    }

    @Override
    public final void select(final boolean focused, final PanelScreen screen) {
        super.select(focused, screen);
        this.refreshMenu();
        if (!focused) {
            final InventoryController controller = InventoryController.getInstance();
            if (controller.tradePending) {
                InventoryController.getInstance();
                if (this.mode != 15) {
                    InventoryController.getInstance().resetTradeState();
                }
            }
        }
    }

    /**
     * The pager sits just right of the last cell column, level with the first cell row and as tall
     * as the visible cells, with one step per row.
     */
    public final void layoutPager(final PanelScreen screen) {
        if (this.hasScroller()) {
            if (this.pager == null) {
                this.pager = new ScrollBar((short)0, (short)0, (short)0, (short)0, (byte)0, screen);
            }
            this.pager.pageSize = this.visibleRows;
            this.pager.setX((short)(this.x + 24 * this.columns));
            this.pager.setY((short)this.gridTop);
            this.pager.setHeight((short)(24 * this.visibleRows - 2));
            if (this.items != null) {
                final ScrollBar pager = this.pager;
                int rowCount;
                if (this.items.capacity % this.columns == 0) {
                    rowCount = this.items.capacity / this.columns;
                }
                else {
                    rowCount = this.items.capacity / this.columns + 1;
                }
                pager.setTotal((short)rowCount);
            }
        }
        else if (this.pager != null) {
            this.pager = null;
            this.scale(false);
        }
        // Runs in every case so the width always matches whether a pager exists.
        this.setWidth(this.contentWidth());
    }

    /**
     * True only when there are more rows than visibleRows; always false before items are set,
     * since pageCount starts at 0.
     */
    private boolean hasScroller() {
        return this.visibleRows < this.pageCount;
    }

    /**
     * Showing creates the label once and reuses it; hiding discards it. scale then recomputes the
     * header, height and grid origin.
     */
    public final void setShowNote(final boolean showNote) {
        this.showNote = showNote;
        if (this.showNote) {
            if (this.noteLabel == null) {
                this.noteLabel = new TextItem((short)0, (short)0, (short)0, (short)0, (byte)14, "", this.scene);
            }
        }
        else {
            this.noteLabel = null;
        }
        this.scale(false);
    }

    /**
     * Same pattern as setShowNote; a new button starts with its initial text in the locked text
     * colour.
     */
    public final void setShowLock(final boolean showLock) {
        this.showLock = showLock;
        if (this.showLock) {
            if (this.lockButton == null) {
                this.lockButton = new TextItem((short)0, (short)0, (short)50, (byte)11, "未锁定", this.scene);
                this.lockButton.setTextColor(Palette.lockedTextColor);
            }
        }
        else {
            this.lockButton = null;
        }
        this.scale(false);
    }

    /**
     * False when no lock button is shown; otherwise the inverse of the button's own isLocked.
     */
    public final boolean isLocked() {
        return this.lockButton != null && !this.lockButton.isLocked();
    }

    /**
     * Sets the button's lock state to false; does nothing when no lock button is shown.
     */
    public final void clearLock(final boolean locked) {
        if (this.lockButton != null) {
            this.lockButton.setLocked(false);
        }
    }
}

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Builds screens (PanelScreen) and dialogs (GameDialog) from bytes: the /ui/NAME.ui resources
 * (GameState.loadUi) and the screens and dialogs the server sends use the same format.
 *
 * Format (java.io.DataInputStream: big-endian numbers, UTF = u16 length + modified UTF-8):
 *
 * screen
 *   int    menuId            the screen's id, which the handlers switch on (0 on the title screens)
 *   short  x, y, width, height   the screen's area, laid out for 240x320
 *   byte   count             number of widgets; the handlers address them by index (getItems())
 *   count * widget
 *   byte   focus             1-based index of the widget focused first, 0 = none
 *
 * widget
 *   byte   type              0 TextItem, 1 InputField, 2 OptionList, 3 ItemListPanel, 4 MenuItem,
 *                            5 SlotItem, 6 ProgressBarItem, 7 InventoryGrid, 8 OptionBar,
 *                            9 ProgressBar, 10 ScrollBar, 11 BlankWidget, 12 Tooltip
 *   short  x, y, width, height   (240x320 layout; scaled to the screen)
 *   byte   style             the constructor's style byte (InputField: mode 0 text, 1 number,
 *                            2 password; MenuItem: 0 title bar, 1 soft-key bar; InventoryGrid: kind)
 *   UTF    text              TextItem / InputField / OptionList / Tooltip text, MenuItem title,
 *                            ProgressBarItem image file
 *   UTF    text2             InputField editor prompt, TextItem tooltip (TeamPanel 720910),
 *                            ProgressBarItem: the id of its thing (contentId, TeamPanel 720931), else ""
 *   short  a, b, c           InputField: a = max length; TextItem: a = its mode (TeamPanel 720910);
 *                            InventoryGrid: a = visible rows,
 *                            b = gap, c = columns; OptionBar: a = visible tabs; ProgressBarItem:
 *                            a = its place in its set (position), b = colorMode, c = mode
 *                            (b 0 and c 1: a slot the player fills, PetMenuHandler 393233);
 *                            MenuItem: a = the page shown, b = the pages of a paged list (0 = not paged; else the
 *                            bar shows "a/b" between arrows); else 0
 *   byte   focusable         1 = arrows and taps can focus it
 *   short  labelStyle, iconStyle   background (Widget.setBackground) and frame (Widget.setBorder),
 *                            -1 = as the widget's style gives them
 *   byte   up, down, left, right   navigation links: 1-based widget indices, 0 = none
 *   byte   itemCount, itemCount * UTF   OptionList choices, OptionBar tabs, MenuItem soft-key labels,
 *                            ItemListPanel rows ("TEXT", or "ID\tTEXT": the row's id, Tile.key and index;
 *                            "ID\tTEXT\tSUBTEXT" with a second text; "ID\tTEXT\t\tMARK[\tACTION]": a marked row, readRow),
 *                            InventoryGrid cells (UiParser.readCells; none = an empty grid the handler fills)
 *   menu   (Widget.readPopup) byte n, n * { UTF label, int commandId, int style }: the popup menu
 *
 * dialog (a record of the server's dialog queue, GameState.pendingMessages)
 *   byte   condition         0 = show at once, 1 = only on the bare world (mode 0, no reply awaited; GameDialog.processQueue)
 *   byte   style             GameDialog style
 *   UTF    title, message, leftButton, rightButton
 *   int    primaryAction, secondaryAction   command ids sent by the buttons (negative = local action)
 *   int    value             the id some buttons send back (e.g. the inviting guild member), 0 = none
 *   short  seconds           the countdown drawn in the title bar of the styles that answer by themselves
 *                            when it runs out (4, 57, 65, 66, 67, 69: AppUtils.drawCountdown)
 */
public final class UiParser {

    /**
     * An IOException is printed and whatever was built is returned: null if the header was short,
     * else a screen with the widgets read so far. Other exceptions, such as a bad number in a row,
     * reach the caller.
     */
    public static PanelScreen parseScreen(byte[] data) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        PanelScreen screen = null;
        try {
            int menuId = in.readInt();
            // Java evaluates arguments left to right, so x, y, width and height are read in record
            // order.
            screen = new PanelScreen(in.readShort(), in.readShort(), in.readShort(), in.readShort());
            screen.setMenuId(menuId);
            // A signed byte: 128 or more reads as negative and adds no widgets, so counts stay at
            // 127 or below.
            int count = in.readByte();
            for (int i = 0; i < count; i++) {
                screen.addItem(readWidget(in, screen));
            }
            byte focus = in.readByte();
            // 1-based; 0 or an out-of-range value focuses nothing.
            if (focus > 0 && focus <= count) {
                // the focused widget refreshes the fields of its own screen (a grid shows its cell's price)
                PanelScreen shown = GameState.currentScreen;
                GameState.currentScreen = screen;
                ((Widget) screen.getItems().elementAt(focus - 1)).select(true, screen);
                // Restored so parsing never changes the screen that is shown.
                GameState.currentScreen = shown;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return screen;
    }

    /**
     * Every field is read for every type, used or not, so the stream stays aligned for the next
     * widget. The read order must match the format.
     */
    private static Widget readWidget(DataInputStream in, PanelScreen screen) throws IOException {
        byte type = in.readByte();
        short x = in.readShort();
        short y = in.readShort();
        short w = in.readShort();
        short h = in.readShort();
        byte style = in.readByte();
        String text = in.readUTF();
        String text2 = in.readUTF();
        short a = in.readShort();
        short b = in.readShort();
        short c = in.readShort();
        Widget widget;
        switch (type) {
            case 0:
                TextItem label = new TextItem(x, y, w, h, style, text, screen);
                // a choice on a server screen (the team's distribution modes, TeamPanel 720910): text2 = its tooltip, a = its mode
                label.setTooltip(text2);
                label.setMode((byte) a);
                widget = label;
                break;
            case 1:
                widget = new InputField(x, y, w, h, text, text2, style, a, screen);
                break;
            case 2:
                // OptionList takes no width or height; the record's values are still read.
                widget = new OptionList(x, y, style, text, screen);
                break;
            case 3:
                widget = new ItemListPanel(x, y, w, h, style, screen);
                break;
            case 4:
                MenuItem bar = new MenuItem(x, y, w, h, style, screen);
                bar.title = text;
                // the soft-key bar of a paged list: a = this page, b = the pages (left/right ask for another, AppUtils.processChoice)
                if (b > 0) {
                    bar.count = a;
                    bar.total = b;
                    bar.paged = true;
                }
                widget = bar;
                break;
            case 5:
                widget = new SlotItem(x, y, w, h, style, screen);
                break;
            case 6:
                ProgressBarItem slot = new ProgressBarItem(x, y, w, h, text, style, screen);
                // a slot of a set (the soul stones, PetMenuHandler 393233): its place, kind and state; an image = a filled slot
                slot.position = (byte) a;
                slot.colorMode = (byte) b;
                slot.mode = (byte) c;
                slot.fillState = (byte) (text.length() > 0 ? 1 : -1);
                // text2: the id of the thing it shows, sent by 查看 (the item of the team's bid, TeamPanel 720931)
                if (text2.length() > 0) {
                    slot.contentId = Integer.parseInt(text2);
                }
                widget = slot;
                break;
            case 7:
                InventoryGrid grid = new InventoryGrid(x, y, a, b, c, style, screen);
                // the style byte is the grid's menu mode (InventoryController.buildActionMenu)
                grid.mode = style;
                widget = grid;
                break;
            case 8:
                // OptionBar ignores the style byte; a is its visible tabs.
                widget = new OptionBar(x, y, w, h, (byte) a, screen);
                break;
            case 9:
                widget = new ProgressBar(x, y, style, screen);
                break;
            case 10:
                widget = new ScrollBar(x, y, w, h, style, screen);
                break;
            case 12:
                Tooltip tip = new Tooltip(x, y, w, h, style, screen);
                tip.setText(text);
                widget = tip;
                break;
            default:
                // Type 11 and any unknown type give a BlankWidget. The rest of its record is still
                // read.
                widget = new BlankWidget(x, y, w, h, screen);
                break;
        }
        widget.setFocusable(in.readByte() != 0);
        short labelStyle = in.readShort();
        short iconStyle = in.readShort();
        // Any negative value keeps what the style gives.
        if (labelStyle >= 0) {
            widget.setBackground(labelStyle);
        }
        if (iconStyle >= 0) {
            widget.setBorder(iconStyle);
        }
        // Directions 0 to 3 are up, down, left and right, as in the format.
        for (byte dir = 0; dir <= 3; dir++) {
            widget.setNav(dir, in.readByte());
        }
        // Signed like count. Items are read for every type; those given to a type not handled
        // below are dropped.
        int itemCount = in.readByte();
        if (itemCount > 0) {
            String[] items = new String[itemCount];
            for (int i = 0; i < itemCount; i++) {
                items[i] = in.readUTF();
            }
            if (widget instanceof OptionList) {
                ((OptionList) widget).addItems(items);
            } else if (widget instanceof OptionBar) {
                ((OptionBar) widget).setItems(items);
            } else if (widget instanceof MenuItem) {
                ((MenuItem) widget).setFields(items);
            } else if (widget instanceof ItemListPanel) {
                // Each row is parsed with the widget's style; the scroll bar is updated once,
                // after all rows.
                for (int i = 0; i < itemCount; i++) {
                    ((ItemListPanel) widget).addItem(readRow(items[i], style));
                }
                ((ItemListPanel) widget).updateScrollBar();
            } else if (widget instanceof InventoryGrid) {
                ((InventoryGrid) widget).setItems(readCells(items));
            }
        }
        // Scaled after its items are set and before the popup, the last part of the record.
        widget.scale(true);
        widget.readPopup(in);
        return widget;
    }

    // a list row "TEXT", or "ID\tTEXT" for a row of a thing the handlers name by its id (a mail, a friend, a member);
    // "ID\tTEXT\tSUBTEXT" with its second text (a member's rank, a partner's name: ItemListPanel.getSelectedSubtext);
    // "ID\tTEXT\t\tMARK[\tACTION]": a marked row (Tile type 52: an NPC's quests, mark 1-6 = the quest's state and icon,
    // ACTION = the command of its first menu entry, 327737 答题; GameInputHandler.buildMenu)
    private static Tile readRow(String row, byte style) {
        // "12\tAbc" is id 12; "7\tName\tRank" adds a second text; "3\tQuest\t\t2\t327737" is
        // marked row 3 with mark 2 and command 327737. Any row with a third tab takes the marked
        // branch, dropping what sits between the second and third tabs.
        int tab = row.indexOf('\t');
        if (tab < 0) {
            return new Tile(row, (short) style);
        }
        int secondTab = row.indexOf('\t', tab + 1);
        int thirdTab = secondTab < 0 ? -1 : row.indexOf('\t', secondTab + 1);
        if (thirdTab > 0) {
            int fourthTab = row.indexOf('\t', thirdTab + 1);
            Tile marked = new Tile(row.substring(tab + 1, secondTab), Integer.parseInt(row.substring(0, tab)),
                    Byte.parseByte(fourthTab < 0 ? row.substring(thirdTab + 1) : row.substring(thirdTab + 1, fourthTab)), (short) style);
            // Marked rows use their int id as the key too.
            marked.key = marked.index;
            if (fourthTab > 0) {
                marked.commandId = Integer.parseInt(row.substring(fourthTab + 1));
            }
            return marked;
        }
        Tile tile = secondTab < 0 ? new Tile(row.substring(tab + 1), (short) style)
                : new Tile(row.substring(tab + 1, secondTab), row.substring(secondTab + 1), (short) style);
        // key keeps the full long; index keeps its low 32 bits. An ID that is not a number throws
        // NumberFormatException.
        tile.key = Long.parseLong(row.substring(0, tab));
        tile.index = (int) tile.key;
        return tile;
    }

    // the cells of a grid the server's screen fills (shop goods, warehouse, the other side of a trade): one entry a cell,
    // "" = empty, else "ID\tICON\tNAME\tQTY\tQUALITY\tRANK\tUSABLE\tTRADABLE\tSTACKABLE\tBIND\tPRICE\tMAXBUY\tINFO",
    // the fields of a bag cell (InventoryController.readPages), flags as 0/1
    private static SlotTable readCells(String[] cells) {
        SlotTable table = new SlotTable();
        // Sized to the cell count and cleared, so "" entries stay empty.
        table.resize((short) cells.length);
        table.clearAll();
        for (int slot = 0; slot < cells.length; slot++) {
            if (cells[slot].length() == 0) {
                continue;
            }
            // Each non-empty cell must hold all 13 fields (12 tabs). After the last tab the search
            // restarts at 0, so a short cell feeds earlier text to the later parses.
            String[] fields = new String[13];
            int from = 0;
            for (int i = 0; i < fields.length; i++) {
                int tab = cells[slot].indexOf('\t', from);
                fields[i] = tab < 0 ? cells[slot].substring(from) : cells[slot].substring(from, tab);
                from = tab + 1;
            }
            table.ids[slot] = Integer.parseInt(fields[0]);
            table.counts[slot] = Short.parseShort(fields[1]);
            table.names[slot] = fields[2];
            table.states[slot] = Byte.parseByte(fields[3]);
            table.setKind(slot, Byte.parseByte(fields[4]));
            table.ranks[slot] = Short.parseShort(fields[5]);
            // Only "1" counts as true.
            table.enabled[slot] = fields[6].equals("1");
            table.visible[slot] = fields[7].equals("1");
            table.locked[slot] = fields[8].equals("1");
            table.groups[slot] = Byte.parseByte(fields[9]);
            table.scores[slot] = Integer.parseInt(fields[10]);
            table.tiers[slot] = Byte.parseByte(fields[11]);
            table.labels[slot] = fields[12];
        }
        return table;
    }

    public static GameDialog parseDialog(byte[] record) {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        GameDialog dialog = null;
        try {
            // The condition byte is skipped here to reach the style.
            in.readByte();
            dialog = new GameDialog(in.readByte());
            // Arguments are read left to right: title, message, left button, right button, then
            // the two actions.
            dialog.open((byte) 5, in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF(), in.readInt(), in.readInt());
            dialog.setPendingValue(in.readInt());
            dialog.titleBar.countdownSeconds = in.readShort();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dialog;
    }
}

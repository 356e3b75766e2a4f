/*
 * Keeps the client side of the item bag and the screens built on it: shop, warehouse, trade,
 * stall, mail, auction, pet page and memory points. readPages and onServerPacket fill the shared
 * itemGrids tables from server data. onCommand follows whichever screen is current, binds its grid
 * to the chosen page and records page and slot. buildActionMenu fills a slot's popup, and
 * onMenuSelect turns the picked code into a dialog, a local change or a Packet sent with
 * GameState.setBusy(true). Moves, stores and trades take two steps: one pick records a tradeItems
 * entry and a later call completes it.
 */
import java.util.Vector;

public final class InventoryController {
    private static InventoryController instance = null;
    /**
     * Set outside this class. The next onCommand on the bag or equipment screen clears it and, if
     * the cursor has moved, puts the grid cursor back on selectedSlot.
     */
    public static boolean pendingMove = false;
    /**
     * Only stored and returned here, through setHintItemId and getHintItemId.
     */
    private int hintItemId = 0;
    /**
     * Page of the item an action applies to; onCommand records it and most outgoing packets write
     * it. -1 stands for an equipment slot widget (openMenu), 4 for the mode-3 grid on screen
     * 1179649 and 1 for the pet page's grid.
     */
    private byte selectedPage = (byte)0;
    /**
     * Slot of that item: the grid cursor, or for slot widgets their position in the current
     * screen's item list.
     */
    private byte selectedSlot = (byte)0;
    /**
     * Set by switchMode after it asks the server to rearrange the open bag; nothing in this class
     * reads it back.
     */
    public boolean pendingSend = false;
    // the help key of the 游戏助手 entry (礼包, 抽奖, 孵化) that asked for the bag: the bag screen that comes shows its hint
    public int helpKey = 0;
    /**
     * Gold amount at or above which 1376266 asks for confirmation; below it the command goes
     * straight out.
     */
    private byte tradeLimit = (byte)100;
    /**
     * One SlotTable per bag page, indexed by page number. readPages refills the tables in place,
     * and grids are bound to them with setItems.
     */
    public static SlotTable[] itemGrids = null;
    /**
     * Screen whose grid item actions act on. onCommand sets it, while onMenuSelect (promptExit),
     * switchMode and the equip path in onCommand read it.
     */
    public static PanelScreen currentScene = null;
    /**
     * Entries are byte[3] {page, slot, quantity}. The same list holds the trade selection, the
     * single pending move or store entry (while tradePending is set) and the mail attachments.
     */
    public Vector tradeItems = null;
    /**
     * Copy of the trade selection taken when the server sends -2146107387. 1376277 copies it back,
     * and 1376268 removes from it by slot index.
     */
    private Vector stallItems = null;
    /**
     * True while a move or store waits for its destination slot; moveSelectedItem completes it and
     * canLeaveScreen cancels it.
     */
    public boolean tradePending = false;
    /**
     * Menu id of the screen where 458757 or 458762 was picked on page 0. While it is above zero,
     * the detail screens 458757/458762 offer 装备 for that item.
     */
    private int pendingCommand;
    /**
     * Screen that 镶嵌 was picked on: 0 for the bag screen, -1 for screen 458755. buildEquipPacket
     * writes it last.
     */
    private static byte bagType = (byte)0;
    /**
     * Grid mode asked for by open or switchMode. onCommand applies it once when a new bag screen
     * appears and then resets it; 0 keeps the screen's own mode.
     */
    private byte openMode = (byte)0;
    // the trade screen (21/4) whose grids got their lock labels
    private PanelScreen tradeScene = null;
    /**
     * actionLabels, actionCodes and actionArgCounts are parallel tables of 70 entries.
     * buildActionMenu picks indexes, and each index gives a popup label, the command value
     * onMenuSelect switches on, and a count passed to AppUtils.setupList. Index 0 gives 查看, 458762
     * and 2; index 59 gives 解绑, 458780 and 3.
     */
    private String[] actionLabels = new String[]{"查看", "使用", "装备", "移动", "比较", "整理", "丢弃", "买入", "卖出", "插入", "查看", "装备", "取物", "取钱", "存物", "存钱", "存物", "移动", "整理", "放置", "重置", "锁定", "交易", "查看", "取回", "选中", "撤销", "放置", "查看物品", "接受任务", "查看物品", "完成任务", "确认", "拍卖", "领悟", "查看", "设置", "锁定", "解锁", "镶嵌", "装备", "喂养", "附灵", "附灵", "任务寻径", "共享任务", "放弃任务", "丢弃", "领悟", "移动", "整理", "丢弃", "比较", "选择", "兑换", "进行答题", "选择", "取回", "查看", "解绑", "刷新", "卖出", "记忆", "传送", "选中", "选中", "使用", "选中", "插入", "使用"};
    private int[] actionCodes = new int[]{458762, 458754, 458755, 458756, 458757, 458758, 458759, 983042, 983043, 458773, 983041, 917509, 1179653, 1179654, 458760, 1179652, 1179651, 1179656, 1179655, 1376277, 1376264, 1376265, 1376266, 1376267, 1376268, 1376275, 1376276, 1376261, 327725, 327685, 327692, 327701, 1572883, 1900559, 0, 524303, 0, 524304, 524305, 2162848, 524298, 524298, 2162864, 2162865, 327752, 327687, 327684, 983053, 524298, 1179657, 1179659, 1179658, 983054, 917539, 983042, 327737, 1703987, 1900562, 1900548, 458780, 983072, 983073, 458781, 458782, 917545, 917549, 458790, 917552, 458792, 917555};
    private int[] actionArgCounts = new int[]{2, 3, 2, 3, 2, 3, 3, 3, 3, 3, 2, 3, 3, 3, 3, 3, 3, 3, 3, 2, 3, 3, 3, 2, 3, 3, 3, 8, 2, 8, 2, 8, 3, 2, 3, 2, 3, 3, 3, 2, 3, 3, 2, 3, 0, 3, 8, 3, 3, 3, 3, 3, 2, 8, 3, 2, 3, 3, 2, 3, 3, 3, 2, 2, 8, 8, 2, 3, 3, 3};
    /**
     * Memory point row and page kept while a replace or rename dialog is open; -1 until one is
     * recorded.
     */
    public byte memoRow = (byte) -1;
    public short memoPage = (short) -1;
    /**
     * Target of 镶嵌, 附灵 or 直冲: page 0 for a bag slot, -1 for an equipment slot widget. The slot
     * also feeds buildStoragePacket after a mode-28 嵌入.
     */
    private byte targetPage = (byte) -1;
    private byte targetSlot = (byte) -1;
    /**
     * Slot and name of the item picked through 458790 or 2162864; the later 直冲 and 附灵 confirmation
     * dialogs quote the name.
     */
    private byte usedItemSlot = (byte) -1;
    private String usedItemName = "";

    private InventoryController() {
    }

    /**
     * Creates the controller lazily on first use; every later call returns that same object.
     */
    public static InventoryController getInstance() {
        if (instance == null) {
            instance = new InventoryController();
        }
        return instance;
    }

    /**
     * The next getInstance then starts with fresh instance fields. The static fields (itemGrids,
     * currentScene, pendingMove, bagType) keep their values.
     */
    public static void resetInstance() {
        instance = null;
    }

    public static byte getBagType() {
        return bagType;
    }

    /**
     * Fills the popup for one grid slot. menuType picks a set of indexes into the action tables.
     * For an occupied slot the set also depends on rank, bind group, enabled[], the item id
     * divided by 10000, the trade list or the current screen. An empty slot (id -1) gets only
     * actions that need no item. A type with no matching case leaves options null, which is still
     * passed to setupList. Nothing is built while screen 917520 is current.
     */
    public final void buildActionMenu(InventoryGrid grid, short slot, byte menuType) {
        if (GameState.currentScreen == null || GameState.currentScreen.getMenuId() != 917520) {
            byte[] options = null;
            SlotTable slots = grid.items;
            // An id of -1 marks an empty slot.
            if (slots.ids[slot] != -1) {
                switch(menuType) {
                    case 0:
                        // Rank 0 adds 装备, 镶嵌 and 比较, and a nonzero bind group adds 解绑. A bound
                        // rank-0 item gets {0,2,39,3,4,5,6,59}: 查看, 装备, 镶嵌, 移动, 比较, 整理, 丢弃, 解绑.
                        switch(slots.ranks[slot]) {
                            case 0:
                                if (slots.groups[slot] != 0) {
                                    options = new byte[]{0, 2, 39, 3, 4, 5, 6, 59};
                                } else {
                                    options = new byte[]{0, 2, 39, 3, 4, 5, 6};
                                }
                                break;

                            default:
                                // Items of other ranks with enabled[] set get a use action chosen
                                // by id / 10000. For example, id 30031234 gives 3003 and so 附灵.
                                // Items without the flag get no use action.
                                if (slots.enabled[slot]) {
                                    switch(slots.ids[slot] / 10000) {
                                        case 3003:
                                            options = new byte[]{0, 42, 3, 5, 6};
                                            break;

                                        case 3129:
                                            options = new byte[]{0, 62, 63, 3, 5, 6};
                                            break;

                                        case 3328:
                                            options = new byte[]{0, 66, 3, 5, 6};
                                            break;

                                        case 3329:
                                            options = new byte[]{0, 69, 3, 5, 6};
                                            break;

                                        default:
                                            options = new byte[]{0, 1, 3, 5, 6};
                                            break;
                                    }
                                } else {
                                    options = new byte[]{0, 3, 5, 6};
                                }
                        }
                        break;

                    case 1:
                    case 24:
                        switch(slots.ranks[slot]) {
                            case 0:
                                options = new byte[]{7, 10, 52};
                                break;

                            default:
                                options = new byte[]{7, 10};
                        }
                        break;
                    case 2:
                    case 27:
                        options = new byte[]{0, 8, 47};
                        break;

                    case 3:
                        options = new byte[]{0, 12, 13, 17, 18};
                        break;
                    case 4:
                        switch(slots.ranks[slot]) {
                            case 0:
                                options = new byte[]{0, 15, 16, 49, 4, 50, 51};
                                break;

                            default:
                                options = new byte[]{0, 15, 16, 49, 50, 51};
                        }
                        break;

                    case 6:
                        options = new byte[]{0, 33};
                        break;

                    case 7:
                        if (grid.isLocked()) {
                            options = new byte[]{22};
                        } else {
                            options = new byte[]{23, 24, 20, 21};
                        }
                        break;

                    case 8:
                        options = new byte[]{23};
                        break;

                    case 9:
                        // The slot counts as already chosen when some entry has the page shown by
                        // the bar (element 4) and this slot; 撤销 then replaces 选中. 放置 appears as
                        // soon as anything is chosen.
                        if (this.tradeItems != null && this.tradeItems.size() > 0) {
                            boolean found = false;
                            OptionBar optionBar = (OptionBar)GameState.currentScreen.getItems().elementAt(4);
                            short page = (short)optionBar.getSelectedIndex();
                            if (this.tradeItems != null) {
                                for(int k = 0; k < this.tradeItems.size(); ++k) {
                                    byte[] tradeItem = (byte[])this.tradeItems.elementAt(k);
                                    if (tradeItem[0] == page && tradeItem[1] == slot) {
                                        found = true;
                                        break;
                                    }
                                }
                            }

                            if (found) {
                                options = new byte[]{0, 26, 27};
                            } else {
                                options = new byte[]{0, 25, 27};
                            }
                        } else {
                            options = new byte[]{0, 25};
                        }
                        break;
                    case 10:
                        // Detail views opened for 附灵 (2162864) or 使用 (458790) offer that action in
                        // place of 比较, 装备 and 镶嵌.
                        if (GameState.currentScreen.getMenuId() == 2162864) {
                            options = new byte[]{0, 43, 6};
                        } else if (GameState.currentScreen.getMenuId() == 458790) {
                            options = new byte[]{0, 67, 6};
                        } else {
                            options = new byte[]{0, 4, 11, 39, 6};
                        }
                        break;
                    case 11:
                        options = new byte[]{0, 56};
                        break;
                    case 13:
                        options = new byte[]{0, 9};
                        break;
                    case 14:
                        short pos;
                        // Finds the grid's position in the screen's item list. Position 16 uses
                        // the 查看物品 entry at index 28, any other position the one at index 30: the
                        // same label with different codes.
                        for(pos = 0; pos < GameState.currentScreen.getItems().size() && grid != GameState.currentScreen.getItems().elementAt(pos); ++pos) {
                        }

                        boolean inSlot16;
                        if (pos == 16) {
                            inSlot16 = true;
                        } else {
                            inSlot16 = false;
                        }

                        switch(GameState.currentScreen.getMenuId()) {
                            case 327709:
                                if (inSlot16) {
                                    options = new byte[]{28, 29};
                                } else {
                                    options = new byte[]{30, 29};
                                }
                                break;
                            case 327754:
                                if (inSlot16) {
                                    // 共享任务 is offered only while TeamPanel.members is set.
                                    if (TeamPanel.members == null) {
                                        options = new byte[]{28, 46};
                                    } else {
                                        options = new byte[]{28, 45, 46};
                                    }
                                } else if (TeamPanel.members == null) {
                                    options = new byte[]{30, 46};
                                } else {
                                    options = new byte[]{30, 45, 46};
                                }
                                break;
                            case 327760:
                                if (inSlot16) {
                                    options = new byte[]{28, 44};
                                } else {
                                    options = new byte[]{30, 44};
                                }
                                break;
                            case 327686:
                                // While GameInputHandler has an answer pending, 进行答题 takes the
                                // place of 完成任务.
                                if (GameInputHandler.getInstance().answerPending) {
                                    if (inSlot16) {
                                        options = new byte[]{28, 55};
                                    } else {
                                        options = new byte[]{30, 55};
                                    }
                                } else if (inSlot16) {
                                    options = new byte[]{28, 31};
                                } else {
                                    options = new byte[]{30, 31};
                                }
                        }
                        break;
                    case 17:
                        // id / 10000 picks 领悟, 装备 or 喂养 to go with 查看; other items get 查看 alone.
                        switch(slots.ids[slot] / 10000) {
                            case 3314:
                                options = new byte[]{0, 48};
                                break;
                            case 3316:
                                options = new byte[]{0, 40};
                                break;
                            case 3317:
                                options = new byte[]{0, 41};
                                break;
                            default:
                                options = new byte[]{0};
                        }
                        break;
                    case 18:
                        // enabled[] chooses between 解锁 and 锁定.
                        if (slots.enabled[slot]) {
                            options = new byte[]{35, 38};
                        } else {
                            options = new byte[]{35, 37};
                        }
                        break;

                    case 22:
                        switch(grid.scene.getMenuId()) {
                            case 917544:
                                options = new byte[]{0, 64};
                                break;
                            case 917548:
                                options = new byte[]{0, 65};
                                break;
                            default:
                                options = new byte[]{0, 53};
                        }
                        break;
                    case 25:
                        options = new byte[]{0, 47};
                        break;
                    case 26:
                        switch(slots.ranks[slot]) {
                            case 0:
                                options = new byte[]{54, 10, 52};
                                break;
                            default:
                                options = new byte[]{54, 10};
                        }
                        break;
                    case 29:
                        switch(slots.ranks[slot]) {
                            case 0:
                                options = new byte[]{60, 7, 10, 52};
                                break;
                            default:
                                options = new byte[]{60, 7, 10};
                        }
                        break;
                    case 30:
                        options = new byte[]{60, 61};
                        break;
                    case 31:
                        options = new byte[]{0, 68};
                }
            } else {
                // Empty slots: only actions that need no item, such as 整理, 取钱, 存钱 or 放置. A pick
                // still reaches onMenuSelect with selectedSlot on the empty cell.
                switch(menuType) {
                    case 0:
                        options = new byte[]{5};
                        break;
                    case 3:
                        options = new byte[]{13, 18};
                        break;
                    case 4:
                        options = new byte[]{15, 50};
                        break;
                    case 5:
                        // Mode 5 offers actions on an empty id only when counts[slot] is not -1.
                        if (slots.counts[slot] != -1) {
                            options = new byte[]{58, 57};
                        }
                        break;
                    case 7:
                        if (grid.isLocked()) {
                            options = new byte[]{22};
                        } else {
                            options = new byte[]{19, 20, 21};
                        }
                        break;
                    case 9:
                        if (this.tradeItems != null && this.tradeItems.size() > 0) {
                            options = new byte[]{27};
                        }
                        break;
                    case 14:
                        switch(GameState.currentScreen.getMenuId()) {
                            case 327754:
                                if (TeamPanel.members != null) {
                                    options = new byte[]{45, 46};
                                }
                        }
                }
            }

            AppUtils.setupList(grid, options, this.actionLabels, this.actionCodes, this.actionArgCounts);
        }
    }

    /**
     * Shows the selected item's scores[] value, clamped at 0, in the current screen's text fields,
     * chosen by grid mode. Modes 1, 2 and 27 split it into three: 123456 puts 12 in element 7, 34
     * in element 9 and 56 in element 11. Modes 24 and 30 show the whole value in element 7. Modes
     * 25 and 29 blank element 7, mode 26 blanks all three, and other modes change nothing.
     */
    public static void refreshItemCounts(InventoryGrid grid, short slot) {
        int score;
        if ((score = grid.items.scores[slot]) < 0) {
            score = 0;
        }

        switch(grid.mode) {
            case 1:
            case 2:
            case 27:
                ((TextItem)GameState.currentScreen.getItems().elementAt(7)).setCurrentValue((long)(score / 10000));
                ((TextItem)GameState.currentScreen.getItems().elementAt(9)).setCurrentValue((long)(score / 100 % 100));
                ((TextItem)GameState.currentScreen.getItems().elementAt(11)).setCurrentValue((long)(score % 100));
                return;
            case 24:
            case 30:
                ((TextItem)GameState.currentScreen.getItems().elementAt(7)).setCurrentValue((long)score);
                return;
            case 25:
            case 29:
                ((TextItem)GameState.currentScreen.getItems().elementAt(7)).setText("");
                return;
            case 26:
                ((TextItem)GameState.currentScreen.getItems().elementAt(7)).setText("");
                ((TextItem)GameState.currentScreen.getItems().elementAt(9)).setText("");
                ((TextItem)GameState.currentScreen.getItems().elementAt(11)).setText("");
            default:
        }
    }

    /**
     * Runs against the current screen, keyed by its menu id, and keeps currentScene, selectedPage
     * and selectedSlot in step with it. On several screens the branch taken when
     * GameState.hasFlag(196608) is true also performs the grid's action: a move, a confirmation
     * dialog or a send. Screens without a case are left alone.
     */
    public final void onCommand() {
        if (GameState.currentScreen != null) {
            switch(GameState.currentScreen.getMenuId()) {
                case 458753: {
                    OptionBar optionBar = (OptionBar)GameState.currentScreen.getItems().elementAt(4);
                    InventoryGrid grid = (InventoryGrid)GameState.currentScreen.getItems().elementAt(3);
                    if (currentScene != GameState.currentScreen) {
                        // a bag screen just opened: its grid takes the mode it was asked for, else the one its screen gives
                        currentScene = GameState.currentScreen;
                        if (this.openMode != 0) {
                            grid.mode = this.openMode;
                        }
                        this.openMode = 0;
                        // A stored helpKey is replayed once as a key press on the new screen with
                        // help enabled, then cleared.
                        if (this.helpKey != 0) {
                            GameState.canvas.helpEnabled = true;
                            currentScene.handleKey(this.helpKey);
                            this.helpKey = 0;
                        }
                    }
                    // Mode 16 always shows page 0, and modes 19 and 28 always show page 2. Other
                    // modes rebind element 3 to the page the bar shows, which applyGridType does
                    // only under flag 3072.
                    switch(grid.mode) {
                        case 16:
                            applyGridState(optionBar, grid, (byte)0);
                            break;
                        case 19:
                        case 28:
                            applyGridState(optionBar, grid, (byte)2);
                            break;
                        default:
                            applyGridType(3, optionBar.getSelectedIndex());
                    }

                    // Recorded before any action, so onMenuSelect and moveSelectedItem write the
                    // page that is on show.
                    this.selectedPage = optionBar.getSelectedIndex();
                    if (pendingMove && grid.cursor != this.selectedSlot) {
                        pendingMove = false;
                        grid.setCursor(this.selectedSlot);
                    }

                    // Rebinds whenever the grid holds a table other than the page's current one,
                    // for example after a page change or after itemGrids was reallocated.
                    if (grid.items != itemGrids[this.selectedPage]) {
                        grid.setItems(itemGrids[this.selectedPage]);
                    }

                    if (GameState.hasFlag(196608)) {
                        MenuItem menuItem = (MenuItem)GameState.currentScreen.getItems().elementAt(2);
                        TextItem[] fields = menuItem.fields;
                        switch(grid.mode) {
                            // Modes 0 and 4 complete a pending move or store onto the slot under
                            // the cursor.
                            case 0:
                            case 4:
                                moveSelectedItem(grid);
                                return;
                            // A filled slot asks to confirm 分灵; the dialog carries 2162817.
                            case 16:
                                if (grid.items.ids[grid.cursor] != -1) {
                                    GameDialog.openDialog((byte)0, "温馨提示", "您确定要对该装备进行分灵操作吗？", "确定", "取消", 2162817, -1);
                                }
                                break;
                            // With field 镶嵌 shown and a filled slot, the confirmation names the
                            // item and ConfigScene's targetName. Its code 2162849 is also the one
                            // buildEquipPacket uses.
                            case 19:
                                if (fields[0].getText() == "镶嵌") {
                                    if (grid.items.ids[grid.cursor] != -1) {
                                        selectedSlot = grid.cursor;
                                        GameDialog.openDialog((byte)0, "温馨提示", new StringBuffer().append("您确定将$").append(grid.items.names[selectedSlot]).append("$对 $").append(ConfigScene.getInstance().targetName).append("$进行镶嵌操作吗？（绑定的宝石将使装备变为绑定）").toString(), "确定", "取消", 2162849, -1);
                                    }
                                }
                                break;
                            // Same for 嵌入 into 元神 with code 393234, as in buildStoragePacket.
                            // targetSlot keeps the chosen slot for that packet.
                            case 28:
                                if (fields[0].getText() == "嵌入") {
                                    if (grid.items.ids[grid.cursor] != -1) {
                                        targetSlot = selectedSlot = grid.cursor;
                                        GameDialog.openDialog((byte)0, "温馨提示", new StringBuffer().append("您确定将$").append(grid.items.names[selectedSlot]).append("$对 $").append("元神").append("$进行嵌入操作吗？").toString(), "确定", "取消", 393234, -1);
                                    }
                                }
                        }

                        return;
                    }
                    break;
                }
                case 458755:
                case 458790:
                case 2162864:
                    // the panel's grid (el3) is the one its actions (查看, then 装备 from the details) act on
                    currentScene = GameState.currentScreen;
                    // These panels record page 0. A focused slot widget then overrides page and
                    // slot through openMenu, with page -1 and slot set to its position.
                    this.selectedPage = (byte)0;
                    if (pendingMove) {
                        pendingMove = false;
                        InventoryGrid grid = (InventoryGrid)GameState.currentScreen.getItems().elementAt(3);
                        if (grid.cursor != this.selectedSlot) {
                            grid.setCursor(this.selectedSlot);
                        }
                    }

                    if (GameState.currentScreen.focusWidget instanceof ProgressBarItem) {
                        this.openMenu((ProgressBarItem)GameState.currentScreen.focusWidget);
                        return;
                    }
                    break;
                case 458757:
                case 458762:
                    // Set by onMenuSelect when 458757 or 458762 was picked on page 0. The detail
                    // screen labels its first field 装备. Under flag 196608 it runs confirmEquip on
                    // currentScene's grid (fromSlot is true only if the pick came from screen
                    // 458755), goes back and clears the pending id.
                    if (this.pendingCommand > 0) {
                        AppUtils.updateFieldText("装备", (byte)0);
                        if (GameState.hasFlag(196608)) {
                            confirmEquip((InventoryGrid)currentScene.getItems().elementAt(3), this.pendingCommand == 458755);
                            PanelScreen.goBack();
                            this.pendingCommand = 0;
                            return;
                        }
                    }
                    break;
                case 458777: {
                    OptionBar optionBar = (OptionBar)GameState.currentScreen.getItems().elementAt(4);
                    // Screen 458777 rebinds its grid (element 5) to the bar's page and records
                    // that page.
                    applyGridType(5, optionBar.getSelectedIndex());
                    this.selectedPage = optionBar.getSelectedIndex();
                    break;
                }
                // Memory point save. Under flag 196608 with the list focused, an occupied row
                // (index != 0) asks before replacing it and keeps memoRow and memoPage for the
                // dialog's 458785. An empty row sends 458785 with row and page at once.
                case 458781: {
                    ((MenuItem)GameState.currentScreen.getItems().elementAt(0)).title = "请选择存储位置";
                    ((MenuItem)GameState.currentScreen.getItems().elementAt(2)).setField("存储", 0);
                    AppUtils.processChoice(458783);
                    if (GameState.hasFlag(196608)) {
                        ItemListPanel itemList = (ItemListPanel)GameState.currentScreen.getItems().elementAt(4);
                        if (GameState.currentScreen.focusWidget == itemList) {
                            MenuItem pageBar = (MenuItem)GameState.currentScreen.getItems().elementAt(2);
                            byte row = itemList.selectedIndex;
                            Tile entry = (Tile)itemList.items.elementAt(row);
                            if (entry.index != 0) {
                                this.memoRow = row;
                                this.memoPage = pageBar.count;
                                GameDialog.openDialog((byte)0, "温馨提示", "您确定将原有坐标位置替换为新的坐标位置么？", "确定", "返回", 458785, -1);
                                break;
                            }

                            Packet packet = new Packet(458785);
                            packet.writeByte(row);
                            packet.writeShort(pageBar.count);
                            NetworkClient.getInstance().enqueueMessage(packet);
                            GameState.setBusy(true);
                        }
                        return;
                    }
                    break;
                }
                case 458782: {
                    ((MenuItem)GameState.currentScreen.getItems().elementAt(0)).title = "记忆点列表";
                    ((MenuItem)GameState.currentScreen.getItems().elementAt(2)).setField("操作", 0);
                    AppUtils.processChoice(458784);
                    if (GameState.hasFlag(196608)) {
                        ItemListPanel itemList = (ItemListPanel)GameState.currentScreen.getItems().elementAt(4);
                        Widget focus = GameState.currentScreen.focusWidget;
                        // Builds the row menu (传送, 更名, 清除, codes 458786 to 458788) only while the
                        // focused widget has no popup, so it is not rebuilt on every call.
                        if (focus.popup == null && GameState.currentScreen.focusWidget == itemList) {
                            String[] labels = new String[]{"传送", "更名", "清除"};
                            int[] codes = new int[]{458786, 458787, 458788};
                            int[] argCounts = new int[]{3, 3, 3};
                            MenuBuilder menu;
                            (menu = new MenuBuilder((byte)0, itemList)).setEntries(labels, codes, argCounts);
                            itemList.update();
                        }
                        return;
                    }
                    break;
                }
                case 524291:
                    // the pet page's grid (mode 17) is the bag its actions (喂养, 使用) act on
                    currentScene = GameState.currentScreen;
                    // On the pet page, focus on the bar or on an empty slot widget blanks the
                    // first field. A filled slot widget labels it 查看 and records its position in
                    // the item list as selectedSlot.
                    if (GameState.currentScreen.focusWidget instanceof OptionBar) {
                        AppUtils.updateFieldText("", (byte)0);
                        return;
                    }

                    if (GameState.currentScreen.focusWidget instanceof ProgressBarItem) {
                        ProgressBarItem slotWidget = (ProgressBarItem)GameState.currentScreen.focusWidget;
                        if (slotWidget.image != null) {
                            AppUtils.updateFieldText("查看", (byte)0);

                            byte index;
                            for(index = 0; index < GameState.currentScreen.getItems().size() && slotWidget != GameState.currentScreen.getItems().elementAt(index); ++index) {
                            }

                            this.selectedSlot = index;
                            if (GameState.hasFlag(196608)) {
                                MenuBuilder.closeMenu();
                                Packet packet = new Packet(524297);
                                // 524297 carries 1 when the widget sits at position 8 of the item
                                // list, otherwise 0.
                                if (this.selectedSlot == 8) {
                                    packet.writeByte((byte)1);
                                } else {
                                    packet.writeByte((byte)0);
                                }
                                NetworkClient.getInstance().enqueueMessage(packet);
                                GameState.setBusy(true);
                            }
                            break;
                        }

                        AppUtils.updateFieldText("", (byte)0);
                        return;
                    }

                    // Focus on the grid records page 1 for the actions that follow.
                    if (GameState.currentScreen.focusWidget instanceof InventoryGrid) {
                        this.selectedPage = (byte)1;
                        return;
                    }
                    break;
                case 983046:
                case 983085:
                    // the shop's and the warehouse's grids are the ones their item actions act on
                    currentScene = GameState.currentScreen;
                    // The page comes from the bar at element 5. Without flag 196608 the grid at
                    // element 6 is rebound to it, which applyGridType also ties to flag 3072.
                    this.selectedPage = ((OptionBar)GameState.currentScreen.getItems().elementAt(5)).getSelectedIndex();
                    if (!GameState.hasFlag(196608)) {
                        applyGridType(6, this.selectedPage);
                        return;
                    }
                    break;
                case 1376260:
                    if (this.tradeScene != GameState.currentScreen) {
                        // a trade screen just opened: my grid (4) and the other side's (9) show whether they are locked
                        this.tradeScene = GameState.currentScreen;
                        ((InventoryGrid)this.tradeScene.getItems().elementAt(4)).setShowLock(true);
                        ((InventoryGrid)this.tradeScene.getItems().elementAt(9)).setShowLock(true);
                    }
                    break;
                case 1179649: {
                    currentScene = GameState.currentScreen;
                    OptionBar optionBar = (OptionBar)GameState.currentScreen.getItems().elementAt(5);
                    applyGridType(6, optionBar.getSelectedIndex());
                    // A focused mode-3 grid records page 4; any other grid records the bar's page.
                    // Under flag 196608 a pending move or store is then completed onto the cursor.
                    if (GameState.currentScreen.focusWidget instanceof InventoryGrid) {
                        InventoryGrid grid = (InventoryGrid)GameState.currentScreen.focusWidget;
                        if (grid.mode == 3) {
                            this.selectedPage = (byte)4;
                        } else {
                            this.selectedPage = optionBar.getSelectedIndex();
                        }

                        if (GameState.hasFlag(196608)) {
                            moveSelectedItem(grid);
                        }
                        return;
                    }
                    break;
                }
                default:
                    break;
            }
        }

    }

    /**
     * Moves the bar and the grid together, and only when the bar shows another page, so repeated
     * calls on the same page leave the grid untouched.
     */
    public static void applyGridState(OptionBar optionBar, InventoryGrid grid, byte page) {
        if (optionBar.getSelectedIndex() != page) {
            optionBar.setSelectedIndex(page);
            grid.setItems(itemGrids[page]);
        }

    }

    /**
     * Under flag 3072, binds the widget at position element to page's SlotTable. A pending move or
     * store is dropped at the same time.
     */
    private void applyGridType(int element, byte page) {
        if (GameState.hasFlag(3072)) {
            InventoryGrid grid;
            (grid = (InventoryGrid)GameState.currentScreen.getItems().elementAt(element)).setItems(itemGrids[page]);
            if (this.tradePending) {
                clearTradeItems();
            }
        }

    }

    /**
     * Carries out the popup entry picked on widget. Most cases check the selected slot and either
     * open a confirmation or quantity dialog (whose code comes back later), change tradeItems, or
     * fill the packet. Nothing happens without a current screen and flag 196608.
     */
    public final void onMenuSelect(Widget widget, byte index) {
        if (GameState.currentScreen != null && GameState.hasFlag(196608)) {
            // The entry is read as text and parsed as a number. The switch cases are the values
            // found in actionCodes and in the menus built by onCommand and openMenu.
            int command = (int)Long.parseLong((new StringBuffer()).append(widget.popup.entries.elementAt(index)).toString());
            InventoryGrid grid = null;
            ItemListPanel itemList = null;
            if (widget instanceof InventoryGrid) {
                grid = (InventoryGrid)widget;
                // A grid pick takes selectedSlot from its cursor. A list pick uses the list's
                // selected row instead. For any other widget, page and slot stay as onCommand or
                // openMenu left them.
                selectedSlot = grid.cursor;
            } else if (widget instanceof ItemListPanel) {
                itemList = (ItemListPanel)widget;
            }

            // Cases that break reach the shared send at the end; cases that return send nothing
            // there.
            Packet packet = new Packet(command);
            switch(command) {
                case 458754:
                case 458757:
                case 458762:
                case 458780:
                case 458781:
                case 458782:
                    // Clears any pending equip and writes the page. Then it writes either the pet
                    // grid's scores[] value (mode 17) or the slot, sends, and asks currentScene to
                    // close.
                    pendingCommand = 0;
                    packet.writeByte(selectedPage);
                    if (grid != null && grid.mode == 17) {
                        packet.writeByte((byte)grid.items.scores[selectedSlot]);
                        NetworkClient.getInstance().enqueueMessage(packet);
                        GameState.setBusy(true);
                        currentScene.promptExit();
                        return;
                    }

                    packet.writeByte(selectedSlot);
                    // Only picks on page 0 are remembered, so the detail screen's onCommand can
                    // offer 装备.
                    if ((command == 458757 || command == 458762) && selectedPage == 0) {
                        pendingCommand = GameState.currentScreen.getMenuId();
                    }
                    NetworkClient.getInstance().enqueueMessage(packet);
                    GameState.setBusy(true);
                    currentScene.promptExit();
                    return;
                case 458755:
                    confirmEquip(grid, false);
                    return;
                case 458756:
                case 1179656:
                    // locked[] is the stackable flag in readPages' order. A stack whose quantity
                    // is not 1 asks how many to move, capped at that quantity. Otherwise one unit
                    // becomes the pending move entry, which moveSelectedItem completes on the
                    // destination slot.
                    if (grid.items.locked[selectedSlot] && grid.items.states[selectedSlot] != 1) {
                        GameDialog.openDialog((byte)52, "温馨提示", "我需要移动", "确定", "返回", 458756, -1);
                        byte quantity = grid.items.states[selectedSlot];
                        GameState.dialog.setInputMaxValue(quantity);
                        GameState.dialog.applySelection(grid);
                        GameState.dialog.resetInputValue(1L);
                        return;
                    }

                    addTradeEntry((byte)1, true);
                    return;
                case 458758:
                case 1179659:
                    // 整理 sends only the page.
                    packet.writeByte(selectedPage);
                    break;
                case 458759:
                case 983053:
                case 1179658: {
                    // Asks before discarding, naming the item and, when there are more than one,
                    // the count: five of an item read "[ name x 5 ]". The dialog carries the same
                    // command.
                    byte quantity = grid.items.states[selectedSlot];
                    GameDialog.openDialog((byte)0, "温馨提示", new StringBuffer().append("您确定要丢弃 [ ").append(grid.items.names[selectedSlot]).append(quantity > 1 ? new StringBuffer().append(" x ").append(quantity).toString() : "").append(" ] 吗？").toString(), "确定", "返回", command, -1);
                    return;
                }
                case 458760:
                    // 存物 from the bag reopens the bag grid in mode 4.
                    switchMode((byte)4);
                    return;
                case 458773:
                    // Refuses the link when the draft plus a four-character tag would reach 30: a
                    // 26-character draft is already refused.
                    if (ChatChannel.activeView.draftText.length() + 4 >= 30) {
                        GameDialog.openDialog((byte)0, "温馨提示", "您输入的聊天字数已达上限！", "确定", "", -1, -2);
                        return;
                    }

                    ChatChannel chat;
                    // The tag letter follows the page (z, x, c, r for pages 0 to 3), and the slot
                    // is counted from 1: page 2, slot 4 gives [c5]. Other pages add nothing.
                    switch(selectedPage) {
                        case 0:
                            chat = ChatChannel.activeView;
                            chat.draftText = (new StringBuffer()).append(chat.draftText).append("[z").append(selectedSlot + 1).append("]").toString();
                            break;
                        case 1:
                            chat = ChatChannel.activeView;
                            chat.draftText = (new StringBuffer()).append(chat.draftText).append("[x").append(selectedSlot + 1).append("]").toString();
                            break;
                        case 2:
                            chat = ChatChannel.activeView;
                            chat.draftText = (new StringBuffer()).append(chat.draftText).append("[c").append(selectedSlot + 1).append("]").toString();
                            break;
                        case 3:
                            chat = ChatChannel.activeView;
                            chat.draftText = (new StringBuffer()).append(chat.draftText).append("[r").append(selectedSlot + 1).append("]").toString();
                    }

                    // Shows the chat view again, keeping its private-input setting.
                    if (ChatChannel.privateInput) {
                        ChatChannel.activeView.show(true);
                    } else {
                        ChatChannel.activeView.show(false);
                    }

                    return;
                case 458786:
                case 458788: {
                    // 传送 and 清除: an occupied row sends row and page, an empty row only shows a
                    // message.
                    MenuItem pageBar = (MenuItem)GameState.currentScreen.getItems().elementAt(2);
                    byte row = itemList.selectedIndex;
                    Tile entry = (Tile)itemList.items.elementAt(row);
                    if (entry.index != 0) {
                        packet.writeByte(row);
                        packet.writeShort(pageBar.count);
                        NetworkClient.getInstance().enqueueMessage(packet);
                        return;
                    }

                    MessagePanel.showMessage("不能对空记忆点进行该操作！", null);
                    return;
                }
                case 458787: {
                    // Rename keeps row and page for the name dialog (type 49) that reports back
                    // with 458787.
                    Tile entry = (Tile)itemList.items.elementAt(itemList.selectedIndex);
                    if (entry.index != 0) {
                        MenuItem pageBar = (MenuItem)GameState.currentScreen.getItems().elementAt(2);
                        this.memoRow = itemList.selectedIndex;
                        this.memoPage = pageBar.count;
                        GameDialog.openDialog((byte)49, "重命名", "请输入 记忆点的新名字", "确定", "返回", 458787, -1);
                        return;
                    }

                    MessagePanel.showMessage("不能对空记忆点重命名！", null);
                    return;
                }
                case 458790:
                case 2162864:
                    // Keeps slot and name so the later 直冲 (917552) and 附灵 (2162865) confirmations
                    // can name the item.
                    packet.writeByte(selectedPage);
                    packet.writeByte(selectedSlot);
                    usedItemSlot = selectedSlot;
                    this.usedItemName = grid.items.names[selectedSlot];
                    break;
                case 458792:
                    // Same link insertion as 458773, but into the pet handler's preset draft,
                    // which then reopens its chat editor before this screen goes back.
                    if (PetMenuHandler.getInstance().presetDraft.length() + 4 >= 30) {
                        GameDialog.openDialog((byte)0, "温馨提示", "您输入的聊天字数已达上限！", "确定", "", -1, -2);
                        return;
                    }

                    PetMenuHandler handler;
                    switch(selectedPage) {
                        case 0:
                            handler = PetMenuHandler.getInstance();
                            handler.presetDraft = (new StringBuffer()).append(handler.presetDraft).append("[z").append(selectedSlot + 1).append("]").toString();
                            break;
                        case 1:
                            handler = PetMenuHandler.getInstance();
                            handler.presetDraft = (new StringBuffer()).append(handler.presetDraft).append("[x").append(selectedSlot + 1).append("]").toString();
                            break;
                        case 2:
                            handler = PetMenuHandler.getInstance();
                            handler.presetDraft = (new StringBuffer()).append(handler.presetDraft).append("[c").append(selectedSlot + 1).append("]").toString();
                            break;
                        case 3:
                            handler = PetMenuHandler.getInstance();
                            handler.presetDraft = (new StringBuffer()).append(handler.presetDraft).append("[r").append(selectedSlot + 1).append("]").toString();
                    }

                    PetMenuHandler.getInstance().openChatEditor(PetMenuHandler.getInstance().presetDraft, PetMenuHandler.getInstance().presetChannel, PetMenuHandler.getInstance().presetSlot);
                    PanelScreen.goBack();
                    return;
                case 524297:
                    // only the first slot widget on the screen decides the flag
                    for(int slotIndex = 0; slotIndex < GameState.currentScreen.getItems().size(); ++slotIndex) {
                        Object element = GameState.currentScreen.getItems().elementAt(slotIndex);
                        if (element instanceof ProgressBarItem) {
                            if (widget == element) {
                                packet.writeByte((byte)1);
                            } else {
                                packet.writeByte((byte)0);
                            }
                            break;
                        }
                    }

                    NetworkClient.getInstance().enqueueMessage(packet);
                    GameState.setBusy(true);
                    return;
                case 524298:
                    // Like the pet branch of 458754: the page, then the scores[] value as a byte,
                    // then currentScene is asked to close.
                    packet.writeByte(selectedPage);
                    packet.writeByte((byte)grid.items.scores[selectedSlot]);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    GameState.setBusy(true);
                    currentScene.promptExit();
                    return;
                case 524303:
                    // Identifies the item by its id.
                    packet.writeInt(grid.items.ids[selectedSlot]);
                    break;
                case 524304:
                case 524305:
                case 917506:
                case 983041:
                case 983054:
                case 1900548:
                case 1900562:
                    // These commands send only the slot.
                    packet.writeByte(selectedSlot);
                    break;
                case 917509:
                    confirmEquip(grid, true);
                    return;
                case 917552:
                    // Target for 直冲. A grid gives page 0 and the selected slot. A focused slot
                    // widget gives page -1 and its position in the item list; the loop keeps the
                    // last match.
                    if (grid == null) {
                        if (GameState.currentScreen.focusWidget instanceof ProgressBarItem) {
                            this.targetPage = (byte) -1;

                            for(byte pos = 0; pos < GameState.currentScreen.getItems().size(); ++pos) {
                                if (GameState.currentScreen.focusWidget == GameState.currentScreen.getItems().elementAt(pos)) {
                                    this.targetSlot = pos;
                                }
                            }
                        }
                    } else {
                        this.targetPage = 0;
                        this.targetSlot = selectedSlot;
                    }

                    GameDialog.openDialog((byte)0, "温馨提示", (new StringBuffer()).append("您是否确定使用$").append(this.usedItemName).append("$对该装备").append("进行直冲等级？").toString(), "确定", "返回", 917552, -1);
                    return;
                case 917555:
                    GameDialog.openDialog((byte)0, "温馨提示", "您是否真的要清除职业专精？", "确定", "返回", 917555, -1);
                    return;
                case 983042: {
                    // On screen 983085 this only opens a confirmation dialog with the same code.
                    if (GameState.currentScreen != null && GameState.currentScreen.getMenuId() == 983085) {
                        GameDialog.openDialog((byte)0, "温馨提示", "兑换所需的装备，系统将会随机在背包中选取，为了避免错误，您可以在背包中只留一件兑换所需要的装备，您是否确定兑换？", "确定", "取消", 983042, -1);
                        return;
                    }

                    // tiers[] is the per-purchase maximum and scores[] the price. Modes 24 and 29
                    // compare the price with the figure in element 9. Mode 26 takes the price
                    // value itself, capped at the maximum, and warns on 0. Other modes use the
                    // coins at element 13 packed by AppUtils.packCoins.
                    byte maxCount = grid.items.tiers[selectedSlot];
                    int score;
                    if ((score = grid.items.scores[selectedSlot]) < 0) {
                        score = 0;
                    }

                    String actionName = "";
                    int amount;
                    switch(grid.mode) {
                        case 24: {
                            int funds = (int)((TextItem)GameState.currentScreen.getItems().elementAt(9)).getCurrentValue();
                            actionName = "兑换";
                            amount = maxAffordable(score, maxCount, funds, "很遗憾！您的兑换条件不足。");
                            break;
                        }
                        case 26:
                            amount = score;
                            if (score == 0) {
                                GameDialog.openDialog((byte)0, "温馨提示", "很遗憾！兑换物品不足。", "确定", "", -1, -2);
                                break;
                            }

                            if (amount > maxCount) {
                                amount = maxCount;
                            }

                            actionName = "兑换";
                            break;
                        case 29: {
                            int funds = (int)((TextItem)GameState.currentScreen.getItems().elementAt(9)).getCurrentValue();
                            actionName = "买入";
                            amount = maxAffordable(score, maxCount, funds, "很遗憾！您的银票不足。");
                            break;
                        }
                        default: {
                            int[] money = AppUtils.getScreenCoinValues(13);
                            amount = maxAffordable(score, maxCount, AppUtils.packCoins(money[0], (byte)money[1], (byte)money[2]), "很遗憾！您的资金不足。");
                            actionName = "买入";
                        }
                    }

                    // Stackable items open a quantity dialog limited to amount, with a hint such
                    // as 单次最大买入（1-3）. Others send slot and 1 when amount is positive. With amount
                    // 0 or less nothing is sent.
                    if (grid.items.locked[selectedSlot]) {
                        if (amount > 0) {
                            GameDialog.openDialog((byte)52, "温馨提示", "我需要买入", "确定", "返回", 983042, -1);
                            GameState.dialog.setInputMaxValue((long)amount);
                            GameState.dialog.applySelection(grid);
                            GameState.dialog.showMessage((new StringBuffer()).append("单次最大").append(actionName).append("（1-").append(amount).append("）").toString());
                            GameState.dialog.resetInputValue(1L);
                        }

                        return;
                    }

                    if (amount > 0) {
                        packet.writeByte(selectedSlot);
                        packet.writeByte((byte)1);
                        break;
                    }
                    return;
                }
                case 983043:
                    // Sell: items failing checkTradable stop here, and a stack of more than one
                    // asks how many.
                    if (checkTradable(grid)) {
                        if (grid.items.locked[selectedSlot] && grid.items.states[selectedSlot] > 1) {
                            GameDialog.openDialog((byte)52, "温馨提示", "我需要卖出", "确定", "返回", 983043, -1);
                            GameState.dialog.setInputMaxValue((long)grid.items.states[selectedSlot]);
                            GameState.dialog.applySelection(grid);
                            GameState.dialog.resetInputValue(1L);
                            return;
                        }

                        packet.writeByte(selectedPage);
                        packet.writeByte(selectedSlot);
                        packet.writeByte((byte)1);
                        break;
                    }

                    return;
                case 983072:
                    // Sends the bare command.
                    break;
                case 983073:
                    if (checkTradable(grid)) {
                        if (grid.items.locked[selectedSlot] && grid.items.states[selectedSlot] > 1) {
                            GameDialog.openDialog((byte)52, "温馨提示", "我需要卖出", "确定", "返回", 983073, -1);
                            GameState.dialog.setInputMaxValue((long)grid.items.states[selectedSlot]);
                            GameState.dialog.applySelection(grid);
                            GameState.dialog.resetInputValue(1L);
                            return;
                        }

                        // Like 983043, but the item is identified by id instead of page and slot.
                        packet.writeInt(grid.items.ids[selectedSlot]);
                        packet.writeByte((byte)1);
                        break;
                    }

                    return;
                case 1179651:
                    // 存物: a stack of more than one asks how many; otherwise page, slot and 1 are
                    // sent.
                    if (grid.items.locked[selectedSlot] && grid.items.states[selectedSlot] > 1) {
                        GameDialog.openDialog((byte)52, "温馨提示", "我需要存入", "确定", "返回", 1179651, -1);
                        GameState.dialog.setInputMaxValue(grid.items.states[selectedSlot]);
                        GameState.dialog.applySelection(grid);
                        GameState.dialog.resetInputValue(1L);
                        return;
                    }

                    packet.writeByte(selectedPage);
                    packet.writeByte(selectedSlot);
                    packet.writeByte((byte)1);
                    break;
                case 1179652: {
                    // Money deposit: a number dialog preset from the coin values at element 13.
                    GameDialog.openDialog((byte)48, "温馨提示", "请输入存钱数", "确定", "返回", 1179652, -1);
                    int[] money = AppUtils.getScreenCoinValues(13);
                    GameState.dialog.setNumberFields(money[0], (byte)money[1], (byte)money[2]);
                    GameState.dialog.applyNumberFields(money[0], (byte)money[1], (byte)money[2]);
                    return;
                }
                case 1179653:
                    if (grid.items.locked[selectedSlot] && grid.items.states[selectedSlot] > 1) {
                        GameDialog.openDialog((byte)52, "温馨提示", "我需要取出", "确定", "返回", 1179653, -1);
                        GameState.dialog.setInputMaxValue(grid.items.states[selectedSlot]);
                        GameState.dialog.applySelection(grid);
                        GameState.dialog.resetInputValue(1L);
                        return;
                    }

                    // 取物 sends slot and 1 without a page.
                    packet.writeByte(selectedSlot);
                    packet.writeByte((byte)1);
                    break;
                case 1179654: {
                    GameDialog.openDialog((byte)48, "温馨提示", "请输入取钱数", "确定", "返回", 1179654, -1);
                    // Withdrawal presets the dialog from the coin values at element 7.
                    int[] money = AppUtils.getScreenCoinValues(7);
                    GameState.dialog.setNumberFields(money[0], (byte)money[1], (byte)money[2]);
                    GameState.dialog.applyNumberFields(money[0], (byte)money[1], (byte)money[2]);
                    return;
                }
                case 1179655:
                    // 整理 sends the bare command.
                    NetworkClient.getInstance().enqueueMessage(packet);
                    GameState.setBusy(true);
                    return;
                case 1179657:
                    // Same as 458756 for 1179657 (移动); the dialog reports back with this command.
                    if (grid.items.locked[selectedSlot] && grid.items.states[selectedSlot] != 1) {
                        GameDialog.openDialog((byte)52, "温馨提示", "我需要移动", "确定", "返回", command, -1);
                        GameState.dialog.setInputMaxValue(grid.items.states[selectedSlot]);
                        GameState.dialog.applySelection(grid);
                        GameState.dialog.resetInputValue(1L);
                        return;
                    }

                    addTradeEntry((byte)1, true);
                    return;
                case 1376261:
                    // Sends the entry count, then page, slot and quantity for each entry; three
                    // entries make 1 + 9 bytes.
                    packet.writeByte((byte)this.tradeItems.size());

                    for(int k = 0; k < this.tradeItems.size(); ++k) {
                        byte[] tradeItem = (byte[])this.tradeItems.elementAt(k);
                        packet.writeByte(tradeItem[0]);
                        packet.writeByte(tradeItem[1]);
                        packet.writeByte(tradeItem[2]);
                    }

                    NetworkClient.getInstance().enqueueMessage(packet);
                    GameState.setBusy(true);
                    return;
                case 1376264:
                    // Empties the stall copy before sending 重置.
                    if (this.stallItems != null && this.stallItems.size() > 0) {
                        this.stallItems.removeAllElements();
                    }

                    NetworkClient.getInstance().enqueueMessage(packet);
                    GameState.setBusy(true);
                    return;
                case 1376265: {
                    // The amount comes from the three inputs at elements 5 to 7. More than 20000
                    // gold is refused, and so is any amount above the limit from
                    // getInventoryCoinValues(9); both sides are compared after AppUtils.packCoins.
                    int[] limit = AppUtils.getInventoryCoinValues(9);
                    int gold = Integer.parseInt(((InputField)GameState.currentScreen.getItems().elementAt(5)).getBuffer().toString());
                    byte silver = Byte.parseByte(((InputField)GameState.currentScreen.getItems().elementAt(6)).getBuffer().toString());
                    byte copper = Byte.parseByte(((InputField)GameState.currentScreen.getItems().elementAt(7)).getBuffer().toString());
                    if (gold > 20000) {
                        GameDialog.openDialog((byte)0, "温馨提示", "您的交易金额不能超过20000金", "确定", "", -1, -2);
                        return;
                    }

                    if (AppUtils.packCoins(limit[0], (byte)limit[1], (byte)limit[2]) >= AppUtils.packCoins(gold, silver, copper)) {
                        packet.writeInt(gold);
                        packet.writeByte(silver);
                        packet.writeByte(copper);
                        break;
                    } else {
                        GameDialog.openDialog((byte)0, "温馨提示", (new StringBuffer()).append("您的交易金额不能超过").append(limit[0]).append("金").append(limit[1]).append("银").append(limit[2]).append("铜。").toString(), "确定", "", -1, -2);
                        return;
                    }
                }
                case 1376266: {
                    InventoryGrid otherGrid;
                    // Confirming waits until the other side's grid (element 9) is locked. From
                    // tradeLimit gold up, a dialog repeats the amount, with 1376266 and 1376259 as
                    // its codes; below that the id is sent at once. Either way the local trade and
                    // stall lists are reset.
                    if ((otherGrid = (InventoryGrid)GameState.currentScreen.getItems().elementAt(9)).isLocked()) {
                        int gold = Integer.parseInt(((InputField)GameState.currentScreen.getItems().elementAt(5)).getBuffer().toString());
                        if (gold >= this.tradeLimit) {
                            byte silver = Byte.parseByte(((InputField)GameState.currentScreen.getItems().elementAt(6)).getBuffer().toString());
                            byte copper = Byte.parseByte(((InputField)GameState.currentScreen.getItems().elementAt(7)).getBuffer().toString());
                            GameDialog.openDialog((byte)0, "温馨提示", (new StringBuffer()).append("您的确定交易").append(gold).append("金").append(silver).append("银").append(copper).append("铜。").toString(), "确定", "取消", 1376266, 1376259);
                        } else {
                            NetworkClient.getInstance().enqueueId(1376266);
                            GameState.setBusy(true);
                        }

                        this.resetTradeState();
                        return;
                    }

                    GameDialog.openDialog((byte)0, "温馨提示", "对方还没有锁定交易，请耐心等待...", "确定", "", -1, -2);
                    return;
                }
                case 1376267:
                    // Writes 0 for a mode-7 grid and 1 for any other, then the slot.
                    if (grid.mode == 7) {
                        packet.writeByte((byte)0);
                    } else {
                        packet.writeByte((byte)1);
                    }

                    packet.writeByte(selectedSlot);
                    break;
                case 1376268:
                    // Removes the stall entry whose index equals the selected slot.
                    this.stallItems.removeElementAt(selectedSlot);
                    packet.writeByte(selectedSlot);
                    break;
                case 1376275:
                    // Refuses a slot already chosen, a bound item and a ninth entry. Stacks of
                    // more than one ask for a quantity. Other items add one unit without marking a
                    // pending move.
                    if (this.isItemTraded(selectedSlot)) {
                        GameDialog.openDialog((byte)0, "温馨提示", "该物品已经被选中，请重新选择交易物品", "确定", "", -1, -2);
                        return;
                    }

                    if (!this.canTrade(grid)) {
                        return;
                    }

                    if (this.tradeItems.size() >= 8) {
                        GameDialog.openDialog((byte)0, "温馨提示", "您已经达到交易物品种类上限，不能在选中物品了！", "确定", "", -1, -2);
                        return;
                    }

                    if (grid.items.locked[selectedSlot] && grid.items.states[selectedSlot] > 1) {
                        GameDialog.openDialog((byte)52, "温馨提示", "我需要交易", "确定", "返回", 1376275, -1);
                        GameState.dialog.setInputMaxValue(grid.items.states[selectedSlot]);
                        GameState.dialog.applySelection(grid);
                        GameState.dialog.resetInputValue(1L);
                        return;
                    }

                    this.addTradeEntry((byte)1, false);
                    return;
                case 1376276:
                    // Drops the first entry with this page and slot.
                    if (this.tradeItems != null) {
                        for(int k = 0; k < this.tradeItems.size(); ++k) {
                            byte[] tradeItem = (byte[])this.tradeItems.elementAt(k);
                            if (tradeItem[0] == selectedPage && tradeItem[1] == this.selectedSlot) {
                                this.tradeItems.removeElementAt(k);
                                return;
                            }
                        }
                    }

                    return;
                case 1376277:
                    // Refills the selection from the stall copy, sharing the same byte[] entries,
                    // and reopens the bag in mode 9.
                    this.tradeItems = null;
                    this.tradeItems = new Vector();
                    if (this.stallItems != null && this.stallItems.size() > 0) {
                        for(int k = 0; k < this.stallItems.size(); ++k) {
                            this.tradeItems.addElement(this.stallItems.elementAt(k));
                        }
                    }

                    switchMode((byte)9);
                    return;
                case 1703987: {
                    OptionBar optionBar = (OptionBar)GameState.currentScreen.getItems().elementAt(4);
                    byte cursor;
                    // Mail: a cursor of -1 means nothing is picked.
                    if ((cursor = grid.cursor) != -1) {
                        SlotTable slots = grid.items;
                        if (this.canTrade(grid)) {
                            if (this.isItemTraded(cursor)) {
                                GameDialog.openDialog((byte)0, "温馨提示", "该物品已经被选中，请重新选择其他物品", "确定", "", -1, -2);
                                return;
                            }

                            // Refuses when what remains after the current cost and fee cannot pay
                            // for one more item. Balance 100, base 10, unit 20, 2 items and fee 5
                            // leave 100 - 50 - 5 = 45, enough for one more at 20.
                            if (MailManager.getInstance().balance - (MailManager.getInstance().baseCost + MailManager.getInstance().unitCost * MailManager.getInstance().itemCount) - MailManager.getInstance().fee < MailManager.getInstance().unitCost) {
                                GameDialog.openDialog((byte)0, "温馨提示", "您已经没有足够的钱邮寄物品了！", "确定", "", -1, -2);
                                return;
                            }

                            // Goes back, hands the item to MailManager and records {page, cursor,
                            // quantity}, so isItemTraded refuses it next time.
                            PanelScreen.goBackOnce();
                            MailManager mail = MailManager.getInstance();
                            mail.placeItem(slots.counts[grid.cursor], slots.locked[grid.cursor], slots.states[cursor], cursor, optionBar.getSelectedIndex(), slots.kinds[grid.cursor], slots.names[grid.cursor]);
                            byte[] entry = new byte[]{optionBar.getSelectedIndex(), cursor, slots.states[cursor]};
                            if (this.tradeItems == null) {
                                this.tradeItems = new Vector();
                            }

                            this.tradeItems.addElement(entry);
                            return;
                        }

                        GameDialog.openDialog((byte)0, "温馨提示", "此物品不可邮寄或为空！", "确定", "", -1, -2);
                        return;
                    }
                    return;
                }
                case 1900559:
                    if (grid.cursor == -1) {
                        return;
                    }

                    // Auction: stacks open a quantity dialog with codes 1900545 and 131076. Single
                    // items set Flags' quantity to 1 and send 1900545 with page, slot and 1
                    // instead of the picked command.
                    if (this.canTrade(grid)) {
                        if (grid.items.locked[grid.cursor] && grid.items.states[selectedSlot] > 1) {
                            GameDialog.openDialog((byte)52, "温馨提示", "我需要拍卖", "确定", "返回", 1900545, 131076);
                            GameState.dialog.setInputByte(grid.items.states[grid.cursor]);
                            GameState.dialog.setInputMaxValue(grid.items.states[grid.cursor]);
                            GameState.dialog.applySelection(grid);
                            GameState.dialog.resetInputValue(1L);
                            return;
                        }

                        Flags.getInstance().quantity = 1;
                        (packet = new Packet(1900545)).writeByte(selectedPage);
                        packet.writeByte(selectedSlot);
                        packet.writeByte((byte)1);
                        break;
                    }

                    GameDialog.openDialog((byte)0, "温馨提示", "此物品不可拍卖！", "确定", "", 131076, -2);
                    return;
                case 2162848:
                    // Records the screen that 镶嵌 was picked on; other screens keep the previous
                    // bagType.
                    switch(GameState.currentScreen.getMenuId()) {
                        case 458753:
                            bagType = 0;
                            break;
                        case 458755:
                            bagType = -1;
                    }

                    // A grid gives page 0. A slot widget gives -1, with the slot that openMenu
                    // stored. Both values go into the packet and into ConfigScene for the
                    // follow-up step.
                    if (grid != null) {
                        this.targetPage = 0;
                        packet.writeByte((byte)0);
                    } else {
                        this.targetPage = (byte) -1;
                        packet.writeByte((byte) -1);
                    }

                    packet.writeByte(selectedSlot);
                    this.targetSlot = selectedSlot;
                    ConfigScene.getInstance().setTargetPage(this.targetPage);
                    ConfigScene.getInstance().setTargetSlot(this.targetSlot);
                    break;
                case 2162865:
                    // Same target rule as 917552, used here for 附灵.
                    if (grid == null) {
                        if (GameState.currentScreen.focusWidget instanceof ProgressBarItem) {
                            this.targetPage = (byte) -1;

                            for(byte pos = 0; pos < GameState.currentScreen.getItems().size(); ++pos) {
                                if (GameState.currentScreen.focusWidget == GameState.currentScreen.getItems().elementAt(pos)) {
                                    this.targetSlot = pos;
                                }
                            }
                        }
                    } else {
                        this.targetPage = 0;
                        this.targetSlot = selectedSlot;
                    }

                    GameDialog.openDialog((byte)0, "温馨提示", (new StringBuffer()).append("您是否确定将$").append(this.usedItemName).append("$对该装备").append("进行附灵？(如果此装备原来有附灵，将被此次附灵覆盖)").toString(), "确定", "返回", 2162865, -1);
                    return;
                default:
                    return;
            }

            // Shared send for every case that breaks.
            NetworkClient.getInstance().enqueueMessage(packet);
            GameState.setBusy(true);
        }

    }

    /**
     * Unbound items (groups[] 0) get a dialog first, because its text warns that equipping stops
     * later trading; the dialog carries 917509 or 458755 according to fromSlot. Bound items go
     * straight to commit.
     */
    private void confirmEquip(InventoryGrid grid, boolean fromSlot) {
        if (grid.items.groups[selectedSlot] == 0) {
            GameDialog.openDialog((byte)0, "温馨提示", "穿上此装备后将不能再交易给其他玩家，您是否装备此物品？", "确定", "取消", fromSlot ? 917509 : 458755, -1);
        } else {
            this.commit(fromSlot);
        }
    }

    /**
     * Sends 458755 with a mode byte and selectedSlot. true writes 2 and asks the current screen to
     * close; false writes 3 and leaves the screen open.
     */
    public final void commit(boolean skipConfirm) {
        Packet packet = new Packet(458755);
        if (skipConfirm) {
            packet.writeByte((byte)2);
            packet.writeByte(selectedSlot);
            NetworkClient.getInstance().enqueueMessage(packet);
            GameState.setBusy(true);
            GameState.currentScreen.promptExit();
        } else {
            packet.writeByte((byte)3);
            packet.writeByte(selectedSlot);
            NetworkClient.getInstance().enqueueMessage(packet);
            GameState.setBusy(true);
        }

    }

    // how many units the funds cover, capped at maxCount; warns when none
    private static int maxAffordable(int price, int maxCount, long funds, String message) {
        // Starts at the cap, so a price of 0 or less allows maxCount. Price 30 with funds 100 and
        // cap 5 gives 100 / 30 = 3; funds of 1000 give 33, cut to 5. A result of 0 or less opens
        // the warning and is still returned.
        int count = maxCount;
        if (price > 0 && (count = (int)(funds / price)) > maxCount) {
            count = maxCount;
        }

        if (count <= 0) {
            GameDialog.openDialog((byte)0, "温馨提示", message, "确定", "", -1, -2);
        }

        return count;
    }

    /** Asks the server for the bag screen (7/1); its grid opens in the given menu mode. */
    public final void open(byte mode) {
        this.openMode = mode;
        NetworkClient.getInstance().enqueueId(458753);
        GameState.setBusy(true);
    }

    // 7/1 bag contents: [byte pages]{[byte size]{[int id] (-1 empty), else [short icon][UTF name][byte qty][byte quality]
    // [short rank][bool usable][bool tradable][bool stackable][byte bind][int price][byte max buy][UTF info]}};
    // the pages are filled in place so that every grid showing them sees the change
    private static void readPages(DataBuffer buffer) {
        byte pages = buffer.readByte();
        // The array is replaced only when it is missing or the page count changes. Otherwise each
        // SlotTable object is reused.
        if (itemGrids == null || itemGrids.length != pages) {
            itemGrids = new SlotTable[pages];
        }
        for (int page = 0; page < pages; ++page) {
            if (itemGrids[page] == null) {
                itemGrids[page] = new SlotTable();
            }
            SlotTable grid = itemGrids[page];
            // The size byte is read unsigned, so -56 gives 200 slots. clearAll wipes the old
            // entries before the refill.
            grid.resize((short)(buffer.readByte() & 255));
            grid.clearAll();
            for (int slot = 0; slot < grid.capacity; ++slot) {
                // An id of -1 is stored in ids[] and ends that slot's record.
                if ((grid.ids[slot] = buffer.readInt()) == -1) {
                    continue;
                }
                grid.counts[slot] = buffer.readShort();
                grid.names[slot] = buffer.readUTF();
                grid.states[slot] = buffer.readByte();
                // Fields follow the protocol order above: counts[] holds the icon, states[] the
                // quantity, the kind the quality, enabled[] usable, visible[] tradable, locked[]
                // stackable, groups[] bind, scores[] price, tiers[] max buy and labels[] the info
                // text.
                grid.setKind(slot, buffer.readByte());
                grid.ranks[slot] = buffer.readShort();
                grid.enabled[slot] = buffer.readBoolean();
                grid.visible[slot] = buffer.readBoolean();
                grid.locked[slot] = buffer.readBoolean();
                grid.groups[slot] = buffer.readByte();
                grid.scores[slot] = buffer.readInt();
                grid.tiers[slot] = buffer.readByte();
                grid.labels[slot] = buffer.readUTF();
            }
        }
    }

    /**
     * Applies server pushes for the bag and trade screens; the case values are the server's
     * command ids.
     */
    public final void onServerPacket(int command, DataBuffer buffer) {
        switch(command) {
            case -2147024895:
                readPages(buffer);
                GameState.setBusy(false);
                return;
            // Partial update. For each listed page, whose byte indexes itemGrids directly, each
            // pair of slot index and values sets dirty[] (1 is true) and states[].
            case -2147024884: {
                byte pageCount = buffer.readByte();
                AppUtils.logDebug((new StringBuffer()).append("backpackType=======").append(pageCount).toString());

                for(int i = 0; i < pageCount; ++i) {
                    byte gridType = buffer.readByte();
                    AppUtils.logDebug((new StringBuffer()).append("gridType=======").append(gridType).toString());
                    SlotTable grid = itemGrids[gridType];
                    byte updateCount = buffer.readByte();
                    AppUtils.logDebug((new StringBuffer()).append("updataGridNum=======").append(updateCount).toString());

                    for(int k = 0; k < updateCount; ++k) {
                        byte gridIndex = buffer.readByte();
                        AppUtils.logDebug((new StringBuffer()).append("gridIndex=======").append(gridIndex).toString());
                        grid.dirty[gridIndex] = buffer.readByte() == 1;
                        AppUtils.logDebug((new StringBuffer()).append("gridData.stuffCD[gridIndex]=======").append(grid.dirty[gridIndex]).toString());
                        grid.states[gridIndex] = buffer.readByte();
                    }
                }
                return;
            }
            // Sets groups[] (bind) for one slot on one page.
            case -2147024857: {
                byte gridType = buffer.readByte();
                SlotTable grid = itemGrids[gridType];
                byte gridIndex = buffer.readByte();
                grid.groups[gridIndex] = buffer.readByte();
                return;
            }
            case -2146107387:
                // Keeps the chosen trade entries as the stall copy, then clears the selection.
                this.stallItems = null;
                this.stallItems = new Vector();
                if (this.tradeItems != null && this.tradeItems.size() > 0) {
                    for(int k = 0; k < this.tradeItems.size(); ++k) {
                        this.stallItems.addElement(this.tradeItems.elementAt(k));
                    }
                }

                this.clearTradeItems();
                return;
            case -2146107383: {
                PanelScreen target;
                // When the bag screen is on top, the trade screen is taken from the top entry of
                // screenStack.
                if (GameState.currentScreen.getMenuId() == 458753) {
                    target = (PanelScreen)GameState.screenStack.elementAt(GameState.screenStack.size() - 1);
                } else {
                    target = GameState.currentScreen;
                }

                switch(buffer.readByte()) {
                    // 0 calls clearLock(true) on my grid (element 4) and makes my money inputs
                    // unfocusable. 1 calls clearLock(true) on the other side's grid (element 9).
                    // Other values are ignored.
                    case 0: {
                        ((InventoryGrid)target.getItems().elementAt(4)).clearLock(true);
                        InputField gold = (InputField)target.getItems().elementAt(5);
                        InputField silver = (InputField)target.getItems().elementAt(6);
                        InputField copper = (InputField)target.getItems().elementAt(7);
                        gold.setFocusable(false);
                        silver.setFocusable(false);
                        copper.setFocusable(false);
                        return;
                    }
                    case 1:
                        ((InventoryGrid)target.getItems().elementAt(9)).clearLock(true);
                        break;
                    default:
                        break;
                }
                return;
            }
            case -2146107379: {
                AppUtils.logDebug("--------------- 接收 请求交易检测 命令-------------");
                int tradeId = buffer.readInt();
                // A request is accepted only in mode 0, state 6 and with no dialog open, by
                // sending 1376257 with its id; otherwise 1376270 is sent.
                if (GameState.getMode() == 0 && GameState.getState() == 6 && GameState.dialog == null) {
                    Packet packet;
                    (packet = new Packet(1376257)).writeInt(tradeId);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    GameState.setBusy(true);
                    AppUtils.logDebug("--------------- 发送 NetCommand.C_TRADE 命令-------------");
                    return;
                }

                NetworkClient.getInstance().enqueueId(1376270);
                AppUtils.logDebug("--------------- 发送 NetCommand.C_TRADE_DENY_REQ 命令-------------");
                break;
            }
            default:
                break;
        }

    }

    /**
     * Refuses a bound item (groups[] nonzero) at selectedSlot with a dialog. onMenuSelect sets
     * selectedSlot from the cursor before calling it.
     */
    private boolean canTrade(InventoryGrid grid) {
        if (grid.items.groups[selectedSlot] != 0) {
            GameDialog.openDialog((byte)0, "温馨提示", "该物品已经被绑定，请重新选择交易物品", "确定", "", -1, -2);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Refuses items whose visible[] (tradable) flag is off, except in mode 30.
     */
    private boolean checkTradable(InventoryGrid grid) {
        if (!grid.items.visible[selectedSlot] && grid.mode != 30) {
            GameDialog.openDialog((byte)0, "温馨提示", "该物品不可交易，请重新选择交易物品", "确定", "", -1, -2);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Appends {selectedPage, selectedSlot, quantity}. With pending true the entry becomes a move
     * or store that waits for moveSelectedItem.
     */
    public final void addTradeEntry(byte quantity, boolean pending) {
        this.tradePending = pending;
        byte[] entry = new byte[]{selectedPage, selectedSlot, quantity};
        if (this.tradeItems == null) {
            this.tradeItems = new Vector();
        }

        this.tradeItems.addElement(entry);
    }

    /**
     * Each writer appends one field to a packet built elsewhere and returns it for chaining.
     */
    public final Packet writeSelectedPage(Packet packet) {
        packet.writeByte(this.selectedPage);
        return packet;
    }

    public final Packet writeSelectedSlot(Packet packet) {
        packet.writeByte(this.selectedSlot);
        return packet;
    }

    /**
     * Reads the id from the grid at element 6 of the current screen.
     */
    public final Packet writeItemId(Packet packet) {
        packet.writeInt(((InventoryGrid)GameState.currentScreen.getItems().elementAt(6)).items.ids[this.selectedSlot]);
        return packet;
    }

    public final byte getTargetPage() {
        return this.targetPage;
    }

    public final byte getTargetSlot() {
        return this.targetSlot;
    }

    public final byte getUsedItemSlot() {
        return this.usedItemSlot;
    }

    /**
     * 2162849 layout: target page and slot, ConfigScene's page and slot, the chosen gem slot, then
     * bagType.
     */
    public final Packet buildEquipPacket() {
        Packet packet;
        (packet = new Packet(2162849)).writeByte(this.targetPage);
        packet.writeByte(this.targetSlot);
        packet.writeByte(ConfigScene.getInstance().targetPage);
        packet.writeByte(ConfigScene.getInstance().targetSlot);
        packet.writeByte(this.selectedSlot);
        packet.writeByte(bagType);
        return packet;
    }

    /**
     * 393234 layout: the target slot recorded by onCommand's mode 28, then the pet handler's
     * selected index.
     */
    public final Packet buildStoragePacket() {
        Packet packet;
        (packet = new Packet(393234)).writeByte(this.targetSlot);
        packet.writeByte(PetMenuHandler.getInstance().getSelectedIndex());
        return packet;
    }

    public final void switchMode(byte mode) {
        // the bag screen the server sends back opens its grid in this mode (onCommand); with no bag screen yet, ask for the bag
        this.openMode = mode;
        // Away from the bag screen only open runs, which requests the bag. On the bag screen the
        // grid switches mode at once, 458760 is sent and pendingSend is set. openMode stays set
        // there, but onCommand applies it only when a new screen object appears.
        if (currentScene == null || currentScene.getMenuId() != 458753) {
            this.open(mode);
            return;
        }
        if (currentScene != null) {
            InventoryGrid grid = (InventoryGrid)currentScene.getItems().elementAt(3);
            grid.mode = mode;
            NetworkClient.getInstance().enqueueId(458760);
            this.pendingSend = true;
            GameState.setBusy(true);
        }

    }

    /**
     * Drops the list itself, not just its entries, together with the pending flag.
     */
    public final void clearTradeItems() {
        this.tradeItems = null;
        this.tradePending = false;
    }

    public final void resetTradeState() {
        this.clearTradeItems();
        this.stallItems = null;
    }

    /**
     * Completes a pending move or store. If the grid has no selection, the pending entry is
     * dropped. Otherwise the first entry is the source and a move to the same slot is refused.
     * Mode 3 sends 1179656 without a source page, mode 4 sends 1179657 and others 458756, both
     * with the source page. Entry {1, 4, 3} moved to slot 9 in mode 0 sends 458756 with 1, 4, 9,
     * 3.
     */
    private void moveSelectedItem(InventoryGrid grid) {
        if (this.tradePending) {
            if (!grid.selected) {
                this.clearTradeItems();
            } else if (this.tradeItems != null && this.tradeItems.size() > 0) {
                this.selectedSlot = grid.cursor;
                byte[] tradeItem = (byte[])this.tradeItems.elementAt(0);
                if (this.selectedSlot == tradeItem[1]) {
                    GameDialog.openDialog((byte)0, "温馨提示", "移动位置相同，请重新选择移动位置", "确定", "", -1, -2);
                    return;
                }

                Packet packet;
                switch(grid.mode) {
                    case 3:
                        packet = new Packet(1179656);
                        break;
                    case 4:
                        (packet = new Packet(1179657)).writeByte(tradeItem[0]);
                        break;
                    default:
                        (packet = new Packet(458756)).writeByte(tradeItem[0]);
                }

                packet.writeByte(tradeItem[1]);
                packet.writeByte(this.selectedSlot);
                packet.writeByte(tradeItem[2]);
                NetworkClient.getInstance().enqueueMessage(packet);
                GameState.setBusy(true);
                this.clearTradeItems();
            }
        }

    }

    /**
     * With a move pending on the bag screen or on 1179649, the first leave only cancels the
     * selection and returns false. The next leave, or any other case, returns true.
     */
    public final boolean canLeaveScreen() {
        if (this.tradePending && (GameState.currentScreen.getMenuId() == 458753 || GameState.currentScreen.getMenuId() == 1179649)) {
            if (this.tradeItems != null && this.tradeItems.size() > 0) {
                this.clearTradeItems();
                return false;
            }

            return true;
        } else {
            return true;
        }
    }

    /**
     * Compares against selectedPage, so the page has to be recorded before the check.
     */
    public final boolean isItemTraded(byte slot) {
        if (this.tradeItems != null && this.tradeItems.size() > 0) {
            for(int i = 0; i < this.tradeItems.size(); ++i) {
                byte[] tradeItem = (byte[])this.tradeItems.elementAt(i);
                if (tradeItem[0] == this.selectedPage && tradeItem[1] == slot) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * A filled equipment slot widget gets a popup (查看, 卸下, 镶嵌) built once, the field text 操作, page
     * -1 and selectedSlot set to its position in the item list (the list size if it is absent). An
     * empty one blanks the field and is marked persistent.
     */
    private void openMenu(ProgressBarItem slotWidget) {
        if (slotWidget.image != null) {
            if (slotWidget.popup == null) {
                MenuBuilder menu;
                (menu = new MenuBuilder((byte)0, slotWidget)).addEntry("查看", 458762, 2);
                menu.addEntry("卸下", 917506, 3);
                menu.addEntry("镶嵌", 2162848, 3);
            }

            AppUtils.updateFieldText("操作", (byte)0);
            slotWidget.persistent = false;
            this.selectedPage = (byte) -1;

            byte i;
            for(i = 0; i < GameState.currentScreen.getItems().size() && slotWidget != GameState.currentScreen.getItems().elementAt(i); ++i) {
            }

            this.selectedSlot = i;
        } else {
            AppUtils.updateFieldText("", (byte)0);
            slotWidget.persistent = true;
        }

    }

    /**
     * Takes one unit from the selected slot: a quantity of 3 becomes 2, and 1 or less clears the
     * slot.
     */
    public final void removeOne(SlotTable gridData) {
        byte quantity;
        if ((quantity = gridData.states[this.selectedSlot]) > 1) {
            gridData.states[this.selectedSlot] = (byte)(quantity - 1);
        } else {
            gridData.clearSlot(this.selectedSlot);
        }

    }

    public final void setSelectedSlot(byte selectedSlot) {
        this.selectedSlot = selectedSlot;
    }

    public final int getHintItemId() {
        return this.hintItemId;
    }

    public final void setHintItemId(int hintItemId) {
        this.hintItemId = hintItemId;
    }

    public final void setPendingCommand(int pendingCommand) {
        this.pendingCommand = pendingCommand;
    }
}

// 帮派界面的菜单与操作处理
public final class ClanActionHandler {

    private static ClanActionHandler instance = null;

    // 与本人 ID 比较，用于决定帮派信息界面的操作
    public int ownerId;

    // 选中项的 ID，确认后随请求发送
    private int targetId;

    // 职位名称，下标为职位值减一
    private String[] rankNames =
        {
            "帮主",
            "副帮主",
            "护帮长老",
            "精英",
            "帮众" };

    // 本人在帮派中的职位，0 表示没有帮派
    private static byte rank = 0;

    // 成员操作菜单的名称
    private String[] menuLabels =
        {
            "帮派信息", "成员信息", "密语", "组队", "邀请帮众", "战盟", "任命", "踢除帮众", "退出帮派", "申请列表" };

    // 与菜单名称一一对应的命令 ID
    private int[] commandIds =
        {
            0x190003, 0x19002c, 0xa0006, 0xb0001, 0x190005, 0, 0x19000a, 0x190009, 0x19000d, 0x19000c };

    // 与菜单名称一一对应的命令类型
    private int[] commandTypes =
        {
            2, 2, 3, 3, 3, 2, 2, 3, 0, 2 };

    private ClanActionHandler() {}

    /**
     * Creates the handler on the first call and returns that same object on every later call,
     * until clearInstance drops it. No synchronization guards the null check.
     */
    public static ClanActionHandler getInstance() {
        if (instance == null) {
            instance = new ClanActionHandler();
        }

        return instance;
    }

    /**
     * After this, the next getInstance builds a new handler with ownerId and targetId back at 0.
     * The static rank keeps its value, because only onRankChanged writes it.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * 按命令为列表生成弹出菜单
     *
     * @param targetList
     * @param commandId
     */
    public final void handleCommand(ItemListPanel targetList, int commandId) {
        // Builds the popup for the list that the command belongs to. Where a MenuBuilder is made,
        // entries appear in the order they are added. handleItemAction later parses the chosen
        // entry into the command it sends.
        MenuBuilder subMenu;
        switch (commandId) {
            // 帮派
            case 0x190003:
                subMenu = new MenuBuilder((byte)0, targetList);
                // Only ranks 1 and 2 get the upgrade entry at the top. Every other rank, including
                // 0, sees just the three entries below.
                switch (rank) {
                    case 1:
                    case 2:
                        subMenu.addEntry("帮派升级", 0x190042, 3);
                        break;
                    default:
                        break;
                }

                subMenu.addEntry("帮派宣言", 0x190059, 2);
                subMenu.addEntry("友好帮派", 0x190024, 2);
                subMenu.addEntry("敌对帮派", 0x190025, 2);

                break;

            // 成员操作菜单，按职位和选中成员决定可用项
            case 0x190004:
                // optionIds holds indexes into the parallel arrays menuLabels, commandIds and
                // commandTypes, so index i shows menuLabels[i] and issues commandIds[i]. Entries
                // appear in the array's order. For example, rank 1 selecting their own row gets
                // {0,1,4,9,8}: 帮派信息, 成员信息, 邀请帮众, 申请列表, 退出帮派. A rank outside 1 to 5 leaves
                // optionIds null.
                byte[] optionIds = null;
                switch (rank) {
                    case 1:
                        // Selecting one's own row drops whisper, team, appoint and kick. A
                        // selected row that is not enabled drops only whisper and team (2, 3), so
                        // appoint (6) and kick (7) remain.
                        if (targetList.getSelectedCode() == PlayerCharacter.getInstance().getId()) {
                            optionIds =
                                new byte[] {
                                    0, 1, 4, 9, 8 };
                        } else if (!targetList.isSelectedEnabled()) {
                            optionIds =
                                new byte[] {
                                    0, 1, 4, 6, 9, 7, 8 };
                        } else {
                            optionIds =
                                new byte[] {
                                    0, 1, 2, 3, 4, 6, 9, 7, 8 };
                        }

                        break;
                    case 2:
                        if (targetList.getSelectedCode() == PlayerCharacter.getInstance().getId()) {
                            optionIds =
                                new byte[] {
                                    0, 1, 4, 9, 8 };
                        } else {
                            // Rank 2 is never offered appoint (6) for a member whose subtext reads
                            // 帮主, though kick (7) stays. Other members get the same lists as under
                            // rank 1.
                            if ("帮主".equals(targetList.getSelectedSubtext())) {
                                if (!targetList.isSelectedEnabled()) {
                                    optionIds =
                                        new byte[] {
                                            0, 1, 4, 9, 7, 8 };
                                } else {
                                    optionIds =
                                        new byte[] {
                                            0, 1, 2, 3, 4, 9, 7, 8 };
                                }

                            } else if (!targetList.isSelectedEnabled()) {
                                optionIds =
                                    new byte[] {
                                        0, 1, 4, 6, 9, 7, 8 };
                            } else {
                                optionIds =
                                    new byte[] {
                                        0, 1, 2, 3, 4, 6, 9, 7, 8 };
                            }

                        }

                        break;
                    // Rank 3 never gets appoint (6) in any branch. Kick (7) is offered for every
                    // member other than oneself.
                    case 3:
                        if (targetList.getSelectedCode() == PlayerCharacter.getInstance().getId()) {
                            optionIds =
                                new byte[] {
                                    0, 1, 4, 9, 8 };
                        } else if (!targetList.isSelectedEnabled()) {
                            optionIds =
                                new byte[] {
                                    0, 1, 4, 9, 7, 8 };
                        } else {
                            optionIds =
                                new byte[] {
                                    0, 1, 2, 3, 4, 9, 7, 8 };
                        }

                        break;
                    // Ranks 4 and 5 only see info, member info and leave (0, 1, 8), plus whisper
                    // and team (2, 3) when the selected member is enabled. They never get invite,
                    // appoint, kick or the application list.
                    case 4:
                    case 5:
                        if (targetList.getSelectedCode() == PlayerCharacter.getInstance().getId()) {
                            optionIds =
                                new byte[] {
                                    0, 1, 8 };
                        } else if (!targetList.isSelectedEnabled()) {
                            optionIds =
                                new byte[] {
                                    0, 1, 8 };
                        } else {
                            optionIds =
                                new byte[] {
                                    0, 1, 2, 3, 8 };
                        }
                }

                // Passes the chosen indexes, together with the three parallel arrays, to setupList
                // to build the member popup.
                AppUtils.setupList(targetList, optionIds, menuLabels, commandIds, commandTypes);
                break;

            // 友好帮派
            case 0x190024:
                // Only the leader (rank 1) gets view, add and remove entries for friendly clans.
                // Every other rank gets a null popup, and processSelection then labels the key 查看
                // and sends a view request instead.
                switch (rank) {
                    case 1:
                        subMenu = new MenuBuilder((byte)0, targetList);
                        subMenu.addEntry("查看", 0x190010, 2);
                        subMenu.addEntry("添加", 0x190026, 3);
                        subMenu.addEntry("删除", 0x190027, 3);
                        break;
                    default:
                        subMenu = null;
                        targetList.popup = subMenu;
                }

                break;

            // 敌对帮派
            case 0x190025:
                // Follows the same rule as the friendly list, but add and remove map to 0x190028
                // and 0x190029 instead of 0x190026 and 0x190027.
                switch (rank) {
                    case 1:
                        subMenu = new MenuBuilder((byte)0, targetList);
                        subMenu.addEntry("查看", 0x190010, 2);
                        subMenu.addEntry("添加", 0x190028, 3);
                        subMenu.addEntry("删除", 0x190029, 3);
                        break;
                    default:
                        subMenu = null;
                        targetList.popup = subMenu;
                }

                break;

            // 帮派列表
            case 0x190037:
                subMenu = new MenuBuilder((byte)0, targetList);
                // Rank 0 can view and apply. Rank 1 can view and mark the selected clan friendly
                // or hostile. Rank 6 can view and cancel an application. Ranks 2 to 5 get no
                // popup; processSelection sends their view request directly.
                switch (rank) {
                    case 0:
                        subMenu.addEntry("帮派信息", 0x190010, 2);
                        subMenu.addEntry("申请入帮", 0x19000f, 3);
                        break;
                    case 1:
                        subMenu.addEntry("查看帮派信息", 0x190010, 2);
                        subMenu.addEntry("添加友好帮派", 0x190073, 2);
                        subMenu.addEntry("添加敌对帮派", 0x190074, 2);
                        break;
                    case 6:
                        subMenu.addEntry("帮派信息", 0x190010, 2);
                        subMenu.addEntry("取消申请", 0x19000e, 3);
                        break;
                    default:
                        subMenu = null;
                        targetList.popup = subMenu;
                }

                break;
        }

    }

    /**
     * 处理当前帮派界面的按键与确认
     */
    public final void processSelection() {
        // Dispatches on the open screen's menu ID and does nothing when no screen is open. Many
        // branches send a request for the current selection only while GameState flag 0x30000 is
        // set.
        if (GameState.currentScreen == null) {
            return;
        }

        ItemListPanel targetList;
        Packet request;
        boolean isEmpty;
        switch (GameState.currentScreen.getMenuId()) {
            // 创建帮派
            case 0x190001:
                String focusText = null;
                if (GameState.currentScreen.focusWidget instanceof Tooltip) {
                    focusText = ((Tooltip)GameState.currentScreen.focusWidget).getText();
                } else if (GameState.currentScreen.focusWidget instanceof InputField) {
                    focusText = ((InputField)GameState.currentScreen.focusWidget).getText();
                }

                // The soft-key label reads 输入 while the focused field is null or empty, and 创建
                // once it has text. Only the focused widget is checked, not both fields.
                if (focusText == null || "".equals(focusText)) {
                    AppUtils.updateFieldText("输入", (byte)0);
                } else {
                    AppUtils.updateFieldText("创建", (byte)0);
                }

                // Flag 0x10000 only opens the declaration editor, and only when the declaration
                // tooltip has focus. Flag 0x20000 is the submit path below.
                if (GameState.hasFlag(0x10000)) {
                    if (GameState.currentScreen.focusWidget instanceof Tooltip) {
                        AppUtils.showTextInput(
                            "帮派宣言",
                            (Tooltip)GameState.currentScreen.focusWidget,
                            25);
                    }
                } else if (GameState.hasFlag(0x20000)) {
                    // 名称与宣言都填写后才提交，否则先打开未填写的一项
                    InputField nameField =
                        (InputField)GameState.currentScreen.getItems().elementAt(4);
                    Tooltip declarationTip =
                        (Tooltip)GameState.currentScreen.getItems().elementAt(24);
                    // Focus decides which empty field opens first: with the declaration focused,
                    // it is checked before the name; otherwise the name goes first. The
                    // declaration is trimmed before the empty test, but the name is not, so a name
                    // made only of spaces passes. isValid becomes true only when both fields are
                    // filled.
                    boolean isValid = false;

                    if (GameState.currentScreen.focusWidget instanceof Tooltip) {
                        if (declarationTip.getText() == null || "".equals(declarationTip.getText().trim())) {
                            AppUtils.showTextInput("帮派宣言", declarationTip, 25);
                        } else if ("".equals(nameField.getText())) {
                            AppUtils.showFieldEditor(nameField);
                        } else {
                            isValid = true;
                        }

                    } else if (GameState.currentScreen.focusWidget instanceof InputField) {
                        if ("".equals(nameField.getText())) {
                            AppUtils.showFieldEditor(nameField);
                        } else if (declarationTip.getText() == null || "".equals(declarationTip.getText().trim())) {
                            AppUtils.showTextInput("帮派宣言", declarationTip, 25);
                        } else {
                            isValid = true;
                        }
                    }

                    if (isValid) {
                        // The create request carries the name, then the declaration, in that
                        // order, and marks the game busy until a reply arrives.
                        request = new Packet(0x190002);
                        request.write(nameField.getText());
                        request.write(declarationTip.getText());
                        NetworkClient.getInstance().enqueueMessage(request);
                        GameState.setBusy(true);
                    }
                }

                break;

            case 0x190004:
            case 0x19000c:
            case 0x190070:
                // hasGuild closes the screen and shows a notice when the player has no clan.
                // processChoice therefore runs only for members.
                if (!hasGuild()) {
                    return;
                }

                AppUtils.processChoice(GameState.currentScreen.getMenuId());
                break;

            case 0x19000a:
                // Sends 0x19000b with the code of the row selected in the list at item 3, then
                // clears every selection on the screen.
                if (hasGuild() && GameState.hasFlag(0x30000)) {
                    targetList = (ItemListPanel)GameState.currentScreen.getItems().elementAt(3);
                    request = new Packet(0x19000b);
                    request.write(targetList.getSelectedCode());
                    NetworkClient.getInstance().enqueueMessage(request);
                    GameState.setBusy(true);
                    GameState.currentScreen.deselectAll();
                }

                break;

            // 帮派信息
            case 0x190010:
                // When the viewed clan's ownerId equals the player's own ID, the soft-key label is
                // blanked. The private chat below opens only for another player's clan. It is
                // addressed to ownerId, using the secondary text of the first tile in the list at
                // item 4.
                if (PlayerCharacter.getInstance().getId() == ownerId) {
                    AppUtils.updateFieldText("", (byte)0);
                }

                if (GameState.hasFlag(0x30000) && PlayerCharacter.getInstance().getId() != ownerId) {
                    targetList =
                        (ItemListPanel)GameState.currentScreen.getItems().elementAt(4);
                    ChatChannel.openPrivateChat(
                        ownerId,
                        ((Tile)targetList.items.elementAt(0)).secondaryText);
                }

                break;

            // 友好帮派
                // 敌对帮派
            case 0x190024:
            case 0x190025:
                // processChoice runs only while the player has a clan. The label and confirm logic
                // below run in either case.
                if (hasGuild()) {
                    AppUtils.processChoice(GameState.currentScreen.getMenuId());
                }

                targetList =
                    (ItemListPanel)GameState.currentScreen.getItems().elementAt(5);
                // Labels follow the rank. The leader sees 添加 on an empty list and 操作 otherwise.
                // Other ranks see a blank label on an empty list and 查看 otherwise.
                switch (rank) {
                    case 1:
                        if (targetList.items.isEmpty()) {
                            AppUtils.updateFieldText("添加", (byte)0);
                        } else {
                            AppUtils.updateFieldText("操作", (byte)0);
                        }

                        break;
                    default:
                        if (targetList.items.isEmpty()) {
                            AppUtils.updateFieldText("", (byte)0);
                        } else {
                            AppUtils.updateFieldText("查看", (byte)0);
                        }
                }

                if (GameState.hasFlag(0x30000)) {
                    // On confirm, the leader gets a clan-name dialog whose confirm command is
                    // 0x190026 on the friendly screen and 0x190028 on the hostile one. Other ranks
                    // send 0x190010 for the selected clan, but only when the list has rows.
                    switch (rank) {
                        case 1:
                            if (GameState.currentScreen.getMenuId() == 0x190024) {
                                GameDialog.openDialog((byte)49, "温馨提示", "帮派名称", "确定", "返回", 0x190026, -0x01);
                            } else {
                                GameDialog.openDialog((byte)49, "温馨提示", "帮派名称", "确定", "返回", 0x190028, -0x01);
                            }

                            break;
                        default:
                            if (!targetList.items.isEmpty()) {
                                MenuBuilder.closeMenu();
                                request = new Packet(0x190010);
                                request.write(targetList.getSelectedCode());
                                NetworkClient.getInstance().enqueueMessage(request);
                                GameState.setBusy(true);
                            }

                            break;
                    }

                }

                break;

            // 帮派列表
            case 0x190037:
                AppUtils.processChoice(GameState.currentScreen.getMenuId());
                targetList =
                    (ItemListPanel)GameState.currentScreen.getItems().elementAt(5);
                // Ranks 0, 1 and 6 have a popup from handleCommand, so this branch only sets 操作
                // and returns. Other ranks get 查看 and, with flag 0x30000, send 0x190010 for the
                // selected clan directly.
                switch (rank) {
                    case 0:
                    case 1:
                    case 6:
                        AppUtils.updateFieldText("操作", (byte)0);
                        return;
                    default:
                        AppUtils.updateFieldText("查看", (byte)0);
                        if (GameState.hasFlag(0x30000)) {
                            MenuBuilder.closeMenu();
                            request = new Packet(0x190010);
                            request.write(targetList.getSelectedCode());
                            NetworkClient.getInstance().enqueueMessage(request);
                            GameState.setBusy(true);
                        }

                        break;
                }

                break;

            case 0x190057:
                // processChoice runs first. Then, with flag 0x30000 set, the selected code of the
                // list at item 4 is sent as 0x190058.
                AppUtils.processChoice(GameState.currentScreen.getMenuId());
                if (GameState.hasFlag(0x30000)) {
                    request = new Packet(0x190058);
                    request.write(((ItemListPanel)GameState.currentScreen.getItems().elementAt(4)).getSelectedCode());
                    NetworkClient.getInstance().enqueueMessage(request);
                    GameState.setBusy(true);
                }

                break;

            // 帮派宣言
            case 0x190059:
                // Only rank 1 gets the 操作 label and menu bar 2 on the declaration screen; every
                // other rank gets a blank label. Both paths return at once.
                switch (rank) {
                    case 1:
                        AppUtils.updateFieldText("操作", (byte)0);
                        AppUtils.updateMenuBar(2);
                        return;
                    default:
                        AppUtils.updateFieldText("", (byte)0);
                        return;
                }

            case 0x19005d:
                targetList = (ItemListPanel)GameState.currentScreen.getItems().elementAt(4);
                // Drops any popup left on the list at item 4 and blanks the label with it.
                if (targetList.popup != null) {
                    AppUtils.updateFieldText("", (byte)0);
                    targetList.popup = null;
                }

                break;

            case 0x190060:
                targetList = (ItemListPanel)GameState.currentScreen.getItems().elementAt(4);
                // The empty check blanks the label for an empty list and ensures no request goes
                // out without a selected row.
                isEmpty = targetList.items.isEmpty();
                if (isEmpty) {
                    AppUtils.updateFieldText("", (byte)0);
                }

                if (GameState.hasFlag(0x30000) && !isEmpty) {
                    MenuBuilder.closeMenu();
                    request = new Packet(0x190010);
                    request.write(targetList.getSelectedCode());
                    NetworkClient.getInstance().enqueueMessage(request);
                    GameState.setBusy(true);
                }

                break;

            case 0x190064:
                if (!GameState.hasFlag(0x30000)) {
                    return;
                }

                MenuBuilder.closeMenu();
                request = new Packet(0x190069);
                // targetId is stored by handleItemAction when command 0x190064 is chosen from a
                // popup. This confirm sends it as 0x190069, so it holds 0 until that choice has
                // been made on this handler.
                request.write(targetId);
                NetworkClient.getInstance().enqueueMessage(request);
                GameState.setBusy(true);
                break;

            case 0x190065:
                if (!GameState.hasFlag(0x30000)) {
                    return;
                }

                // Sends 0x19006a with no body once flag 0x30000 is set. Unlike 0x190064, it does
                // not close the menu first.
                request = new Packet(0x19006a);
                NetworkClient.getInstance().enqueueMessage(request);
                GameState.setBusy(true);
                break;

            case 0x19006c:
                if (GameState.hasFlag(0x30000)) {
                    request = new Packet(0x19006f);
                    NetworkClient.getInstance().enqueueMessage(request);
                    GameState.setBusy(true);
                }

                break;

            case 0x19006d:
                targetList = (ItemListPanel)GameState.currentScreen.getItems().elementAt(4);
                // Follows the same pattern as 0x190060, but the request for the selected row is
                // 0x180002.
                isEmpty = targetList.items.isEmpty();
                if (isEmpty) {
                    AppUtils.updateFieldText("", (byte)0);
                }

                if (GameState.hasFlag(0x30000) && !isEmpty) {
                    MenuBuilder.closeMenu();
                    request = new Packet(0x180002);
                    request.write(targetList.getSelectedCode());
                    NetworkClient.getInstance().enqueueMessage(request);
                    GameState.setBusy(true);
                }

                break;

            case 0x190084:
                targetList = (ItemListPanel)GameState.currentScreen.getItems().elementAt(5);
                // The leader keeps the popup and sees 操作. Other ranks see 查看 and lose their popup.
                // On confirm, they send 0x190081 for the selected row, while the leader's confirm
                // does nothing here.
                switch (rank) {
                    case 1:
                        AppUtils.updateFieldText("操作", (byte)0);
                        break;
                    default:
                        AppUtils.updateFieldText("查看", (byte)0);
                        targetList.popup = null;
                        break;
                }

                if (GameState.hasFlag(0x30000)) {
                    switch (rank) {
                        case 1:
                            return;
                        default:
                            MenuBuilder.closeMenu();
                            request = new Packet(0x190081);
                            request.write(targetList.getSelectedCode());
                            NetworkClient.getInstance().enqueueMessage(request);
                            GameState.setBusy(true);
                            return;
                    }
                }

                break;
        }
    }

    /**
     * 判断本人是否有帮派，没有时提示
     *
     * @return
     */
    private static boolean hasGuild() {
        // Rank 0 means no clan. In that case the screen is closed and a notice dialog opened
        // before returning false, so a caller cannot rely on the screen after a false result.
        if (rank == 0) {
            GameState.closeScreen();
            GameDialog.openDialog((byte)0, "温馨提示", "您已经没有帮派", "确定", "", -1, -2);
            return false;
        }

        return true;
    }

    /**
     * 处理弹出菜单中选中的命令
     *
     * @param widget
     * @param index
     */
    public final void handleItemAction(Widget widget, byte index) {
        // Runs only with a screen open and flag 0x30000 set. The popup entry at index is turned
        // into a string and parsed as a number to get the command ID, and a packet for it is built
        // up front. Branches that break add a body and reach the send-and-busy step at the end.
        // Branches that return open a chat, dialog or editor, and the packet is dropped.
        if (GameState.currentScreen == null || !GameState.hasFlag(0x30000)) {
            return;
        }

        int commandId = (int)Long.parseLong("" + widget.popup.entries.elementAt(index));
        Packet packet = new Packet(commandId);
        MenuItem bar;
        switch (commandId) {
            // 密语
            case 0xa0006:
                // Whisper opens a private chat using the selected member's code and text, and
                // sends nothing.
                ChatChannel.openPrivateChat(((ItemListPanel)widget).getSelectedCode(), ((ItemListPanel)widget).getSelectedText());
                return;

            case 0xb0001:
            case 0x19000a:
            case 0x190010:
            case 0x19002c:
            case 0x190071:
            case 0x190072:
                // These commands send only the selected row's code.
                packet.write(((ItemListPanel)widget).getSelectedCode());
                break;

            // 邀请帮众
            case 0x190005:
                // Invite, kick, leave and the delete prompts are not sent here. Each opens a
                // dialog whose confirm command is the same ID, so the request goes out only after
                // confirmation. Kick and delete embed the selected name in the prompt.
                GameDialog.openDialog((byte)49, "温馨提示", "邀请帮众名称", "确定", "返回", 0x190005, -1);
                return;

            // 踢除帮众
            case 0x190009:
                GameDialog.openDialog((byte)0, "温馨提示", "您确认要把" + ((ItemListPanel)widget).getSelectedText() + "踢出帮派吗？", "确定", "返回", 0x190009, -1);
                return;

            case 0x19000c:
            case 0x190024:
            case 0x190025:
                // These list commands send a fixed short 1 as their body, the same body
                // onRankChanged writes with 0x190004.
                packet.write((short)0x01);
                break;

            // 退出帮派
            case 0x19000d:
                GameDialog.openDialog((byte)0, "温馨提示", "您确认要退出帮派吗？", "确定", "返回", 0x19000d, -1);
                return;

            // 取消申请
            case 0x19000e:
                // Cancelling an application sends the count of the MenuItem at item 2. Applying
                // sends the selected clan's code, followed by that same count.
                bar = (MenuItem)GameState.currentScreen.getItems().elementAt(2);
                packet.write(bar.count);
                break;

            // 申请入帮
            case 0x19000f:
                bar = (MenuItem)GameState.currentScreen.getItems().elementAt(2);
                packet.write(((ItemListPanel)widget).getSelectedCode());
                packet.write(bar.count);
                break;

            case 0x190026:
                GameDialog.openDialog((byte)49, "温馨提示", "帮派名称", "确定", "返回", 0x190026, -1);
                return;

            case 0x190027:
                GameDialog.openDialog((byte)0, "温馨提示", "您确认要把<" + ((ItemListPanel)GameState.currentScreen.getItems().elementAt(5)).getSelectedText() + ">从友好帮派删除吗？", "确定", "返回", commandId, -1);
                return;

            case 0x190028:
                GameDialog.openDialog((byte)49, "温馨提示", "帮派名称", "确定", "返回", 0x190028, -1);
                return;

            case 0x190029:
                GameDialog.openDialog((byte)0, "温馨提示", "您确认要把<" + ((ItemListPanel)GameState.currentScreen.getItems().elementAt(5)).getSelectedText() + ">从敌对帮派删除吗？", "确定", "返回", commandId, -1);
                return;

            case 0x190038:
            case 0x190039:
                // writePage writes first, so the body is page data, then the selected code.
                AppUtils.writePage(packet);
                packet.write(((ItemListPanel)widget).getSelectedCode());
                break;

            case 0x19005a:
                // The declaration text is read from the tooltip at item 3, the same tooltip that
                // 0x19005b opens for editing.
                packet.write(((Tooltip)GameState.currentScreen.getItems().elementAt(3)).getText());
                break;

            case 0x19005b:
                AppUtils.showTextInput("帮派宣言", (Tooltip)GameState.currentScreen.getItems().elementAt(3), 25);
                return;

            case 0x190064:
                // Only records the selected code for a later 0x190064 confirm in processSelection.
                // The packet sent now has no body.
                targetId = ((ItemListPanel)widget).getSelectedCode();
                break;

            case 0x190066:
            case 0x190081:
            case 0x190082:
            case 0x190085:
                packet.write(((ItemListPanel)widget).getSelectedCode());
                break;

            case 0x190068:
                GameDialog.openDialog((byte)0, "温馨提示", "您是否要放弃当前圣兽？", "确定", "返回", commandId, -1);
                return;

            // 添加友好帮派 / 添加敌对帮派
            case 0x190073:
            case 0x190074:
                // Adding a friendly or hostile clan sends the selected clan's name, not its code.
                // It returns before the busy step, so these requests do not set busy.
                packet.write(((ItemListPanel)widget).getSelectedText());
                NetworkClient.getInstance().enqueueMessage(packet);
                return;

            case 0x190083:
                // After the selected code comes the current battle target's ID when it is a
                // Character, or -1 otherwise, so the body always holds two values.
                packet.write(((ItemListPanel)widget).getSelectedCode());
                // 当前目标是角色时附带其 ID，否则为 -1
                if (BattleManager.getInstance().currentTarget instanceof Character) {
                    packet.write(BattleManager.getInstance().currentTarget.getId());
                } else {
                    packet.write(-0x01);
                }

                break;
        }

        // Every command that gets this far, including IDs with no case of their own, is sent with
        // whatever body was written, and busy is set.
        NetworkClient.getInstance().enqueueMessage(packet);
        GameState.setBusy(true);
    }

    /**
     * 处理职位变更消息
     *
     * @param msgId
     * @param payload
     */
    public final void onRankChanged(int msgId, DataBuffer payload) {
        // Only message 0x80190040 is handled. Its payload is read as a single byte holding the new
        // rank.
        switch (msgId) {
            case 0x80190040:
                byte lastRank = ClanActionHandler.rank;
                byte newRank = payload.readByte();
                // Dropping to rank 0 from any other rank resets pkMode to 0 and reports it with
                // 0x4001b. The new rank is stored afterwards whether or not it changed.
                if (ClanActionHandler.rank != newRank) {
                    if (newRank == 0) {
                        PlayerCharacter.getInstance().pkMode = 0;
                        Packet packet = new Packet(0x4001b);
                        packet.write(PlayerCharacter.getInstance().pkMode);
                        NetworkClient.getInstance().enqueueMessage(packet);
                    }
                }

                ClanActionHandler.rank = newRank;
                // 在帮派界面时职位变化，重新请求成员列表并提示
                if (lastRank != ClanActionHandler.rank && ClanActionHandler.rank != 6 && ClanActionHandler.rank != 0 && GameState.currentScreen != null && AppUtils.moduleOf(GameState.currentScreen.getMenuId()) == 0x19 && GameState.currentScreen.getMenuId() != 0x190001) {
                    GameState.closeScreen();
                    Packet listRequest = new Packet(0x190004);
                    listRequest.write((short)0x01);
                    NetworkClient.getInstance().enqueueMessage(listRequest);
                    GameState.setBusy(true);
                    GameDialog.openDialog((byte)0, "温馨提示", "您的职位已经变更为" + rankNames[ClanActionHandler.rank - 0x01], "确定", "", -0x01, -2);
                }

                break;
        }
    }

    /**
     * @return the rank
     */
    public static byte getRank() {
        // Returns the static rank last set by onRankChanged, or 0 before any rank message arrives.
        return rank;
    }
}

/*
 * Drives the in-game recharge flow. handleCommand reads the current screen's menu id and does one
 * of three things: it forwards a menu selection, asks the server for an order form, or collects
 * two text inputs (plus a chosen amount on one screen) so that sendOrder can pack them into an
 * 0x280006 packet. handleEvent reacts to server replies. When a non-empty address arrives it shows
 * a Form dialog; on a failure reply it resends the same order once, then sends an 0x2500A6 packet
 * on the second failure. The singleton's fields carry pay type, ids, inputs and keys from the
 * command step to sendOrder, so a resend reuses whatever the last screen set.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

/**
 * 主要用于充值系统
 * 大额充值
 * 元宝充值
 * 等一系列控制
 */
public final class RechargeController {
    /**
     * Lazily created singleton shared by every caller of getInstance.
     */
    private static RechargeController instance = null;
    /**
     * A code's position in this array is the index passed with it to AppUtils.handleSelection in
     * handleCommand, so the order must match the case branches.
     */
    private int[] primaryCodes = {
            0x250001,
            0x250005,
            0x250006,
            0x250007,
    };
    /**
     * Same scheme as primaryCodes: 0x25000B is passed as index 0 and 0x25000C as index 1.
     */
    private int[] secondaryCodes = {
            0x25000B,
            0x25000C,
    };
    // 充值处理
    private byte payType; // 充值类型 0 猛犸充值 1 元宝充值
    private int itemId; // 猛犸充值项目id
    /**
     * When -1, sendOrder writes itemId and amount. Any other value, including the default 0, makes
     * it write 0 and then this id. It is set from the list panel on the 0x280001 screen.
     */
    private int pendingId;
    private int amount; // 元宝充值金额
    /**
     * Trimmed text of the fields at screen items 4 and 6, sent as two UTF strings; reset to empty
     * before each form request.
     */
    private String firstInput;
    private String secondInput;
    /**
     * Both keys are copied from Config's key just before sendOrder, which compares them by
     * reference to pick the trailing flag letter.
     */
    private String userKey;
    private String userKeyCopy;
    /**
     * Consulted by sendOrder only when the two key references differ: true writes "p", false
     * writes "k". It is set back to true after a second failure.
     */
    private static boolean primaryAllowed=true;
    /**
     * Last address received from the server, kept statically so getBigPayAddress can read it after
     * the dialog is shown.
     */
    private static String bigPayAddress=null;
    /**
     * Counts failure replies and returns to 0 on the second one.
     */
    private static byte failCount=0;

    public static RechargeController getInstance() {
        if (null == instance) {
            instance = new RechargeController();
        }
        return instance;
    }

    /**
     * 处理当前界面的命令
     */
    public final void handleCommand() {        
        // With no screen there is no menu id to dispatch on, so nothing happens.
        if (GameState.currentScreen == null)            
            return;
        switch (GameState.currentScreen.getMenuId()) {
        // Each selection index 0 to 3 matches this code's position in primaryCodes.
        case 0x250001:
            AppUtils.handleSelection((byte) 0, (byte) 3, primaryCodes, "操作");
            return;
        case 0x250005:
            AppUtils.handleSelection((byte) 1, (byte) 3, primaryCodes, "操作");
            return;
        case 0x250006:
            AppUtils.handleSelection((byte) 2, (byte) 3, primaryCodes, "操作");
            return;
        case 0x250007:
            AppUtils.handleSelection((byte) 3, (byte) 3, primaryCodes, "操作");
            return;
        case 0x25000B:
            AppUtils.handleSelection((byte) 0, (byte) 3, secondaryCodes, "");
            return;
        case 0x25000C:
            AppUtils.handleSelection((byte) 1, (byte) 3, secondaryCodes, "");
            return;
        // 2621441 is 0x280001 in decimal. The panel's selected index, not its code, goes into an
        // 0x280003 packet, while the code is kept in pendingId for sendOrder.
        case 2621441:
            // Without flag 0x30000 the case breaks out and nothing is sent.
            if (GameState.hasFlag(0x30000)) {
                ItemListPanel panel = (ItemListPanel) GameState.currentScreen
                        .getItems().elementAt(3);
                pendingId = panel.getSelectedCode();
                // 清空输入
                firstInput = "";
                secondInput = "";
                Packet packet = new Packet(0x280003);
                packet.writeInt(panel.selectedIndex);
                NetworkClient.getInstance().enqueueMessage(packet);
                GameState.setBusy(true);
                MenuBuilder.closeMenu();
                return;
            }
            break;
        case 0x280003:
            if (GameState.hasFlag(0x30000)) {
                payType = 1;
                InputField firstField = (InputField) GameState.currentScreen
                        .getItems().elementAt(4);
                InputField secondField = (InputField) GameState.currentScreen
                        .getItems().elementAt(6);
                String firstText = firstField.getText().toString().trim();
                String secondText = secondField.getText().toString().trim();
                // If either field is empty after trimming, the pair editor for items 4 and 6
                // reopens and no order is sent.
                if (null == firstText || firstText.equals("") || null == secondText || secondText.equals("")) {
                    AppUtils.showPairEditor(4, 6);
                    return;
                } else {
                    firstInput = firstText;
                    secondInput = secondText;
                    userKey=Config.getInstance().key;
                    userKeyCopy=Config.getInstance().key;
                    sendOrder();
                    return;
                }
            }
            break;
        case 0x280004:
            if (GameState.hasFlag(0x30000)) {
                // Type 0 takes the item code from the list at item 3 and sends it with the pay
                // type in an 0x280005 request.
                payType = 0;
                itemId = ((ItemListPanel) GameState.currentScreen.getItems()
                        .elementAt(3)).getSelectedCode();
                Packet message = new Packet(0x280005);
                message.writeInt(itemId);
                message.writeByte(payType);
                NetworkClient.getInstance().enqueueMessage(message);
                GameState.setBusy(true);
                MenuBuilder.closeMenu();
                return;
            }
            break;
        case 0x280005:
            if (GameState.hasFlag(0x30000)) {
                payType = 1;
                InputField firstField = (InputField) GameState.currentScreen
                        .getItems().elementAt(4);
                InputField secondField = (InputField) GameState.currentScreen
                        .getItems().elementAt(6);
                OptionList optionList = (OptionList) GameState.currentScreen
                        .getItems().elementAt(8);
                String firstText = firstField.getText().toString().trim();
                String secondText = secondField.getText().toString().trim();
                if (null == firstText || firstText.equals("") || null == secondText || secondText.equals("")) {
                    AppUtils.showPairEditor(4, 6);
                    return;
                } else {
                    firstInput = firstText;
                    secondInput = secondText;
                    String[] rechargeNumber;
                    // Copies the option strings and parses the selected one. Options "10","50"
                    // with selectedIndex 1 give amount 50; a non-numeric option throws
                    // NumberFormatException.
                    rechargeNumber = new String[optionList.items.size()];
                    for (int i = 0; i < rechargeNumber.length; i++) {
                        rechargeNumber[i] = (String) optionList.items.elementAt(i);
                    }
                    amount = Integer
                            .parseInt(rechargeNumber[optionList.selectedIndex]);
                    userKey=Config.getInstance().key;
                    userKeyCopy=Config.getInstance().key;
                    sendOrder();
                    return;
                }
            }
            break;
        }
    }

    /**
     * Builds the order from fields set by handleCommand. It is also called on a first failure,
     * reusing those fields unchanged. Write order: payType byte, two ints, both inputs, key copy,
     * key, then a one-letter flag.
     */
    private void sendOrder() {
        GameState.setBusy(true);
        Packet message = new Packet(0x280006);
        message.writeByte(payType);
        // With pendingId -1, itemId 7 and amount 0, this writes 7 then 0. With pendingId 12 it
        // writes 0 then 12.
        if (pendingId == -1) {
            message.writeInt(itemId);
        } else {
            message.writeInt(0);
        }
        if (pendingId == -1) {
            message.writeInt(amount);
        } else {
            message.writeInt(pendingId);
        }
        message.writeUTF(firstInput);
        message.writeUTF(secondInput);
        message.writeUTF(userKeyCopy);
        message.writeUTF(userKey);
        // Compares references, not contents. When both are the same object, the letter is "p" if
        // Config.token is empty and "k" otherwise.
        if(userKeyCopy==userKey){
            if("".equals(Config.token)){
                message.writeUTF("p");
            }else{
                message.writeUTF("k");
            }
        }else{
            if(primaryAllowed){
                message.writeUTF("p");
            }else{
                message.writeUTF("k");
            }
        }
        
        NetworkClient.getInstance().enqueueMessage(message);
    }

    /**
     * Parses the popup entry at currentIndex as an int code. The four buy/view codes built by
     * showPayMenu are sent as the packet type, carrying the panel's selected code.
     */
    public static void sendSelection(Widget widget, byte currentIndex) {
        if (GameState.currentScreen == null) {
            return;
        }
        if (GameState.hasFlag(0x30000)) {
            MenuBuilder menu;
            menu = widget.popup;
            // Concatenating with "" turns the stored entry into a string before parsing.
            int currCode = Integer.parseInt(""
                    + menu.entries.elementAt(currentIndex));
            switch (currCode) {
            // These are 0x250002, 0x250003, 0x25000F and 0x250010 in decimal. Any other code is
            // ignored.
            case 2424834:
            case 2424835:
            case 2424847:
            case 2424848: {
                // The widget must be an ItemListPanel, or this cast throws ClassCastException.
                ItemListPanel panel = (ItemListPanel) widget;
                Packet message = new Packet(currCode);
                message.writeInt(panel.getSelectedCode());
                NetworkClient.getInstance().enqueueMessage(message);
                GameState.setBusy(true);
                break;
            }
            }
        }
    }

    /**
     * Dispatches server replies by protocol number, using payType left by the last order.
     */
    public final void handleEvent(int protocol, DataBuffer buffer) {
        switch (protocol) {
        case -2145058650:
            bigPayAddress = buffer.readUTF();
            AppUtils.logDebug("大额充值地址 = " +bigPayAddress);
            // An empty or missing address returns early, so the busy state set by sendOrder stays
            // on and no dialog appears.
            if (null == bigPayAddress || bigPayAddress.equals("")) {
                AppUtils.logDebug("没有接收到大额充值地址，地址为空");
                return;
            }
            GameState.setBusy(false);
            // 显示对话框
            if (payType == 0) {
                showDialog("猛犸币大额充值",
                        "点击“确定”转到猛犸币大额充值充值网页，点击“返回”返回游戏");
                return;

            } else if (payType == 1) {
                showDialog("元宝充值",
                        "点击“确定”转到元宝充值充值网页，点击“返回”返回游戏");
                // 删除最后一个界面
                if (GameState.screenStack.size() > 0) {
                    GameState.screenStack.removeElementAt(GameState.screenStack.size() - 1);
                }
            }
            break;
        case -2144796673:
            System.out.println("~~~~~~~~~~~~~~充值失败~~~~~~~~~~~~~~~");
            failCount++;
            // The first failure (count 1) resends the same order. The second (count 2) resets the
            // count, sets primaryAllowed and sends 0x2500A6 with payType and the config key. A
            // third failure starts the cycle again.
            if(failCount==2){
                System.out.println("第二次充值失败");
                failCount=0;
                primaryAllowed=true;
                Packet packet = new Packet(0x2500A6);
                packet.writeByte(payType);
                packet.writeUTF(Config.getInstance().key);
                NetworkClient.getInstance().enqueueMessage(packet);
                GameState.setBusy(true);
            }else{
                System.out.println("第一次充值失败");
                sendOrder();
            }
            break;
        }
    }

    /**
     * 构建购买、查看菜单
     */
    public static void showPayMenu(ItemListPanel items) {
        // Requires a current screen. Screens 2424845 and 2424846 (0x25000D, 0x25000E) get codes
        // 2424847/2424848; all others get 2424834/2424835. These are the codes sendSelection
        // forwards.
        MenuBuilder menu = new MenuBuilder((byte) 0, items);
        switch (GameState.currentScreen.getMenuId()) {
        case 2424845:
        case 2424846:
            menu.addEntry("  购  买  ", 2424847, 3);
            menu.addEntry("  查  看  ", 2424848, 2);
            break;
        default:
            menu.addEntry("  购  买  ", 2424834, 3);
            menu.addEntry("  查  看  ", 2424835, 2);
            break;
        }
    }

    /**
     * 显示对话框
     */
    private static void showDialog(String alertTitle, String text) {
        // In MIDP, command type 4 is Command.OK and 3 is Command.CANCEL; labels come from
        // Palette.texts. InstallPromptListener receives both commands and the form, and the form
        // replaces whatever is currently displayed.
        Form form = new Form(alertTitle);
        String alertText = text;
        Command okCommand = new Command(Palette.texts[2], 4, 0);
        Command cancelCommand = new Command(Palette.texts[1], 3, 1);
        form.append(alertText);
        form.addCommand(okCommand);
        form.addCommand(cancelCommand);
        form.setCommandListener(new InstallPromptListener(okCommand,
                cancelCommand, form));
        GameState.midlet.display.setCurrent(form);
    }

    /**
     * Null until the first address reply. Because the address is stored before the emptiness
     * check, it may also be empty.
     */
    static String getBigPayAddress(){
        return bigPayAddress;
    }

}

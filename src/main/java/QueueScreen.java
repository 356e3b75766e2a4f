/**
 * Battlefield queue menus: queue commands, confirmations and the help screen.
 */
public final class QueueScreen {

    /**
     * reset() drops this, so the next getInstance() builds a fresh object with selectedSlotId back
     * at -1 and pendingName empty.
     */
    private static QueueScreen instance = null;
    /**
     * Static, so the last list row picked survives reset() even though the instance fields do not.
     */
    private static byte currentIndex = 0;
    /**
     * Tile index of the last picked row; while it is -1, commands 1310722 and 1310729 send
     * nothing.
     */
    private int selectedSlotId = -1;
    /**
     * Set by onNameReceived from a server message and read back through getPendingName.
     */
    private String pendingName = "";

    private QueueScreen() {
    }

    public static QueueScreen getInstance() {
        if (instance == null) {
            instance = new QueueScreen();
        }
        return instance;
    }

    public static void reset() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Runs only when a screen is open and flag 196608 is set. The popup entry at the given index
     * becomes the command id, and a packet with that id is built before the switch, so each branch
     * only adds payload. For example, an entry "1310723" sends a packet with id 1310723 and no
     * payload.
     */
    public final void onItemSelected(Widget widget, byte index) {
        if (GameState.currentScreen == null) return;
        if (!GameState.hasFlag(196608)) return;
        // The entry is turned into text by concatenation and then parsed, so it can be a number or
        // a digit string; any other text throws NumberFormatException.
        int commandId = (int) Long.parseLong("" + widget.popup.entries.elementAt(index));
        Packet packet = new Packet(commandId);

        if (widget instanceof ItemListPanel) {
            ItemListPanel panel = (ItemListPanel) widget;
            currentIndex = panel.selectedIndex;
            // An empty list leaves selectedSlotId at its previous value, so a slot picked earlier
            // can still be sent.
            if (panel.items.size() > 0) {
                Tile tile = (Tile) panel.items.elementAt(QueueScreen.currentIndex);
                this.selectedSlotId = tile.index;
            }
        }

        switch (commandId) {
            case 1310722:
                // The slot commands append the tile index as a 4-byte int after the id.
                if (this.selectedSlotId != -1) {
                    packet.writeInt(this.selectedSlotId);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    return;
                }
                return;

            // These three commands are sent with the id alone.
            case 1310723:
            case 1310724:
            case 1310725:
                NetworkClient.getInstance().enqueueMessage(packet);
                return;

            case 1310726: // show confirmation before leaving
                // Leaving first asks for confirmation; the dialog's confirm action is tagged
                // 1310723, the same id this method sends directly above.
                GameDialog.openDialog((byte) 0, "温馨提示",
                        "如果强行退出战场将在10分钟内不允许再次进入战场，是否退出？",
                        "确定", "返回", 1310723, -1);
                return;

            case 1310732: // help screen
                showHelpScreen();
                return;

            case 1310729:
                if (this.selectedSlotId != -1) {
                    packet.writeInt(this.selectedSlotId);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    return;
                }
                return;

            default:
                return;
        }
    }

    public final String getPendingName() {
        return this.pendingName;
    }

    /**
     * Only event code -2146172917 is handled. That value is 1310731 with the top bit set, the same
     * pattern NetworkClient.replyReceived uses to recognise replies. Its UTF string replaces
     * pendingName; any other code is ignored.
     */
    public final void onNameReceived(int eventCode, DataBuffer buffer) {
        switch (eventCode) {
            case -2146172917:
                this.pendingName = buffer.readUTF();
                break;
            default:
                break;
        }

    }

    /**
     * Dispatches on the current menu id, and each branch reads widgets by fixed item position, so
     * those positions must match the loaded layout. Menu 2293761 and unknown ids do nothing.
     */
    public final void handleMenuCommand() {
        if (GameState.currentScreen == null) return;
        switch (GameState.currentScreen.getMenuId()) {
            case 1310721: {
                ItemListPanel panel = (ItemListPanel) GameState.currentScreen.getItems().elementAt(4);
                if (GameState.hasFlag(4096) && !panel.items.isEmpty()) {
                    if (((Tile) panel.items.elementAt(panel.selectedIndex - 1)).color == 6) {
                        GameState.clearFlag(4096);
                        panel.update();
                    }
                } else if (GameState.hasFlag('\u2000') && !panel.items.isEmpty()) {
                    if (((Tile) panel.items.elementAt(panel.selectedIndex)).color == 6) {
                        GameState.clearFlag('\u2000');
                        panel.update();
                    }
                }

                // An empty list gets the help label, and with flag 196608 a confirm closes the
                // menu and opens help. A non-empty list only changes the label here.
                if (panel.items.isEmpty()) {
                    AppUtils.updateFieldText("帮助", (byte) 0);
                } else {
                    AppUtils.updateFieldText("操作", (byte) 0);
                }

                if (GameState.hasFlag(196608)) {
                    if (panel.items.isEmpty()) {
                        MenuBuilder.closeMenu();
                        showHelpScreen();
                        return;
                    }

                    return;
                }

                return;
            }
            case 1310727: {
                MenuItem menuItem = (MenuItem) GameState.currentScreen.getItems().elementAt(0);
                Packet packet;
                // For example, with a timestamp 61000 ms old the packet carries 1 and the screen
                // closes without any key. With one 30000 ms old, it carries 0 and closes only when
                // flag 196608 is set.
                if (System.currentTimeMillis() - menuItem.timestamp >= 60000L) { // 60 seconds elapsed
                    (packet = new Packet(1310727)).writeInt(1);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    GameState.closeScreen();
                    return;
                } else {
                    if (GameState.hasFlag(196608)) {
                        (packet = new Packet(1310727)).writeInt(0);
                        NetworkClient.getInstance().enqueueMessage(packet);
                        GameState.closeScreen();
                    }
                }
                return;
            }
            case 2293761:
                return;
            case 2293762: {
                // With flag 196608, the selected text of the list at position 7 is sent as a UTF
                // string in packet 2293763. The menu then closes and the game is marked busy.
                ItemListPanel panel = (ItemListPanel) GameState.currentScreen.getItems().elementAt(7);
                if (GameState.hasFlag(196608)) {
                    Packet packet = new Packet(2293763);
                    packet.writeUTF(panel.getSelectedText());
                    NetworkClient.getInstance().enqueueMessage(packet);
                    MenuBuilder.closeMenu();
                    GameState.setBusy(true);
                }
                return;
            }
            case 2293763: {
                InputField field = (InputField) GameState.currentScreen.getItems().elementAt(4);
                MenuItem menuItem = (MenuItem) GameState.currentScreen.getItems().elementAt(2);
                // The menu field shows its label only while the input field holds text. The route
                // check below needs that label to be non-empty, so an empty input never starts a
                // route.
                if (field.getText().equals("")) {
                    menuItem.setField("", 0);
                } else {
                    menuItem.setField("寻径", 0);
                }

                // A route starts only with flag 196608 and at least one entry in routeTargets. The
                // destination is the x, y pair stored at routeIndex, and action state 106 is set
                // after the destination.
                if (!"".equals(menuItem.fields[0].getText()) && GameState.hasFlag(196608)
                        && WorldMap.routeTargets != null && WorldMap.routeTargets.length > 0) {
                    GameState.closeScreen();
                    PlayerCharacter.getInstance().setDestination(WorldMap.routeTargets[WorldMap.routeIndex][0],
                            WorldMap.routeTargets[WorldMap.routeIndex][1]);
                    PlayerCharacter.getInstance().setActionState((byte) 106);
                    // routeIndex moves on only while routeActive is positive, so the next confirm
                    // targets the following entry.
                    if (WorldMap.routeActive > 0) {
                        WorldMap.routeIndex++;
                    }
                }
                return;
            }
            case 2293764: {
                if (GameState.hasFlag(196608)) {
                    InputField accountBox = (InputField) GameState.currentScreen.getItems().elementAt(3);
                    InputField passwordBox = (InputField) GameState.currentScreen.getItems().elementAt(4);
                    // Both boxes must hold non-null, non-empty text. The screen closes before
                    // account and then password are written as UTF strings into packet 2293765.
                    if (!"".equals(accountBox.getText()) && accountBox.getText() != null
                            && !"".equals(passwordBox.getText()) && passwordBox.getText() != null) {
                        GameState.closeScreen();
                        String account = accountBox.getText();
                        String password = passwordBox.getText();
                        Packet packet = new Packet(2293765);
                        packet.writeUTF(account);
                        packet.writeUTF(password);
                        NetworkClient.getInstance().enqueueMessage(packet);
                        GameState.setBusy(true);
                        return;
                    }
                    // Reached when either box is empty; the screen stays open so the user can fill
                    // it in.
                    MessagePanel.showMessage("您的账号和密码有为空的，请输入！", null);
                    return;
                }
                return;
            }
            default:
                break;
        }

    }

    /**
     * Opens the help screen describing queueing and the battlefield rules.
     */
    private static void showHelpScreen() {
        // The layout must load before the menu id is set. Id 1310732 matches the help command
        // handled in onItemSelected, and the tooltip at position 3 receives the formatted help
        // text.
        GameState.loadUi("/ui/133.ui");
        GameState.currentScreen.setMenuId(1310732);
        MenuItem menuItem = (MenuItem) GameState.currentScreen.getItems().elementAt(0);
        menuItem.title = "帮助说明";
        ((Tooltip) GameState.currentScreen.getItems().elementAt(3))
                .setText("&\u5173\u4e8e\u6392\u961f\uff1a&\n\u56e0\u4e3a\u5b58\u5728\u5f88\u591a\u60f3\u8981\u8fdb\u5165\u6218\u573a\uff0c\u6240\u4ee5\u6211\u4eec\u5229\u7528\u6392\u961f\u673a\u5236\uff0c\u5c06\u73a9\u5bb6\u6309\u6b21\u5e8f\u968f\u673a\u5206\u5f00\uff0c\u4ee5\u4fbf\u73a9\u5bb6\u53ef\u4ee5\u5c3d\u5feb\u5730\u8fdb\u5165\u6218\u573a\u8fdb\u884c\u6218\u6597\u3002\u4e2a\u4eba\u6392\u961f\uff0c\u9002\u7528\u4e8e\u4e00\u4e2a\u4eba\u60f3\u8fdb\u5165\u6218\u573a\u7684\u65f6\u5019\uff1b\u961f\u4f0d\u6392\u961f\uff0c\u9002\u7528\u4e8e\u6574\u4e2a\u5c0f\u961f\u4e00\u8d77\u53c2\u6218\u7684\u60c5\u51b5\u3002\u9000\u961f\uff0c\u4f7f\u7528\u540e\u5c06\u8131\u79bb\u4f60\u5728\u8fd9\u4e2a\u6218\u573a\u7684\u6392\u961f\u961f\u5217\u3002\n&\u9010\u9e7f\u4e4b\u6218\uff1a&\n\u8fdb\u5165\u6218\u573a\u7684\u961f\u4f0d\u5206\u4e3a\u7ea2\u961f\u548c\u84dd\u961f\uff0c\u73a9\u5bb6\u53ef\u4ee5\u5728\u6218\u573a\u4e2d\u5f003\u9762\u65d7\u5b50\uff0c\u65d7\u5b50\u5728\u672a\u5f00\u65f6\uff0c\u662f\u7070\u8272\u65e0\u5f52\u5c5e\uff0c\u5f53\u67d0\u4e2a\u961f\u4f0d\u5f00\u4e86\u8fd9\u4e2a\u65d7\u5b50\u5c31\u89c6\u4e3a\u7247\u533a\u57df\u5f52\u6b64\u961f\u4f0d\u5360\u6709\uff0c\u53e6\u4e00\u53ea\u961f\u4f0d\u4e5f\u53ef\u4ee5\u628a\u65d7\u5b50\u62a2\u593a\u56de\u6765\uff0c\u65b9\u6cd5\u540c\u6837\u662f\u5f00\u65d7\u5b50\uff0c\u6b64\u533a\u57df\u5f52\u54ea\u4e2a\u961f\u4f0d\u5c31\u662f\u54ea\u4e2a\u961f\u4f0d\u7684\u989c\u8272\uff0c\u5f53\u73a9\u5bb6\u5360\u6709\u6b64\u533a\u57df\u65f6\uff0cX\u79d2\u589e\u957fY\u70b9\u8d44\u6e90\uff0c\u5f53\u8d44\u6e90\u6570\u8fbe\u5230\u4e0a\u9650\uff0c\u89c6\u4e3a\u6b64\u961f\u4f0d\u80dc\u5229\u3002\n&\u80dc\u5229\uff1a3\u4e2a\u795e\u98ce\u4ee4\u724c\uff0c120\u70b9\u8363\u8a89&\n&\u5e73\u5c40\uff1a2\u4e2a\u795e\u98ce\u4ee4\u724c\uff0c80\u70b9\u8363\u8a89&\n&\u5931\u8d25\uff1a1\u4e2a\u795e\u98ce\u4ee4\u724c\uff0c40\u70b9\u8363\u8a89&");
    }
}

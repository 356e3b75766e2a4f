/**
 * Handles the item-detail list screen: popup choices and confirm presses on it become packets
 * carrying the selected entry's code. inviterId stores the player id the server sends for a
 * sworn-brother request. Each time handleUpdate runs, it relabels the screen's menu item and sets
 * the list's persistent flag according to whether the selected entry is enabled.
 */
public final class ItemDetailHandler {

    private static ItemDetailHandler instance = null;      // 静态实例
    public static int inviterId;

    /**
     * 获取单例实例
     *
     * @return ItemDetailHandler 实例
     */
    public static ItemDetailHandler getInstance() {
        if (instance == null) {
            instance = new ItemDetailHandler();
        }
        return instance;
    }

    /**
     * Module 54 from the server (0x8036xxxx): [int player id], the player a sworn-brother request is about; the request
     * dialog (style 66) arrives after it as a server dialog and answers with this id (GameDialog, AppUtils.drawCountdown).
     */
    public static void handleMessage(int type, DataBuffer buffer) {
        inviterId = buffer.readInt();
        GameState.setBusy(false);
    }

    /**
     * The widget is cast to ItemListPanel in every case, so it must be one. 589831 sends the code
     * and byte 1, 655366 opens a private chat using the code as player id and the entry text as
     * name, and 720897 sends the code alone. Any other command sends nothing.
     */
    public static void handleCommand(Widget widget, byte index) {
        if (GameState.currentScreen != null && GameState.hasFlag(196608)) {
            int cmd = (int) Long.parseLong(new StringBuffer().append(widget.popup.entries.elementAt(index)).toString());
            Packet packet = new Packet(cmd);
            switch (cmd) {
                case 589831: {
                    packet.writeInt(((ItemListPanel) widget).getSelectedCode());
                    packet.writeByte((byte) 1);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    GameState.setBusy(true);
                    break;
                }
                case 655366: {
                    ChatChannel.openPrivateChat(((ItemListPanel) widget).getSelectedCode(), ((ItemListPanel) widget).getSelectedText());
                    break;
                }
                case 720897: {
                    packet.writeInt(((ItemListPanel) widget).getSelectedCode());
                    NetworkClient.getInstance().enqueueMessage(packet);
                    GameState.setBusy(true);
                    break;
                }
            }
        }
    }

    public static void handleUpdate() {
        if (GameState.currentScreen != null) {
            int sceneId = GameState.currentScreen.getMenuId();
            switch (sceneId) {
                case 3538946: {
                    MenuItem menuItem = (MenuItem) GameState.currentScreen.getItems().elementAt(2);
                    ItemListPanel panel = (ItemListPanel) GameState.currentScreen.focusWidget;
                    // Enabled entries label item 2 as "操作" (operate) and make the list
                    // non-persistent. Disabled entries show "详情" (details) and keep the list
                    // persistent, and a confirm there sends the same 589831 request as
                    // handleCommand.
                    if (panel.isSelectedEnabled()) {
                        menuItem.setField("操作", 0);
                        panel.persistent = false;
                    } else {
                        menuItem.setField("详情", 0);
                        panel.persistent = true;
                        if (GameState.hasFlag(196608)) {
                            MenuBuilder.closeMenu();
                            Packet packet = new Packet(589831);
                            packet.writeInt(panel.getSelectedCode());
                            packet.writeByte((byte) 1);
                            NetworkClient.getInstance().enqueueMessage(packet);
                            GameState.setBusy(true);
                        }
                    }
                    break;
                }
            }
        }
    }

}

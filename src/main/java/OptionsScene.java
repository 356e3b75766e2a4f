/**
 * OptionsScene.
 * Module 38 (0x26xxxx): the master and apprentice (师徒) list 0x260001 and its requests.
 * The server's module-38 messages carry the id that the reply dialog (style 55) answers with.
 */
public final class OptionsScene {

    private static OptionsScene instance = null;
    // id of the player a module-38 request is about; sent back by dialog style 55
    public static int requestPlayerId = 0;

    public static OptionsScene getInstance() {
        if (instance == null) {
            instance = new OptionsScene();
        }
        return instance;
    }

    /**
     * The type is not read: every message stores its first int as requestPlayerId and clears the
     * busy state set when a request went out.
     */
    public final void handleMessage(int type, DataBuffer buffer) {
        // 0x8026xxxx: [int player id], then the request dialog arrives as a server dialog
        requestPlayerId = buffer.readInt();
        GameState.setBusy(false);
    }

    public static void handlePress(Widget widget, byte index) {
        // Acts only while a screen is shown and flag 196608 is set.
        if (GameState.currentScreen != null && GameState.hasFlag(196608)) {
            // The chosen popup entry's text is the command id, parsed as a long and narrowed to
            // int; the widget must be an ItemListPanel for the cast below.
            int code = (int) Long.parseLong(new StringBuffer().append(widget.popup.entries.elementAt(index)).toString());
            ItemListPanel list = (ItemListPanel) widget;
            Packet packet = new Packet(code);
            switch (code) {
                // Opens a private chat locally with the selected row's code and text; nothing is
                // sent and busy stays off.
                case 655366:
                    ChatChannel.openPrivateChat(list.getSelectedCode(), list.getSelectedText());
                    break;
                // Sends the selected code plus a byte 1, while any other command sends only the
                // code; both paths wait in the busy state for the reply.
                case 589831:
                    packet.writeInt(list.getSelectedCode());
                    packet.writeByte((byte) 1);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    GameState.setBusy(true);
                    break;
                default:
                    packet.writeInt(list.getSelectedCode());
                    NetworkClient.getInstance().enqueueMessage(packet);
                    GameState.setBusy(true);
            }
        }
    }

    public static void handleRelease() {
        if (GameState.currentScreen != null) {
            switch (GameState.currentScreen.getMenuId()) {
                // On this screen the third item's first field follows the focused row. An enabled
                // row shows 操作 and clears persistent. A disabled one shows 详情, sets persistent
                // and, under flag 196608, closes the menu and sends the same 589831 request as
                // handlePress.
                case 2490369: {
                    MenuItem menuItem = (MenuItem) GameState.currentScreen.getItems().elementAt(2);
                    // Nothing changes unless focus is on a list panel.
                    if (!(GameState.currentScreen.focusWidget instanceof ItemListPanel)) {
                        break;
                    }
                    ItemListPanel panel = (ItemListPanel) GameState.currentScreen.focusWidget;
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

/**
 * Sends item requests about the player whose id is in playerId, which DebugCommandHandler sets
 * from the battle target. handleCommand acts on a popup choice, and processPending on a confirm
 * press on the two item screens. Both read the selected code from a focused ItemListPanel.
 */
public final class ItemActionHandler {

    private static ItemActionHandler instance = null;      // 静态实例
    public static int kindId;
    public static int playerId;

    /**
     * 获取单例实例
     *
     * @return ItemActionHandler 实例
     */
    public static ItemActionHandler getInstance() {
        if (instance == null) {
            instance = new ItemActionHandler();
        }
        return instance;
    }

    /**
     * The packet is built before the switch. Only 3473410 with a focused item list (player id,
     * item code, short 1) and 3473412 or 3473413 with an empty body are sent; any other choice
     * returns without sending.
     */
    public static void handleCommand(Widget widget, byte index) {
        if (GameState.currentScreen != null && GameState.hasFlag(196608)) {
            int cmd = (int) Long.parseLong(new StringBuffer().append(widget.popup.entries.elementAt(index)).toString());
            Packet packet = new Packet(cmd);

            switch (cmd) {
                case 3473410:
                    if (GameState.currentScreen.focusWidget instanceof ItemListPanel) {
                        ItemListPanel list = (ItemListPanel) GameState.currentScreen.focusWidget;
                        kindId = list.getSelectedCode();
                        packet.writeInt(playerId);
                        packet.writeInt(list.getSelectedCode());
                        packet.writeShort((short) 1);
                        break;
                    }
                    return;
                case 3473412:
                case 3473413:
                    break;
                default:
                    return;
            }

            NetworkClient.getInstance().enqueueMessage(packet);
            GameState.setBusy(true);
        }
    }

    public static void processPending() {
        if (GameState.currentScreen != null) {
            int sceneId = GameState.currentScreen.getMenuId();
            switch (sceneId) {
                // On the first item screen, confirm sends the same 3473410 request that
                // handleCommand builds, and stores the code in kindId.
                case 3473409: {
                    if (GameState.hasFlag(196608) && GameState.currentScreen.focusWidget instanceof ItemListPanel) {
                        MenuBuilder.closeMenu();
                        ItemListPanel panel = (ItemListPanel) GameState.currentScreen.focusWidget;
                        kindId = panel.getSelectedCode();
                        Packet packet = new Packet(3473410);
                        packet.writeInt(playerId);
                        packet.writeInt(panel.getSelectedCode());
                        packet.writeShort((short) 1);
                        NetworkClient.getInstance().enqueueMessage(packet);
                        GameState.setBusy(true);
                    }
                    break;
                }
                case 3473410: {
                    // processChoice runs on every call for this screen, before the confirm check.
                    // Confirm then sends 3473411 with the player id and the selected code.
                    AppUtils.processChoice(GameState.currentScreen.getMenuId());
                    if (GameState.hasFlag(196608) && GameState.currentScreen.focusWidget instanceof ItemListPanel) {
                        MenuBuilder.closeMenu();
                        Packet packet = new Packet(3473411);
                        ItemListPanel panel = (ItemListPanel) GameState.currentScreen.focusWidget;
                        packet.writeInt(playerId);
                        packet.writeInt(panel.getSelectedCode());
                        NetworkClient.getInstance().enqueueMessage(packet);
                        GameState.setBusy(true);
                    }
                    break;
                }
            }
        }
    }

}

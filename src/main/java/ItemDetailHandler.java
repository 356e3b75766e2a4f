public final class ItemDetailHandler {

    private static ItemDetailHandler instance = null;      // 静态实例
    public static int selectedItem;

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

    public static void handleCommand(Widget widget, byte index) {
        if (GameState.currentScene != null && GameState.hasFlag(196608)) {
            int cmd = (int) Long.parseLong(new StringBuffer().append(widget.script.entries.elementAt(index)).toString());
            Packet packet = new Packet(cmd);
            switch (cmd) {
                case 589831: {
                    packet.writeInt(((ItemListPanel) widget).getSelectedCode());
                    packet.writeByte((byte) 1);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    GameState.setDirty(true);
                    break;
                }
                case 655366: {
                    ChatChannel.openPrivateChat(((ItemListPanel) widget).getSelectedCode(), ((ItemListPanel) widget).getSelectedText());
                    break;
                }
                case 720897: {
                    packet.writeInt(((ItemListPanel) widget).getSelectedCode());
                    NetworkClient.getInstance().enqueueMessage(packet);
                    GameState.setDirty(true);
                    break;
                }
            }
        }
    }

    public static void handleUpdate() {
        if (GameState.currentScene != null) {
            int sceneId = GameState.currentScene.getMenuId();
            switch (sceneId) {
                case 3538946: {
                    MenuItem menuItem = (MenuItem) GameState.currentScene.getItems().elementAt(2);
                    ItemListPanel panel = (ItemListPanel) GameState.currentScene.focusWidget;
                    if (panel.isSelectedEnabled()) {
                        menuItem.setField("操作", 0);
                        panel.detailMode = false;
                    } else {
                        menuItem.setField("详情", 0);
                        panel.detailMode = true;
                        if (GameState.hasFlag(196608)) {
                            MenuBuilder.show(2);
                            Packet packet = new Packet(589831);
                            packet.writeInt(panel.getSelectedCode());
                            packet.writeByte((byte) 1);
                            NetworkClient.getInstance().enqueueMessage(packet);
                            GameState.setDirty(true);
                        }
                    }
                    break;
                }
            }
        }
    }

}

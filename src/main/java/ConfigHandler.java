/**
 * ConfigHandler.
 * Module 0: screens the server opens (the bag, mail and the other in-game
 * windows the handlers then fill). The body is a screen in the UiParser
 * format; in the world it opens as the window of in-game mode 4.
 */
public final class ConfigHandler {

    private static ConfigHandler instance = null;

    public static ConfigHandler getInstance() {
        if (instance == null) {
            instance = new ConfigHandler();
        }
        return instance;
    }

    public static void handleMessage(int type, DataBuffer message) {
        // 0x80000001: [int length][screen]
        PanelScreen screen = UiParser.parseScreen(message.readBytes(message.readInt()));
        if (screen == null) {
            return;
        }
        GameState.showScreen(screen);
        if (GameState.getState() == 6 || GameState.getState() == 24) {
            GameState.setMode((byte) 4);
        }
        GameState.setBusy(false);
    }
}

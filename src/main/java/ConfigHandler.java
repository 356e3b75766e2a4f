import java.util.Vector;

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

    // the pages of a tab set that came so far (null = none is coming)
    private static Vector pages = null;

    public static void handleMessage(int type, DataBuffer message) {
        // 0x80000001: [int length][screen]
        PanelScreen screen = UiParser.parseScreen(message.readBytes(message.readInt()));
        // An unreadable screen changes nothing and leaves the busy flag as it was.
        if (screen == null) {
            return;
        }
        // a chain of requests (NetworkClient.setPendingIds: 宠物属性/宠物背包, ...) brings the pages of one tab set:
        // they are kept together and the page the menu entry named (GameState.menuIndex) opens when the last arrives
        if (NetworkClient.getInstance().pendingIds.length > 0 || pages != null) {
            if (pages == null) {
                pages = new Vector();
            }
            pages.addElement(screen);
            // More ids are still pending: wait, and show nothing until the last page arrives.
            if (NetworkClient.getInstance().pendingIds.length > 0) {
                return;
            }
            // menuIndex must be below the number of pages collected.
            screen = (PanelScreen) pages.elementAt(GameState.menuIndex);
            GameState.showScreen(screen);
            GameState.panelPages = pages;
            pages = null;
            selectTab(screen, (byte) GameState.menuIndex);
        } else {
            if (GameState.requestedTab != -1) {
                // the page another tab asked for takes the place of the current page (back leaves the tabs)
                GameState.currentScreen = null;
            }
            GameState.showScreen(screen);
            // the page of a tab (asked for by the tab bar, or by the menu entry of that tab) shows its tab
            selectTab(screen, GameState.requestedTab != -1 ? GameState.requestedTab : (byte) GameState.menuIndex);
        }
        // Reset so the next single screen defaults to tab 0.
        GameState.menuIndex = 0;
        // Only from states 6 and 24 does the screen switch the game to mode 4.
        if (GameState.getState() == 6 || GameState.getState() == 24) {
            GameState.setMode((byte) 4);
        }
        GameState.setBusy(false);
    }

    private static void selectTab(PanelScreen screen, byte tab) {
        for (int i = 0; i < screen.getItems().size(); i++) {
            if (screen.getItems().elementAt(i) instanceof OptionBar) {
                ((OptionBar) screen.getItems().elementAt(i)).setSelectedIndex(tab);
                return;
            }
        }
    }
}

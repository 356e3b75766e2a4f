import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 24: the friend list from the soft-key menu: details, team invite, delete, the other tabs, adding, private chat. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FriendsTest {

    @BeforeClass
    public static void startInWorld() throws Exception {
        Emulator.start(Emulator.WORLD_SCRIPT + Emulator.SOCIAL_MENU
                + "when 0x00090001\n" + Emulator.serverScreen("friends")
                + "when page\n" + Emulator.serverScreen("friends"));
        Emulator.enterWorld();
        // Waits a second more after entering the world before the first key press.
        Thread.sleep(1000);
    }

    @Test
    public void a_listActionsSendTheSelectedFriend() throws Exception {
        // Left soft key, then FIRE on 好友, the left menu's first entry, opens the friend list.
        Emulator.leftSoft();
        Emulator.fire();
        Emulator.waitScreen(0x90001);
        int at = Emulator.serverLog().length();
        Emulator.down();
        Emulator.menuEntry(2);
        // The row's id 2003 and a byte 1, i.e. "000007d301".
        assertEquals(Emulator.hex(2003, (byte) 1), Emulator.sent(0x90007, at));
        // Widget 6 is the list, whose popup an action may leave open.
        Emulator.closePopup(6);
        Emulator.menuEntry(1);
        assertEquals(Emulator.hex(2003), Emulator.sent(0xB0001, at));
        Emulator.closePopup(6);
        Emulator.menuEntry(4);
        // Deleting asks for confirmation before the frame is sent.
        Emulator.waitFor(() -> GameState.dialog != null, 5000);
        Emulator.fire();
        assertEquals(Emulator.hex(2003), Emulator.sent(0x90003, at));
        Emulator.closePopup(6);
    }

    @Test
    public void b_tabsAskForTheirLists() throws Exception {
        int at = Emulator.serverLog().length();
        Emulator.up();
        Emulator.up();
        // Each step right moves to the next tab, which asks the server for its list.
        Emulator.right();
        Emulator.sent(0x90008, at);
        Emulator.right();
        Emulator.sent(0x90015, at);
    }

    /** The page the server sends for a tab takes the tab's place (no page under it) and keeps its tab, whose entries the
     *  list's menu then offers: 仇人 添加 asks for a name (0x90018, byte 2); 其他 添加好友/添加仇人 send the row's name
     *  (byte 1); 私聊 talks to the row's friend. */
    @Test
    public void c_otherTabsPagesAndTheirEntries() throws Exception {
        // The same friends screen answers as the page for the tab.
        Emulator.game.push("page"); // the enemies page b asked for
        Emulator.waitFor(() -> GameState.currentScreen.focusWidget == Emulator.widget(6), 5000);
        assertEquals(2, FriendListMenu.getInstance().tab);
        // The page replaced the screen instead of stacking on it.
        assertTrue(GameState.screenStack.isEmpty());
        int at = Emulator.serverLog().length();
        Emulator.menuEntry(3);
        Emulator.waitFor(() -> GameState.dialog != null, 5000);
        Emulator.fire();
        Emulator.typeInEditor("魔头");
        // The left soft key confirms the name typed in the editor.
        Emulator.leftSoft();
        assertEquals(Emulator.hex("魔头", (byte) 2), Emulator.sent(0x90018, at));
        Emulator.up();
        Emulator.up();
        // Back to the 其他 tab, which again asks for its list.
        Emulator.left();
        Emulator.sent(0x90008, at);
        Emulator.game.push("page");
        Emulator.waitFor(() -> GameState.currentScreen.focusWidget == Emulator.widget(6), 5000);
        assertEquals(1, FriendListMenu.getInstance().tab);
        at = Emulator.serverLog().length();
        Emulator.menuEntry(3);
        assertEquals(Emulator.hex("李逍遥", (byte) 1), Emulator.sent(0x90009, at));
        Emulator.closePopup(6);
        Emulator.menuEntry(4);
        assertEquals(Emulator.hex("李逍遥", (byte) 1), Emulator.sent(0x90018, at));
        Emulator.closePopup(6);
        Emulator.menuEntry(0);
        Emulator.typeInEditor("你好");
        // A byte 0, the row's 2002, its name and the typed text.
        assertEquals(Emulator.hex((byte) 0, 2002, "李逍遥", "你好"), Emulator.sent(0xA0001, at));
    }
}

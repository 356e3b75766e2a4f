import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 24: the friend list from the soft-key menu: details, team invite, delete, the other tabs. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FriendsTest {

    @BeforeClass
    public static void startInWorld() throws Exception {
        Emulator.start(Emulator.WORLD_SCRIPT + Emulator.SOCIAL_MENU
                + "when 0x00090001\n" + Emulator.serverScreen("friends"));
        Emulator.enterWorld();
        Thread.sleep(1000);
    }

    @Test
    public void a_listActionsSendTheSelectedFriend() throws Exception {
        Emulator.leftSoft();
        Emulator.fire();
        Emulator.waitScreen(0x90001);
        int at = Emulator.serverLog().length();
        Emulator.down();
        Emulator.menuEntry(2);
        assertEquals(Emulator.hex(2003, (byte) 1), Emulator.sent(0x90007, at));
        Emulator.closePopup(6);
        Emulator.menuEntry(1);
        assertEquals(Emulator.hex(2003), Emulator.sent(0xB0001, at));
        Emulator.closePopup(6);
        Emulator.menuEntry(4);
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
        Emulator.right();
        Emulator.sent(0x90008, at);
        Emulator.right();
        Emulator.sent(0x90015, at);
    }
}

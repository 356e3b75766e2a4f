import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 27: the accepted quests from the soft-key menu: route, view (two chained requests), abandon. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuestTest {

    @BeforeClass
    public static void startInWorld() throws Exception {
        Emulator.start(Emulator.WORLD_SCRIPT + Emulator.SOCIAL_MENU
                + "when 0x0005002B\nsend 0x8005002B\n"
                + "when 0x00050019\n" + Emulator.serverScreen("questList") + "send 0x80050019\n"
                + "when 0x0005004A\nsend 0x8005004A\n");
        Emulator.enterWorld();
        Thread.sleep(1000);
    }

    @Test
    public void a_routeViewAbandon() throws Exception {
        int at = Emulator.serverLog().length();
        Emulator.rightSoft();
        Emulator.fire();
        Emulator.fire();
        Emulator.sent(0x5002B, at);
        Emulator.sent(0x50019, at);
        Emulator.waitScreen(327723);
        Emulator.down();
        Emulator.menuEntry(1);
        assertEquals(Emulator.hex(302, "送信"), Emulator.sent(0x5004A, at));
        assertEquals(Emulator.hex(302, "送信"), Emulator.sent(0x5004B, at));
        Emulator.closePopup(5);
        Emulator.menuEntry(2);
        assertEquals(Emulator.hex(302), Emulator.sent(0x50053, at));
        Emulator.closePopup(5);
        Emulator.menuEntry(0);
        assertEquals(Emulator.hex(302), Emulator.sent(0x50060, at));
    }
}

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 29: sworn brothers (module 54), couples (55) and achievements (53) from the soft-key menus. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RelationsTest {

    @BeforeClass
    public static void startInWorld() throws Exception {
        Emulator.start(Emulator.WORLD_SCRIPT + Emulator.SOCIAL_MENU
                + "when 0x00360002\n" + Emulator.serverScreen("brothers")
                + "when 0x00370001\n" + Emulator.serverScreen("couples")
                + "when 0x00350001\n" + Emulator.serverScreen("achieve")
                + "when 0x00350002\n" + Emulator.serverScreen("achieveList"));
        Emulator.enterWorld();
        Thread.sleep(1000);
    }

    /** 社交 (right menu, third) and its entry: 0 好友 ... 3 兄弟, 4 情侣. */
    static void social(int entry) throws InterruptedException {
        Emulator.rightSoft();
        Emulator.down();
        Emulator.down();
        Emulator.fire();
        for (int i = 0; i < entry; i++) Emulator.down();
        Emulator.fire();
    }

    static void leave() throws InterruptedException {
        if (Emulator.widget(3).paused) Emulator.rightSoft();
        Emulator.rightSoft();
        Emulator.waitFor(() -> GameState.mode == 0, 5000);
    }

    @Test
    public void a_brothersMenuInvitesToTheTeam() throws Exception {
        int at = Emulator.serverLog().length();
        social(3);
        Emulator.waitScreen(3538946);
        Emulator.fire();
        Emulator.down();
        Emulator.fire();
        assertEquals(Emulator.hex(16779218), Emulator.sent(0xB0001, at));
        leave();
    }

    @Test
    public void b_couplesMenuAsksForDetails() throws Exception {
        int at = Emulator.serverLog().length();
        social(4);
        Emulator.waitScreen(0x370001);
        Emulator.down();
        Emulator.fire();
        Emulator.down();
        Emulator.down();
        Emulator.fire();
        assertEquals(Emulator.hex(16779219, (byte) 1), Emulator.sent(0x90007, at));
        leave();
    }

    @Test
    public void c_achievementKindsAndList() throws Exception {
        int at = Emulator.serverLog().length();
        Emulator.leftSoft();
        for (int i = 0; i < 3; i++) Emulator.down();
        Emulator.fire();
        assertEquals(Emulator.hex(PlayerCharacter.getInstance().getCode()), Emulator.sent(0x350001, at));
        Emulator.waitScreen(3473409);
        Emulator.down();
        Emulator.fire();
        assertEquals(Emulator.hex(PlayerCharacter.getInstance().getCode(), 2, (short) 1), Emulator.sent(0x350002, at));
        Emulator.waitScreen(3473410);
        Emulator.fire();
        assertEquals(Emulator.hex(PlayerCharacter.getInstance().getCode(), 21), Emulator.sent(0x350003, at));
    }
}

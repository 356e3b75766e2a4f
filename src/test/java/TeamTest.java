import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 26: the team on the HUD, a member's HP update, the team screen and its member menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TeamTest {

    static final String MEMBER = "int 100\nint 200\nint 30\nint 60\nshort 0\nshort 0\nshort 0\n"
            + "short 0\nshort 0\nshort 0\nshort 0\nshort 0\nshort 0\nshort 0\nshort 0\nshort 0\nshort 0\nshort 0\nshort 0\nbyte 0\nbyte 0\n";

    @BeforeClass
    public static void startInWorld() throws Exception {
        // the team (leader 李逍遥) comes with the map; 队伍信息 brings the team screen and an HP update of 李逍遥
        Emulator.start(Emulator.WORLD_SCRIPT + "send 0x800B0002\nbyte 1\nbyte 3\nint 16779218\n"
                + "utf 李逍遥\nint 16779218\nbyte 1\nshort 12\n" + MEMBER + "utf 赵灵儿\nint 16779219\nbyte 2\nshort 11\n" + MEMBER
                + Emulator.SOCIAL_MENU
                + "when 0x000B0008\n" + Emulator.serverScreen("teamInfo")
                + "send 0x800B0004\nint 16779218\nshort 13\nint 40\nint 210\nint 30\nint 60\n");
        Emulator.enterWorld();
        Thread.sleep(1000);
    }

    @Test
    public void a_theTeamArrivesWithTheMap() throws Exception {
        Emulator.waitFor(() -> TeamPanel.members != null, 5000);
        assertEquals(2, TeamPanel.members.length);
        assertEquals("赵灵儿", TeamPanel.members[1].getName());
        assertEquals(100, TeamPanel.members[0].getStartX());
    }

    @Test
    public void b_teamScreenUpdateAndLeave() throws Exception {
        Emulator.leftSoft();
        Emulator.down();
        Emulator.down();
        Emulator.fire();
        Emulator.fire();
        Emulator.waitScreen(720904);
        Emulator.waitFor(() -> TeamPanel.members[0].getStartX() == 40, 5000);
        assertEquals(210, TeamPanel.members[0].getMaxHp());
        int at = Emulator.serverLog().length();
        Emulator.fire();
        Emulator.down();
        Emulator.down();
        Emulator.fire();
        assertEquals(Emulator.hex(1001), Emulator.sent(0xB0003, at));
    }
}

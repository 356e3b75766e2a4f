import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 26: the team on the HUD, a member's HP update, the team screen and its member menu, the leader's menu,
 *  distribution, the team note, nearby teams and the bid screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TeamTest {

    /**
     * The own id with the player type bit set: 0x1000000 | 1001 = 16778217. The teammates' ids are
     * built the same way, e.g. 16779218 = 0x1000000 | 2002.
     */
    static final int SELF = 0x1000000 | 1001;

    /**
     * This is the tail of each member record in 0x800B0002. Its first int, 100, is the HP that a_
     * reads for 李逍遥.
     */
    static final String MEMBER = "int 100\nint 200\nint 30\nint 60\nshort 0\nshort 0\nshort 0\n"
            + "short 0\nshort 0\nshort 0\nshort 0\nshort 0\nshort 0\nshort 0\nshort 0\nshort 0\nshort 0\nshort 0\nshort 0\nbyte 0\nbyte 0\n";

    @BeforeClass
    public static void startInWorld() throws Exception {
        // a player's id carries the type bit (0x1000000), as the team frames' ids do: the own one too, so that he can lead.
        // The team (leader 李逍遥) comes with the map; 队伍信息 brings the team screen and an HP update of 李逍遥;
        // "lead" makes the own player the leader
        Emulator.start(Emulator.WORLD_SCRIPT.replace("int 1001\nutf 飞云", "int " + SELF + "\nutf 飞云")
                + "send 0x800B0002\nbyte 1\nbyte 3\nint 16779218\n"
                + "utf 李逍遥\nint 16779218\nbyte 1\nshort 12\n" + MEMBER + "utf 赵灵儿\nint 16779219\nbyte 2\nshort 11\n" + MEMBER
                + Emulator.SOCIAL_MENU
                + "when 0x000B0008\n" + Emulator.serverScreen("teamInfo")
                + "send 0x800B0004\nint 16779218\nshort 13\nint 40\nint 210\nint 30\nint 60\n"
                + "when lead\nsend 0x800B0002\nbyte 1\nbyte 2\nint " + SELF + "\nutf 李逍遥\nint 16779218\nbyte 1\nshort 12\n" + MEMBER
                + "when 0x000B000E\n" + Emulator.serverScreen("teamDistrib") + "when 0x000B002A\nsend 0x800B000E\nutf 老朋友\n"
                + "when nearby\n" + Emulator.serverScreen("teamNearby") + "when bid\n" + Emulator.serverScreen("teamBid"));
        Emulator.enterWorld();
        Thread.sleep(1000);
    }

    @Test
    public void a_theTeamArrivesWithTheMap() throws Exception {
        // The team comes in with the map, after enterWorld returns, so it is waited for.
        Emulator.waitFor(() -> TeamPanel.members != null, 5000);
        assertEquals(2, TeamPanel.members.length);
        assertEquals("赵灵儿", TeamPanel.members[1].getName());
        assertEquals(100, TeamPanel.members[0].getHp());
    }

    @Test
    public void b_teamScreenUpdateAndLeave() throws Exception {
        Emulator.leftSoft();
        Emulator.down();
        Emulator.down();
        Emulator.fire();
        Emulator.fire();
        // 720904 is 0xB0008, the screen the script sends when it gets 0x000B0008.
        Emulator.waitScreen(720904);
        // The 0x800B0004 sent with that screen sets 李逍遥's HP to 40 and his max HP to 210.
        Emulator.waitFor(() -> TeamPanel.members[0].getHp() == 40, 5000);
        assertEquals(210, TeamPanel.members[0].getMaxHp());
        // The log length before the action, so sent() looks only at what follows it.
        int at = Emulator.serverLog().length();
        Emulator.fire();
        Emulator.down();
        Emulator.down();
        Emulator.fire();
        // Leaving sends the own id, and it must carry the type bit in SELF.
        assertEquals(Emulator.hex(SELF), Emulator.sent(0xB0003, at));
    }

    @Test
    public void c_theLeadersMenuPromotesAndKicks() throws Exception {
        Emulator.game.push("lead");
        // The leader's menu appears only once the pushed team names SELF as leader.
        Emulator.waitFor(() -> TeamPanel.leaderId == SELF, 5000);
        int at = Emulator.serverLog().length();
        Emulator.down(); // 李逍遥
        Emulator.fire();
        // The leader's popup on a member has eight entries: 提升队长 is the fourth, 剔除队友 the seventh.
        assertEquals(8, Emulator.widget(4).popup.entries.size());
        for (int i = 0; i < 3; i++) Emulator.down();
        Emulator.fire(); // 提升队长
        assertEquals(Emulator.hex(16779218), Emulator.sent(0xB0006, at));
        // Cleared after the sent command, as before each further menu action in these tests.
        GameState.setBusy(false);
        Emulator.fire();
        for (int i = 0; i < 6; i++) Emulator.down();
        Emulator.fire(); // 剔除队友, after its dialog
        Emulator.waitFor(() -> GameState.dialog != null, 3000);
        Emulator.leftSoft();
        assertEquals(Emulator.hex(16779218), Emulator.sent(0xB0005, at));
    }

    @Test
    public void d_distributionNoteNearbyTeamsAndBid() throws Exception {
        int at = Emulator.serverLog().length();
        GameState.setBusy(false);
        Emulator.menuEntry(1); // 分配方式: the modes carry their tooltip and mode; the leader's OK sends the focused one
        // 720910 is 0xB000E, the distribution screen.
        Emulator.waitScreen(720910);
        Emulator.down();
        assertEquals("队员轮流拾取", ((Tooltip) Emulator.widget(6)).getText());
        Emulator.fire();
        // The second row, 队员轮流拾取, is sent as mode 1.
        assertEquals(Emulator.hex(1), Emulator.sent(0xB0007, at));
        Emulator.waitScreen(720904);
        Emulator.menuEntry(7); // 添加备注: the server's note comes in /ui/152.ui, OK sends the edited one
        Emulator.waitScreen(720938);
        assertEquals("老朋友", ((InputField) Emulator.widget(3)).getText());
        ((InputField) Emulator.widget(3)).setBuffer(new StringBuffer("好友"));
        Emulator.leftSoft();
        assertEquals(Emulator.hex("好友"), Emulator.sent(0xB002B, at));
        Emulator.game.push("nearby"); // 申请入队 sends the team's id and the page
        Emulator.waitScreen(720935);
        Emulator.down();
        Emulator.menuEntry(0);
        assertEquals(Emulator.hex(16779301, 1), Emulator.sent(0xB001B, at));
        Emulator.closePopup(4);
        Emulator.game.push("bid"); // a bid over the player's 5 金 is refused; 出价 sends it in copper, 查看 the item's id
        Emulator.waitScreen(720931);
        ((InputField) Emulator.widget(3)).setBuffer(new StringBuffer("9"));
        // 9 is more than the 5 the player holds, so this OK is refused.
        Emulator.leftSoft();
        ((InputField) Emulator.widget(3)).setBuffer(new StringBuffer("2"));
        ((InputField) Emulator.widget(5)).setBuffer(new StringBuffer("30"));
        Emulator.leftSoft();
        // 2 in field 3 and 30 in field 5 come to 2 × 10000 + 30 × 100 = 23000.
        assertEquals(Emulator.hex(23000), Emulator.sent(0xB000F, at));
        Emulator.game.push("bid");
        Emulator.waitScreen(720931);
        // Up from the bid field reaches 查看, which sends the item's id, 5001.
        Emulator.up();
        Emulator.fire();
        assertEquals(Emulator.hex(5001), Emulator.sent(0x7001B, at));
    }
}

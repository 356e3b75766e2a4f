import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 25: creating a guild (name and declaration both asked for), the member menu by rank, a rank change on the guild screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuildTest {

    @BeforeClass
    public static void startInWorld() throws Exception {
        // without a guild 帮派 brings the create screen; creating makes the player 帮主 and shows the members;
        // 成员信息 is answered by a rank change to 副帮主
        Emulator.start(Emulator.WORLD_SCRIPT + Emulator.SOCIAL_MENU
                + "when 0x00190004\n" + Emulator.serverScreen("guildCreate")
                + "when 0x00190002\nsend 0x80190040\nbyte 1\n" + Emulator.serverScreen("guildMembers")
                + "when 0x0019002C\nsend 0x80190040\nbyte 2\n");
        Emulator.enterWorld();
        Thread.sleep(1000);
    }

    @Test
    public void a_createAsksForNameAndDeclarationFirst() throws Exception {
        int at = Emulator.serverLog().length();
        Emulator.rightSoft();
        Emulator.down();
        Emulator.fire();
        assertEquals(Emulator.hex((short) 1), Emulator.sent(0x190004, at));
        Emulator.waitScreen(0x190001);
        Emulator.leftSoft();
        Emulator.typeInEditor("天剑");
        Emulator.leftSoft();
        Emulator.typeInEditor("除魔卫道");
        assertFalse(Emulator.serverLog().contains("<- 0x00190002"));
        Emulator.leftSoft();
        assertEquals(Emulator.hex("天剑", "除魔卫道"), Emulator.sent(0x190002, at));
        Emulator.waitScreen(0x190004);
        assertEquals(1, ClanActionHandler.getRank());
    }

    @Test
    public void b_memberMenuAndRankChange() throws Exception {
        int at = Emulator.serverLog().length();
        Emulator.down();
        Emulator.fire();
        Emulator.down();
        Emulator.fire();
        assertEquals(Emulator.hex(16779218), Emulator.sent(0x19002C, at));
        Emulator.waitFor(() -> ClanActionHandler.getRank() == 2, 5000);
        int after = Emulator.serverLog().indexOf("<- 0x0019002C", at);
        assertEquals(Emulator.hex((short) 1), Emulator.sent(0x190004, after));
        Emulator.waitFor(() -> GameState.dialog != null, 5000);
    }
}

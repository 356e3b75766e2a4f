import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 25: creating a guild (name and declaration both asked for), the member menu by rank, a rank change on the guild screen;
 *  the leader's applications, declaration and friendly guilds. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GuildTest {

    @BeforeClass
    public static void startInWorld() throws Exception {
        // without a guild 帮派 brings the create screen; creating makes the player 帮主 and shows the members;
        // 成员信息 is answered by a rank change to 副帮主
        Emulator.start(Emulator.WORLD_SCRIPT + Emulator.SOCIAL_MENU
                + "when 0x00190004\n" + Emulator.serverScreen("guildCreate")
                + "when 0x00190002\nsend 0x80190040\nbyte 1\n" + Emulator.serverScreen("guildMembers")
                + "when 0x0019002C\nsend 0x80190040\nbyte 2\n"
                + "when leader\nsend 0x80190040\nbyte 1\n" + Emulator.serverScreen("guildMembers")
                + "when 0x0019000C\n" + Emulator.serverScreen("guildApply")
                + "when 0x00190003\n" + Emulator.serverScreen("guildInfo")
                + "when 0x00190059\n" + Emulator.serverScreen("guildDeclaration")
                + "when 0x00190024\n" + Emulator.serverScreen("guildFriends"));
        // Server screens come from src/test/resources/social.
        Emulator.enterWorld();
        // Waits a second more after entering the world before the first key press.
        Thread.sleep(1000);
    }

    @Test
    public void a_createAsksForNameAndDeclarationFirst() throws Exception {
        int at = Emulator.serverLog().length();
        // 帮派 is the right menu's second entry, after 任务.
        Emulator.rightSoft();
        Emulator.down();
        Emulator.fire();
        assertEquals(Emulator.hex((short) 1), Emulator.sent(0x190004, at));
        Emulator.waitScreen(0x190001);
        Emulator.leftSoft();
        Emulator.typeInEditor("天剑");
        Emulator.leftSoft();
        Emulator.typeInEditor("除魔卫道");
        // Nothing is sent while only the name and the declaration are known; the next left soft
        // key sends them.
        assertFalse(Emulator.serverLog().contains("<- 0x00190002"));
        Emulator.leftSoft();
        assertEquals(Emulator.hex("天剑", "除魔卫道"), Emulator.sent(0x190002, at));
        Emulator.waitScreen(0x190004);
        // The 0x80190040 frame with byte 1 that answers 0x00190002 makes the player's rank 1.
        assertEquals(1, ClanActionHandler.getRank());
    }

    @Test
    public void b_memberMenuAndRankChange() throws Exception {
        int at = Emulator.serverLog().length();
        Emulator.down();
        Emulator.fire();
        Emulator.down();
        Emulator.fire();
        // This frame gets a 0x80190040 with byte 2 in reply, which the rank check below waits for.
        assertEquals(Emulator.hex(16779218), Emulator.sent(0x19002C, at));
        Emulator.waitFor(() -> ClanActionHandler.getRank() == 2, 5000);
        // The reload is looked for after the rank-change request, so the 0x190004 from test a does
        // not count.
        int after = Emulator.serverLog().indexOf("<- 0x0019002C", at);
        assertEquals(Emulator.hex((short) 1), Emulator.sent(0x190004, after));
        // The rank change also brings up a notice, which c dismisses first.
        Emulator.waitFor(() -> GameState.dialog != null, 5000);
    }

    @Test
    public void c_leaderAcceptsEditsDeclarationAndAddsFriendlyGuild() throws Exception {
        Emulator.leftSoft(); // b's notice; on the create screen its reload brought, the player becomes 帮主 without another
        Emulator.game.push("leader");
        Emulator.waitScreen(0x190004);
        int at = Emulator.serverLog().length();
        // Row 3 of the leader's own-row menu is 申请列表.
        Emulator.menuEntry(3); // own row: 帮派信息, 成员信息, 邀请帮众, 申请列表, 退出帮派
        Emulator.waitScreen(0x19000C);
        Emulator.menuEntry(0); // 同意: the page and the applicant
        assertEquals(Emulator.hex(1, 2003), Emulator.sent(0x190038, at));
        Emulator.game.push("leader");
        Emulator.waitScreen(0x190004);
        Emulator.menuEntry(0);
        Emulator.waitScreen(0x190003);
        Emulator.menuEntry(1); // 帮派升级, 帮派宣言, 友好帮派, 敌对帮派
        Emulator.waitScreen(0x190059);
        Emulator.menuEntry(0); // the leader's OK opens the bar's menu: 修改 edits the declaration, 保存 sends it
        Emulator.typeInEditor("斩妖除魔");
        // Row 1 of the bar's menu is 保存.
        Emulator.menuEntry(1);
        assertEquals(Emulator.hex("斩妖除魔"), Emulator.sent(0x19005A, at));
        // Back from the declaration to the guild information screen.
        Emulator.rightSoft();
        Emulator.waitScreen(0x190003);
        // Row 2 is 友好帮派.
        Emulator.menuEntry(2);
        Emulator.waitScreen(0x190024);
        Emulator.menuEntry(1); // the leader's 查看, 添加, 删除: 添加 asks for the name
        Emulator.waitFor(() -> GameState.dialog != null, 5000);
        Emulator.fire();
        Emulator.typeInEditor("昆仑");
        Emulator.leftSoft();
        // The name typed and the int 1 follow the 0x190026 command.
        assertEquals(Emulator.hex("昆仑", 1), Emulator.sent(0x190026, at));
    }
}

/*
 * Opens the sworn-brother, couple and achievement screens from the soft-key menus, each a scripted
 * reply to its request, and checks every request the server logs. The "brother" trigger makes the
 * server send a brother request and then a style-66 dialog, whose left key answers with 0x360005.
 * The tests share one emulator and run in name order: d starts on c's achievement screens and
 * relies on the 社交 sub-menu still being open from b.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 29: sworn brothers (module 54), couples (55) and achievements (53) from the soft-key menus; a brother request. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RelationsTest {

    @BeforeClass
    public static void startInWorld() throws Exception {
        Emulator.start(Emulator.WORLD_SCRIPT + Emulator.SOCIAL_MENU
                + "when 0x00360002\n" + Emulator.serverScreen("brothers")
                + "when 0x00370001\n" + Emulator.serverScreen("couples")
                + "when 0x00350001\n" + Emulator.serverScreen("achieve")
                + "when 0x00350002\n" + Emulator.serverScreen("achieveList")
                + "when brother\nsend 0x80360004\nint 16779218\n"
                + ScreensTest.dialog(66, "结拜", "李逍遥邀请你结为兄弟", "同意", "拒绝", 0x360005, 0x360006, 30));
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
        // If widget 3 has its popup open, the first right soft key only closes it and the next one
        // leaves the screen; waiting for mode 0 confirms the world view is back.
        if (Emulator.widget(3).paused) Emulator.rightSoft();
        Emulator.rightSoft();
        Emulator.waitFor(() -> GameState.mode == 0, 5000);
    }

    @Test
    public void a_brothersMenuInvitesToTheTeam() throws Exception {
        int at = Emulator.serverLog().length();
        social(3);
        // 3538946 is 0x360002, the brothers screen the script sends when that list is asked for.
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
        assertEquals(Emulator.hex(PlayerCharacter.getInstance().getCurrentSkillId()), Emulator.sent(0x350001, at));
        // 3473409 and 3473410 are 0x350001 and 0x350002, the kinds screen and the list screen; the
        // list request carries the skill id, 2 and page 1 as a short.
        Emulator.waitScreen(3473409);
        Emulator.down();
        Emulator.fire();
        assertEquals(Emulator.hex(PlayerCharacter.getInstance().getCurrentSkillId(), 2, (short) 1), Emulator.sent(0x350002, at));
        Emulator.waitScreen(3473410);
        Emulator.fire();
        assertEquals(Emulator.hex(PlayerCharacter.getInstance().getCurrentSkillId(), 21), Emulator.sent(0x350003, at));
    }

    /** The achievement list of c is page 1 of 2: right asks for page 2. 情侣's 私聊 talks to the row's partner. A sworn-brother
     *  request (module 54: [int id], then the dialog style 66) is answered with the inviting player's id. */
    @Test
    public void d_achievementPageCoupleChatAndBrotherRequest() throws Exception {
        GameState.setBusy(false);
        int at = Emulator.serverLog().length();
        Emulator.right();
        assertEquals(Emulator.hex(PlayerCharacter.getInstance().getCurrentSkillId(), 2, (short) 2), Emulator.sent(0x350002, at));
        Thread.sleep(500);
        // At most four presses, stopping as soon as mode is back to 0.
        for (int i = 0; i < 4 && GameState.mode != 0; i++) Emulator.rightSoft(); // page 2, page 1, the kinds
        Emulator.rightSoft(); // the 社交 sub-menu stays open from b
        // The loop below steps down in the open 社交 sub-menu to entry 4, 情侣.
        MenuBuilder sub = (MenuBuilder) GameMenuScreen.rightMenu.popup;
        while (sub.index < 4) Emulator.down();
        Emulator.fire();
        Emulator.waitScreen(0x370001);
        Emulator.menuEntry(0);
        Emulator.typeInEditor("亲爱的");
        assertEquals(Emulator.hex((byte) 0, 16779218, "李逍遥", "亲爱的"), Emulator.sent(0xA0001, at));
        leave();
        Emulator.game.push("brother");
        Emulator.waitFor(() -> GameState.dialog != null, 5000);
        Emulator.fire();
        // The dialog's left key sends its primary id with the player id that the brother request
        // carried.
        assertEquals(Emulator.hex(16779218), Emulator.sent(0x360005, at));
    }
}

import static org.junit.Assert.*;

import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 27: the accepted quests from the soft-key menu: route, view (two chained requests), abandon; the available quests;
 *  an NPC's quests (accept, complete, quiz); a key hint. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuestTest {

    /** The bag and its screen, for the first bag request (0x70001) and the later ones (0x70008). */
    static final String BAG = ItemScripts.bag() + ItemScripts.screen("bag");

    @BeforeClass
    public static void startInWorld() throws Exception {
        // the NPC 村长 (7001) beside the player; the hotkey bar with 游戏助手 (key code 58) on key 1; no route target yet (-1, -1).
        // Talking to him: the talk screen whose first row asks for his quests (0x50009)
        Emulator.start(Emulator.WORLD_SCRIPT + Emulator.SOCIAL_MENU
                + "when 0x00010003\nsend 0x80040001\nbyte 3\nbyte 0\nint 7001\nutf 村长\nutf \nshort 30\nshort 220\nshort 200\nbyte 0\nutf \nbyte 1\n"
                + "send 0x8003001B\nbyte 1\nint -1\nint -1\n"
                + "send 0x80180008\nbyte 1\nint 58\nshort 50\nutf 游戏助手\nint 0\nint 0\nbyte 1\nhex " + "00".repeat(17 * 18) + "\n"
                + "when 0x0005002B\n" + Emulator.serverScreen("questList") + "send 0x8005002B\n"
                + "when 0x00050019\n" + Emulator.serverScreen("questAvail") + "send 0x80050019\n"
                + "when 0x0005004A\nsend 0x8005004A\n"
                + "when 0x000D0001\nsend 0x800D0001\nlenfile " + Paths.get("src/test/resources/combat/npcTalk.ui").toAbsolutePath()
                + "\nbyte 1\nbyte 3\nint 0x50009\nint 1\n"
                + "when 0x00050009\n" + Emulator.serverScreen("questNpc") + "send 0x80050009\n"
                + "when 0x00050039\n" + Emulator.serverScreen("questQuiz") + "send 0x80050039\n"
                + "when hint\nsend 0x80050034\nutf 打开任务\n"
                // 游戏助手 (its hotkey asks with 0x50033); a route target at column 16, row 12 (x, y)
                + "when 0x00050033\n" + Emulator.serverScreen("helper") + "when route\nsend 0x8003001B\nbyte 1\nint 16\nint 12\n"
                // 领取礼包: the gift is the 金创药 in the first cell of the 物品 page
                + "when 0x00050044\nsend 0x80050044\nbyte 0\nint 30010001\n"
                + "when 0x00070001\n" + BAG + "when 0x00070008\n" + BAG);
        // BAG answers both bag requests, so the bag screen appears whichever one the client sends.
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
        // 327723 is 0x5002B, the accepted-quest list; both it and 0x50019 are asked for first.
        Emulator.waitScreen(327723);
        Emulator.down();
        Emulator.menuEntry(1);
        // Route sends quest 302 with its name, in 0x5004A and again in 0x5004B.
        assertEquals(Emulator.hex(302, "送信"), Emulator.sent(0x5004A, at));
        assertEquals(Emulator.hex(302, "送信"), Emulator.sent(0x5004B, at));
        Emulator.closePopup(5);
        Emulator.menuEntry(2);
        assertEquals(Emulator.hex(302), Emulator.sent(0x50053, at));
        Emulator.closePopup(5);
        Emulator.menuEntry(0);
        assertEquals(Emulator.hex(302), Emulator.sent(0x50060, at));
    }

    /** 可接任务 opens the second page of the quest tabs, whose OK asks for the quest (0x5001A). At an NPC (his talk row 0x50009)
     *  each quest's mark gives its menu: 接受 (0x50005) and 完成 (0x50015) send the quest and the NPC; 答题 (0x50039) brings
     *  the quiz, whose checked choice goes back as a byte (0x50030). A key hint names the hotkey of 游戏助手, which answers it. */
    @Test
    public void b_availableNpcQuizHint() throws Exception {
        while (GameState.currentScreen != null) Emulator.rightSoft();
        int at = Emulator.serverLog().length();
        Emulator.rightSoft();
        Emulator.fire();
        Emulator.down();
        Emulator.fire();
        // 327705 is 0x50019, the available-quest page.
        Emulator.waitScreen(327705);
        Emulator.fire();
        assertEquals(Emulator.hex(401), Emulator.sent(0x5001A, at));
        while (GameState.currentScreen != null) Emulator.rightSoft();
        CombatTest.target(7001);
        // Key code 53 is the 5 key; on the targeted NPC it opens his talk screen.
        Emulator.click(53);
        Emulator.waitScreen(0xD0001);
        Emulator.fire();
        // The first talk row sends 7001 and the 1 that follows int 0x50009 in the setup.
        assertEquals(Emulator.hex(7001, 1), Emulator.sent(0x50009, at));
        // 327689 is 0x50009, the NPC's quest list.
        Emulator.waitScreen(327689);
        Emulator.menuEntry(1);
        assertEquals(Emulator.hex(401, 7001), Emulator.sent(0x50005, at));
        Emulator.closePopup(3);
        Emulator.down();
        Emulator.menuEntry(1);
        assertEquals(Emulator.hex(302, 7001), Emulator.sent(0x50015, at));
        Emulator.closePopup(3);
        Emulator.down();
        Emulator.menuEntry(0);
        assertEquals(Emulator.hex(501, "问答"), Emulator.sent(0x50039, at));
        // 327737 is 0x50039, the quiz. After one right, the checked choice goes out as byte 1.
        Emulator.waitScreen(327737);
        Emulator.right();
        Emulator.fire();
        Emulator.fire();
        assertEquals(Emulator.hex((byte) 1), Emulator.sent(0x50030, at));
        Emulator.waitFor(() -> GameState.currentScreen == null || GameState.currentScreen.getMenuId() != 327737, 3000);
        while (GameState.currentScreen != null) Emulator.rightSoft();
        Emulator.game.push("hint");
        Emulator.waitFor(() -> GameState.dialogOverlay != null, 3000);
        // Key code 49 is the 1 key, which holds 游戏助手. Answering the hint closes the overlay.
        Emulator.click(49);
        Emulator.sent(0x50033, at);
        assertNull(GameState.dialogOverlay);
    }

    /** 游戏助手 → 任务寻径 fails while the server's route target is (-1, -1); it walks onto the target the server gave next:
     *  column x, row y, as the last position sent says; there the route ends and the keys walk again. */
    @Test
    public void c_helperRouteWalksToTheTarget() throws Exception {
        while (GameState.currentScreen != null) Emulator.rightSoft();
        Emulator.click(49);
        // 327731 is 0x50033, the helper screen.
        Emulator.waitScreen(327731);
        Emulator.fire();
        // The route fails while the target is still (-1, -1) from the setup.
        AccountTest.answerDialog("寻径失败！");
        while (GameState.currentScreen != null) Emulator.rightSoft();
        Emulator.game.push("route");
        // The new target must have arrived before the helper is used again.
        Emulator.waitFor(() -> WorldMap.routeTargets != null && WorldMap.routeTargets[0][0] == 16, 3000);
        Emulator.click(49);
        Emulator.waitScreen(327731);
        Emulator.fire();
        String sent = WorldTest.settle();
        // Positions are pixels at 16 per cell, with x in the first four hex digits. Column 16 is
        // 256 to 271, which is 0x0100 to 0x010F.
        assertEquals(16, Integer.parseInt(sent.substring(0, 4), 16) / 16);
        assertEquals(12, Integer.parseInt(sent.substring(4), 16) / 16);
        Emulator.left();
        // Once there the route has ended, so one left moves the player below column 16.
        assertTrue(Integer.parseInt(WorldTest.settle().substring(0, 4), 16) / 16 < 16);
    }

    /** 游戏助手 → 领取礼包 (0x50044) opens the bag on 物品, before any bag screen, with the hint of its help key; the gift's
     *  menu points at 使用 (0x70002), after which the hint is to leave; a second 领取礼包 shows none (record game_help<id>). */
    @Test
    public void d_helperGiftOpensTheBagWithItsHint() throws Exception {
        int at = helperGift();
        assertEquals("请按$左软键$弹出菜单", RoleSystemTest.hint());
        Emulator.leftSoft();
        assertEquals("请选中$使用$项，按$左软键$打开礼包", RoleSystemTest.hint());
        Emulator.fire();
        assertEquals("0100", Emulator.sent(0x70002, at));
        assertEquals("请按$右软键$退出界面", RoleSystemTest.hint());
        helperGift();
        // The hints are shown only once per gift, so the second visit finds none.
        assertNull(RoleSystemTest.hint());
    }

    /** From the world view: 游戏助手 → 领取礼包, until the bag screen it asks for is shown; returns the log length before. */
    static int helperGift() throws Exception {
        while (GameState.currentScreen != null) Emulator.rightSoft();
        int at = Emulator.serverLog().length();
        Emulator.click(49);
        Emulator.waitScreen(327731);
        Emulator.down();
        Emulator.fire();
        Emulator.sent(0x50044, at);
        ItemScripts.waitScreen(0x70001);
        return at;
    }
}

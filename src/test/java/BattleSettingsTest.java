import static org.junit.Assert.*;

import java.nio.file.Paths;

import org.junit.*;
import org.junit.runners.MethodSorters;

/** Job 20: the battle settings screen 0x4001A (PK mode 0x4001B, target priority in record "select_targer") and auto-hang
 *  (0x80040037 panel; save 0x40030, start 0x40034, stop 0x40031; the server's 4/52 and 4/49 switch it on and off).
 *  Job 19, module 24: the hotkey set-up screen 0x180006 and the auto-attack order 0x180009 (from the battle settings). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleSettingsTest {

    /**
     * The path is resolved against the working directory, so these tests must run from the project
     * root.
     */
    static String screen(String name) {
        return "send 0x80000001\nlenfile " + Paths.get("src/test/resources/combat", name + ".ui").toAbsolutePath() + "\n";
    }

    /**
     * The order reply is mode 0, one skill, then seven zeros: eight slots in all, matching the
     * eight values after the mode in e_autoAttackOrder.
     */
    static final String SCRIPT = Emulator.WORLD_SCRIPT
            + "when 0x00010003\nsend 0x80180004\nshort 3\n" + CombatTest.skill(1001001, "普通攻击", 0, 1000, 60)
            + CombatTest.skill(1001101, "裂地斩", 50, 5000, 60) + CombatTest.skill(1001102, "天雷", 200, 5000, 60)
            + "send 0x80180005\nshort 3\nint 1001001\nint 1001101\nint 1001102\n"
            + "when keys\n" + screen("hotkeys") + "send 0x80180006\n"
            // the order of mode 0: 裂地斩 first, the rest empty
            + "when 0x00180009\n" + screen("attackOrder") + "send 0x80180009\nbyte 0\nint 1001101\n" + "int 0\n".repeat(7)
            + "when settings\n" + screen("battleSettings")
            + "when hang\nsend 0x80040037\nbyte 2\nutf 金创药\nutf 大还丹\nbyte 1\nutf 金创药\nbyte 1\nutf 回气丹\n"
            + "when 0x00040034\nsend 0x80040034\n"
            + "when 0x00040031\nsend 0x80040031\n";

    static PlayerCharacter player;

    @BeforeClass
    public static void enter() throws Exception {
        Emulator.start(SCRIPT);
        Emulator.enterWorld();
        player = PlayerCharacter.getInstance();
        // The later tests rely on the three usable skills being known before any skill grid opens.
        Emulator.waitFor(() -> PlayerCharacter.getUsableSkillCount() == 3, 5000);
    }

    /** Mode 3 (帮派) needs a clan: refused with a hint, nothing sent. */
    @Test
    public void a_clanModeNeedsClan() throws Exception {
        Emulator.game.push("settings");
        Emulator.waitScreen(0x4001A);
        // Three RIGHT presses from mode 0 land on mode 3 (帮派).
        for (int i = 0; i < 3; i++) Emulator.right();
        int mark = Emulator.serverLog().length();
        Emulator.leftSoft();
        // A fixed sleep is used because nothing is expected to happen, so there is no condition to
        // wait for.
        Thread.sleep(400);
        assertEquals(0x4001A, GameState.currentScreen.getMenuId());
        assertFalse(Emulator.serverLog().substring(mark).contains("0x0004001B"));
        Emulator.rightSoft();
        Emulator.waitFor(() -> GameState.currentScreen == null, 3000);
        assertEquals(0, player.getPkMode());
    }

    /** 全体模式 and the priority 怪物: OK sends the mode (0x4001B), sets both on the player and keeps the priority in "select_targer". */
    @Test
    public void b_saveModeAndPriority() throws Exception {
        Emulator.game.push("settings");
        Emulator.waitScreen(0x4001A);
        Emulator.right();
        Emulator.down();
        Emulator.right();
        Emulator.right();
        int mark = Emulator.serverLog().length();
        Emulator.leftSoft();
        // The mode goes out as a single byte.
        assertEquals(Emulator.hex((byte) 1), Emulator.sent(0x4001B, mark));
        Emulator.waitFor(() -> GameState.currentScreen == null, 3000);
        assertEquals(1, player.getPkMode());
        // DOWN then two RIGHT presses pick priority 2, stored as a one-byte record.
        assertArrayEquals(new byte[] { 2 }, AppUtils.readRecord("select_targer"));
    }

    /** The auto-hang panel: 自动打怪 saved (0x40030), started (0x40034, on at the server's 4/52), stopped (0x40031). */
    @Test
    public void c_autoHangStartStop() throws Exception {
        Emulator.game.push("hang");
        Emulator.waitScreen(0x40030);
        Emulator.right();
        int mark = Emulator.serverLog().length();
        Emulator.leftSoft();
        Emulator.down();
        Emulator.fire();
        assertEquals("0100000000000000", Emulator.sent(0x40030, mark));
        Emulator.sent(0x40034, mark);
        // Both conditions must hold: auto fight is on and the panel has closed.
        Emulator.waitFor(() -> player.isAutoFight() && GameState.currentScreen == null, 3000);
        assertTrue(AutoHangSettings.isEnabled());
        Emulator.game.push("hang");
        Emulator.waitScreen(0x40030);
        mark = Emulator.serverLog().length();
        Emulator.leftSoft();
        Emulator.down();
        Emulator.down();
        Emulator.fire();
        Emulator.sent(0x40031, mark);
        Emulator.waitFor(() -> !player.isAutoFight(), 3000);
        Emulator.rightSoft();
        Emulator.waitFor(() -> GameState.currentScreen == null, 3000);
    }

    /** The grid lists the usable skills; OK on 裂地斩 and OK on the first empty hotkey binds it; back sends the hotkeys (0x180008). */
    @Test
    public void d_bindSkillToHotkey() throws Exception {
        Emulator.game.push("keys");
        Emulator.waitScreen(0x180006);
        InventoryGrid grid = (InventoryGrid) Emulator.widget(3);
        // The grid keeps the server's order of usable skills, so index 1 is 1001101.
        assertEquals(1001101, grid.items.ids[1]);
        Emulator.right();
        Emulator.fire();
        // The first fire moves focus from the grid to the hotkey widget. The second fire binds the
        // skill there.
        assertSame(Emulator.widget(5), GameState.currentScreen.focusWidget);
        Emulator.fire();
        HotkeyPanel bar = ScreenManager.getInstance().hud;
        assertEquals(1001101, bar.slotId[0]);
        assertEquals(4, bar.slotType[0]);
        int mark = Emulator.serverLog().length();
        Emulator.rightSoft();
        // "1,1001101" is followed by eighteen zeros, twenty values in all.
        assertEquals(Emulator.hex("1,1001101" + ",0".repeat(18)), Emulator.sent(0x180008, mark));
    }

    /** 模式一 of the battle settings asks for the order (0x180009 {0}); the server's order fills the slots; OK on an empty
     *  slot and OK on 天雷 in the grid set it; back sends the order (0x18000B). */
    @Test
    public void e_autoAttackOrder() throws Exception {
        // This depends on d_bindSkillToHotkey having closed its screen.
        Emulator.waitFor(() -> GameState.currentScreen == null, 3000);
        Emulator.game.push("settings");
        Emulator.waitScreen(0x4001A);
        Emulator.down();
        Emulator.down();
        int mark = Emulator.serverLog().length();
        Emulator.fire();
        assertEquals("00", Emulator.sent(0x180009, mark));
        Emulator.waitScreen(0x180009);
        assertEquals(1001101, ((ProgressBarItem) Emulator.widget(4)).contentId);
        // The server's 0 for an empty slot shows here as -1.
        assertEquals(-1, ((ProgressBarItem) Emulator.widget(5)).contentId);
        Emulator.fire();
        assertSame(Emulator.widget(12), GameState.currentScreen.focusWidget);
        Emulator.right();
        Emulator.fire();
        assertEquals(1001102, ((ProgressBarItem) Emulator.widget(5)).contentId);
        mark = Emulator.serverLog().length();
        Emulator.rightSoft();
        // Mode 0, then the eight slots. Empty slots go back as -1, not as the server's 0.
        assertEquals(Emulator.hex(0, 1001101, 1001102, -1, -1, -1, -1, -1, -1), Emulator.sent(0x18000B, mark));
    }
}

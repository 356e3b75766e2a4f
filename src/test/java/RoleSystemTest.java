import static org.junit.Assert.*;

import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 28 (part): the system menu's traffic and display settings (流量设置 "netsetup", 显示设置 "showsetup"); the role tabs. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RoleSystemTest {

    /** The in-game menu (left 聊天 and 角色, right 系统); 流量设置 (0x60026) answers with the settings screen, the role tabs with theirs. */
    static final String SCRIPT = "when 0x0001FFFF\nsend 0x80010007\nbyte 0\nint 0\nbyte 3\n"
            + "utf 聊天\nint 655361\nbyte 3\nutf 角色\nint 393232\nbyte 3\nutf 系统\nint 65542\nbyte 3\n"
            + "when 0x00060001\n" + PetTest.screen("roleState") + "when 0x00060002\n" + PetTest.screen("roleEquip")
            + "when 0x00060006\n" + PetTest.screen("roleTime") + "when 0x00060011\n" + PetTest.screen("soulStones")
            // the bag: a soul stone (class 3008, rank 2) in the first cell of the stones page
            + "when 0x00070001\nsend 0x80070001\nbyte 4\nbyte 10\n" + ItemScripts.empty(10) + "byte 10\n" + ItemScripts.empty(10)
            + "byte 10\n" + ItemScripts.item(30080001, 4, "元神石", 1, 2, false, false, 0, 100) + ItemScripts.empty(9)
            + "byte 10\n" + ItemScripts.empty(10) + ItemScripts.screen("bag")
            + "when 0x00060026\nsend 0x80000001\nlenfile "
            + Paths.get("src/test/resources/pet/netSetup.ui").toAbsolutePath() + "\n"
            + "when 0x00060020\nsend 0x80000001\nlenfile "
            + Paths.get("src/test/resources/pet/showSetup.ui").toAbsolutePath() + "\n";

    @BeforeClass
    public static void enter() throws Exception {
        // Tests share one emulator and run in name order, so each one starts where the previous
        // one left off.
        Emulator.start(Emulator.WORLD_SCRIPT + SCRIPT);
        Emulator.enterWorld();
    }

    /** From the world view or the open menu: 系统, then its entry n (脱离卡死, 显示设置, 流量设置, ...). */
    static void systemMenu(int n) throws Exception {
        Emulator.subMenuEntry(false, n);
    }

    @Test
    public void a_trafficSettingsAreSavedInNetsetupAndSent() throws Exception {
        systemMenu(2);
        Emulator.waitScreen(393254);
        Emulator.left(); // 省流 -> 自定义 (wraps): the custom options open
        // netA 2 is 自定义, reached by wrapping left from 省流. Only then does widget 4 take focus.
        assertEquals(2, GameState.netA);
        assertTrue(Emulator.widget(4).isFocusable());
        Emulator.down();
        Emulator.right(); // el4 (netB) on
        assertEquals(1, GameState.netB);
        int at = Emulator.serverLog().length();
        Emulator.leftSoft();
        assertEquals("01000000", Emulator.sent(0x60027, at));
        // The record name carries the suffix 1001. Its first two shorts are netA 2 and netB 1, as
        // set above.
        assertArrayEquals(new short[] {2, 1, 0, 0, 0}, AppUtils.loadShortArray("netsetup1001", 5));
    }

    @Test
    public void b_displaySettingsAreSavedInShowsetup() throws Exception {
        Emulator.rightSoft(); // back from the traffic screen
        systemMenu(1);
        Emulator.waitScreen(393248);
        Emulator.left(); // 低 -> 自定义 (wraps)
        assertEquals(3, GameState.levelA);
        assertTrue(Emulator.widget(5).isFocusable());
        Emulator.down();
        Emulator.right(); // el5 (levelB) on
        Emulator.fire();
        // The screen counts as closed once it is gone or a different menu id is showing.
        Emulator.waitFor(() -> GameState.currentScreen == null || GameState.currentScreen.getMenuId() != 393248, 3000);
        // levelA 3 and levelB 1 are stored second and third of the seven shorts.
        assertArrayEquals(new short[] {0, 3, 1, 0, 0, 0, 0}, AppUtils.loadShortArray("showsetup1001", 7));
    }

    /** 角色, then entry n of its list (角色状态, 攻防装备, 荣誉功勋, 剩余时间, ...). */
    static void roleMenu(int n) throws Exception {
        if (GameState.currentScreen != null) Emulator.rightSoft(); // back to the world (a tab's page replaced the last)
        Emulator.leftSoft();
        Emulator.waitFor(() -> GameState.mode == 2, 3000);
        // An already open sub-menu needs no fire. Otherwise the cursor moves to 角色, entry 1,
        // before opening.
        if (!GameMenuScreen.leftMenu.paused) { // the sub-menu stays open from the last time
            if (GameMenuScreen.leftMenu.index < 1) Emulator.down();
            Emulator.fire();
        }
        MenuBuilder sub = GameMenuScreen.leftMenu.popup;
        // This is capped at six moves so that an index that never reaches n cannot hang the test.
        for (int i = 0; i < 6 && sub.index != n; i++) if (sub.index < n) Emulator.down(); else Emulator.up();
        Emulator.fire();
    }

    static int tab() {
        // The first OptionBar on the screen is the tab bar. -1 means the screen has none.
        for (Object w : GameState.currentScreen.getItems()) if (w instanceof OptionBar) return ((OptionBar) w).getSelectedIndex();
        return -1;
    }

    /** The newbie hint bubble the current screen paints (PanelScreen.paint), null when none. */
    static String hint() throws Exception {
        // The hint is private to the screen, so it is read reflectively. It only counts while help
        // is enabled.
        Tooltip box = (Tooltip) WorldTest.field(PanelScreen.class, GameState.currentScreen, "hintBox");
        return GameState.canvas.helpEnabled && box != null ? box.getText() : null;
    }

    /** 角色状态 (393217) is a help key: a new role sees its hint the first time; the record "game_help<id>" keeps it from
     *  showing when the page opens again. */
    @Test
    public void c_newbieHintShowsOnceARole() throws Exception {
        roleMenu(0);
        Emulator.waitScreen(393217);
        assertEquals("请按$左软键$进行人物升级操作", hint());
        roleMenu(0);
        Emulator.waitScreen(393217);
        // The second visit to the same help key finds the record and shows no bubble.
        assertNull(hint());
    }

    @Test
    public void c_roleTabsSwitchPages() throws Exception {
        int at = Emulator.serverLog().length();
        roleMenu(0);
        Emulator.waitScreen(393217);
        Emulator.right(); // 状态 -> 装备
        // The result is ignored: this only waits until the equipment tab's frame goes out.
        Emulator.sent(0x60002, at);
        Emulator.waitScreen(393218);
        assertEquals(1, tab());
        Thread.sleep(500);
        // Exactly one 0x60001 since `at`, from roleMenu(0), means switching tabs did not request
        // the state page again.
        assertEquals(1, Emulator.serverLog().substring(at).split("<- 0x00060001").length - 1);
    }

    @Test
    public void d_theLastTabIsNotOpen() throws Exception {
        roleMenu(3);
        Emulator.waitScreen(393222);
        assertEquals(3, tab());
        int at = Emulator.serverLog().length();
        Emulator.right(); // 时间 -> 资料: not open, the bar goes back
        Emulator.waitFor(() -> GameState.dialog != null, 3000);
        assertEquals(3, tab());
        // The refused tab sends nothing with prefix 0x0006, only a local dialog.
        assertEquals(-1, Emulator.serverLog().indexOf("<- 0x0006", at));
    }

    /** 先天系统: a filled place offers 替换 拆除 查看 帮助, an empty one 嵌入 查看 帮助; 嵌入 opens the bag on its stones. */
    @Test
    public void e_soulStonesAreViewedRemovedAndEmbedded() throws Exception {
        // The dialog left open by d would otherwise take the next keys.
        if (GameState.dialog != null) Emulator.leftSoft();
        int at = Emulator.serverLog().length();
        roleMenu(5);
        Emulator.waitScreen(393233);
        Emulator.menuEntry(1); // place 0: 拆除, after its dialog
        Emulator.waitFor(() -> GameState.dialog != null, 3000);
        Emulator.leftSoft();
        assertEquals("00", Emulator.sent(0x60017, at));
        GameState.setBusy(false);
        Emulator.right();
        Emulator.menuEntry(1); // place 1: 查看
        assertEquals("01", Emulator.sent(0x60018, at));
        GameState.setBusy(false);
        Emulator.right();
        Emulator.fire(); // place 2 is not open: 查看 and 帮助 only
        // Place 2 is not open, so its popup holds just two entries.
        assertEquals(2, Emulator.widget(6).popup.entries.size());
        Emulator.rightSoft();
        Emulator.left();
        Emulator.menuEntry(0); // place 1: 嵌入
        Emulator.waitScreen(458753);
        InventoryGrid bag = (InventoryGrid) Emulator.widget(3);
        assertEquals(28, bag.mode);
        // The bag opens on page 2, the page where the script put the soul stone in the first cell.
        assertEquals(2, ((OptionBar) Emulator.widget(4)).getSelectedIndex());
        Emulator.fire();
        Emulator.waitFor(() -> GameState.dialog != null, 3000);
        Emulator.leftSoft();
        assertEquals("0001", Emulator.sent(0x60012, at));
    }
}

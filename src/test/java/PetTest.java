import static org.junit.Assert.*;

import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 28 (pets): 宠物 -> 宠物属性 chains 0x80002 and 0x80003 into one tab set; fight mode, feed, rest, release. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PetTest {

    /**
     * This works like ItemScripts.screen but reads from the pet resources.
     */
    static String screen(String name) {
        return "send 0x80000001\nlenfile " + Paths.get("src/test/resources/pet", name + ".ui").toAbsolutePath() + "\n";
    }

    /** The in-game menu: left 宠物, right 角色; each page of the pet tabs comes before the reply that advances the chain. */
    static final String SCRIPT = "when 0x0001FFFF\nsend 0x80010007\nbyte 0\nint 0\nbyte 2\n"
            + "utf 宠物\nint 524290\nbyte 3\nutf 角色\nint 393232\nbyte 3\n"
            + "when 0x00080002\n" + screen("petInfo") + "send 0x80080002\n"
            + "when 0x00080003\n" + screen("petBag") + "send 0x80080003\n"
            + "when 0x0008000A\nsend 0x80080016\nbyte 0\nutf 饱食\n";

    @BeforeClass
    public static void enter() throws Exception {
        // 524290 is 0x80002, the request behind 宠物属性, and 393232 is 0x60010. The answer to 0x8000A
        // puts 饱食 on the attribute page, which b_ checks.
        Emulator.start(Emulator.WORLD_SCRIPT + SCRIPT);
        Emulator.enterWorld();
    }

    /** 宠物 -> 宠物属性: both pages are asked for in turn and the attribute page (the entry's index) opens. */
    static void openPets() throws Exception {
        Emulator.leftSoft();
        // The menu must be up before the two fires pick 宠物 and 宠物属性.
        Emulator.waitFor(() -> GameState.mode == 2, 3000);
        Emulator.fire();
        Emulator.fire();
        Emulator.waitScreen(524290);
        // Both chained pages must be held before a test reads page 1.
        Emulator.waitFor(() -> GameState.panelPages.size() == 2, 3000);
    }

    /** On the attribute page: the soft-key bar's menu (喂养, 休息, 放生, 帮助), entry n, and the dialog's 确定. */
    static void petMenu(int n) throws Exception {
        Emulator.fire();
        for (int i = 0; i < n; i++) Emulator.down();
        Emulator.fire();
        Emulator.waitFor(() -> GameState.dialog != null, 3000);
        Emulator.leftSoft();
    }

    @Test
    public void a_attributePageOfTheTabSetAndFightMode() throws Exception {
        int at = Emulator.serverLog().length();
        openPets();
        // 0x80002 must be asked for before 0x80003.
        assertTrue(Emulator.serverLog().indexOf("<- 0x00080002", at) < Emulator.serverLog().indexOf("<- 0x00080003", at));
        assertEquals("小白", ((TextItem) Emulator.widget(5)).getText());
        // 524291 is 0x80003, the page with the bag.
        assertEquals(524291, ((PanelScreen) GameState.panelPages.elementAt(1)).getMenuId());
        Emulator.right(); // 跟随 -> 攻击
        assertEquals("01", Emulator.sent(0x80012, at));
    }

    @Test
    public void b_feedTurnsToTheBagAndTheAnswerShows() throws Exception {
        int at = Emulator.serverLog().length();
        petMenu(0);
        Emulator.waitScreen(524291);
        InventoryGrid bag = (InventoryGrid) Emulator.widget(11);
        assertEquals(3, bag.items.states[0]);
        Emulator.menuEntry(1); // the food's 喂养: the page's bag and the food's bag slot
        assertEquals("0105", Emulator.sent(0x8000A, at));
        // The food's count drops from 3 to 2 only after the server's answer.
        Emulator.waitFor(() -> bag.items.states[0] == 2, 3000);
        PanelScreen attributes = (PanelScreen) GameState.panelPages.elementAt(0);
        assertEquals("饱食", ((TextItem) attributes.getItems().elementAt(9)).getText());
    }

    @Test
    public void c_restAndReleaseAreSentAfterTheirDialogs() throws Exception {
        Emulator.rightSoft();
        Emulator.waitFor(() -> GameState.currentScreen == null, 3000);
        openPets();
        // One mark covers both actions. Rest and release each go out with an empty body, and only
        // after 确定.
        int at = Emulator.serverLog().length();
        petMenu(1);
        assertEquals("", Emulator.sent(0x80006, at));
        Emulator.waitFor(() -> GameState.currentScreen == null, 3000);
        openPets();
        petMenu(2);
        assertEquals("", Emulator.sent(0x80008, at));
    }
}

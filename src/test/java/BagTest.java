/*
 * Plays the bag and equipment screens against a scripted game server and checks the hex payloads
 * the client sends. The bag screen arrives when the client sends 0x00070001, while the panel and
 * item details arrive only when a test pushes the named script block. The tests run in name order
 * on one session, so each starts where the previous one stopped. Offsets into the server log limit
 * each check to the messages sent during that test.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 30: the bag from the soft-key menu: its pages, the item menus (equip, use, move, drop, sort);
 *  unequip from the equipment panel; compare, then equip from the details. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BagTest {

    @BeforeClass
    public static void startInWorld() throws Exception {
        Emulator.start(Emulator.WORLD_SCRIPT + ItemScripts.MENU
                + "when 0x00070001\n" + ItemScripts.bag() + ItemScripts.screen("bag")
                + "when panel\n" + ItemScripts.screen("equipPanel") + "when info\n" + ItemScripts.screen("itemInfo"));
        Emulator.enterWorld();
    }

    /**
     * Item 3 of the bag and equipment screens is the inventory grid that the item menus act on.
     */
    static InventoryGrid grid() {
        return (InventoryGrid) GameState.currentScreen.getItems().elementAt(3);
    }

    /** The equipment panel opened before any bag screen: 查看 on its grid's 布衣 (0x7000A), then 装备 from the details
     *  equips it (bound, so no dialog: 0x70003 [2][slot]); nothing throws. */
    @Test
    public void a_equipFromThePanelsDetailsBeforeAnyBag() throws Exception {
        // Standard error is captured because a NullPointerException caught and printed inside the
        // client would not fail the test on its own; the finally block restores the stream even
        // when an assertion fails.
        java.io.ByteArrayOutputStream err = new java.io.ByteArrayOutputStream();
        java.io.PrintStream stderr = System.err;
        System.setErr(new java.io.PrintStream(err, true));
        try {
            Emulator.rightSoft();
            Emulator.waitFor(() -> GameState.mode == 2, 3000);
            Emulator.fire();
            // Pushing panel runs the script's block of that name, which sends the equipment panel
            // screen.
            Emulator.game.push("panel");
            ItemScripts.waitScreen(0x70003);
            // Only messages logged after this offset count, so earlier sends of the same ids
            // cannot match.
            int at = Emulator.serverLog().length();
            Emulator.down();
            ItemScripts.menu(grid(), 0);
            assertEquals("0000", Emulator.sent(0x7000A, at));
            Emulator.game.push("info");
            ItemScripts.waitScreen(0x70005);
            Emulator.leftSoft();
            assertEquals("0200", Emulator.sent(0x70003, at));
        } finally {
            System.setErr(stderr);
        }
        assertFalse(err.toString(), err.toString().contains("NullPointerException"));
        while (GameState.currentScreen != null) Emulator.rightSoft();
    }

    /**
     * This test is also named a_, but it sorts after the panel test because e precedes o, so this
     * is the first time the bag opens.
     */
    @Test
    public void a_openShowsTheServersPages() throws Exception {
        int at = Emulator.serverLog().length();
        Emulator.leftSoft();
        Emulator.waitFor(() -> GameState.mode == 2, 3000);
        Emulator.fire();
        Emulator.fire();
        // Opening the bag sends 0x70001 with an empty payload, and then its screen arrives.
        assertEquals("", Emulator.sent(0x70001, at));
        ItemScripts.waitScreen(0x70001);
        assertSame(InventoryController.itemGrids[0], grid().items);
        assertEquals("青锋剑", grid().items.names[0]);
        assertEquals(5, InventoryController.itemGrids[1].states[0]);
    }

    @Test
    public void b_equipAnUnboundItemAsksFirst() throws Exception {
        int at = Emulator.serverLog().length();
        ItemScripts.menu(grid(), 1);
        Emulator.waitFor(() -> GameState.dialog != null, 3000);
        // Until the dialog is confirmed, no equip message 0x70003 appears after the offset.
        assertTrue(Emulator.serverLog().indexOf("0x00070003", at) < 0);
        Emulator.fire();
        assertEquals("0300", Emulator.sent(0x70003, at));
    }

    @Test
    public void c_moveThenPickTheTargetCell() throws Exception {
        int at = Emulator.serverLog().length();
        ItemScripts.menu(grid(), 3);
        // After the move option, two rights reach the target cell and fire sends 0x70004 at once.
        Emulator.right();
        Emulator.right();
        Emulator.fire();
        assertEquals("00000201", Emulator.sent(0x70004, at));
    }

    @Test
    public void d_useOnThePotionPage() throws Exception {
        // The # key turns to the second page, whose grid is itemGrids[1].
        Emulator.press('#');
        Emulator.waitFor(() -> grid().items == InventoryController.itemGrids[1], 3000);
        Emulator.left();
        Emulator.left();
        int at = Emulator.serverLog().length();
        ItemScripts.menu(grid(), 1);
        assertEquals("0100", Emulator.sent(0x70002, at));
    }

    @Test
    public void e_dropAsksThenSends() throws Exception {
        int at = Emulator.serverLog().length();
        // Option 4 on this page is drop, which asks for confirmation before 0x70007 goes out.
        ItemScripts.menu(grid(), 4);
        Emulator.waitFor(() -> GameState.dialog != null, 3000);
        Emulator.fire();
        assertEquals("0100", Emulator.sent(0x70007, at));
    }

    @Test
    public void f_sort() throws Exception {
        int at = Emulator.serverLog().length();
        // Option position 3 is move on the first page but sort here, so the item menus differ by
        // page.
        ItemScripts.menu(grid(), 3);
        assertEquals("01", Emulator.sent(0x70006, at));
    }

    @Test
    public void g_unequipFromTheEquipmentPanel() throws Exception {
        // The first right soft key closes the bag; the second opens the soft-key menu, whose first
        // entry asks for the equipment with 0x70003 and payload 01.
        Emulator.rightSoft();
        Emulator.waitFor(() -> GameState.mode == 0, 3000);
        int at = Emulator.serverLog().length();
        Emulator.rightSoft();
        Emulator.waitFor(() -> GameState.mode == 2, 3000);
        Emulator.fire();
        assertEquals("01", Emulator.sent(0x70003, at));
        Emulator.game.push("panel");
        ItemScripts.waitScreen(0x70003);
        Widget slot = (Widget) GameState.currentScreen.getItems().elementAt(5);
        Emulator.fire();
        // Fire on the focused slot starts its own handling, and the wait ends once the slot is
        // paused; down and fire then send 0xE0002.
        Emulator.waitFor(() -> slot.paused, 3000);
        Emulator.down();
        Emulator.fire();
        assertEquals("05", Emulator.sent(0xE0002, at));
    }

    @Test
    public void h_compareThenEquipFromTheDetails() throws Exception {
        Emulator.rightSoft();
        Emulator.waitFor(() -> GameState.mode == 0, 3000);
        Emulator.leftSoft();
        Emulator.waitFor(() -> GameState.mode == 2, 3000);
        Emulator.fire();
        Emulator.fire();
        ItemScripts.waitScreen(0x70001);
        int at = Emulator.serverLog().length();
        ItemScripts.menu(grid(), 4);
        assertEquals("0000", Emulator.sent(0x70005, at));
        Emulator.game.push("info");
        ItemScripts.waitScreen(0x70005);
        // Opened from the bag, the details screen offers 装备 first; choosing it asks before
        // equipping this unbound item, as in b_.
        assertEquals("装备", ((MenuItem) GameState.currentScreen.getItems().elementAt(2)).fields[0].getText());
        Emulator.fire();
        Emulator.waitFor(() -> GameState.dialog != null, 3000);
        Emulator.fire();
        assertEquals("0300", Emulator.sent(0x70003, at));
    }
}

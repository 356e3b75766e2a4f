/*
 * Drives the repair, refine, salary and lingqi screens through the emulator and checks the hex
 * payload the client sends back for each pick. One world session is started once in startInWorld
 * and shared by all tests, which run in name order. Each test pushes a trigger name that the
 * scripted server answers with a screen file. It then notes the server log length so Emulator.sent
 * only reads traffic logged after that point. softKeyMenu opens the soft-key bar's popup and walks
 * it to a given row, and the lingqi test uses it to reach its send and pick entries.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 32: repair and 灵启 (module 14), the two-step item operation of module 34, salary (module 50). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EquipTest {

    @BeforeClass
    public static void startInWorld() throws Exception {
        // Each "when" line maps a pushed trigger or a client message id to the lines sent in
        // reply; refine sends the bag before its screen so the grid has items, and 0x000E0028 and
        // 0x000E0029 chain the lingqi pick and ready screens.
        Emulator.start(Emulator.WORLD_SCRIPT + "when repair\n" + ItemScripts.screen("repair")
                + "when refine\n" + ItemScripts.bag() + ItemScripts.screen("refine")
                + "when 0x00220002\n" + ItemScripts.screen("refineList")
                + "when salary\n" + ItemScripts.screen("salary")
                + "when lingqi\n" + ItemScripts.screen("lingqi")
                + "when 0x000E0028\n" + ItemScripts.screen("lingqiPick")
                + "when 0x000E0029\n" + ItemScripts.screen("lingqiReady"));
        Emulator.enterWorld();
    }

    @Test
    public void a_repairAnEquippedSlotThenABagCell() throws Exception {
        Emulator.game.push("repair");
        ItemScripts.waitScreen(0xE0010);
        int at = Emulator.serverLog().length();
        Emulator.fire();
        // The cursor starts on an equipped slot, sent as "ff03"; after one down it is a bag cell,
        // sent as "0000".
        assertEquals("ff03", Emulator.sent(0xE0011, at));
        Emulator.down();
        at = Emulator.serverLog().length();
        Emulator.fire();
        assertEquals("0000", Emulator.sent(0xE0011, at));
    }

    @Test
    public void b_pickAMaterialThenAnOption() throws Exception {
        Emulator.game.push("refine");
        ItemScripts.waitScreen(0x220001);
        // The grid is the refine screen's fourth item; waiting until it holds itemGrids[2] makes
        // the fire act on loaded items.
        InventoryGrid grid = (InventoryGrid) GameState.currentScreen.getItems().elementAt(3);
        Emulator.waitFor(() -> grid.items == InventoryController.itemGrids[2], 3000);
        int at = Emulator.serverLog().length();
        Emulator.fire();
        assertEquals("00", Emulator.sent(0x220002, at));
        ItemScripts.waitScreen(0x220002);
        Emulator.down();
        Emulator.fire();
        // The same mark still works because 0x220003 can only appear after the option is picked.
        assertEquals("0002", Emulator.sent(0x220003, at));
        Emulator.waitFor(() -> GameState.currentScreen.getMenuId() == 0x220001, 3000);
    }

    @Test
    public void c_takeTheSalary() throws Exception {
        Emulator.game.push("salary");
        ItemScripts.waitScreen(0x320001);
        int at = Emulator.serverLog().length();
        Emulator.fire();
        // The salary request carries an empty payload.
        assertEquals("", Emulator.sent(0x320002, at));
    }

    static void softKeyMenu(int row) throws InterruptedException {
        // The bar is the screen's third item; fire opens its popup, and the wait on paused makes
        // sure the popup is up before the downs are pressed.
        Widget bar = (Widget) GameState.currentScreen.getItems().elementAt(2);
        Emulator.fire();
        Emulator.waitFor(() -> bar.paused, 3000);
        while (bar.popup.index != row) Emulator.down();
        Emulator.fire();
    }

    @Test
    public void d_lingqiNeedsAChosenEquipmentThenSendsIt() throws Exception {
        Emulator.game.push("lingqi");
        ItemScripts.waitScreen(0xE002F);
        int at = Emulator.serverLog().length();
        softKeyMenu(1);
        Emulator.waitFor(() -> GameState.dialog != null, 3000);
        Emulator.fire();
        // With no equipment chosen yet, entry 1 only brings a dialog, and no 0xE002A is sent.
        assertTrue(Emulator.serverLog().indexOf("0x000E002A", at) < 0);
        softKeyMenu(0);
        Emulator.sent(0xE0028, at);
        ItemScripts.waitScreen(0xE0028);
        Widget slot = (Widget) GameState.currentScreen.getItems().elementAt(3);
        Emulator.waitFor(() -> slot.popup != null, 3000);
        Emulator.fire();
        Emulator.down();
        Emulator.fire();
        // The picked slot's "ff03" goes out in 0xE0029 and again in 0xE002A, which row 1 sends
        // once the ready screen is back.
        assertEquals("ff03", Emulator.sent(0xE0029, at));
        ItemScripts.waitScreen(0xE002F);
        softKeyMenu(1);
        assertEquals("ff03", Emulator.sent(0xE002A, at));
    }
}

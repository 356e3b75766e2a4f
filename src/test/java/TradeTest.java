/*
 * Plays one trade from start to end against a scripted server, then cancels a second one. The
 * trade screen's grid 4 holds the player's offer and actions, and grid 9 holds the other side's.
 * The "trade" event brings the request, and 0x150001 is answered with the trade screen. Both
 * 0x70001 and 0x70008 open the same bag screen, and replies to the offer, the lock and the final
 * trade are scripted. The tests run in name order, and a to d depend on the screen and lock state
 * each leaves for the next.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 31, a trade with another player: the trade screen, an item placed from the bag, the other side's offer,
 *  money locked, the trade once both sides locked; a trade cancelled. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TradeTest {

    @BeforeClass
    public static void startInWorld() throws Exception {
        String bag = ItemScripts.bag() + ItemScripts.screen("tradeBag");
        Emulator.start(Emulator.WORLD_SCRIPT + "when trade\nsend 0x8015000D\nint 77\n"
                + "when 0x00150001\n" + ItemScripts.screen("trade") + "when 0x00070001\n" + bag + "when 0x00070008\n" + bag
                + "when 0x00150005\nsend 0x80150005\n" + ItemScripts.screen("tradeOffer")
                + "when 0x00150009\nsend 0x80150009\nbyte 0\n" + "when otherLocks\nsend 0x80150009\nbyte 1\n"
                + "when 0x0015000A\n" + ScreensTest.dialog(0, "温馨提示", "交易成功", "确定", "", 1376274, -1, 0));
        Emulator.enterWorld();
    }

    static InventoryGrid grid(int i) {
        return (InventoryGrid) GameState.currentScreen.getItems().elementAt(i);
    }

    /**
     * Writes the money amount straight into the input field at element 5 instead of typing it with
     * keys.
     */
    static void money(String gold) {
        ((InputField) GameState.currentScreen.getItems().elementAt(5)).setBuffer(new StringBuffer(gold));
    }

    @Test
    public void a_placeAnItemFromTheBag() throws Exception {
        int at = Emulator.serverLog().length();
        Emulator.game.push("trade");
        ItemScripts.waitScreen(0x150004);
        // Entry 0 on the trade grid asks for the bag with 0x70001, and the bag opens with its grid
        // in mode 9. Entries 1 and 2 on the bag then send the placed item as 0x150005.
        ItemScripts.menu(grid(4), 0);
        assertEquals("", Emulator.sent(0x70001, at));
        ItemScripts.waitScreen(0x70001);
        assertEquals(9, grid(3).mode);
        ItemScripts.menu(grid(3), 1);
        ItemScripts.menu(grid(3), 2);
        assertEquals("01000001", Emulator.sent(0x150005, at));
    }

    @Test
    public void b_theOtherSidesOfferAndTheBagKeepsTheSelection() throws Exception {
        // An id of -1 in grid 9 marks an empty slot, so this waits until the scripted offer has
        // filled the first slot.
        Emulator.waitFor(() -> GameState.currentScreen.getMenuId() == 0x150004 && grid(9).items.ids[0] != -1, 5000);
        assertEquals("金创药", grid(9).items.names[0]);
        assertEquals("青锋剑", grid(4).items.names[0]);
        Emulator.right();
        int at = Emulator.serverLog().length();
        ItemScripts.menu(grid(4), 0);
        // With the focus moved right, the bag is asked for with 0x70008 instead of 0x70001.
        assertEquals("", Emulator.sent(0x70008, at));
        Emulator.waitFor(() -> GameState.currentScreen.getMenuId() == 0x70001 && grid(3).mode == 9, 5000);
        // Lets the reopened bag settle before FIRE opens its item popup.
        Thread.sleep(300);
        Emulator.fire();
        Emulator.waitFor(() -> grid(3).popup != null && grid(3).paused, 3000);
        assertEquals(1376276, ((Integer) grid(3).popup.entries.elementAt(1)).intValue());
        Emulator.down();
        Emulator.fire();
        Emulator.rightSoft();
        ItemScripts.waitScreen(0x150004);
    }

    @Test
    public void c_lockRefusesMoreThanOwnMoneyThenSendsIt() throws Exception {
        int at = Emulator.serverLog().length();
        // An amount of 20 is refused with a dialog and no 0x150009 frame. An amount of 3 is
        // accepted, sent, and locks the own grid.
        money("20");
        ItemScripts.menu(grid(4), 2);
        Emulator.waitFor(() -> GameState.dialog != null, 3000);
        assertTrue(Emulator.serverLog().indexOf("0x00150009", at) < 0);
        Emulator.fire();
        Emulator.waitFor(() -> GameState.dialog == null, 3000);
        money("3");
        ItemScripts.menu(grid(4), 2);
        assertEquals("000000030000", Emulator.sent(0x150009, at));
        Emulator.waitFor(() -> grid(4).isLocked(), 3000);
    }

    @Test
    public void d_tradeWaitsForTheOtherSidesLock() throws Exception {
        int at = Emulator.serverLog().length();
        // Before the other side has locked, the trade action only shows a dialog and no 0x15000A
        // frame is sent.
        ItemScripts.menu(grid(4), 0);
        Emulator.waitFor(() -> GameState.dialog != null, 3000);
        assertTrue(Emulator.serverLog().indexOf("0x0015000A", at) < 0);
        Emulator.fire();
        // The "otherLocks" reply locks grid 9. After that, the trade action sends 0x15000A, and
        // its scripted success dialog is closed with FIRE, which also ends the trade screen.
        Emulator.game.push("otherLocks");
        Emulator.waitFor(() -> grid(9).isLocked(), 3000);
        ItemScripts.menu(grid(4), 0);
        assertEquals("", Emulator.sent(0x15000A, at));
        Emulator.waitFor(() -> GameState.dialog != null, 3000);
        Emulator.fire();
        Emulator.waitFor(() -> GameState.currentScreen == null && GameState.mode == 0, 3000);
    }

    @Test
    public void e_cancelATrade() throws Exception {
        int at = Emulator.serverLog().length();
        Emulator.game.push("trade");
        ItemScripts.waitScreen(0x150004);
        // Closing a new trade screen with the right soft key sends 0x150003 and returns to mode 0.
        Emulator.rightSoft();
        assertEquals("", Emulator.sent(0x150003, at));
        Emulator.waitFor(() -> GameState.currentScreen == null && GameState.mode == 0, 3000);
    }
}

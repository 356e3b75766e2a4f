/*
 * Tests the NPC shop, the warehouse, an auction listing, trade requests and an exchange against
 * one emulated session that is started once. The server script answers pushed events such as
 * "shop" and client commands such as 0x001D0001 with scripted frames and screens. JUnit runs the
 * tests in name order, and several tests carry on from the screen the one before left open. Each
 * test marks the server log's length before it acts, so that Emulator.sent reads only the frames
 * sent after that mark.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 31: the NPC shop (buy, sell), the warehouse (store an item, deposit money, take a stack), an auction listing; a trade request; an exchange. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {

    @BeforeClass
    public static void startInWorld() throws Exception {
        // Each "when" section is the scripted reply to an event pushed with Emulator.game.push or
        // to a client command. The "trade" event sends 0x8015000D with an int and no screen.
        Emulator.start(Emulator.WORLD_SCRIPT + "when shop\n" + ItemScripts.bag() + ItemScripts.screen("shop")
                + "when store\n" + ItemScripts.screen("store")
                + "when auction\n" + ItemScripts.bag() + ItemScripts.screen("auctionBag")
                + "when 0x001D0001\n" + ItemScripts.screen("auctionForm")
                + "when trade\nsend 0x8015000D\nint 77\n" + "when exchange\n" + ItemScripts.screen("exchange"));
        Emulator.enterWorld();
    }

    /**
     * Picks element i of the open screen's item list, so the index depends on that screen's
     * layout. The cast fails if the element there is not an InventoryGrid.
     */
    static InventoryGrid grid(int i) {
        return (InventoryGrid) GameState.currentScreen.getItems().elementAt(i);
    }

    @Test
    public void a_tradeRequestIsTakenUpInTheWorld() throws Exception {
        int at = Emulator.serverLog().length();
        Emulator.game.push("trade");
        // With no screen open, the request is taken up with 0x150001 and no 0x15000E frame
        // follows. The g test checks the opposite case.
        assertEquals("0000004d", Emulator.sent(0x150001, at));
        assertTrue(Emulator.serverLog().indexOf("0x0015000E", at) < 0);
    }

    /** 查看 on a stored item in the warehouse and on a bag item in the shop, each opened before any bag screen:
     *  the frames go out and no item action throws. */
    @Test
    public void a_viewBeforeAnyBag() throws Exception {
        // Errors raised inside the client are printed to System.err rather than thrown into the
        // test. Redirecting the stream lets the check after the finally block look for a
        // NullPointerException there, and the finally block always restores the stream.
        java.io.ByteArrayOutputStream err = new java.io.ByteArrayOutputStream();
        java.io.PrintStream stderr = System.err;
        System.setErr(new java.io.PrintStream(err, true));
        try {
            Emulator.game.push("store");
            ItemScripts.waitScreen(0x120001);
            int at = Emulator.serverLog().length();
            ItemScripts.menu(grid(3), 0);
            assertEquals("0400", Emulator.sent(0x7000A, at));
            // Clears the busy state left by the item action, as the other tests do after a frame
            // is sent, before the right soft key closes the warehouse.
            GameState.setBusy(false);
            Emulator.rightSoft();
            InventoryController.currentScene = null; // as before the warehouse: no item screen yet
            Emulator.game.push("shop");
            ItemScripts.waitScreen(0xF0006);
            // Moves the focus from the shop's grid (element 3) to the bag grid (element 6).
            Emulator.down();
            at = Emulator.serverLog().length();
            ItemScripts.menu(grid(6), 0);
            assertEquals("0000", Emulator.sent(0x7000A, at));
            // Gives any error on another thread time to be printed before stderr is restored.
            Thread.sleep(300);
        } finally {
            System.setErr(stderr);
        }
        assertFalse(err.toString(), err.toString().contains("NullPointerException"));
        GameState.setBusy(false);
        Emulator.rightSoft();
    }

    @Test
    public void b_buyWhatTheMoneyCovers() throws Exception {
        Emulator.game.push("shop");
        ItemScripts.waitScreen(0xF0006);
        assertEquals("回春丹", grid(3).items.names[0]);
        Emulator.right();
        // Moving right changes the value shown in the text item at element 7. The check pins that
        // value to 2.
        assertEquals(2L, ((TextItem) GameState.currentScreen.getItems().elementAt(7)).getCurrentValue());
        int at = Emulator.serverLog().length();
        ItemScripts.menu(grid(3), 0);
        assertEquals("0101", Emulator.sent(0xF0002, at));
    }

    @Test
    public void c_sellAStackAsksHowMany() throws Exception {
        // Carries on from the shop screen that b left open. DOWN reaches the bag grid, and '#'
        // pages it until grid 6 shows itemGrids[1].
        Emulator.down();
        Emulator.press('#');
        Emulator.waitFor(() -> grid(6).items == InventoryController.itemGrids[1], 3000);
        int at = Emulator.serverLog().length();
        ItemScripts.menu(grid(6), 1);
        // Selling from a stack opens a quantity dialog, and the left soft key confirms it. Only
        // then does 0xF0003 go out.
        Emulator.waitFor(() -> GameState.dialog != null, 3000);
        Emulator.leftSoft();
        assertEquals("010001", Emulator.sent(0xF0003, at));
    }

    @Test
    public void d_warehouseStoreAndDeposit() throws Exception {
        Emulator.game.push("store");
        ItemScripts.waitScreen(0x120001);
        assertEquals("玄铁", grid(3).items.names[0]);
        Emulator.down();
        int at = Emulator.serverLog().length();
        ItemScripts.menu(grid(6), 2);
        // Entry 2 sends 0x120003 at once. Entry 1 asks through a dialog first, and both frames are
        // read from the same mark.
        assertEquals("000001", Emulator.sent(0x120003, at));
        ItemScripts.menu(grid(6), 1);
        Emulator.waitFor(() -> GameState.dialog != null, 3000);
        Emulator.leftSoft();
        assertEquals("0000000a0500", Emulator.sent(0x120004, at));
    }

    @Test
    public void e_warehouseTakeAStack() throws Exception {
        // Carries on in the warehouse left by d: UP moves the focus back to the stored items in
        // grid 3.
        Emulator.up();
        int at = Emulator.serverLog().length();
        ItemScripts.menu(grid(3), 1);
        Emulator.waitFor(() -> GameState.dialog != null, 3000);
        Emulator.leftSoft();
        assertEquals("0001", Emulator.sent(0x120005, at));
    }

    @Test
    public void f_auctionListing() throws Exception {
        Emulator.game.push("auction");
        ItemScripts.waitScreen(0x70001);
        // The bag opened for an auction puts its grid in mode 6.
        assertEquals(6, grid(3).mode);
        int at = Emulator.serverLog().length();
        ItemScripts.menu(grid(3), 1);
        assertEquals("000001", Emulator.sent(0x1D0001, at));
        ItemScripts.waitScreen(0x1D0002);
        ((InputField) GameState.currentScreen.getItems().elementAt(5)).setBuffer(new StringBuffer("500"));
        // The first fire submits the form with the price set in the input field. The second fire
        // confirms the dialog this opens, and only then does 0x1D0006 go out.
        Emulator.fire();
        Emulator.waitFor(() -> GameState.dialog != null, 3000);
        Emulator.fire();
        assertEquals("000001000001f40000", Emulator.sent(0x1D0006, at));
    }

    @Test
    public void g_tradeRequestIsDeniedWhileAScreenIsOpen() throws Exception {
        int at = Emulator.serverLog().length();
        Emulator.game.push("trade");
        // The auction form from f is still open, so the request is answered with 0x15000E and no
        // 0x150001 frame is sent.
        assertEquals("", Emulator.sent(0x15000E, at));
        assertTrue(Emulator.serverLog().indexOf("0x00150001", at) < 0);
    }

    @Test
    public void h_exchangeAsksThenSendsTheOffer() throws Exception {
        Emulator.game.push("exchange");
        ItemScripts.waitScreen(0x210063);
        // Keeps the list widget itself, so the wait below still reads it even if the current
        // screen changes.
        Widget list = (Widget) GameState.currentScreen.getItems().elementAt(3);
        Emulator.down();
        int at = Emulator.serverLog().length();
        Emulator.fire();
        Emulator.waitFor(() -> list.paused, 3000);
        Emulator.fire();
        Emulator.waitFor(() -> GameState.dialog != null, 3000);
        // The offer is held back until the confirming dialog is answered by the third fire.
        assertTrue(Emulator.serverLog().indexOf("0x00210064", at) < 0);
        Emulator.fire();
        assertEquals("00001f42", Emulator.sent(0x210064, at));
    }
}

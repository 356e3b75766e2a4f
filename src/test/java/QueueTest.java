/*
 * Drives the queue screen (0x140001) and the account form (0x230004), each pushed by a scripted
 * trigger, with key presses, and checks the packets in the emulator's server log. The tests share
 * one emulator and run in name order, so each starts from the screen and selection the last one
 * left: a0 runs before any screen is open, and c needs the queue screen still shown after b.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 33: the battlefield queue (module 20) and the account form of module 35. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QueueTest {

    @BeforeClass
    public static void startInWorld() throws Exception {
        Emulator.start(Emulator.WORLD_SCRIPT + "when queue\n" + ItemScripts.screen("queue")
                + "when account\n" + ItemScripts.screen("account"));
        Emulator.enterWorld();
    }

    static ItemListPanel list() {
        return (ItemListPanel) GameState.currentScreen.getItems().elementAt(4);
    }

    /**
     * Fire opens the list's popup, and the wait for paused makes sure it is shown. Only down is
     * pressed after that, so row is reached by stepping forward from wherever the popup opened.
     */
    static void menu(int row) throws InterruptedException {
        Emulator.fire();
        Emulator.waitFor(() -> list().paused, 3000);
        // the screen's popup opens on the entry chosen last
        while (list().popup.index != row) Emulator.down();
        Emulator.fire();
    }

    /** Job 18 before the server sent the soft-key menus (no record "rightMenu"): a soft key opens nothing, the world goes on. */
    @Test
    public void a0_softKeyWithoutMenusOpensNothing() throws Exception {
        assertNull(GameMenuScreen.leftMenu);
        Emulator.leftSoft();
        Thread.sleep(300);
        assertEquals(0, GameState.mode);
    }

    @Test
    public void a_queueForTheChosenBattlefield() throws Exception {
        Emulator.game.push("queue");
        ItemScripts.waitScreen(0x140001);
        Emulator.down();
        // The down press picks the second row of the list; both packets carry that row's
        // battlefield id.
        int at = Emulator.serverLog().length();
        menu(0);
        assertEquals("000003ea", Emulator.sent(0x140002, at));
        menu(1);
        assertEquals("000003ea", Emulator.sent(0x140009, at));
    }

    @Test
    public void b_leavingAsksFirst() throws Exception {
        int at = Emulator.serverLog().length();
        menu(2);
        Emulator.waitFor(() -> GameState.dialog != null, 3000);
        // No 0x140003 may be logged while the dialog is open; only the confirming fire sends it,
        // with an empty payload.
        assertTrue(Emulator.serverLog().indexOf("0x00140003", at) < 0);
        Emulator.fire();
        assertEquals("", Emulator.sent(0x140003, at));
    }

    @Test
    public void c_upFromTheFirstRowStaysOnTheScreen() throws Exception {
        Emulator.up();
        Emulator.up();
        Emulator.up();
        Thread.sleep(300);
        assertEquals(0x140001, GameState.currentScreen.getMenuId());
        // Extra ups past the top keep the selection at row 0 and do not leave the screen.
        assertEquals(0, list().selectedIndex);
    }

    @Test
    public void d_accountFormSendsBothFields() throws Exception {
        Emulator.game.push("account");
        ItemScripts.waitScreen(0x230004);
        ((InputField) GameState.currentScreen.getItems().elementAt(3)).setBuffer(new StringBuffer("hero01"));
        int at = Emulator.serverLog().length();
        Emulator.fire();
        Thread.sleep(300);
        // With only the first field filled, fire sends nothing.
        assertTrue(Emulator.serverLog().indexOf("0x00230005", at) < 0);
        ((InputField) GameState.currentScreen.getItems().elementAt(4)).setBuffer(new StringBuffer("pw123"));
        Emulator.fire();
        // Each field goes as a length-prefixed string: 0006 before the six bytes of hero01, then
        // 0005 before the five bytes of pw123.
        assertEquals("00066865726f3031" + "00057077313233", Emulator.sent(0x230005, at));
    }
}

/*
 * Walks the item mall and a recharge order through scripted server replies. In the mall, the
 * list's popup sends buy and view requests for the chosen row. In the order flow, the client posts
 * the card details, gets an error reply and posts again, then asks for the payment address and
 * ends on a native form. The tests run in name order on one emulator that is started once.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 34: the item mall (module 37) and a recharge order (module 40): the stand-in answers unpaid twice, then the payment page. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RechargeTest {

    @BeforeClass
    public static void startInWorld() throws Exception {
        Emulator.start(Emulator.WORLD_SCRIPT + "when mall\n" + ItemScripts.screen("mall")
                + "when pay\n" + ItemScripts.screen("payList")
                + "when 0x00280003\n" + ItemScripts.screen("payCard")
                + "when 0x00280006\nsend 0x8028FFFF\n"
                + "when 0x002500A6\nsend 0x802500A6\nutf http://pay.invalid/big\n");
        Emulator.enterWorld();
    }

    static ItemListPanel list(int i) {
        return (ItemListPanel) GameState.currentScreen.getItems().elementAt(i);
    }

    @Test
    public void a_mallBuyAndView() throws Exception {
        Emulator.game.push("mall");
        ItemScripts.waitScreen(0x250001);
        Emulator.down();
        int at = Emulator.serverLog().length();
        Emulator.fire();
        // Each fire on the list opens its popup, and waiting for paused makes the next fire choose
        // from it; on the second popup, down picks the view entry.
        Emulator.waitFor(() -> list(4).paused, 3000);
        Emulator.fire();
        assertEquals("0000138a", Emulator.sent(0x250002, at));
        Emulator.fire();
        Emulator.waitFor(() -> list(4).paused, 3000);
        Emulator.down();
        Emulator.fire();
        assertEquals("0000138a", Emulator.sent(0x250003, at));
    }

    @Test
    public void b_orderAnsweredUnpaidEndsOnThePaymentPage() throws Exception {
        Emulator.game.push("pay");
        ItemScripts.waitScreen(0x280001);
        int at = Emulator.serverLog().length();
        Emulator.fire();
        assertEquals("00000000", Emulator.sent(0x280003, at));
        ItemScripts.waitScreen(0x280003);
        Emulator.fire();
        // The native editor takes the card number first, then the password.
        Emulator.typeInEditor("1234567890", "8888");
        Emulator.fire();
        String order = Emulator.sent(0x280006, at);
        // The order starts with byte 01 and two ints, then each string with its two-byte length:
        // 000a before the ten digits, 0004 before the four.
        assertTrue(order, order.startsWith("01" + "00000000" + "00001b59" + "000a31323334353637383930" + "000438383838"));
        // The marker is 13 characters long, so starting 10 characters into it skips the first
        // order. sent then returns the next one, which must match it byte for byte.
        int second = Emulator.serverLog().indexOf("<- 0x00280006", at) + 10;
        assertEquals(order, Emulator.sent(0x280006, second));
        assertTrue(Emulator.sent(0x2500A6, at).startsWith("01"));
        Emulator.waitFor(() -> Emulator.current() instanceof javax.microedition.lcdui.Form, 5000);
        assertEquals("元宝充值", ((javax.microedition.lcdui.Form) Emulator.current()).getTitle());
        assertEquals("http://pay.invalid/big", RechargeController.getBigPayAddress());
    }
}

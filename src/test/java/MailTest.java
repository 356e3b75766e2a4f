/*
 * Drives mail from the soft-key menu against a scripted server: composing and sending, then
 * reading and replying from the inbox. It also covers attaching money capped by the balance, and
 * keeping, deleting, taking and attaching an item. The tests run in name order on one world
 * session and carry screen state from one test to the next. Each test ends where the next one
 * starts its key presses. Outgoing payloads are compared as hex, read from the server log after a
 * mark taken just before the key that sends.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 23: the new-mail mark; mail from the soft-key menu: compose, send, the inbox, read, reply; keep, delete, take, attach items. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MailTest {

    @BeforeClass
    public static void startInWorld() throws Exception {
        // The 0x801A0003 with byte 1 sent right after the world script sets the new-mail status
        // checked in a. Compose is answered with its screen plus 0x801A0013 carrying the balance
        // 5000, and 0x00070001 returns the bag and its screen for attaching.
        Emulator.start(Emulator.WORLD_SCRIPT + "send 0x801A0003\nbyte 1\n" + Emulator.SOCIAL_MENU
                + "when 0x001A0001\n" + Emulator.serverScreen("mailSend") + "send 0x801A0013\nint 5000\n"
                + "when 0x001A000B\nsend 0x801A000B\nbyte 1\n"
                + "when 0x001A0003\n" + Emulator.serverScreen("mailList")
                + "when 0x001A0006\n" + Emulator.serverScreen("mailRead")
                + "when 0x001A0010\n" + Emulator.serverScreen("mailReply")
                + "when 0x00070001\n" + ItemScripts.bag() + ItemScripts.screen("bag"));
        Emulator.enterWorld();
        Thread.sleep(1000);
    }

    @Test
    public void a_composeAndSend() throws Exception {
        assertEquals(1, MailManager.getInstance().getStatus());
        Emulator.leftSoft();
        Emulator.down();
        Emulator.fire();
        Emulator.fire();
        Emulator.waitScreen(0x1A0001);
        assertEquals(5000, MailManager.getInstance().balance);
        Emulator.leftSoft();
        Emulator.fire();
        // The three texts fill recipient, subject and body in that order.
        Emulator.typeInEditor("李逍遥", "约战", "明日午时");
        assertEquals("李逍遥", ((InputField) Emulator.widget(4)).getText());
        int at = Emulator.serverLog().length();
        Emulator.leftSoft();
        Emulator.down();
        Emulator.fire();
        // Recipient, subject, body, money 0 and then eight -1 bytes; test d shows the first two
        // turning to 0 once an item is attached.
        assertEquals(Emulator.hex("李逍遥", "约战", "明日午时", 0, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1,
                (byte) -1, (byte) -1), Emulator.sent(0x1A000B, at));
        // The cleared recipient field shows the sent mail was dropped, which the next steps rely
        // on.
        Emulator.waitFor(() -> ((InputField) Emulator.widget(4)).getText().equals(""), 5000);
        // the sent mail is gone: 发送 again asks for a recipient and sends nothing
        at = Emulator.serverLog().length();
        Emulator.leftSoft();
        Emulator.fire();
        Emulator.waitFor(() -> GameState.dialog != null, 3000);
        Emulator.fire();
        assertEquals(-1, Emulator.serverLog().indexOf("<- 0x001A000B", at));
    }

    @Test
    public void b_inboxReadReply() throws Exception {
        Emulator.up();
        Emulator.right();
        Emulator.waitScreen(0x1A0003);
        int at = Emulator.serverLog().length();
        Emulator.down(); // the newbie hint of a new role's first inbox has the focus above the mails
        Emulator.down();
        Emulator.fire();
        Emulator.fire();
        // The mail is sent as the long 90002.
        assertEquals(Emulator.hex(90002L), Emulator.sent(0x1A0006, at));
        Emulator.waitScreen(0x1A0006);
        Emulator.leftSoft();
        Emulator.fire();
        assertEquals(Emulator.hex(90002L), Emulator.sent(0x1A0010, at));
        Emulator.waitScreen(0x1A0010);
        // The reply screen fills in the recipient and subject from the mail that was read.
        Emulator.waitFor(() -> "赵灵儿".equals(((InputField) Emulator.widget(4)).getText()), 5000);
        assertEquals("礼物", MailManager.getInstance().mailFields[1]);
    }

    @Test
    public void c_replyWithMoneyCappedByTheBalance() throws Exception {
        Emulator.down();
        Emulator.down();
        Emulator.down();
        // Three downs from the recipient field reach widget 10, whose menu holds the money entry.
        assertTrue(GameState.currentScreen.focusWidget == Emulator.widget(10));
        Emulator.leftSoft();
        Emulator.down();
        Emulator.down();
        Emulator.fire();
        Emulator.waitFor(() -> GameState.dialog != null, 5000);
        Emulator.leftSoft();
        Emulator.waitFor(() -> GameState.dialog == null, 5000);
        // The fee lands on the balance of 5000, and widget 17 shows it as "50".
        assertEquals(5000, MailManager.getInstance().fee);
        assertEquals("50", ((TextItem) Emulator.widget(17)).getText());
        int at = Emulator.serverLog().length();
        Emulator.leftSoft();
        Emulator.down(); // the slot's menu keeps its cursor (输入金钱): one down is 发送
        Emulator.fire();
        // The money field now carries 5000 while the body stays empty.
        assertEquals(Emulator.hex("赵灵儿", "礼物", "", 5000, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1, (byte) -1,
                (byte) -1, (byte) -1), Emulator.sent(0x1A000B, at));
    }

    @Test
    public void d_keepDeleteTakeAndAttachAnItem() throws Exception {
        // Four ups reach the top bar, and right opens the inbox again.
        for (int i = 0; i < 4; i++) Emulator.up();
        Emulator.right();
        Emulator.waitScreen(0x1A0003);
        int at = Emulator.serverLog().length();
        Emulator.down();
        Emulator.menuEntry(1);
        // Entry 1 sends the mail id as 0x1A0033; entry 3 asks in a dialog first and then adds byte
        // 1 in 0x1A0007.
        assertEquals(Emulator.hex(90002L), Emulator.sent(0x1A0033, at));
        Emulator.menuEntry(3);
        Emulator.waitFor(() -> GameState.dialog != null, 5000);
        Emulator.leftSoft();
        assertEquals(Emulator.hex(90002L, (byte) 1), Emulator.sent(0x1A0007, at));
        Emulator.menuEntry(0);
        Emulator.waitScreen(0x1A0006);
        Emulator.down();
        Emulator.menuEntry(1);
        // On the read screen, the second row's entry 1 sends 0x1A000D with the same id.
        assertEquals(Emulator.hex(90002L), Emulator.sent(0x1A000D, at));
        Emulator.up();
        Emulator.menuEntry(0);
        Emulator.waitScreen(0x1A0010);
        Emulator.down();
        Emulator.down();
        Emulator.down();
        Emulator.menuEntry(1);
        ItemScripts.waitScreen(0x70001);
        InventoryGrid grid = (InventoryGrid) Emulator.widget(3);
        ItemScripts.menu(grid, 1); // the bag in its mail mode: 查看, 选择
        // Mode 11 is the bag's mail mode after 选择, and it returns to the reply screen.
        assertEquals(11, grid.mode);
        Emulator.waitScreen(0x1A0010);
        at = Emulator.serverLog().length();
        Emulator.leftSoft();
        Emulator.down(); // the slot's menu keeps its cursor (now 删除物品): two down is 发送
        Emulator.down();
        Emulator.fire();
        assertEquals(Emulator.hex("赵灵儿", "礼物", "", 0, (byte) 0, (byte) 0, (byte) -1, (byte) -1, (byte) -1, (byte) -1,
                (byte) -1, (byte) -1), Emulator.sent(0x1A000B, at));
    }
}

/*
 * Exercises the screen layer against a scripted server: the login screen built from its .ui file,
 * focus moves, field editing in the native editor, the role popup's delete with its confirm
 * dialog, server dialogs of several styles and the soft-key menus. The dialog helper turns a
 * dialog record into script lines, and the startup script queues four of them behind one request,
 * which e and f meet in order. The tests share one emulator and run in name order, each going on
 * from the state the last one left (login, role list, world).
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 21 and the screens: a .ui screen's widgets, focus moves, field editing, a popup menu's command, dialogs. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScreensTest {

    /** A server dialog (0x80020001: int length + the UiParser.parseDialog record). */
    static String dialog(int style, String title, String msg, String left, String right, int primary, int secondary, int seconds)
            throws Exception {
        // The record holds a byte 0, the style byte, then title, message and both key labels as
        // writeUTF strings, then both ids, an int 0 and the countdown seconds as a short. For the
        // 复活 dialog that is 2 + 8 + 20 + 8 + 8 + 12 + 2 = 60 bytes, so its script line reads int
        // 60.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(0);
        out.writeByte(style);
        out.writeUTF(title);
        out.writeUTF(msg);
        out.writeUTF(left);
        out.writeUTF(right);
        out.writeInt(primary);
        out.writeInt(secondary);
        out.writeInt(0);
        out.writeShort(seconds);
        StringBuilder hex = new StringBuilder();
        // Each byte becomes two uppercase hex digits; the int line before them gives the byte
        // count, not the hex length.
        for (byte b : bytes.toByteArray()) hex.append(String.format("%02X", b));
        return "send 0x80020001\nint " + bytes.size() + "\nhex " + hex + "\n";
    }

    @BeforeClass
    public static void startMidlet() throws Exception {
        // All four dialogs go out in reply to a single 0x00060027, in this order: e answers the
        // first three and f waits for the fourth.
        Emulator.start(Emulator.WORLD_SCRIPT
                + "when 0x0001FFFF\nsend 0x80010007\nbyte 0\nint 0\nbyte 3\n"
                + "utf 系统\nint 65542\nbyte 3\nutf 地图\nint 196609\nbyte 3\nutf 任务\nint 327723\nbyte 3\n"
                + "when 0x00110004\nsend 0x80010006\n" + Emulator.ROLES
                + "when 0x00060027\n"
                + dialog(11, "组队邀请", "张三邀请您加入队伍", "同意", "拒绝", 0xB0003, 0xB0004, 0)
                + dialog(49, "添加好友", "请输入 好友名字", "添加", "返回", 589833, -1, 0)
                + dialog(1, "挂单", "请输入挂单数量", "确定", "返回", 2162791, -1, 0)
                + dialog(65, "复活", "是否原地复活", "确定", "取消", 0x40029, 0x4002A, 2));
    }

    static Widget el(int i) {
        return (Widget) GameState.currentScreen.getItems().elementAt(i);
    }

    /**
     * Waits up to five seconds for the native Form and returns its first item, the text field
     * being edited.
     */
    static TextField editor() throws Exception {
        Emulator.waitFor(() -> Emulator.current() instanceof Form, 5000);
        return (TextField) ((Form) Emulator.current()).get(0);
    }

    @Test
    public void a_loginScreenIsBuiltFromItsUiFileAndFocusMoves() throws Exception {
        Emulator.waitForState(3);
        Emulator.fire();
        // Fire on the state-3 screen leads to state 4, the login screen, where item 3 is a mode-0
        // field and item 4 a mode-2 field.
        Emulator.waitForState(4);
        assertTrue(el(3) instanceof InputField && ((InputField) el(3)).getMode() == 0);
        assertEquals(2, ((InputField) el(4)).getMode());
        assertTrue(el(5) instanceof OptionList && el(11) instanceof OptionList);
        assertTrue(el(8) instanceof TextItem && el(10) instanceof Tooltip);
        assertSame(el(3), GameState.currentScreen.focusWidget);
        Emulator.down();
        assertSame(el(4), GameState.currentScreen.focusWidget);
        Emulator.down();
        Emulator.down();
        assertSame(el(6), GameState.currentScreen.focusWidget);
        // Right moves along the row: two presses from item 6 reach item 8, and left goes back to
        // item 7.
        Emulator.right();
        Emulator.right();
        assertSame(el(8), GameState.currentScreen.focusWidget);
        Emulator.left();
        assertSame(el(7), GameState.currentScreen.focusWidget);
        Emulator.up();
        Emulator.up();
        Emulator.up();
        assertSame(el(3), GameState.currentScreen.focusWidget);
        // Only the widget holding focus is marked selected.
        assertTrue(el(3).selected && !el(7).selected);
    }

    @Test
    public void b_fireOnAFieldEditsItInTheNativeEditor() throws Exception {
        Emulator.fire();
        assertEquals("", editor().getString());
        Emulator.typeInEditor("tester02");
        assertEquals("tester02", ((InputField) el(3)).getText());
        // a filled field opens its own editor again (not the next empty field's)
        Emulator.fire();
        assertEquals("tester02", editor().getString());
        Emulator.typeInEditor("tester03");
        assertEquals("tester03", ((InputField) el(3)).getText());
        assertEquals("", ((InputField) el(4)).getText());
        Emulator.down();
        Emulator.fire();
        Emulator.typeInEditor("pw123456");
        assertEquals("pw123456", ((InputField) el(4)).getText());
        // The right soft key leaves the login screen for state 3.
        Emulator.rightSoft();
        Emulator.waitForState(3);
    }

    @Test
    public void c_rolePopupDeleteAsksFirstAndCancelSendsNothing() throws Exception {
        Emulator.login(Emulator.USER, Emulator.PASSWORD);
        Emulator.pickServer();
        Emulator.fire();
        MenuBuilder menu = el(2).popup;
        assertTrue(el(2).paused);
        Emulator.down();
        assertEquals(1, menu.index);
        Emulator.fire();
        Emulator.waitFor(() -> GameState.dialog != null, 3000);
        // 1114116 is 0x110004, the delete request, which the dialog holds until its left key
        // confirms.
        assertEquals(1114116, GameState.dialog.getPrimaryAction());
        int log = Emulator.serverLog().length();
        Emulator.rightSoft();
        assertNull(GameState.dialog);
        Thread.sleep(300);
        // Cancelling with the right soft key closes the dialog, and nothing is logged after the
        // mark.
        assertEquals(-1, Emulator.serverLog().indexOf("<- 0x00110004", log));
    }

    @Test
    public void d_confirmingTheDeleteSendsTheSlot() throws Exception {
        // the choice closed the menu; it opens again on the same entry
        assertFalse(el(2).paused);
        int log = Emulator.serverLog().length();
        Emulator.fire();
        assertTrue(el(2).paused);
        assertEquals(1, el(2).popup.index);
        Emulator.fire();
        Emulator.waitFor(() -> GameState.dialog != null, 3000);
        Emulator.leftSoft();
        // The payload is the chosen role slot, 1, as one byte.
        assertEquals("01", Emulator.sent(0x110004, log));
        Emulator.waitFor(() -> GameState.dialog == null && GameState.getState() == 18, 5000);
    }

    @Test
    public void e_serverDialogsAnswerWithTheirPackets() throws Exception {
        Emulator.fire();
        Emulator.fire();
        Emulator.waitForState(6);
        int log = Emulator.serverLog().length();
        // style 11: cancel answers the second id with 0
        Emulator.waitFor(() -> GameState.dialog != null && GameState.dialog.getPrimaryAction() == 0xB0003, 8000);
        Emulator.rightSoft();
        assertEquals("00", Emulator.sent(0xB0004, log));
        // style 49: the text field edits in the native editor, the left soft key sends it
        Emulator.waitFor(() -> GameState.dialog != null && GameState.dialog.getPrimaryAction() == 589833, 3000);
        Emulator.fire();
        Emulator.typeInEditor("李四");
        Emulator.leftSoft();
        // Spaces are stripped and the case raised to match the log: 0006 is the UTF length of 李四,
        // its six UTF-8 bytes follow, then a trailing 00.
        assertEquals("0006E69D8EE59B9B00", Emulator.sent(589833, log).replace(" ", "").toUpperCase());
        // style 1: a number field; 0 does not confirm, a number does (the listing's bag tab and slot, then the number)
        Emulator.waitFor(() -> GameState.dialog != null && GameState.dialog.getPrimaryAction() == 2162791, 3000);
        Emulator.leftSoft();
        // With the field still at 0, the left soft key leaves the same dialog open.
        assertEquals(2162791, GameState.dialog.getPrimaryAction());
        Emulator.fire();
        assertEquals("0", editor().getString());
        Emulator.typeInEditor("5");
        Emulator.leftSoft();
        assertTrue(Emulator.sent(2162791, log).endsWith("05"));
    }

    @Test
    public void f_aCountdownDialogAnswersByItselfWhenTimeRunsOut() throws Exception {
        Emulator.waitFor(() -> GameState.dialog != null && GameState.dialog.getPrimaryAction() == 0x40029, 3000);
        long opened = System.currentTimeMillis();
        int log = Emulator.serverLog().length();
        assertEquals("00", Emulator.sent(0x40029, log));
        // This dialog was built with 2 seconds; sent returns only once the automatic answer 00 is
        // logged, at least 1.5 s after the mark, and the dialog is gone by then.
        assertTrue(System.currentTimeMillis() - opened >= 1500);
        assertNull(GameState.dialog);
    }

    /** Time-marked text (ε seconds ε) sets the clock that a marker shows, each value on its own, the last one at the end. */
    @Test
    public void ff_timeMarkedTextSetsTheClock() throws Exception {
        // The markers hold 5 and then 130; 130 seconds make 2 minutes and 10 seconds, so the last
        // value is the one kept.
        new TextItem((short) 0, (short) 0, (byte) 12, "", null).wrapText("\u03b55\u03b5秒后\u03b5130\u03b5", 200);
        assertEquals(2, TextItem.minutes);
        assertEquals(10, TextItem.seconds);
    }

    /** Job 18: the soft-key menus of the record "rightMenu" (left gets the odd entry), sub-menus, closing, an action. */
    @Test
    public void g_softKeyMenusOpenTheirSubMenusAndRunAnEntry() throws Exception {
        Emulator.leftSoft();
        Emulator.waitFor(() -> GameState.mode == 2, 3000);
        // The menu record's three entries are split: two to the left menu, one to the right.
        assertEquals(2, GameMenuScreen.leftMenu.entries.size());
        assertEquals(1, GameMenuScreen.rightMenu.entries.size());
        Emulator.fire();
        assertTrue(GameMenuScreen.leftMenu.paused);
        assertEquals(6, GameMenuScreen.leftMenu.popup.entries.size());
        Emulator.left();
        assertFalse(GameMenuScreen.leftMenu.paused);
        // With the sub-menu already closed, the right soft key leaves the menus and mode returns
        // to 0.
        Emulator.rightSoft();
        assertEquals(0, GameState.mode);
        Emulator.rightSoft();
        Emulator.waitFor(() -> GameState.mode == 2, 3000);
        Emulator.fire();
        assertTrue(GameMenuScreen.rightMenu.paused);
        // Here the right soft key only closes the open sub-menu; a second press leaves mode 2.
        Emulator.rightSoft();
        assertFalse(GameMenuScreen.rightMenu.paused);
        assertEquals(2, GameState.mode);
        Emulator.rightSoft();
        assertEquals(0, GameState.mode);
        int log = Emulator.serverLog().length();
        Emulator.leftSoft();
        Emulator.fire();
        Emulator.fire();
        // Left soft, then fire twice, opens a sub-menu and runs the entry under the cursor, which
        // must send 0x4003A.
        Emulator.sent(0x4003A, log);
    }
}

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 22: chat (receiving in every channel, sending, the cooldown, private chat, the channel filter, a preset line). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChatTest {

    /**
     * Builds one 0x800A0001 chat frame for the script: kind, sender id, 1001 (the own character id
     * from the world script), name and text. Each caller appends the link data that follows, where
     * "byte 0" means no link.
     */
    static String line(int kind, int sender, String name, String text) {
        return "send 0x800A0001\nbyte " + kind + "\nint " + sender + "\nint 1001\nutf " + name + "\nutf " + text + "\n";
    }

    /** Before entering: the in-game menu (left 聊天, right 系统). After: hot key 1 holds preset line 1.
     *  Opening the chat view (0xA0008): a line in each kind 0-10. */
    static final String SCRIPT = "when 0x0001FFFF\nsend 0x80010007\nbyte 0\nint 0\nbyte 2\n"
            + "utf 聊天\nint 655361\nbyte 3\nutf 系统\nint 65542\nbyte 3\n"
            + "when 0x00010003\nsend 0x80180008\nbyte 1\nint 62\nshort 50\nutf 自设\nint 0\nint 0\nbyte 1\nhex " + "00".repeat(17 * 18) + "\n"
            + "when 0x000A0008\n"
            + line(0, 2002, "甲", "在吗#2") + "byte 0\n"
            + line(1, 2003, "乙", "看这把剑") + "byte 1\nshort 1\nutf 神剑\nlong 5001\nbyte 1\nbyte 3\n"
            + line(2, 2004, "丙", "帮战开始") + "byte 0\n"
            + line(3, 2005, "丁", "这里有怪") + "byte 0\n"
            + line(4, 2006, "戊", "跟我走") + "byte 0\n"
            + line(5, 0, "", "服务器维护") + "byte 0\n"
            + line(6, 0, "", "丢弃六") + "byte 0\n"
            + line(7, 0, "", "恭喜升级") + "byte 0\n"
            + line(8, 0, "", "丢弃八") + "byte 0\n"
            + line(10, 0, "", "活动开始#3") + "byte 0\n";

    @BeforeClass
    public static void enter() throws Exception {
        // The script's 0x0001FFFF rule adds the soft-key menus that chatMenu walks, so both
        // scripts must be joined before the client starts.
        Emulator.start(Emulator.WORLD_SCRIPT + SCRIPT);
        Emulator.enterWorld();
    }

    /**
     * Passes null to get, so this works only for MessagePanel's static fields.
     */
    static Object panel(String name) throws Exception {
        Field f = MessagePanel.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /**
     * Counts matches over the whole log, restarting one character past each hit, so overlapping
     * matches are all counted.
     */
    static int sent(String fields) {
        String log = Emulator.serverLog();
        int n = 0;
        for (int i = log.indexOf(fields); i >= 0; i = log.indexOf(fields, i + 1)) n++;
        return n;
    }

    static Form form() throws Exception {
        Emulator.waitFor(() -> Emulator.current() instanceof Form, 5000);
        return (Form) Emulator.current();
    }

    /**
     * Looks the label up among the commands of the display's current UI, not among the form's own
     * commands. It then gives the client 300 ms to act, and the test fails if no label matches.
     */
    static void command(Form form, String label) throws Exception {
        for (Object ui : Emulator.display().getCurrentUI().getCommandsUI()) {
            Command c = ((org.microemu.device.ui.CommandUI) ui).getCommand();
            if (c.getLabel().equals(label)) {
                Emulator.display().commandAction(c, form);
                Thread.sleep(300);
                return;
            }
        }
        fail("no command " + label);
    }

    /** From the world view: the left menu's 聊天 entry, then its sub-entry n (0 聊天界面, 1 自设聊天, 2 设置频道). */
    static void chatMenu(int n) throws Exception {
        Emulator.subMenuEntry(true, n); // the menu stays open after the filter Form
    }

    @Test
    public void a_linesOfEveryChannelShowInTheChatViewTickerAndMarquee() throws Exception {
        chatMenu(0);
        Emulator.waitFor(() -> GameState.mode == 3 && ChatChannel.activeView != null, 3000);
        // Ten lines are scripted. Kinds 6 and 8 are dropped and kind 10 goes to the marquee only,
        // which leaves 7.
        Emulator.waitFor(() -> ChatChannel.messages.length == 7, 5000);
        // all channels, newest first; kinds 6 and 8 are dropped, 10 goes to the marquee only
        assertArrayEquals(new String[] {"恭喜升级", "[系]服务器维护", "[队]戊:跟我走", "[场]丁:这里有怪", "[帮]丙:帮战开始",
                "[世]乙:看[神剑]这把剑", "[私]甲对你说:在吗#2"}, ChatChannel.messages);
        assertSame(ChatChannel.messages, ChatChannel.activeView.items);
        // the link: its label inserted at its place, coloured by its category
        Vector link = ((Vector[]) ChatChannel.messageLinks[5])[0];
        int[] range = (int[]) link.elementAt(5);
        // Traced on "[世]乙:看[神剑]这把剑": index 6 is the opening bracket of "[神剑]" and index 9 is its
        // closing bracket. The world line sits at index 5 of the newest-first list.
        assertArrayEquals(new int[] {6, 9, Palette.slotColors[2][1]}, range);
        assertEquals(Long.valueOf(5001), link.elementAt(2));
        // per channel rows, the private partner and the new-private mark
        assertEquals("[世]乙:看[神剑]这把剑", ChatChannel.textRows[1][0]);
        assertEquals(2002, ChatChannel.idRows[0][0]);
        // Holds the senders of kinds 1 to 4, newest first. 甲's private line is not among them.
        assertArrayEquals(new String[] {"戊", "丁", "丙", "乙"}, ChatChannel.partnerNames);
        assertTrue(WorldMap.getInstance().hasPendingMessage);
        // the "other" list, the floating line, the marquee and the ticker
        assertArrayEquals(new String[] {"恭喜升级", "[系]服务器维护"}, ChatChannel.otherTexts);
        assertEquals("恭喜升级", ((String[]) panel("queuedTexts"))[0]);
        assertArrayEquals(new String[] {"活动开始#3"}, (String[]) panel("bubbleTexts"));
        // The ticker drains its pending queue over time, so this waits up to 8 s. A failed
        // reflective read counts as not ready yet.
        Emulator.waitFor(() -> {
            try {
                return ((String[]) panel("pendingTexts")).length == 0 && "[系]服务器维护".equals(((String[]) panel("lines"))[0]);
            } catch (Exception e) {
                return false;
            }
        }, 8000);
        // the chat view draws the rows in their channel colours, the link in its own
        javax.microedition.lcdui.Image shot = javax.microedition.lcdui.Image.createImage(240, 320);
        // Paints off-screen at the emulated 240x320 size and drops alpha so that pixels compare
        // with the plain RGB colour constants.
        ChatChannel.activeView.paint(shot.getGraphics());
        int[] px = new int[240 * 320];
        shot.getRGB(px, 0, 240, 0, 0, 240, 320);
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        for (int p : px) colours.add(p & 0xFFFFFF);
        assertTrue(colours.contains(MessagePanel.messageColors[1]) && colours.contains(Palette.slotColors[2][1]));
        // the private tab shows the private row and clears the mark
        while (ChatChannel.activeView.viewId != 0) Emulator.right();
        assertArrayEquals(new String[] {"[私]甲对你说:在吗#2"}, ChatChannel.activeView.items);
        assertFalse(WorldMap.getInstance().hasPendingMessage);
    }

    @Test
    public void b_aTypedLineGoesOutOnTheChosenChannelAndOneTooSoonIsRefused() throws Exception {
        Emulator.leftSoft();
        Form form = form();
        ((TextField) form.get(0)).setString("大家好");
        ((ChoiceGroup) form.get(1)).setSelectedIndex(1, true); // 帮派
        command(form, Palette.texts[3]);
        // Choice index 1 goes out as channel byte 2 before the UTF text. An offset of 0 means the
        // first 0xA0001 frame in the log.
        assertEquals(Emulator.hex((byte) 2, "大家好"), Emulator.sent(0xA0001, 0));
        assertSame(GameState.canvas, Emulator.current());
        assertEquals(2, ChatChannel.activeView.viewId);

        Emulator.leftSoft();
        form = form();
        ((TextField) form.get(0)).setString("再说一遍");
        // The second send comes straight after the first, inside the cooldown.
        command(form, Palette.texts[3]);
        assertSame(GameState.canvas, Emulator.current());
        Field prompt = GameDialog.class.getDeclaredField("promptBox");
        prompt.setAccessible(true);
        assertEquals("您的发言太频繁！", ((Tooltip) prompt.get(GameState.dialog)).getText());
        Thread.sleep(500);
        // The hex of the text alone matches its UTF bytes anywhere in the log, so a count of 0
        // means no frame carried it. The 500 ms sleep gives a late frame time to arrive.
        assertEquals(0, sent(Emulator.hex("再说一遍")));
        // Fire dismisses the prompt. c needs the dialog gone before it can move the selection.
        Emulator.fire();
        Emulator.waitFor(() -> GameState.dialog == null, 3000);
    }

    @Test
    public void c_aChatRowOpensPrivateChatWithItsSender() throws Exception {
        while (ChatChannel.activeView.viewId != 0) Emulator.right();
        // One step down selects the only row of the private tab, 甲's line, which supplies the
        // partner for the private form.
        Emulator.down();
        assertEquals("甲", ChatChannel.activeView.selectedSender);
        Emulator.leftSoft();
        Form form = form();
        assertEquals("私聊", form.getTitle());
        // Remembers the log length so that only frames sent after this point are matched.
        int at = Emulator.serverLog().length();
        Emulator.typeInEditor("你好");
        assertEquals(Emulator.hex((byte) 0, 2002, "甲", "你好"), Emulator.sent(0xA0001, at));
    }

    @Test
    public void d_theChannelFilterIsSavedInChatKeyAndSent() throws Exception {
        Emulator.rightSoft();
        Emulator.waitFor(() -> GameState.mode == 0 && ChatChannel.activeView == null, 3000);
        chatMenu(2);
        Form form = form();
        ((ChoiceGroup) form.get(0)).setSelectedFlags(new boolean[] {false, true, false, true}); // 帮派, 队伍
        command(form, Palette.texts[2]);
        // Flags {false, true, false, true} set bits index+1, that is bits 2 and 4: 4 + 16 = 20,
        // sent as the byte 0x14.
        assertEquals("14", Emulator.sent(0xA0004, 0)); // bits 2 and 4
        // The stored record keeps one byte per choice, in the same order as the flags.
        assertArrayEquals(new byte[] {0, 1, 0, 1}, AppUtils.readRecord("ChatKey1001"));
        assertSame(GameState.canvas, Emulator.current());
    }

    @Test
    public void e_aPresetLineIsSavedAndItsHotKeySendsIt() throws Exception {
        chatMenu(1);
        Emulator.waitFor(() -> GameState.currentScreen != null && GameState.currentScreen.getMenuId() == 393459, 3000);
        Emulator.fire();
        Form form = form();
        ((TextField) form.get(0)).setString("集合#5");
        ((ChoiceGroup) form.get(1)).setSelectedIndex(3, true); // 队伍
        command(form, Palette.texts[2]);
        assertEquals("集合#5", ((Tooltip) GameState.currentScreen.getItems().elementAt(9)).getText());
        Emulator.rightSoft();
        Emulator.waitFor(() -> GameState.mode == 0 && GameState.currentScreen == null, 3000);
        int at = Emulator.serverLog().length();
        Emulator.press(49); // key 1: hot-key slot 0 = preset line 1
        // Choice index 3 goes out as channel byte 4, the same index+1 rule that b checks with
        // index 1 and byte 2.
        assertEquals(Emulator.hex((byte) 4, "集合#5"), Emulator.sent(0xA0001, at));
    }
}

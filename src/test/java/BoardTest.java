/*
 * Opens the forum from the in-game menu and checks both the requests the judge's dangleservlet
 * receives and the list and topic text the client builds from its answers. The judge gets two
 * posts before the world is entered. The tests run in name order on one session. Menu ids 393250,
 * 393251 and 393252 mark the topic list, a topic and the reply screen.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Job 28, the message board: the topic list and a topic from the judge's dangleservlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BoardTest {

    /** The in-game menu: one entry, 系统 (65542), which holds 游戏论坛 for the 当乐 channel. */
    static final String SCRIPT = "when 0x0001FFFF\nsend 0x80010007\nbyte 0\nint 0\nbyte 1\nutf 系统\nint 65542\nbyte 3\n";

    @BeforeClass
    public static void enter() throws Exception {
        Emulator.start(Emulator.WORLD_SCRIPT + SCRIPT);
        // Each post holds the author, title, content and time, in the order the topic page prints
        // them.
        Emulator.judge.posts.add(new String[] {"甲", "第一帖", "大家好", "10:00"});
        Emulator.judge.posts.add(new String[] {"乙", "第二帖", "组队刷怪", "11:00"});
        Emulator.enterWorld();
        // The channel is set after entering the world but before any menu opens, so the system
        // entry includes the forum.
        Config.fromChannel = "4dcn";
    }

    @Test
    public void a_theForumEntryShowsTheTopicListAndATopic() throws Exception {
        Emulator.leftSoft();
        Emulator.waitFor(() -> GameState.mode == 2, 3000);
        Emulator.fire();
        Emulator.down();
        Emulator.fire();
        Emulator.waitFor(() -> GameState.currentScreen != null && GameState.currentScreen.getMenuId() == 393250, 5000);
        // The first list request asks for page 1 under the logged-in name tester01.
        assertTrue(Emulator.judgeLog().contains("/judgeserver/dangleservlet?cmd=l&pno=1&pszie=8&uname=tester01"));
        ItemListPanel list = (ItemListPanel) GameState.currentScreen.getItems().elementAt(4);
        assertEquals(2, list.items.size());
        // The second post's title is shown as the second tile's secondary text.
        assertEquals("第二帖", ((Tile) list.items.elementAt(1)).secondaryText);
        Emulator.down();
        Emulator.leftSoft();
        Emulator.fire();
        Emulator.waitFor(() -> GameState.currentScreen.getMenuId() == 393251, 5000);
        // The second topic in the list is requested as topic=1.
        assertTrue(Emulator.judgeLog().contains("cmd=r&topic=1&"));
        String topic = ((Tooltip) GameState.currentScreen.getItems().elementAt(3)).getText();
        assertEquals("作者：乙\n标题：第二帖\n内容：组队刷怪\n时间：11:00\n", topic);
    }

    @Test
    public void b_backOnTheListTurningThePageAsksForItAgain() throws Exception {
        // one page only: RIGHT wraps round to page 1
        Emulator.rightSoft();
        Emulator.waitFor(() -> GameState.currentScreen.getMenuId() == 393250, 5000);
        // Only judge requests made after this offset count.
        int at = Emulator.judgeLog().length();
        Emulator.right();
        Emulator.waitFor(() -> Emulator.judgeLog().indexOf("cmd=l&pno=1", at) >= 0, 5000);
    }

    @Test
    public void c_aReplyIsSentAndShownUnderTheTopic() throws Exception {
        Emulator.down();
        Emulator.leftSoft();
        Emulator.fire();
        Emulator.waitFor(() -> GameState.currentScreen.getMenuId() == 393251, 5000);
        Emulator.leftSoft();
        Emulator.waitFor(() -> GameState.currentScreen.getMenuId() == 393252, 5000);
        Emulator.fire();
        // The editor takes the title first, then the content.
        Emulator.typeInEditor("回帖", "同去");
        Emulator.leftSoft();
        Emulator.waitFor(() -> GameState.currentScreen.getMenuId() == 393251, 5000);
        assertTrue(Emulator.judgeLog().contains("cmd=h&topic=1&"));
        String reply = ((Tooltip) GameState.currentScreen.getItems().elementAt(4)).getText();
        // Only the start of the reply is compared, which leaves its time unchecked.
        assertTrue(reply, reply.startsWith("作者：tester01\n标题：回帖\n内容：同去\n"));
    }
}

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 7-10: server list, role select, create role, login-time data. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {

    /** Pet data: version 1, no parts, three 1x1 frames. */
    static final String PET = "0100000000000000000003" + "00000001000000010000000001ffff000000".repeat(3);
    /**
     * Test b counts two glyphs from this data, and bb_ expects the next login to report 2.
     */
    static final String FONT = "00100002000025a0" + "ff".repeat(32) + "00004e00" + "0f".repeat(32);
    /**
     * Test b expects the stored "rightMenu" record to be exactly this long: length / 2, at two hex
     * digits per byte.
     */
    static final String MENU = "0000000000010006e7b3bbe7bb9f0001000603";

    /**
     * Three role slots, each an int, a name, a level, two bytes and two strings. Slot 0 stays
     * empty (int 0), slot 1 is 飞云 at level 10, and slot 2 is empty unless a name is given. The
     * last string is the status the later tests read at widget 15.
     */
    static String roles(String third, String status) {
        return "byte 3\nint 0\nutf \nint 0\nbyte 0\nbyte 0\nutf \nutf \n"
                + "int 1\nutf 飞云\nint 10\nbyte 0\nbyte 0\nutf 新人\nutf \n"
                + (third == null ? "int 0\nutf \nint 0\nbyte 0\nbyte 0\nutf \nutf \n"
                        : "int 1\nutf " + third + "\nint 1\nbyte 2\nbyte 1\nutf \nutf " + status + "\n");
    }

    /**
     * There is one emulator for the whole class. With NAME_ASCENDING the tests run a_, b_, bb_, c_
     * and so on, and each starts on the screen the previous one left.
     */
    @BeforeClass
    public static void startMidlet() throws Exception {
        // Each "when" answers a request id or a name a test pushes. "int 65" and "int 76" are the
        // byte lengths of PET (11 + 3 × 18) and FONT (8 + 32 + 4 + 32).
        Emulator.start(Emulator.WORLD_SCRIPT
                + "when 0x00010001\nsend 0x80010005\nbyte 1\nutf [新]网关一服(良好)\nutf 127.0.0.1:1\nbyte 7\n"
                + "when 0x0001FFFF\nsend 0x8001000D\nint 65\nhex " + PET + "\nsend 0x80010008\nint 76\nhex " + FONT
                + "\nsend 0x80010007\nhex " + MENU + "\n"
                + "when 0x00010006\nsend 0x80010006\n" + roles(null, "")
                + "when 0x00110002\nsend 0x80010006\n" + roles("新角色", "")
                + "when 0x00110004\nsend 0x80010006\n" + roles("新角色", "3天后删除")
                + "when frozen\nsend 0x80010006\n" + roles("新角色", "角色冻结中")
                + "when pending\nsend 0x80010006\n" + roles("新角色", "3天后删除")
                + "when created\nsend 0x80110002\n");
    }

    static String text(int i) {
        return ((TextItem) Emulator.widget(i)).getText();
    }

    /** Job 7, gateway path (auth mode 1): the judge checks the account, then 0x10001 to the gateway gives the list. */
    @Test
    public void a_gatewayLoginGivesTheServerList() throws Exception {
        Emulator.waitForState(3);
        GameState.platform.authMode = 1;
        // Only requests logged after this mark count, so an earlier login cannot satisfy the
        // assert.
        int mark = Emulator.serverLog().length();
        Emulator.login(Emulator.USER, Emulator.PASSWORD);
        assertEquals(Emulator.hex((byte) 50, Emulator.USER, Emulator.PASSWORD), Emulator.sent(0x10001, mark));
        Emulator.waitForTitleScreen(5);
        assertEquals("[新]网关一服(良好)", TitleMenuScreen.serverNames[0][1]);
        assertEquals("socket://127.0.0.1:1", TitleMenuScreen.serverIds[0][1]);
        Emulator.rightSoft();
        Emulator.waitForTitleScreen(4);
        Emulator.rightSoft();
        Emulator.waitForState(3);
        // This is restored so the later tests log in through the judge's server list.
        GameState.platform.authMode = 0;
    }

    /** Job 7 + 10: the judge's server list; the pick sends the handshake and 0x1FFFF, remembers the server;
     *  the role list opens role select; font, pet data and soft-key menu reach their readers. */
    @Test
    public void b_pickServerLogsInAndShowsTheRoles() throws Exception {
        int mark = Emulator.serverLog().length();
        Emulator.login(Emulator.USER, Emulator.PASSWORD);
        Emulator.pickServer();
        assertTrue(Emulator.serverLog().indexOf("<- handshake server code 50", mark) > 0);
        assertEquals(Emulator.hex((byte) 1, (byte) 50, 103, (byte) 4, Emulator.USER, Emulator.PASSWORD, "l", (byte) 0,
                GameState.platform.clientTag, "TJ2_M.jar", "4ko1", (byte) 1, "", (byte) 0, (short) 0), Emulator.sent(0x1FFFF, mark));
        assertEquals("天劫一服", AppUtils.loadStringArray("lastserver", 1)[0]);
        assertEquals("飞云", text(4));
        assertEquals("10级", text(12));
        assertEquals("人族", text(13));
        assertEquals("新人", text(14));
        assertEquals(2, GlyphFont.glyphs.length);
        assertEquals(3, GameState.petAnimation.frames.length);
        assertEquals(65, AppUtils.readRecord("petDatas").length);
        assertEquals(MENU.length() / 2, AppUtils.readRecord("rightMenu").length);
    }

    /** Job 10: back at the title and in again, the login reports the pet-data version and the glyph count it holds. */
    @Test
    public void bb_nextLoginReportsTheDataItHolds() throws Exception {
        Emulator.rightSoft();
        Emulator.fire();
        Emulator.waitForState(3);
        int mark = Emulator.serverLog().length();
        Emulator.login(Emulator.USER, Emulator.PASSWORD);
        Emulator.pickServer();
        // The report ends with pet-data version 1 and the 2 glyphs stored by test b.
        assertTrue(Emulator.sent(0x1FFFF, mark).endsWith(Emulator.hex((byte) 1, (short) 2)));
        assertEquals(3, GameState.petAnimation.frames.length);
    }

    /** Job 9: an empty slot opens create role; back asks for the list again (0x10006); the name, race and figure go out in 0x110002. */
    @Test
    public void c_createRole() throws Exception {
        Emulator.right();
        // Slot 2 is the third slot, left empty by roles(null, "").
        assertEquals(2, TitleMenuScreen.selectedRole);
        assertEquals("创建新角色", text(4));
        Emulator.fire();
        Emulator.waitForTitleScreen(19);
        int mark = Emulator.serverLog().length();
        Emulator.rightSoft();
        // Back asks for the list again with an empty body.
        assertEquals("", Emulator.sent(0x10006, mark));
        Emulator.waitForState(18);
        Emulator.waitFor(() -> GameState.currentScreen != null && GameState.currentScreen.getItems().size() > 15, 5000);
        Emulator.right();
        Emulator.fire();
        Emulator.waitForTitleScreen(19);
        Emulator.right();
        Emulator.fire();
        Emulator.down();
        Emulator.right();
        Emulator.fire();
        Character preview = (Character) TitleMenuScreen.roleSlots[2].child;
        assertEquals(1, preview.getGender());
        assertEquals(5, preview.getLayer());
        ((InputField) Emulator.widget(14)).setBuffer(new StringBuffer("新角色"));
        mark = Emulator.serverLog().length();
        Emulator.leftSoft();
        // The request holds slot 2, the name, then gender 1 and layer 5, the same values the
        // preview showed above.
        assertEquals(Emulator.hex((byte) 2, "新角色", (byte) 1, (short) 5), Emulator.sent(0x110002, mark));
        Emulator.waitForState(18);
        Emulator.waitFor(() -> GameState.currentScreen != null && GameState.currentScreen.getItems().size() > 15, 5000);
        assertEquals("新角色", text(4));
    }

    /** Job 8: the role's menu, 删除角色, confirm: 0x110004 {slot}; the new list shows the role's status. */
    @Test
    public void d_deleteRole() throws Exception {
        Emulator.fire();
        Emulator.down();
        Emulator.fire();
        assertNotNull(GameState.dialog);
        int mark = Emulator.serverLog().length();
        Emulator.fire();
        // The body is the one-byte slot, 2.
        assertEquals("02", Emulator.sent(0x110004, mark));
        Emulator.waitFor(() -> "3天后删除".equals(text(15)), 5000);
    }

    /** Job 8: a frozen role does not enter (a message, nothing sent). */
    @Test
    public void e_frozenRoleDoesNotEnter() throws Exception {
        Emulator.game.push("frozen");
        Emulator.waitFor(() -> "角色冻结中".equals(text(15)), 5000);
        int mark = Emulator.serverLog().length();
        Emulator.fire();
        Emulator.fire();
        assertNotNull(GameState.dialog);
        Emulator.fire();
        Thread.sleep(300);
        // No client request at all follows the mark, and state 18 stays.
        assertEquals(-1, Emulator.serverLog().indexOf("<- 0x", mark));
        assertEquals(18, GameState.getState());
    }

    /** Job 8: 进入游戏 on a role waiting for deletion asks first; OK sends 0x10003 {slot} and 0x60027, and the world opens. */
    @Test
    public void f_enterAfterConfirm() throws Exception {
        Emulator.game.push("pending");
        Emulator.waitFor(() -> "3天后删除".equals(text(15)), 5000);
        int mark = Emulator.serverLog().length();
        Emulator.fire();
        Emulator.fire();
        assertNotNull(GameState.dialog);
        assertEquals(-1, Emulator.serverLog().indexOf("<- 0x", mark));
        Emulator.fire();
        assertEquals("02", Emulator.sent(0x10003, mark));
        assertEquals("00000000", Emulator.sent(0x60027, mark));
        Emulator.waitForState(6);
        Emulator.waitFor(() -> WorldMap.getInstance().currentMapId == 1 && PlayerCharacter.getInstance().getId() == 1001, 5000);
    }

    /** Job 9: the server's "role created" (0x80110002) makes the client enter with the selected slot (0x10003). */
    @Test
    public void g_roleCreatedReplyEnters() throws Exception {
        int mark = Emulator.serverLog().length();
        Emulator.game.push("created");
        // This depends on slot 2 still being selected from the tests before.
        assertEquals("02", Emulator.sent(0x10003, mark));
    }
}

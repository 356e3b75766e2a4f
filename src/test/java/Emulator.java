import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import com.sun.net.httpserver.HttpServer;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import standin.GameServer;
import standin.JudgeServer;

/**
 * Test helper: runs the real MIDlet in MicroEmulator (Headless, in this JVM) against the
 * game-server and account-service stand-ins on loopback, and presses its keys.
 * One MIDlet a JVM: surefire forks a JVM per test class.
 */
final class Emulator {

    static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    static final ByteArrayOutputStream judgeLog = new ByteArrayOutputStream();
    static JudgeServer judge;
    static GameServer game;

    /** Starts the stand-ins (the game server with the given script) and the MIDlet. */
    static void start(String script) throws Exception {
        // The script and the JAD below live in one fresh temporary directory.
        Path dir = Files.createTempDirectory("tj2");
        Path scriptFile = dir.resolve("test.script");
        Files.writeString(scriptFile, script);
        game = new GameServer(scriptFile, new PrintStream(serverLog, true, StandardCharsets.UTF_8));
        // Port 0 lets the system pick a free port, bound to loopback only, so test classes in
        // parallel JVMs never collide.
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // The game server serves on its own thread so that start() can go on to launch the MIDlet.
        Thread serving = new Thread(() -> {
            try {
                game.serve(socket);
            } catch (IOException e) {
            }
        });
        // A daemon thread never keeps the forked JVM alive once the tests end.
        serving.setDaemon(true);
        serving.start();
        String gameHost = "127.0.0.1:" + socket.getLocalPort();
        judge = new JudgeServer(gameHost, new PrintStream(judgeLog, true, StandardCharsets.UTF_8));
        // Port 0 again picks a free port; a backlog of 0 leaves the system default.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/judgeserver/", judge::handle);
        http.start();
        Path jad = dir.resolve("test.jad");
        Files.writeString(jad, "MIDlet-1: TJ2, , MainMidlet\nMIDlet-Name: TJ2\nMIDlet-Vendor: test\nMIDlet-Version: 1.0\n"
                + "server-host: " + gameHost + "\njudge-host: 127.0.0.1:" + http.getAddress().getPort() + "\n");
        // With the system class loader the MIDlet's classes are the ones this test reads
        // (GameState and the rest); under a separate loader their statics would be other copies.
        org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", jad.toString(),
                "--resizableDevice", "240", "320", "MainMidlet" });
        // start() returns only once the game canvas is the current displayable, allowing up to 20
        // s for startup.
        waitFor(() -> GameState.canvas != null && current() == GameState.canvas, 20000);
    }

    /**
     * Null until MicroEmulator has a MIDlet access, so it is safe to poll during startup.
     */
    static Object current() {
        DisplayAccess d = display();
        return d == null ? null : d.getCurrent();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * Polls every 20 ms. It throws AssertionError so JUnit reports a failure, not an error, and a
     * condition that holds on the last check still passes.
     */
    static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    static void waitForState(int state) throws InterruptedException {
        waitFor(() -> GameState.getState() == state, 15000);
    }

    /** Presses and lets go a key of the device, for about two frames. */
    static void press(int keyCode) throws InterruptedException {
        display().keyPressed(keyCode);
        // The release comes late enough for the program's frame loop to see the key held.
        Thread.sleep(120);
        display().keyReleased(keyCode);
        Thread.sleep(220);
    }

    static void action(int gameAction) throws InterruptedException {
        // The canvas maps the game action to this device's key code, so tests don't depend on the
        // keypad layout.
        press(GameState.canvas.getKeyCode(gameAction));
    }

    static void up() throws InterruptedException { action(Canvas.UP); }
    static void down() throws InterruptedException { action(Canvas.DOWN); }
    static void left() throws InterruptedException { action(Canvas.LEFT); }
    static void right() throws InterruptedException { action(Canvas.RIGHT); }
    static void fire() throws InterruptedException { action(Canvas.FIRE); }
    static void leftSoft() throws InterruptedException { press(-6); }
    static void rightSoft() throws InterruptedException { press(-7); }

    static void tap(int x, int y) throws InterruptedException {
        display().pointerPressed(x, y);
        Thread.sleep(120);
        display().pointerReleased(x, y);
        Thread.sleep(220);
    }

    static String serverLog() {
        return serverLog.toString(StandardCharsets.UTF_8);
    }

    static String judgeLog() {
        return judgeLog.toString(StandardCharsets.UTF_8);
    }

    /** Types the texts into the first fields of the native editor Form the program opened and presses its OK command. */
    static void typeInEditor(String... texts) throws InterruptedException {
        waitFor(() -> current() instanceof javax.microedition.lcdui.Form, 5000);
        javax.microedition.lcdui.Form form = (javax.microedition.lcdui.Form) current();
        // The first texts.length items of the Form must be TextFields, or the cast throws.
        for (int i = 0; i < texts.length; i++) ((javax.microedition.lcdui.TextField) form.get(i)).setString(texts[i]);
        javax.microedition.lcdui.Command ok = null;
        // Of the commands on the current UI, the last one of type OK wins; with none, ok stays
        // null.
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            javax.microedition.lcdui.Command c = ((org.microemu.device.ui.CommandUI) ui).getCommand();
            if (c.getCommandType() == javax.microedition.lcdui.Command.OK) ok = c;
        }
        display().commandAction(ok, form);
        // Returns only after the program has closed the editor and its canvas is current again.
        waitFor(() -> current() == GameState.canvas, 5000);
        Thread.sleep(120);
    }

    /** The role list body (Config.readRoles): three slots, slot 1 holds 飞云, level 10, race 0, figure 0. */
    static final String ROLES = "byte 3\nint 0\nutf \nint 0\nbyte 0\nbyte 0\nutf \nutf \n"
            + "int 1\nutf 飞云\nint 10\nbyte 0\nbyte 0\nutf 新人\nutf \n"
            + "int 0\nutf \nint 0\nbyte 0\nbyte 0\nutf \nutf \n";

    /** The game-server frames that take a logged-in account into the world: the role list (one role, 飞云, in slot 1),
     *  and on entering, the loading screen, the own character (race 0, sex 0, level 10, energy 100/100) at (200, 200) and map 1.
     *  Tests add their own frames. */
    static final String WORLD_SCRIPT = "when 0x0001FFFF\nsend 0x8001FFFF\n" + ROLES
            + "when 0x00010003\nsend 0x80030005\nint 0\nutf 正在进入游戏\n"
            + "send 0x80040010\nint 1001\nutf 飞云\nbyte 0\nbyte 0\nshort 200\nshort 200\nint 100\nint 100\nshort 10\nbool 0\n"
            + "byte -1\nbyte -1\nutf \nbyte 1\nbyte 0\nbyte 0\nbyte 0\nshort 0\nshort 0\n"
            + "send 0x80030001\nshort 1\nutf 新手村\nbyte 0\nbyte 0\nint 0\nbyte 0\n";

    static final String USER = "tester01", PASSWORD = "secret01";

    /** From the title menu (state 3) through the login screen with an account the judge stand-in knows: to the server list (5). */
    static void login(String user, String pwd) throws InterruptedException {
        judge.accounts.put(user, pwd);
        waitForState(3);
        fire();
        waitForTitleScreen(4);
        ((InputField) GameState.currentScreen.getItems().elementAt(3)).setBuffer(new StringBuffer(user));
        ((InputField) GameState.currentScreen.getItems().elementAt(4)).setBuffer(new StringBuffer(pwd));
        // The left soft key submits the login screen once the fields hold the user and password.
        leftSoft();
        waitForState(5);
    }

    /** Waits for a title state whose screen (TitleMenuScreen's constructor) is built. */
    static void waitForTitleScreen(int state) throws InterruptedException {
        waitForState(state);
        waitFor(() -> GameState.runningScene == TitleMenuScreen.getInstance() && GameState.currentScreen != null, 5000);
    }

    /** Picks the first server: the client sends the handshake and 0x1FFFF; the role list opens role select (18). */
    static void pickServer() throws InterruptedException {
        waitForTitleScreen(5);
        fire();
        waitForState(18);
        // Waits for the role-select screen to hold more than 15 items before any key is pressed on
        // it.
        waitFor(() -> GameState.currentScreen != null && GameState.currentScreen.getItems().size() > 15, 5000);
    }

    /** From the title menu into the world (state 6, map 1, the player placed); the script must hold WORLD_SCRIPT. */
    static void enterWorld() throws InterruptedException {
        login(USER, PASSWORD);
        pickServer();
        fire();
        fire();
        waitForState(6);
        // Map 1 and the name 飞云 come from WORLD_SCRIPT's frames, so this proves they were read.
        waitFor(() -> WorldMap.getInstance().currentMapId == 1 && "飞云".equals(PlayerCharacter.getInstance().getName()), 5000);
    }

    /** Script lines of a server screen (0x80000001 [int length][screen]) from src/test/resources/social/NAME.ui. */
    static String serverScreen(String name) {
        // The path is made absolute against the JVM's working directory, the project root under
        // surefire.
        return "send 0x80000001\nlenfile " + Paths.get("src/test/resources/social", name + ".ui").toAbsolutePath() + "\n";
    }

    /** The soft-key menus (0x80010007) sent at login, for the social tests. Left: 好友 (first: an index of 1 opens the enemies), 邮件 (发送/接收), 队伍 (信息/附近), 成就;
     *  right: 任务 (已接/可接), 帮派, 社交 (好友/仇人/师徒/兄弟/情侣). */
    static final String SOCIAL_MENU = "when 0x0001FFFF\nsend 0x80010007\nbyte 0\nint 0\nbyte 7\n"
            + "utf 好友\nint 589825\nbyte 3\nutf 邮件\nint 1703986\nbyte 3\nutf 队伍\nint 721151\nbyte 3\nutf 成就\nint 3473409\nbyte 3\n"
            + "utf 任务\nint 327723\nbyte 3\nutf 帮派\nint 1638404\nbyte 3\nutf 社交\nint 3538945\nbyte 3\n";

    /** Waits for the client frame CMD (serverLog line "<- 0xCMD ...") after the given log length; returns its fields in hex. */
    static String sent(int cmd, int after) throws InterruptedException {
        String key = String.format("<- 0x%08X seq ", cmd);
        try {
            // Searching from after skips earlier frames with the same command.
            waitFor(() -> serverLog().indexOf(key, after) >= 0, 5000);
        } catch (AssertionError e) {
            throw new AssertionError("no " + key + "in\n" + serverLog().substring(after));
        }
        String log = serverLog();
        int at = log.indexOf(key, after);
        String line = log.substring(at, log.indexOf('\n', at));
        // 7 is the length of "fields ".
        return line.substring(line.indexOf("fields ") + 7);
    }

    /** The hex of fields as the client writes them (String = UTF, Long, Integer, Short, Byte), to compare with sent(). */
    static String hex(Object... fields) throws IOException {
        // DataOutputStream writes big-endian and writeUTF puts a u16 byte length before modified
        // UTF-8. For example, hex(2003, (byte) 1) is "000007d301".
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        for (Object f : fields) {
            if (f instanceof String) d.writeUTF((String) f);
            else if (f instanceof Long) d.writeLong((Long) f);
            else if (f instanceof Integer) d.writeInt((Integer) f);
            else if (f instanceof Short) d.writeShort((Short) f);
            else d.writeByte((Byte) f);
        }
        StringBuilder s = new StringBuilder();
        // Two lower-case digits per byte, the form sent() returns.
        for (byte x : b.toByteArray()) s.append(String.format("%02x", x));
        return s.toString();
    }

    /** Waits until the server screen (or a screen of the program) with this menu id is current in in-game mode 4. */
    static void waitScreen(int id) throws InterruptedException {
        // The menu id alone is not enough: the screen must also be shown in mode 4. The 200 ms
        // after lets it settle before keys arrive.
        waitFor(() -> GameState.currentScreen != null && GameState.currentScreen.getMenuId() == id && GameState.mode == 4, 5000);
        Thread.sleep(200);
    }

    static Widget widget(int i) {
        return (Widget) GameState.currentScreen.getItems().elementAt(i);
    }

    /** A key pressed and let go within one frame: what the program repeats while a key is held runs exactly once. */
    static void click(int keyCode) throws InterruptedException {
        // No pause between press and release, unlike press().
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        Thread.sleep(300);
    }

    /** Opens the focused widget's popup menu and runs the entry that many rows down. */
    static void menuEntry(int downs) throws InterruptedException {
        fire();
        for (int i = 0; i < downs; i++) down();
        fire();
    }

    /** Closes the popup of the screen's widget N if the action left it open. */
    static void closePopup(int widget) throws InterruptedException {
        Thread.sleep(300);
        if (widget(widget).paused) rightSoft();
    }

    /** From the world view or the open soft-key menu (left or right): the sub-menu of its focused entry, then that sub-menu's
     *  entry n (the menu and its sub-menu stay open from the last time). */
    static void subMenuEntry(boolean left, int n) throws InterruptedException {
        // Mode 2 means the soft-key menu is already open, so it is opened only when it isn't.
        if (GameState.mode != 2) {
            if (left) leftSoft(); else rightSoft();
        }
        waitFor(() -> GameState.mode == 2, 3000);
        MenuBuilder menu = left ? GameMenuScreen.leftMenu : GameMenuScreen.rightMenu;
        // FIRE opens the sub-menu only when it isn't already open from an earlier call.
        if (!menu.paused) fire();
        // n must be a row the sub-menu has.
        MenuBuilder sub = menu.popup;
        while (sub.index < n) down();
        while (sub.index > n) up();
        fire();
    }
}

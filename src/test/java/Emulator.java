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

    /** Starts the stand-ins (the game server with the given script) and the MIDlet. */
    static void start(String script) throws Exception {
        Path dir = Files.createTempDirectory("tj2");
        Path scriptFile = dir.resolve("test.script");
        Files.writeString(scriptFile, script);
        GameServer game = new GameServer(scriptFile, new PrintStream(serverLog, true, StandardCharsets.UTF_8));
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread serving = new Thread(() -> {
            try {
                game.serve(socket);
            } catch (IOException e) {
            }
        });
        serving.setDaemon(true);
        serving.start();
        String gameHost = "127.0.0.1:" + socket.getLocalPort();
        judge = new JudgeServer(gameHost, new PrintStream(judgeLog, true, StandardCharsets.UTF_8));
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/judgeserver/", judge::handle);
        http.start();
        Path jad = dir.resolve("test.jad");
        Files.writeString(jad, "MIDlet-1: TJ2, , MainMidlet\nMIDlet-Name: TJ2\nMIDlet-Vendor: test\nMIDlet-Version: 1.0\n"
                + "server-host: " + gameHost + "\njudge-host: 127.0.0.1:" + http.getAddress().getPort() + "\n");
        org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", jad.toString(),
                "--resizableDevice", "240", "320", "MainMidlet" });
        waitFor(() -> GameState.canvas != null && current() == GameState.canvas, 20000);
    }

    static Object current() {
        DisplayAccess d = display();
        return d == null ? null : d.getCurrent();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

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
        Thread.sleep(120);
        display().keyReleased(keyCode);
        Thread.sleep(220);
    }

    static void action(int gameAction) throws InterruptedException {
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
}

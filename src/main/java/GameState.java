import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Canvas;

public final class GameState extends Canvas implements Runnable {
    // Application properties (JAD attributes) that point the program at other servers.
    public static final String SERVER_HOST_PROPERTY = "Server-Host";
    public static final String JUDGE_HOST_PROPERTY = "Judge-Host";

    // Key and pointer flags.
    public static final int KEY_UP = 4096;
    public static final int KEY_DOWN = 8192;
    public static final int KEY_LEFT = 16384;
    public static final int KEY_RIGHT = 32768;
    public static final int KEY_FIRE = 65536;
    public static final int KEY_LEFT_SOFT = 131072;
    public static final int KEY_RIGHT_SOFT = 262144;
    public static final int KEY_TAB_LEFT = 1024;
    public static final int KEY_TAB_RIGHT = 2048;
    public static final int POINTER_PRESS = 268435456;

    public static GameState canvas;
    public static MainMidlet midlet;
    public static Scene runningScene;

    public static short screenWidth;
    public static short screenHeight;
    public static Font font;
    public static short fontHeight;
    public static short lineHeight;
    public static short buttonWidth;

    public static int frameCounter;
    public static int loadTarget;

    // state: program state (0 .. 25); mode: in-game UI mode 0..4.
    private static byte state;
    private static byte previousState;
    public static byte mode;

    // keys this frame (pressed), held down, released this frame; keys queued by the event thread and by pressKey.
    private static int pressedFlags;
    private static int heldFlags;
    private static int releasedFlags;
    private static int queuedPresses;
    private static int queuedReleases;
    private static int deviceHeld;

    public static boolean touchEnabled;
    public static short pointerX;
    public static short pointerY;

    public static PanelScreen currentScreen;
    public static Vector screenStack = new Vector();
    public static Vector panelPages = new Vector();

    public static GameDialog dialog;
    public static GameDialog dialogOverlay;
    public static byte[][] pendingMessages = new byte[0][];

    public static boolean musicOn = true;
    public static byte networkMode = 2;

    public boolean suspended;
    public boolean helpEnabled = true;
    private boolean running;
    private Thread thread;

    public GameState(MainMidlet m) {
        midlet = m;
        canvas = this;
        setFullScreenMode(true);
        screenWidth = (short) getWidth();
        screenHeight = (short) getHeight();
        touchEnabled = hasPointerEvents();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        fontHeight = (short) font.getHeight();
        lineHeight = (short) (fontHeight + 2);
        buttonWidth = (short) (font.stringWidth("返回") + 4);
    }

    public final void start() {
        if (thread == null) {
            running = true;
            setState((byte) 0);
            thread = new Thread(this);
            thread.start();
        }
        canvas.suspended = false;
    }

    public static void pause() {
        if (canvas != null) {
            canvas.suspended = true;
        }
    }

    public final void run() {
        while (running) {
            long begin = System.currentTimeMillis();
            try {
                frame();
            } catch (Exception e) {
                e.printStackTrace();
            }
            long spent = System.currentTimeMillis() - begin;
            try {
                Thread.sleep(spent < 90L ? 100L - spent : 10L);
            } catch (InterruptedException e) {
            }
        }
    }

    private void frame() {
        latchKeys();
        ++frameCounter;
        Scene scene = runningScene;
        if (scene != null) {
            scene.update();
            scene.onTick();
        }
        NetworkClient.getInstance().flushOutgoing();
        NetworkClient.getInstance().dispatchIncoming();
        repaint();
        serviceRepaints();
    }

    protected final void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        Scene scene = runningScene;
        if (scene != null) {
            scene.paint(g);
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        if (dialog != null) {
            dialog.paint(g);
        }
        if (dialogOverlay != null) {
            dialogOverlay.paint(g);
        }
    }

    // ---- program state ----

    public static void setState(byte s) {
        previousState = state;
        state = s;
    }

    public static byte getState() {
        return state;
    }

    public static byte getPreviousState() {
        return previousState;
    }

    public static void setMode(byte m) {
        mode = m;
    }

    public static byte getMode() {
        return mode;
    }

    // ---- keys ----

    public static boolean hasFlag(int mask) {
        return (pressedFlags & mask) != 0;
    }

    public static boolean isHeld(int mask) {
        return (heldFlags & mask) != 0;
    }

    public static boolean isJustReleased(int mask) {
        return (releasedFlags & mask) != 0;
    }

    public static void clearFlag(int mask) {
        pressedFlags &= ~mask;
    }

    public static void pressKey(int mask) {
        pressedFlags |= mask;
    }

    public static boolean isPointerIn(int x, int y, int w, int h) {
        return pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
    }

    private static synchronized void latchKeys() {
        pressedFlags = queuedPresses;
        releasedFlags = queuedReleases;
        heldFlags = deviceHeld | queuedPresses;
        queuedPresses = 0;
        queuedReleases = 0;
    }

    public static void setBusy(boolean busy) {
    }

    // ---- screens ----
    // ---- widgets ----
    // ---- actors ----
    // ---- world ----
    // ---- chat ----
    // ---- social ----
    // ---- items ----
    // ---- net ----
    // ---- account ----
    // the login path and client tags of this phone and channel; made once the splash has read the channel
    public static Platform platform = null;
}

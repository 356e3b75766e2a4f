import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main canvas and the program's globals.
 * Program state (setState/getState): 0 splash, 1 quit, 2 map loading, 3 title menu, 4 login, 5 server list,
 * 6 game world, 7 end of the splash, 8 about, 9/10 help, 14 network settings, 15 register, 16 change password,
 * 17 account security, 18 role select, 19 create role, 20 quick register, 21-23 bind/unbind/find password,
 * 24 game world without HUD, 25 music settings. States 3-5 and 7-25 run TitleMenuScreen, 6 and 24 GameScene.
 * In-game UI mode (mode/setMode/getMode): 0 world + HUD, 1 popup list, 2 soft-key menus, 3 chat view, 4 PanelScreen window.
 * Keys: hasFlag(mask) = pressed this frame, isHeld(mask) = held down, isJustReleased(mask) = let go this frame;
 * pressKey(mask) adds a key to the current frame.
 */
public final class GameState extends Canvas implements Runnable {
    // Application properties (JAD attributes, "host:port") that point the game server and the account
    // (judge) service at another address; unset, the code's fixed addresses stay.
    public static final String SERVER_HOST_PROPERTY = "server-host";
    public static final String JUDGE_HOST_PROPERTY = "judge-host";

    public static GameState canvas;
    public static MainMidlet midlet;
    // the Scene of the current program state
    public static Scene runningScene;

    public static short screenWidth;
    public static short screenHeight;
    public static Font font;
    public static short fontHeight;
    public static short lineHeight;
    public static short buttonWidth;

    public static int frameCounter;
    // how far the splash's loading bar may go (percent)
    public static int loadTarget;

    // title screen art
    public static Image logoImage;
    public static Image menuImage;
    public static Image selectRoleBgImage;
    public static Image createRoleImage;

    private static byte state = -1;
    private static byte previousState;
    public static byte mode;
    // the mode restored when a map change ends (state 2 -> 6/24)
    private static byte returnMode;
    public static boolean hudHidden;

    // key flags: digits 0-9 bits 0-9, * 1024 (tab left), # 2048 (tab right), 4096 up, 8192 down, 16384 left,
    // 32768 right, 65536 fire, 131072 left soft key, 262144 right soft key, 268435456 pointer press
    public static final int[] keyCodes = { 4096, 8192, 16384, 32768, 65536, 32, 2, 4, 8, 16, 64, 128, 256, 512, 2048, 1024, 1, 65536 };
    private static int pressedFlags;
    private static int heldFlags;
    private static int releasedFlags;
    private static int queuedPresses;
    private static int queuedReleases;
    private static int deviceHeld;

    public static boolean touchEnabled;
    public static short pointerX;
    public static short pointerY;

    // the current PanelScreen, the screens to go back to (PanelScreen or Vector of tab pages), the current tab pages
    public static PanelScreen currentScreen;
    public static Vector screenStack = new Vector();
    public static Vector panelPages = new Vector();

    public static GameDialog dialog;
    public static GameDialog dialogOverlay;
    // server dialogs waiting to be shown (GameDialog.processQueue)
    public static byte[][] pendingMessages = new byte[0][];

    // saved settings: music (record "musicsetup"), network mode 0 CMWAP / 1 CMNET / 2 auto (record "gamemount")
    public static boolean musicOn = true;
    public static byte networkMode = 2;

    // the row of the in-game soft-key menu that sent the last request
    public static int menuIndex;

    // a screen wider than the 240-pixel layout
    public static boolean wideLayout;
    // the click when the focus moves
    public static MusicPlayer keySound;

    // the MIDlet is paused: frames go on, the game takes no keys
    public boolean suspended;
    public boolean helpEnabled;
    // a request was sent and its reply is awaited
    private boolean busy;
    private boolean running;
    private Thread thread;
    // the splash's loading has ended
    private boolean loaded;

    public GameState(MainMidlet owner) {
        midlet = owner;
        canvas = this;
        setFullScreenMode(true);
        screenWidth = (short) getWidth();
        screenHeight = (short) getHeight();
        touchEnabled = hasPointerEvents();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        fontHeight = (short) font.getHeight();
        lineHeight = (short) (fontHeight + 2);
        // Wide enough for the two-character label plus 4 pixels.
        buttonWidth = (short) (font.stringWidth("返回") + 4);
        wideLayout = screenWidth > 240;
        keySound = MusicPlayer.getInstance();
        String host = owner.getAppProperty(SERVER_HOST_PROPERTY);
        if (host != null && host.trim().length() > 0) {
            NetworkClient.serverUrl = "socket://" + host.trim();
            NetworkClient.activeServerUrl = NetworkClient.serverUrl;
        }
        host = owner.getAppProperty(JUDGE_HOST_PROPERTY);
        if (host != null && host.trim().length() > 0) {
            Config.getInstance().judgeHost = host.trim();
        }
    }

    public final void start() {
        this.suspended = false;
        // A second call makes no new thread; it only clears suspended.
        if (this.thread == null) {
            this.running = true;
            // Set before the thread starts, so the first frame already has a scene.
            setState((byte) 0);
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    public static void pause() {
        if (canvas != null) {
            canvas.suspended = true;
        }
    }

    protected final void showNotify() {
        this.suspended = false;
    }

    protected final void sizeChanged(int w, int h) {
        screenWidth = (short) w;
        screenHeight = (short) h;
    }

    // The frame: input, the dialogs and the Scene, the network, repaint; about 100 ms, never under 90 ms.
    public final void run() {
        while (this.running) {
            long begin = System.currentTimeMillis();
            try {
                frame();
            } catch (Exception e) {
                e.printStackTrace();
            }
            long spent = System.currentTimeMillis() - begin;
            try {
                // A 30 ms frame sleeps 70 ms; one of 95 ms still sleeps 10 ms.
                Thread.sleep(spent < 90L ? 100L - spent : 10L);
            } catch (InterruptedException e) {
            }
        }
    }

    private void frame() {
        // Keys are latched first so every step of the frame sees the same snapshot.
        latchKeys();
        DebugLog.deliver();
        ++frameCounter;
        // loaded is set on the loading thread. The state change is made here on the frame thread,
        // and only from the splash.
        if (this.loaded && state == 0) {
            this.loaded = false;
            setState((byte) 7);
        }
        if (dialogOverlay != null) {
            // The overlay reads keys but leaves them for the dialog and the scene.
            dialogOverlay.handleInput();
        }
        if (dialog != null) {
            dialog.handleInput();
            // A dialog takes the frame's keys; clearing them keeps the scene under it from acting
            // on the same press.
            clearKeys();
        } else if (state == 6 || state == 24) {
            // Queued server dialogs open only in the world states and only while no dialog is
            // showing.
            GameDialog.processQueue();
        }
        // Read once: if update sets another state, this frame still finishes with the old scene.
        Scene scene = runningScene;
        if (state == 2) {
            updateLoading();
        } else if (scene != null) {
            // the scene's soft-key step (onTick) runs from the focused widget's update (Widget.update), once a frame
            scene.update();
        }
        // Sent after the scene so its packets leave this frame; replies are handled before the
        // repaint.
        NetworkClient.getInstance().flushOutgoing();
        NetworkClient.getInstance().dispatchIncoming();
        repaint();
        serviceRepaints();
    }

    protected final void paint(Graphics g) {
        // Each layer may narrow the clip, so it is reset between layers. The dialog is painted
        // last, on top.
        g.setClip(0, 0, screenWidth, screenHeight);
        Scene scene = runningScene;
        if (state == 2) {
            paintLoading(g);
        } else if (scene != null) {
            scene.paint(g);
            // Only title-menu scenes get the current PanelScreen painted here.
            if (scene instanceof TitleMenuScreen) {
                paintScreen(g);
            }
        }
        g.setClip(0, 0, screenWidth, screenHeight);
        if (dialogOverlay != null) {
            dialogOverlay.paint(g);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
        if (dialog != null) {
            dialog.paint(g);
        }
    }

    // paints the current PanelScreen
    public final void paintScreen(Graphics g) {
        if (currentScreen != null) {
            currentScreen.paint(g);
            g.setClip(0, 0, screenWidth, screenHeight);
        }
    }

    // Loads the saved settings and the title art; runs on the splash's thread. When the splash's bar
    // has had time to fill, goes on to the title menu.
    public final void loadResources() {
        // Frames are counted from here: 96 frames is about 9.6 s at the 100 ms frame.
        int start = frameCounter;
        loadTarget = 20;
        // the splash has read the channel (JarSrc)
        platform = new Platform(Config.fromChannel);
        reload();
        loadTarget = 50;
        logoImage = AppUtils.loadImage("/ui_t4_pic/logo.png");
        menuImage = AppUtils.loadImage("/ui_t4_pic/menu.png");
        // the characters' part tables and part images (the world's actors draw from them)
        Character.loadNpcData();
        PlayerCharacter.loadRefImages();
        loadTarget = 100;
        while (this.running && frameCounter - start < 96) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }
        // frame() sees this and moves to state 7, which goes on to the title menu.
        this.loaded = true;
    }

    // reads the saved settings again: music ("musicsetup"), network mode ("gamemount")
    public static void reload() {
        byte[] saved = AppUtils.readRecord("musicsetup");
        if (saved != null && saved.length > 0) {
            // Only the value 1 turns music on. A missing or empty record keeps the current
            // setting.
            musicOn = saved[0] == 1;
        }
        saved = AppUtils.readRecord("gamemount");
        if (saved != null && saved.length > 0) {
            networkMode = saved[0];
        }
    }

    // the canvas runs in full-screen mode: screens laid out for the whole screen take its size
    public static boolean isFullScreen() {
        return true;
    }

    // == map loading screen (state 2): the tip sent with the map, then the map fades in ==

    private static void updateLoading() {
        WorldMap map = WorldMap.getInstance();
        // Fire or left soft key.
        if (hasFlag(196608)) {
            map.confirmPressed = true;
        }
        map.updateFade();
        // updateFade may have left state 2; the flag is cleared so the press does not carry into
        // the next loading.
        if (state != 2) {
            map.confirmPressed = false;
        }
    }

    private static void paintLoading(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        String[] lines = WorldMap.pendingText;
        if (lines != null) {
            g.setFont(font);
            g.setColor(16777215);
            // The subtraction binds before the shift: 320 pixels high with 3 lines of 18 gives
            // (320 - 54) >> 1 = 133. Anchor 17 is HCENTER | TOP.
            int y = screenHeight - lines.length * lineHeight >> 1;
            for (int i = 0; i < lines.length; ++i) {
                g.drawString(lines[i], screenWidth >> 1, y + i * lineHeight, 17);
            }
        }
    }

    // == program state ==

    public static void setState(byte newState) {
        // Written even when the state does not change, and before the switch, so nested setState
        // calls see it.
        previousState = state;
        state = newState;
        switch (newState) {
            case 0:
                runningScene = new SplashScreen();
                break;
            case 1:
                // The run loop ends after the current frame.
                canvas.running = false;
                midlet.notifyDestroyed();
                break;
            case 2:
                // State 2 keeps the old runningScene; frame() and paint() route to updateLoading
                // and paintLoading instead.
                break;
            case 6:
            case 24:
                hudHidden = newState == 24;
                mode = returnMode;
                // A running GameScene is kept, so coming back from map loading keeps the world.
                if (!(runningScene instanceof GameScene)) {
                    runningScene = new GameScene();
                }
                break;
            case 7:
                // 7 passes straight on to 3, and getPreviousState then reports 7.
                setState((byte) 3);
                break;
            default:
                // the new screen's constructor may read the screen it replaces (help text reads the help list)
                PanelScreen replaced = currentScreen;
                Scene scene = new TitleMenuScreen();
                // Cleared only if the new screen's constructor set no screen of its own.
                if (currentScreen == replaced) {
                    currentScreen = null;
                }
                screenStack.removeAllElements();
                panelPages = new Vector();
                // its constructor may have gone on to another state
                if (state == newState) {
                    runningScene = scene;
                }
                break;
        }
    }

    public static byte getState() {
        return state;
    }

    public static byte getPreviousState() {
        return previousState;
    }

    public static void setMode(byte newMode) {
        mode = newMode;
    }

    public static byte getMode() {
        return mode;
    }

    public static void setReturnMode(byte newMode) {
        returnMode = newMode;
    }

    // a map change is under way: the in-game mode is kept
    public static boolean isTransitioning() {
        return state == 2 || WorldMap.getInstance().transitionPending;
    }

    // the chat view and its screen have run their frame: the scene is drawn again
    public static void updateScene() {
        canvas.repaint();
    }

    public static void exit() {
        setState((byte) 1);
    }

    // 103 -> "1.0.3"
    public static String getVersion(int version) {
        // Only the last two digits are split: 1234 gives "12.3.4".
        return new StringBuffer().append(version / 100).append('.').append(version / 10 % 10).append('.').append(version % 10).toString();
    }

    // == screen stack ==

    public static void pushScreen(Object screen) {
        screenStack.addElement(screen);
    }

    // leaves the current tab pages (before another screen becomes current)
    public static void clearScreen() {
        panelPages = new Vector();
    }

    // closes every window and goes back to the world
    public static void closeScreen() {
        currentScreen = null;
        screenStack.removeAllElements();
        panelPages = new Vector();
        mode = 0;
    }

    // leaves the game world: 0 keeps the connection (role select), 1 drops it and goes back to the title menu
    public static void closeScreen(byte toTitle) {
        closeScreen();
        GameDialog.clearQueue();
        dialogOverlay = null;
        BattleManager.getInstance().reset();
        ScreenManager.getInstance().reset();
        if (toTitle == 1) {
            // Only mode 1 drops the connection; mode 0 stays connected and in the current state.
            NetworkClient.getInstance().close();
            setState((byte) 3);
        }
    }

    // == busy ==

    public static void setBusy(boolean waiting) {
        canvas.busy = waiting;
        if (!waiting) {
            // requestedTab is reset whenever a wait ends.
            requestedTab = -1;
        }
    }

    public static boolean isBusy() {
        return canvas.busy;
    }

    // == keys and pointer ==

    public static boolean hasFlag(int mask) {
        return (pressedFlags & mask) != 0;
    }

    public static boolean isHeld(int mask) {
        return (heldFlags & mask) != 0;
    }

    public static boolean isJustReleased(int mask) {
        return (releasedFlags & mask) != 0;
    }

    public static void pressKey(int mask) {
        pressedFlags |= mask;
        heldFlags |= mask;
    }

    public static void clearFlag(int mask) {
        pressedFlags &= ~mask;
        heldFlags &= ~mask;
    }

    // drops every key of this frame
    public static void clearKeys() {
        pressedFlags = 0;
        // A key still down is held again at the next latch, which rebuilds held from deviceHeld.
        heldFlags = 0;
        releasedFlags = 0;
    }

    public static boolean isPointerIn(int x, int y, int w, int h) {
        // Half-open: a box at x with width w takes x to x + w - 1.
        return pointerX >= x && pointerX < x + w && pointerY >= y && pointerY < y + h;
    }

    /**
     * static synchronized locks GameState.class, the same lock as the key and pointer handlers, so
     * each event lands wholly in this frame or the next.
     */
    private static synchronized void latchKeys() {
        pressedFlags = queuedPresses;
        releasedFlags = queuedReleases;
        // A press and release inside one frame still counts as held for that frame.
        heldFlags = deviceHeld | queuedPresses;
        queuedPresses = 0;
        queuedReleases = 0;
    }

    private int toFlag(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            // KEY_NUM0..KEY_NUM9 are consecutive codes: digit n gives bit n, so '5' gives 32.
            return 1 << (keyCode - KEY_NUM0);
        }
        switch (keyCode) {
            case KEY_STAR:
                return 1024;
            case KEY_POUND:
                return 2048;
            // Handset soft-key codes (-6/-21 left, -7/-22 right) are matched before getGameAction.
            case -6:
            case -21:
                return 131072;
            case -7:
            case -22:
                return 262144;
            default:
                break;
        }
        int action = 0;
        try {
            // getGameAction may throw IllegalArgumentException for a code it does not know; that
            // counts as no action.
            action = getGameAction(keyCode);
        } catch (Exception e) {
        }
        switch (action) {
            case UP:
                return 4096;
            case DOWN:
                return 8192;
            case LEFT:
                return 16384;
            case RIGHT:
                return 32768;
            case FIRE:
                return 65536;
            default:
                return 0;
        }
    }

    protected final void keyPressed(int keyCode) {
        int flag = toFlag(keyCode);
        synchronized (GameState.class) {
            // An unmapped key gives flag 0 and changes nothing.
            queuedPresses |= flag;
            deviceHeld |= flag;
        }
    }

    protected final void keyReleased(int keyCode) {
        int flag = toFlag(keyCode);
        synchronized (GameState.class) {
            queuedReleases |= flag;
            deviceHeld &= ~flag;
        }
    }

    protected final void pointerPressed(int x, int y) {
        synchronized (GameState.class) {
            pointerX = (short) x;
            pointerY = (short) y;
            queuedPresses |= 268435456;
            deviceHeld |= 268435456;
        }
    }

    protected final void pointerDragged(int x, int y) {
        pointerX = (short) x;
        pointerY = (short) y;
    }

    protected final void pointerReleased(int x, int y) {
        synchronized (GameState.class) {
            pointerX = (short) x;
            pointerY = (short) y;
            queuedReleases |= 268435456;
            deviceHeld &= ~268435456;
        }
    }

    // ---- screens ----

    // builds the screen of a /ui/NAME.ui resource (the format is written in UiParser) and makes it current
    public static void loadUi(String path) {
        showScreen(UiParser.parseScreen(AppUtils.readResourceBytes(path)));
    }

    // makes a built screen (a .ui file or a screen the server sent) current; the screen or tab pages it covers wait on the back stack
    public static void showScreen(PanelScreen screen) {
        if (currentScreen != null) {
            // When the current screen is a tab page, the whole panelPages Vector is pushed so
            // going back restores the tab set. clearScreen then starts a new Vector, so the pushed
            // one is left as it was.
            pushScreen(panelPages.contains(currentScreen) ? (Object) panelPages : currentScreen);
        }
        clearScreen();
        currentScreen = screen;
        // hints are on while a screen opens: one whose id is a help key shows its newbie hint, once a role (PanelScreen.handleKey)
        canvas.helpEnabled = true;
        screen.handleKey(screen.getMenuId());
    }

    // ---- widgets ----
    // widget art: ornament arrow, tab bar (tab, its arrows), title and soft-key bars, frame corners,
    // option marks, digits, icon sheets, list-row images, the role slot pedestal and shadow
    public static Image arrowImage = AppUtils.loadImage("/ui_t4_pic/arrow.png");
    public static Image tabImage = AppUtils.loadImage("/ui_t4_pic/tab.png");
    public static Image leftArrow = AppUtils.loadImage("/ui_t4_pic/tab_left.png");
    public static Image rightArrow = AppUtils.loadImage("/ui_t4_pic/tab_right.png");
    public static Image titleBarImage = AppUtils.loadImage("/ui_t4_pic/title_bar.png");
    public static Image listBarImage = AppUtils.loadImage("/ui_t4_pic/list_bar.png");
    public static TileSet arrowSprite = new TileSet("/ui_t4_pic/page_arrow.png", 7, 9);
    public static Image frameImage = AppUtils.loadImage("/ui_t4_pic/frame_corner.png");
    public static Image panelFrameOverlay = AppUtils.loadImage("/ui_t4_pic/row_corner.png");
    public static Image checkedImage = AppUtils.loadImage("/ui_t4_pic/checked.png");
    public static Image uncheckedImage = AppUtils.loadImage("/ui_t4_pic/unchecked.png");
    public static TileSet digitTiles = new TileSet("/ui_t4_pic/num.png", 6, 8);
    public static TileSet scrollTiles = new TileSet("/ui_t4_pic/scroll.png", 6, 6);
    public static TileSet iconTiles = new TileSet("/ui_t4_pic/icons.png", 14, 14);
    public static TileSet bigIconTiles = new TileSet("/ui_t4_pic/big_icons.png", 20, 20);
    public static TileSet slotTiles = new TileSet("/ui_t4_pic/race.png", 32, 32);
    public static TileSet levelIcon = new TileSet("/ui_t4_pic/lv.png", 14, 8);
    public static Image starImage = AppUtils.loadImage("/ui_t4_pic/star.png");
    public static Image lockImage = AppUtils.loadImage("/ui_t4_pic/lock.png");
    public static Image blankIcon = AppUtils.loadImage("/ui_t4_pic/blank.png");
    public static TileSet rowIcons = new TileSet("/ui_t4_pic/row_icons.png", 12, 12);
    public static TileSet iconSheet = new TileSet("/ui_t4_pic/list_icons.png", 12, 12);
    public static Image markerImage = AppUtils.loadImage("/ui_t4_pic/marker.png");
    public static Image dividerImage = AppUtils.loadImage("/ui_t4_pic/divider.png");
    public static Image emptySlotImage = AppUtils.loadImage("/ui_t4_pic/empty_slot.png");
    public static TileSet iconSprite = new TileSet("/special/face.png", 16, 13);
    public static Image firstKindImage = AppUtils.loadImage("/ui_t4_pic/kind1.png");
    public static Image secondKindImage = AppUtils.loadImage("/ui_t4_pic/kind2.png");
    public static Image thirdKindImage = AppUtils.loadImage("/ui_t4_pic/kind3.png");
    public static Image fourthKindImage = AppUtils.loadImage("/ui_t4_pic/kind4.png");
    public static Image roleBaseImage = AppUtils.loadImage("/ui_t4_pic/role_base.png");
    public static Image roleShadowImage = AppUtils.loadImage("/ui_t4_pic/role_shadow.png");
    // the cursor turning under an empty role slot (group 0 of the effect animation)
    public static ActorView cursorView = new ActorView(Animation.load("/special/effect.ani"), (short) 0, (short) 0, (byte) 123, (byte) 0, (short) 0);
    // backgrounds: title-bar caps and fill, tiled textures (panel, banner), icon frame bar,
    // selected-tab images (widths 35, 17, 41, 28), coin popup, scroll arrow ornament
    public static Image leftCap = AppUtils.loadImage("/ui_t4_pic/title_cap.png");
    public static Image innerEdge = AppUtils.loadImage("/ui_t4_pic/title_edge.png");
    public static Image titleFill = AppUtils.loadImage("/ui_t4_pic/title_fill.png");
    public static Image textureImage = AppUtils.loadImage("/ui_t4_pic/texture.png");
    public static Image banner = AppUtils.loadImage("/ui_t4_pic/banner.png");
    public static Image barImage = AppUtils.loadImage("/ui_t4_pic/bar.png");
    public static Image barEdgeImage = AppUtils.loadImage("/ui_t4_pic/bar_edge.png");
    public static Image tab35Image = AppUtils.loadImage("/ui_t4_pic/tab35.png");
    public static Image tab17Image = AppUtils.loadImage("/ui_t4_pic/tab17.png");
    public static Image tab41Image = AppUtils.loadImage("/ui_t4_pic/tab41.png");
    public static Image tab28Image = AppUtils.loadImage("/ui_t4_pic/tab28.png");
    public static Image coin = AppUtils.loadImage("/ui_t4_pic/coin.png");
    public static Image coinShine = AppUtils.loadImage("/ui_t4_pic/coin_shine.png");
    public static Image scrollArrow = AppUtils.loadImage("/ui_t4_pic/scroll_arrow.png");
    // ---- actors ----
    // the shadow under every actor; height of the name label over an actor's head
    public static javax.microedition.lcdui.Image shadowImage = AppUtils.loadImage("/ui_t4_pic/shadow.png");
    public static int labelBaseY = 12;
    // the selection marker under the target: group 0 friendly, group 1 hostile
    public static Animation markAnimation = Animation.load("/special/mark.ani");
    // names not shown (0 = shown) of other players, of NPCs, of monsters and bosses
    public static byte hideNames = 0;
    public static byte hideTitles = 0;
    public static byte hideBubbles = 0;
    // combat text over the creatures (AnimatedSprite.drawEffects): digit strips 0-3, 5, 8, 9 and the single
    // images 7, 10, 12 of effect types 1, 3 and 4; /ui_t4_pic/num<i>.png, digits 9x12
    public static TileSet[] combatTextTiles = new TileSet[13];
    // icons of the gatherables by the icon byte of their add packet, /ui_t4_pic/gather<i>.png
    public static javax.microedition.lcdui.Image[] gatherIcons = new javax.microedition.lcdui.Image[8];
    static {
        // One entry for each array slot: num0..num12 and gather0..gather7.
        for (int i = 0; i < combatTextTiles.length; i++) {
            combatTextTiles[i] = new TileSet("/ui_t4_pic/num" + i + ".png", 9, 12);
        }
        for (int i = 0; i < gatherIcons.length; i++) {
            gatherIcons[i] = AppUtils.loadImage("/ui_t4_pic/gather" + i + ".png");
        }
    }
    // ---- world ----
    // HUD switches: NPC quest marks over the head (0) or beside the name, the short bottom bar,
    // other players' effects not shown (display settings)
    public static byte npcMarkMode = 0;
    public static boolean compactLayout = false;
    public static byte playerEffectsOff = 0;
    // 1: only team members are picked as player targets
    public static byte filterMode = 0;
    // texture behind the portal names and the map banner; NPC quest marks, their minimap marks,
    // the two-frame pending-message icon
    public static javax.microedition.lcdui.Image panelTexture = AppUtils.loadImage("/ui_t4_pic/panel.png");
    public static TileSet npcMarkSprite = new TileSet("/ui_t4_pic/npc_mark.png", 12, 14);
    public static TileSet minimapMarkSprite = new TileSet("/ui_t4_pic/map_mark.png", 7, 7);
    public static TileSet messageSprite = new TileSet("/ui_t4_pic/message.png", 16, 16);
    // map animations and portals; skill effects and the level-up flash (group 0)
    public static Animation effectAnimation = Animation.load("/special/effect.ani");
    public static Animation skillAnimation = Animation.load("/special/skill.ani");
    // the pets' animation (server 0x8001000D, saved as "petDatas")
    public static Animation petAnimation = null;

    // a map has been read (3/1): the loading screen (state 2) fades into it
    public static void onMapLoaded() {
        setState((byte) 2);
    }
    // ---- chat ----
    // the second frame of the animated chat emoticons #0..#29 (the first is iconSprite, /special/face.png; ChatChannel.charFrames picks the frame)
    public static TileSet altIconSprite = new TileSet("/special/face2.png", 16, 13);
    // display settings (显示设置 0x60020, record "showsetup<id>"): levelA is the preset (0..2) or 3 = custom options levelB..levelF
    public static short levelBase;
    public static byte levelA;
    public static byte levelB;
    public static byte levelC;
    public static byte levelD;
    public static byte levelE;
    public static byte levelF;
    // traffic settings (流量设置 0x60026, record "netsetup<id>"): netA is the preset (0..1) or 2 = custom options netB..netE
    public static byte netA;
    public static byte netB;
    public static byte netC;
    public static byte netD;
    public static byte netE;

    public static void setLevelA(byte level) {
        levelA = level;
        // A preset below 3 copies into every custom option; 3 keeps the custom values.
        if (level < 3) {
            levelB = levelC = levelD = levelE = levelF = level;
        }
    }

    public static void setNetA(byte level) {
        netA = level;
        // A preset below 2 copies into every option; 2 keeps the custom values.
        if (level < 2) {
            netB = netC = netD = netE = level;
        }
    }

    // ---- social ----
    // the team overlay (TeamPanel): member faces by face id, small class icons of the compact list (5 = offline),
    // the list numbers, the level digits over a member's face and on the target card, the flashing team-sync
    // hint (frames 0 and 2) drawn above the HUD bar
    public static TileSet faceSprite = new TileSet("/ui_t4_pic/team_face.png", 21, 25);
    public static TileSet smallIconSprite = new TileSet("/ui_t4_pic/team_class.png", 9, 9);
    public static TileSet indexDigitSprite = new TileSet("/ui_t4_pic/team_num.png", 5, 7);
    public static TileSet teamLevelSprite = new TileSet("/ui_t4_pic/team_level.png", 6, 8);
    public static TileSet targetLevelSprite = new TileSet("/ui_t4_pic/target_level.png", 6, 8);
    public static TileSet hintSprite = new TileSet("/ui_t4_pic/team_hint.png", 16, 16);
    public static TileSet hintFrameSprite = new TileSet("/ui_t4_pic/team_hint_frame.png", 16, 16);
    // ---- items ----
    // icon sheets (14x14) shared by the HUD, the grids and the dialogs (the HUD draws skills from itemTiles and
    // items and function keys from skillTiles, as the callers name them); the small level digits
    public static TileSet itemTiles = new TileSet("/ui_t4_pic/item_icons.png", 14, 14);
    public static TileSet skillTiles = new TileSet("/ui_t4_pic/skill_icons.png", 14, 14);
    public static TileSet levelDigits = new TileSet("/ui_t4_pic/level_num.png", 6, 8);
    // the HUD (HotkeyPanel): soft-key bar, shade over a waiting or greyed slot, the four-frame cooldown-end flash,
    // the key labels of the slots (0..11), slot corners, buff icons (AnimatedSprite.buffIds)
    public static javax.microedition.lcdui.Image bottomBarImage = AppUtils.loadImage("/ui_t4_pic/bottom_bar.png");
    public static javax.microedition.lcdui.Image slotShade = AppUtils.loadImage("/ui_t4_pic/slot_shade.png");
    public static TileSet slotFlashTiles = new TileSet("/ui_t4_pic/slot_flash.png", 14, 14);
    public static TileSet slotKeyTiles = new TileSet("/ui_t4_pic/slot_keys.png", 18, 18);
    public static TileSet slotCorners = new TileSet("/ui_t4_pic/slot_corner.png", 16, 16);
    public static TileSet buffIcons = new TileSet("/ui_t4_pic/buff_icons.png", 10, 10);
    // status frames (left: HP and MP bars; right: the energy bar), the orb under the level, HP/MP/energy fills,
    // the low-HP warning corner, the energy cap, the full-energy blink
    public static TileSet[] statusBars = {new TileSet("/ui_t4_pic/status_left.png", 40, 45), new TileSet("/ui_t4_pic/status_right.png", 44, 59)};
    public static TileSet orbFrame = new TileSet("/ui_t4_pic/orb.png", 40, 25);
    public static TileSet levelFrame = new TileSet("/ui_t4_pic/level_frame.png", 20, 10);
    public static TileSet hpBar = new TileSet("/ui_t4_pic/hp_bar.png", 14, 36);
    public static TileSet mpBar = new TileSet("/ui_t4_pic/mp_bar.png", 14, 36);
    public static TileSet energyBar = new TileSet("/ui_t4_pic/energy_bar.png", 6, 30);
    public static TileSet lowHpIcon = new TileSet("/ui_t4_pic/low_hp.png", 20, 23);
    public static TileSet energyCap = new TileSet("/ui_t4_pic/energy_cap.png", 10, 6);
    public static TileSet blinkIcon = new TileSet("/ui_t4_pic/energy_blink.png", 16, 16);
    // the state panel (EquipCommandHandler.getStatusEffects bits) and its icons
    public static TileSet panelFrame = new TileSet("/ui_t4_pic/state_panel.png", 50, 40);
    public static TileSet statusIcon0 = new TileSet("/ui_t4_pic/state0.png", 10, 10);
    public static TileSet statusIcon1 = new TileSet("/ui_t4_pic/state1.png", 10, 10);
    public static TileSet statusIcon2 = new TileSet("/ui_t4_pic/state2.png", 10, 10);
    public static TileSet statusIcon3 = new TileSet("/ui_t4_pic/state3.png", 10, 10);
    public static TileSet statusIcon4 = new TileSet("/ui_t4_pic/state4.png", 10, 10);
    public static TileSet statusIcon5 = new TileSet("/ui_t4_pic/state5.png", 10, 10);
    public static TileSet statusIcon6 = new TileSet("/ui_t4_pic/state6.png", 10, 10);
    public static TileSet statusIcon8 = new TileSet("/ui_t4_pic/state8.png", 10, 10);
    public static TileSet statusIcon10 = new TileSet("/ui_t4_pic/state10.png", 10, 10);
    // the hotkeys as they were when the set-up screen opened (HotkeyPanel.encodeSlots)
    public static String hotkeyBackup = null;
    // ---- net ----
    // the tab whose page was asked for (AppUtils.handleSelection, the role pages); -1 = none, cleared when the wait ends
    public static byte requestedTab = -1;
    // the screen a "please wait" warning covers
    public static PanelScreen lastPanel;
    // the game server's socket is open
    public static boolean connected = false;

    // draws the waiting screen at once, before a request goes out
    public static void refreshScreen() {
        canvas.repaint();
        // serviceRepaints waits for the paint, so the waiting screen shows before the caller's
        // request goes out.
        canvas.serviceRepaints();
    }

    // the server could not be reached: the wait ends and the program goes back to the given state
    public static void showError(byte backState) {
        setBusy(false);
        // The wait ends before the state change, so the new state starts with busy cleared.
        setState(backState);
    }
    // ---- account ----
    // the login path and client tags of this phone and channel; made once the splash has read the channel
    public static Platform platform = null;
    // role select: a choice was confirmed; create role: the new role's name went out and its reply is awaited
    public static boolean roleSelectConfirmed = false;
    public static boolean creatingRole = false;
    // the traffic options sent right after entering the game (0x60027)
    public static byte enterGameParam1;
    public static byte enterGameParam2;
    public static byte enterGameParam3;
    public static byte enterGameParam4;

    // the name of the role that enters the game
    public static void setPlayerName(String name) {
        PlayerCharacter.getInstance().setName(name);
    }
    // ---- login ----
    // the client ships no pets' animation: until the server's (0x8001000D, "petDatas") is read, one with no frames (version 0)
    static {
        // Static initialisers run in text order. This block must stay after petAnimation's "=
        // null" initialiser, which would otherwise overwrite it.
        petAnimation = new Animation();
        petAnimation.frames = new javax.microedition.lcdui.Image[0];
    }
}

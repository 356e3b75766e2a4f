/*
 * Drives the title sequence of an emulated game started with an empty server script: the splash
 * screen and load bar, the seven-entry title menu, and the about, help, network and music screens,
 * then quitting. The tests run in name order on one session, and each returns to the title menu
 * (state 3) except the last, which quits. The open helper reaches a menu entry by RIGHT presses.
 * titleIndex reads the private static selectedIndex by reflection to check where the cursor is.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 1-3: start, the title menu and its screens (about, help, network, music), quitting. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {

    /**
     * Captured in the setup right after start, while the splash may still be running. The first
     * test then only asserts it.
     */
    static boolean splashSeen;

    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start("");
        // The state is checked at once, since the splash gives way to the title menu as soon as
        // loading ends.
        splashSeen = GameState.runningScene instanceof SplashScreen && GameState.getState() == 0;
    }

    static Widget el(int i) {
        return (Widget) GameState.currentScreen.getItems().elementAt(i);
    }

    /** From the title menu, moves the icon cursor to entry i by RIGHT presses and opens it. */
    static void open(int i, int state) throws Exception {
        // Presses RIGHT at most seven times, one full turn of the menu, and the assert fails if
        // entry i never comes up. For example, going from index 5 to index 3 takes five presses:
        // 6, 0, 1, 2, 3.
        Emulator.waitForState(3);
        for (int n = 0; n < 7 && titleIndex() != i; n++) {
            Emulator.right();
        }
        assertEquals(i, titleIndex());
        Emulator.fire();
        Emulator.waitForState(state);
    }

    static int titleIndex() throws Exception {
        java.lang.reflect.Field f = TitleMenuScreen.class.getDeclaredField("selectedIndex");
        f.setAccessible(true);
        // getByte(null) reads a static field, and it requires the field to be declared as a byte.
        return f.getByte(null);
    }

    @Test
    public void a_startShowsTheSplashAndItsBarThenTheTitleMenu() throws Exception {
        assertTrue(splashSeen);
        Emulator.waitFor(() -> GameState.loadTarget == 100, 15000);
        Emulator.waitFor(() -> GameState.getState() == 3 && GameState.runningScene instanceof TitleMenuScreen, 15000);
        // The title menu is drawn without a current screen, so currentScreen is null there.
        assertNull(GameState.currentScreen);
        assertNotNull(GameState.platform);
    }

    @Test
    public void b_leftAndRightWrapRoundTheSevenEntries() throws Exception {
        int start = titleIndex();
        Emulator.left();
        // LEFT wraps from the first entry to the last: from 0 it gives (0+6)%7 = 6. Two RIGHT
        // presses after that give (0+1)%7 = 1.
        assertEquals((start + 6) % 7, titleIndex());
        Emulator.right();
        Emulator.right();
        assertEquals((start + 1) % 7, titleIndex());
    }

    @Test
    public void c_aboutShowsItsTextAndBackReturns() throws Exception {
        open(5, 8);
        assertTrue(((Tooltip) el(3)).getText().indexOf("青石游戏") >= 0);
        Emulator.rightSoft();
        Emulator.waitForState(3);
        assertNull(GameState.currentScreen);
    }

    @Test
    public void d_helpListOpensTheChosenTextAndBackKeepsTheChoice() throws Exception {
        open(4, 9);
        ItemListPanel topics = (ItemListPanel) el(3);
        assertEquals(3, topics.items.size());
        Emulator.down();
        assertEquals(1, topics.selectedIndex);
        Emulator.fire();
        Emulator.waitForState(10);
        assertEquals("游戏规则", ((MenuItem) el(0)).title);
        assertTrue(((Tooltip) el(3)).getText().length() > 0);
        Emulator.rightSoft();
        Emulator.waitForState(9);
        // Going back to the help list (state 9) keeps the chosen topic at index 1.
        assertEquals(1, ((ItemListPanel) el(3)).selectedIndex);
        Emulator.rightSoft();
        Emulator.waitForState(3);
    }

    @Test
    public void e_aTapPicksAnEntryAndASecondTapOpensIt() throws Exception {
        // Java's minus binds tighter than >>, so this centres the logo and then adds the offset.
        // For example, a 240-pixel screen and a 176-pixel logo give 32 + 119 = 151.
        int x = (GameState.screenWidth - GameState.logoImage.getWidth() >> 1) + 108 + 11;
        int y = (GameState.screenHeight - GameState.logoImage.getHeight() >> 1) + 217 + 30;
        Emulator.tap(x, y);
        // The first tap only moves the cursor to entry 3 and stays in state 3. The second tap on
        // the same spot opens that entry (state 14).
        assertEquals(3, titleIndex());
        assertEquals(3, GameState.getState());
        Emulator.tap(x, y);
        Emulator.waitForState(14);
        Emulator.rightSoft();
        Emulator.waitForState(3);
    }

    @Test
    public void f_networkModeIsSavedAndShownAgain() throws Exception {
        open(3, 14);
        OptionList modes = (OptionList) el(3);
        byte before = modes.selectedIndex;
        assertEquals(GameState.networkMode, before);
        // The choice is the entry one to the left, or entry 1 when the first entry is selected.
        // For example, 0 gives RIGHT to 1, and 2 gives LEFT to 1.
        byte chosen = (byte) (before == 0 ? 1 : before - 1);
        if (before == 0) {
            Emulator.right();
        } else {
            Emulator.left();
        }
        Emulator.fire();
        assertEquals(chosen, modes.selectedIndex);
        Emulator.rightSoft();
        Emulator.waitForState(3);
        // The mode is saved as the first byte of the "gamemount" record.
        assertEquals(chosen, AppUtils.readRecord("gamemount")[0]);
        assertEquals(chosen, GameState.networkMode);
        // The title cursor still rests on entry 3, so FIRE reopens the network screen, which must
        // show the saved choice.
        Emulator.fire();
        Emulator.waitForState(14);
        assertEquals(chosen, ((OptionList) el(3)).selectedIndex);
        // Overwrites the field so that only reading the record back on reload can restore the
        // chosen value.
        GameState.networkMode = 9;
        GameState.reload();
        assertEquals(chosen, GameState.networkMode);
    }

    @Test
    public void g_musicTabSwitchesOffAndIsSaved() throws Exception {
        // Carries on from the network screen left open by f: key 2 switches to the music tab
        // (state 25), and key 1 later switches back.
        Emulator.press(Canvas.KEY_NUM2);
        Emulator.waitForState(25);
        OptionList music = (OptionList) el(3);
        assertEquals(GameState.musicOn ? 0 : 1, music.selectedIndex);
        Emulator.right();
        Emulator.fire();
        Emulator.rightSoft();
        Emulator.waitForState(3);
        assertFalse(GameState.musicOn);
        // With music off, the "musicsetup" record's first byte is 0.
        assertEquals(0, AppUtils.readRecord("musicsetup")[0]);
        Emulator.fire();
        Emulator.waitForState(14);
        Emulator.press(Canvas.KEY_NUM2);
        Emulator.waitForState(25);
        assertEquals(1, ((OptionList) el(3)).selectedIndex);
        Emulator.press(Canvas.KEY_NUM1);
        Emulator.waitForState(14);
        Emulator.rightSoft();
        Emulator.waitForState(3);
    }

    @Test
    public void z_quitDestroysTheMidlet() throws Exception {
        open(6, 1);
        Emulator.waitFor(() -> MIDletBridge.getMIDletContext() == null || MIDletBridge.getMIDletContext().isLauncher(), 5000);
        // The frame counter stays the same over 400 ms once the MIDlet is gone, which shows the
        // game loop has stopped.
        int frames = GameState.frameCounter;
        Thread.sleep(400);
        assertEquals(frames, GameState.frameCounter);
    }
}

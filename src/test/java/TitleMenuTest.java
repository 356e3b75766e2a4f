import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1-3: start, the title menu and its screens, quitting. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleMenuTest {

    @BeforeClass
    public static void startMidlet() throws Exception {
        Emulator.start("");
    }

    @Test
    public void a_startShowsTheSplashThenTheTitleMenu() throws Exception {
        assertTrue(GameState.runningScene instanceof SplashScreen || GameState.getState() == 3);
        Emulator.waitForState(3);
        assertTrue(GameState.runningScene instanceof TitleMenuScreen);
        assertNotNull(GameState.platform);
    }

    @Test
    public void b_entriesOpenTheirScreensAndBackReturns() throws Exception {
        Emulator.right();
        Emulator.right();
        Emulator.right();
        Emulator.right();
        Emulator.right();
        Emulator.fire();
        Emulator.waitForState(8);
        assertNotNull(GameState.currentScreen);
        Emulator.rightSoft();
        Emulator.waitForState(3);
        Emulator.left();
        Emulator.fire();
        Emulator.waitForState(9);
        Emulator.fire();
        Emulator.waitForState(10);
    }
}

import static org.junit.Assert.*;

import java.nio.file.Paths;

import org.junit.*;
import org.junit.runners.MethodSorters;

/** Job 15: talking to an NPC (0xD0001) through its dialogue screens 0xD0001/0xD0002, gathering (0x210001/2), opening a door (0x4002E). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldActionsTest {

    static String screen(int cmd, String name) {
        // Builds a script step that sends cmd followed by the named .ui file from the combat
        // resources.
        return "send 0x" + Integer.toHexString(cmd) + "\nlenfile " + Paths.get("src/test/resources/combat", name + ".ui").toAbsolutePath() + "\n";
    }

    static final String SCRIPT = Emulator.WORLD_SCRIPT
            // near the player (200, 200): the NPC 7001, an ore node 8001 (type 4), a door 9001 that takes 2 s
            + "when 0x00010003\nsend 0x80040001\nbyte 3\nbyte 0\nint 7001\nutf 村长\nutf \nshort 30\nshort 220\nshort 200\nbyte 0\nutf 年轻人，过来！\nbyte 1\n"
            + "send 0x80040001\nbyte 4\nbyte 0\nint 8001\nutf 铁矿\nshort 200\nshort 230\n"
            + "send 0x80040001\nbyte 10\nint 9001\nbyte 0\nutf 石门\nshort 170\nshort 200\nbyte 2\n"
            // talking: the talk screen, whose first row sends 0xD0004 with slot 1; that answers with the question screen
            + "when 0x000D0001\n" + screen(0x800D0001, "npcTalk") + "byte 1\nbyte 3\nint 0xD0004\nint 1\n"
            + "when 0x000D0004\n" + screen(0x800D0002, "npcAsk")
            + "when 0x0004002E\nsend 0x8004002E\nint 9001\nbyte 1\n";

    static PlayerCharacter player;
    static BattleManager battle;

    @BeforeClass
    public static void enter() throws Exception {
        Emulator.start(SCRIPT);
        Emulator.enterWorld();
        battle = BattleManager.getInstance();
        player = PlayerCharacter.getInstance();
        Emulator.waitFor(() -> battle.objects.length >= 4, 5000);
        Thread.sleep(300);
    }

    /** Key 5 on the NPC asks for its talk (0xD0001); OK on an option row sends its event with the NPC and the slot;
     *  the question screen sends the number and the answer (0xD0003) and closes. */
    @Test
    public void a_talkToNpc() throws Exception {
        CombatTest.target(7001);
        // 53 is Canvas.KEY_NUM5, the key that acts on the target.
        Emulator.click(53);
        assertEquals(Emulator.hex(7001), Emulator.sent(0xD0001, 0));
        Emulator.waitScreen(0xD0001);
        // The first row's flags hold the event 0xD0004, which the script appends after npcTalk.
        assertEquals(0xD0004, ((TextItem) GameState.currentScreen.focusWidget).getFlags());
        int mark = Emulator.serverLog().length();
        Emulator.fire();
        assertEquals(Emulator.hex(7001, 1), Emulator.sent(0xD0004, mark));
        Emulator.waitScreen(0xD0002);
        ((InputField) Emulator.widget(3)).setBuffer(new StringBuffer("愿意"));
        mark = Emulator.serverLog().length();
        Emulator.leftSoft();
        // 7 is the question's number, sent ahead of the typed answer.
        assertEquals(Emulator.hex(7, "愿意"), Emulator.sent(0xD0003, mark));
        Emulator.waitFor(() -> GameState.currentScreen == null, 3000);
    }

    /** Key 5 on an ore node starts gathering (0x210001, 0x210002): the progress bar runs its 5 s, then the player stands. */
    @Test
    public void b_gather() throws Exception {
        CombatTest.target(8001);
        int mark = Emulator.serverLog().length();
        Emulator.click(53);
        assertEquals(Emulator.hex(8001), Emulator.sent(0x210001, mark));
        assertEquals(Emulator.hex(8001), Emulator.sent(0x210002, mark));
        // State 9 holds for the whole bar.
        assertEquals(9, player.getState());
        // A collectCount above 10 shows the bar is advancing. It is back to 0 once the player
        // stands.
        Emulator.waitFor(() -> player.collectCount > 10, 3000);
        Emulator.waitFor(() -> player.getState() == 0, 6000);
        assertEquals(0, player.collectCount);
    }

    /** Moving while gathering breaks it off (0x210003). */
    @Test
    public void c_gatherBrokenOff() throws Exception {
        CombatTest.target(8001);
        Emulator.click(53);
        Emulator.waitFor(() -> player.getState() == 9, 3000);
        int mark = Emulator.serverLog().length();
        Emulator.left();
        Emulator.sent(0x210003, mark);
        // Moving takes the player out of state 9 at once.
        assertTrue(player.getState() != 9);
    }

    /** Key 5 on a door asks to open it (0x4002E); the server's open state runs the door's 2 s bar, then the player stands. */
    @Test
    public void d_openDoor() throws Exception {
        Thread.sleep(500);
        CombatTest.target(9001);
        int mark = Emulator.serverLog().length();
        Emulator.click(53);
        assertEquals(Emulator.hex(9001), Emulator.sent(0x4002E, mark));
        Emulator.waitFor(() -> player.getState() == 9, 3000);
        // The door's last byte, 2, becomes a 2000 ms bar.
        assertEquals(2000, DoorObject.openDelay);
        Emulator.waitFor(() -> player.getState() == 0, 4000);
        // The byte 1 after the door id in the server's 0x8004002E leaves the door open.
        assertEquals(1, ((DoorObject) battle.currentTarget).getOpenState());
    }
}

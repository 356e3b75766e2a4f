import static org.junit.Assert.*;

import org.junit.*;
import org.junit.runners.MethodSorters;

/** Jobs 14 and 19: targeting, casting through the hotbar (0x40006), damage numbers, death and revival, buffs; hotbar pages. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest {

    // a skill of the table: id, name, target 2 (a foe), mana, cooldown ms, range px
    static String skill(int id, String name, int mana, int cooldown, int range) {
        return "int " + id + "\nutf " + name + "\nbyte 0\nbyte 2\nbyte 0\nshort " + mana + "\nint " + cooldown
                + "\nint 0\nutf \nint 0\nint 0\nshort 10\nshort 1\nshort " + range + "\nshort 0\nshort " + range
                + "\nint 0\nbyte 1\nbyte 1\nshort 10\nshort 0\nbyte 0\nbyte 0\n";
    }

    static String monster(int id, String name, int x, int y) {
        return "send 0x80040001\nbyte 2\nbyte 0\nint " + id + "\nutf " + name + "\nshort 10\nshort " + x + "\nshort " + y
                + "\nint 100\nint 100\nbyte 0\nbyte 1\nbyte 0\nbyte 0\nutf \n";
    }

    static String slot(int id, String name, int flag) {
        return "int " + id + "\nshort 0\nutf " + name + "\nint 0\nint 0\nbyte " + flag + "\n";
    }

    // 4/14 on the player: no buff icons, normal speed, not rooted, stunned or not, not silenced, items allowed
    static String buff(int stun) {
        return "send 0x8004000E\nint 1001\n" + "short 0\n".repeat(12) + "short 100\nbyte 0\nbyte " + stun + "\nbyte 0\nbyte 0\n";
    }

    /**
     * Four set slots and four empty ones make page 1's eight keys, so the ninth slot is page 2's
     * key 1. The 0x00040006 reply hits 5001 for -25.
     */
    static final String SCRIPT = Emulator.WORLD_SCRIPT
            + "when 0x00010003\nsend 0x80180004\nshort 3\n" + skill(1001001, "普通攻击", 0, 1000, 60)
            + skill(1001101, "裂地斩", 50, 5000, 60) + skill(1001102, "天雷", 200, 5000, 60)
            + "send 0x80180005\nshort 3\nint 1001001\nint 1001101\nint 1001102\n"
            + "send 0x8004000C\nshort 12\nint 500\nint 500\nint 80\nint 100\nlong 0\nlong 1000\nbyte 0\nbyte 0\n"
            + monster(5001, "野狼", 230, 200) + monster(5002, "山猪", 200, 300)
            // hotbar page 1: skills on keys 1 and 2, a potion on 3, the PK-mode function on 4; page 2 key 1: the potion
            + "send 0x80180008\nbyte 1\n" + slot(1001101, "裂地斩", 0) + slot(1001102, "天雷", 0) + slot(20010001, "金创药", 1)
            + slot(52, "战斗状态", 0) + slot(0, "", 0).repeat(4) + slot(20010001, "金创药", 1) + slot(0, "", 0).repeat(10)
            + "when 0x00040006\nsend 0x80040007\nint 5001\nint -25\nbyte 0\nbyte 0\n"
            + "when kill\nsend 0x80040008\nint 5001\nbyte 0\n"
            + "when revive\nsend 0x80040008\nint 5001\nbyte 1\n"
            + "when gone\nsend 0x80040002\nint 5001\n"
            + "when stun\n" + buff(1) + "when unstun\n" + buff(0);

    static PlayerCharacter player;
    static BattleManager battle;

    @BeforeClass
    public static void enter() throws Exception {
        Emulator.start(SCRIPT);
        Emulator.enterWorld();
        battle = BattleManager.getInstance();
        // The tests need monster 5002, the skill table and hotbar slot 3 all in place before they
        // start.
        Emulator.waitFor(() -> find(5002) != null && PlayerCharacter.skillIds != null && ScreenManager.getInstance().hud.slotId[3] > 0, 5000);
        player = PlayerCharacter.getInstance();
    }

    /**
     * Returns null once the monster is gone, which g_outOfRangeChases waits for.
     */
    static Actor find(int id) {
        Actor[] objects = BattleManager.getInstance().objects;
        for (int i = 0; i < objects.length; i++) {
            if (objects[i].getId() == id) return objects[i];
        }
        return null;
    }

    static int count(String frame) {
        String log = Emulator.serverLog();
        int n = 0;
        for (int at = log.indexOf(frame); at >= 0; at = log.indexOf(frame, at + 1)) n++;
        return n;
    }

    /** The fire key, for one frame: the next target in range. */
    static void cycle() throws InterruptedException {
        // Clicks the key code of the FIRE action as mapped by this canvas.
        Emulator.click(GameState.canvas.getKeyCode(javax.microedition.lcdui.Canvas.FIRE));
    }

    static void target(int id) throws InterruptedException {
        // There are three targets, so five presses cover a full round from any start.
        for (int i = 0; i < 5 && BattleManager.getInstance().currentTarget.getId() != id; i++) cycle();
        assertEquals(id, BattleManager.getInstance().currentTarget.getId());
    }

    /** The fire key cycles the targets in range: the near monster, the far one, back to the player. */
    @Test
    public void a_cycleTargets() throws Exception {
        // First the target is brought back to the player, so the order below is checked from a
        // known start.
        for (int i = 0; i < 3 && battle.currentTarget != player; i++) cycle();
        assertSame(player, battle.currentTarget);
        cycle();
        assertEquals(5001, battle.currentTarget.getId());
        cycle();
        assertEquals(5002, battle.currentTarget.getId());
        cycle();
        assertSame(player, battle.currentTarget);
    }

    /** Holding fire for several frames picks the next target once, not once a frame. */
    @Test
    public void a_heldFireCyclesOnce() throws Exception {
        for (int i = 0; i < 3 && battle.currentTarget != player; i++) cycle();
        int fire = GameState.canvas.getKeyCode(javax.microedition.lcdui.Canvas.FIRE);
        // Pressed and released directly so the key stays down for many frames.
        Emulator.display().keyPressed(fire);
        Thread.sleep(800);
        Emulator.display().keyReleased(fire);
        Thread.sleep(300);
        assertEquals(5001, battle.currentTarget.getId());
    }

    /** Key 5 attacks the target with the default skill; the server's hp change shows as a floating number. */
    @Test
    public void b_attackAndDamageNumber() throws Exception {
        target(5001);
        // Key codes 49 to 53 are the keys '1' to '5', and 35 is '#'.
        Emulator.click(53);
        Emulator.waitFor(() -> count("<- 0x00040006 seq") == 1, 3000);
        // 000f4629 is 1001001, the default skill, and 00001389 is 5001, the wolf.
        assertTrue(Emulator.serverLog().contains("fields 000f462900001389"));
        AnimatedSprite wolf = (AnimatedSprite) find(5001);
        java.lang.reflect.Field effects = AnimatedSprite.class.getDeclaredField("effects");
        effects.setAccessible(true);
        java.util.Vector shown = (java.util.Vector) effects.get(wolf);
        Emulator.waitFor(() -> shown.size() > 0 && ((int[]) shown.elementAt(0))[2] == -25, 3000);
    }

    /** Two damage numbers on one player: on the frame the first one ends, the second one still moves on. */
    @Test
    public void b_twoDamageNumbersEachMoveEveryFrame() throws Exception {
        Character other = new Character((byte) 0, (byte) 0);
        int[] first = { 0, 0, -25, 0 }, second = { 0, 0, -30, 0 };
        other.showHpChange(first);
        // This one update puts the first number a frame ahead, so it ends on the ninth update
        // below while the second one keeps moving.
        other.update();
        other.showHpChange(second);
        for (int i = 0; i < 9; i++) other.update();
        // the first one has run its ten frames and is gone, the second one has moved nine
        assertEquals(9, second[1]);
    }

    /** Hotbar key 1 casts its skill; at once again it is cooling down and nothing is sent. */
    @Test
    public void c_castFromHotbarAndCooldown() throws Exception {
        // This waits out the 1000 ms cooldown of the attack in b_attackAndDamageNumber.
        Thread.sleep(1200);
        int before = count("fields 000f468d00001389");
        Emulator.click(49);
        Emulator.waitFor(() -> count("fields 000f468d00001389") == before + 1, 3000);
        Thread.sleep(600);
        Emulator.click(49);
        Thread.sleep(600);
        // 000f468d is 1001101, whose 5000 ms cooldown blocks the second press.
        assertEquals(before + 1, count("fields 000f468d00001389"));
    }

    /** Key 2's skill costs 200 mana and the player has 80: refused with a message. */
    @Test
    public void d_refusedWithoutMana() throws Exception {
        Emulator.click(50);
        Thread.sleep(600);
        // 000f468e is 1001102, the skill that costs 200 mana.
        assertEquals(0, count("fields 000f468e"));
        java.lang.reflect.Field texts = MessagePanel.class.getDeclaredField("queuedTexts");
        texts.setAccessible(true);
        assertTrue(java.util.Arrays.asList((String[]) texts.get(null)).contains("您的魔法值不足，不能使用技能"));
    }

    /** A target beyond the skill's range is not hit: the player sets off towards it instead (any key stops that). */
    @Test
    public void g_outOfRangeChases() throws Exception {
        // By name this runs after e_deathAndRevival and f_stunBlocksCasting, which still need
        // 5001. It removes 5001 for good.
        Emulator.game.push("gone");
        Emulator.waitFor(() -> find(5001) == null, 3000);
        target(5002);
        int sent = count("<- 0x00040006");
        Emulator.click(50);
        assertEquals(105, player.getState());
        assertEquals(sent, count("<- 0x00040006"));
        // Any key stops the chase, so h_hotbarItemsFunctionsPages starts with the player standing.
        Emulator.up();
    }

    /** Death drops the monster as target and lays it down; revival stands it up. */
    @Test
    public void e_deathAndRevival() throws Exception {
        target(5001);
        Emulator.game.push("kill");
        Emulator.waitFor(() -> find(5001).getState() == 10, 3000);
        assertSame(player, battle.currentTarget);
        Emulator.game.push("revive");
        Emulator.waitFor(() -> find(5001).getState() == 0, 3000);
    }

    /** A stun buff on the player blocks casting until it is lifted. */
    @Test
    public void f_stunBlocksCasting() throws Exception {
        Thread.sleep(1200);
        target(5001);
        Emulator.game.push("stun");
        Emulator.waitFor(() -> player.stunned == 1, 3000);
        int sent = count("<- 0x00040006");
        Emulator.click(53);
        Thread.sleep(500);
        assertEquals(sent, count("<- 0x00040006"));
        Emulator.game.push("unstun");
        Emulator.waitFor(() -> player.stunned == 0, 3000);
        Emulator.click(53);
        Emulator.waitFor(() -> count("<- 0x00040006") == sent + 1, 3000);
    }

    /** Hotbar: key 3 uses the potion (0x7001A), key 4 the PK-mode function (0x4001B); # turns to page 2 (0x180008), whose key 1 holds the potion. */
    @Test
    public void h_hotbarItemsFunctionsPages() throws Exception {
        Emulator.click(51);
        Emulator.waitFor(() -> count("<- 0x0007001A seq") == 1, 3000);
        // 01315411 is 20010001, the potion.
        assertTrue(Emulator.serverLog().contains("fields 01315411"));
        Emulator.click(52);
        Emulator.waitFor(() -> count("<- 0x0004001B seq") == 1, 3000);
        assertEquals(1, player.getPkMode());
        Emulator.click(35);
        Emulator.waitFor(() -> count("<- 0x00180008 seq") == 1, 3000);
        // One '#' from page 1 leads to page 2, so pages are counted from 1.
        assertEquals(2, HotkeyPanel.pageIndex);
        Thread.sleep(1100);
        Emulator.click(49);
        Emulator.waitFor(() -> count("<- 0x0007001A seq") == 2, 3000);
    }
}

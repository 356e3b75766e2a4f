import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 11-13, 16, 17: entering a map, walking, the objects around the player, the maps, the social menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WorldTest {

    /** After entering: the own stats, a portal on map 1 (cell 30,12) with a minimap, and one object of each type. */
    static final String OBJECTS = "when 0x00010003\n"
            + "send 0x8004000C\nshort 4\nint 100\nint 100\nint 50\nint 50\nlong 0\nlong 100\nbyte 0\nbyte 0\n"
            + "send 0x80030001\nshort 1\nutf 新手村\nbyte 1\nbyte 1\nshort 30\nshort 12\nbool 1\nutf 东城\nbyte 0\n"
            + "int 86\nhex 89504e470d0a1a0a0000000d494844520000001800000014080200000018d76ad40000001d49444154789c63d088d2a00a62183568d4a05183460d1a3588d60601002a773ed0c075447c0000000049454e44ae426082\nbyte 0\n"
            + "send 0x80040001\nbyte 1\nint 2001\nutf 路人\nbyte 0\nbyte 1\nshort 12\nshort 260\nshort 200\nint 100\nint 100\nint 50\nint 50\n"
            + "byte -1\nbyte -1\nbyte 0\nbyte 0\nutf 侠客\nbyte 1\nbyte 0\nbyte 0\n"
            + "send 0x80040001\nbyte 2\nbyte 1\nint 3001\nutf 野狼\nshort 3\nshort 150\nshort 250\nint 30\nint 30\nbyte 0\nbyte 1\nbyte 0\nbyte 0\nutf \n"
            + "send 0x80040001\nbyte 3\nbyte 0\nint 4001\nutf 村长\nutf 新手指引\nshort 50\nshort 120\nshort 120\nbyte 0\nutf 欢迎\nbyte 1\n"
            + "send 0x80040001\nbyte 4\nbyte 0\nint 5001\nutf 草药\nshort 120\nshort 160\n"
            + "send 0x80040001\nbyte 7\nint 6001\nshort 1\nshort 280\nshort 260\nbyte 0\n"
            + "send 0x80040001\nbyte 10\nint 7001\nbyte 0\nutf 木门\nshort 120\nshort 280\nbyte 3\n"
            + "send 0x80040001\nbyte 12\nbyte 0\nint 8001\nutf 第一\nutf 武神\nutf 雕像\nshort 300\nshort 120\n"
            + "send 0x80040001\nbyte 2\nbyte -1\nint 9001\nutf 魔王\nshort 30\nshort 330\nshort 300\nint 900\nint 900\nbyte 0\nbyte 0\nbyte 0\nbyte 0\nutf 首领\n"
            // the HUD's PK mode: 杀戮 (4/38), then back to 和平
            + "when hud\nsend 0x80040026\nbyte 1\n"
            + "when calm\nsend 0x80040026\nbyte 0\n"
            // the monster walks, the player changes his look, the gatherable goes
            + "when move\nsend 0x80040003\nbyte 2\nint 3001\nshort 150\nshort 150\nint 20\nint 30\nbyte 0\nutf 受伤\n"
            + "send 0x80040005\nint 2001\nbyte 1\nbyte 0\nbyte 1\nshort 7\n"
            + "send 0x80040002\nint 5001\n"
            // the other player gets his pet and a mount, then walks 80 px down
            + "when pet\nsend 0x80040009\nint 2001\nbyte 2\nbyte 0\nsend 0x80040009\nint 2001\nbyte 3\nbyte 1\n"
            + "send 0x80040003\nbyte 1\nint 2001\nshort 260\nshort 280\nint 100\nint 100\nbyte 0\nint 50\nint 50\nbyte 0\nutf 侠客\nbyte 1\nbyte 0\n"
            // the pets' animation comes at login
            + "when 0x0001FFFF\nsend 0x8001000D\nint 565\nbyte 0\nfile " + java.nio.file.Paths.get("src/main/resources/special/mark.ani").toAbsolutePath() + "\n"
            // the game menu (left: 地图), the world map and local map windows
            + "when 0x0001FFFF\nsend 0x80010007\nbyte 0\nint 0\nbyte 2\nutf 地图\nint 196609\nbyte 3\nutf 系统\nint 65542\nbyte 3\n"
            + "when 0x00030006\nsend 0x80030006\nbyte 0\n" + screen("worldMap")
            + "when 0x00030007\n" + screen("localMap")
            // 查看 on the other player: his equipment
            + "when 0x0006000E\n" + screen("otherEquip")
            // the wolf is sent to (100, 250), column 6 row 15
            + "when wall\nsend 0x80040003\nbyte 2\nint 3001\nshort 100\nshort 250\nint 30\nint 30\nbyte 0\nutf 野狼\n"
            // a route over two maps: to cell (row 12, column 20) here, then on after the next map
            + "when route\nsend 0x8003001B\nbyte 2\nint 20\nint 12\nint 3\nint 3\n"
            + "send 0x80030001\nshort 1\nutf 新手村\nbyte 0\nbyte 0\nint 0\nbyte 0\n";

    /** A map of the server's (id -9, map 1's file in the message) with fifteen portals along row 35; its last field is 1. */
    static String portals() {
        StringBuilder s = new StringBuilder("when portals\nsend 0x80030001\nshort -9\nutf 荒野\nlenfile "
                + java.nio.file.Paths.get("src/main/resources/md/m-1.map").toAbsolutePath() + "\nbyte 15\nbyte 15\n");
        for (int k = 0; k < 15; k++) {
            // Portal k sits on row 35 at column 2 + 3k: 2, 5, and so on up to 44.
            s.append("short ").append(2 + 3 * k).append("\nshort 35\nbool 1\nutf 门").append(k).append("\nbyte 0\n");
        }
        // The closing byte 1 is the message's last field. i_ takes turnMode 1 as proof that the
        // message was read to the end.
        return s.append("int 0\nbyte 1\n").toString();
    }

    static String screen(String name) {
        return "send 0x80000001\nlenfile " + java.nio.file.Paths.get("src/test/resources/world", name + ".ui").toAbsolutePath() + "\n";
    }

    @BeforeClass
    public static void enter() throws Exception {
        Emulator.start(Emulator.WORLD_SCRIPT + OBJECTS + portals());
        Emulator.enterWorld();
        Emulator.waitFor(() -> BattleManager.getInstance().objects.length == 9, 5000);
    }

    static Actor find(int id) {
        for (Actor a : BattleManager.getInstance().objects) {
            if (a.getId() == id) return a;
        }
        return null;
    }

    static Object field(Class<?> c, Object o, String name) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static byte[][] grid() throws Exception {
        // passGrid is indexed [row][column], one byte per 16 px cell. The tests below use 0 for
        // open, 1 for wall and 2 for slope.
        return (byte[][]) field(WorldMap.class, WorldMap.getInstance(), "passGrid");
    }

    /** Paints a frame of the canvas off screen; returns its pixels. */
    static int[] frame() throws Exception {
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(GameState.screenWidth, GameState.screenHeight);
        java.lang.reflect.Method paint = GameState.class.getDeclaredMethod("paint", javax.microedition.lcdui.Graphics.class);
        paint.setAccessible(true);
        // paint is private. Invoking it on an off-screen image lets the tests read pixels.
        paint.invoke(GameState.canvas, img.getGraphics());
        int[] px = new int[img.getWidth() * img.getHeight()];
        img.getRGB(px, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
        return px;
    }

    static boolean shows(int[] px, int rgb) {
        for (int p : px) {
            // Alpha is masked off, so colours are compared as 0xRRGGBB.
            if ((p & 0xFFFFFF) == rgb) return true;
        }
        return false;
    }

    /** Waits for the player to stand still; returns the last position the client sent (0x40004, "xxxxyyyy"). */
    static String settle() throws Exception {
        PlayerCharacter p = PlayerCharacter.getInstance();
        int[] last = { -1, -1 };
        Emulator.waitFor(() -> {
            // Still means unchanged across two polls 400 ms apart.
            boolean still = p.x == last[0] && p.y == last[1];
            last[0] = p.x;
            last[1] = p.y;
            try { Thread.sleep(400); } catch (InterruptedException e) { }
            return still;
        }, 15000);
        // Gives the last 0x40004 time to reach the server log.
        Thread.sleep(800);
        String log = Emulator.serverLog();
        int at = log.lastIndexOf("<- 0x00040004 ");
        // Takes the text from after "fields " to the line end. The result is empty if no position
        // was ever sent.
        return at < 0 ? "" : log.substring(log.indexOf("fields ", at) + 7, log.indexOf('\n', at));
    }

    static String pos(int x, int y) {
        // Four hex digits each, as in the log: pos(200, 200) is "00c800c8".
        return String.format("%04x%04x", x, y);
    }

    /** A part of an animation is drawn with its anchor at the place: a red dot anchored at (3, 2), drawn at (10, 10). */
    @Test
    public void a_anAnimationPartIsDrawnAtItsAnchor() throws Exception {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        out.writeByte(0);
        // one part (frame 1, anchor 3, 2); one sequence (frame 1 at 0, 0); no groups; one 1x1 image, 8 bits, red
        out.writeShort(1);
        out.writeShort(1);
        out.write(new byte[3]);
        out.writeShort(3);
        out.writeShort(2);
        out.write(new byte[] { 0, 1, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
        out.write(new byte[] { 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 2, 0, 0, 0, 1, -1, -1, 0, 0, 0 });
        Animation dot = Animation.readFromStream(new java.io.DataInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())));
        javax.microedition.lcdui.Image img = javax.microedition.lcdui.Image.createImage(20, 20);
        Animation.drawSequence(img.getGraphics(), dot, 0, 10, 10, false, false, null);
        int[] px = new int[1];
        // Anchor (3, 2) drawn at (10, 10) puts the dot at (10 - 3, 10 - 2) = (7, 8).
        img.getRGB(px, 0, 1, 7, 8, 1, 1);
        assertEquals(0xFF0000, px[0] & 0xFFFFFF);
    }

    @Test
    public void a_enterDrawsTheMapItsObjectsAndTheHud() throws Exception {
        assertEquals(6, GameState.getState());
        assertEquals("正在进入游戏", WorldMap.pendingText[0]);
        assertEquals("东城", ((String[]) field(WorldMap.class, null, "teleportNames"))[0]);
        for (int id : new int[] { 2001, 3001, 4001, 5001, 6001, 7001, 8001, 9001 }) {
            assertNotNull("object " + id, find(id));
        }
        int[] px = frame();
        assertTrue("ground tiles", shows(px, 0x468C3C) || shows(px, 0x3C8C3C) || shows(px, 0x469646));
        assertTrue("tree", shows(px, 0x206020));
        assertTrue("minimap", shows(px, 0x285A28));
        assertTrue("PK mode 和平", shows(px, 0x004700));
        Emulator.game.push("hud");
        PlayerCharacter p = PlayerCharacter.getInstance();
        // The HUD is painted only after the player's mode has changed.
        Emulator.waitFor(() -> p.getPkMode() == 1, 5000);
        assertTrue("PK mode 杀戮", shows(frame(), 0x3E0000));
        // Set back to 和平 so that the later tests start in the peaceful mode.
        Emulator.game.push("calm");
        Emulator.waitFor(() -> p.getPkMode() == 0, 5000);
    }

    @Test
    public void b_theTreeTrunkBlocksTheWayUp() throws Exception {
        PlayerCharacter p = PlayerCharacter.getInstance();
        Emulator.up();
        settle();
        assertEquals(200, p.x);
        // From y 200 the step up ends between 192 and 199, short of the trunk's cell.
        assertTrue("stopped below the trunk: " + p.y, p.y >= 192 && p.y < 200);
    }

    @Test
    public void c_aTapWalksAroundTheTrunk() throws Exception {
        PlayerCharacter p = PlayerCharacter.getInstance();
        // the cell above the trunk (row 10, column 13), once the camera has come to rest
        int[] view = { -1, -1, 0 };
        Emulator.waitFor(() -> {
            // Counts the polls in a row with an unchanged view. Five of them, 100 ms apart, count
            // as at rest.
            view[2] = view[0] == WorldMap.viewX && view[1] == WorldMap.viewY ? view[2] + 1 : 0;
            view[0] = WorldMap.viewX;
            view[1] = WorldMap.viewY;
            try { Thread.sleep(100); } catch (InterruptedException e) { }
            return view[2] >= 5;
        }, 10000);
        // The centre of cell (row 10, column 13) is 13 × 16 + 8 = 216 and 10 × 16 + 8 = 168. The
        // view offset turns these into screen coordinates.
        Emulator.tap(216 - WorldMap.viewX, 168 - WorldMap.viewY);
        String sent = settle();
        // above the trunk; the held tap may re-aim a cell as the camera follows the first steps
        assertEquals(10, p.y / 16);
        assertTrue("column " + p.x / 16, Math.abs(p.x / 16 - 13) <= 1);
        // The last position reported must equal where the player ended.
        assertEquals(pos(p.x, p.y), sent);
    }

    /** In a room with a pillar the way from (3, 4) to (2, 1) goes round the pillar's near side: four steps, not six. */
    @Test
    public void c_shortestWayRoundAPillar() throws Exception {
        String[] room = { "######", "#....#", "#.#..#", "#....#", "##..##", "######" };
        // The same size as the real grid, so the finder's bounds hold. Everything outside the 6 ×
        // 6 room is wall.
        byte[][] walls = new byte[grid().length][grid()[0].length];
        for (int r = 0; r < walls.length; r++) {
            for (int c = 0; c < walls[r].length; c++) {
                walls[r][c] = (byte) (r < 6 && c < 6 && room[r].charAt(c) == '.' ? 0 : 1);
            }
        }
        java.lang.reflect.Field passGrid = WorldMap.class.getDeclaredField("passGrid");
        passGrid.setAccessible(true);
        Object map = passGrid.get(WorldMap.getInstance());
        try {
            passGrid.set(WorldMap.getInstance(), walls);
            // Five points: the start and four steps.
            assertEquals(5, new AStarPathFinder(PlayerCharacter.getInstance()).findPath(3, 4, 2, 1).length);
        } finally {
            // Restored so that the following tests walk on the real map.
            passGrid.set(WorldMap.getInstance(), map);
        }
    }

    /** A step up a slope (pass flag 2) that ends in a wall is taken back: the player stands where he stood. */
    @Test
    public void c_slopeStepIntoAWallIsUndone() throws Exception {
        PlayerCharacter p = PlayerCharacter.getInstance();
        short x = p.x, y = p.y;
        int row = y / 16, col = x / 16;
        // the slope's cell and the next one right, walls above both
        int[][] cells = { { row, col, 2 }, { row, col + 1, 2 }, { row - 1, col, 1 }, { row - 1, col + 1, 1 } };
        byte[][] grid = grid();
        byte[] was = new byte[cells.length];
        try {
            for (int i = 0; i < cells.length; i++) {
                was[i] = grid[cells[i][0]][cells[i][1]];
                grid[cells[i][0]][cells[i][1]] = (byte) cells[i][2];
            }
            // One pixel below the top of the slope's cell, so a step up reaches the wall row.
            p.y = (short) (row * 16 + 1);
            Emulator.up();
            assertEquals(x, p.x);
            assertEquals(row * 16 + 1, p.y);
        } finally {
            for (int i = 0; i < cells.length; i++) {
                grid[cells[i][0]][cells[i][1]] = was[i];
            }
            p.x = x;
            p.y = y;
        }
    }

    /** Fire cycles the targets up to the other player, key 5 acts on him: the social menu; an entry sends its command. */
    static void socialMenuEntry(int index) throws Exception {
        Actor other = find(2001);
        // At most twelve fires to reach him, so a missing target fails the assert instead of
        // looping.
        for (int i = 0; i < 12 && BattleManager.getInstance().currentTarget != other; i++) {
            Emulator.fire();
        }
        assertSame(other, BattleManager.getInstance().currentTarget);
        Emulator.press(Canvas.KEY_NUM5);
        // Key 5 on a player opens the social menu in mode 1.
        Emulator.waitFor(() -> GameState.mode == 1 && GameScene.listScene != null, 5000);
        for (int k = 0; k < index; k++) Emulator.down();
        Emulator.fire();
    }

    @Test
    public void d_anotherPlayersEquipmentShowsAndAnItemIsAskedFor() throws Exception {
        int mark = Emulator.serverLog().length();
        socialMenuEntry(0); // 查看
        assertEquals(Emulator.hex(2001), Emulator.sent(0x6000E, mark));
        Emulator.waitScreen(393230);
        Emulator.fire(); // his weapon, el4
        // The weapon slot goes out as byte 4 after his id.
        assertEquals(Emulator.hex(2001, (byte) 4), Emulator.sent(0x6000F, mark));
        GameState.setBusy(false);
        Emulator.right(); // the empty slot: no 查看
        assertEquals("", ((MenuItem) Emulator.widget(2)).fields[0].getText());
        Emulator.rightSoft();
        Emulator.waitFor(() -> GameState.mode == 0, 3000);
    }

    @Test
    public void d_theSocialMenuOnAPlayerSendsItsCommands() throws Exception {
        // (查看: above) 好友 组队 入队 (私聊 opens the chat) 交易 成就 举报, then 帮派 with the name
        int[] cmds = { 0, 0x90002, 0xB0001, 0xB0024, 0, 0x15000D, 0x350001, 0x40038 };
        for (int i = 0; i < cmds.length; i++) {
            // A 0 marks entries not checked here: 查看 is tested above, and 私聊 opens the chat.
            if (cmds[i] == 0) continue;
            int mark = Emulator.serverLog().length();
            socialMenuEntry(i);
            assertEquals(Emulator.hex(2001), Emulator.sent(cmds[i], mark));
            GameState.setBusy(false);
        }
        int mark = Emulator.serverLog().length();
        // Entry 8, 帮派, sends the name 路人 instead of the id.
        socialMenuEntry(8);
        assertEquals(Emulator.hex("路人"), Emulator.sent(0x190005, mark));
    }

    /** A monster sent where no way leads (it stands walled in) is placed there, as when the search gives up. */
    @Test
    public void e_aMonsterWithNoWayThereIsPlacedThere() throws Exception {
        Actor wolf = find(3001);
        // The four neighbours of the wolf's cell. Walling them leaves no path to it.
        int[][] sides = { { wolf.tileY - 1, wolf.tileX }, { wolf.tileY + 1, wolf.tileX }, { wolf.tileY, wolf.tileX - 1 }, { wolf.tileY, wolf.tileX + 1 } };
        byte[][] grid = grid();
        try {
            for (int[] side : sides) grid[side[0]][side[1]] = 1;
            Emulator.game.push("wall");
            // (100, 250) lies in column 6, row 15. Placed there, the wolf stands at the cell's
            // corner: 6 × 16 = 96 and 15 × 16 = 240.
            Emulator.waitFor(() -> wolf.x == 96 && wolf.y == 240, 5000);
        } finally {
            for (int[] side : sides) grid[side[0]][side[1]] = 0;
        }
    }

    @Test
    public void e_objectsMoveChangeAndVanish() throws Exception {
        Character other = (Character) find(2001);
        Emulator.game.push("move");
        Emulator.waitFor(() -> find(5001) == null, 5000);
        // Compared by cell, because the wolf walks to y 150 step by step.
        Emulator.waitFor(() -> find(3001).y / 16 == 150 / 16, 5000);
        assertEquals("受伤", find(3001).getTitle());
        // One fewer once 5001 is gone.
        assertEquals(8, BattleManager.getInstance().objects.length);
        // 7 is the part sent as short 7 in 0x80040005.
        assertEquals(7, ((short[][]) field(Character.class, other, "partTable"))[0][0]);
        // Painting after these changes must not throw.
        frame();
    }

    @Test
    public void e_petAndMountFollowThePlayer() throws Exception {
        Character other = (Character) find(2001);
        Emulator.game.push("pet");
        Emulator.waitFor(() -> other.follower != null && other.getMountMode() == 1, 5000);
        // He walks 80 px down, from y 200 to 280.
        Emulator.waitFor(() -> other.y / 16 == 280 / 16, 8000);
        Thread.sleep(1000);
        // A pet below y 240 shows it moved along with him.
        assertTrue("the pet came along: " + other.follower.y, other.follower.y > 240);
        frame();
    }

    /** Left soft key: the game menu; 地图 and its entry (0 世界地图, 1 本地地图, 2 查询NPC). */
    static void mapMenu(int entry) throws Exception {
        Emulator.leftSoft();
        Emulator.waitFor(() -> GameState.mode == 2, 5000);
        // the sub-menu stays open from the last choice
        if (!GameMenuScreen.leftMenu.paused) {
            Emulator.fire();
        }
        MenuBuilder sub = (MenuBuilder) GameMenuScreen.leftMenu.popup;
        while (sub.index != entry) Emulator.down();
        Emulator.fire();
    }

    @Test
    public void f_worldMapLocalMapAndNpcQuery() throws Exception {
        int mark = Emulator.serverLog().length();
        mapMenu(0);
        Emulator.sent(0x30006, mark);
        // 196614 is 0x30006, the world map screen.
        Emulator.waitFor(() -> GameState.mode == 4 && GameState.currentScreen != null && GameState.currentScreen.getMenuId() == 196614, 5000);
        assertTrue("the world map's waypoints are drawn", shows(frame(), 0x5A9650));
        Emulator.right();
        assertEquals("东城", ((TextItem) GameState.currentScreen.getItems().elementAt(3)).getText());
        mark = Emulator.serverLog().length();
        Emulator.fire();
        Emulator.fire();
        // The chosen waypoint goes out in 0x30008 as two shorts.
        assertEquals(Emulator.hex((short) 2, (short) 1), Emulator.sent(0x30008, mark));
        GameState.setBusy(false);
        // Closed and reset here to get back to the world before the next entry.
        GameState.closeScreen();
        GameState.setMode((byte) 0);

        mark = Emulator.serverLog().length();
        mapMenu(1);
        Emulator.sent(0x30007, mark);
        // 196615 is 0x30007, the local map.
        Emulator.waitFor(() -> GameState.currentScreen != null && GameState.currentScreen.getMenuId() == 196615, 5000);
        assertTrue("the minimap in the local map", shows(frame(), 0x285A28));
        mark = Emulator.serverLog().length();
        Emulator.fire();
        assertEquals(Emulator.hex((short) 1, (short) 1), Emulator.sent(0x30008, mark));
        GameState.setBusy(false);
        GameState.setMode((byte) 0);

        mark = Emulator.serverLog().length();
        mapMenu(2);
        assertEquals(Emulator.hex((short) 1, (short) 1), Emulator.sent(0x30008, mark));
        GameState.setBusy(false);
        GameState.setMode((byte) 0);
    }

    @Test
    public void h_routeWalksToTheTargetAfterTheMapLoads() throws Exception {
        PlayerCharacter p = PlayerCharacter.getInstance();
        Emulator.game.push("route");
        // the route goes on with the map load: the player walks in route mode (106)
        Emulator.waitFor(() -> p.getState() == 106, 5000);
        Emulator.waitForState(6);
        // The route message gives column 20 before row 12. The walk ends in that cell once the map
        // has reloaded (state 6).
        Emulator.waitFor(() -> p.y / 16 == 12 && p.x / 16 == 20, 10000);
        assertEquals(12, p.y / 16);
        assertEquals(20, p.x / 16);
    }

    /** A map of the server's with fifteen portals loads and is drawn: the last portal's cells too. */
    @Test
    public void i_aMapWithFifteenPortalsLoads() throws Exception {
        java.lang.reflect.Field turn = PlayerCharacter.class.getDeclaredField("turnMode");
        turn.setAccessible(true);
        Emulator.game.push("portals");
        // read to its last field, then drawn
        Emulator.waitFor(() -> {
            try {
                return WorldMap.getInstance().currentMapId == 9 && turn.getByte(PlayerCharacter.getInstance()) == 1;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 5000);
        assertEquals(45, WorldMap.teleportPoints[134][0]);
        assertEquals(36, WorldMap.teleportPoints[134][1]);
        Emulator.waitForState(6);
        frame();
    }

    /** On a map with no waypoint of its own the world map opens on the first waypoint, with no mark of the current map. */
    @Test
    public void j_theWorldMapOpensOnAMapWithNoWaypoint() throws Exception {
        // This runs after i_, on the map it loaded, which has no waypoint of its own.
        mapMenu(0);
        Emulator.waitFor(() -> GameState.mode == 4 && GameState.currentScreen != null && GameState.currentScreen.getMenuId() == 196614, 5000);
        int[] px = frame();
        assertTrue("the waypoints", shows(px, 0x5A9650));
        // 0x0089C0 is the colour of the current map's mark, which must be absent here.
        assertFalse("the current map's mark", shows(px, 0x0089C0));
        Emulator.right();
        assertEquals("东城", ((TextItem) GameState.currentScreen.getItems().elementAt(3)).getText());
    }

    /**
     * Named g_ so that it runs after f_ and before the route and portal tests move the player.
     */
    @Test
    public void g_keysWalkToTheBorderAndSendThePosition() throws Exception {
        PlayerCharacter p = PlayerCharacter.getInstance();
        int y = p.y;
        Emulator.right();
        String sent = settle();
        assertEquals(y, p.y);
        // the passability grid's last column (47) is blocked
        assertTrue("stopped at the east border: " + p.x, p.x > 700 && p.x < 752);
        assertEquals(pos(p.x, p.y), sent);
    }
}

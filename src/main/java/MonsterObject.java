/*
 * Models a boss actor of kind 9 that walks the map along a path from AStarPathFinder, picks its
 * animation frame group by state, and shows rising damage and heal numbers. moveTo fills the path.
 * Each update in state 1 drops the steps already reached, moves one step toward the next cell, and
 * returns to state 0 when the path runs out. showHpChange queues entries that update ages and
 * drawEffects paints. paint draws the base under the superclass sprite, and drawLabel writes the
 * name and title above the box in screen coordinates.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A boss (object type 9): an .ani animation (/special/boss<n>.ani) walking the map by A* paths.
 * Sequence groups of the animation: 0 idle, 1 walk, 2 attack, 3 dead.
 */
public final class MonsterObject extends ActorView {

    public static Animation sharedAnimation = null;

    private int hp;
    private int maxHp;
    private int mp;
    private int maxMp;
    public byte phase = 0;
    // buff icons (-1 none) and the attack interval of the last 4/14
    public short[] buffIds = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    public byte interval = 0;
    /**
     * Remaining cells as {tileX, tileY} pairs, with the next cell to enter first; an empty array
     * means no walk is in progress.
     */
    private int[][] path = new int[0][];
    // floating combat text: {type, age, amount, crit}
    private Vector hpChanges = new Vector();

    /**
     * Sets kind 9 and a 64 by 80 box; drawLabel and drawEffects use this height to place text
     * above the boss.
     */
    public MonsterObject(Animation animation, short x, short y, byte state, byte mode, short frame) {
        super(animation, x, y, state, mode, frame);
        this.kind = 9;
        this.width = 64;
        this.height = 80;
    }

    public final void setHp(int hp) {
        this.hp = hp;
    }

    public final void setMaxHp(int maxHp) {
        this.maxHp = maxHp;
    }

    public final int getCurrentHp() {
        return this.hp;
    }

    public final int getTotalHp() {
        return this.maxHp;
    }

    public final int getCurrentMp() {
        return this.mp;
    }

    public final int getTotalMp() {
        return this.maxMp;
    }

    /**
     * The array is stored as given, not copied; update increments its element 1 as an age and
     * removes it once that age reaches 10.
     */
    public final void showHpChange(int[] change) {
        this.hpChanges.addElement(change);
    }

    // walks to the cell (row, column); false when already there
    public final boolean moveTo(short row, short col) {
        // Already on the target cell, so clear any old path and update stops walking.
        if (this.tileY == row && this.tileX == col) {
            this.path = new int[0][];
            return false;
        }
        // The pathfinder takes column before row, the reverse of this method's parameters.
        this.path = new AStarPathFinder(null).findPath(this.tileX, this.tileY, col, row);
        // No path found, so the boss jumps straight to the cell; pixel position is the cell index
        // times 32 divided by zoomLevel, e.g. zoom 2 puts column 5 at x = 80.
        if (this.path.length == 0) {
            this.setTilePosition(row, col);
            this.x = (short) (col * (32 / WorldMap.zoomLevel));
            this.y = (short) (row * (32 / WorldMap.zoomLevel));
            return false;
        }
        return true;
    }

    /**
     * Chooses the frame group by offsetting the base frame: +1 in state 1, +2 in state 2 and +3 in
     * states 10 and 14 (both without looping), and the base frame looped otherwise; previous is
     * not read.
     */
    public final void applyState(byte previous) {
        switch (this.state) {
        case 1:
            this.setFrame((short) (this.frame + 1));
            break;
        case 2:
            this.looping = false;
            this.setFrame((short) (this.frame + 2));
            break;
        case 10:
        case 14:
            this.looping = false;
            this.setFrame((short) (this.frame + 3));
            break;
        default:
            this.looping = true;
            this.setFrame(this.frame);
        }
    }

    public final void update() {
        super.update();
        // An attack plays once; as soon as frameParams[5] is 0 the boss drops back to state 0.
        if (this.state == 2 && this.frameParams[5] == 0) {
            this.setActionState((byte) 0);
        }
        if (this.state == 1) {
            // Skip the leading path cells the boss already stands on, so it never steps toward its
            // own cell.
            while (this.path.length > 0 && this.path[0][0] == this.tileX && this.path[0][1] == this.tileY) {
                this.path = AStarPathFinder.resizeArray(this.path, 0, -1);
            }
            if (this.path.length == 0) {
                this.setActionState((byte) 0);
            } else {
                int dx = this.path[0][0] - this.tileX;
                int dy = this.path[0][1] - this.tileY;
                // Facing changes only on horizontal moves; flipped means heading toward a higher
                // column.
                if (dx != 0) {
                    this.flipped = dx > 0;
                }
                // Moves by the speed row's per-axis step in pixels, then recomputes the cell from
                // the new pixel position, row first.
                this.x = (short) (this.x + dx * stepSizes[this.speedRow][0]);
                this.y = (short) (this.y + dy * stepSizes[this.speedRow][1]);
                this.setTilePosition(WorldMap.toTileX(this.y), WorldMap.toTileY(this.x));
            }
        }
        // Walks backward so removing an entry does not skip the next one.
        for (int i = this.hpChanges.size() - 1; i >= 0; i--) {
            int[] change = (int[]) this.hpChanges.elementAt(i);
            if (++change[1] >= 10) {
                this.hpChanges.removeElementAt(i);
            }
        }
    }

    public final void paint(Graphics g, int sx, int sy) {
        this.drawBase(g, sx, sy);
        super.paint(g, sx, sy);
    }

    // the damage and heal numbers rising over the boss
    public final void drawEffects(Graphics g, int sx, int sy) {
        for (int i = 0; i < this.hpChanges.size(); i++) {
            int[] change = (int[]) this.hpChanges.elementAt(i);
            // A zero amount draws nothing. Negative amounts use combat tile set 8 when the crit
            // flag is 1 and set 0 otherwise; positive amounts use set 5.
            if (change[2] != 0) {
                TileSet digits = change[2] < 0 ? GameState.combatTextTiles[change[3] == 1 ? 8 : 0] : GameState.combatTextTiles[5];
                // Each number rises 3 pixels per frame of age above the box top, so at age 9 it
                // sits 27 pixels higher.
                AppUtils.drawDigits(g, digits, change[2], sx - 10, sy - this.height - change[1] * 3, digits.tileWidth);
            }
        }
    }

    public final void drawLabel(Graphics g) {
        short sx = (short) (this.x - WorldMap.viewX);
        short sy = (short) (this.y - WorldMap.viewY - this.height - Actor.lineSpacing);
        // The name is drawn twice: first in colour 0, offset one pixel right and down as a shadow,
        // then in red (16711680 is 0xFF0000) centred on x.
        AppUtils.drawColoredText(g, this.getName(), sx - (g.getFont().stringWidth(this.getName()) >> 1) + 1, sy - g.getFont().getHeight() + 1, 0);
        AppUtils.drawColoredText(g, this.getName(), sx - (g.getFont().stringWidth(this.getName()) >> 1), sy - g.getFont().getHeight(), 16711680);
        // An empty title draws nothing; otherwise it sits 14 pixels above the name line, centred
        // by the small-text width.
        if (this.getTitle().length() != 0) {
            AppUtils.drawGradientText(g, this.getTitle(), sx - (AppUtils.smallTextWidth(this.getTitle()) >> 1), sy - g.getFont().getHeight() - 14, 15925463, 7602388);
        }
    }

    /**
     * Carries position, state, mode, frame, hp, max hp, name and title; mp, the path and queued
     * numbers start fresh.
     */
    public final Actor copy() {
        MonsterObject copy = new MonsterObject(this.animation, this.x, this.y, this.state, this.mode, this.frame);
        copy.setHp(this.hp);
        copy.setMaxHp(this.maxHp);
        copy.setName(this.getName());
        copy.setTitle(this.getTitle());
        return copy;
    }
}

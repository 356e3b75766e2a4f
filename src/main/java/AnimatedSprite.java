/*
 * Gives a map actor its shared animated-sprite behaviour: combat stats, facing, frame-by-frame
 * animation, floating combat numbers, name labels and walking along a path of cells. Each tick,
 * update steps the sprite along its path when the state is one of the walking states, then
 * advances the animation frame and ages the floating effects. Drawing happens separately through
 * drawEffects, drawLabel and drawAligned. Facing and action state both feed updateAnimation, which
 * picks a row of animSet.actionFrames, so animSet must be assigned before the animation methods
 * run. Paths come from moveTo or moveToward via AStarPathFinder, and stepMove consumes them from
 * the front.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class AnimatedSprite extends Actor {
  /**
   * Twelve buff slots, each set to -1 at construction.
   */
  public short[] buffIds = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
  public byte stunned = 0;
  public byte silenced = 0;
  /**
   * When 1, stepMove does nothing, so the sprite keeps both its pixel position and its remaining
   * path.
   */
  public byte locked = 0;
  /**
   * A value of 1 hides the name and title in drawLabel for every sprite type except type 0.
   */
  private byte visibility = 0;
  public byte itemsBanned = 0;
  /**
   * One pool created at class load and shared by all instances.
   */
  public static final SpritePool sharedPool = new SpritePool();
  /**
   * Supplies actionFrames; setAnimation, advanceFrame and isLastFrame read it with no null check,
   * so it must be set before update or any state or direction change reaches them.
   */
  public AnimationData animSet = null;
  private int hp;
  private int maxHp;
  private int mp;
  private int maxMp;
  private long exp;
  private long maxExp;
  private short destX;
  private short destY;
  private byte phase = 1;
  public byte colorIndex = 0;
  public byte animFlags = 0;
  /**
   * Floating combat entries, each an int[] holding kind, age in ticks, amount and a variant (0 and
   * 1 are tested). The array is kept by reference, and update ages it in place.
   */
  private Vector effects = new Vector();
  /**
   * Rise table indexed by an effect's age, 0 to 9. Column 1 lifts images, kind-0 numbers and
   * positive numbers; column 2 lifts kind-2 numbers; columns 3 and 4 give the lift and sideways
   * drift for variant-1 entries. For example, a kind-2 hit on a non-zero type with variant 0 at
   * age 3 is drawn at sy - 73 - 60.
   */
  private static byte[][] offsets = { { 17, 10, 15, 10, 2 }, { 0, 20, 70, 14, 4 }, { 0, 21, 67, 17, 6 },
      { 0, 22, 73, 19, 8 }, { 0, 23, 68, 20, 10 }, { 0, 24, 72, 19, 12 }, { 0, 26, 69, 17, 14 }, { 0, 30, 71, 14, 16 },
      { 0, 38, 70, 10, 18 }, { 0, 49, 70, 5, 20 }, };
  /**
   * Ten rows, so an entry added at age 0 is drawn at ages 0 to 9 and is dropped on the tenth tick.
   */
  private static byte frameCount = (byte) offsets.length;
  public byte direction = -1;
  /**
   * Remaining cells to walk; a node's [0] is compared with tileX and its [1] with tileY. stepMove
   * heads for index 0 and removes it once it is reached, and an empty array means there is no
   * walk.
   */
  protected int[][] path = new int[0][];
  // current action (row of animSet.actionFrames) and frame in it
  public short actionId;
  public byte frameIndex;
  // cell a path walk goes to
  public short targetX;
  public short targetY;
  // pass flag of the cell the last step started on
  public byte moveCode;

  public final byte getPhase() {
    return this.phase;
  }

  public final void setPhase(byte newPhase) {
    this.phase = newPhase;
  }

  public final short getDestX() {
    return this.destX;
  }

  public final void setDestX(short x) {
    this.destX = x;
  }

  public final short getDestY() {
    return this.destY;
  }

  public final void setDestY(short y) {
    this.destY = y;
  }

  public final void setVisibility(byte visibility) {
    this.visibility = visibility;
  }

  public final byte getVisibility() {
    return this.visibility;
  }

  public final void setHp(int hp) {
    this.hp = hp;
  }

  public final int getHp() {
    return this.hp;
  }

  public final void setMaxHp(int maxHp) {
    this.maxHp = maxHp;
  }

  public final int getMaxHp() {
    return this.maxHp;
  }

  public final void setMp(int mp) {
    this.mp = mp;
  }

  public final int getMp() {
    return this.mp;
  }

  public final void setMaxMp(int maxMp) {
    this.maxMp = maxMp;
  }

  public final int getMaxMp() {
    return this.maxMp;
  }

  public final void setExp(long exp) {
    this.exp = exp;
  }

  public final long getExp() {
    return this.exp;
  }

  public final void setMaxExp(long maxExp) {
    this.maxExp = maxExp;
  }

  public final long getMaxExp() {
    return this.maxExp;
  }

  public final byte getDirection() {
    return this.direction;
  }

  public final void setDirection(byte newDirection) {
    this.direction = newDirection;
    // the sprites face left; the odd directions (right, up-right, down, down-right) are drawn mirrored
    this.flipped = (newDirection & 1) == 1;
  }

  // face a direction and show the current action that way
  public final void turnTo(byte newDirection) {
    // The check matters because stepMove calls this every tick, and updateAnimation goes through
    // setAnimation, which resets frameIndex to 0. Without it, the walk cycle would restart on
    // every step.
    if (this.direction != newDirection) {
      this.setDirection(newDirection);
      this.updateAnimation(this.state);
    }
  }

  /**
   * Runs the base handling first, because updateAnimation picks the action from this.state rather
   * than from its argument.
   */
  public void setActionState(byte newState) {
    super.setActionState(newState);
    this.updateAnimation(newState);
  }

  public void update() {
    super.update();
    // States 100, 101, 104, 105 and 106 walk: each tick moves one step toward the next path node.
    switch (this.state) {
    case 100:
    case 101:
    case 104:
    case 105:
    case 106:
      this.stepMove();
      break;
    default:
      break;
    }

    this.advanceFrame();
    if (this.effects.size() != 0) {
      // After a removal the index steps back, so the element shifted into slot i is not skipped.
      // Ages above frameCount are clamped to it, so an entry added with a large age is dropped on
      // its first tick.
      for (short i = 0; i < this.effects.size(); ++i) {
        int[] info = (int[]) this.effects.elementAt(i);
        if (info[1] < frameCount) {
          info[1] = info[1] + 1;
        } else {
          info[1] = frameCount;
        }

        if (info[1] == frameCount) {
          this.effects.removeElementAt(i--);
        }
      }
    }

  }

  /**
   * Queues a floating number or icon. A kind-2 entry with a negative amount and variant 0 also
   * passes 5 to the map's startViewShake.
   */
  public final void showHpChange(int[] effect) {
    this.effects.addElement(effect);
    if (effect[2] < 0 && effect[0] == 2 && effect[3] == 0) {
      WorldMap.getInstance().startViewShake((short) 5);
    }

  }

  /**
   * Draws each queued entry relative to screen point (sx, sy), raised by the offsets row for its
   * age. Zero amounts show an image only for kinds 1 and 4. Negative amounts draw digits for kinds
   * 0 and 2, choosing the tile set by sprite type 0, then variant 1, then neither. Positive
   * amounts show an image for kind 3 and digits for every other kind.
   */
  public final void drawEffects(Graphics g, int sx, int sy) {
    if (this.effects.size() != 0) {
      for (short i = 0; i < this.effects.size(); ++i) {
        int[] info;
        byte effectType = (byte) (info = (int[]) this.effects.elementAt(i))[0];
        int amount;
        if ((amount = info[2]) == 0) {
          switch (effectType) {
          case 1:
            AppUtils.drawImageAt(g, GameState.combatTextTiles[7].image, sx - 10, sy - offsets[info[1]][1]);
            break;
          case 4:
            AppUtils.drawImageAt(g, GameState.combatTextTiles[12].image, sx - 10, sy - offsets[info[1]][1]);
          }
        } else if (amount < 0) {
          switch (effectType) {
          case 0:
            // Variant 1 shifts right by column 4 and lifts by column 3, so the number drifts
            // sideways as it rises: at age 9 it sits at sx - 5 + 20 and sy - 5 - 60.
            if (this.getType() == 0) {
              AppUtils.drawDigits(g, GameState.combatTextTiles[3], info[2], sx - 10, sy - offsets[info[1]][1] - 60,
                  GameState.combatTextTiles[1].tileWidth);
            } else if (info[3] == 1) {
              AppUtils.drawDigits(g, GameState.combatTextTiles[9], info[2], sx - 5 + offsets[info[1]][4],
                  sy - offsets[info[1]][3] - 60, GameState.combatTextTiles[1].tileWidth);
            } else {
              AppUtils.drawDigits(g, GameState.combatTextTiles[1], info[2], sx - 10, sy - offsets[info[1]][1] - 60,
                  GameState.combatTextTiles[1].tileWidth);
            }
            break;
          case 2:
            if (this.getType() == 0) {
              AppUtils.drawDigits(g, GameState.combatTextTiles[2], info[2], sx - 10, sy - offsets[info[1]][2] - 60,
                  GameState.combatTextTiles[0].tileWidth);
            } else if (info[3] == 1) {
              AppUtils.drawDigits(g, GameState.combatTextTiles[8], info[2], sx - 5 + offsets[info[1]][4],
                  sy - offsets[info[1]][3] - 60, GameState.combatTextTiles[0].tileWidth);
            } else {
              AppUtils.drawDigits(g, GameState.combatTextTiles[0], info[2], sx - 10, sy - offsets[info[1]][2] - 60,
                  GameState.combatTextTiles[0].tileWidth);
            }
          }
        } else if (amount > 0) {
          switch (effectType) {
          case 3:
            AppUtils.drawImageAt(g, GameState.combatTextTiles[10].image, sx - 10, sy - offsets[info[1]][1]);
            break;
          default:
            AppUtils.drawDigits(g, GameState.combatTextTiles[5], info[2], sx - 10, sy - offsets[info[1]][1] - 60,
                GameState.combatTextTiles[1].tileWidth);
          }
        }
      }
    }

  }

  /**
   * Places one part image so its anchor from Character.frameOffsets (x at partId*2, y at
   * partId*2+1) lands on (sx, sy), for each of eight transform codes. For odd codes the axes trade
   * places: the x position uses the image height and the y offset, and the y position uses the x
   * offset or the width. facingLeft picks a second code per case and measures from the opposite
   * edge, with one-pixel nudges on some branches. For example, in case 0 with width 20 and x
   * offset 6, x is sx - 14 when facing left and sx - 6 otherwise. Codes outside 0 to 7 draw
   * nothing.
   */
  public void drawAligned(Graphics g, boolean facingLeft, int sx, int sy, int partId, Image img,
      int transform) {
    int tx = 0;
    int ty = 0;
    switch (transform) {
    case 0:
      ty = sy - Character.frameOffsets[partId * 2 + 1];
      if (facingLeft) {
        AppUtils.drawTransformedImage(g, img, sx - (img.getWidth() - Character.frameOffsets[partId * 2]), ty, 2);
      } else {
        AppUtils.drawTransformedImage(g, img, sx - Character.frameOffsets[partId * 2], ty, 0);
      }
      break;
    case 1:
      ty = sy - Character.frameOffsets[partId * 2];
      if (facingLeft) {
        AppUtils.drawTransformedImage(g, img, sx - Character.frameOffsets[partId * 2 + 1] - 1, ty, 4);
      } else {
        AppUtils.drawTransformedImage(g, img, sx - (img.getHeight() - Character.frameOffsets[partId * 2 + 1]) + 1, ty,
            5);
      }
      break;
    case 2:
      ty = sy - (img.getHeight() - Character.frameOffsets[partId * 2 + 1]) + 1;
      if (facingLeft) {
        AppUtils.drawTransformedImage(g, img, sx - Character.frameOffsets[partId * 2] - 1, ty, 1);
      } else {
        AppUtils.drawTransformedImage(g, img, sx - (img.getWidth() - Character.frameOffsets[partId * 2]) + 1, ty, 3);
      }
      break;
    case 3:
      ty = sy - (img.getWidth() - Character.frameOffsets[partId * 2]) + 1;
      if (facingLeft) {
        AppUtils.drawTransformedImage(g, img, sx - (img.getHeight() - Character.frameOffsets[partId * 2 + 1]), ty, 7);
      } else {
        AppUtils.drawTransformedImage(g, img, sx - Character.frameOffsets[partId * 2 + 1], ty, 6);
      }
      break;
    case 4:
      ty = sy - Character.frameOffsets[partId * 2 + 1];
      if (facingLeft) {
        AppUtils.drawTransformedImage(g, img, sx - Character.frameOffsets[partId * 2] - 1, ty, 0);
      } else {
        AppUtils.drawTransformedImage(g, img, sx - (img.getWidth() - Character.frameOffsets[partId * 2]) + 1, ty, 2);
      }
      break;
    case 5:
      ty = sy - Character.frameOffsets[partId * 2];
      if (facingLeft) {
        AppUtils.drawTransformedImage(g, img, sx - (img.getHeight() - Character.frameOffsets[partId * 2 + 1]), ty, 5);
      } else {
        AppUtils.drawTransformedImage(g, img, sx - Character.frameOffsets[partId * 2 + 1], ty, 4);
      }
      break;
    case 6:
      ty = sy - (img.getHeight() - Character.frameOffsets[partId * 2 + 1]) + 1;
      if (facingLeft) {
        AppUtils.drawTransformedImage(g, img, sx - (img.getWidth() - Character.frameOffsets[partId * 2]), ty, 3);
      } else {
        AppUtils.drawTransformedImage(g, img, sx - Character.frameOffsets[partId * 2], ty, 1);
      }
      break;
    case 7:
      ty = sy - (img.getWidth() - Character.frameOffsets[partId * 2]) + 1;
      if (facingLeft) {
        AppUtils.drawTransformedImage(g, img, sx - Character.frameOffsets[partId * 2 + 1] - 1, ty, 6);
      } else {
        AppUtils.drawTransformedImage(g, img, sx - (img.getHeight() - Character.frameOffsets[partId * 2 + 1]) + 1, ty,
            7);
      }
    }

  }

  /**
   * Draws the name and title above the sprite in screen space, each text first in color 0 one
   * pixel off, then in its own color on top. Type 0 always shows its name. Type 1 is gated by
   * hideNames, type 3 by hideTitles, and types 2 and 9 by hideBubbles, each needing 0. Any other
   * type always draws a small name in a fixed color.
   */
  public void drawLabel(Graphics g) {
    // Height of the title line above the anchor. Names sit one font height minus 3 below it, while
    // types 2 and 9 put the name 24 pixels above it instead.
    int verticalOffset = GameState.labelBaseY + Actor.lineSpacing + this.labelOffset;
    short displayX = (short) (this.x - WorldMap.viewX);
    short displayY = (short) (this.y - WorldMap.viewY);
    // Sprites with visibility 1 get no label, except type 0.
    if (this.visibility != 1 || this.getType() == 0) {
      if (this.getType() == 0) {
        AppUtils.drawColoredText(g, this.getName(),
            displayX - (g.getFont().stringWidth(this.getName()) >> 1) + 1,
            displayY - verticalOffset + g.getFont().getHeight() - 3 + 1, 0);
        AppUtils.drawColoredText(g, this.getName(),
            displayX - (g.getFont().stringWidth(this.getName()) >> 1),
            displayY - verticalOffset + g.getFont().getHeight() - 3, this.colorFor(this.colorIndex));
      } else if (this.getType() == 1) {
        if (GameState.hideNames == 0) {
          AppUtils.drawColoredText(g, this.getName(),
              displayX - (g.getFont().stringWidth(this.getName()) >> 1) + 1,
              displayY - verticalOffset + g.getFont().getHeight() - 3 + 1, 0);
          AppUtils.drawColoredText(g, this.getName(),
              displayX - (g.getFont().stringWidth(this.getName()) >> 1),
              displayY - verticalOffset + g.getFont().getHeight() - 3, this.colorFor(this.colorIndex));
        }
      } else if (this.getType() == 3) {
        if (GameState.hideTitles == 0) {
          AppUtils.drawColoredText(g, this.getName(),
              displayX - (g.getFont().stringWidth(this.getName()) >> 1) + 1,
              displayY - verticalOffset + g.getFont().getHeight() - 3 + 1, 0);
          AppUtils.drawColoredText(g, this.getName(),
              displayX - (g.getFont().stringWidth(this.getName()) >> 1),
              displayY - verticalOffset + g.getFont().getHeight() - 3, 7136767);
        }
      } else if (this.getType() == 2 || this.getType() == 9) {
        if (GameState.hideBubbles == 0) {
          AppUtils.drawSmallTextColor(g, this.getName(),
              displayX - (AppUtils.smallTextWidth(this.getName()) >> 1) + 1,
              displayY - verticalOffset - 24, 0);
          AppUtils.drawSmallTextColor(g, this.getName(),
              displayX - (AppUtils.smallTextWidth(this.getName()) >> 1),
              displayY - verticalOffset - 24, this.colorFor(this.colorIndex));
        }
      } else {
        AppUtils.drawSmallTextColor(g, this.getName(),
            displayX - (AppUtils.smallTextWidth(this.getName()) >> 1) + 1,
            displayY - verticalOffset + g.getFont().getHeight() - 3 + 1, 0);
        AppUtils.drawSmallTextColor(g, this.getName(),
            displayX - (AppUtils.smallTextWidth(this.getName()) >> 1),
            displayY - verticalOffset + g.getFont().getHeight() - 3, 16777215);
      }

      // A non-empty title follows the same gates: type 3 by hideTitles, type 2 by hideBubbles
      // (placed above its raised name), and type 1 by hideNames. All other types always show it.
      if (this.getTitle().length() != 0) {
        if (this.getType() == 3) {
          if (GameState.hideTitles == 0) {
            AppUtils.drawSmallTextColor(g, this.getTitle(),
                displayX - (AppUtils.smallTextWidth(this.getTitle()) >> 1) + 1,
                displayY - verticalOffset + 1, 0);
            AppUtils.drawGradientText(g, this.getTitle(),
                displayX - (AppUtils.smallTextWidth(this.getTitle()) >> 1),
                displayY - verticalOffset, 13904384, 15973120);
          }
        } else if (this.getType() == 2) {
          if (GameState.hideBubbles == 0) {
            AppUtils.drawSmallTextColor(g, this.getTitle(),
                displayX - (AppUtils.smallTextWidth(this.getTitle()) >> 1),
                displayY - verticalOffset - 20 - g.getFont().getHeight() + 1, 0);
            AppUtils.drawGradientText(g, this.getTitle(),
                displayX - (AppUtils.smallTextWidth(this.getTitle()) >> 1),
                displayY - verticalOffset - 20 - g.getFont().getHeight(), 15925463, 7602388);
          }
        } else if (GameState.hideNames == 0 || this.getType() != 1) {
          AppUtils.drawSmallTextColor(g, this.getTitle(),
              displayX - (AppUtils.smallTextWidth(this.getTitle()) >> 1) + 1,
              displayY - verticalOffset + 1, 0);
          AppUtils.drawGradientText(g, this.getTitle(),
              displayX - (AppUtils.smallTextWidth(this.getTitle()) >> 1),
              displayY - verticalOffset, 15925463, 7602388);
        }
      }

    }
  }

  /**
   * Color indexes 1, 2 and 3 map to fixed colors, and 1 and 2 use a separate shade for type 2. Any
   * other index keeps the default, except that type 0 gets 65280.
   */
  public final int colorFor(byte colorType) {
    int drawColor = 16777215;
    if (colorType == 1) {
      if (this.getType() == 2) {
        drawColor = 16763904;
      } else {
        drawColor = 16776960;
      }
    } else if (colorType == 2) {
      if (this.getType() == 2) {
        drawColor = 16711680;
      } else {
        drawColor = 16711782;
      }
    } else if (colorType == 3) {
      drawColor = 16745472;
    } else if (this.getType() == 0) {
      drawColor = 65280;
    }
    return drawColor;
  }

  /**
   * Chooses the action row from this.state and the facing. Directions 0, 3, 6 and 7 take the first
   * row of a group, 1 and 5 the second, and 2 and 4 the third. State 0 uses rows 0 to 2; states 1,
   * 100, 101, 105 and 106 use rows 3 to 5; state 2 uses rows 6 to 8; state 10 uses row 9. For
   * example, state 100 facing 5 selects row 4. Any other state, or a direction outside 0 to 7,
   * leaves the current action running.
   */
  public void updateAnimation(byte newState) {
    switch (this.state) {
    case 0:
      switch (this.getDirection()) {
      case 0:
      case 6:
        this.setAnimation((byte) 0);
        break;
      case 1:
      case 5:
        this.setAnimation((byte) 1);
        break;
      case 2:
      case 4:
        this.setAnimation((byte) 2);
        break;
      case 3:
      case 7:
        this.setAnimation((byte) 0);
      }
      break;
    case 1:
    case 100:
    case 101:
    case 105:
    case 106:
      switch (this.getDirection()) {
      case 0:
      case 6:
        this.setAnimation((byte) 3);
        break;
      case 1:
      case 5:
        this.setAnimation((byte) 4);
        break;
      case 2:
      case 4:
        this.setAnimation((byte) 5);
        break;
      case 3:
      case 7:
        this.setAnimation((byte) 3);
      }
      break;
    case 2:
      switch (this.getDirection()) {
      case 0:
      case 6:
        this.setAnimation((byte) 6);
        break;
      case 1:
      case 5:
        this.setAnimation((byte) 7);
        break;
      case 2:
      case 4:
        this.setAnimation((byte) 8);
        break;
      case 3:
      case 7:
        this.setAnimation((byte) 6);
      }
      break;
    case 10:
      this.setAnimation((byte) 9);
    }

  }

  /**
   * An id past the end of actionFrames is ignored, leaving the current action and frame as they
   * are; a valid id restarts at frame 0.
   */
  public void setAnimation(byte animId) {
    if (animId < this.animSet.actionFrames.length) {
      this.actionId = animId;
      this.frameIndex = 0;
    }

  }

  /**
   * On the last frame, states 2 and 4 fall back to state 0. State 10 instead steps back one frame
   * so the increment below returns it to the same frame, holding it there. With 4 frames at index
   * 3, state 10 goes 3 to 2 and back to 3, while other states wrap 3 to 0.
   */
  public void advanceFrame() {
    if (!this.isLastFrame()) {
      switch (this.state) {
      case 2:
      case 4:
        this.setActionState((byte) 0);
        break;
      case 10:
        this.frameIndex = (byte) (this.frameIndex - 1);
      }
    }

    this
        .frameIndex = (byte) (this.frameIndex < this.animSet.actionFrames[this.actionId].length - 1 ? this.frameIndex + 1 : 0);
  }

  /**
   * Returns true while at least one more frame follows the current one, and false on the last
   * frame.
   */
  public final boolean isLastFrame() {
    return this.frameIndex < this.animSet.actionFrames[this.actionId].length - 1;
  }

  /**
   * Takes a row and a column, stores them as targetY and targetX, and plans a path there. If the
   * sprite is already on that cell, the path is emptied and it returns false. If no path is found,
   * the sprite is placed on the cell directly at cell times (32 / zoomLevel) pixels, using integer
   * division: with zoomLevel 2, row 3 and column 5 give y 48 and x 80. The path is then emptied
   * and it returns false. Otherwise the path is kept for stepMove and it returns true.
   */
  public final boolean moveTo(short row, short col) {
    this.targetX = col;
    this.targetY = row;
    if (this.tileX == this.targetX && this.tileY == this.targetY) {
      this.path = new int[0][];
      return false;
    } else {
      AStarPathFinder pathFinder = new AStarPathFinder(this);
      this.path = pathFinder.findPath(this.tileX, this.tileY, this.targetX, this.targetY);
      if (!pathFinder.found) {
        this.setTilePosition(this.targetY, this.targetX);
        this.y = (short) (this.targetY * (32 / WorldMap.zoomLevel));
        this.x = (short) (this.targetX * (32 / WorldMap.zoomLevel));
        this.path = new int[0][];
        return false;
      } else {
        return true;
      }
    }
  }

  /**
   * Same steps as moveTo, aimed at the other actor's cell as of this call; the stored path does
   * not follow later moves by that actor.
   */
  public final boolean moveToward(Actor target) {
    this.targetX = target.tileX;
    this.targetY = target.tileY;
    if (this.tileX == this.targetX && this.tileY == this.targetY) {
      this.path = new int[0][];
      return false;
    } else {
      AStarPathFinder pathFinder = new AStarPathFinder(this);
      this.path = pathFinder.findPath(this.tileX, this.tileY, this.targetX, this.targetY);
      if (!pathFinder.found) {
        this.setTilePosition(this.targetY, this.targetX);
        this.y = (short) (this.targetY * (32 / WorldMap.zoomLevel));
        this.x = (short) (this.targetX * (32 / WorldMap.zoomLevel));
        this.path = new int[0][];
        return false;
      } else {
        return true;
      }
    }
  }

  /**
   * Stores the target cell only; the path is not replanned.
   */
  public final void setTarget(short row, short col) {
    this.targetX = col;
    this.targetY = row;
  }

  /**
   * Advances one tick along path unless locked is 1. Nodes already under the sprite are removed
   * first, and once none remain the sprite returns to state 0. Otherwise it faces the next node by
   * the signs of dx and dy (dx 1 and dy -1 give direction 5) and moves by its stepSizes row.
   */
  public final void stepMove() {
    if (this.locked != 1) {
      boolean moving;
      while (true) {
        if (this.path.length <= 0) {
          this.path = new int[0][];
          this.setActionState((byte) 0);
          moving = false;
          break;
        }
        int dx = this.path[0][0] - this.tileX;
        int dy = this.path[0][1] - this.tileY;
        if (dx == 0 && dy == 0) {
          // drop path nodes that are already reached
          this.path = AStarPathFinder.resizeArray(this.path, 0, -1);
          continue;
        }
        // Direction codes: 0 is -x, 1 is +x, 2 is -y, 3 is +y, 4 is -x-y, 5 is +x-y, 6 is -x+y and
        // 7 is +x+y. The pixel switch below uses the same mapping.
        if (dx > 0) {
          if (dy > 0) {
            this.turnTo((byte) 7);
          } else if (dy < 0) {
            this.turnTo((byte) 5);
          } else {
            this.turnTo((byte) 1);
          }
        } else if (dx < 0) {
          if (dy > 0) {
            this.turnTo((byte) 6);
          } else if (dy < 0) {
            this.turnTo((byte) 4);
          } else {
            this.turnTo((byte) 0);
          }
        } else if (dy > 0) {
          this.turnTo((byte) 3);
        } else if (dy < 0) {
          this.turnTo((byte) 2);
        }
        moving = true;
        break;
      }

      if (moving) {
        // Flags the player's movement the first time a step happens, matching by id against the
        // PlayerCharacter singleton.
        if (this.getId() == PlayerCharacter.getInstance().getId()
            && !PlayerCharacter.getInstance().moveDirty) {
          PlayerCharacter.getInstance().moveDirty = true;
        }

        // Column 0 of the speed row is the x step and column 1 the y step. Diagonals apply both,
        // so they cover more distance per tick than straight moves.
        byte moveDirection = this.getDirection();
        switch (moveDirection) {
        case 0:
          this.x = (short) (this.x - stepSizes[this.speedRow][0]);
          break;
        case 1:
          this.x = (short) (this.x + stepSizes[this.speedRow][0]);
          break;
        case 2:
          this.y = (short) (this.y - stepSizes[this.speedRow][1]);
          break;
        case 3:
          this.y = (short) (this.y + stepSizes[this.speedRow][1]);
          break;
        case 4:
          this.x = (short) (this.x - stepSizes[this.speedRow][0]);
          this.y = (short) (this.y - stepSizes[this.speedRow][1]);
          break;
        case 5:
          this.x = (short) (this.x + stepSizes[this.speedRow][0]);
          this.y = (short) (this.y - stepSizes[this.speedRow][1]);
          break;
        case 6:
          this.x = (short) (this.x - stepSizes[this.speedRow][0]);
          this.y = (short) (this.y + stepSizes[this.speedRow][1]);
          break;
        case 7:
          this.x = (short) (this.x + stepSizes[this.speedRow][0]);
          this.y = (short) (this.y + stepSizes[this.speedRow][1]);
        }

        // The cell is recomputed from the new pixel position, in the same row-then-column order
        // moveTo passes. Arrival at a node is detected by the dx and dy check on a later tick.
        this.setTilePosition(WorldMap.getInstance().toTileX(this.y), WorldMap.getInstance().toTileY(this.x));
      }

    }
  }

  /**
   * Static pass-through to AppUtils.drawDigits, with the short value widened to int.
   */
  public static void drawDigits(Graphics g, TileSet digits, short value, int x, int y, int spacing) {
    AppUtils.drawDigits(g, digits, value, x, y, spacing);
  }
}

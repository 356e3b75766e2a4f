/*
 * Keeps the HUD's 19 hotkey slots as parallel arrays indexed by slot: type, id, icon, name,
 * cooldown and wait timers, and key code. It fills them from server records or the player's local
 * skill list, lets the user edit them on a menu screen, and draws them each frame with cooldown
 * shading next to the HP, MP, experience and level displays. The static pageIndex decides which
 * eight of slots 0-15 appear on the bar. paint ticks every running timer from the clock, so timers
 * only advance while the bar is painted. A separate two-bank editor (bankSlots) serves the
 * auto-hang screen and is sent with sendSlots. readSlots must run before paint shows anything, and
 * the edit flow needs a release on the grid (which sets selectedGridIndex and dirty) before a
 * release or press on a slot can assign it.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Hotkey bar: slots 0-7 and 8-15 are the two pages of number keys,
 * slots 16-18 are the star, 0 and hash keys.
 */
public final class HotkeyPanel {
   /**
    * Slot index that holds the helper key. It is -1 when no slot searched by updateHelperSlot
    * holds it.
    */
   private short helperSlot = -1;
   /**
    * readSlots sorts ids by their decimal digit count: a seven-digit id becomes a type 4 slot.
    */
   private int shortIdLength = 7;
   /**
    * An eight-digit id becomes a type 1 or type 2 slot in readSlots.
    */
   private int longIdLength = 8;
   /**
    * Static, so it is shared by every instance. Values 1 and 2 select the page of number keys
    * shown. A value of 0 read from the server makes readSlots fall back to the local skill list,
    * which resets it to 1.
    */
   public static byte pageIndex = 1;
   /**
    * Slot kind. -1 means empty, 4 is a player skill, 1 and 2 come from eight-digit ids (2 when the
    * first four digits are 3107), and 5 is a function key entry from the key list. paint and
    * updateSlotView pick tiles and shading from this value.
    */
   public byte[] slotType = new byte[19];
   public int[] slotId = new int[19];
   /**
    * Tile frame drawn for the slot: itemTiles for type 4, skillTiles for types 1, 2 and 5.
    */
   private short[] slotIcon = new short[19];
   /**
    * Colour index handed to the slot widget with setColorIndex. It is reset to -1 whenever a slot
    * is loaded.
    */
   private byte[] slotState = new byte[19];
   private String[] slotName = new String[19];
   /**
    * Per-slot byte read from the server. In mode 0 paint shades a slot whose flag is 0, and it
    * plays the end-of-cooldown flash only when the flag is 1 or more.
    */
   public byte[] slotFlag = new byte[19];
   /**
    * Full cooldown in milliseconds. A value of 0 or less turns off the cooldown fill in
    * drawCooldownFill.
    */
   private long[] slotCooldownMax = new long[19];
   /**
    * Remaining cooldown in milliseconds. 0 means idle, and -1 means the cooldown just ended and
    * the flash animation is still pending in paint.
    */
   public long[] slotCooldownLeft = new long[19];
   /**
    * Clock time of the last tick. tickSlotCooldown subtracts only the time elapsed since this
    * moment.
    */
   private long[] slotCooldownStart = new long[19];
   /**
    * Action code from skillKeyMap for type 5 slots whose id is in the key list, otherwise -1.
    */
   public int[] slotKeyCode = new int[19];
   /**
    * Short wait shown after another skill is used, in milliseconds, never above waitCap.
    */
   public long[] slotWaitLeft = new long[19];
   private long[] slotWaitStart = new long[19];
   /**
    * Length of the wait in milliseconds, and also the cooldown threshold below which a slot gets a
    * wait bar.
    */
   private int waitCap = 1000;
   /**
    * Ids of the 18 function entries. skillIcons, skillNames, skillDescriptions and skillKeyMap use
    * the same index, so all five must stay the same length and order.
    */
   private short[] skillKeyCodes = new short[]{46, 47, 48, 49, 50, 51, 52, 53, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64};
   /**
    * Built in the constructor, because its last three icons come from PetMenuHandler.presetIds at
    * run time.
    */
   private short[] skillIcons = null;
   private String[] skillNames = new String[]{"聊天频道", "切换目标", "向上移动", "向下移动", "向左移动", "向右移动", "战斗状态", "切换画质", "宠物攻击", "自定义技能一", "自定义技能二", "游戏助手", "地图", "任务", "继续寻径", "自设聊天1", "自设聊天2", "自设聊天3"};
   /**
    * Per-entry values copied into the grid's kinds field by populateKeyGrid. It holds 19 values,
    * and only the first 18 are read.
    */
   private byte[] skillStates = new byte[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
   private String[] skillDescriptions = new String[]{"切换到聊天频道", "切换操作目标", "控制向上移动", "控制向下移动", "控制向左移动", "控制向右移动", "切换当前战斗状态", "切换游戏画质", "宠物攻击", "自定义技能一", "自定义技能二", "弹出游戏助手界面", "打开游戏地图", "打开游戏任务", "继续寻找上一个寻径目标", "将自设聊天模式一保存的内容发送聊天", "将自设聊天模式二保存的内容发送聊天", "将自设聊天模式三保存的内容发送聊天"};
   /**
    * Action code each function entry triggers. readSlots and assignSlot look it up through
    * indexOfKeyCode; for example, id 50 sits at index 4 and maps to 1572886.
    */
   private int[] skillKeyMap = new int[]{655361, 1572888, 1572884, 1572885, 1572886, 1572887, 1572889, 393248, 1572874, 1572874, 1572874, 327731, 196615, 327705, 327777, 655374, 655375, 655376};
   private TextItem[] buttons;
   /**
    * Text shown in the tooltip by showModeInfo.
    */
   private String helpText = "您可以通过连续按自定义功能键来施放技能，您所施放技能的优先级，只有当前面的技能不能施放时，后面的技能才会施放，否则只会施放前面的技能，最多可设置8个技能，全部留空则会使用普通攻击。";
   /**
    * Remaining global cooldown in milliseconds. It is set by readCooldowns or onSkillUsed and
    * ticked down in paint.
    */
   private long globalCooldownLeft;
   private long globalCooldownStart;
   /**
    * Grid cursor of the entry the user picked in handleRelease. A later assignSlot call reads it.
    */
   private static short selectedGridIndex;
   /**
    * True between picking a grid entry and binding it to a slot. It changes which soft-key menu a
    * slot offers, and assignSlot clears it.
    */
   public boolean dirty;
   public static int optionIndex;
   /**
    * Bank-editor flag. It is true while a bank slot waits for an entry to be picked from the grid
    * on item 12.
    */
   private boolean pendingReplace;
   private static short pendingReplaceIndex;
   /**
    * Screen item index (4 to 11) of the bank slot being edited. Subtracting 4 gives the bankSlots
    * column.
    */
   private static byte replaceSlot;
   private byte slotsPerBank;
   private byte bankCount;
   /**
    * Two banks of eight ids. AutoHangSettings.selectedMode, 0 or 1, picks the bank that edits and
    * sendSlots use. An entry of -1 marks an empty slot.
    */
   private int[][] bankSlots;
   public int panelWidth;
   private int headerHeight;
   private int slotAreaWidth;
   private int slotAreaHeight;
   public int slotWidth;
   public int slotHeight;
   public int slotGap;
   public int panelX;
   public int panelY;
   private int gridX;
   private int gridY;
   public int slotAreaX;
   public int slotAreaY;
   /**
    * Slot index of the column being painted. On page 2 it is the column plus 8.
    */
   private int activeSlot;
   /**
    * Per-slot frame counter (0 to 3) for the four-frame flash drawn when a cooldown ends.
    */
   private byte[] flashFrames;
   private int hpBarHeight;
   private int expBarHeight;
   private int energyBarHeight;
   public int statusX;
   public int statusY;
   private int rightBarX;
   private int rightBarY;
   private int orbX;
   private int orbY;
   private int hpBarX;
   private int hpBarY;
   private int mpBarX;
   private int mpBarY;
   private int levelX;
   private int levelY;
   private int textOffsetX;
   private byte numberAlign;
   private int hpFillHeight;
   private int expFillHeight;
   private int energyFillHeight;
   private int hpGapHeight;
   private int expGapHeight;
   private int energyGapHeight;
   private byte cooldownSegments;
   private byte segmentWidth;
   private byte segmentHeight;
   private byte cooldownBarWidth;
   private int cooldownX;
   private int cooldownY;
   /**
    * Number of segments of the global cooldown bar covered in the last frame, capped at
    * cooldownSegments.
    */
   private int filledSegments;
   private int iconX;
   private int iconY;
   private int iconOffset;
   /**
    * Scratch flag for onSkillUsed. It records whether any slot holds the used skill.
    */
   private boolean skillOnBar;
   private String autoPathText;

   /**
    * Lays out every element from the screen size, so GameState.screenWidth, screenHeight and the
    * bar images must be ready before construction. For example, a 240-pixel-wide screen gives
    * panelX = 120 - 81 = 39, and the slot area sits 16 pixels right of that, directly above the
    * panel.
    */
   public HotkeyPanel() {
      this.dirty = false;
      this.slotsPerBank = 8;
      this.bankCount = 2;
      this.bankSlots = new int[this.bankCount][this.slotsPerBank];
      this.panelWidth = 162;
      this.headerHeight = 22;
      this.slotAreaWidth = 59;
      this.slotAreaHeight = 19;
      this.slotWidth = 16;
      this.slotHeight = 16;
      this.slotGap = 2;
      this.panelX = GameState.screenWidth / 2 - this.panelWidth / 2;
      this.panelY = GameState.screenHeight - this.headerHeight;
      this.gridX = this.panelX + 1;
      this.gridY = this.panelY + 4;
      this.slotAreaX = this.panelX + 16;
      this.slotAreaY = this.panelY - this.slotAreaHeight;
      this.activeSlot = 0;
      this.flashFrames = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      // Bar heights come from the images themselves, and paint scales each fill against them.
      this.hpBarHeight = GameState.hpBar.image.getHeight();
      this.expBarHeight = GameState.mpBar.image.getHeight();
      this.energyBarHeight = GameState.energyBar.image.getHeight();
      this.statusX = GameState.screenWidth / 2 - 120;
      this.statusY = GameState.screenHeight - this.headerHeight - 45;
      this.rightBarX = GameState.screenWidth / 2 + 120 - GameState.statusBars[1].image.getWidth();
      this.rightBarY = GameState.screenHeight - this.headerHeight - 59;
      this.orbX = this.rightBarX - GameState.orbFrame.image.getWidth();
      this.orbY = GameState.screenHeight - this.headerHeight - 25;
      this.hpBarX = this.statusX + 4;
      this.hpBarY = this.statusY + 8;
      this.mpBarX = this.statusX + 22;
      this.mpBarY = this.statusY + 8;
      this.levelX = this.orbX + 18;
      this.levelY = this.orbY + 16;
      this.textOffsetX = 16;
      this.numberAlign = 7;
      this.cooldownSegments = 10;
      this.segmentWidth = 10;
      this.segmentHeight = 2;
      this.cooldownBarWidth = 109;
      this.cooldownX = this.panelX + 21;
      this.cooldownY = this.panelY + 2;
      this.filledSegments = 0;
      this.iconX = GameState.screenWidth - 50;
      this.iconY = GameState.screenHeight - 135;
      this.iconOffset = 3;
      this.skillOnBar = false;
      this.autoPathText = "自动寻径中";
      // Both buttons sit at the top edge of the bottom bar image. The second is moved right by
      // panelWidth + 38, so with panelX 39 the buttons land at x 0 and x 200.
      short buttonY = (short)(GameState.screenHeight - GameState.bottomBarImage.getHeight());
      short buttonX = (short)(this.panelX - 40 + 1);
      this.buttons = new TextItem[2];
      this.buttons[0] = new TextItem(buttonX, buttonY, (short)0, (short)0, (byte)18, "个人", null);
      buttonX = (short)(buttonX + (this.panelWidth + 40 - 2));
      this.buttons[1] = new TextItem(buttonX, buttonY, (short)0, (short)0, (byte)18, "互动", null);
      // The last three icons are the pet menu presets, matching ids 62 to 64 at the end of
      // skillKeyCodes.
      this.skillIcons = new short[]{24, 25, 26, 27, 28, 29, 30, 31, 32, 39, 40, 41, 42, 43, 49, PetMenuHandler.presetIds[0], PetMenuHandler.presetIds[1], PetMenuHandler.presetIds[2]};
   }

   /**
    * Fallback used when the server sends page 0 or its record fails to parse. It puts usable skill
    * n into slot n as a type 4 slot with a fresh cooldown clock. Skills that indexOfSkill cannot
    * find leave their slot as it was, and the loop stops after slot 18, so at most 19 skills are
    * placed.
    */
   private void refreshSlots() {
      pageIndex = 1;
      if (PlayerCharacter.getUsableSkillCount() == 0) {
         return;
      }
      for (short slot = 0; slot < PlayerCharacter.getUsableSkillCount(); ++slot) {
         PlayerCharacter.getInstance();
         short skillIndex;
         if ((skillIndex = Character.indexOfSkill(PlayerCharacter.usableSkillIds[slot])) != -1) {
            this.slotType[slot] = 4;
            this.slotId[slot] = PlayerCharacter.skillIds[skillIndex];
            this.slotIcon[slot] = PlayerCharacter.skillLevels[skillIndex];
            this.slotName[slot] = PlayerCharacter.skillNames[skillIndex];
            this.slotState[slot] = -1;
            this.slotCooldownMax[slot] = PlayerCharacter.skillCooldowns[skillIndex];
            this.slotCooldownLeft[slot] = 0L;
            this.slotCooldownStart[slot] = System.currentTimeMillis();
            this.slotKeyCode[slot] = -1;
            this.slotWaitLeft[slot] = 0L;
            this.slotWaitStart[slot] = System.currentTimeMillis();
         }
         // Stops once the last slot has been written, so a longer skill list cannot index past the
         // 19 slot arrays.
         if (slot >= 18) {
            break;
         }
      }
   }

   /**
    * Linear search of skillKeyCodes. It returns the first matching index, or -1 when the id is not
    * a function entry.
    */
   private short indexOfKeyCode(int keyCode) {
      short found = -1;
      short count = (short)this.skillKeyCodes.length;
      for (short i = 0; i < count; ++i) {
         if (keyCode == this.skillKeyCodes[i]) {
            found = i;
            break;
         }
      }
      return found;
   }

   /**
    * Record layout: one byte for the page, then 19 entries of int id, short icon, UTF name, int
    * full cooldown, int cooldown left and byte flag. Both cooldowns are multiplied by 100, so the
    * server counts in units of 100 ms. If any read throws, refreshSlots runs over whatever was
    * already filled.
    */
   public final void readSlots(DataBuffer reader) {
      try {
         if ((pageIndex = reader.readByte()) == 0) {
            this.refreshSlots();
            return;
         }
         for (int slot = 0; slot < 19; ++slot) {
            this.slotId[slot] = reader.readInt();
            // A bound hash-key slot (slot 18) turns target lock on.
            if (slot == 18 && this.slotId[slot] > 0) {
               PlayerCharacter.getInstance().setTargetLock((byte)1);
            }
            // Zero and negative ids both mean empty.
            if (this.slotId[slot] <= 0) {
               this.slotType[slot] = -1;
               this.slotKeyCode[slot] = -1;
            } else if (Integer.toString(this.slotId[slot]).length() == this.shortIdLength) {
               this.slotType[slot] = 4;
               this.slotKeyCode[slot] = -1;
            } else if (Integer.toString(this.slotId[slot]).length() == this.longIdLength) {
               if (this.slotId[slot] / 10000 == 3107) {
                  this.slotType[slot] = 2;
               } else {
                  this.slotType[slot] = 1;
               }
               this.slotKeyCode[slot] = -1;
            } else {
               // A function entry gets its action code only when the id appears in skillKeyCodes.
               // Otherwise it stays type 5 with key code -1.
               short keyIndex = this.indexOfKeyCode(this.slotId[slot]);
               this.slotType[slot] = 5;
               this.slotKeyCode[slot] = -1;
               if (keyIndex >= 0) {
                  this.slotKeyCode[slot] = this.skillKeyMap[keyIndex];
               }
            }
            this.slotIcon[slot] = reader.readShort();
            this.slotState[slot] = -1;
            this.slotName[slot] = reader.readUTF();
            this.slotCooldownMax[slot] = (reader.readInt() * 100);
            this.slotCooldownLeft[slot] = (reader.readInt() * 100);
            this.slotCooldownStart[slot] = System.currentTimeMillis();
            this.slotWaitLeft[slot] = 0L;
            this.slotWaitStart[slot] = System.currentTimeMillis();
            this.slotFlag[slot] = reader.readByte();
            // Chat preset ids 62 to 64 replace the server's full cooldown with the preset's
            // duration.
            this.refreshSlotCooldown((byte)slot);
         }
         // The helper search depends on the new ids and the new pageIndex, so it must run after
         // the whole loop.
         this.updateHelperSlot();
      } catch (Exception e) {
         this.refreshSlots();
         e.printStackTrace();
      }
   }

   /**
    * Record layout: a byte count, then count entries of a one-based slot byte, int id, int
    * cooldown left (in 100 ms units) and byte flag. A count of zero or less changes nothing.
    */
   public final void readCooldowns(DataBuffer reader) {
      try {
         byte count;
         if ((count = reader.readByte()) <= 0) {
            return;
         }
         int[] updatedIds = new int[count];
         for (byte entry = 0; entry < count; ++entry) {
            byte slot = (byte)(reader.readByte() - 1);
            // a single entry without a slot carries the global cooldown
            if (count == 1 && slot < 0) {
               reader.readInt();
               this.globalCooldownLeft = (reader.readInt() * 100);
               this.globalCooldownStart = System.currentTimeMillis();
               reader.readByte();
               return;
            }
            // Entries for slots outside 0 to 18 are still read to the end, so the stream stays
            // aligned for the next entry.
            if (slot < 0 || slot >= this.slotId.length) {
               reader.readInt();
               reader.readInt();
               reader.readByte();
               continue;
            }
            this.slotId[slot] = reader.readInt();
            this.slotState[slot] = -1;
            this.slotCooldownLeft[slot] = (reader.readInt() * 100);
            this.slotCooldownStart[slot] = System.currentTimeMillis();
            this.slotFlag[slot] = reader.readByte();
            PlayerCharacter.getInstance();
            short skillIndex = Character.indexOfSkill(this.slotId[slot]);
            // Keeps the player's last-use time in step with the server, but only for skills that
            // already have one. An ended cooldown clears it. A running one moves it back by the
            // elapsed part: with a full cooldown of 8000 and 3000 left, last use becomes now -
            // 5000.
            if (this.slotCooldownLeft[slot] <= 0L) {
               if (skillIndex != -1 && PlayerCharacter.skillLastUse[skillIndex] > 0L) {
                  PlayerCharacter.skillLastUse[skillIndex] = 0L;
               }
            } else if (skillIndex != -1 && PlayerCharacter.skillLastUse[skillIndex] > 0L) {
               PlayerCharacter.skillLastUse[skillIndex] = System.currentTimeMillis() - (this.slotCooldownMax[slot] - this.slotCooldownLeft[slot]);
            }
            updatedIds[entry] = this.slotId[slot];
         }
         // Unless the skill in progress is the player's default skill, every slot starts the short
         // wait. The exceptions are slots whose id matches an updated entry, empty slots, and
         // slots whose cooldown is already at waitCap or more; these end with no wait.
         if (PlayerCharacter.getInstance().getCurrentSkillId() != PlayerCharacter.getInstance().getDefaultSkillId()) {
            if (updatedIds.length > 0) {
               for (int slot = 0; slot < 19; ++slot) {
                  for (int i = 0; i < updatedIds.length; ++i) {
                     // The inner loop breaks on the first match, so a slot keeps the wait only
                     // when none of the updated ids matches it.
                     if (updatedIds[i] == this.slotId[slot] || this.slotType[slot] == -1 || this.slotCooldownLeft[slot] >= (long)this.waitCap) {
                        this.slotWaitLeft[slot] = 0L;
                        break;
                     }
                     this.slotWaitLeft[slot] = (long)this.waitCap;
                     this.slotWaitStart[slot] = System.currentTimeMillis();
                  }
               }
            }
         }
         // The current skill is cleared after every processed record, whether or not the wait
         // timers were started.
         PlayerCharacter.getInstance().setCurrentSkillId(-1);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Cycles page 1 to 2 and back to 1; page 0 also becomes 1. It refreshes the helper slot for the
    * new page, then sends the page index reported by the screen manager's hud.
    */
   public final void switchPage() {
      if (++pageIndex > 2) {
         pageIndex = 1;
      }
      this.updateHelperSlot();
      Packet packet;
      (packet = new Packet(1572872)).writeInt(ScreenManager.getInstance().hud.getPageIndex());
      NetworkClient.getInstance().enqueueMessage(packet);
   }

   /**
    * Builds a comma-separated line: the page, then all 19 slot ids, with 0 for empty slots. For
    * example, page 1 with only slot 2 bound gives "1,0,0,1234567,0,…".
    */
   public final String encodeSlots() {
      StringBuffer buffer;
      (buffer = new StringBuffer()).append(pageIndex);
      for (int slot = 0; slot < 19; ++slot) {
         if (this.slotType[slot] == -1) {
            buffer.append(",0");
         } else {
            buffer.append(new StringBuffer().append(",").append(this.slotId[slot]).toString());
         }
      }
      return buffer.toString();
   }

   /**
    * Copies one slot onto its editor widget. Slot widgets start at screen item 5, so slot 18 is
    * item 23. Types 4, 5 and 1 or 2 get image modes 3, 1 and 0. An empty slot shows its key name:
    * slots 0-7 and 8-15 both number 1 to 8, and 16, 17 and 18 are star, 0 and hash. Any other type
    * leaves the widget unchanged.
    */
   private void updateSlotView(byte slot) {
      ProgressBarItem widget = (ProgressBarItem)GameState.currentScreen.getItems().elementAt(slot + 5);
      if (this.slotType[slot] == 4) {
         widget.imageMode = 3;
         widget.fillState = 1;
         widget.imageFrame = this.slotIcon[slot];
         widget.image = GameState.itemTiles;
         widget.caption = this.slotName[slot];
         widget.setColorIndex(this.slotState[slot]);
      } else if (this.slotType[slot] != 1 && this.slotType[slot] != 2) {
         if (this.slotType[slot] == 5) {
            widget.imageMode = 1;
            widget.fillState = 1;
            widget.imageFrame = this.slotIcon[slot];
            widget.image = GameState.skillTiles;
            widget.caption = this.slotName[slot];
            widget.setColorIndex(this.slotState[slot]);
         } else if (this.slotType[slot] == -1) {
            widget.imageMode = -1;
            widget.fillState = -1;
            widget.imageFrame = -1;
            widget.image = null;
            widget.caption = "";
            widget.setColorIndex((byte)-1);
            if (slot >= 0 && slot < 8) {
               widget.caption = new StringBuffer().append("快捷键").append(Integer.toString(slot + 1)).toString();
            } else if (slot >= 8 && slot < 16) {
               widget.caption = new StringBuffer().append("快捷键").append(Integer.toString(slot - 7)).toString();
            } else if (slot == 16) {
               widget.caption = "快捷键星";
            } else if (slot == 17) {
               widget.caption = "快捷键0";
            } else {
               widget.caption = "快捷键井";
            }
         }
      } else {
         widget.imageMode = 0;
         widget.fillState = 1;
         widget.imageFrame = this.slotIcon[slot];
         widget.image = GameState.skillTiles;
         widget.caption = this.slotName[slot];
         widget.setColorIndex(this.slotState[slot]);
      }
   }

   private void clearAllSlots() {
      for (byte slot = 0; slot < 19; ++slot) {
         this.clearSlot(slot, true);
      }
   }

   /**
    * Resets one slot to empty, but leaves its wait timer, flag and flash frame as they are.
    * Clearing the hash-key slot turns target lock off. The widget update needs the hotkey editor
    * to be the current screen.
    */
   private void clearSlot(byte slot, boolean refresh) {
      this.slotType[slot] = -1;
      this.slotId[slot] = 0;
      this.slotIcon[slot] = -1;
      this.slotState[slot] = -1;
      this.slotName[slot] = "";
      this.slotCooldownMax[slot] = -1L;
      this.slotCooldownLeft[slot] = 0L;
      this.slotCooldownStart[slot] = 0L;
      this.slotKeyCode[slot] = -1;
      if (slot == 18) {
         PlayerCharacter.getInstance().setTargetLock((byte)0);
      }
      this.updateSlotView(slot);
   }

   /**
    * Binds the entry at index of the grid table to slot. The table's counts become the icon and
    * its ranks become the slot type (4 for skills and 5 for function entries, as the populate
    * methods set them). Finishing a bind clears dirty.
    */
   private void assignSlot(byte slot, SlotTable items, short index) {
      // Binding the hash-key slot (item 23) turns target lock on.
      if (GameState.currentScreen.getItems().elementAt(slot + 5) instanceof ProgressBarItem && slot + 5 == 23) {
         PlayerCharacter.getInstance().setTargetLock((byte)1);
      }
      int id = items.ids[index];
      byte existing = -1;
      for (byte i = 0; i < 19; ++i) {
         if (id == this.slotId[i]) {
            existing = i;
            break;
         }
      }
      // an id already bound elsewhere is copied together with its running timers
      if (existing == -1) {
         this.slotId[slot] = items.ids[index];
         this.slotIcon[slot] = items.counts[index];
         this.slotState[slot] = -1;
         this.slotName[slot] = items.names[index];
         this.slotCooldownMax[slot] = 0L;
         this.slotCooldownLeft[slot] = 0L;
         this.slotCooldownStart[slot] = 0L;
         this.slotWaitLeft[slot] = 0L;
         this.slotWaitStart[slot] = 0L;
         this.slotType[slot] = (byte)items.ranks[index];
         if (items.ranks[index] == 5) {
            if (this.indexOfKeyCode(this.slotId[slot]) != -1) {
               this.slotKeyCode[slot] = this.skillKeyMap[this.indexOfKeyCode(this.slotId[slot])];
            } else {
               this.slotKeyCode[slot] = -1;
            }
         } else {
            this.slotKeyCode[slot] = -1;
         }
      } else {
         this.slotType[slot] = this.slotType[existing];
         this.slotId[slot] = this.slotId[existing];
         this.slotIcon[slot] = this.slotIcon[existing];
         this.slotState[slot] = this.slotState[existing];
         this.slotName[slot] = this.slotName[existing];
         this.slotCooldownMax[slot] = this.slotCooldownMax[existing];
         this.slotCooldownLeft[slot] = this.slotCooldownLeft[existing];
         this.slotCooldownStart[slot] = this.slotCooldownStart[existing];
         this.slotWaitLeft[slot] = this.slotWaitLeft[existing];
         this.slotWaitStart[slot] = this.slotWaitStart[existing];
         this.slotKeyCode[slot] = this.slotKeyCode[existing];
      }
      this.refreshSlotCooldown(slot);
      this.updateSlotView(slot);
      this.dirty = false;
   }

   /**
    * Only ids 62, 63 and 64, the three chat preset entries, are changed. Their full cooldown is
    * MessagePanel.durations at the preset's type plus one. Every other slot keeps its value.
    */
   private void refreshSlotCooldown(byte slot) {
      switch(this.slotId[slot]) {
         case 62:
            this.slotCooldownMax[slot] = MessagePanel.durations[PetMenuHandler.presetTypes[0] + 1];
            break;
         case 63:
            this.slotCooldownMax[slot] = MessagePanel.durations[PetMenuHandler.presetTypes[1] + 1];
            break;
         case 64:
            this.slotCooldownMax[slot] = MessagePanel.durations[PetMenuHandler.presetTypes[2] + 1];
      }
   }

   /**
    * Runs a popup entry chosen on a widget, but only when a screen is open and flag 196608 is set.
    * The entry is turned into text and parsed as an action code. Item actions send the grid's item
    * id or cursor and mark the game busy. The remaining codes clear, clear all or replace hotkey
    * slots, or start, clear or clear all bank slots.
    */
   public final void handlePress(Widget widget, int index) {
      if (GameState.currentScreen != null && GameState.hasFlag(196608)) {
         int action;
         switch(action = (int)Long.parseLong(new StringBuffer().append("").append(widget.popup.entries.elementAt(index)).toString())) {
            case 524303:
               Packet itemPacket;
               (itemPacket = new Packet(action)).writeInt(((InventoryGrid)widget).items.ids[((InventoryGrid)widget).cursor]);
               NetworkClient.getInstance().enqueueMessage(itemPacket);
               GameState.setBusy(true);
               return;
            case 524304:
            case 524305:
               Packet cursorPacket;
               (cursorPacket = new Packet(action)).writeInt(((InventoryGrid)widget).cursor);
               NetworkClient.getInstance().enqueueMessage(cursorPacket);
               GameState.setBusy(true);
               return;
            case 1572881:
               int focusIndex;
               // Finds the focused widget's item index. Subtracting 5 gives the hotkey slot it
               // shows.
               for(focusIndex = 0; focusIndex < GameState.currentScreen.getItems().size(); ++focusIndex) {
                  if (GameState.currentScreen.focusWidget == GameState.currentScreen.getItems().elementAt(focusIndex)) {
                     break;
                  }
               }
               this.clearSlot((byte)(focusIndex - 5), true);
               return;
            case 1572882:
               this.clearAllSlots();
               return;
            case 1572883:
               InventoryGrid grid = (InventoryGrid)GameState.currentScreen.getItems().elementAt(3);
               SlotTable gridItems = grid.items;
               byte targetIndex;
               for(targetIndex = 0; targetIndex < GameState.currentScreen.getItems().size() && GameState.currentScreen.focusWidget != GameState.currentScreen.getItems().elementAt(targetIndex); ++targetIndex) {
               }
               // Binds the grid pick saved earlier in selectedGridIndex, then hands focus back to
               // the grid on item 3.
               this.assignSlot((byte)(targetIndex - 5), gridItems, selectedGridIndex);
               GameState.currentScreen.focusWidget.select(false, GameState.currentScreen);
               ((Widget)GameState.currentScreen.getItems().elementAt(3)).select(true, GameState.currentScreen);
               InventoryController.getInstance().resetTradeState();
               return;
            case 1572896:
               if (!this.pendingReplace) {
                  this.pendingReplace = true;
               }
               GameState.currentScreen.focusWidget.select(false, GameState.currentScreen);
               ((Widget)GameState.currentScreen.getItems().elementAt(12)).select(true, GameState.currentScreen);
               return;
            case 1572897:
               this.clearSlotAt(replaceSlot);
               return;
            case 1572898:
               this.clearSlots();
         }

      }
   }

   /**
    * Reacts to a key release on one of two screens. In the hotkey editor (menu 1572870), items 2,
    * 3, 4 and 24 are the soft key, grid, info label and option bar, and items 5 to 23 are the
    * slots. The bank editor (menu 1572873) uses items 4 to 11 as slots and item 12 as its grid.
    * Other screens are ignored.
    */
   public final void handleRelease() {
      if (GameState.currentScreen != null) {
         switch(GameState.currentScreen.getMenuId()) {
            case 1572870: {
               MenuItem softKey = (MenuItem)GameState.currentScreen.getItems().elementAt(2);
               InventoryGrid grid = (InventoryGrid)GameState.currentScreen.getItems().elementAt(3);
               InventoryController.getInstance().getClass();
               int gridMode = 15;
               grid.mode = (byte)gridMode;
               // When flag 3072 is set, the option bar chooses the grid content: 0 is all usable
               // skills, 1 is an empty table, and 2 is the function entries.
               if (GameState.hasFlag(3072)) {
                  OptionBar optionBar = (OptionBar)GameState.currentScreen.getItems().elementAt(24);
                  switch(optionIndex = optionBar.getSelectedIndex()) {
                     case 0:
                        InventoryController.getInstance().resetTradeState();
                        populateAllSkills(grid);
                        break;
                     case 1:
                        InventoryController.getInstance().resetTradeState();
                        SlotTable cleared;
                        (cleared = grid.items).clearAll();
                        GridHelper.refreshGrid(grid, cleared);
                        break;
                     case 2:
                        InventoryController.getInstance().resetTradeState();
                        this.populateKeyGrid(grid);
                  }
               }
               if (GameState.currentScreen.focusWidget instanceof OptionBar) {
                  softKey.setField("", 0);
                  softKey.setPaused(false);
               } else if (GameState.currentScreen.focusWidget instanceof InventoryGrid) {
                  // With flag 196608 set, a release on the grid records the pick and marks the
                  // editor dirty. The next release or press on a slot then binds it.
                  if (GameState.hasFlag(196608)) {
                     selectedGridIndex = (short)grid.cursor;
                     InventoryController.getInstance().resetTradeState();
                     InventoryController.getInstance().setSelectedSlot((byte)selectedGridIndex);
                     InventoryController.getInstance().addTradeEntry((byte)1, true);
                     // move focus to the first empty hotkey slot
                     byte emptySlot;
                     // Skips widgets that are not slot widgets and slots already filled (fillState
                     // other than -1). If every slot is filled, focus falls back to item 5, slot
                     // 0.
                     for(emptySlot = 5; emptySlot < GameState.currentScreen.getItems().size() && (!(GameState.currentScreen.getItems().elementAt(emptySlot) instanceof ProgressBarItem) || ((ProgressBarItem)GameState.currentScreen.getItems().elementAt(emptySlot)).fillState != -1); ++emptySlot) {
                     }
                     if (emptySlot >= GameState.currentScreen.getItems().size()) {
                        emptySlot = 5;
                     }
                     GameState.currentScreen.focusWidget.select(false, GameState.currentScreen);
                     ((Widget)GameState.currentScreen.getItems().elementAt(emptySlot)).select(true, GameState.currentScreen);
                     this.dirty = true;
                  }
                  softKey.setPaused(false);
                  return;
               } else if (GameState.currentScreen.focusWidget instanceof ProgressBarItem) {
                  ProgressBarItem focused = (ProgressBarItem)GameState.currentScreen.focusWidget;
                  TextItem infoLabel = (TextItem)GameState.currentScreen.getItems().elementAt(4);
                  // The info label shows the focused slot's caption in its slot colour.
                  if (focused.caption != null) {
                     infoLabel.setTextColor(Palette.slotColors[focused.colorIndex][1]);
                     infoLabel.setText(focused.caption);
                  }
                  if (GameState.hasFlag(196608)) {
                     Widget focusWidget = GameState.currentScreen.focusWidget;
                     if (focusWidget.popup == null) {
                        // Without a pending pick, a filled slot offers clear and clear all, and an
                        // empty slot gets no menu. With a pick pending, a filled slot also offers
                        // replace, and an empty slot is bound at once.
                        if (!this.dirty) {
                           if (focused.fillState == -1) {
                              softKey.popup = null;
                           } else {
                              String[] optionLabels = new String[]{"清空按键", "清空全部"};
                              int[] optionActions = new int[]{1572881, 1572882};
                              int[] optionStyles = new int[]{3, 3};
                              MenuBuilder popup;
                              (popup = new MenuBuilder((byte)0, softKey)).setEntries(optionLabels, optionActions, optionStyles);
                              softKey.update();
                           }
                        } else if (focused.fillState != -1) {
                           String[] optionLabels = new String[]{"替换设置", "清空按键", "清空全部"};
                           int[] optionActions = new int[]{1572883, 1572881, 1572882};
                           int[] optionStyles = new int[]{3, 3, 3};
                           MenuBuilder popup;
                           (popup = new MenuBuilder((byte)0, softKey)).setEntries(optionLabels, optionActions, optionStyles);
                           softKey.update();
                        } else {
                           softKey.popup = null;
                           if (GameState.hasFlag(196608)) {
                              SlotTable gridItems = grid.items;
                              byte targetIndex;
                              for(targetIndex = 0; targetIndex < GameState.currentScreen.getItems().size() && GameState.currentScreen.focusWidget != GameState.currentScreen.getItems().elementAt(targetIndex); ++targetIndex) {
                              }
                              this.assignSlot((byte)(targetIndex - 5), gridItems, selectedGridIndex);
                              GameState.currentScreen.focusWidget.select(false, GameState.currentScreen);
                              ((Widget)GameState.currentScreen.getItems().elementAt(3)).select(true, GameState.currentScreen);
                              InventoryController.getInstance().resetTradeState();
                           }
                        }
                     }
                  } else if (focused.fillState == -1 && !this.dirty) {
                     softKey.setField("", 0);
                  } else if (focused.fillState == -1 && this.dirty) {
                     softKey.setField("确认", 0);
                  } else {
                     softKey.setField("操作", 0);
                  }
               }
               return;
            }
            case 1572873: {
               MenuItem softKey = (MenuItem)GameState.currentScreen.getItems().elementAt(2);
               if (GameState.currentScreen.focusWidget instanceof ProgressBarItem) {
                  // Each release on a bank slot copies the content ids of all eight widgets into
                  // the current mode's bank, so bankSlots mirrors what the screen shows.
                  for(int index = 4; index < 12; ++index) {
                     ProgressBarItem slotWidget = (ProgressBarItem)GameState.currentScreen.getItems().elementAt(index);
                     if (AutoHangSettings.getInstance().selectedMode == 0) {
                        this.bankSlots[0][index - 4] = slotWidget.contentId;
                     }
                     if (AutoHangSettings.getInstance().selectedMode == 1) {
                        this.bankSlots[1][index - 4] = slotWidget.contentId;
                     }
                     if (GameState.currentScreen.getItems().elementAt(index) == GameState.currentScreen.focusWidget) {
                        if (slotWidget.fillState == 1) {
                           softKey.setField("操作", 0);
                           if (GameState.hasFlag(196608)) {
                              String[] optionLabels = new String[]{"替换", "清除", "清除全部"};
                              int[] optionActions = new int[]{1572896, 1572897, 1572898};
                              int[] optionStyles = new int[]{3, 3, 3};
                              MenuBuilder popup;
                              (popup = new MenuBuilder((byte)0, softKey)).setEntries(optionLabels, optionActions, optionStyles);
                              softKey.update();
                           }
                           // Saves the screen item index so the replace or clear popup actions
                           // know which bank slot to change.
                           replaceSlot = (byte)index;
                        } else {
                           softKey.setField("设置", 0);
                           if (GameState.hasFlag(196608)) {
                              GameState.currentScreen.focusWidget.select(false, GameState.currentScreen);
                              ((Widget)GameState.currentScreen.getItems().elementAt(12)).select(true, GameState.currentScreen);
                              replaceSlot = (byte)index;
                              if (!this.pendingReplace) {
                                 this.pendingReplace = true;
                              }
                           }
                        }
                     }
                  }
               } else if (GameState.currentScreen.focusWidget instanceof InventoryGrid) {
                  InventoryGrid grid = (InventoryGrid)GameState.currentScreen.getItems().elementAt(12);
                  SlotTable gridItems = grid.items;
                  // A grid release only counts after a bank slot has asked for a pick. It then
                  // writes the chosen entry into both the widget and bankSlots before moving focus
                  // on.
                  if (this.pendingReplace) {
                     softKey.setField("确定", 0);
                     pendingReplaceIndex = (short)grid.cursor;
                     if (GameState.hasFlag(196608)) {
                        byte targetSlot = replaceSlot;
                        short pick = pendingReplaceIndex;
                        if (this.pendingReplace) {
                           this.pendingReplace = false;
                        }
                        ProgressBarItem target;
                        (target = (ProgressBarItem)GameState.currentScreen.getItems().elementAt(targetSlot)).imageMode = 3;
                        target.imageFrame = gridItems.counts[pick];
                        target.contentId = gridItems.ids[pick];
                        target.setIndexOneBased((byte)-1);
                        target.fillState = 1;
                        target.image = GameState.itemTiles;
                        if (AutoHangSettings.getInstance().selectedMode == 0) {
                           this.bankSlots[0][targetSlot - 4] = gridItems.ids[pick];
                        } else if (AutoHangSettings.getInstance().selectedMode == 1) {
                           this.bankSlots[1][targetSlot - 4] = gridItems.ids[pick];
                        }
                        GameState.currentScreen.focusWidget.select(false, GameState.currentScreen);

                        // focus the next empty slot, or the first one when all are set
                        for(int index = 4; index < 12; ++index) {
                           ProgressBarItem candidate;
                           if ((candidate = (ProgressBarItem)GameState.currentScreen.getItems().elementAt(index)).fillState == -1) {
                              ((Widget)GameState.currentScreen.getItems().elementAt(index)).select(true, GameState.currentScreen);
                              break;
                           }
                           // This is reached only when slot 11 is also filled, so a full bank
                           // returns focus to its first slot.
                           if (index == 11) {
                              ((Widget)GameState.currentScreen.getItems().elementAt(4)).select(true, GameState.currentScreen);
                           }
                        }

                        if (this.pendingReplace) {
                           this.pendingReplace = false;
                        }
                     }
                  } else {
                     softKey.setField("", 0);
                  }
               } else {
                  softKey.setField("", 0);
               }
            }
         }

      }
   }

   /**
    * Empties all eight bank slots of the current mode, on screen and in bankSlots.
    */
   private void clearSlots() {
      for(int index = 4; index < 12; ++index) {
         this.clearSlotAt((byte)index);
      }

   }

   /**
    * Index is a screen item index from 4 to 11; index - 4 is the bank column. A mode other than 0
    * or 1 clears only the widget.
    */
   private void clearSlotAt(byte index) {
      ProgressBarItem widget;
      (widget = (ProgressBarItem)GameState.currentScreen.getItems().elementAt(index)).imageMode = -1;
      widget.imageFrame = -1;
      widget.contentId = -1;
      widget.setIndexOneBased((byte)-1);
      widget.fillState = -1;
      widget.image = null;
      if (AutoHangSettings.getInstance().selectedMode == 0) {
         this.bankSlots[0][index - 4] = -1;
      } else if (AutoHangSettings.getInstance().selectedMode == 1) {
         this.bankSlots[1][index - 4] = -1;
      }

   }

   /**
    * Sends the mode, then the eight ids of that mode's bank. For any other mode the packet holds
    * the mode alone. It also drops any pending bank pick.
    */
   public final void sendSlots() {
      this.pendingReplace = false;
      Packet packet;
      (packet = new Packet(1572875)).writeInt(AutoHangSettings.getInstance().selectedMode);
      if (AutoHangSettings.getInstance().selectedMode == 0) {
         for(int i = 0; i < 8; ++i) {
            packet.writeInt(this.bankSlots[0][i]);
         }
      } else if (AutoHangSettings.getInstance().selectedMode == 1) {
         for(int i = 0; i < 8; ++i) {
            packet.writeInt(this.bankSlots[1][i]);
         }
      }

      NetworkClient.getInstance().enqueueMessage(packet);
   }

   /**
    * Fills a skill grid that leaves out the player's default skill. Entries after it move up one
    * place: with skills A, D (default), B, C the table becomes A, B, C at 0, 1, 2. The item count
    * is one less than the usable skill count, which matches the table when the default skill is
    * among them. Labels use the form "&name:&description".
    */
   public static void populateSkillGrid(InventoryGrid grid) {
      short lastIndex = (short)(PlayerCharacter.getUsableSkillCount() - 1);
      SlotTable items = new SlotTable();
      grid.setItems(items);
      grid.setItemCount(lastIndex);
      InventoryController.getInstance().getClass();
      int gridMode = 21;
      grid.mode = (byte)gridMode;
      // the default skill is left out, later entries move up by one
      boolean skippedDefault = false;

      for(short source = 0; source < lastIndex + 1; ++source) {
         if (PlayerCharacter.usableSkillIds[source] == PlayerCharacter.getInstance().getDefaultSkillId()) {
            skippedDefault = true;
         } else {
            short target;
            if (!skippedDefault) {
               target = source;
            } else {
               target = (short)(source - 1);
            }

            items.ids[target] = PlayerCharacter.usableSkillIds[source];
            PlayerCharacter.getInstance();
            short skillIndex;
            // A skill that indexOfSkill cannot find is logged and keeps only its id in the table.
            if ((skillIndex = Character.indexOfSkill(PlayerCharacter.usableSkillIds[source])) == -1) {
               AppUtils.logDebug("查找技能索引号时出现错误。分析技能数据");
            } else if (items.ids[target] == -1) {
               items.clearSlot(target);
            } else {
               items.counts[target] = PlayerCharacter.skillLevels[skillIndex];
               items.names[target] = PlayerCharacter.skillNames[skillIndex];
               items.kinds[target] = -1;
               items.ranks[target] = 4;
               items.tiers[target] = 1;
               items.labels[target] = new StringBuffer().append("&").append(PlayerCharacter.skillNames[skillIndex]).append(":&").append(PlayerCharacter.skillDescs[skillIndex]).toString();
            }
         }
      }

   }

   /**
    * Fills the bank editor's header for mode 0 or 1 and ignores other values. Mode 0 shows skill
    * tile 39 and mode 1 tile 40 on item 14, with the mode name on item 15 and the help text in the
    * tooltip on item 13.
    */
   public final void showModeInfo(byte mode) {
      if (mode >= 0 && mode <= 1) {
         ProgressBarItem icon = (ProgressBarItem)GameState.currentScreen.getItems().elementAt(14);
         Tooltip helpBox = (Tooltip)GameState.currentScreen.getItems().elementAt(13);
         icon.imageMode = 3;
         icon.fillState = 1;
         icon.imageFrame = mode + 39;
         icon.image = GameState.skillTiles;
         icon.caption = "";
         TextItem modeLabel;
         (modeLabel = (TextItem)GameState.currentScreen.getItems().elementAt(15)).setText(mode == 0 ? "模式一" : "模式二");
         helpBox.setText(this.helpText);
      }
   }

   /**
    * Fills the grid with every usable skill, the default one included, in skill-list order, and
    * gives each a rank of 4 so assignSlot makes it a type 4 slot. grid.gap is only ever raised, to
    * count / columns; for example, 13 skills in 4 columns give 3.
    */
   public static void populateAllSkills(InventoryGrid grid) {
      short count = PlayerCharacter.getUsableSkillCount();
      grid.setItemCount(count);
      SlotTable items = new SlotTable();
      if (count / grid.columns > grid.gap) {
         grid.gap = (short)(count / grid.columns);
      }

      items.resize(count);

      for(short i = 0; i < count; ++i) {
         items.ids[i] = PlayerCharacter.usableSkillIds[i];
         PlayerCharacter.getInstance();
         short skillIndex;
         if ((skillIndex = Character.indexOfSkill(PlayerCharacter.usableSkillIds[i])) == -1) {
            AppUtils.logDebug("查找技能索引号时出现错误。分析技能数据");
         } else if (items.ids[i] == -1) {
            items.clearSlot(i);
         } else if (skillIndex < 0) {
            items.counts[i] = 0;
            items.names[i] = "错误数据";
            items.kinds[i] = -1;
            items.ranks[i] = 4;
            items.labels[i] = "错误数据，请查看技能数据是否正确";
         } else {
            items.counts[i] = PlayerCharacter.skillLevels[skillIndex];
            items.names[i] = PlayerCharacter.skillNames[skillIndex];
            items.kinds[i] = -1;
            items.ranks[i] = 4;
            items.labels[i] = new StringBuffer().append("&").append(PlayerCharacter.skillNames[skillIndex]).append(":&").append(PlayerCharacter.skillDescs[skillIndex]).toString();
         }
      }

      grid.setItems(items);
   }

   /**
    * Fills the grid with the 18 function entries, using the same index across the five parallel
    * key arrays. Rank 5 makes assignSlot create type 5 slots that carry an action code. Ids of -1
    * or 54 are left blank.
    */
   public final void populateKeyGrid(InventoryGrid grid) {
      short count = (short)this.skillKeyCodes.length;
      grid.setItemCount(count);
      SlotTable items = new SlotTable();
      if (count / grid.columns > grid.gap) {
         grid.gap = (short)(count / grid.columns);
      }

      items.resize(count);

      for(short i = 0; i < count; ++i) {
         items.ids[i] = this.skillKeyCodes[i];
         if (items.ids[i] == -1 || items.ids[i] == 54) {
            items.clearSlot(i);
         } else {
            items.counts[i] = this.skillIcons[i];
            items.names[i] = this.skillNames[i];
            items.kinds[i] = this.skillStates[i];
            items.ranks[i] = 5;
            items.tiers[i] = 1;
            items.labels[i] = new StringBuffer().append("&").append(this.skillNames[i]).append(":&").append(this.skillDescriptions[i]).toString();
         }
      }

      grid.setItems(items);
   }

   /**
    * Sets each slot widget's key badge and caption, then shows the slot's binding. Slots 0-7 show
    * 1 to 8, and 8-15 also show 1 to 8. Slot 16 shows 10, slot 17 shows 0 and slot 18 shows 11,
    * the same key tiles paint uses for star, 0 and hash. An empty slot only loses its image and
    * keeps the key caption.
    */
   public final void refreshKeyLabels(PanelScreen screen) {
      for(int slot = 0; slot < 19; ++slot) {
         ProgressBarItem widget = (ProgressBarItem)screen.getItems().elementAt(slot + 5);
         if (slot >= 0 && slot < 8) {
            widget.setCount((byte)(slot + 1));
            widget.caption = new StringBuffer().append("快捷键").append(Integer.toString(slot + 1)).toString();
         } else if (slot < 8 || slot >= 16) {
            if (slot == 16) {
               widget.setCount((byte)(slot - 6));
               widget.caption = "快捷键星";
            } else if (slot == 17) {
               widget.setCount((byte)0);
               widget.caption = "快捷键0";
            } else {
               widget.setCount((byte)(slot - 7));
               widget.caption = "快捷键井";
            }
         } else {
            widget.setCount((byte)(slot - 7));
            widget.caption = new StringBuffer().append("快捷键").append(Integer.toString(slot - 7)).toString();
         }

         widget.hasCount = true;
         if (this.slotType[slot] == 4) {
            widget.imageMode = 3;
            widget.fillState = 1;
            widget.imageFrame = this.slotIcon[slot];
            widget.image = GameState.itemTiles;
            widget.caption = this.slotName[slot];
         } else if (this.slotType[slot] != 1 && this.slotType[slot] != 2) {
            if (this.slotType[slot] == 5) {
               widget.imageMode = 1;
               widget.fillState = 1;
               widget.imageFrame = this.slotIcon[slot];
               widget.image = GameState.skillTiles;
               widget.caption = this.slotName[slot];
            } else if (this.slotType[slot] == -1) {
               widget.image = null;
            }
         } else {
            widget.imageMode = 0;
            widget.fillState = 1;
            widget.imageFrame = this.slotIcon[slot];
            widget.image = GameState.skillTiles;
            widget.caption = this.slotName[slot];
         }
      }

   }

   /**
    * Applies to the three chat preset slots only. A preset with no message is held at its full
    * duration; paint calls this each frame with reset false, so such a slot stays shaded. A preset
    * with a message is set idle only when reset is true.
    */
   public final void refreshSlotCooldowns(boolean reset) {
      for(int slot = 0; slot < 19; ++slot) {
         switch(this.slotId[slot]) {
            case 62:
               if (PetMenuHandler.presetMessages[0] != null && !"".equals(PetMenuHandler.presetMessages[0])) {
                  if (reset) {
                     this.slotCooldownLeft[slot] = 0L;
                  }
               } else {
                  this.slotCooldownLeft[slot] = MessagePanel.durations[PetMenuHandler.presetTypes[0] + 1];
               }
               break;
            case 63:
               if (PetMenuHandler.presetMessages[1] != null && !"".equals(PetMenuHandler.presetMessages[1])) {
                  if (reset) {
                     this.slotCooldownLeft[slot] = 0L;
                  }
               } else {
                  this.slotCooldownLeft[slot] = MessagePanel.durations[PetMenuHandler.presetTypes[1] + 1];
               }
               break;
            case 64:
               if (PetMenuHandler.presetMessages[2] != null && !"".equals(PetMenuHandler.presetMessages[2])) {
                  if (reset) {
                     this.slotCooldownLeft[slot] = 0L;
                  }
               } else {
                  this.slotCooldownLeft[slot] = MessagePanel.durations[PetMenuHandler.presetTypes[2] + 1];
               }
         }
      }

   }

   /**
    * While the player's stance is 1, the screen edge flashes red on a ten-frame cycle. Frames 0-1
    * draw a double border, frames 2-3 a single one, and frames 4-9 none.
    */
   public static void drawFlash(Graphics g) {
      if (PlayerCharacter.getInstance().getStance() == 1) {
         if (GameState.frameCounter % 10 <= 1) {
            AppUtils.drawRectColor(g, 0, 0, GameState.screenWidth, GameState.screenHeight, 16711680);
            AppUtils.drawRectColor(g, 1, 1, GameState.screenWidth - 2, GameState.screenHeight - 2, 16711680);
         } else if (GameState.frameCounter % 10 <= 3) {
            AppUtils.drawRectColor(g, 0, 0, GameState.screenWidth, GameState.screenHeight, 16711680);
         }
      }

   }

   /**
    * Draws the wait as a strip of slotShade whose width shrinks with the time left. With size 16
    * and 500 ms left, the strip is 16 * 500 / 1000 = 8 pixels wide and is taken from source x 8.
    * The timer is ticked first. mainBar selects the number-key offsets (+1, +2) or the star, 0 and
    * hash offsets (+4, +5).
    */
   private void drawWaitBar(Graphics g, int column, int slot, int x, int y, int size, boolean mainBar) {
      if (mainBar) {
         if (this.slotWaitLeft[slot] > 0L) {
            this.tickWaitCooldown(slot);
            AppUtils.drawImageRegion(g, GameState.slotShade, (int)(size - this.slotWaitLeft[slot] * size / this.waitCap), 0, (int)(this.slotWaitLeft[slot] * size / this.waitCap), y, (int)(x + 1 + (size - this.slotWaitLeft[slot] * size / this.waitCap)) + (size + this.slotGap) * column, y + 2);
         }
      } else if (this.slotWaitLeft[slot] > 0L) {
         this.tickWaitCooldown(slot);
         AppUtils.drawImageRegion(g, GameState.slotShade, (int)(size - this.slotWaitLeft[slot] * size / this.waitCap), 0, (int)(this.slotWaitLeft[slot] * size / this.waitCap), y, (int)(x + 4 + (size - this.slotWaitLeft[slot] * size / this.waitCap)) + (size + this.slotGap) * column, y + 5);
      }

   }

   /**
    * Shades the bottom share of the icon equal to the cooldown left over the full cooldown. With
    * height 16, full 8000 and 2000 left, the shade is 4 pixels tall and drawn at y + 1 + 13. A
    * full cooldown of 0 or less draws nothing.
    */
   private void drawCooldownFill(Graphics g, int column, int slot, int x, int y, int width, int height, boolean mainBar) {
      if (mainBar) {
         if (this.slotCooldownMax[slot] > 0L) {
            AppUtils.drawImageRegion(g, GameState.slotShade, 0, (int)(height - this.slotCooldownLeft[slot] * height / this.slotCooldownMax[slot]), width, (int)(this.slotCooldownLeft[slot] * height / this.slotCooldownMax[slot]), x + 1 + (width + this.slotGap) * column, (int)(y + 1 + (height + 1 - this.slotCooldownLeft[slot] * height / this.slotCooldownMax[slot])));
            // remaining seconds are shown only for long cooldowns in their last ten seconds
            if (this.slotCooldownMax[slot] / 1000L > 10L && this.slotCooldownLeft[slot] / 1000L < 10L) {
               AppUtils.drawDigits(g, GameState.combatTextTiles[3], (int)(this.slotCooldownLeft[slot] / 1000L), x + 1 + (width + this.slotGap) * column, y + 1, GameState.combatTextTiles[3].tileWidth);
            }
         }
      } else if (this.slotCooldownMax[slot] > 0L) {
         AppUtils.drawImageRegion(g, GameState.slotShade, 0, (int)(height - this.slotCooldownLeft[slot] * height / this.slotCooldownMax[slot]), width, (int)(this.slotCooldownLeft[slot] * height / this.slotCooldownMax[slot]), x + 4 + (width + this.slotGap) * column, (int)(y + 5 + (height + 1 - this.slotCooldownLeft[slot] * height / this.slotCooldownMax[slot])));
         if (this.slotCooldownMax[slot] / 1000L > 10L && this.slotCooldownLeft[slot] / 1000L < 10L) {
            AppUtils.drawDigits(g, GameState.combatTextTiles[3], (int)(this.slotCooldownLeft[slot] / 1000L), x + 4 + (width + this.slotGap) * column, y + 5, GameState.combatTextTiles[3].tileWidth);
         }
      }

   }

   /**
    * Subtracts the time since the last tick. When the cooldown runs out, it is set to -1 so paint
    * plays the flash, and the player's last-use time for that skill is cleared.
    */
   private void tickSlotCooldown(int slot) {
      long now = System.currentTimeMillis();
      this.slotCooldownLeft[slot] -= now - this.slotCooldownStart[slot];
      this.slotCooldownStart[slot] = now;
      if (this.slotCooldownLeft[slot] <= 0L) {
         this.slotCooldownLeft[slot] = -1L;
         PlayerCharacter.getInstance();
         short skillIndex;
         if ((skillIndex = Character.indexOfSkill(this.slotId[slot])) != -1 && PlayerCharacter.skillLastUse[skillIndex] > 0L) {
            PlayerCharacter.skillLastUse[skillIndex] = 0L;
         }
      }

   }

   /**
    * Same clock step for the wait timer, stopping at 0 with no flash marker.
    */
   private void tickWaitCooldown(int slot) {
      long now = System.currentTimeMillis();
      this.slotWaitLeft[slot] -= now - this.slotWaitStart[slot];
      this.slotWaitStart[slot] = now;
      if (this.slotWaitLeft[slot] <= 0L) {
         this.slotWaitLeft[slot] = 0L;
      }

   }

   /**
    * Draws ten 10-pixel segments with 1-pixel gaps, 109 pixels in all, from the player's global
    * cooldown. With a full cooldown of 1500 and 750 left, 5 segments count as filled and a
    * 54-pixel bar is drawn. At or past full, every segment blinks between two colours in a
    * six-frame cycle. Black dividers are drawn last at each segment's right edge.
    */
   private void drawCooldownBar(Graphics g) {
      byte segment;
      for(segment = 0; segment < this.cooldownSegments; ++segment) {
         AppUtils.fillRectColor(g, this.cooldownX + (this.segmentWidth + 1) * segment, this.cooldownY, this.segmentWidth, this.segmentHeight, Palette.colorSlot);
      }

      long maxCooldown = PlayerCharacter.getInstance().getGlobalCooldownMax();
      long leftCooldown = PlayerCharacter.getInstance().getGlobalCooldownLeft();
      if (maxCooldown > 0L) {
         this.filledSegments = (int)(leftCooldown * this.cooldownSegments / maxCooldown);
         if (this.filledSegments >= this.cooldownSegments) {
            this.filledSegments = this.cooldownSegments;

            // a full bar blinks between two colours
            for(int i = 0; i < this.filledSegments; ++i) {
               if (GameState.frameCounter % 6 != 0 && GameState.frameCounter % 6 != 1 && GameState.frameCounter % 6 != 2) {
                  AppUtils.fillRectColor(g, this.cooldownX + (this.segmentWidth + 1) * i, this.cooldownY, this.segmentWidth, this.segmentHeight, Palette.colorCooldown);
               } else {
                  AppUtils.fillRectColor(g, this.cooldownX + (this.segmentWidth + 1) * i, this.cooldownY, this.segmentWidth, this.segmentHeight, Palette.colorCooldownAlt);
               }
            }
         }

         if (this.filledSegments < this.cooldownSegments) {
            AppUtils.fillRectColor(g, this.cooldownX, this.cooldownY, (int)(leftCooldown * this.cooldownBarWidth / maxCooldown), this.segmentHeight, Palette.colorCooldown);
         }
      }

      for(segment = 0; segment < this.cooldownSegments; ++segment) {
         AppUtils.drawLineColor(g, this.cooldownX + this.segmentWidth + segment * (this.segmentWidth + 1), this.cooldownY, this.cooldownX + this.segmentWidth + segment * (this.segmentWidth + 1), this.cooldownY + 2, 0);
      }

   }

   /**
    * Draws up to 12 buff tiles in a row above the slot area. A negative buff id means that
    * position is empty.
    */
   private final void drawStatusIcons(Graphics g) {
      for(int i = 0; i < 12; ++i) {
         if (PlayerCharacter.getInstance().buffIds[i] >= 0) {
            GameState.buffIcons.drawTile(g, this.slotAreaX + 5 + i * GameState.buffIcons.tileWidth + this.iconOffset, this.slotAreaY - (GameState.buffIcons.image.getHeight() + 1), PlayerCharacter.getInstance().buffIds[i]);
         }
      }

   }

   /**
    * Restarts the cooldown of every slot bound to the skill at the given time. If none holds it,
    * the skill's own cooldown becomes the global cooldown, unless indexOfSkill cannot find the
    * skill. skillOnBar ends false on both paths.
    */
   public final void onSkillUsed(int skillId, long time) {
      this.skillOnBar = false;
      for(int slot = 0; slot < 19; ++slot) {
         if (skillId == this.slotId[slot]) {
            this.slotCooldownLeft[slot] = this.slotCooldownMax[slot];
            this.slotCooldownStart[slot] = time;
            this.skillOnBar = true;
         }
      }

      // a skill not on the bar starts the global cooldown instead
      if (!this.skillOnBar) {
         PlayerCharacter.getInstance();
         short skillIndex;
         if ((skillIndex = Character.indexOfSkill(skillId)) != -1) {
            this.globalCooldownLeft = PlayerCharacter.skillCooldowns[skillIndex];
            this.globalCooldownStart = time;
         }

         return;
      }

      this.skillOnBar = false;
   }

   /**
    * Restarts the chat preset slot whose preset type plus one equals presetType. Ids 62, 63 and 64
    * match presets 0, 1 and 2.
    */
   public final void onSkillCast(byte presetType) {
      for(int slot = 0; slot < 19; ++slot) {
         switch(this.slotId[slot]) {
            case 62:
               if (PetMenuHandler.presetTypes[0] + 1 == presetType) {
                  this.slotCooldownLeft[slot] = this.slotCooldownMax[slot];
                  this.slotCooldownStart[slot] = System.currentTimeMillis();
                  this.skillOnBar = true;
               }
               break;
            case 63:
               if (PetMenuHandler.presetTypes[1] + 1 == presetType) {
                  this.slotCooldownLeft[slot] = this.slotCooldownMax[slot];
                  this.slotCooldownStart[slot] = System.currentTimeMillis();
                  this.skillOnBar = true;
               }
               break;
            case 64:
               if (PetMenuHandler.presetTypes[2] + 1 == presetType) {
                  this.slotCooldownLeft[slot] = this.slotCooldownMax[slot];
                  this.slotCooldownStart[slot] = System.currentTimeMillis();
                  this.skillOnBar = true;
               }
         }
      }

   }

   /**
    * Starts the short wait on every bound slot that does not hold the used skill and whose
    * cooldown is under waitCap. All other slots, the used skill's included, have their wait
    * cleared.
    */
   public final void startWaitTimers(int skillId) {
      int slot = 0;

      while(true) {
         if (slot < 19) {
            if (skillId != this.slotId[slot] && this.slotType[slot] != -1 && this.slotCooldownLeft[slot] < (long)this.waitCap) {
               this.slotWaitLeft[slot] = (long)this.waitCap;
               this.slotWaitStart[slot] = System.currentTimeMillis();
            } else {
               this.slotWaitLeft[slot] = 0L;
            }

            ++slot;
            continue;
         }

         return;
      }
   }

   /**
    * Draws the whole bar each frame. It draws status effect icons, the panels and buttons, the
    * eight number keys of the current page, the star, 0 and hash keys, then the HP, MP, experience
    * and level displays, the global cooldown bar, buffs, and the auto-path notice. It also ticks
    * every visible and hidden slot timer and the global cooldown. A skipped frame only delays the
    * ticks, because each tick uses the elapsed time.
    */
   public final void paint(Graphics g) {
      short effects;
      if ((effects = EquipCommandHandler.getInstance().getStatusEffects()) > 0) {
         AppUtils.drawImageAt(g, GameState.panelFrame.image, this.iconX, this.iconY);

         // Bits 0 to 6, 8 and 10 of the status mask each draw their icon. Bits 7, 9 and 11 draw
         // nothing.
         for(int bit = 0; bit < 12; ++bit) {
            if ((effects & 1 << bit) != 0) {
               switch(bit) {
                  case 0:
                     AppUtils.drawImageAt(g, GameState.statusIcon0.image, this.iconX + 20, this.iconY + 9);
                     break;
                  case 1:
                     AppUtils.drawImageAt(g, GameState.statusIcon1.image, this.iconX, this.iconY + 1);
                     break;
                  case 2:
                     AppUtils.drawImageAt(g, GameState.statusIcon2.image, this.iconX + 11, this.iconY + 9);
                     break;
                  case 3:
                     AppUtils.drawImageAt(g, GameState.statusIcon3.image, this.iconX + 11, this.iconY + 33);
                     break;
                  case 4:
                     AppUtils.drawImageAt(g, GameState.statusIcon4.image, this.iconX + 10, this.iconY + 23);
                     break;
                  case 5:
                     AppUtils.drawImageAt(g, GameState.statusIcon5.image, this.iconX + 9, this.iconY + 45);
                     break;
                  case 6:
                     AppUtils.drawImageAt(g, GameState.statusIcon6.image, this.iconX + 13, this.iconY + 8);
                     break;
                  case 8:
                     AppUtils.drawImageAt(g, GameState.statusIcon8.image, this.iconX + 19, this.iconY + 18);
                     break;
                  case 10:
                     AppUtils.drawImageAt(g, GameState.statusIcon10.image, this.iconX + 17, this.iconY + 22);
               }
            }
         }
      }

      AppUtils.fillRectColor(g, this.panelX, this.panelY, this.panelWidth, this.headerHeight, 0);
      AppUtils.fillRectColor(g, this.slotAreaX, this.slotAreaY, this.slotAreaWidth, this.slotAreaHeight, 0);
      AppUtils.drawLineColor(g, this.slotAreaX, this.slotAreaY + 1, this.slotAreaX + 57, this.slotAreaY + 1, Palette.colorBorder);
      AppUtils.drawLineColor(g, this.slotAreaX + 57, this.slotAreaY + 1, this.slotAreaX + 57, this.slotAreaY + 20, Palette.colorBorder);
      AppUtils.drawLineColor(g, this.slotAreaX + 58, this.slotAreaY + 19, this.slotAreaX + 59, this.slotAreaY + 19, Palette.colorBorder);
      this.buttons[0].paint(g);
      this.buttons[1].paint(g);
      // Operator precedence makes this (16 + 2) << 3 = 144, a ninth box right after the eight
      // number keys, marked with key tile 9.
      AppUtils.drawRectColor(g, this.gridX + (this.slotWidth + 2 << 3), this.gridY + 1, this.slotWidth, this.slotHeight, Palette.colorSlot);
      GameState.slotCorners.drawTile(g, this.gridX + (this.slotWidth + 2 << 3), this.gridY + 1, 0);
      GameState.slotKeyTiles.drawTile(g, this.panelX + (this.slotWidth + this.slotGap << 3), this.panelY + 4, 9);

      // number keys of the current page; the hidden page's cooldowns keep ticking
      for(int column = 0; column < 8; ++column) {
         AppUtils.drawRectColor(g, this.gridX + (this.slotWidth + this.slotGap) * column, this.gridY + 1, this.slotWidth, this.slotHeight, Palette.colorSlot);
         if (pageIndex == 1) {
            // Page 1 shows slots 0-7 and still ticks the hidden 8-15. Page 2 shows 8-15 and ticks
            // 0-7.
            this.activeSlot = column;
            if (this.slotId != null && this.slotId[column + 8] > 0 && this.slotCooldownLeft[column + 8] > 0L) {
               this.tickSlotCooldown(column + 8);
            }
         } else if (pageIndex == 2) {
            this.activeSlot = column + 8;
            if (this.slotId != null && this.slotId[column] > 0 && this.slotCooldownLeft[column] > 0L) {
               this.tickSlotCooldown(column);
            }
         }

         if (this.slotId != null && this.slotId[this.activeSlot] > 0) {
            if (this.slotType[this.activeSlot] != 1 && this.slotType[this.activeSlot] != 2 && this.slotType[this.activeSlot] != 5) {
               if (this.slotType[this.activeSlot] == 4) {
                  GameState.itemTiles.drawTile(g, this.gridX + 1 + (this.slotWidth + this.slotGap) * column, this.gridY + 2, this.slotIcon[this.activeSlot]);
               }
            } else {
               GameState.skillTiles.drawTile(g, this.gridX + 1 + (this.slotWidth + this.slotGap) * column, this.gridY + 2, this.slotIcon[this.activeSlot]);
            }

            if (this.slotCooldownLeft[this.activeSlot] > 0L) {
               this.tickSlotCooldown(this.activeSlot);
               this.drawCooldownFill(g, column, this.activeSlot, this.gridX, this.gridY, this.slotWidth, this.slotHeight, true);
            }

            // A wait bar is only drawn while the cooldown is shorter than the wait, so a long
            // cooldown fill is not covered by it.
            if (this.slotCooldownLeft[this.activeSlot] < (long)this.waitCap) {
               this.drawWaitBar(g, column, this.activeSlot, this.gridX, this.gridY, this.slotWidth, true);
            }

            // a cooldown that just ended plays a short four-frame animation
            if (this.slotCooldownLeft[this.activeSlot] == -1L && this.slotFlag[this.activeSlot] >= 1) {
               AppUtils.drawImageRegion(g, GameState.slotFlashTiles.image, GameState.slotFlashTiles.tileWidth * this.flashFrames[this.activeSlot], 0, GameState.slotFlashTiles.tileWidth, GameState.slotFlashTiles.tileHeight, this.gridX + 1 + (this.slotWidth + this.slotGap) * column, this.gridY + 2);
               ++this.flashFrames[this.activeSlot];
               // After four frames the marker drops to 0, so the flash plays once per finished
               // cooldown.
               if (this.flashFrames[this.activeSlot] >= 4) {
                  this.flashFrames[this.activeSlot] = 0;
                  this.slotCooldownLeft[this.activeSlot] = 0L;
               }
            }

            // In mode 0 the slot is shaded for a flag of 0 or a cooldown below -1. Skills are also
            // shaded while stunned, non-default skills while silenced, and type 1 and 2 slots
            // while items are banned. Any other mode shades every bound slot.
            if (GameState.getMode() == 0) {
               if (this.slotCooldownLeft[this.activeSlot] < -1L || this.slotFlag[this.activeSlot] == 0) {
                  AppUtils.drawImageAt(g, GameState.slotShade, this.gridX + 1 + (this.slotWidth + this.slotGap) * column, this.gridY + 2);
               }

               if (PlayerCharacter.getInstance().stunned == 1 && this.slotType[this.activeSlot] == 4) {
                  AppUtils.drawImageAt(g, GameState.slotShade, this.gridX + 1 + (this.slotWidth + this.slotGap) * column, this.gridY + 2);
               }

               if (PlayerCharacter.getInstance().silenced == 1 && this.slotType[this.activeSlot] == 4 && this.slotId[this.activeSlot] != PlayerCharacter.getInstance().getDefaultSkillId()) {
                  AppUtils.drawImageAt(g, GameState.slotShade, this.gridX + 1 + (this.slotWidth + this.slotGap) * column, this.gridY + 2);
               }

               if (PlayerCharacter.getInstance().itemsBanned == 1 && (this.slotType[this.activeSlot] == 1 || this.slotType[this.activeSlot] == 2)) {
                  AppUtils.drawImageAt(g, GameState.slotShade, this.gridX + 1 + (this.slotWidth + this.slotGap) * column, this.gridY + 2);
               }
            } else {
               AppUtils.drawImageAt(g, GameState.slotShade, this.gridX + 1 + (this.slotWidth + this.slotGap) * column, this.gridY + 2);
            }
         }

         GameState.slotKeyTiles.drawTile(g, this.panelX + (this.slotWidth + this.slotGap) * column, this.panelY + 4, column + 1);
      }

      // star, 0 and hash keys
      for(int column = 0; column < 3; ++column) {
         // The side area holds slots 16 to 18, with the same drawing rules as the number keys but
         // using the +4 and +5 offsets.
         AppUtils.drawRectColor(g, this.slotAreaX + 3 + (this.slotWidth + this.slotGap) * column, this.slotAreaY + 4, this.slotWidth, this.slotHeight, Palette.colorSlot);
         if (this.slotId != null && this.slotId[column + 16] > 0) {
            if (this.slotType[column + 16] != 1 && this.slotType[column + 16] != 2 && this.slotType[column + 16] != 5) {
               if (this.slotType[column + 16] == 4) {
                  GameState.itemTiles.drawTile(g, this.slotAreaX + 4 + (this.slotWidth + this.slotGap) * column, this.slotAreaY + 5, this.slotIcon[column + 16]);
               }
            } else {
               GameState.skillTiles.drawTile(g, this.slotAreaX + 4 + (this.slotWidth + this.slotGap) * column, this.slotAreaY + 5, this.slotIcon[column + 16]);
            }

            if (this.slotCooldownLeft[column + 16] > 0L) {
               this.tickSlotCooldown(column + 16);
               this.drawCooldownFill(g, column, column + 16, this.slotAreaX, this.slotAreaY, this.slotWidth, this.slotHeight, false);
            }

            if (this.slotCooldownLeft[column + 16] < (long)this.waitCap) {
               this.drawWaitBar(g, column, column + 16, this.slotAreaX, this.slotAreaY, this.slotWidth, false);
            }

            if (this.slotCooldownLeft[column + 16] == -1L && this.slotFlag[column + 16] >= 1) {
               AppUtils.drawImageRegion(g, GameState.slotFlashTiles.image, GameState.slotFlashTiles.tileWidth * this.flashFrames[column + 16], 0, GameState.slotFlashTiles.tileWidth, GameState.slotFlashTiles.tileHeight, this.slotAreaX + 4 + (this.slotWidth + this.slotGap) * column, this.slotAreaY + 5);
               ++this.flashFrames[column + 16];
               if (this.flashFrames[column + 16] >= 4) {
                  this.flashFrames[column + 16] = 0;
                  this.slotCooldownLeft[column + 16] = 0L;
               }
            }

            if (GameState.getMode() == 0) {
               if (this.slotCooldownLeft[column + 16] < -1L || this.slotFlag[column + 16] == 0) {
                  AppUtils.drawImageAt(g, GameState.slotShade, this.slotAreaX + 4 + (this.slotWidth + this.slotGap) * column, this.slotAreaY + 5);
               }

               if (PlayerCharacter.getInstance().stunned == 1 && this.slotType[column + 16] == 4) {
                  AppUtils.drawImageAt(g, GameState.slotShade, this.slotAreaX + 4 + (this.slotWidth + this.slotGap) * column, this.slotAreaY + 5);
               }

               if (PlayerCharacter.getInstance().silenced == 1 && this.slotType[column + 16] == 4 && this.slotId[column + 16] != PlayerCharacter.getInstance().getDefaultSkillId()) {
                  AppUtils.drawImageAt(g, GameState.slotShade, this.slotAreaX + 4 + (this.slotWidth + this.slotGap) * column, this.slotAreaY + 5);
               }

               if (PlayerCharacter.getInstance().itemsBanned == 1 && (this.slotType[column + 16] == 1 || this.slotType[column + 16] == 2)) {
                  AppUtils.drawImageAt(g, GameState.slotShade, this.slotAreaX + 4 + (this.slotWidth + this.slotGap) * column, this.slotAreaY + 5);
               }
            } else {
               AppUtils.drawImageAt(g, GameState.slotShade, this.slotAreaX + 4 + (this.slotWidth + this.slotGap) * column, this.slotAreaY + 5);
            }
         }

         // Key tiles 10, 0 and 11 label the star, 0 and hash slots.
         if (column == 0) {
            GameState.slotKeyTiles.drawTile(g, this.slotAreaX + 2 + (this.slotWidth + this.slotGap) * column, this.slotAreaY + 4, 10);
         } else if (column == 1) {
            GameState.slotKeyTiles.drawTile(g, this.slotAreaX + 2 + (this.slotWidth + this.slotGap) * column, this.slotAreaY + 4, 0);
         } else {
            GameState.slotKeyTiles.drawTile(g, this.slotAreaX + 2 + (this.slotWidth + this.slotGap) * column, this.slotAreaY + 4, 11);
         }
      }

      // The global cooldown ticks like a slot timer. When it ends, it clears the default skill's
      // last-use time.
      if (this.globalCooldownLeft > 0L) {
         long now = System.currentTimeMillis();
         this.globalCooldownLeft -= now - this.globalCooldownStart;
         this.globalCooldownStart = now;
         if (this.globalCooldownLeft <= 0L) {
            this.globalCooldownLeft = 0L;
            this.globalCooldownStart = 0L;
            PlayerCharacter.getInstance();
            short skillIndex;
            if ((skillIndex = Character.indexOfSkill(PlayerCharacter.getInstance().getDefaultSkillId())) != -1 && PlayerCharacter.skillLastUse[skillIndex] > 0L) {
               PlayerCharacter.skillLastUse[skillIndex] = 0L;
            }
         }
      }

      // Runs every frame so chat presets without a message stay at full cooldown.
      this.refreshSlotCooldowns(false);
      AppUtils.drawTransformedImage(g, GameState.statusBars[0].image, this.statusX, this.statusY, 0);
      AppUtils.drawTransformedImage(g, GameState.statusBars[1].image, this.rightBarX, this.rightBarY, 0);
      if (PlayerCharacter.getInstance().getVisibility() == 0) {
         AppUtils.drawTransformedImage(g, GameState.energyCap.image, this.rightBarX + 32, this.rightBarY + 18, 0);
         // The energy image shows the HP fraction and fills from the bottom. With a height of 40
         // and 30 of 120 HP, 10 pixels are filled below a 30-pixel gap, and the source region
         // starts at that gap.
         this.energyFillHeight = this.energyBarHeight * PlayerCharacter.getInstance().getHp() / PlayerCharacter.getInstance().getMaxHp();
         this.energyGapHeight = this.energyBarHeight - this.energyFillHeight;
         AppUtils.drawImageRegion(g, GameState.energyBar.image, 0, this.energyGapHeight, GameState.energyBar.image.getWidth(), this.energyFillHeight, this.rightBarX + 34, this.rightBarY + 21 + this.energyGapHeight);
         if (GameState.frameCounter % 6 == 0 && PlayerCharacter.getInstance().getHp() >= PlayerCharacter.getInstance().getMaxHp()) {
            AppUtils.drawImageAt(g, GameState.blinkIcon.image, this.rightBarX + 27, this.rightBarY + 14);
            PlayerCharacter.getInstance();
         } else {
            PlayerCharacter.getInstance();
         }
      } else {
         PlayerCharacter.getInstance();
      }

      AppUtils.drawTransformedImage(g, GameState.orbFrame.image, this.orbX, this.orbY, 0);
      if (PlayerCharacter.getInstance().getMaxMp() > 0) {
         // The hpBar image shows the MP fraction. It is skipped when max MP is 0, which also
         // avoids a division by zero.
         this.hpFillHeight = this.hpBarHeight * PlayerCharacter.getInstance().getMp() / PlayerCharacter.getInstance().getMaxMp();
         this.hpGapHeight = this.hpBarHeight - this.hpFillHeight;
         AppUtils.drawImageRegion(g, GameState.hpBar.image, 0, this.hpGapHeight, GameState.hpBar.image.getWidth(), this.hpFillHeight, this.hpBarX, this.hpBarY + this.hpGapHeight);
         // warning frame below 20 percent
         if (PlayerCharacter.getInstance().getMp() <= (PlayerCharacter.getInstance().getMaxMp() << 1) / 10 && GameState.frameCounter % 6 == 0) {
            AppUtils.drawImageAt(g, GameState.lowHpIcon.image, this.statusX - 3, this.statusY);
            AppUtils.drawTransformedImage(g, GameState.lowHpIcon.image, this.statusX - 3 + GameState.lowHpIcon.tileWidth, this.statusY, 2);
            AppUtils.drawTransformedImage(g, GameState.lowHpIcon.image, this.statusX - 3, this.statusY + GameState.lowHpIcon.tileHeight, 1);
            AppUtils.drawTransformedImage(g, GameState.lowHpIcon.image, this.statusX - 3 + GameState.lowHpIcon.tileWidth, this.statusY + GameState.lowHpIcon.tileHeight, 3);
         }
      }

      if (PlayerCharacter.getInstance().getMaxExp() > 0) {
         // The experience fraction uses the mpBar image and is only drawn when max experience is
         // positive.
         this.expFillHeight = (int) (this.expBarHeight * PlayerCharacter.getInstance().getExp() / PlayerCharacter.getInstance().getMaxExp());
         this.expGapHeight = this.expBarHeight - this.expFillHeight;
         AppUtils.drawImageRegion(g, GameState.mpBar.image, 0, this.expGapHeight, GameState.mpBar.image.getWidth(), this.expFillHeight, this.mpBarX, this.mpBarY + this.expGapHeight);
      }

      short level = (short)PlayerCharacter.getInstance().getLevel();
      byte digits;
      // The level frame moves right as the level gets shorter: +18 for three digits, +21 for two
      // and +25 for one.
      if ((digits = (byte)(new String(new StringBuffer().append(level).append("").toString())).length()) == 3) {
         this.levelX = this.orbX + 18;
         AppUtils.drawImageAt(g, GameState.levelFrame.image, this.levelX, this.levelY);
      } else if (digits == 2) {
         this.levelX = this.orbX + 21;
         AppUtils.drawImageAt(g, GameState.levelFrame.image, this.levelX, this.levelY);
      } else {
         this.levelX = this.orbX + 25;
         AppUtils.drawImageAt(g, GameState.levelFrame.image, this.levelX, this.levelY);
      }

      PlayerCharacter.getInstance();
      AnimatedSprite.drawDigits(g, GameState.levelDigits, level, this.levelX + this.textOffsetX, this.levelY, this.numberAlign);
      this.drawCooldownBar(g);
      this.drawStatusIcons(g);
      // State 106 shows the auto-path text, centred at y 200 in red.
      if (PlayerCharacter.getInstance().getState() == 106) {
         AppUtils.drawSmallTextColor(g, this.autoPathText, (GameState.screenWidth - AppUtils.smallTextWidth(this.autoPathText)) / 2, 200, 16711680);
      }

   }

   public final TextItem[] getButtons() {
      return this.buttons;
   }

   /** The page now shown, as sent to the server on a page switch. */
   public final int getPageIndex() {
      return pageIndex;
   }

   public final short getHelperSlot() {
      return this.helperSlot;
   }

   /** Finds the slot bound to the game helper key, preferring the star, 0 and hash keys. */
   public final void updateHelperSlot() {
      // The helper key id is found by the helper's name in skillNames; with the current list that
      // is index 11, id 58.
      this.helperSlot = -1;
      short helperKey = 0;
      for (int i = 0; i < this.skillNames.length; ++i) {
         if ("游戏助手".equals(this.skillNames[i])) {
            helperKey = this.skillKeyCodes[i];
            break;
         }
      }

      boolean searchPage = true;
      // The star, 0 and hash slots are checked first, so a helper bound there wins over any number
      // key.
      for (int slot = 16; slot < 19; ++slot) {
         if (this.slotId[slot] == helperKey) {
            this.helperSlot = (short)slot;
            searchPage = false;
            break;
         }
      }

      if (searchPage) {
         // Page 1 searches slots 0-7 and page 2 slots 8-15. Page 0 gives an empty range and leaves
         // helperSlot at -1.
         for (int slot = Math.max(0, 8 * (pageIndex - 1)); slot < 8 * pageIndex && slot < 16; ++slot) {
            if (this.slotId[slot] == helperKey) {
               this.helperSlot = (short)slot;
               return;
            }
         }
      }
   }
}

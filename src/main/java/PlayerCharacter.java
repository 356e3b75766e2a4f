/*
 * Drives the local player's character each frame: it turns key and touch input, hotbar slots and
 * automatic fighting into movement, target selection, skill casts and item use, and sends the
 * results to the server as packets through NetworkClient. One instance, created lazily by
 * getInstance, holds the per-player state: the queued repeat attack, the collection counter, the
 * attacker queue and the touch geometry. Static parallel arrays filled by loadSkillData describe
 * every skill by index. update is the entry point: it runs the auto-fight search, syncs position
 * and teleport cells, then reads input and acts on the current action state. useSkill, castOrMove,
 * setCooldownFor and actOnTarget change that state (4 after a cast, 9 while collecting, 103
 * walking a touched path, 104 walking to interact, 105 chasing to cast). findTargetByType and
 * sortTargets both write BattleManager's current target and then call updateTargetState.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class PlayerCharacter extends Character {
    /**
     * Index into WorldMap.teleportPoints of the teleport point last announced to the server; it
     * starts at 0 and becomes -1 after a move that lands on no teleport cell. Comparing against it
     * sends the teleport packet once per arrival rather than on every moving frame.
     */
    private int lastCarryIndex = 0;
    /**
     * Queue of ids of actors that attacked the player, stored as decimal strings. addAttacker
     * keeps each id once, and the auto-fight search in update takes its targets from the head of
     * the queue.
     */
    private Vector attackerIds = new Vector();
    /**
     * When true, update picks monster targets by itself each frame while AutoHangSettings is
     * enabled, and findTargetByType skips dead objects.
     */
    private boolean autoFight = false;
    public byte[] buffer = null;
    /**
     * Frames spent in the collecting state 9. update compares it with collectLimit / 120, or with
     * DoorObject.openDelay / 120 for type-10 targets, and returns the player to state 0 once the
     * count is reached.
     */
    public short collectCount = 0;
    public short collectLimit = 0;
    /**
     * Skill repeated while skillQueued is set; useSkill stores the default attack here after a
     * cast aimed at another actor. -1 means nothing is queued.
     */
    private int pendingSkillId = -1;
    private byte turnMode = 0;

    public final void setTurnMode(byte turnMode) {
        this.turnMode = turnMode;
    }

    public final byte getStance() {
        return this.stance;
    }

    public final void setStance(byte stance) {
        this.stance = stance;
    }
    /**
     * Chooses the packet sent when an auto-route ends on a kind 3 target: 0 and 1 each have their
     * own packet id. Any other value, including the initial -1, sends the same packet id (851969)
     * that state 104 sends to an NPC.
     */
    public byte equipType = -1;
    private byte stance = 0;
    public final void setTargetLock(byte targetLock) {
        this.targetLock = targetLock;
    }
    /**
     * While nonzero, the key at keyCodes[17] no longer cycles targets through sortTargets in
     * update. The hotbar action bound to that key still runs in handleItemHotkeys.
     */
    private byte targetLock = 0;

    private static PlayerCharacter instance = null;
    /**
     * Creates the player on the first call and resets PetMenuHandler and EquipCommandHandler at
     * the same moment, so their state follows the player's lifetime. Construction reads
     * ScreenManager's hud in field initializers and in the constructor, so the hud must exist
     * before the first call.
     */
    public static PlayerCharacter getInstance() {
        if (instance == null) {
            instance = new PlayerCharacter();
            PetMenuHandler.reset();
            EquipCommandHandler.reset();
        }
        return instance;
    }
    /**
     * Drops the player; the next getInstance builds a new one and resets both handlers again. Any
     * caller still holding the old reference keeps working on the old object.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * The field initializers for playerLeft, playerTop, cellWidth, cellHeight and cellGap run
     * before this body, even though they are written further down. Every hud-based touch rectangle
     * is therefore fixed at construction, and a change to the hud layout applies only to a new
     * instance. The 40 subtracted and added below is the soft-button width that handleTouchInput
     * tests against.
     */
    private PlayerCharacter() {
        ScreenManager.getInstance();
        // Eight hotbar cells per page and a row of three extra cells. handleTouchInput maps them
        // to slots 0-7 (8-15 on page 2) and to slots 16-18.
        slotCount = 8;
        ScreenManager.getInstance();
        rowCount = 3;
        // Origin of the row of three extra cells, 3 px right of and 4 px below the hud's slot
        // area.
        panelLeft = ScreenManager.getInstance().hud.slotAreaX + 3;
        panelTop = ScreenManager.getInstance().hud.slotAreaY + 4;
        buttonLeft = ScreenManager.getInstance().hud.panelX - 40 + 1;
        // Both soft buttons sit along the bottom bar, using its full height. The right one starts
        // at panelX + panelWidth - 1.
        buttonTop = GameState.screenHeight - GameState.bottomBarImage.getHeight();
        rightButtonLeft = buttonLeft + ScreenManager.getInstance().hud.panelWidth + 40 - 2;
        rightButtonTop = buttonTop;
        panelTouched = false;
        kind = 0;
    }

    /**
     * Last position seen by update. A difference from x, y marks a move, and these are the
     * coordinates sent in the move packet.
     */
    public short playerX = 0;
    public short playerY = 0;
    /**
     * Marks a position that still has to reach the server. While the player stands still, update
     * sends it on the next frame divisible by 8. useSkill flushes it before a cast, so the
     * position is queued ahead of the cast packet.
     */
    public boolean moveDirty = false;

    /**
     * Squared pixel distances used by isInRange and the target searches: 50*50 = 2500 for near and
     * mid, 120*120 = 14400 for far and long. They are shorts, so a radius above 181 would overflow
     * (181*181 = 32761, but 182*182 = 33124 > 32767).
     */
    private static short nearRange = 50 * 50;
    private static short midRange = 50 * 50;
    private static short farRange = 120 * 120;
    private static short longRange = 120 * 120;
    /**
     * Bounds used only by isOutOfRange. They are ints because 90000 (300*300) does not fit in a
     * short; the near and mid ones copy the short values when the class is initialized.
     */
    private static int nearRangeSq = nearRange;
    private static int midRangeSq = midRange;
    private static int farRangeSq = 90000;
    private static int longRangeSq = 90000;

    /**
     * Parallel per-skill tables filled by loadSkillData: entry i of every array describes the
     * skill whose id is skillIds[i]. The code here treats -1 from Character.indexOfSkill as an
     * unknown id. Resizing or refilling one array without the others breaks that index pairing.
     */
    public static int[] skillIds = null;
    public static String[] skillNames = null;
    private static byte[] skillTypes = null;
    public static byte[] skillTargets = null;
    private static byte[] skillFlags = null;
    private static short[] skillMana = null;
    public static int[] skillCooldowns = null;
    private static int[] skillCastTimes = null;
    public static String[] skillDescs = null;
    private static int[] skillEffectIds = null;
    private static int[] skillDurations = null;
    private static short[] skillDamage = null;
    public static short[] skillLevels = null;
    private static short[] skillRanges = null;
    private static short[] skillMinRange = null;
    private static short[] skillMaxRange = null;
    private static int[] skillCosts = null;
    private static byte[] skillHitCounts = null;
    private static byte[] skillAutoFlags = null;
    public static short[] skillActions = null;
    private static short[] skillSpeeds = null;
    /**
     * Time of the last cast of each skill in milliseconds, with 0 meaning never. useSkill,
     * setCooldownFor and getGlobalCooldownLeft all treat 0 as ready.
     */
    public static long[] skillLastUse = null;
    private static byte[] skillGroups = null;
    private static byte[] skillSlots = null;
    private static short skillCount;
    /**
     * Ids the player may currently use, filled by loadUsableSkills. They are kept apart from the
     * full skill table and are not mapped to its indexes here.
     */
    public static int[] usableSkillIds = null;
    private static short usableSkillCount = 0;

    static {
        new Vector();
    }

    /**
     * Reads a short count, then 23 fields per skill in a fixed order. The reads must match the
     * sender's layout field by field, because one misplaced read shifts every later value of that
     * skill and of all skills after it. skillCount is assigned before any array is allocated. A
     * failure is only printed: arrays already replaced keep their new contents, with entries after
     * the failing one left zero or null.
     */
    public static void loadSkillData(DataBuffer dataBuffer) {
        try {
            skillIds = new int[skillCount = dataBuffer.readShort()];
            skillNames = new String[skillCount];
            skillTypes = new byte[skillCount];
            skillTargets = new byte[skillCount];
            skillFlags = new byte[skillCount];
            skillMana = new short[skillCount];
            skillCooldowns = new int[skillCount];
            skillCastTimes = new int[skillCount];
            skillDescs = new String[skillCount];
            skillEffectIds = new int[skillCount];
            skillDurations = new int[skillCount];
            skillDamage = new short[skillCount];
            skillLevels = new short[skillCount];
            skillRanges = new short[skillCount];
            skillMinRange = new short[skillCount];
            skillMaxRange = new short[skillCount];
            skillCosts = new int[skillCount];
            skillHitCounts = new byte[skillCount];
            skillAutoFlags = new byte[skillCount];
            skillActions = new short[skillCount];
            skillSpeeds = new short[skillCount];
            skillLastUse = new long[skillCount];
            skillGroups = new byte[skillCount];
            skillSlots = new byte[skillCount];

            for (short i = 0; i < skillCount; ++i) {
                skillIds[i] = dataBuffer.readInt();
                skillNames[i] = dataBuffer.readUTF();
                skillTypes[i] = dataBuffer.readByte();
                skillTargets[i] = dataBuffer.readByte();
                skillFlags[i] = dataBuffer.readByte();
                skillMana[i] = dataBuffer.readShort();
                skillCooldowns[i] = dataBuffer.readInt();
                skillCastTimes[i] = dataBuffer.readInt();
                skillDescs[i] = dataBuffer.readUTF();
                skillEffectIds[i] = dataBuffer.readInt();
                skillDurations[i] = dataBuffer.readInt();
                skillDamage[i] = dataBuffer.readShort();
                skillLevels[i] = dataBuffer.readShort();
                skillRanges[i] = dataBuffer.readShort();
                skillMinRange[i] = dataBuffer.readShort();
                skillMaxRange[i] = dataBuffer.readShort();
                skillCosts[i] = dataBuffer.readInt();
                skillHitCounts[i] = dataBuffer.readByte();
                skillAutoFlags[i] = dataBuffer.readByte();
                skillActions[i] = dataBuffer.readShort();
                skillSpeeds[i] = dataBuffer.readShort();
                skillGroups[i] = dataBuffer.readByte();
                skillSlots[i] = dataBuffer.readByte();
                // Every skill starts ready after a reload, even one cast just before the table
                // arrived.
                skillLastUse[i] = 0L;

            }

            AppUtils.logDebug(new StringBuffer().append("一共接收")
                    .append(skillCount)
                    .append("条技能数据--------------------------------------------------接收技能数据完毕")
                    .toString());

            // Drops the packet's byte array once it has been parsed. On the failure path this is
            // skipped, and the buffer stays referenced.
            dataBuffer.buffer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads a short count and then one int id per entry, logging each id and the total. Like
     * loadSkillData, a failure is only printed, and the buffer is released only on success.
     */
    public static void loadUsableSkills(DataBuffer dataBuffer) {
        try {
            usableSkillIds = new int[usableSkillCount = dataBuffer.readShort()];

            for (short skillIndex = 0; skillIndex < usableSkillCount; skillIndex++) {
                usableSkillIds[skillIndex] = dataBuffer.readInt();
                AppUtils.logDebug(new StringBuffer().append("可用技能名称id================")
                        .append(usableSkillIds[skillIndex])
                        .toString());

            }

            AppUtils.logDebug(new StringBuffer().append("可用技能个数canUseSkillNumber===")
                    .append(usableSkillCount)
                    .toString());

            dataBuffer.buffer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static short getUsableSkillCount() {
        return usableSkillCount;
    }

    /**
     * Id of the monster last reported while auto-fighting on its tile, so the same id is not sent
     * every frame.
     */
    private int lastTargetId = 0;
    /**
     * Set by useSkill to repeat pendingSkillId from the idle state. Walking, touch walking, state
     * 106 and cancelAction clear it.
     */
    private boolean skillQueued = false;
    /**
     * lastItemTime is the time of the last item or target-relay send; useItem copies it into
     * lastSkillTime and checks that at least 1000 ms have passed since.
     */
    private long lastSkillTime = 0L;
    private long lastItemTime = 0L;
    /**
     * Cast target resolved by the latest useSkill call; it is static, so every instance shares it.
     */
    private static Actor castTarget;
    public static int targetSeq;
    private byte[] targetTypes = null;
    private short[] targetRanges = null;

    /**
     * Fills the shared frame tables in Character from a resource: a short frame count, then per
     * frame an image number, two offset bytes and an int code. frameOffsets keeps the two bytes of
     * frame i at 2i and 2i + 1. Images are decoded only for frames whose image number has not
     * appeared before, so frames sharing a picture hold a single Image.
     */
    public static void loadRefImages() {
        InputStream inputStream = AppUtils.openResource("/p/m_refe00.dat");
        DataInputStream dataInputStream = new DataInputStream(inputStream);

        try {
            short frameCount;
            Character.frameImages = new Image[frameCount = dataInputStream.readShort()];
            Character.frameOffsets = new byte[frameCount << 1];
            Character.frameImageIndex = new short[frameCount];
            Character.frameFlags = new byte[frameCount];
            Character.frameCodes = new int[frameCount];

            for (short i = 0; i < frameCount; ++i) {
                Character.frameImageIndex[i] = dataInputStream.readShort();
                Character.frameFlags[i] = 0;

                // frames sharing an image point back to the first frame that loaded it
                for (short earlier = i; --earlier >= 0; ) {
                    // Only frames with flag 0 are compared, because an aliased frame's
                    // frameImageIndex already holds a frame index rather than an image number.
                    // Example: image numbers 5, 7, 5 give frame 2 the index 0 with flag 1, and
                    // only images 5 and 7 are decoded.
                    if (Character.frameFlags[earlier] != 1 && Character.frameImageIndex[earlier] == Character.frameImageIndex[i]) {
                        Character.frameImageIndex[i] = earlier;
                        Character.frameFlags[i] = 1;
                        break;
                    }
                }

                // Flag 0 means this frame owns its image, loaded from a path built on the image
                // number; for example, 12 gives /p/12.mpng.
                if (Character.frameFlags[i] == 0) {
                    Character.frameImages[i] = ImageDecoder.loadImage(new StringBuffer().append("/p/")
                            .append(Character.frameImageIndex[i])
                            .append(".mpng")
                            .toString());
                }

                Character.frameOffsets[i * 2] = dataInputStream.readByte();
                Character.frameOffsets[i * 2 + 1] = dataInputStream.readByte();
                Character.frameCodes[i] = dataInputStream.readInt();
            }

            // The stream is closed only after every frame has been read; an IOException before
            // that point is printed, and the tables stay partly filled.
            dataInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs once per frame after Character.update, in three steps: the auto-fight target search,
     * then tile and position sync with teleport handling, then input and the behaviour of the
     * current action state. The returns inside the state switch only skip the rest of that switch,
     * since nothing follows it.
     */
    public final void update() {
        super.update();
        // Leaving this labelled block early is how the attacker-queue search stops once it finds
        // an attacker still on screen.
        autoTarget:
        {
            if (autoFight) {
                AutoHangSettings.getInstance();
                if (AutoHangSettings.isEnabled()) {
                    Actor tracked;
                    // A living monster (type 2 or 9) that is already targeted is kept. Otherwise
                    // the attacker queue and then a monster search below pick a new one.
                    if ((tracked = BattleManager.getInstance().currentTarget) != null
                            && (tracked.getType() == 2 || tracked.getType() == 9) && !tracked.isDead()) {
                        if (tracked != this) {
                            switch (tracked.getType()) {
                                case 2:
                                case 9:
                                    // On the target's tile, its id is sent once; lastTargetId
                                    // stops the packet from repeating while the player stays
                                    // there. Off the tile, state 105 is set and the path started
                                    // only when not already chasing, so moveTo is not restarted
                                    // every frame.
                                    if (this.tileX == tracked.tileX && this.tileY == tracked.tileY) {
                                        if (this.lastTargetId != tracked.getId()) {
                                            Packet packet = new Packet(262194);
                                            this.lastTargetId = tracked.getId();
                                            packet.writeInt(this.lastTargetId);
                                            NetworkClient.getInstance().enqueueMessage(packet);
                                        }
                                        break;
                                    }
                                    if (this.state != 105) {
                                        this.setActionState((byte) 105);
                                        this.moveTo(tracked.tileY, tracked.tileX);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        // Attackers are tried oldest first: the head id is looked up among
                        // BattleManager.objects, becomes the target if present, and is dropped
                        // otherwise. Example: with queue 17, 42 and only 42 on screen, 17 is
                        // removed and 42 is targeted. A found attacker's entry stays queued until
                        // removeAttacker is called.
                        if (this.attackerIds != null && this.attackerIds.size() > 0) {
                            while (0 < this.attackerIds.size()) {
                                for (int j = 0; j < BattleManager.getInstance().objects.length; j++) {
                                    if (BattleManager.getInstance().objects[j].getId() == Integer
                                            .parseInt(this.attackerIds.elementAt(0).toString())) {
                                        BattleManager.getInstance().currentTarget = BattleManager.getInstance().objects[j];
                                        BattleManager.getInstance().updateTargetState();
                                        break autoTarget;
                                    }
                                }

                                this.attackerIds.removeElementAt(0);
                            }
                        }

                        // With no attacker left on screen, the nearest monster of kind 2 or 9
                        // within farRange (120 px) becomes the target.
                        this.targetTypes = new byte[]{2, 9};
                        this.targetRanges = new short[]{farRange, farRange};
                        this.findTargetByType(this.targetTypes, this.targetRanges);
                    }
                }
            }
        }

        // tileX is computed by toTileY from x and tileY by toTileX from y, and the moveTo calls in
        // this class pass tileY first. Keep both sides consistent when changing either.
        WorldMap.getInstance();
        this.tileX = WorldMap.toTileY(this.x);
        WorldMap.getInstance();
        this.tileY = WorldMap.toTileX(this.y);
        boolean moved = false;
        // A move is any change of pixel position since the previous frame; playerX and playerY
        // then hold the new position.
        if (this.playerX != this.x || this.playerY != this.y) {
            this.playerX = this.x;
            this.playerY = this.y;
            moved = true;
        }

        if (moved) {
            short carryIndex = -1;
            // The player's grid cell is compared with each teleport point's [0] and [1] entries.
            // Standing on one stops the player, marks the game busy and takes the first matching
            // point.
            if (WorldMap.teleportPoints != null) {
                for (int i = 0; i < WorldMap.teleportPoints.length; i++) {
                    if (Character.toGridY(getInstance().x) == WorldMap.teleportPoints[i][0]
                            && Character.toGridX(getInstance().y) == WorldMap.teleportPoints[i][1]) {
                        this.setActionState((byte) 0);
                        GameState.setBusy(true);
                        this.playerX = this.x;
                        this.playerY = this.y;
                        // Points come in blocks of nine, and the fifth entry of the block is the
                        // one announced. Index 13 gives 13 / 9 * 9 + 4 = 13, index 10 also gives
                        // 13, and index 3 gives 4.
                        carryIndex = (short) (i / 9 * 9 + 4);
                        break;
                    }
                }
            }

            if (carryIndex != -1) {
                // Sent only when the player arrives at a different announced point than on the
                // last moving frame, so crossing several cells of one block sends a single packet.
                // The coordinates are grid values times 32, divided by zoomLevel; for example, 7
                // at zoom 2 gives (7 << 5) / 2 = 112.
                if (lastCarryIndex != carryIndex) {
                    Packet packet = new Packet(262148);
                    packet.writeShort((short) ((WorldMap.teleportPoints[carryIndex][0] << 5) / WorldMap.zoomLevel));
                    packet.writeShort((short) ((WorldMap.teleportPoints[carryIndex][1] << 5) / WorldMap.zoomLevel));
                    NetworkClient.getInstance().enqueueMessage(packet);
                    this.moveDirty = false;
                    AppUtils.logDebug(new StringBuffer().append("到达送点上+Player_x=")
                            .append(this.playerX)
                            .append("--Player_y=")
                            .append(this.playerY)
                            .append("---curCarryPointX=")
                            .append(WorldMap.teleportPoints[carryIndex][0])
                            .append("--curCarryPointY=")
                            .append(WorldMap.teleportPoints[carryIndex][1])
                            .toString());
                }
            } else if (GameState.frameCounter % 8 == 0 && NetworkClient.socket != null) {
                // Ordinary moves are reported only on every eighth frame and only while a socket
                // exists; other moving frames send nothing. The report also clears the busy flag
                // that a teleport arrival set.
                Packet packet = new Packet(262148);
                packet.writeShort(getInstance().playerX);
                packet.writeShort(getInstance().playerY);
                NetworkClient.getInstance().enqueueMessage(packet);
                AppUtils.logDebug(new StringBuffer().append("发送人物坐标.C_PLAYER_MOVE+Player_x=")
                        .append(this.playerX)
                        .append("--Player_y=")
                        .append(this.playerY)
                        .toString());
                GameState.setBusy(false);
            }

            // Set to -1 on any move off a teleport point, so stepping back onto the same point
            // announces it again.
            lastCarryIndex = carryIndex;
        } else if (moveDirty) {
            // Standing still with a position pending: it is sent on the next eighth frame, and
            // moveDirty is cleared only when the packet actually goes out.
            if (GameState.frameCounter % 8 == 0 && NetworkClient.socket != null) {
                moveDirty = false;
                Packet packet = new Packet(262148);
                packet.writeShort(getInstance().playerX);
                packet.writeShort(getInstance().playerY);
                NetworkClient.getInstance().enqueueMessage(packet);
            }
        }

        // Input is read only in game mode 0, while the canvas runs and the state is not 10.
        // Outside those conditions, a leftover walking state 1 is turned back into 0 by the final
        // branch.
        if (GameState.mode == 0 && !GameState.canvas.suspended && this.state != 10) {
            this.handleTouchInput();
            this.handleItemHotkeys();
            // keyCodes[17] also uses extra slot 18 in handleItemHotkeys; here, unless targetLock
            // is set, it cycles to the next target.
            if (GameState.hasFlag(GameState.keyCodes[17]) && this.targetLock == 0) {
                this.sortTargets();
            }

            switch (this.state) {
                // Idle state. In priority order it handles route completion, released and then
                // held direction keys, the fire key, and last the queued repeat attack.
                case 0:
                    if (this.retargetPending) {
                        this.moveToward(BattleManager.getInstance().currentTarget);
                    }

                    if (this.isRouting()) {
                        // routeActive 0 means the route has ended: a kind 3 or 12 actor on the
                        // arrival cell is selected, a kind 3 target is contacted with the packet
                        // matching equipType, and routing stops. routeActive 2 advances the route
                        // by one step.
                        if (WorldMap.routeActive == 0) {
                            this.selectSameCellTarget();
                            if (BattleManager.getInstance().currentTarget != null
                                    && BattleManager.getInstance().currentTarget.kind == 3) {
                                DebugCommandHandler.getInstance().npcId = BattleManager.getInstance().currentTarget.getId();
                                switch (this.equipType) {
                                    case 0:
                                        Packet packet = new Packet(327734);
                                        packet.writeInt(DebugCommandHandler.getInstance().npcId);
                                        NetworkClient.getInstance().enqueueMessage(packet);
                                        GameState.setBusy(true);
                                        break;
                                    case 1:
                                        Packet equipPacket = new Packet(327759);
                                        equipPacket.writeInt(DebugCommandHandler.getInstance().npcId);
                                        NetworkClient.getInstance().enqueueMessage(equipPacket);
                                        GameState.setBusy(true);
                                        break;
                                    default:
                                        Packet pickPacket = new Packet(851969);
                                        pickPacket.writeInt(DebugCommandHandler.getInstance().npcId);
                                        NetworkClient.getInstance().enqueueMessage(pickPacket);
                                        GameState.setBusy(true);
                                }
                            }

                            this.setRouting(false);
                        } else {
                            if (WorldMap.routeActive == 2) {
                                WorldMap.processRoute();
                            }
                        }
                    } else if (GameState.isJustReleased(GameState.keyCodes[2])) {
                        // Releasing a direction key takes one step in state 20, and released keys
                        // are checked before held ones. keyCodes[2], [3], [0] and [1] map to
                        // directions 0, 1, 2 and 3.
                        this.setDirection((byte) 0);
                        this.setActionState((byte) 20);
                        this.step(this.direction);
                    } else if (GameState.isJustReleased(GameState.keyCodes[3])) {
                        this.setDirection((byte) 1);
                        this.setActionState((byte) 20);
                        this.step(this.direction);
                    } else if (GameState.isJustReleased(GameState.keyCodes[0])) {
                        this.setDirection((byte) 2);
                        this.setActionState((byte) 20);
                        this.step(this.direction);
                        this.attackPending = false;
                    } else if (GameState.isJustReleased(GameState.keyCodes[1])) {
                        this.setDirection((byte) 3);
                        this.setActionState((byte) 20);
                        this.step(this.direction);
                        this.attackPending = false;
                    } else if (GameState.isHeld(GameState.keyCodes[2])) {
                        // Holding a key first only turns the player. Walking in state 1 starts on
                        // a later frame, once the facing already matches.
                        if (this.direction != 0) {
                            this.setDirection((byte) 0);
                        } else {
                            this.setActionState((byte) 1);
                            this.step(this.direction);
                        }
                    } else if (GameState.isHeld(GameState.keyCodes[3])) {
                        if (this.direction != 1) {
                            this.setDirection((byte) 1);
                        } else {
                            this.setActionState((byte) 1);
                            this.step(this.direction);
                        }
                    } else if (GameState.isHeld(GameState.keyCodes[0])) {
                        if (this.direction != 2) {
                            this.setDirection((byte) 2);
                        } else {
                            this.setActionState((byte) 1);
                            this.step((byte) 2);
                        }

                        this.attackPending = false;
                    } else if (GameState.isHeld(GameState.keyCodes[1])) {
                        if (this.direction != 3) {
                            this.setDirection((byte) 3);
                        } else {
                            this.setActionState((byte) 1);
                            this.step((byte) 3);
                        }

                        this.attackPending = false;
                    } else if (GameState.hasFlag(GameState.keyCodes[5])) {
                        // Fire key (keyCodes[5]). With the player targeting itself, a search list
                        // is built from targetPriority, which also sets attackMode: 1 for
                        // priorities 0-2 and 0 for priorities 3 and 4. If nothing is found, the
                        // default skill is started on the player. Otherwise the action depends on
                        // the target's type.
                        Actor tracked = BattleManager.getInstance().currentTarget;
                        if (BattleManager.getInstance().currentTarget == this) {
                            this.targetTypes = new byte[9];
                            this.targetRanges = new short[9];
                            switch (this.targetPriority) {
                                case 0:
                                    this.targetTypes = new byte[]{3, 12, 2, 9, 1, 4, 5, 6, 11, 10};
                                    this.targetRanges = new short[]{nearRange, nearRange, farRange, farRange, longRange, midRange, midRange, midRange, midRange, midRange};
                                    this.attackMode = 1;
                                    break;
                                case 1:
                                    this.targetTypes = new byte[]{1, 3, 12, 2, 9, 4, 5, 6, 11, 10};
                                    this.targetRanges = new short[]{longRange, nearRange, nearRange, farRange, farRange, midRange, midRange, midRange, midRange, midRange};
                                    this.attackMode = 1;
                                    break;
                                case 2:
                                    this.targetTypes = new byte[]{2, 9, 3, 12, 1, 4, 5, 6, 11, 10};
                                    this.targetRanges = new short[]{farRange, farRange, nearRange, nearRange, longRange, midRange, midRange, midRange, midRange, midRange};
                                    this.attackMode = 1;
                                    break;
                                case 3:
                                    this.targetTypes = new byte[]{1, 3, 12, 2, 9, 4, 5, 6, 11, 10};
                                    this.targetRanges = new short[]{longRange, nearRange, nearRange, farRange, farRange, midRange, midRange, midRange, midRange, midRange};
                                    this.attackMode = 0;
                                    break;
                                case 4:
                                    this.targetTypes = new byte[]{4, 5, 6, 11, 10, 3, 12, 2, 9, 1};
                                    this.targetRanges = new short[]{midRange, midRange, midRange, midRange, midRange, nearRange, nearRange, farRange, farRange, longRange};
                                    this.attackMode = 0;
                                    break;
                                default:
                                    break;
                            }

                            // findTargetByType returns the current target unchanged when nothing
                            // matches, so getting the player back means no candidate was in range.
                            if (this.findTargetByType(this.targetTypes, this.targetRanges) == this) {
                                this.setCooldownFor(this.getDefaultSkillId());
                            }
                        } else if (BattleManager.getInstance().currentTarget != this && tracked != null) {
                            // Type 0 starts the default skill through setCooldownFor. Type 1
                            // depends on pkMode. Monsters are attacked or chased. Kinds 3 and 12
                            // and the types 4-6, 10 and 11 are used when in range, or walked to in
                            // state 104.
                            switch (tracked.getType()) {
                                case 0:
                                    this.setCooldownFor(this.getDefaultSkillId());
                                    break;
                                case 1:
                                    // pkMode 0 never attacks players and opens the social menu in
                                    // range. 1 always attacks. 2 attacks only players whose pk
                                    // status is nonzero. 3 opens the menu for status 0 and attacks
                                    // any other status.
                                    switch (this.pkMode) {
                                        case 0:
                                            if (this.isInRange(tracked)) {
                                                PlayerCharacter.openSocialMenu();
                                            } else {
                                                this.setActionState((byte) 104);
                                                this.moveTo(tracked.tileY, tracked.tileX);
                                            }
                                            break;
                                        case 1:
                                            this.castOrMove(this.getDefaultSkillId(), tracked);
                                            break;
                                        case 2:
                                            if (((Character) tracked).getPkStatus() != 0) {
                                                this.castOrMove(this.getDefaultSkillId(), tracked);
                                            } else if (((Character) tracked).getPkStatus() == 0) {
                                                if (this.isInRange(tracked)) {
                                                    PlayerCharacter.openSocialMenu();
                                                } else {
                                                    this.setActionState((byte) 104);
                                                    this.moveTo(tracked.tileY, tracked.tileX);
                                                }
                                            }
                                            break;
                                        case 3:
                                            if (((Character) tracked).getPkStatus() != 3
                                                    && ((Character) tracked).getPkStatus() == 0) {
                                                if (this.isInRange(tracked)) {
                                                    PlayerCharacter.openSocialMenu();
                                                } else {
                                                    this.setActionState((byte) 104);
                                                    this.moveTo(tracked.tileY, tracked.tileX);
                                                }
                                            } else {
                                                this.castOrMove(this.getDefaultSkillId(), tracked);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                case 2:
                                case 9:
                                    this.castOrMove(this.getDefaultSkillId(), tracked);
                                    break;
                                case 3:
                                case 12:
                                    if (this.isInRange(tracked)) {
                                        this.actOnTarget(tracked);
                                    } else {
                                        this.setActionState((byte) 104);
                                        this.moveTo(tracked.tileY, tracked.tileX);
                                    }
                                    break;
                                case 4:
                                case 5:
                                case 6:
                                case 10:
                                case 11:
                                    if (this.isInRange(tracked)) {
                                        this.actOnTarget(tracked);
                                    } else {
                                        this.setActionState((byte) 104);
                                        this.moveTo(tracked.tileY, tracked.tileX);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        // The keys are cleared so the same press is not handled again on the next
                        // frame.
                        GameState.clearKeys();
                    } else if (this.skillQueued) {
                        // Repeat attack. It stops when the target's view mode is 0, and fires
                        // pendingSkillId again once that skill's cooldown has passed since
                        // BattleManager.lastAttackTime. Example: a 1200 ms cooldown with the last
                        // attack at 10000 ms fires at 11200 ms or later. An unknown skill id
                        // clears the queue.
                        if (BattleManager.getInstance().currentTarget.view.mode == 0) {
                            this.skillQueued = false;
                        } else if (this.pendingSkillId != -1) {
                            short index;
                            if ((index = Character.indexOfSkill(this.pendingSkillId)) == -1) {
                                AppUtils.logDebug("查找技能索引号是出现找不到的数据，分析数据是否错误");
                                this.skillQueued = false;
                            } else if (System.currentTimeMillis() - BattleManager.lastAttackTime >= skillCooldowns[index]) {
                                // The target types the repeat accepts follow pkMode: 0 monsters
                                // only, 1 and 3 players and monsters, 2 monsters and players with
                                // a nonzero pk status. Any other pkMode or target type returns
                                // with the queue still armed, so it is tried again on the next
                                // frame.
                                switch (this.pkMode) {
                                    case 0:
                                        switch (BattleManager.getInstance().currentTarget.getType()) {
                                            case 2:
                                            case 9:
                                                this.useSkill(this.pendingSkillId);
                                                return;
                                            default:
                                                return;
                                        }
                                    case 1:
                                        switch (BattleManager.getInstance().currentTarget.getType()) {
                                            case 1:
                                            case 2:
                                            case 9:
                                                this.useSkill(this.pendingSkillId);
                                                return;
                                            default:
                                                return;
                                        }
                                    case 2:
                                        switch (BattleManager.getInstance().currentTarget.getType()) {
                                            case 1:
                                                if (((Character) BattleManager.getInstance().currentTarget).getPkStatus() != 0) {
                                                    break;
                                                }
                                                return;
                                            case 2:
                                            case 9:
                                                this.useSkill(this.pendingSkillId);
                                                return;
                                            default:
                                                return;
                                        }
                                        break;
                                    case 3:
                                        switch (BattleManager.getInstance().currentTarget.getType()) {
                                            case 1:
                                            case 2:
                                            case 9:
                                                break;
                                            default:
                                                return;
                                        }
                                        break;
                                    default:
                                        return;
                                }

                                this.useSkill(this.pendingSkillId);
                            }
                        }
                    }
                    break;
                // Walking. Each frame, a held key keeps stepping, while the repeat attack and any
                // auto-route are dropped. Holding keyCodes[4] folds directions 4-7 onto 0-3 (6 to
                // 0, 5 to 1, 4 to 2, 7 to 3) without moving. With no key held, the player stops.
                case 1:
                    this.skillQueued = false;
                    WorldMap.resetRoute();
                    if (GameState.isHeld(GameState.keyCodes[0])) {
                        this.step((byte) 2);
                    } else if (GameState.isHeld(GameState.keyCodes[1])) {
                        this.step((byte) 3);
                    } else if (GameState.isHeld(GameState.keyCodes[2])) {
                        this.step((byte) 0);
                    } else if (GameState.isHeld(GameState.keyCodes[3])) {
                        this.step((byte) 1);
                    } else if (GameState.isHeld(GameState.keyCodes[4])) {
                        switch (this.direction) {
                            case 0:
                            case 6:
                                this.direction = 0;
                                break;
                            case 1:
                            case 5:
                                this.direction = 1;
                                break;
                            case 2:
                            case 4:
                                this.direction = 2;
                                break;
                            case 3:
                            case 7:
                                this.direction = 3;
                                break;
                            default:
                                break;
                        }
                    } else {
                        this.setActionState((byte) 0);
                    }
                    break;
                // After a cast, a direction key switches straight into walking; without one, this
                // switch leaves state 4 as it is.
                case 4:
                    if (GameState.isHeld(GameState.keyCodes[0])) {
                        this.setActionState((byte) 1);
                        this.step((byte) 2);
                    } else if (GameState.isHeld(GameState.keyCodes[1])) {
                        this.setActionState((byte) 1);
                        this.step((byte) 3);
                    } else if (GameState.isHeld(GameState.keyCodes[2])) {
                        this.setActionState((byte) 1);
                        this.step((byte) 0);
                    } else if (GameState.isHeld(GameState.keyCodes[3])) {
                        this.setActionState((byte) 1);
                        this.step((byte) 1);
                    }
                    break;
                // Collecting. A direction key cancels it by sending id 2162691 and walking away.
                // Each frame adds one to collectCount, and collection ends after collectLimit /
                // 120 frames: the 5000 set by actOnTarget gives 41 frames. Type-10 targets use
                // DoorObject.openDelay instead.
                case 9:
                    if (GameState.isHeld(GameState.keyCodes[0])) {
                        this.collectCount = 0;
                        NetworkClient.getInstance().enqueueId(2162691);
                        this.setActionState((byte) 1);
                        this.step((byte) 2);
                    } else if (GameState.isHeld(GameState.keyCodes[1])) {
                        this.collectCount = 0;
                        NetworkClient.getInstance().enqueueId(2162691);
                        this.setActionState((byte) 1);
                        this.step((byte) 3);
                    } else if (GameState.isHeld(GameState.keyCodes[2])) {
                        this.collectCount = 0;
                        NetworkClient.getInstance().enqueueId(2162691);
                        this.setActionState((byte) 1);
                        this.step((byte) 0);
                    } else if (GameState.isHeld(GameState.keyCodes[3])) {
                        this.collectCount = 0;
                        NetworkClient.getInstance().enqueueId(2162691);
                        this.setActionState((byte) 1);
                        this.step((byte) 1);
                    }

                    ++this.collectCount;
                    if (BattleManager.getInstance().currentTarget.getType() == 10) {
                        if (this.collectCount >= DoorObject.openDelay / 120) {
                            AppUtils.logDebug(new StringBuffer().append("到采集时间完毕=").append(this.collectCount).toString());
                            this.collectCount = 0;
                            this.setActionState((byte) 0);
                        }
                    } else if (this.collectCount >= this.collectLimit / 120) {
                        AppUtils.logDebug(new StringBuffer().append("到采集时间完毕=").append(this.collectCount).toString());
                        this.collectCount = 0;
                        this.setActionState((byte) 0);
                    }
                    break;
                // Single step after a released key. Any key returns to idle, but a step in the
                // current direction (4-7 folded onto 0-3 as in state 1) is still taken this frame.
                case 20:
                    if (GameState.hasFlag(-1)) {
                        this.setActionState((byte) 0);
                    }

                    switch (this.direction) {
                        case 0:
                        case 6:
                            this.step((byte) 0);
                            return;
                        case 1:
                        case 5:
                            this.step((byte) 1);
                            return;
                        case 2:
                        case 4:
                            this.step((byte) 2);
                            return;
                        case 3:
                        case 7:
                            this.step((byte) 3);
                        default:
                            return;
                    }
                // Following the current target until any key, or a touch while touch is enabled,
                // ends it.
                case 100:
                    if (GameState.hasFlag(-1) || GameState.touchEnabled && GameState.hasFlag(268435456)) {
                        this.setFollowing(false);
                        this.setActionState((byte) 0);
                    } else {
                        this.moveToward(BattleManager.getInstance().currentTarget);
                    }
                    break;
                // Walking a touched path: stepMove advances it. Any of the bits 4096, 8192, 16384
                // and 32768 (61440 in total), which useItem presses for four slot commands, stops
                // the walk.
                case 103:
                    this.skillQueued = false;
                    this.stepMove();
                    if (GameState.hasFlag(61440)) {
                        this.setActionState((byte) 0);
                    }
                    break;
                // Walking to interact. Any key stops the walk and clears the path, but the range
                // test below still runs in the same frame. In range, players (kind 1) open the
                // social menu, and kinds 3-6, 11 and 12 send 851969 with the target id and mark
                // the game busy.
                case 104:
                    if (GameState.hasFlag(-1)) {
                        this.setActionState((byte) 0);
                        this.setTarget(this.tileY, this.tileX);
                        this.clearPath();
                    }

                    if (this.isInRange(BattleManager.getInstance().currentTarget)) {
                        this.setActionState((byte) 0);
                        switch (BattleManager.getInstance().currentTarget.kind) {
                            case 1:
                                PlayerCharacter.openSocialMenu();
                                break;
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 11:
                            case 12:
                                Packet packet = new Packet(851969);
                                DebugCommandHandler.getInstance().npcId = BattleManager.getInstance().currentTarget.getId();
                                packet.writeInt(DebugCommandHandler.getInstance().npcId);
                                NetworkClient.getInstance().enqueueMessage(packet);
                                GameState.setBusy(true);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                // Chasing to cast. In range, the current skill is cast, never on the player
                // itself. Out of range, and only when getState() reports 0, a new path is started
                // toward monsters, toward players in pkMode 1, or toward players with a nonzero pk
                // status in pkMode 2 or 3. moveToward runs every frame either way.
                case 105:
                    if (GameState.hasFlag(-1)) {
                        this.setActionState((byte) 0);
                    } else {
                        if (this.canCastSkillAt(this.getCurrentSkillId(), BattleManager.getInstance().currentTarget)) {
                            if (BattleManager.getInstance().currentTarget != this) {
                                this.useSkill(this.getCurrentSkillId());
                                AppUtils.logDebug(new StringBuffer().append("fireKeyAction-------移动到目的地--------------------+OBJ ID=").append(BattleManager.getInstance().currentTarget.getId()).toString());
                            }
                        } else {
                            if (this.getState() == 0) {
                                if (BattleManager.getInstance().currentTarget.kind == 2
                                        || BattleManager.getInstance().currentTarget.kind == 9) {
                                    this.setActionState((byte) 105);
                                    this.moveTo(
                                            BattleManager.getInstance().currentTarget.tileY,
                                            BattleManager.getInstance().currentTarget.tileX);
                                } else if (BattleManager.getInstance().currentTarget.kind == 1) {
                                    if (this.getPkMode() != 2 && this.getPkMode() != 3) {
                                        if (this.getPkMode() == 1) {
                                            this.setActionState((byte) 105);
                                            this.moveTo(
                                                    BattleManager.getInstance().currentTarget.tileY,
                                                    BattleManager.getInstance().currentTarget.tileX);
                                        }
                                    } else if (((Character) BattleManager.getInstance().currentTarget).getPkStatus() != 0) {
                                        this.setActionState((byte) 105);
                                        this.moveTo(
                                                BattleManager.getInstance().currentTarget.tileY,
                                                BattleManager.getInstance().currentTarget.tileX);
                                    }
                                }
                            }
                        }

                        this.moveToward(BattleManager.getInstance().currentTarget);
                    }
                    break;
                // Clears the repeat attack and stops movement once the stage is 0.
                case 106:
                    this.skillQueued = false;
                    if (this.getStage() == 0) {
                        this.setMoving(false);
                    }
                    break;
                default:
                    break;
            }
        } else if (this.state == 1) {
            this.setActionState((byte) 0);
        }

    }

    /**
     * Cycles the target on a key press. It builds a candidate list from previousObjects in the
     * order of the targetPriority type list, grouping players inside their type by pk status, and
     * appends the player itself last. It then selects the first candidate after the current target
     * that is visible, not kind 7, passes the team filter and is in range. The range array built
     * alongside does not limit this search; isInRange does.
     */
    private void sortTargets() {
        Actor[] objects = BattleManager.getInstance().previousObjects;
        Actor[] ordered = new Actor[objects.length];
        int count = 0;

        switch (this.targetPriority) {
            case 0:
                this.targetTypes = new byte[]{3, 12, 2, 9, 1, 4, 5, 6, 11, 10};
                this.targetRanges = new short[]{nearRange, nearRange, farRange, farRange, longRange, midRange, midRange, midRange, midRange, midRange};
                break;
            case 1:
                this.targetTypes = new byte[]{1, 3, 12, 2, 9, 4, 5, 6, 11, 10};
                this.targetRanges = new short[]{longRange, nearRange, nearRange, farRange, farRange, midRange, midRange, midRange, midRange, midRange};
                break;
            case 2:
                this.targetTypes = new byte[]{2, 9, 3, 12, 1, 4, 5, 6, 11, 10};
                this.targetRanges = new short[]{farRange, farRange, nearRange, nearRange, longRange, midRange, midRange, midRange, midRange, midRange};
                break;
            case 3:
                this.targetTypes = new byte[]{1, 3, 12, 2, 9, 4, 5, 6, 11, 10};
                this.targetRanges = new short[]{longRange, nearRange, nearRange, farRange, farRange, midRange, midRange, midRange, midRange, midRange};
                break;
            case 4:
                this.targetTypes = new byte[]{4, 5, 6, 11, 10, 3, 12, 2, 9, 1};
                this.targetRanges = new short[]{midRange, midRange, midRange, midRange, midRange, nearRange, nearRange, farRange, farRange, longRange};
                break;
            default:
                break;
        }

        byte[] types = this.targetTypes;
        // For each type in order, objects are appended in scan order, except players, who are kept
        // in three contiguous groups: [start, firstSlot), [firstSlot, secondSlot), [secondSlot,
        // thirdSlot), then any other status. Priority 3 groups status 0, 2, 3; every other
        // priority groups 2, 3, 1.
        for (int t = 0; t < types.length; t++) {
            // insertion points for the three priority groups of characters
            int firstSlot = count;
            int secondSlot = count;
            int thirdSlot = count;

            for (int i = 0; i < objects.length; i++) {
                if (objects[i].getType() == types[t]) {
                    if (types[t] == 1) {
                        if (this.targetPriority == 3) {
                            switch (((Character) objects[i]).getPkStatus()) {
                                case 0:
                                    // Inserting into the first group shifts the head of each later
                                    // region one place right: the element at thirdSlot moves to
                                    // the end, secondSlot's to thirdSlot, and firstSlot's to
                                    // secondSlot. Example: [a1, b1] with slots 1, 2, 2 and count
                                    // 2, plus a2, gives [a1, a2, b1] with slots 2, 3, 3. Order
                                    // inside a group is not preserved.
                                    if (firstSlot == count) {
                                        ordered[count++] = objects[i];
                                    } else {
                                        ordered[count++] = ordered[thirdSlot];
                                        ordered[thirdSlot] = ordered[secondSlot];
                                        ordered[secondSlot] = ordered[firstSlot];
                                        ordered[firstSlot] = objects[i];
                                    }

                                    ++firstSlot;
                                    ++secondSlot;
                                    ++thirdSlot;
                                    break;
                                case 2:
                                    if (secondSlot == count) {
                                        ordered[count++] = objects[i];
                                    } else {
                                        ordered[count++] = ordered[thirdSlot];
                                        ordered[thirdSlot] = ordered[secondSlot];
                                        ordered[secondSlot] = objects[i];
                                    }

                                    ++secondSlot;
                                    ++thirdSlot;
                                    break;
                                case 3:
                                    if (thirdSlot == count) {
                                        ordered[count++] = objects[i];
                                    } else {
                                        ordered[count++] = ordered[thirdSlot];
                                        ordered[thirdSlot] = objects[i];
                                    }

                                    ++thirdSlot;
                                    break;
                                default:
                                    ordered[count++] = objects[i];
                                    break;
                            }
                        } else {
                            switch (((Character) objects[i]).getPkStatus()) {
                                case 1:
                                    if (thirdSlot == count) {
                                        ordered[count++] = objects[i];
                                    } else {
                                        ordered[count++] = ordered[thirdSlot];
                                        ordered[thirdSlot] = objects[i];
                                    }

                                    ++thirdSlot;
                                    break;
                                case 2:
                                    if (firstSlot == count) {
                                        ordered[count++] = objects[i];
                                    } else {
                                        ordered[count++] = ordered[thirdSlot];
                                        ordered[thirdSlot] = ordered[secondSlot];
                                        ordered[secondSlot] = ordered[firstSlot];
                                        ordered[firstSlot] = objects[i];
                                    }

                                    ++firstSlot;
                                    ++secondSlot;
                                    ++thirdSlot;
                                    break;
                                case 3:
                                    if (secondSlot == count) {
                                        ordered[count++] = objects[i];
                                    } else {
                                        ordered[count++] = ordered[thirdSlot];
                                        ordered[thirdSlot] = ordered[secondSlot];
                                        ordered[secondSlot] = objects[i];
                                    }

                                    ++secondSlot;
                                    ++thirdSlot;
                                    break;
                                default:
                                    ordered[count++] = objects[i];
                                    break;
                            }
                        }
                    } else {
                        ordered[count++] = objects[i];
                    }
                }
            }
        }

        // The player is always appended last, so cycling past every other candidate can come back
        // to the player.
        ordered[count++] = this;
        Actor[] candidates;
        // The array is trimmed to count entries unless it already has exactly that length.
        if (count == objects.length) {
            candidates = ordered;
        } else {
            candidates = new Actor[count];
            System.arraycopy(ordered, 0, candidates, 0, count);
        }

        int length = candidates.length;
        // start cycling right after the currently tracked target
        int start = 0;
        // If the current target is not in the list, start ends at the length, and (i + start) %
        // length then begins at index 0. If the target is the last entry, start wraps to 0 as
        // well.
        while (start < candidates.length) {
            if (BattleManager.getInstance().currentTarget != candidates[start]) {
                start++;
                continue;
            }
            start++;
            if (start == candidates.length) {
                start = 0;
            }
            break;
        }

        for (int i = 0; i < length; i++) {
            int index = (i + start) % length;
            if (candidates[index].kind != 7
                    && (!(candidates[index] instanceof AnimatedSprite)
                    || ((AnimatedSprite) candidates[index]).getVisibility() != 1)) {
                // With filterMode 1, players count only if they are on the team; with no team at
                // all, every player is skipped.
                if (GameState.filterMode == 1 && candidates[index].getType() == 1) {
                    boolean isMember = false;
                    if (TeamPanel.members == null) {
                        continue;
                    }

                    for (int m = 0; m < TeamPanel.members.length; m++) {
                        if (candidates[index].getId() == TeamPanel.members[m].getId()) {
                            isMember = true;
                            break;
                        }
                    }

                    if (!isMember) {
                        continue;
                    }
                }

                // The first in-range candidate wins, and the old target's view is dropped before
                // switching. If no candidate qualifies, the target stays as it is.
                if (this.isInRange(candidates[index])) {
                    if (BattleManager.getInstance().currentTarget != null) {
                        BattleManager.getInstance().currentTarget.view = null;
                    }

                    BattleManager.getInstance().currentTarget = candidates[index];
                    BattleManager.getInstance().updateTargetState();
                    return;
                }
            }
        }
    }

    /**
     * Compares the squared distance with the range for the target's kind: players and monsters
     * 14400 (120 px); kinds 3 and 12, kinds 4-6, 10 and 11, and any other kind 2500 (50 px). The
     * bound is inclusive. Example: a monster 100 px across and 50 px down gives 10000 + 2500 =
     * 12500 <= 14400, so it is in range.
     */
    private boolean isInRange(Actor target) {
        short range = nearRange;
        switch (target.kind) {
            case 1:
                range = longRange;
                break;
            case 2:
            case 9:
                range = farRange;
                break;
            case 3:
            case 12:
                range = nearRange;
                break;
            case 4:
            case 5:
            case 6:
            case 10:
            case 11:
                range = midRange;
                break;
            default:
                break;
        }

        if ((this.x - target.x) * (this.x - target.x)
                + (this.y - target.y) * (this.y - target.y) <= range) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Filter on players in findTargetByType: 1 skips players with pk status 0, 0 skips players
     * with any other status, and -1 applies no filter until the fire key sets a value.
     */
    private byte attackMode = -1;
    // target priority of the battle settings (0-4)
    private byte targetPriority = 0;
    private boolean following = false;
    /**
     * When set, the idle state moves toward the current target each frame. attackPending is
     * cleared whenever a vertical direction key (keyCodes[0] or [1]) is used.
     */
    private boolean retargetPending = false;
    private boolean attackPending = false;

    /**
     * Selects one of the five target-priority lists. A value outside 0-4 leaves targetTypes as the
     * last list built, because neither switch has a default.
     */
    public final void setTargetSelection(byte selection) {
        this.targetPriority = selection;
    }

    public final void setFollowing(boolean following) {
        this.following = following;
    }

    public final boolean isFollowing() {
        return this.following;
    }

    // a function key or soft key took over: stop walking and the repeated attack
    private void cancelAction() {
        this.skillQueued = false;
        this.clearPath();
        this.setActionState((byte) 0);
    }

    // cooldown of the skill selected last and the part of it still to run, for the hotbar's cooldown strip
    public final long getGlobalCooldownMax() {
        // Returns 0 before any skill data has arrived and for an unknown current skill.
        short index = skillIds == null ? -1 : Character.indexOfSkill(this.getCurrentSkillId());
        return index == -1 ? 0L : skillCooldowns[index];
    }

    /**
     * Remaining cooldown in milliseconds, never negative. Example: a 3000 ms cooldown used 1200 ms
     * ago leaves 1800. A skill never used (last use 0), or an unknown one, leaves 0.
     */
    public final long getGlobalCooldownLeft() {
        short index = skillIds == null ? -1 : Character.indexOfSkill(this.getCurrentSkillId());
        if (index == -1 || skillLastUse[index] == 0L) {
            return 0L;
        }
        long left = skillCooldowns[index] - (System.currentTimeMillis() - skillLastUse[index]);
        return left > 0L ? left : 0L;
    }

    // flag of the selected skill: it may be cast with no other target
    private byte getTargetFlag() {
        short index = Character.indexOfSkill(this.getCurrentSkillId());
        return index == -1 ? 0 : skillFlags[index];
    }

    /**
     * Maps keys to hotbar slots each frame. The page key switches pages and ends the method;
     * keyCodes[16], [15] and [17] use extra slots 16, 17 and 18; keyCodes[6] to [13] use the eight
     * slots of the current page (8-15 on page 2, 0-7 otherwise). At most one extra slot and one
     * page slot fire per frame.
     */
    private final void handleItemHotkeys() {
        HotkeyPanel bar = ScreenManager.getInstance().hud;
        byte slot = 0;
        if (HotkeyPanel.pageIndex == 2) {
            slot = 8;
        }

        // -393217 has every bit set except 131072 and 262144 (393216 = 131072 + 262144), the two
        // soft-button keys that handleTouchInput presses. Any other key resets the stage to 0
        // unless it is 2; with no such key, stage 2 becomes 1.
        if (GameState.hasFlag(-393217)) {
            if (this.getStage() != 2) {
                this.setStage((byte) 0);
            }
        } else if (this.getStage() == 2) {
            this.setStage((byte) 1);
        }

        int keyIndex = 6;
        if (GameState.hasFlag(GameState.keyCodes[14])) {
            ScreenManager.getInstance().hud.switchPage();
            return;
        }

        // slots holding ids 48..51 react to a fresh press, the others to holding the key
        for (int i = 0; i < 3; i++) {
            // The loop index only pairs a key with its slot: i = 0 with keyCodes[16] and slot 16,
            // i = 1 with keyCodes[15] and slot 17, i = 2 with keyCodes[17] and slot 18.
            if (bar.slotId[i + 16] != 48
                    && bar.slotId[i + 16] != 49
                    && bar.slotId[i + 16] != 50
                    && bar.slotId[i + 16] != 51) {
                if (GameState.hasFlag(GameState.keyCodes[16]) && i == 0) {
                    this.useItem((byte) 16);
                    break;
                }

                if (GameState.hasFlag(GameState.keyCodes[15]) && i == 1) {
                    this.useItem((byte) 17);
                    break;
                }

                if (GameState.hasFlag(GameState.keyCodes[17]) && i == 2) {
                    this.useItem((byte) 18);
                    break;
                }
            } else {
                if (GameState.isHeld(GameState.keyCodes[16]) && i == 0) {
                    this.useItem((byte) 16);
                    break;
                }

                if (GameState.isHeld(GameState.keyCodes[15]) && i == 1) {
                    this.useItem((byte) 17);
                    break;
                }

                if (GameState.isHeld(GameState.keyCodes[17]) && i == 2) {
                    this.useItem((byte) 18);
                    break;
                }
            }
        }

        // keyIndex and slot advance together, so keyCodes[6 + n] uses slot n of the page; on page
        // 2, for example, keyCodes[9] uses slot 11.
        for (int i = 0; i < 8; i++) {
            if (bar.slotId[slot] != 48
                    && bar.slotId[slot] != 49
                    && bar.slotId[slot] != 50
                    && bar.slotId[slot] != 51) {
                if (GameState.hasFlag(GameState.keyCodes[keyIndex])) {
                    this.useItem(slot);
                    return;
                }

                keyIndex++;
                slot++;
            } else {
                if (GameState.isHeld(GameState.keyCodes[keyIndex])) {
                    this.useItem(slot);
                    return;
                }

                keyIndex++;
                slot++;
            }
        }

    }

    /**
     * Runs a hotbar slot only when it holds an id above 0, has no wait time left and its cooldown
     * is -1 or 0. Slot types 1 and 2 use an item, type 4 casts the skill with that id, and type 5
     * runs a command selected by the slot's key code. Any other type does nothing.
     */
    private final void useItem(byte slot) {
        HotkeyPanel bar;
        byte slotType = (bar = ScreenManager.getInstance().hud).slotType[slot];
        int slotId = bar.slotId[slot];
        int slotArg = bar.slotKeyCode[slot];
        if (slotId > 0 && bar.slotWaitLeft[slot] == 0L
                && (bar.slotCooldownLeft[slot] == -1L || bar.slotCooldownLeft[slot] == 0L)) {
            switch (slotType) {
                case 1:
                case 2:
                    // Items are throttled to one per second and are not used while walking (state
                    // 1); lastItemTime records the last send. A slotFlag of 0 refuses the item and
                    // only writes a log entry.
                    this.lastSkillTime = this.lastItemTime;
                    if (super.state != 1 && System.currentTimeMillis() - this.lastSkillTime >= 1000L) {
                        if (bar.slotFlag[slot] == 0) {
                            AppUtils.logDebug("CD时间未到不能使用此物品，请稍候再用！谢谢合作！");
                            return;
                        }

                        Packet packet = new Packet(458778);
                        packet.writeInt(slotId);
                        NetworkClient.getInstance().enqueueMessage(packet);
                        this.lastItemTime = System.currentTimeMillis();
                    }
                    break;
                case 4:
                    this.useSkill(slotId);
                    break;
                case 5:
                    // Commands that hand control to another screen mark the game busy or change
                    // the mode, then call cancelAction so that walking and the repeat attack stop.
                    switch (slotArg) {
                        case 196615:
                            WorldMap.getInstance().displayMode = 1;
                            NetworkClient.getInstance().enqueueId(196615);
                            GameState.setBusy(true);
                            this.cancelAction();
                            break;
                        case 327705:
                            // Two ids are queued together through setPendingIds rather than sent
                            // as one message.
                            NetworkClient.getInstance().setPendingIds(new int[]{327723, 327705});
                            GameState.setBusy(true);
                            this.cancelAction();
                            break;
                        case 327731:
                            Packet closePacket = new Packet(327731);
                            NetworkClient.getInstance().enqueueMessage(closePacket);
                            GameState.dialogOverlay = null;
                            break;
                        case 327777:
                            NetworkClient.getInstance().enqueueId(327777);
                            break;
                        case 393248:
                            NetworkClient.getInstance().enqueueId(393248);
                            GameState.setBusy(true);
                            this.cancelAction();
                            break;
                        case 524294:
                            // With a follower present, a confirmation dialog carrying 524294 is
                            // shown. Otherwise the backpack opens, and the cursor moves to the
                            // first item of the grid at index 1 whose id divided by 10000 is 3315,
                            // if there is one.
                            if (getInstance().follower != null) {
                                GameDialog.openDialog((byte) 0, "温馨提示", "您确定要使宠物退出战斗状态吗？", "确定", "取消", 524294, -1);
                            } else {
                                InventoryController backpack = InventoryController.getInstance();
                                backpack.open((byte) 0);
                                GameState.menuIndex = 1;
                                InventoryGrid panel = (InventoryGrid) InventoryController.currentScene.getItems().elementAt(3);

                                for (byte index = 0; index < InventoryController.itemGrids[1].ids.length; index++) {
                                    if (InventoryController.itemGrids[1].ids[index] / 10000 == 3315) {
                                        panel.setCursor(index);
                                        break;
                                    }
                                }
                            }
                            break;
                        case 655361:
                            ChatChannel.activeView = new ChatChannel((byte) 100);
                            GameState.setMode((byte) 3);
                            this.cancelAction();
                            break;
                        case 655374: {
                            // Preset message n goes to channel presetTypes[n] + 1. The same value
                            // notifies the hud and stamps MessagePanel.timestamps for that
                            // channel.
                            byte presetType = (byte) (PetMenuHandler.presetTypes[0] + 1);
                            ScreenManager.getInstance().hud.onSkillCast(presetType);
                            ChatChannel.sendMessage(presetType, PetMenuHandler.presetMessages[0]);
                            MessagePanel.timestamps[presetType] = System.currentTimeMillis();
                            break;
                        }
                        case 655375: {
                            byte presetType = (byte) (PetMenuHandler.presetTypes[1] + 1);
                            ScreenManager.getInstance().hud.onSkillCast(presetType);
                            ChatChannel.sendMessage(presetType, PetMenuHandler.presetMessages[1]);
                            MessagePanel.timestamps[presetType] = System.currentTimeMillis();
                            break;
                        }
                        case 655376: {
                            byte presetType = (byte) (PetMenuHandler.presetTypes[2] + 1);
                            ScreenManager.getInstance().hud.onSkillCast(presetType);
                            ChatChannel.sendMessage(presetType, PetMenuHandler.presetMessages[2]);
                            MessagePanel.timestamps[presetType] = System.currentTimeMillis();
                            break;
                        }
                        case 1572874:
                            // Same one-second throttle as items. With the player targeting itself,
                            // the nearest target is sought first, and the packet goes out only if
                            // the search still returns the player; a newly found target is just
                            // selected this time. The packet carries the slot id as a byte and the
                            // target's id.
                            this.lastSkillTime = this.lastItemTime;
                            if (System.currentTimeMillis() - this.lastSkillTime >= 1000L) {
                                if (BattleManager.getInstance().currentTarget == this) {
                                    BattleManager.getInstance().currentTarget = this.findNearestTarget();
                                    if (BattleManager.getInstance().currentTarget == this) {
                                        TargetRelay.getInstance().pendingTarget = BattleManager.getInstance().currentTarget;
                                        Packet packet = new Packet(1572874);
                                        packet.writeByte((byte) slotId);
                                        packet.writeInt(BattleManager.getInstance().currentTarget.getId());
                                        NetworkClient.getInstance().enqueueMessage(packet);
                                    }
                                } else {
                                    TargetRelay.getInstance().pendingTarget = BattleManager.getInstance().currentTarget;
                                    Packet packet = new Packet(1572874);
                                    packet.writeByte((byte) slotId);
                                    packet.writeInt(BattleManager.getInstance().currentTarget.getId());
                                    NetworkClient.getInstance().enqueueMessage(packet);
                                }

                                GameState.clearKeys();
                                this.lastItemTime = System.currentTimeMillis();
                            }
                            break;
                        case 1572884:
                            // Slot commands 1572884 to 1572887 press the bits 4096, 8192, 16384
                            // and 32768 as if the matching keys were pressed.
                            GameState.pressKey(4096);
                            break;
                        case 1572885:
                            GameState.pressKey(8192);
                            break;
                        case 1572886:
                            GameState.pressKey(16384);
                            break;
                        case 1572887:
                            GameState.pressKey(32768);
                            break;
                        case 1572888:
                            this.sortTargets();
                            break;
                        case 1572889:
                            // pkMode cycles through 0-3 when ClanActionHandler.getRank() is
                            // neither 0 nor 6, and through 0-2 otherwise; for example, from 2 with
                            // rank 6 it wraps to 0. The new mode is sent to the server at once.
                            if (ClanActionHandler.getRank() != 0 && ClanActionHandler.getRank() != 6) {
                                getInstance().pkMode++;
                                if (getInstance().pkMode > 3) {
                                    getInstance().pkMode = 0;
                                }
                            } else {
                                getInstance().pkMode++;
                                if (getInstance().pkMode > 2) {
                                    getInstance().pkMode = 0;
                                }
                            }

                            Packet modePacket = new Packet(262171);
                            modePacket.writeByte(getInstance().pkMode);
                            NetworkClient.getInstance().enqueueMessage(modePacket);
                            this.cancelAction();
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Once the cooldown has elapsed, it stamps the use time, updates the hud (wait timers for
     * every skill except the default attack), makes the skill current and enters state 4. Nothing
     * is sent unless the current target is the player and getTargetFlag is nonzero; an unknown id
     * only writes a log entry.
     */
    private final void setCooldownFor(int skillId) {
        short index;

        if ((index = Character.indexOfSkill(skillId)) == -1) {
            AppUtils.logDebug("查找技能索引号时出现错误。分析技能数据");
        } else {
            // A cast is refused while the last use is above 0 and less than the cooldown has
            // passed; a skill never used is always ready.
            if (skillLastUse[index] > 0L && System.currentTimeMillis() - skillLastUse[index] < skillCooldowns[index]) {
                AppUtils.logDebug("==================CD时间未到");
            } else {
                skillLastUse[index] = System.currentTimeMillis();
                ScreenManager.getInstance().hud.onSkillUsed(skillId, skillLastUse[index]);
                if (skillId != this.getDefaultSkillId()) {
                    ScreenManager.getInstance().hud.startWaitTimers(skillId);
                }

                // setCurrentSkillId must run before getTargetFlag and the packet below, because
                // both read the current skill.
                this.setCurrentSkillId(skillId);
                this.setActionState((byte) 4);
                if (BattleManager.getInstance().currentTarget.getId() == this.getId() && this.getTargetFlag() != 0) {
                    Packet packet = new Packet(262150);
                    packet.writeInt(super.currentSkillId);
                    packet.writeInt(this.getId());
                    NetworkClient.getInstance().enqueueMessage(packet);
                }

            }
        }
    }

    /**
     * Full cast path, used by hotbar slots, the fire key, chasing and the repeat attack. It checks
     * stun, silence (only the default attack allowed), a known id and the cooldown, resolves the
     * cast target from skillTargets, chases if out of range, and then performs the cast if mana
     * suffices. Refusals return silently except for the out-of-mana message and one wrong-target
     * message.
     */
    private void useSkill(int skillId) {
        AppUtils.logDebug(new StringBuffer().append("skillId 技能ID==============").append(skillId).toString());

        if (this.stunned == 1) {
            return;
        }

        if (this.silenced == 1 && skillId != this.getDefaultSkillId()) {
            return;
        }

        short index;
        if ((index = Character.indexOfSkill(skillId)) == -1) {
            AppUtils.logDebug("查找技能索引号时出现错误。分析技能数据");
            return;
        }

        // This check waits 3000 ms beyond the cooldown, longer than setCooldownFor does. Example:
        // with a 2000 ms cooldown cast at 10000 ms, the skill is accepted again from 15000 ms.
        if (skillLastUse[index] > 0L && System.currentTimeMillis() - skillLastUse[index] < skillCooldowns[index] + 3000) {
            return;
        }

        boolean valid = false;
        // skillTargets 1 casts on the player and 5 on the current target without further checks.
        // Any value other than 1, 2 or 5 refuses the cast.
        targetCheck:
        switch (skillTargets[index]) {
            case 1:
                castTarget = getInstance();
                valid = true;
                break;

            // If the current target's view mode is not 1, the nearest target is sought, and the
            // cast is allowed only if the found target is not dead in view mode 0 and the skill's
            // damage is above 0. With view mode 1, the type decides: type 0 passes unless the
            // skill has speed 0 and targets the player; type 1 fails in pkMode 0 and for pk status
            // 0 in pkModes 2 and 3; types 2 and 9 fail in state 10 or 14; other types fail.
            case 2:
                valid = true;
                if ((castTarget = BattleManager.getInstance().currentTarget).view.mode != 1) {
                    if ((castTarget = this.findNearestTarget()).view.mode != 0 || !castTarget.isDead()) {
                        if (skillDamage[index] > 0) {
                            valid = true;
                            break;
                        }
                        valid = false;
                        break;
                    }
                } else {
                    typeCheck:
                    switch (castTarget.getType()) {
                        case 0:
                            // Self-cast of a speed-0 skill. When the fourth digit of the id is '1'
                            // (for example 1001001), the skill is started through setCooldownFor;
                            // otherwise a wrong-target message is shown. Both branches end this
                            // call with valid false.
                            if (skillSpeeds[index] == 0 && castTarget == this) {
                                String skillIdStr;
                                if ((skillIdStr = new String(new StringBuffer().append(skillId)
                                        .append("")
                                        .toString())).charAt(3) != '1') {
                                    MessagePanel.showMessage("施法对象不对，请选择正确的施法对象！", null);
                                    break;
                                }

                                valid = false;
                                this.setCooldownFor(skillId);
                            }
                            break targetCheck;
                        case 1:
                            switch (this.getPkMode()) {
                                case 0:
                                    valid = false;
                                    break;
                                case 2:
                                case 3:
                                    if (((Character) castTarget).getPkStatus() == 0) {
                                        break typeCheck;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break targetCheck;
                        case 2:
                        case 9:
                            if (castTarget.getState() != 10 && castTarget.getState() != 14) {
                                break targetCheck;
                            }
                            valid = false;
                            break targetCheck;
                        default:
                            break;
                    }
                }
                valid = false;
                break;
            case 5:
                castTarget = BattleManager.getInstance().currentTarget;
                valid = true;
                break;
            default:
                break;
        }

        if (!valid) {
            AppUtils.logDebug("=====================施法作用对象不对");
            return;
        }

        this.setCurrentSkillId(skillId);
        // Out of range (per canCastSkillAt), the player switches to state 105 and walks to the
        // target's tile; state 105 in update casts once the target is reachable. Self-casts skip
        // the range check.
        if (castTarget != this && !this.canCastSkillAt(skillId, castTarget)) {
            AppUtils.logDebug("====================超出施法的距离,进入追杀寻径。");
            this.setActionState((byte) 105);
            GameState.clearKeys();
            this.moveTo(castTarget.tileY, castTarget.tileX);
            return;
        }

        // Mana is checked only after the range, so a chase can start even when mana is short.
        if (this.getMp() >= skillMana[index]) {
            skillLastUse[index] = System.currentTimeMillis();
            // Faces the target along the larger axis difference: dy > 0 dominant gives 3, dy <= 0
            // dominant gives 2, otherwise dx > 0 gives 1 and dx < 0 gives 0. Example: dx = 10, dy
            // = 30 gives 3; dx = -40, dy = 5 gives 0; zero offsets keep the facing, and a tie such
            // as 5, 5 gives 1.
            short deltaX = (short) (castTarget.x - this.x);
            short deltaY;

            if ((deltaY = (short) (castTarget.y - this.y)) > 0) {
                if (Math.abs(deltaY) > Math.abs(deltaX)) {
                    this.setDirection((byte) 3);
                } else if (deltaX > 0) {
                    this.setDirection((byte) 1);
                } else if (deltaX < 0) {
                    this.setDirection((byte) 0);
                }
            } else if (Math.abs(deltaY) > Math.abs(deltaX)) {
                this.setDirection((byte) 2);
            } else if (deltaX > 0) {
                this.setDirection((byte) 1);
            } else if (deltaX < 0) {
                this.setDirection((byte) 0);
            }

            // A pending position is queued before the cast packet, so the server receives the
            // position first.
            if (this.moveDirty) {
                this.moveDirty = false;
                Packet positionPacket = new Packet(262148);
                positionPacket.writeShort(getInstance().playerX);
                positionPacket.writeShort(getInstance().playerY);
                NetworkClient.getInstance().enqueueMessage(positionPacket);
            }

            this.actOnTarget(castTarget);

            // Profession 4 uses action state 2 instead of 4 after a cast.
            if (this.getProfession() == 4) {
                this.setActionState((byte) 2);
            } else {
                this.setActionState((byte) 4);
            }

            // After a cast on another actor (skillTargets 2) by a skill without auto flag 1, the
            // default attack is queued to repeat; an already queued repeat is kept unchanged.
            if (skillAutoFlags[index] != 1 && skillTargets[index] == 2 && !this.skillQueued) {
                this.skillQueued = true;
                this.pendingSkillId = this.getDefaultSkillId();
            }
            return;
        }

        AppUtils.logDebug("魔法值不足");
        MessagePanel.showMessage("您的魔法值不足，不能使用技能", null);
    }

    /**
     * Compares the squared distance with (range - 10) squared, so a skill reaches 10 px less than
     * its listed range, and range 1 passes at any distance. Example: range 60 allows 50 * 50 =
     * 2500, so a target 30 px across and 40 px down (900 + 1600 = 2500) is reachable. Unknown ids
     * never pass.
     */
    public final boolean canCastSkillAt(int skillId, Actor target) {
        int distanceSq = (this.x - target.x) * (this.x - target.x) + (this.y - target.y) * (this.y - target.y);
        short index;
        if ((index = Character.indexOfSkill(skillId)) != -1) {
            if (distanceSq <= (skillRanges[index] - 10) * (skillRanges[index] - 10) || skillRanges[index] == 1) {
                return true;
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Scans previousObjects from the end and selects the first kind 3 or 12 actor on the player's
     * own tile, marking it. The previous target's view is cleared first, so a current target is
     * expected to be set.
     */
    private void selectSameCellTarget() {
        for (int i = BattleManager.getInstance().previousObjects.length - 1; i >= 0; --i) {
            if (BattleManager.getInstance().previousObjects[i].tileY == this.tileY && BattleManager.getInstance().previousObjects[i].tileX == this.tileX && (BattleManager.getInstance().previousObjects[i].kind == 3 || BattleManager.getInstance().previousObjects[i].kind == 12)) {
                BattleManager.getInstance().currentTarget.view = null;
                BattleManager.getInstance().currentTarget = BattleManager.getInstance().previousObjects[i];
                BattleManager.getInstance().currentTarget.setMarker(BattleManager.getInstance().currentTarget, (byte) 0);
                return;
            }
        }

    }

    /**
     * The skill is set first, so a later state 105 casts this same skill through
     * getCurrentSkillId.
     */
    private void castOrMove(int skillId, Actor target) {
        this.setCurrentSkillId(skillId);
        if (this.canCastSkillAt(skillId, target)) {
            this.useSkill(skillId);
        } else {
            this.setActionState((byte) 105);
            GameState.clearKeys();
            this.moveTo(target.tileY, target.tileX);
        }

    }

    /**
     * Default attack id by profession: 0 gives 1001001, 1 gives 2001001, 2 gives 3001001, 3 gives
     * 4001001, and any other value gives 5001001.
     */
    public final int getDefaultSkillId() {
        return this.getProfession() == 0 ? 1001001 : (this.getProfession() == 1 ? 2001001 : (this.getProfession() == 2 ? 3001001 : (this.getProfession() == 3 ? 4001001 : 5001001)));
    }

    /**
     * Searches monsters (kinds 2 and 9) within farRange, then players within nearRange, and
     * returns the current target if neither is found.
     */
    private Actor findNearestTarget() {
        this.targetTypes = new byte[]{2, 9, 1};
        this.targetRanges = new short[]{farRange, farRange, nearRange};
        return this.findTargetByType(this.targetTypes, this.targetRanges);
    }

    /**
     * Tries each type in list order and returns the nearest match of the first type that has one,
     * so a far actor of an earlier type beats a near actor of a later type. Each range is an
     * inclusive squared-distance limit. Dead objects are skipped only in auto-fight, and for
     * sprites, invisible ones and (with filterMode 1) non-team players are skipped too. A match
     * becomes the current target; with none, the current target is returned unchanged.
     */
    private Actor findTargetByType(byte[] types, short[] ranges) {
        for (byte t = 0; t < types.length; ++t) {
            byte type = types[t];
            int bestDistance = ranges[t];
            Actor best = null;
            boolean skipped = false;

            Actor[] objects;
            for (int i = (objects = BattleManager.getInstance().previousObjects).length - 1; i >= 0; --i) {
                if (!this.autoFight || !objects[i].isDead()) {
                    if (objects[i] instanceof AnimatedSprite) {
                        if (((AnimatedSprite) objects[i]).getVisibility() == 1) {
                            continue;
                        }

                        if (GameState.filterMode == 1 && objects[i].getType() == 1) {
                            boolean isMember = false;
                            if (TeamPanel.members == null) {
                                continue;
                            }

                            for (int m = 0; m < TeamPanel.members.length; m++) {
                                if (objects[i].getId() == TeamPanel.members[m].getId()) {
                                    isMember = true;
                                    break;
                                }
                            }

                            if (!isMember) {
                                continue;
                            }
                        }
                    }

                    if (objects[i].kind == type) {
                        if (objects[i] instanceof Character) {
                            Character character = (Character) objects[i];
                            // Characters that fail the attackMode filter set skipped, which
                            // enables the fallback pass below.
                            if (this.attackMode == 1) {
                                if (character.getPkStatus() == 0) {
                                    skipped = true;
                                    continue;
                                }
                            } else if (this.attackMode == 0 && character.getPkStatus() != 0) {
                                skipped = true;
                                continue;
                            }
                        }

                        int distanceSq;
                        // Comparing with bestDistance + 1 makes the range inclusive and lets a
                        // later, equally near object replace an earlier one. The scan runs from
                        // the end, so among equals the lowest index wins.
                        if ((distanceSq = (this.x - objects[i].x) * (this.x - objects[i].x) + (this.y - objects[i].y) * (this.y - objects[i].y)) < bestDistance + 1) {
                            bestDistance = distanceSq;
                            best = objects[i];
                        }
                    }
                }
            }

            // nothing matched the attack mode, fall back to any living object of this type
            if (best == null && skipped) {
                // The fallback ignores attackMode and the team filter, uses a strict bound against
                // the original range, and excludes states 10 and 14 instead of checking isDead.
                for (int i = objects.length - 1; i >= 0; --i) {
                    int distanceSq;
                    if ((!(objects[i] instanceof AnimatedSprite) || ((AnimatedSprite) objects[i]).getVisibility() != 1)
                            && objects[i].kind == type
                            && (distanceSq = (this.x - objects[i].x) * (this.x - objects[i].x) + (this.y - objects[i].y) * (this.y - objects[i].y)) < bestDistance
                            && objects[i].getState() != 10 && objects[i].getState() != 14) {
                        bestDistance = distanceSq;
                        best = objects[i];
                    }
                }
            }

            if (best != null) {
                if (BattleManager.getInstance().currentTarget != null) {
                    BattleManager.getInstance().currentTarget.view = null;
                }

                BattleManager.getInstance().currentTarget = best;
                BattleManager.getInstance().updateTargetState();
                return best;
            }
        }

        return BattleManager.getInstance().currentTarget;
    }

    /**
     * Sends the action for a target by its type. Types 0, 1, 2 and 9 send 262150 with the current
     * skill and the target id; 3 and 12 stop the player and contact the target as an NPC; 4, 5, 6
     * and 11 start collecting (state 9, limit 5000) and send two packets; 10 sends 262190. Other
     * types do nothing.
     */
    private void actOnTarget(Actor target) {
        switch (target.getType()) {
            case 0:
                Packet selfPacket;
                (selfPacket = new Packet(262150)).writeInt(super.currentSkillId);
                selfPacket.writeInt(target.getId());
                AppUtils.logDebug(Integer.toHexString(262150));
                NetworkClient.getInstance().enqueueMessage(selfPacket);
                return;
            case 1:
                Packet playerPacket;
                (playerPacket = new Packet(262150)).writeInt(super.currentSkillId);
                playerPacket.writeInt(target.getId());
                NetworkClient.getInstance().enqueueMessage(playerPacket);
                return;
            case 2:
            case 9:
                Packet monsterPacket;
                (monsterPacket = new Packet(262150)).writeInt(super.currentSkillId);
                monsterPacket.writeInt(target.getId());
                NetworkClient.getInstance().enqueueMessage(monsterPacket);
                return;
            case 3:
            case 12:
                this.setActionState((byte) 0);
                Packet pickPacket = new Packet(851969);
                DebugCommandHandler.getInstance().npcId = target.getId();
                pickPacket.writeInt(DebugCommandHandler.getInstance().npcId);
                NetworkClient.getInstance().enqueueMessage(pickPacket);
                GameState.setBusy(true);
                return;
            case 4:
            case 5:
            case 6:
            case 11:
                // This branch sends BattleManager's current target id, not the id of the target
                // argument.
                getInstance().collectLimit = 5000;
                getInstance().setActionState((byte) 9);
                Packet startPacket;
                (startPacket = new Packet(2162689)).writeInt(BattleManager.getInstance().currentTarget.getId());
                NetworkClient.getInstance().enqueueMessage(startPacket);
                Packet collectPacket;
                (collectPacket = new Packet(2162690)).writeInt(BattleManager.getInstance().currentTarget.getId());
                NetworkClient.getInstance().enqueueMessage(collectPacket);
                return;
            case 10:
                Packet gatherPacket;
                (gatherPacket = new Packet(262190)).writeInt(target.getId());
                NetworkClient.getInstance().enqueueMessage(gatherPacket);
                break;
            default:
                break;
        }
    }

    /**
     * Opens the list menu with nine entries whose labels and command ids pair by position, then
     * switches to mode 1. Both arrays must keep the same length and order.
     */
    private static void openSocialMenu() {
        GameScene.listScene = new MenuBuilder((byte) 1, null);
        String[] labels = new String[]{"查看", "好友", "组队", "入队", "私聊", "交易", "成就", "举报", "帮派"};
        int[] commands = new int[]{393230, 589826, 720897, 720932, 655366, 1376269, 3473409, 262200, 1638405};
        GameScene.listScene.setEntries(labels, commands, null);
        GameState.setMode((byte) 1);
    }

    /**
     * Hotbar geometry copied from the hud when the player is created; these initializers run
     * before the constructor body even though they are written after it.
     */
    public int playerLeft = ScreenManager.getInstance().hud.panelX + 4;
    public int playerTop = ScreenManager.getInstance().hud.panelY + 2;
    public int cellWidth = ScreenManager.getInstance().hud.slotWidth;
    private int cellHeight = ScreenManager.getInstance().hud.slotHeight;
    public int cellGap = ScreenManager.getInstance().hud.slotGap;
    /**
     * slotCount and rowCount come from the constructor (8 and 3); the panel and button positions
     * are derived there from the hud and the bottom bar image.
     */
    private int slotCount;
    private int rowCount;
    public int panelLeft;
    public int panelTop;
    private int buttonLeft;
    private int buttonTop;
    private int rightButtonLeft;
    private int rightButtonTop;
    private boolean panelTouched;

    /**
     * Handles a touch (flag 268435456) in priority order: left soft button, right soft button,
     * page cell, hotbar cells, extra cells, then actors on screen, then walking to the touched
     * tile. panelTouched records whether a hud element took the touch; while routing, any touch
     * sets stage 1.
     */
    private void handleTouchInput() {
        if (GameState.touchEnabled && GameState.hasFlag(268435456) && GameState.isPointerIn(0, 0, GameState.screenWidth, GameState.screenHeight)) {
            this.panelTouched = false;
            if (this.isRouting()) {
                this.setStage((byte) 1);
            }

            // The soft buttons are 40 px wide and as tall as the bottom bar. A press cancels the
            // current action, fakes key 131072 or 262144, updates the matching hud button and
            // clears the keys.
            if (GameState.isPointerIn(this.buttonLeft, this.buttonTop, 40, GameState.bottomBarImage.getHeight())) {
                this.panelTouched = true;
                this.cancelAction();
                GameState.pressKey(131072);
                TextItem[] buttons = ScreenManager.getInstance().hud.getButtons();
                (buttons[0]).update();
                GameState.clearKeys();
            } else if (GameState.isPointerIn(this.rightButtonLeft, this.rightButtonTop, 40, GameState.bottomBarImage.getHeight())) {
                this.panelTouched = true;
                this.cancelAction();
                GameState.pressKey(262144);
                TextItem[] buttons = ScreenManager.getInstance().hud.getButtons();
                (buttons[1]).update();
                GameState.clearKeys();
            } else if (GameState.isPointerIn(this.playerLeft + ((this.cellWidth + this.cellGap) << 3), this.playerTop, this.cellWidth, this.cellHeight)) {
                this.panelTouched = true;
                ScreenManager.getInstance().hud.switchPage();
            } else {
                // Cell n at playerLeft + (cellWidth + cellGap) * n uses slot n, or n + 8 on page
                // 2; the extra row starting at panelLeft uses slots 16-18. Both loops run for the
                // same touch.
                for (byte slot = 0; slot < this.slotCount; ++slot) {
                    if (GameState.isPointerIn(this.playerLeft + ((this.cellWidth + this.cellGap) * slot), this.playerTop, this.cellWidth, this.cellHeight)) {
                        ScreenManager.getInstance();
                        if (HotkeyPanel.pageIndex == 2) {
                            this.useItem((byte) (slot + 8));
                        } else {
                            this.useItem(slot);
                        }

                        this.panelTouched = true;
                        break;
                    }
                }

                for (byte row = 0; row < this.rowCount; ++row) {
                    if (GameState.isPointerIn(this.panelLeft + ((this.cellWidth + this.cellGap) * row), this.panelTop, this.cellWidth, this.cellHeight)) {
                        this.useItem((byte) (row + 16));
                        this.panelTouched = true;
                        break;
                    }
                }
            }

            if (!this.panelTouched) {
                // Actors are tested last-first against a box of their width and height centred on
                // their position in view coordinates. Touching the current target presses 65536,
                // and another actor in range becomes the target. An out-of-range actor still takes
                // the touch without being selected, while an invisible sprite or a kind 7 actor
                // lets it fall through to walking. Under filterMode 1, non-team players are passed
                // over and the next actor is tested.
                for (int i = BattleManager.getInstance().previousObjects.length - 1; i >= 0; --i) {
                    Actor touched;
                    if (GameState.isPointerIn((touched = BattleManager.getInstance().previousObjects[i]).x - WorldMap.viewX - touched.width / 2, touched.y - WorldMap.viewY - touched.height / 2, touched.width, touched.height)) {
                        boolean consumed = true;
                        if (BattleManager.getInstance().currentTarget == touched) {
                            GameState.pressKey(65536);
                        } else {
                            if (touched instanceof AnimatedSprite && ((AnimatedSprite) touched).getVisibility() == 1) {
                                consumed = false;
                            }

                            if (GameState.filterMode == 1 && touched.getType() == 1) {
                                boolean isMember = false;
                                if (TeamPanel.members == null) {
                                    continue;
                                }

                                for (int m = 0; m < TeamPanel.members.length; ++m) {
                                    if (touched.getId() == TeamPanel.members[m].getId()) {
                                        isMember = true;
                                        break;
                                    }
                                }

                                if (!isMember) {
                                    continue;
                                }
                            }

                            if (touched.kind == 7) {
                                consumed = false;
                            } else if (this.isInRange(touched)) {
                                if (BattleManager.getInstance().currentTarget != null) {
                                    BattleManager.getInstance().currentTarget.view = null;
                                }

                                BattleManager.getInstance().currentTarget = touched;
                                BattleManager.getInstance().updateTargetState();
                            }
                        }

                        if (consumed) {
                            return;
                        }
                        break;
                    }
                }

                // nothing selectable was touched: walk to the touched tile
                if (this.locked != 1) {
                    // The pointer is shifted by the view origin into world pixels before the tile
                    // conversion. targetTileX is computed the way update computes tileY, so moveTo
                    // gets the same argument order as the moveTo(target.tileY, target.tileX) calls
                    // elsewhere.
                    short pointerX = (short) (GameState.pointerX + WorldMap.viewX);
                    short pointerY = (short) (GameState.pointerY + WorldMap.viewY);
                    WorldMap.getInstance();
                    short targetTileY = WorldMap.toTileY(pointerX);
                    WorldMap.getInstance();
                    short targetTileX = WorldMap.toTileX(pointerY);
                    // The tile must be passable and inside the map, which spans totalRows *
                    // zoomLevel by totalColumns * zoomLevel of these tiles. The collection counter
                    // is then reset, and state 103 walks the path.
                    if (WorldMap.getInstance().isPassable(targetTileX, targetTileY) && targetTileX >= 0 && targetTileY >= 0) {
                        short totalRows = WorldMap.getInstance().totalRows;
                        WorldMap.getInstance();
                        if (targetTileX < totalRows * WorldMap.zoomLevel) {
                            short totalColumns = WorldMap.getInstance().totalColumns;
                            WorldMap.getInstance();
                            if (targetTileY < totalColumns * WorldMap.zoomLevel) {
                                this.collectCount = 0;
                                this.setActionState((byte) 103);
                                this.moveTo(targetTileX, targetTileY);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Uses the int bounds instead of isInRange's: players and monsters 90000 (300 px), kinds 3 and
     * 12 and kinds 4-6, 10 and 11 2500, and any other kind farRange (14400). The comparison is
     * strict, so a distance exactly on the bound is not out of range. Example: a monster 200 px
     * away (40000) is not out of range here, though isInRange rejects it.
     */
    public final boolean isOutOfRange(Actor target) {
        int range = farRange;
        switch (target.kind) {
            case 1:
                range = longRangeSq;
                break;
            case 2:
            case 9:
                range = farRangeSq;
                break;
            case 3:
            case 12:
                range = nearRangeSq;
                break;
            case 4:
            case 5:
            case 6:
            case 10:
            case 11:
                range = midRangeSq;
                break;
            default:
                break;
        }

        if ((this.x - target.x) * (this.x - target.x) + (this.y - target.y) * (this.y - target.y) > range) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isAutoFight() {
        return this.autoFight;
    }

    public final void setAutoFight(boolean autoFight) {
        this.autoFight = autoFight;
    }

    /**
     * Ids are stored as strings, so each entry is parsed for the comparison. Only the first match
     * is removed, which suffices because addAttacker never stores an id twice.
     */
    public final void removeAttacker(int id) {
        for (int i = 0; i < this.attackerIds.size(); i++) {
            if (Integer.parseInt(this.attackerIds.elementAt(i).toString()) == id) {
                this.attackerIds.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * Appends the id as a decimal string unless an equal id is already queued, so repeated hits
     * from one attacker keep its original place in the queue.
     */
    public final void addAttacker(int id) {
        for (int i = 0; i < this.attackerIds.size(); i++) {
            if (Integer.parseInt(this.attackerIds.elementAt(i).toString()) == id) {
                return;
            }
        }
        this.attackerIds.addElement(new StringBuffer()
                .append(id)
                .append("")
                .toString());
    }


    /**
     * Replaces the path with an empty array rather than null, so code reading the path length sees
     * 0.
     */
    public final void clearPath() {
        this.path = new int[0][];
    }

    // walks by an A* path to the cell at column x, row y (auto-route targets)
    public final void setDestination(short x, short y) {
        // moveTo takes y first, the same order as the other moveTo calls in this class.
        this.moveTo(y, x);
    }

}

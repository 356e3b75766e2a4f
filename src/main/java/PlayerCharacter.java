import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class PlayerCharacter extends GameCharacter {
    private int lastCarryIndex = 0;
    private Vector queuedSkills = new Vector();
    private boolean autoFight = false;
    public byte[] buffer = null;
    public short collectCount = 0;
    public short collectLimit = 0;
    private int pendingSkillId = -1;
    private byte turnMode = 0;

    public final void turnBack(byte b) {
        this.turnMode = b;
    }

    public final byte getStance() {
        return this.stance;
    }

    public final void setStance(byte b) {
        this.stance = b;
    }
    public byte equipType = -1;
    private byte stance = 0;
    public final void setTargetLock(byte b) {
        this.targetLock = b;
    }
    private byte targetLock = 0;

    private static PlayerCharacter instance = null;
    public static PlayerCharacter getInstance() {
        if (instance == null) {
            instance = new PlayerCharacter();
            CharacterPanel.reset();
            CharacterStatus.reset();
        }
        return instance;
    }
    public static void resetInstance() {
        instance = null;
    }

    private PlayerCharacter() {
        Session.getInstance();
        slotCount = 8;
        Session.getInstance();
        rowCount = 3;
        panelLeft = Session.getInstance().shortcutBar.panelLeft + 3;
        panelTop = Session.getInstance().shortcutBar.panelTop + 4;
        buttonLeft = Session.getInstance().shortcutBar.barLeft - 40 + 1;
        buttonTop = GameCanvas.screenHeight - GameCanvas.bottomBarImage.getHeight();
        rightButtonLeft = buttonLeft + Session.getInstance().shortcutBar.barWidth + 40 - 2;
        rightButtonTop = buttonTop;
        panelTouched = false;
        kind = 0;
    }

    public short playerX = 0;
    public short playerY = 0;
    public boolean moveDirty = false;

    private static short nearRange = 50 * 50;
    private static short midRange = 50 * 50;
    private static short farRange = 120 * 120;
    private static short longRange = 120 * 120;
    private static int nearRangeSq = nearRange;
    private static int midRangeSq = midRange;
    private static int farRangeSq = 90000;
    private static int longRangeSq = 90000;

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
    public static short[] skillPower = null;
    private static short[] skillSpeeds = null;
    public static long[] skillLastUse = null;
    private static byte[] skillGroups = null;
    private static byte[] skillSlots = null;
    private static short skillCount;
    public static int[] usableSkillIds = null;
    private static short usableSkillCount = 0;

    static {
        new Vector();
    }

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
            skillPower = new short[skillCount];
            skillSpeeds = new short[skillCount];
            skillLastUse = new long[skillCount];
            skillGroups = new byte[skillCount];
            skillSlots = new byte[skillCount];

            for (short i = 0; i < skillCount; ++i) {
                skillIds[i] = dataBuffer.readInt();
                skillNames[i] = dataBuffer.readUTF2();
                skillTypes[i] = dataBuffer.readByte();
                skillTargets[i] = dataBuffer.readByte();
                skillFlags[i] = dataBuffer.readByte();
                skillMana[i] = dataBuffer.readShort();
                skillCooldowns[i] = dataBuffer.readInt();
                skillCastTimes[i] = dataBuffer.readInt();
                skillDescs[i] = dataBuffer.readUTF2();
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
                skillPower[i] = dataBuffer.readShort();
                skillSpeeds[i] = dataBuffer.readShort();
                skillGroups[i] = dataBuffer.readByte();
                skillSlots[i] = dataBuffer.readByte();
                skillLastUse[i] = 0L;

            }

            GameUtil.logDebug(new StringBuffer().append("一共接收")
                    .append(skillCount)
                    .append("条技能数据--------------------------------------------------接收技能数据完毕")
                    .toString());

            dataBuffer.buffer = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void loadUsableSkills(DataBuffer dataBuffer) {
        try {
            usableSkillIds = new int[usableSkillCount = dataBuffer.readShort()];

            for (short skillIndex = 0; skillIndex < usableSkillCount; skillIndex++) {
                usableSkillIds[skillIndex] = dataBuffer.readInt();
                GameUtil.logDebug(new StringBuffer().append("可用技能名称id================")
                        .append(usableSkillIds[skillIndex])
                        .toString());

            }

            GameUtil.logDebug(new StringBuffer().append("可用技能个数canUseSkillNumber===")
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

    private int lastTargetId = 0;
    private boolean skillQueued = false;
    private long lastSkillTime = 0L;
    private long lastItemTime = 0L;
    private static GameObject castTarget;
    public static int targetSeq;
    private byte[] pendingSkillTypes = null;
    private short[] pendingSkillRanges = null;

    public static void loadRefImages() {
        InputStream inputStream = GameUtil.openResource("/p/m_refe00.dat");
        DataInputStream dataInputStream = new DataInputStream(inputStream);

        try {
            short frameCount;
            GameCharacter.frameImages = new Image[frameCount = dataInputStream.readShort()];
            GameCharacter.frameOffsets = new byte[frameCount << 1];
            GameCharacter.frameImageIndex = new short[frameCount];
            GameCharacter.frameFlags = new byte[frameCount];
            GameCharacter.frameCodes = new int[frameCount];

            for (short i = 0; i < frameCount; ++i) {
                GameCharacter.frameImageIndex[i] = dataInputStream.readShort();
                GameCharacter.frameFlags[i] = 0;

                // frames sharing an image point back to the first frame that loaded it
                for (short s = i; --s >= 0; ) {
                    if (GameCharacter.frameFlags[s] != 1 && GameCharacter.frameImageIndex[s] == GameCharacter.frameImageIndex[i]) {
                        GameCharacter.frameImageIndex[i] = s;
                        GameCharacter.frameFlags[i] = 1;
                        break;
                    }
                }

                if (GameCharacter.frameFlags[i] == 0) {
                    GameCharacter.frameImages[i] = ImageLoader.loadImage(new StringBuffer().append("/p/")
                            .append(GameCharacter.frameImageIndex[i])
                            .append(".mpng")
                            .toString());
                }

                GameCharacter.frameOffsets[i * 2] = dataInputStream.readByte();
                GameCharacter.frameOffsets[i * 2 + 1] = dataInputStream.readByte();
                GameCharacter.frameCodes[i] = dataInputStream.readInt();
            }

            dataInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public final void update() {
        super.update();
        autoTarget:
        {
            if (autoFight) {
                AutoPlay.getInstance();
                if (AutoPlay.isActive()) {
                    GameObject tracked;
                    if ((tracked = World.getInstance().trackedTarget) != null
                            && (tracked.getType() == 2 || tracked.getType() == 9) && !tracked.isDead()) {
                        if (tracked != this) {
                            switch (tracked.getType()) {
                                case 2:
                                case 9:
                                    if (this.tileX == tracked.tileX && this.tileY == tracked.tileY) {
                                        if (this.lastTargetId != tracked.getId()) {
                                            Packet packet = new Packet(262194);
                                            this.lastTargetId = tracked.getId();
                                            packet.writeInt(this.lastTargetId);
                                            Network.getInstance().enqueueMessage(packet);
                                        }
                                        break;
                                    }
                                    if (this.state != 105) {
                                        this.setActionState((byte) 105);
                                        this.moveTo(tracked.tileX, tracked.tileY);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        if (this.queuedSkills != null && this.queuedSkills.size() > 0) {
                            while (0 < this.queuedSkills.size()) {
                                for (int j = 0; j < World.getInstance().objects.length; j++) {
                                    if (World.getInstance().objects[j].getId() == Integer
                                            .parseInt(this.queuedSkills.elementAt(0).toString())) {
                                        World.getInstance().trackedTarget = World.getInstance().objects[j];
                                        World.getInstance().updateTargetState();
                                        break autoTarget;
                                    }
                                }

                                this.queuedSkills.removeElementAt(0);
                            }
                        }

                        this.pendingSkillTypes = new byte[]{2, 9};
                        this.pendingSkillRanges = new short[]{farRange, farRange};
                        this.findTargetByType(this.pendingSkillTypes, this.pendingSkillRanges);
                    }
                }
            }
        }

        GameMap.getInstance();
        this.tileY = GameMap.toTileY(this.posX);
        GameMap.getInstance();
        this.tileX = GameMap.toTileX(this.posY);
        boolean moved = false;
        if (this.playerX != this.posX || this.playerY != this.posY) {
            this.playerX = this.posX;
            this.playerY = this.posY;
            moved = true;
        }

        if (moved) {
            short carryIndex = -1;
            if (GameMap.teleportPoints != null) {
                for (int i = 0; i < GameMap.teleportPoints.length; i++) {
                    if (GameCharacter.toGridY(getInstance().posX) == GameMap.teleportPoints[i][0]
                            && GameCharacter.toGridX(getInstance().posY) == GameMap.teleportPoints[i][1]) {
                        this.setActionState((byte) 0);
                        GameCanvas.setNeedRefresh(true);
                        this.playerX = this.posX;
                        this.playerY = this.posY;
                        carryIndex = (short) (i / 9 * 9 + 4);
                        break;
                    }
                }
            }

            if (carryIndex != -1) {
                if (lastCarryIndex != carryIndex) {
                    Packet packet = new Packet(262148);
                    packet.writeShort((short) ((GameMap.teleportPoints[carryIndex][0] << 5) / GameMap.zoomLevel));
                    packet.writeShort((short) ((GameMap.teleportPoints[carryIndex][1] << 5) / GameMap.zoomLevel));
                    Network.getInstance().enqueueMessage(packet);
                    this.moveDirty = false;
                    GameUtil.logDebug(new StringBuffer().append("到达送点上+Player_x=")
                            .append(this.playerX)
                            .append("--Player_y=")
                            .append(this.playerY)
                            .append("---curCarryPointX=")
                            .append(GameMap.teleportPoints[carryIndex][0])
                            .append("--curCarryPointY=")
                            .append(GameMap.teleportPoints[carryIndex][1])
                            .toString());
                }
            } else if (GameCanvas.tickCount % 8 == 0 && Network.socket != null) {
                Packet packet = new Packet(262148);
                packet.writeShort(getInstance().playerX);
                packet.writeShort(getInstance().playerY);
                Network.getInstance().enqueueMessage(packet);
                GameUtil.logDebug(new StringBuffer().append("发送人物坐标.C_PLAYER_MOVE+Player_x=")
                        .append(this.playerX)
                        .append("--Player_y=")
                        .append(this.playerY)
                        .toString());
                GameCanvas.setNeedRefresh(false);
            }

            lastCarryIndex = carryIndex;
        } else if (moveDirty) {
            if (GameCanvas.tickCount % 8 == 0 && Network.socket != null) {
                moveDirty = false;
                Packet packet = new Packet(262148);
                packet.writeShort(getInstance().playerX);
                packet.writeShort(getInstance().playerY);
                Network.getInstance().enqueueMessage(packet);
            }
        }

        if (GameCanvas.screenState == 0 && !GameCanvas.currentScreen.inputLocked && this.state != 10) {
            this.handleTouchInput();
            this.handleItemHotkeys();
            if (GameCanvas.isHeld(GameCanvas.keyCodes[17]) && this.targetLock == 0) {
                this.sortTargets();
            }

            switch (this.state) {
                case 0:
                    if (this.retargetPending) {
                        this.trackTarget(World.getInstance().trackedTarget);
                    }

                    if (this.isPaused()) {
                        if (GameMap.routeActive == 0) {
                            this.selectSameCellTarget();
                            if (World.getInstance().trackedTarget != null
                                    && World.getInstance().trackedTarget.kind == 3) {
                                InteractionState.getInstance().pendingValue = World.getInstance().trackedTarget.getId();
                                switch (this.equipType) {
                                    case 0:
                                        Packet packet = new Packet(327734);
                                        packet.writeInt(InteractionState.getInstance().pendingValue);
                                        Network.getInstance().enqueueMessage(packet);
                                        GameCanvas.setNeedRefresh(true);
                                        break;
                                    case 1:
                                        Packet equipPacket = new Packet(327759);
                                        equipPacket.writeInt(InteractionState.getInstance().pendingValue);
                                        Network.getInstance().enqueueMessage(equipPacket);
                                        GameCanvas.setNeedRefresh(true);
                                        break;
                                    default:
                                        Packet pickPacket = new Packet(851969);
                                        pickPacket.writeInt(InteractionState.getInstance().pendingValue);
                                        Network.getInstance().enqueueMessage(pickPacket);
                                        GameCanvas.setNeedRefresh(true);
                                }
                            }

                            this.setPaused(false);
                        } else {
                            if (GameMap.routeActive == 2) {
                                GameMap.processRoute();
                            }
                        }
                    } else if (GameCanvas.isJustReleased(GameCanvas.keyCodes[2])) {
                        this.setDirection((byte) 0);
                        this.setActionState((byte) 20);
                        this.step(this.direction);
                    } else if (GameCanvas.isJustReleased(GameCanvas.keyCodes[3])) {
                        this.setDirection((byte) 1);
                        this.setActionState((byte) 20);
                        this.step(this.direction);
                    } else if (GameCanvas.isJustReleased(GameCanvas.keyCodes[0])) {
                        this.setDirection((byte) 2);
                        this.setActionState((byte) 20);
                        this.step(this.direction);
                        this.attackPending = false;
                    } else if (GameCanvas.isJustReleased(GameCanvas.keyCodes[1])) {
                        this.setDirection((byte) 3);
                        this.setActionState((byte) 20);
                        this.step(this.direction);
                        this.attackPending = false;
                    } else if (GameCanvas.isJustPressed(GameCanvas.keyCodes[2])) {
                        if (this.direction != 0) {
                            this.setDirection((byte) 0);
                        } else {
                            this.setActionState((byte) 1);
                            this.step(this.direction);
                        }
                    } else if (GameCanvas.isJustPressed(GameCanvas.keyCodes[3])) {
                        if (this.direction != 1) {
                            this.setDirection((byte) 1);
                        } else {
                            this.setActionState((byte) 1);
                            this.step(this.direction);
                        }
                    } else if (GameCanvas.isJustPressed(GameCanvas.keyCodes[0])) {
                        if (this.direction != 2) {
                            this.setDirection((byte) 2);
                        } else {
                            this.setActionState((byte) 1);
                            this.step((byte) 2);
                        }

                        this.attackPending = false;
                    } else if (GameCanvas.isJustPressed(GameCanvas.keyCodes[1])) {
                        if (this.direction != 3) {
                            this.setDirection((byte) 3);
                        } else {
                            this.setActionState((byte) 1);
                            this.step((byte) 3);
                        }

                        this.attackPending = false;
                    } else if (GameCanvas.isHeld(GameCanvas.keyCodes[5])) {
                        GameObject tracked = World.getInstance().trackedTarget;
                        if (World.getInstance().trackedTarget == this) {
                            this.pendingSkillTypes = new byte[9];
                            this.pendingSkillRanges = new short[9];
                            switch (this.moveMode) {
                                case 0:
                                    this.pendingSkillTypes = new byte[]{3, 12, 2, 9, 1, 4, 5, 6, 11, 10};
                                    this.pendingSkillRanges = new short[]{nearRange, nearRange, farRange, farRange, longRange, midRange, midRange, midRange, midRange, midRange};
                                    this.attackMode = 1;
                                    break;
                                case 1:
                                    this.pendingSkillTypes = new byte[]{1, 3, 12, 2, 9, 4, 5, 6, 11, 10};
                                    this.pendingSkillRanges = new short[]{longRange, nearRange, nearRange, farRange, farRange, midRange, midRange, midRange, midRange, midRange};
                                    this.attackMode = 1;
                                    break;
                                case 2:
                                    this.pendingSkillTypes = new byte[]{2, 9, 3, 12, 1, 4, 5, 6, 11, 10};
                                    this.pendingSkillRanges = new short[]{farRange, farRange, nearRange, nearRange, longRange, midRange, midRange, midRange, midRange, midRange};
                                    this.attackMode = 1;
                                    break;
                                case 3:
                                    this.pendingSkillTypes = new byte[]{1, 3, 12, 2, 9, 4, 5, 6, 11, 10};
                                    this.pendingSkillRanges = new short[]{longRange, nearRange, nearRange, farRange, farRange, midRange, midRange, midRange, midRange, midRange};
                                    this.attackMode = 0;
                                    break;
                                case 4:
                                    this.pendingSkillTypes = new byte[]{4, 5, 6, 11, 10, 3, 12, 2, 9, 1};
                                    this.pendingSkillRanges = new short[]{midRange, midRange, midRange, midRange, midRange, nearRange, nearRange, farRange, farRange, longRange};
                                    this.attackMode = 0;
                                    break;
                                default:
                                    break;
                            }

                            if (this.findTargetByType(this.pendingSkillTypes, this.pendingSkillRanges) == this) {
                                this.setCooldownFor(this.getDefaultSkillId());
                            }
                        } else if (World.getInstance().trackedTarget != this && tracked != null) {
                            switch (tracked.getType()) {
                                case 0:
                                    this.setCooldownFor(this.getDefaultSkillId());
                                    break;
                                case 1:
                                    switch (this.pkMode) {
                                        case 0:
                                            if (this.isInRange(tracked)) {
                                                PlayerCharacter.openSocialMenu();
                                            } else {
                                                this.setActionState((byte) 104);
                                                this.moveTo(tracked.tileX, tracked.tileY);
                                            }
                                            break;
                                        case 1:
                                            this.castOrMove(this.getDefaultSkillId(), tracked);
                                            break;
                                        case 2:
                                            if (((GameCharacter) tracked).getBase() != 0) {
                                                this.castOrMove(this.getDefaultSkillId(), tracked);
                                            } else if (((GameCharacter) tracked).getBase() == 0) {
                                                if (this.isInRange(tracked)) {
                                                    PlayerCharacter.openSocialMenu();
                                                } else {
                                                    this.setActionState((byte) 104);
                                                    this.moveTo(tracked.tileX, tracked.tileY);
                                                }
                                            }
                                            break;
                                        case 3:
                                            if (((GameCharacter) tracked).getBase() != 3
                                                    && ((GameCharacter) tracked).getBase() == 0) {
                                                if (this.isInRange(tracked)) {
                                                    PlayerCharacter.openSocialMenu();
                                                } else {
                                                    this.setActionState((byte) 104);
                                                    this.moveTo(tracked.tileX, tracked.tileY);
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
                                        this.moveTo(tracked.tileX, tracked.tileY);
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
                                        this.moveTo(tracked.tileX, tracked.tileY);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        GameCanvas.clearSelection();
                    } else if (this.skillQueued) {
                        if (World.getInstance().trackedTarget.owner == GameCanvas.playerRef) {
                            this.skillQueued = false;
                        } else if (this.pendingSkillId != -1) {
                            short index;
                            if ((index = GameCharacter.indexOfAction(this.pendingSkillId)) == -1) {
                                GameUtil.logDebug("查找技能索引号是出现找不到的数据，分析数据是否错误");
                                this.skillQueued = false;
                            } else if (System.currentTimeMillis() - World.lastAttackTime >= skillCooldowns[index]) {
                                switch (this.pkMode) {
                                    case 0:
                                        switch (World.getInstance().trackedTarget.getType()) {
                                            case 2:
                                            case 9:
                                                this.useSkill(this.pendingSkillId);
                                                return;
                                            default:
                                                return;
                                        }
                                    case 1:
                                        switch (World.getInstance().trackedTarget.getType()) {
                                            case 1:
                                            case 2:
                                            case 9:
                                                this.useSkill(this.pendingSkillId);
                                                return;
                                            default:
                                                return;
                                        }
                                    case 2:
                                        switch (World.getInstance().trackedTarget.getType()) {
                                            case 1:
                                                if (((GameCharacter) World.getInstance().trackedTarget).getBase() != 0) {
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
                                        switch (World.getInstance().trackedTarget.getType()) {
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
                case 1:
                    this.skillQueued = false;
                    GameMap.handleKeys();
                    if (GameCanvas.isJustPressed(GameCanvas.keyCodes[0])) {
                        this.step((byte) 2);
                    } else if (GameCanvas.isJustPressed(GameCanvas.keyCodes[1])) {
                        this.step((byte) 3);
                    } else if (GameCanvas.isJustPressed(GameCanvas.keyCodes[2])) {
                        this.step((byte) 0);
                    } else if (GameCanvas.isJustPressed(GameCanvas.keyCodes[3])) {
                        this.step((byte) 1);
                    } else if (GameCanvas.isJustPressed(GameCanvas.keyCodes[4])) {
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
                case 4:
                    if (GameCanvas.isJustPressed(GameCanvas.keyCodes[0])) {
                        this.setActionState((byte) 1);
                        this.step((byte) 2);
                    } else if (GameCanvas.isJustPressed(GameCanvas.keyCodes[1])) {
                        this.setActionState((byte) 1);
                        this.step((byte) 3);
                    } else if (GameCanvas.isJustPressed(GameCanvas.keyCodes[2])) {
                        this.setActionState((byte) 1);
                        this.step((byte) 0);
                    } else if (GameCanvas.isJustPressed(GameCanvas.keyCodes[3])) {
                        this.setActionState((byte) 1);
                        this.step((byte) 1);
                    }
                    break;
                case 9:
                    if (GameCanvas.isJustPressed(GameCanvas.keyCodes[0])) {
                        this.collectCount = 0;
                        Network.getInstance().enqueueId(2162691);
                        this.setActionState((byte) 1);
                        this.step((byte) 2);
                    } else if (GameCanvas.isJustPressed(GameCanvas.keyCodes[1])) {
                        this.collectCount = 0;
                        Network.getInstance().enqueueId(2162691);
                        this.setActionState((byte) 1);
                        this.step((byte) 3);
                    } else if (GameCanvas.isJustPressed(GameCanvas.keyCodes[2])) {
                        this.collectCount = 0;
                        Network.getInstance().enqueueId(2162691);
                        this.setActionState((byte) 1);
                        this.step((byte) 0);
                    } else if (GameCanvas.isJustPressed(GameCanvas.keyCodes[3])) {
                        this.collectCount = 0;
                        Network.getInstance().enqueueId(2162691);
                        this.setActionState((byte) 1);
                        this.step((byte) 1);
                    }

                    ++this.collectCount;
                    if (World.getInstance().trackedTarget.getType() == 10) {
                        if (this.collectCount >= GatherConfig.collectTime / 120) {
                            GameUtil.logDebug(new StringBuffer().append("到采集时间完毕=").append(this.collectCount).toString());
                            this.collectCount = 0;
                            this.setActionState((byte) 0);
                        }
                    } else if (this.collectCount >= this.collectLimit / 120) {
                        GameUtil.logDebug(new StringBuffer().append("到采集时间完毕=").append(this.collectCount).toString());
                        this.collectCount = 0;
                        this.setActionState((byte) 0);
                    }
                    break;
                case 20:
                    if (GameCanvas.isHeld(-1)) {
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
                case 100:
                    if (GameCanvas.isHeld(-1) || GameCanvas.touchEnabled && GameCanvas.isHeld(268435456)) {
                        this.setTracking(false);
                        this.setActionState((byte) 0);
                    } else {
                        this.trackTarget(World.getInstance().trackedTarget);
                    }
                    break;
                case 103:
                    this.skillQueued = false;
                    this.resetSelection();
                    if (GameCanvas.isHeld(61440)) {
                        this.setActionState((byte) 0);
                    }
                    break;
                case 104:
                    if (GameCanvas.isHeld(-1)) {
                        this.setActionState((byte) 0);
                        this.setTargetTile(this.tileX, this.tileY);
                        this.pathPoints = new int[0][];
                    }

                    if (this.isInRange(World.getInstance().trackedTarget)) {
                        this.setActionState((byte) 0);
                        switch (World.getInstance().trackedTarget.kind) {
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
                                InteractionState.getInstance().pendingValue = World.getInstance().trackedTarget.getId();
                                packet.writeInt(InteractionState.getInstance().pendingValue);
                                Network.getInstance().enqueueMessage(packet);
                                GameCanvas.setNeedRefresh(true);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 105:
                    if (GameCanvas.isHeld(-1)) {
                        this.setActionState((byte) 0);
                    } else {
                        if (this.canCastSkillAt(this.getCurrentSkill(), World.getInstance().trackedTarget)) {
                            if (World.getInstance().trackedTarget != this) {
                                this.useSkill(this.getCurrentSkill());
                                GameUtil.logDebug(new StringBuffer().append("fireKeyAction-------移动到目的地--------------------+OBJ ID=").append(World.getInstance().trackedTarget.getId()).toString());
                            }
                        } else {
                            if (this.getActionState() == 0) {
                                if (World.getInstance().trackedTarget.kind == 2
                                        || World.getInstance().trackedTarget.kind == 9) {
                                    this.setActionState((byte) 105);
                                    this.moveTo(
                                            World.getInstance().trackedTarget.destTileX,
                                            World.getInstance().trackedTarget.destTileY);
                                } else if (World.getInstance().trackedTarget.kind == 1) {
                                    if (this.getFacing() != 2 && this.getFacing() != 3) {
                                        if (this.getFacing() == 1) {
                                            this.setActionState((byte) 105);
                                            this.moveTo(
                                                    World.getInstance().trackedTarget.destTileX,
                                                    World.getInstance().trackedTarget.destTileY);
                                        }
                                    } else if (((GameCharacter) World.getInstance().trackedTarget).getBase() != 0) {
                                        this.setActionState((byte) 105);
                                        this.moveTo(
                                                World.getInstance().trackedTarget.destTileX,
                                                World.getInstance().trackedTarget.destTileY);
                                    }
                                }
                            }
                        }

                        this.trackTarget(World.getInstance().trackedTarget);
                    }
                    break;
                case 106:
                    this.skillQueued = false;
                    if (this.getStage() == 0) {
                        this.setPaused(false);
                    }
                    break;
                default:
                    break;
            }
        } else if (this.state == 1) {
            this.setActionState((byte) 0);
        }

    }

    private void sortTargets() {
        GameObject[] objects = World.getInstance().previousObjects;
        GameObject[] ordered = new GameObject[objects.length];
        int count = 0;

        switch (this.moveMode) {
            case 0:
                this.pendingSkillTypes = new byte[]{3, 12, 2, 9, 1, 4, 5, 6, 11, 10};
                this.pendingSkillRanges = new short[]{nearRange, nearRange, farRange, farRange, longRange, midRange, midRange, midRange, midRange, midRange};
                break;
            case 1:
                this.pendingSkillTypes = new byte[]{1, 3, 12, 2, 9, 4, 5, 6, 11, 10};
                this.pendingSkillRanges = new short[]{longRange, nearRange, nearRange, farRange, farRange, midRange, midRange, midRange, midRange, midRange};
                break;
            case 2:
                this.pendingSkillTypes = new byte[]{2, 9, 3, 12, 1, 4, 5, 6, 11, 10};
                this.pendingSkillRanges = new short[]{farRange, farRange, nearRange, nearRange, longRange, midRange, midRange, midRange, midRange, midRange};
                break;
            case 3:
                this.pendingSkillTypes = new byte[]{1, 3, 12, 2, 9, 4, 5, 6, 11, 10};
                this.pendingSkillRanges = new short[]{longRange, nearRange, nearRange, farRange, farRange, midRange, midRange, midRange, midRange, midRange};
                break;
            case 4:
                this.pendingSkillTypes = new byte[]{4, 5, 6, 11, 10, 3, 12, 2, 9, 1};
                this.pendingSkillRanges = new short[]{midRange, midRange, midRange, midRange, midRange, nearRange, nearRange, farRange, farRange, longRange};
                break;
            default:
                break;
        }

        byte[] types = this.pendingSkillTypes;
        for (int t = 0; t < types.length; t++) {
            // insertion points for the three priority groups of characters
            int firstSlot = count;
            int secondSlot = count;
            int thirdSlot = count;

            for (int i = 0; i < objects.length; i++) {
                if (objects[i].getType() == types[t]) {
                    if (types[t] == 1) {
                        if (this.moveMode == 3) {
                            switch (((GameCharacter) objects[i]).getBase()) {
                                case 0:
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
                            switch (((GameCharacter) objects[i]).getBase()) {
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

        ordered[count++] = this;
        GameObject[] candidates;
        if (count == objects.length) {
            candidates = ordered;
        } else {
            candidates = new GameObject[count];
            System.arraycopy(ordered, 0, candidates, 0, count);
        }

        int length = candidates.length;
        // start cycling right after the currently tracked target
        int start = 0;
        while (start < candidates.length) {
            if (World.getInstance().trackedTarget != candidates[start]) {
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
                    && (!(candidates[index] instanceof Creature)
                    || ((Creature) candidates[index]).getKind() != 1)) {
                if (GameCanvas.filterMode == 1 && candidates[index].getType() == 1) {
                    boolean isMember = false;
                    if (Team.members == null) {
                        continue;
                    }

                    for (int m = 0; m < Team.members.length; m++) {
                        if (candidates[index].getId() == Team.members[m].getId()) {
                            isMember = true;
                            break;
                        }
                    }

                    if (!isMember) {
                        continue;
                    }
                }

                if (this.isInRange(candidates[index])) {
                    if (World.getInstance().trackedTarget != null) {
                        World.getInstance().trackedTarget.owner = null;
                    }

                    World.getInstance().trackedTarget = candidates[index];
                    World.getInstance().updateTargetState();
                    return;
                }
            }
        }
    }

    private boolean isInRange(GameObject target) {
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

        if ((this.posX - target.posX) * (this.posX - target.posX)
                + (this.posY - target.posY) * (this.posY - target.posY) <= range) {
            return true;
        } else {
            return false;
        }
    }

    private byte attackMode = -1;

    private final void handleItemHotkeys() {
        ShortcutBar bar = Session.getInstance().shortcutBar;
        byte slot = 0;
        if (ShortcutBar.currentPage == 2) {
            slot = 8;
        }

        if (GameCanvas.isHeld(-393217)) {
            if (this.getStage() != 2) {
                this.setStage((byte) 0);
            }
        } else if (this.getStage() == 2) {
            this.setStage((byte) 1);
        }

        int keyIndex = 6;
        if (GameCanvas.isHeld(GameCanvas.keyCodes[14])) {
            Session.getInstance().shortcutBar.switchPage();
            return;
        }

        // slots holding ids 48..51 react to a fresh press, the others to holding the key
        for (int i = 0; i < 3; i++) {
            if (bar.slotIds[i + 16] != 48
                    && bar.slotIds[i + 16] != 49
                    && bar.slotIds[i + 16] != 50
                    && bar.slotIds[i + 16] != 51) {
                if (GameCanvas.isHeld(GameCanvas.keyCodes[16]) && i == 0) {
                    this.useItem((byte) 16);
                    break;
                }

                if (GameCanvas.isHeld(GameCanvas.keyCodes[15]) && i == 1) {
                    this.useItem((byte) 17);
                    break;
                }

                if (GameCanvas.isHeld(GameCanvas.keyCodes[17]) && i == 2) {
                    this.useItem((byte) 18);
                    break;
                }
            } else {
                if (GameCanvas.isJustPressed(GameCanvas.keyCodes[16]) && i == 0) {
                    this.useItem((byte) 16);
                    break;
                }

                if (GameCanvas.isJustPressed(GameCanvas.keyCodes[15]) && i == 1) {
                    this.useItem((byte) 17);
                    break;
                }

                if (GameCanvas.isJustPressed(GameCanvas.keyCodes[17]) && i == 2) {
                    this.useItem((byte) 18);
                    break;
                }
            }
        }

        for (int i = 0; i < 8; i++) {
            if (bar.slotIds[slot] != 48
                    && bar.slotIds[slot] != 49
                    && bar.slotIds[slot] != 50
                    && bar.slotIds[slot] != 51) {
                if (GameCanvas.isHeld(GameCanvas.keyCodes[keyIndex])) {
                    this.useItem(slot);
                    return;
                }

                keyIndex++;
                slot++;
            } else {
                if (GameCanvas.isJustPressed(GameCanvas.keyCodes[keyIndex])) {
                    this.useItem(slot);
                    return;
                }

                keyIndex++;
                slot++;
            }
        }

    }

    private final void useItem(byte slot) {
        ShortcutBar bar;
        byte slotType = (bar = Session.getInstance().shortcutBar).slotTypes[slot];
        int slotId = bar.slotIds[slot];
        int slotArg = bar.slotArgs[slot];
        if (slotId > 0 && bar.slotWait[slot] == 0L
                && (bar.slotCooldowns[slot] == -1L || bar.slotCooldowns[slot] == 0L)) {
            switch (slotType) {
                case 1:
                case 2:
                    this.lastSkillTime = this.lastItemTime;
                    if (super.actionState != 1 && System.currentTimeMillis() - this.lastSkillTime >= 1000L) {
                        if (bar.slotFlags[slot] == 0) {
                            GameUtil.logDebug("CD时间未到不能使用此物品，请稍候再用！谢谢合作！");
                            return;
                        }

                        Packet packet = new Packet(458778);
                        packet.writeInt(slotId);
                        Network.getInstance().enqueueMessage(packet);
                        this.lastItemTime = System.currentTimeMillis();
                    }
                    break;
                case 4:
                    this.useSkill(slotId);
                    break;
                case 5:
                    switch (slotArg) {
                        case 196615:
                            GameMap.getInstance().displayMode = 1;
                            Network.getInstance().enqueueId(196615);
                            GameCanvas.setNeedRefresh(true);
                            this.cancelAction();
                            break;
                        case 327705:
                            Network.getInstance().setPendingIds(new int[]{327723, 327705});
                            GameCanvas.setNeedRefresh(true);
                            this.cancelAction();
                            break;
                        case 327731:
                            Packet closePacket = new Packet(327731);
                            Network.getInstance().enqueueMessage(closePacket);
                            GameCanvas.pendingItem = null;
                            break;
                        case 327777:
                            Network.getInstance().enqueueId(327777);
                            break;
                        case 393248:
                            Network.getInstance().enqueueId(393248);
                            GameCanvas.setNeedRefresh(true);
                            this.cancelAction();
                            break;
                        case 524294:
                            if (getInstance().pet != null) {
                                DialogBox.openDialog((byte) 0, "温馨提示", "您确定要使宠物退出战斗状态吗？", "确定", "取消", 524294, -1);
                            } else {
                                Backpack backpack = Backpack.getInstance();
                                backpack.open((byte) 0);
                                GameCanvas.menuPage = 1;
                                ListPanel panel = (ListPanel) Backpack.scene.getPanels().elementAt(3);

                                for (byte index = 0; index < Backpack.itemGrids[1].itemIds.length; index++) {
                                    if (Backpack.itemGrids[1].itemIds[index] / 10000 == 3315) {
                                        panel.setCursor(index);
                                        break;
                                    }
                                }
                            }
                            break;
                        case 655361:
                            ChatPanel.current = new ChatPanel((byte) 100);
                            GameCanvas.setMenu((byte) 3);
                            this.cancelAction();
                            break;
                        case 655374: {
                            byte presetType = (byte) (ChatPresets.presetTypes[0] + 1);
                            Session.getInstance().shortcutBar.tickSlotCooldown(presetType);
                            ChatPanel.sendPreset(presetType, ChatPresets.presetMessages[0]);
                            MessageQueue.lastSendTimes[presetType] = System.currentTimeMillis();
                            break;
                        }
                        case 655375: {
                            byte presetType = (byte) (ChatPresets.presetTypes[1] + 1);
                            Session.getInstance().shortcutBar.tickSlotCooldown(presetType);
                            ChatPanel.sendPreset(presetType, ChatPresets.presetMessages[1]);
                            MessageQueue.lastSendTimes[presetType] = System.currentTimeMillis();
                            break;
                        }
                        case 655376: {
                            byte presetType = (byte) (ChatPresets.presetTypes[2] + 1);
                            Session.getInstance().shortcutBar.tickSlotCooldown(presetType);
                            ChatPanel.sendPreset(presetType, ChatPresets.presetMessages[2]);
                            MessageQueue.lastSendTimes[presetType] = System.currentTimeMillis();
                            break;
                        }
                        case 1572874:
                            this.lastSkillTime = this.lastItemTime;
                            if (System.currentTimeMillis() - this.lastSkillTime >= 1000L) {
                                if (World.getInstance().trackedTarget == this) {
                                    World.getInstance().trackedTarget = this.findNearestTarget();
                                    if (World.getInstance().trackedTarget == this) {
                                        TargetRelay.getInstance().pendingTarget = World.getInstance().trackedTarget;
                                        Packet packet = new Packet(1572874);
                                        packet.writeByte((byte) slotId);
                                        packet.writeInt(World.getInstance().trackedTarget.getId());
                                        Network.getInstance().enqueueMessage(packet);
                                    }
                                } else {
                                    TargetRelay.getInstance().pendingTarget = World.getInstance().trackedTarget;
                                    Packet packet = new Packet(1572874);
                                    packet.writeByte((byte) slotId);
                                    packet.writeInt(World.getInstance().trackedTarget.getId());
                                    Network.getInstance().enqueueMessage(packet);
                                }

                                GameCanvas.clearSelection();
                                this.lastItemTime = System.currentTimeMillis();
                            }
                            break;
                        case 1572884:
                            GameCanvas.addFlag(4096);
                            break;
                        case 1572885:
                            GameCanvas.addFlag(8192);
                            break;
                        case 1572886:
                            GameCanvas.addFlag(16384);
                            break;
                        case 1572887:
                            GameCanvas.addFlag(32768);
                            break;
                        case 1572888:
                            this.sortTargets();
                            break;
                        case 1572889:
                            if (RankInfo.getRank() != 0 && RankInfo.getRank() != 6) {
                                ((GameCharacter) getInstance()).pkMode++;
                                if (((GameCharacter) getInstance()).pkMode > 3) {
                                    ((GameCharacter) getInstance()).pkMode = 0;
                                }
                            } else {
                                ((GameCharacter) getInstance()).pkMode++;
                                if (((GameCharacter) getInstance()).pkMode > 2) {
                                    ((GameCharacter) getInstance()).pkMode = 0;
                                }
                            }

                            Packet modePacket = new Packet(262171);
                            modePacket.writeByte(((GameCharacter) getInstance()).pkMode);
                            Network.getInstance().enqueueMessage(modePacket);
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

    private final void setCooldownFor(int skillId) {
        short index;

        if ((index = GameCharacter.indexOfAction(skillId)) == -1) {
            GameUtil.logDebug("查找技能索引号时出现错误。分析技能数据");
        } else {
            if (skillLastUse[index] > 0L && System.currentTimeMillis() - skillLastUse[index] < skillCooldowns[index]) {
                GameUtil.logDebug("==================CD时间未到");
            } else {
                skillLastUse[index] = System.currentTimeMillis();
                Session.getInstance().shortcutBar.setCooldown(skillId, skillLastUse[index]);
                if (skillId != this.getDefaultSkillId()) {
                    Session.getInstance().shortcutBar.assignSkill(skillId);
                }

                this.selectSkill(skillId);
                this.setActionState((byte) 4);
                if (World.getInstance().trackedTarget.getId() == this.getId() && this.getTargetFlag() != 0) {
                    Packet packet = new Packet(262150);
                    packet.writeInt(super.code);
                    packet.writeInt(this.getId());
                    Network.getInstance().enqueueMessage(packet);
                }

            }
        }
    }

    private void useSkill(int skillId) {
        GameUtil.logDebug(new StringBuffer().append("skillId 技能ID==============").append(skillId).toString());

        if (((Creature) this).stunned == 1) {
            return;
        }

        if (((Creature) this).silenced == 1 && skillId != this.getDefaultSkillId()) {
            return;
        }

        short index;
        if ((index = GameCharacter.indexOfAction(skillId)) == -1) {
            GameUtil.logDebug("查找技能索引号时出现错误。分析技能数据");
            return;
        }

        if (skillLastUse[index] > 0L && System.currentTimeMillis() - skillLastUse[index] < skillCooldowns[index] + 3000) {
            return;
        }

        boolean valid = false;
        targetCheck:
        switch (skillTargets[index]) {
            case 1:
                castTarget = getInstance();
                valid = true;
                break;

            case 2:
                valid = true;
                if ((castTarget = World.getInstance().trackedTarget).owner != GameCanvas.ownerRef) {
                    if ((castTarget = this.findNearestTarget()).owner != GameCanvas.playerRef || !castTarget.isDead()) {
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
                            if (skillSpeeds[index] == 0 && castTarget == this) {
                                String skillIdStr;
                                if ((skillIdStr = new String(new StringBuffer().append(skillId)
                                        .append("")
                                        .toString())).charAt(3) != '1') {
                                    MessageQueue.addQueued("施法对象不对，请选择正确的施法对象！", null);
                                    break;
                                }

                                valid = false;
                                this.setCooldownFor(skillId);
                            }
                            break targetCheck;
                        case 1:
                            switch (this.getFacing()) {
                                case 0:
                                    valid = false;
                                    break;
                                case 2:
                                case 3:
                                    if (((GameCharacter) castTarget).getBase() == 0) {
                                        break typeCheck;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            break targetCheck;
                        case 2:
                        case 9:
                            if (castTarget.getActionState() != 10 && castTarget.getActionState() != 14) {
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
                castTarget = World.getInstance().trackedTarget;
                valid = true;
                break;
            default:
                break;
        }

        if (!valid) {
            GameUtil.logDebug("=====================施法作用对象不对");
            return;
        }

        this.selectSkill(skillId);
        if (castTarget != this && !this.canCastSkillAt(skillId, castTarget)) {
            GameUtil.logDebug("====================超出施法的距离,进入追杀寻径。");
            this.setActionState((byte) 105);
            GameCanvas.clearSelection();
            this.moveTo(castTarget.tileX, castTarget.tileY);
            return;
        }

        if (this.getMana() >= skillMana[index]) {
            skillLastUse[index] = System.currentTimeMillis();
            short deltaX = (short) (castTarget.posX - this.posX);
            short deltaY;

            if ((deltaY = (short) (castTarget.posY - this.posY)) > 0) {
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

            if (this.moveDirty) {
                this.moveDirty = false;
                Packet positionPacket = new Packet(262148);
                positionPacket.writeShort(getInstance().playerX);
                positionPacket.writeShort(getInstance().playerY);
                Network.getInstance().enqueueMessage(positionPacket);
            }

            this.actOnTarget(castTarget);

            if (this.getProfession() == 4) {
                this.setActionState((byte) 2);
            } else {
                this.setActionState((byte) 4);
            }

            if (skillAutoFlags[index] != 1 && skillTargets[index] == 2 && !this.skillQueued) {
                this.skillQueued = true;
                this.pendingSkillId = this.getDefaultSkillId();
            }
            return;
        }

        GameUtil.logDebug("魔法值不足");
        MessageQueue.addQueued("您的魔法值不足，不能使用技能", null);
    }

    public final boolean canCastSkillAt(int skillId, GameObject target) {
        int distanceSq = (this.posX - target.posX) * (this.posX - target.posX) + (this.posY - target.posY) * (this.posY - target.posY);
        short index;
        if ((index = GameCharacter.indexOfAction(skillId)) != -1) {
            if (distanceSq <= (skillRanges[index] - 10) * (skillRanges[index] - 10) || skillRanges[index] == 1) {
                return true;
            }

            return false;
        } else {
            return false;
        }
    }

    private void selectSameCellTarget() {
        for (int i = World.getInstance().previousObjects.length - 1; i >= 0; --i) {
            if (World.getInstance().previousObjects[i].tileY == this.tileY && World.getInstance().previousObjects[i].tileX == this.tileX && (World.getInstance().previousObjects[i].kind == 3 || World.getInstance().previousObjects[i].kind == 12)) {
                World.getInstance().trackedTarget.owner = null;
                World.getInstance().trackedTarget = World.getInstance().previousObjects[i];
                World.getInstance().trackedTarget.interact(World.getInstance().trackedTarget, (byte) 0);
                return;
            }
        }

    }

    private void castOrMove(int skillId, GameObject target) {
        this.selectSkill(skillId);
        if (this.canCastSkillAt(skillId, target)) {
            this.useSkill(skillId);
        } else {
            this.setActionState((byte) 105);
            GameCanvas.clearSelection();
            this.moveTo(target.tileX, target.tileY);
        }

    }

    public final int getDefaultSkillId() {
        return this.getProfession() == 0 ? 1001001 : (this.getProfession() == 1 ? 2001001 : (this.getProfession() == 2 ? 3001001 : (this.getProfession() == 3 ? 4001001 : 5001001)));
    }

    private GameObject findNearestTarget() {
        this.pendingSkillTypes = new byte[]{2, 9, 1};
        this.pendingSkillRanges = new short[]{farRange, farRange, nearRange};
        return this.findTargetByType(this.pendingSkillTypes, this.pendingSkillRanges);
    }

    private GameObject findTargetByType(byte[] types, short[] ranges) {
        for (byte t = 0; t < types.length; ++t) {
            byte type = types[t];
            int bestDistance = ranges[t];
            GameObject best = null;
            boolean skipped = false;

            GameObject[] objects;
            for (int i = (objects = World.getInstance().previousObjects).length - 1; i >= 0; --i) {
                if (!this.autoFight || !objects[i].isDead()) {
                    if (objects[i] instanceof Creature) {
                        if (((Creature) objects[i]).getKind() == 1) {
                            continue;
                        }

                        if (GameCanvas.filterMode == 1 && objects[i].getType() == 1) {
                            boolean isMember = false;
                            if (Team.members == null) {
                                continue;
                            }

                            for (int m = 0; m < Team.members.length; m++) {
                                if (objects[i].getId() == Team.members[m].getId()) {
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
                        if (objects[i] instanceof GameCharacter) {
                            GameCharacter character = (GameCharacter) objects[i];
                            if (this.attackMode == 1) {
                                if (character.getBase() == 0) {
                                    skipped = true;
                                    continue;
                                }
                            } else if (this.attackMode == 0 && character.getBase() != 0) {
                                skipped = true;
                                continue;
                            }
                        }

                        int distanceSq;
                        if ((distanceSq = (this.posX - objects[i].posX) * (this.posX - objects[i].posX) + (this.posY - objects[i].posY) * (this.posY - objects[i].posY)) < bestDistance + 1) {
                            bestDistance = distanceSq;
                            best = objects[i];
                        }
                    }
                }
            }

            // nothing matched the attack mode, fall back to any living object of this type
            if (best == null && skipped) {
                for (int i = objects.length - 1; i >= 0; --i) {
                    int distanceSq;
                    if ((!(objects[i] instanceof Creature) || ((Creature) objects[i]).getKind() != 1)
                            && objects[i].kind == type
                            && (distanceSq = (this.posX - objects[i].posX) * (this.posX - objects[i].posX) + (this.posY - objects[i].posY) * (this.posY - objects[i].posY)) < bestDistance
                            && objects[i].getActionState() != 10 && objects[i].getActionState() != 14) {
                        bestDistance = distanceSq;
                        best = objects[i];
                    }
                }
            }

            if (best != null) {
                if (World.getInstance().trackedTarget != null) {
                    World.getInstance().trackedTarget.owner = null;
                }

                World.getInstance().trackedTarget = best;
                World.getInstance().updateTargetState();
                return best;
            }
        }

        return World.getInstance().trackedTarget;
    }

    private void actOnTarget(GameObject target) {
        switch (target.getType()) {
            case 0:
                Packet selfPacket;
                (selfPacket = new Packet(262150)).writeInt(super.code);
                selfPacket.writeInt(target.getId());
                GameUtil.logDebug(Integer.toHexString(262150));
                Network.getInstance().enqueueMessage(selfPacket);
                return;
            case 1:
                Packet playerPacket;
                (playerPacket = new Packet(262150)).writeInt(super.code);
                playerPacket.writeInt(target.getId());
                Network.getInstance().enqueueMessage(playerPacket);
                return;
            case 2:
            case 9:
                Packet monsterPacket;
                (monsterPacket = new Packet(262150)).writeInt(super.code);
                monsterPacket.writeInt(target.getId());
                Network.getInstance().enqueueMessage(monsterPacket);
                return;
            case 3:
            case 12:
                this.setActionState((byte) 0);
                Packet pickPacket = new Packet(851969);
                InteractionState.getInstance().pendingValue = target.getId();
                pickPacket.writeInt(InteractionState.getInstance().pendingValue);
                Network.getInstance().enqueueMessage(pickPacket);
                GameCanvas.setNeedRefresh(true);
                return;
            case 4:
            case 5:
            case 6:
            case 11:
                getInstance().collectLimit = 5000;
                getInstance().setActionState((byte) 9);
                Packet startPacket;
                (startPacket = new Packet(2162689)).writeInt(World.getInstance().trackedTarget.getId());
                Network.getInstance().enqueueMessage(startPacket);
                Packet collectPacket;
                (collectPacket = new Packet(2162690)).writeInt(World.getInstance().trackedTarget.getId());
                Network.getInstance().enqueueMessage(collectPacket);
                return;
            case 10:
                Packet gatherPacket;
                (gatherPacket = new Packet(262190)).writeInt(target.getId());
                Network.getInstance().enqueueMessage(gatherPacket);
                break;
            default:
                break;
        }
    }

    private static void openSocialMenu() {
        PopupHolder.listScene = new MenuBuilder((byte) 1, null);
        String[] labels = new String[]{"查看", "好友", "组队", "入队", "私聊", "交易", "成就", "举报", "帮派"};
        int[] commands = new int[]{393230, 589826, 720897, 720932, 655366, 1376269, 3473409, 262200, 1638405};
        PopupHolder.listScene.addItems(labels, commands);
        GameCanvas.setMenu((byte) 1);
    }

    public int playerLeft = Session.getInstance().shortcutBar.barLeft + 4;
    public int playerTop = Session.getInstance().shortcutBar.barTop + 2;
    public int cellWidth = Session.getInstance().shortcutBar.cellWidth;
    private int cellHeight = Session.getInstance().shortcutBar.cellHeight;
    public int cellGap = Session.getInstance().shortcutBar.cellGap;
    private int slotCount;
    private int rowCount;
    public int panelLeft;
    public int panelTop;
    private int buttonLeft;
    private int buttonTop;
    private int rightButtonLeft;
    private int rightButtonTop;
    private boolean panelTouched;

    private void handleTouchInput() {
        if (GameCanvas.touchEnabled && GameCanvas.isHeld(268435456) && GameCanvas.hitTest(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight)) {
            this.panelTouched = false;
            if (this.isPaused()) {
                this.setStage((byte) 1);
            }

            if (GameCanvas.hitTest(this.buttonLeft, this.buttonTop, 40, GameCanvas.bottomBarImage.getHeight())) {
                this.panelTouched = true;
                this.cancelAction();
                GameCanvas.addFlag(131072);
                HudButton[] buttons = Session.getInstance().shortcutBar.getButtons();
                (buttons[0]).update();
                GameCanvas.clearSelection();
            } else if (GameCanvas.hitTest(this.rightButtonLeft, this.rightButtonTop, 40, GameCanvas.bottomBarImage.getHeight())) {
                this.panelTouched = true;
                this.cancelAction();
                GameCanvas.addFlag(262144);
                HudButton[] buttons = Session.getInstance().shortcutBar.getButtons();
                (buttons[1]).update();
                GameCanvas.clearSelection();
            } else if (GameCanvas.hitTest(this.playerLeft + ((this.cellWidth + this.cellGap) << 3), this.playerTop, this.cellWidth, this.cellHeight)) {
                this.panelTouched = true;
                Session.getInstance().shortcutBar.switchPage();
            } else {
                for (byte slot = 0; slot < this.slotCount; ++slot) {
                    if (GameCanvas.hitTest(this.playerLeft + ((this.cellWidth + this.cellGap) * slot), this.playerTop, this.cellWidth, this.cellHeight)) {
                        Session.getInstance();
                        if (ShortcutBar.currentPage == 2) {
                            this.useItem((byte) (slot + 8));
                        } else {
                            this.useItem(slot);
                        }

                        this.panelTouched = true;
                        break;
                    }
                }

                for (byte row = 0; row < this.rowCount; ++row) {
                    if (GameCanvas.hitTest(this.panelLeft + ((this.cellWidth + this.cellGap) * row), this.panelTop, this.cellWidth, this.cellHeight)) {
                        this.useItem((byte) (row + 16));
                        this.panelTouched = true;
                        break;
                    }
                }
            }

            if (!this.panelTouched) {
                for (int i = World.getInstance().previousObjects.length - 1; i >= 0; --i) {
                    GameObject touched;
                    if (GameCanvas.hitTestBox((touched = World.getInstance().previousObjects[i]).posX - GameMap.viewX - touched.boxWidth / 2, touched.posY - GameMap.viewY - touched.boxHeight / 2, touched.boxWidth, touched.boxHeight)) {
                        boolean consumed = true;
                        if (World.getInstance().trackedTarget == touched) {
                            GameCanvas.addFlag(65536);
                        } else {
                            if (touched instanceof Creature && ((Creature) touched).getKind() == 1) {
                                consumed = false;
                            }

                            if (GameCanvas.filterMode == 1 && touched.getType() == 1) {
                                boolean isMember = false;
                                if (Team.members == null) {
                                    continue;
                                }

                                for (int m = 0; m < Team.members.length; ++m) {
                                    if (touched.getId() == Team.members[m].getId()) {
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
                                if (World.getInstance().trackedTarget != null) {
                                    World.getInstance().trackedTarget.owner = null;
                                }

                                World.getInstance().trackedTarget = touched;
                                World.getInstance().updateTargetState();
                            }
                        }

                        if (consumed) {
                            return;
                        }
                        break;
                    }
                }

                // nothing selectable was touched: walk to the touched tile
                if (this.lockedFlag != 1) {
                    short pointerX = (short) (GameCanvas.pointerX + GameMap.viewX);
                    short pointerY = (short) (GameCanvas.pointerY + GameMap.viewY);
                    GameMap.getInstance();
                    short targetTileY = GameMap.toTileY(pointerX);
                    GameMap.getInstance();
                    short targetTileX = GameMap.toTileX(pointerY);
                    if (GameMap.getInstance().isPassable(targetTileX, targetTileY) && targetTileX >= 0 && targetTileY >= 0) {
                        short totalRows = GameMap.getInstance().totalRows;
                        GameMap.getInstance();
                        if (targetTileX < totalRows * GameMap.zoomLevel) {
                            short totalColumns = GameMap.getInstance().totalColumns;
                            GameMap.getInstance();
                            if (targetTileY < totalColumns * GameMap.zoomLevel) {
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

    public final boolean isOutOfRange(GameObject target) {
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

        if ((this.posX - target.posX) * (this.posX - target.posX) + (this.posY - target.posY) * (this.posY - target.posY) > range) {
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

    public final void removeQueuedSkill(int id) {
        for (int i = 0; i < this.queuedSkills.size(); i++) {
            if (Integer.parseInt(this.queuedSkills.elementAt(i).toString()) == id) {
                this.queuedSkills.removeElementAt(i);
                return;
            }
        }
    }

    public final void queueSkill(int id) {
        for (int i = 0; i < this.queuedSkills.size(); i++) {
            if (Integer.parseInt(this.queuedSkills.elementAt(i).toString()) == id) {
                return;
            }
        }
        this.queuedSkills.addElement(new StringBuffer()
                .append(id)
                .append("")
                .toString());
    }


}

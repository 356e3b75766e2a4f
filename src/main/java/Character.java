/*
 * Draws and moves a character assembled from per-frame part lists. loadNpcData reads shared frame
 * records, and each instance copies the slice for its profession and gender, which remapParts and
 * remapAltParts then edit to change its look. paint and computeBounds place part images from
 * static frame tables that are read here but not filled here, so those tables and loadNpcData must
 * be ready before a character is built or drawn. step walks against the map's pass flags with
 * diagonal and slope handling and undoes blocked moves. update drags a follower along a trail of
 * past positions, and updateAnimation maps state, direction and mount mode to action ids.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Data decoded from files sits in static fields shared by all characters, while each instance owns
 * its frame part lists, slot tables, mount mode and trail of past positions.
 */
public class Character extends AnimatedSprite {
    // version of the character data the client understands, sent at login
    public static final byte protocolId = 1;
    /**
     * Action and frame data read from /p/act0001.dat by loadNpcData. The no-argument constructor
     * copies this reference into animSet, so loadNpcData must run before the two-argument
     * constructor, whose setAnimation call reads animSet.
     */
    protected static AnimationData sharedSprites = null;
    /**
     * Indexed by part id, or by frameImageIndex[partId] when frameFlags[partId] is nonzero, so
     * several part ids can share one image.
     */
    public static Image[] frameImages;
    /**
     * Two bytes per part id: entry partId*2 is the horizontal anchor and partId*2+1 the vertical
     * one, both subtracted from the part position to find the image's top-left corner. For
     * example, with transform 0 and no flip, anchors 4 and 20 at position (10, 30) give left 6 and
     * top 10.
     */
    public static byte[] frameOffsets;
    /**
     * Redirect table read only when frameFlags[partId] is nonzero; it then supplies the index into
     * both frameImages and frameCodes.
     */
    public static short[] frameImageIndex;
    /**
     * Zero means the part id indexes frameImages and frameCodes directly; any other value sends
     * both lookups through frameImageIndex.
     */
    public static byte[] frameFlags;
    /**
     * Per-image codes that drawParts splits into a child index, code / 10000 % 100, and a mode,
     * code % 1000 % 6. Code 30512 gives child 3 and mode 2, and a mode below 4 with an existing
     * child draws that child instead of the image.
     */
    public static int[] frameCodes;
    /**
     * Updated each tick along with this character, but unlike follower it is not moved or drawn
     * here.
     */
    public ActorView partner = null;
    /**
     * Drawn with this character and snapped to the oldest trail point on every update; null skips
     * all follower handling.
     */
    public ActorView follower = null;
    /**
     * Trail of four {x, y} rows, newest first. A row is added only when the position changes, so
     * the follower stands where this character was three position changes earlier.
     */
    private short[][] anchorPoints;
    /**
     * 658 frame records shared by all characters: rows 0 to 551 hold 69 frames for each of
     * professions 0 to 3 and both genders, and rows 552 to 657 hold 53 frames for each gender of
     * profession 4.
     */
    private static short[][] npcFrameParts;
    /**
     * Flag bytes parallel to npcFrameParts: the low three bits pick an image transform and bit
     * 0x10 hides the part.
     */
    private static byte[][] npcFrameFlags;
    /**
     * This character's own copy of its 53 or 69 frame rows, indexed by global frame minus the
     * profession and gender base; remapParts writes new part ids here.
     */
    private short[][] layerParts;
    /**
     * Flags parallel to layerParts. Remapping changes ids only, so a replaced part keeps the
     * transform and hidden bit of the part it replaced.
     */
    private byte[][] layerFlags;
    /**
     * Part ids currently used by each of 12 slots. remapParts matches layerParts against a slot
     * row and then overwrites the row, so the next remap of that slot looks for the new ids.
     */
    private short[][] partTable;
    /**
     * Same role as partTable for the two rows copied from wingTable, used by remapAltParts.
     */
    private short[][] altPartTable;
    /**
     * Selects the frame slice and action block: 4 uses 53 frames and 13 actions per gender, 0 to 3
     * use 69 frames and 15 actions.
     */
    private byte profession;
    /**
     * Expected to be 0 or 1, since loadParts reads bodyTable rows gender*12 to gender*12+11 of a
     * 24-row table and the frame slices hold two genders per profession.
     */
    private byte gender;
    private byte phase2;
    private static short[][] bodyTable;
    private static short[][] headTable;
    private static short[][] wingTable;
    public static final short[][] mirrorTable;
    /**
     * 0 by default and after resetMode; chooseMode sets 1 for mount ids 0 to 2 and 2 for ids 4 to
     * 9. updateAnimation and drawLabel read it.
     */
    private byte mountMode = 0;
    /**
     * Set on state 106 and cleared on state 103 by updateAnimation, each time through setRouting.
     */
    private boolean routing;
    /**
     * 0 while not routing, 1 when routing starts, then moved on by advanceStage to 2 and 3.
     */
    private byte stage;
    /**
     * Time spent reading the frame file, as a difference of two AppUtils.now() values; it stays 0
     * if the read fails before the measurement.
     */
    static int loadTime;
    /**
     * Looked up with indexOfSkill when updateAnimation receives state 4; 0 until a skill is set.
     */
    public int currentSkillId = 0;
    public byte pkMode = 0;
    public byte subState = 0;
    public boolean moving = false;
    // portrait in the team and target panels
    private byte faceId = 0;
    // the hp and mp the team panel shows for a member
    public short displayHp;
    public short displayMp;

    /**
     * Sets profession 4 and gender 0 but copies no frame rows, so layerParts and partTable stay
     * null until loadLayers and loadParts run, as the two-argument constructor does.
     */
    public Character() {
        this.profession = 4;
        this.gender = 0;
        this.phase2 = 0;
        this.routing = false;
        this.stage = 0;
        this.variant = 1;
        // labelOffset is added into drawLabel's vertical offset; the other two are drawing offsets
        // kept in the superclass.
        super.drawOffsetY = -48;
        super.heightOffset = 24;
        super.labelOffset = 60;
        // All four trail rows start at the current position, so a follower stays on the starting
        // point until the fourth position change pushes it out of the last row.
        this.initAnchors();
        super.animSet = Character.sharedSprites;
        // object type 1: another player (PlayerCharacter, the own one, is type 0)
        super.kind = 1;
    }

    /**
     * Builds a drawable character. loadNpcData must have run first, because loadLayers copies rows
     * from npcFrameParts and setAnimation reads animSet.
     */
    public Character(final byte profession, final byte gender) {
        this();
        this.profession = profession;
        this.gender = gender;
        super.setLayer((byte) 0);
        this.loadLayers(this.profession, this.gender);
        this.loadParts(this.profession, this.gender);
        // the idle action of its profession until a direction is set
        this.setAnimation((byte) 0);
    }

    /**
     * Only forwards to the superclass; being final keeps subclasses from changing it.
     */
    @Override
    public final void setLayer(final byte layer) {
        super.setLayer(layer);
    }

    /**
     * pkStatus lives in the superclass; drawLabel passes it to colorFor to pick the name color.
     */
    public final void setPkStatus(final byte pkStatus) {
        super.pkStatus = pkStatus;
    }

    public final byte getPkStatus() {
        return super.pkStatus;
    }

    /**
     * Fills npcFrameParts and npcFrameFlags and loads sharedSprites; call it before any character
     * is built. An IOException is printed and swallowed, leaving records that were not reached
     * null, and loadLayers then fails for characters whose rows are among them.
     */
    public static void loadNpcData() {
        try {
            // Both arrays are replaced on each call, so a second call discards the earlier
            // records.
            Character.npcFrameParts = new short[658][];
            Character.npcFrameFlags = new byte[658][];
            Character.sharedSprites = AnimationData.load("/p/act0001.dat");
            // The loop body runs once, and the resource name it builds is always /p/npc0001.dat.
            for (int i = 0; i < 1; ++i) {
                final long startTime = AppUtils.now();
                final InputStream in = AppUtils.openResource(new StringBuffer().append("/p/npc000").append(1).append(".dat").toString());
                final DataInputStream dataInputStream = new DataInputStream(in);
                // The file's leading short is read and ignored.
                dataInputStream.readShort();
                for (int j = 0; j < 658; ++j) {
                    // Each record starts with a short that is skipped, then a signed count byte,
                    // so a record holds at most 127 parts.
                    dataInputStream.readShort();
                    final byte count = dataInputStream.readByte();
                    Character.npcFrameParts[j] = new short[count];
                    Character.npcFrameFlags[j] = new byte[count];
                    // Parts are stored as a short id followed by a flag byte; position k of a
                    // record pairs with offset pair k of the same frame in framePartOffsets, and
                    // drawParts draws them in this order.
                    for (byte k = 0; k < count; ++k) {
                        Character.npcFrameParts[j][k] = dataInputStream.readShort();
                        Character.npcFrameFlags[j][k] = dataInputStream.readByte();
                    }
                }
                // Measured before close, so closing the stream is not counted.
                Character.loadTime = (int) (AppUtils.now() - startTime);
                dataInputStream.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies the frame rows for one profession and gender out of the shared tables element by
     * element, so remapParts can edit them without touching other characters. Example: profession
     * 1, gender 1 copies rows 207 to 275, since 69 * 3 = 207; profession 4, gender 1 copies rows
     * 605 to 657.
     */
    public final void loadLayers(final byte profession, final byte gender) {
        // Profession 4's block starts at row 552, after the eight blocks of 69 rows used by
        // professions 0 to 3.
        if (profession == 4) {
            this.layerParts = new short[53][];
            this.layerFlags = new byte[53][];
            for (int i = 552 + gender * 53; i < 605 + gender * 53; ++i) {
                this.layerParts[i - (552 + gender * 53)] = new short[Character.npcFrameParts[i].length];
                for (byte k = 0; k < Character.npcFrameParts[i].length; ++k) {
                    this.layerParts[i - (552 + gender * 53)][k] = Character.npcFrameParts[i][k];
                }
            }
            for (int j = 552 + gender * 53; j < 605 + gender * 53; ++j) {
                this.layerFlags[j - (552 + gender * 53)] = new byte[Character.npcFrameFlags[j].length];
                for (byte k = 0; k < Character.npcFrameFlags[j].length; ++k) {
                    this.layerFlags[j - (552 + gender * 53)][k] = Character.npcFrameFlags[j][k];
                }
            }
        } else {
            this.layerParts = new short[69][];
            this.layerFlags = new byte[69][];
            // The base 69 * (profession * 2 + gender) counts the blocks before this one, two per
            // profession.
            for (int i = 69 * (profession * 2 + gender); i < 69 * (profession * 2 + gender + 1); ++i) {
                this.layerParts[i - 69 * (profession * 2 + gender)] = new short[Character.npcFrameParts[i].length];
                for (byte k = 0; k < Character.npcFrameParts[i].length; ++k) {
                    this.layerParts[i - 69 * (profession * 2 + gender)][k] = Character.npcFrameParts[i][k];
                }
            }
            for (int j = 69 * (profession * 2 + gender); j < 69 * (profession * 2 + gender + 1); ++j) {
                this.layerFlags[j - 69 * (profession * 2 + gender)] = new byte[Character.npcFrameFlags[j].length];
                for (byte k = 0; k < Character.npcFrameFlags[j].length; ++k) {
                    this.layerFlags[j - 69 * (profession * 2 + gender)][k] = Character.npcFrameFlags[j][k];
                }
            }
        }
    }

    /**
     * Builds partTable from the 12-row half of bodyTable for this gender, replacing slot 7 with
     * headTable[profession], and copies wingTable into altPartTable. Any exception, such as a
     * profession without a headTable row, is printed and leaves the tables partly built.
     */
    public final void loadParts(final byte profession, final byte gender) {
        try {
            // bodyTable has 24 rows, so half is 12 and gender 1 reads rows 12 to 23 into slots 0
            // to 11.
            final int half = Character.bodyTable.length / 2;
            this.partTable = new short[half][];
            for (int i = gender * half; i < half * (gender + 1); ++i) {
                // slot 7 is taken from headTable for this profession
                if (i - gender * half == 7) {
                    this.partTable[i - gender * half] = new short[Character.headTable[profession].length];
                    for (int j = 0; j < Character.headTable[profession].length; ++j) {
                        this.partTable[i - gender * half][j] = Character.headTable[profession][j];
                    }
                } else {
                    this.partTable[i - gender * half] = new short[Character.bodyTable[i].length];
                    for (int j = 0; j < Character.bodyTable[i].length; ++j) {
                        this.partTable[i - gender * half][j] = Character.bodyTable[i][j];
                    }
                }
            }
            final int length = Character.wingTable.length;
            this.altPartTable = new short[length][];
            for (int i = 0; i < length; ++i) {
                this.altPartTable[i] = new short[Character.wingTable[i].length];
                for (int j = 0; j < Character.wingTable[i].length; ++j) {
                    this.altPartTable[i][j] = Character.wingTable[i][j];
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Converts a pixel value with WorldMap's static toTileX; the getInstance result is not used.
     * step applies toTileX to y to get a row.
     */
    public static short toGridX(final short value) {
        WorldMap.getInstance();
        return WorldMap.toTileX(value);
    }

    /**
     * Counterpart using toTileY, which step applies to x to get a column.
     */
    public static short toGridY(final short value) {
        WorldMap.getInstance();
        return WorldMap.toTileY(value);
    }

    public final byte getGender() {
        return this.gender;
    }

    public final void setGender(final byte gender) {
        this.gender = gender;
    }

    public final byte getMountMode() {
        return this.mountMode;
    }

    public final void setMountMode(final byte mountMode) {
        this.mountMode = mountMode;
    }

    public final byte getProfession() {
        return this.profession;
    }

    public final void setProfession(final byte profession) {
        this.profession = profession;
    }

    public final void setCurrentSkillId(final int currentSkillId) {
        this.currentSkillId = currentSkillId;
    }

    public final int getCurrentSkillId() {
        return this.currentSkillId;
    }

    public final void setPkMode(final byte pkMode) {
        this.pkMode = pkMode;
    }

    public final byte getPkMode() {
        return this.pkMode;
    }

    public final void setFaceId(final byte faceId) {
        this.faceId = faceId;
    }

    public final byte getFaceId() {
        return this.faceId;
    }

    public final void setSubState(final byte subState) {
        this.subState = subState;
    }

    /**
     * Replaces every occurrence of the chosen slots' ids throughout this character's frames, then
     * stores the new ids as those slots' current ids. newParts[s] pairs by position with
     * partTable[slots[s]]: id partTable[slots[s]][i] becomes newParts[s][i], and the two rows need
     * the same length or an index runs past an array end. For gender 0, slot 8 holds {58, 59, 60,
     * 728, 731, 732}, so every part 59 in any frame becomes newParts[0][1].
     */
    public final void remapParts(final byte profession, final byte[] slots, final short[][] newParts) {
        // profession should be this character's own, since it only sets how many layerParts rows
        // are scanned.
        final int frameCount = (profession == 4) ? 53 : 69;
        for (short frame = 0; frame < frameCount; ++frame) {
            final byte partCount = (byte) this.layerParts[frame].length;
            for (byte part = 0; part < partCount; ++part) {
                // A part already replaced is still compared with later slots in the same call, so
                // a new id that also appears in a later slot's row is replaced again.
                for (byte slot = 0; slot < slots.length; ++slot) {
                    for (int i = 0; i < this.partTable[slots[slot]].length; ++i) {
                        if (this.layerParts[frame][part] == this.partTable[slots[slot]][i]) {
                            this.layerParts[frame][part] = newParts[slot][i];
                        }
                    }
                }
            }
        }
        // Done after all frames are rewritten, so the scan above matched the old ids; updating the
        // slot rows first would hide the old ids from it.
        for (int j = 0; j < slots.length; ++j) {
            for (int k = 0; k < newParts[j].length; ++k) {
                this.partTable[slots[j]][k] = newParts[j][k];
            }
        }
    }

    /**
     * Same replacement as remapParts, matched against altPartTable, whose two rows come from
     * wingTable, so slots can only be 0 or 1.
     */
    public final void remapAltParts(final byte profession, final byte[] slots, final short[][] newParts) {
        final int frameCount = (profession == 4) ? 53 : 69;
        for (short frame = 0; frame < frameCount; ++frame) {
            final byte partCount = (byte) this.layerParts[frame].length;
            for (byte part = 0; part < partCount; ++part) {
                for (byte slot = 0; slot < slots.length; ++slot) {
                    for (int i = 0; i < this.altPartTable[slots[slot]].length; ++i) {
                        if (this.layerParts[frame][part] == this.altPartTable[slots[slot]][i]) {
                            this.layerParts[frame][part] = newParts[slot][i];
                        }
                    }
                }
            }
        }
        for (int j = 0; j < slots.length; ++j) {
            for (int k = 0; k < newParts[j].length; ++k) {
                this.altPartTable[slots[j]][k] = newParts[j][k];
            }
        }
    }

    /**
     * Advances this character, then its follower and partner, records a trail point if the
     * position changed, and places the follower at the oldest trail point.
     */
    @Override
    public void update() {
        super.update();
        if (this.follower != null) {
            this.follower.update();
        }
        if (this.partner != null) {
            this.partner.update();
        }
        // The trail moves only when the position differs from its newest row, so while this
        // character stands still the follower keeps its place.
        if (this.anchorPoints[0][0] != x || this.anchorPoints[0][1] != y) {
            // Dropping the oldest row before inserting keeps the trail at four rows.
            this.anchorPoints = AppUtils.removeShortRow(this.anchorPoints, this.anchorPoints.length - 1);
            this.anchorPoints = AppUtils.insertShortRow(this.anchorPoints, 0, new short[]{x, y});
        }
        if (this.follower != null) {
            final short[] anchor = this.anchorPoints[3];
            // Facing is set from the follower's old x before it jumps: flipped becomes true when
            // the anchor lies at larger x, false when at smaller x, and stays as it was when x is
            // equal.
            if (this.follower.x != anchor[0] || this.follower.y != anchor[1]) {
                if (this.follower.x < anchor[0]) {
                    this.follower.flipped = true;
                } else if (this.follower.x > anchor[0]) {
                    this.follower.flipped = false;
                }
                // State 0 switches to 100 while the follower is off its anchor, and state 100
                // returns to 0 once it sits on it; other states are left alone.
                if (this.follower.state == 0) {
                    this.follower.setActionState((byte) 100);
                }
            } else if (this.follower.state == 100) {
                this.follower.setActionState((byte) 0);
            }
            // The follower is snapped, not stepped, so it advances one trail row per position
            // change of this character.
            this.follower.x = anchor[0];
            this.follower.y = anchor[1];
        }
    }

    /**
     * Draws shadow, base, body parts and follower in depth order. In GameState mode 1 with state
     * 6, a character whose type is not 0 is drawn only if it is a TeamPanel member, and nothing is
     * drawn while members is null. Visibility 0 draws everything, visibility 2 draws shadow, base
     * and follower without body parts, and any other visibility draws nothing here.
     */
    @Override
    public final void paint(final Graphics graphics, final int screenX, final int screenY) {
        if (GameState.mode == 1 && this.getType() != 0 && GameState.getState() == 6) {
            boolean inTeam = false;
            if (TeamPanel.members == null) {
                return;
            }
            // Members are matched by id, not by object.
            for (int i = 0; i < TeamPanel.members.length; ++i) {
                if (this.getId() == TeamPanel.members[i].getId()) {
                    inTeam = true;
                    break;
                }
            }
            if (!inTeam) {
                return;
            }
        }
        if (this.getVisibility() == 0) {
            // The shadow is centered on the screen point and raised 3 pixels.
            AppUtils.drawImageTiled(graphics, GameState.shadowImage, screenX - GameState.shadowImage.getWidth() / 2, screenY - GameState.shadowImage.getHeight() / 2 - 3, GameState.shadowImage.getWidth(), GameState.shadowImage.getHeight(), 0);
            this.drawBase(graphics, screenX, screenY);
            // Global frame id for the current action and frame index; drawParts and computeBounds
            // subtract the profession and gender base to find the layerParts row.
            final short frame = super.animSet.actionFrames[super.actionId][super.frameIndex];
            // A follower at or above this character's y is drawn first so the body covers it; a
            // follower lower on screen is drawn after the body, on top of it.
            if (this.follower == null || this.follower.y <= super.y) {
                this.drawChild(graphics, screenX, screenY);
                this.drawParts(graphics, screenX, screenY, frame, super.flipped);
                return;
            }
            this.drawParts(graphics, screenX, screenY, frame, super.flipped);
            this.drawChild(graphics, screenX, screenY);
        } else if (this.getVisibility() == 2) {
            AppUtils.drawImageTiled(graphics, GameState.shadowImage, screenX - GameState.shadowImage.getWidth() / 2, screenY - GameState.shadowImage.getHeight() / 2 - 3, GameState.shadowImage.getWidth(), GameState.shadowImage.getHeight(), 0);
            this.drawBase(graphics, screenX, screenY);
            if (this.follower != null) {
                this.drawChild(graphics, screenX, screenY);
            }
        }
    }

    /**
     * Measures the box covered by the visible parts of the current frame relative to the
     * character's origin, leaving boundsLeft and boundsTop as the corner and boundsRight and
     * boundsBottom as width and height. A nonzero boundsRight counts as already measured, so it
     * must be zeroed to measure again, and the four fields are only widened from the values they
     * hold on entry.
     */
    @Override
    public final void computeBounds() {
        if (super.boundsRight != 0) {
            return;
        }
        final short frame = super.animSet.actionFrames[super.actionId][super.frameIndex];
        final int length = super.animSet.framePartOffsets[frame].length;
        // framePartOffsets holds one x, y pair per part, so pair i matches part i >> 1 of the
        // layerParts row.
        for (int i = 0; i < length; i += 2) {
            final int partY = 0 + super.animSet.framePartOffsets[frame][i + 1];
            int partX;
            // A flipped frame mirrors the x offset around the origin and shifts it 2 pixels, the
            // same rule drawParts uses.
            if (flipped) {
                partX = 0 - super.animSet.framePartOffsets[frame][i] + 2;
            } else {
                partX = 0 + super.animSet.framePartOffsets[frame][i];
            }
            try {
                short layerFrame;
                if (this.profession == 4) {
                    // 69 * profession << 1 evaluates as (69 * profession) * 2, which for
                    // profession 4 is 552, the start of its block; then 53 rows per gender are
                    // skipped. Example: gender 1, frame 610 gives row 610 - 605 = 5.
                    final int kindBase = 69 * this.profession << 1;
                    layerFrame = (short) (frame - (kindBase + 53 * this.gender));
                } else {
                    // For professions 0 to 3 the base is 138 * profession + 69 * gender, matching
                    // loadLayers; profession 1, gender 1, frame 210 gives row 3.
                    final int kindBase = 69 * this.profession << 1;
                    layerFrame = (short) (frame - (kindBase + 69 * this.gender));
                }
                final short partId = this.layerParts[layerFrame][i >> 1];
                final byte flags = this.layerFlags[layerFrame][i >> 1];
                // The low three bits select one of eight image transforms, each handled in the
                // switches below.
                final byte transform = (byte) (flags & 0x7);
                // Hidden parts add nothing to the bounds either.
                if ((flags & 0x10) == 0x0) {
                    Image image;
                    if (Character.frameFlags[partId] == 0) {
                        image = Character.frameImages[partId];
                    } else {
                        image = Character.frameImages[Character.frameImageIndex[partId]];
                    }
                    int left = 0;
                    int top = 0;
                    // Each transform combines the two anchor bytes and the image size in its own
                    // way to find the top-left corner. For the odd transforms the anchor bytes
                    // swap roles and width and height trade places, and the flipped branch
                    // measures from the opposite edge.
                    switch (transform) {
                        case 0: {
                            // Example for transform 0: position (10, 30), anchors 4 and 20 and a
                            // 16-pixel-wide image give top 10 and left 6, or left 10 - (16 - 4) =
                            // -2 when flipped.
                            top = partY - Character.frameOffsets[partId * 2 + 1];
                            if (flipped) {
                                left = partX - (image.getWidth() - Character.frameOffsets[partId * 2]);
                                break;
                            }
                            left = partX - Character.frameOffsets[partId * 2];
                            break;
                        }
                        case 1: {
                            top = partY - Character.frameOffsets[partId * 2];
                            if (flipped) {
                                left = partX - Character.frameOffsets[partId * 2 + 1] - 1;
                                break;
                            }
                            left = partX - (image.getHeight() - Character.frameOffsets[partId * 2 + 1]) + 1;
                            break;
                        }
                        case 2: {
                            top = partY - (image.getHeight() - Character.frameOffsets[partId * 2 + 1]) + 1;
                            if (flipped) {
                                left = partX - Character.frameOffsets[partId * 2] - 1;
                                break;
                            }
                            left = partX - (image.getWidth() - Character.frameOffsets[partId * 2]) + 1;
                            break;
                        }
                        case 3: {
                            top = partY - (image.getWidth() - Character.frameOffsets[partId * 2]) + 1;
                            if (flipped) {
                                left = partX - (image.getHeight() - Character.frameOffsets[partId * 2 + 1]);
                                break;
                            }
                            left = partX - Character.frameOffsets[partId * 2 + 1];
                            break;
                        }
                        case 4: {
                            top = partY - Character.frameOffsets[partId * 2 + 1];
                            if (flipped) {
                                left = partX - Character.frameOffsets[partId * 2] - 1;
                                break;
                            }
                            left = partX - (image.getWidth() - Character.frameOffsets[partId * 2]) + 1;
                            break;
                        }
                        case 5: {
                            top = partY - Character.frameOffsets[partId * 2];
                            if (flipped) {
                                left = partX - (image.getHeight() - Character.frameOffsets[partId * 2 + 1]);
                                break;
                            }
                            left = partX - Character.frameOffsets[partId * 2 + 1];
                            break;
                        }
                        case 6: {
                            top = partY - (image.getHeight() - Character.frameOffsets[partId * 2 + 1]) + 1;
                            if (flipped) {
                                left = partX - (image.getWidth() - Character.frameOffsets[partId * 2]);
                                break;
                            }
                            left = partX - Character.frameOffsets[partId * 2];
                            break;
                        }
                        case 7: {
                            top = partY - (image.getWidth() - Character.frameOffsets[partId * 2]) + 1;
                            if (flipped) {
                                left = partX - Character.frameOffsets[partId * 2 + 1] - 1;
                                break;
                            }
                            left = partX - (image.getHeight() - Character.frameOffsets[partId * 2 + 1]) + 1;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    // For transforms 1, 3, 5 and 7 the image height is added to left and its width
                    // to top, the reverse of the even transforms.
                    switch (transform) {
                        case 0:
                        case 2:
                        case 4:
                        case 6: {
                            if (super.boundsLeft > left) {
                                super.boundsLeft = left;
                            }
                            if (super.boundsTop > top) {
                                super.boundsTop = top;
                            }
                            if (super.boundsRight < left + image.getWidth()) {
                                super.boundsRight = left + image.getWidth();
                            }
                            if (super.boundsBottom < top + image.getHeight()) {
                                super.boundsBottom = top + image.getHeight();
                            }
                            break;
                        }
                        case 1:
                        case 3:
                        case 5:
                        case 7: {
                            if (super.boundsLeft > left) {
                                super.boundsLeft = left;
                            }
                            if (super.boundsTop > top) {
                                super.boundsTop = top;
                            }
                            if (super.boundsRight < left + image.getHeight()) {
                                super.boundsRight = left + image.getHeight();
                            }
                            if (super.boundsBottom < top + image.getWidth()) {
                                super.boundsBottom = top + image.getWidth();
                            }
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            } catch (NullPointerException ex) {
                AppUtils.logDebug(new StringBuffer().append("NullPointerGameObject.DrawHORSE()...").append(frame).append("...").append(i >> 1).toString());
                ex.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException ex2) {
                AppUtils.logDebug(new StringBuffer().append("ArrayGameObject.DrawHORSE()...").append(frame).append("...").append(i >> 1).toString());
                ex2.printStackTrace();
            }
        }
        // Turns the right and bottom edges into width and height; left -20 and right 25 give width
        // 45.
        super.boundsRight -= super.boundsLeft;
        super.boundsBottom -= super.boundsTop;
    }

    /**
     * Draws each visible part of a frame at its offset from (screenX, screenY), using the same row
     * lookup and flip rule as computeBounds. A part whose image code names an existing child with
     * a mode below 4 is drawn by that child instead.
     */
    private void drawParts(final Graphics graphics, final int screenX, final int screenY, final short frame, final boolean flipped) {
        final int length = super.animSet.framePartOffsets[frame].length;
        for (int i = 0; i < length; i += 2) {
            final int partY = screenY + super.animSet.framePartOffsets[frame][i + 1];
            int partX;
            if (flipped) {
                partX = screenX - super.animSet.framePartOffsets[frame][i] + 2;
            } else {
                partX = screenX + super.animSet.framePartOffsets[frame][i];
            }
            try {
                short layerFrame;
                if (this.profession == 4) {
                    final int kindBase = 69 * this.profession << 1;
                    layerFrame = (short) (frame - (kindBase + 53 * this.gender));
                } else {
                    final int kindBase = 69 * this.profession << 1;
                    layerFrame = (short) (frame - (kindBase + 69 * this.gender));
                }
                final short partId = this.layerParts[layerFrame][i >> 1];
                final byte flags = this.layerFlags[layerFrame][i >> 1];
                final byte transform = (byte) (flags & 0x7);
                // parts with bit 0x10 set are not drawn
                if ((flags & 0x10) == 0) {
                    Image image;
                    int frameCode;
                    // The same redirect decides both the image and its code, so a shared image
                    // also shares its code.
                    if (Character.frameFlags[partId] == 0) {
                        image = Character.frameImages[partId];
                        frameCode = Character.frameCodes[partId];
                    } else {
                        image = Character.frameImages[Character.frameImageIndex[partId]];
                        frameCode = Character.frameCodes[Character.frameImageIndex[partId]];
                    }
                    // Example: code 120003 gives 120003 / 10000 % 100 = 12 as the child and 3 % 6
                    // = 3 as the mode; child 0 never substitutes, since the index must be above 0.
                    final int childIndex = frameCode / 10000 % 100;
                    final int childMode = frameCode % 1000 % 6;
                    // The index must also fall inside children and name a non-null entry;
                    // otherwise, or with mode 4 or 5, the part image itself is drawn with its
                    // transform.
                    if (childIndex > 0 && childIndex < super.children.length && super.children[childIndex] != null && childMode < 4) {
                        // The child paints itself; the part's offset and transform are not passed
                        // to it.
                        super.children[childIndex].paintBase(graphics);
                    } else {
                        this.drawAligned(graphics, flipped, partX, partY, partId, image, transform);
                    }
                }
            } catch (NullPointerException ex) {
                AppUtils.logDebug(new StringBuffer().append("NullPointerGameObject.DrawHORSE()...").append(frame).append("...").append(i >> 1).toString());
                ex.printStackTrace();
            } catch (ArrayIndexOutOfBoundsException ex2) {
                AppUtils.logDebug(new StringBuffer().append("ArrayGameObject.DrawHORSE()...").append(frame).append("...").append(i >> 1).toString());
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Paints the follower with this character's screen point unless visibility is 1; paint decides
     * whether it goes before or after the body.
     */
    private void drawChild(final Graphics graphics, final int screenX, final int screenY) {
        if (this.follower != null && this.getVisibility() != 1) {
            this.follower.paint(graphics, screenX, screenY);
        }
    }

    /**
     * Moves one step in a direction, shaped by the pass flag of the starting tile, which is
     * recorded in moveCode so revertStep can undo the same offset. Flags 2 and 3 move diagonally
     * when the neighbouring column shares the flag, 4 and 5 may follow a slope, 9 and 10 turn to a
     * side direction when the next tile has flag 1 or 6, and other flags move straight. Afterwards
     * the step is undone if the new tile is not passable or a view edge is crossed, and a straight
     * step landing on a diagonal or slope tile is corrected.
     */
    @Override
    public final void step(final byte direction) {
        // locked 1 ignores the request without turning or marking moveDirty.
        if (super.locked == 1) {
            return;
        }
        //朝向
        if (super.direction != direction) {
            this.turnTo(direction);
        }
        WorldMap.getInstance();
        // The row comes from y through toTileX and the column from x through toTileY; every
        // pass-flag lookup below takes (row, column).
        final short row = WorldMap.toTileX(this.y);
        WorldMap.getInstance();
        final short col = WorldMap.toTileY(this.x);
        final byte passFlag = WorldMap.getInstance().getPassFlag(row, col);
        // moved stays 1 for steps the post-move check may still correct; branches that have
        // already chosen their exact path set it to 0.
        int moved = 1;
        super.moveCode = passFlag;
        switch (passFlag) {
            // Flag 2: directions 0 and 3 go toward smaller x and larger y, 1 and 2 the reverse, by
            // stepSizes columns 2 and 3, but only when the neighbouring column also has flag 2;
            // otherwise nothing moves and moved stays 1.
            case 2: {
                switch (super.direction) {
                    case 0:
                    case 3: {
                        if (WorldMap.getInstance().getPassFlag(row, (short) (col - 1)) == 2) {
                            super.x -= Actor.stepSizes[super.speedRow][2];
                            super.y += Actor.stepSizes[super.speedRow][3];
                            moved = 0;
                        }
                        break;
                    }
                    case 1:
                    case 2: {
                        if (WorldMap.getInstance().getPassFlag(row, (short) (col + 1)) == 2) {
                            super.x += Actor.stepSizes[super.speedRow][2];
                            super.y -= Actor.stepSizes[super.speedRow][3];
                            moved = 0;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            // Flag 3 pairs directions the other way: 0 and 2 go toward smaller x and y, 1 and 3
            // toward larger x and y.
            case 3: {
                switch (super.direction) {
                    case 0:
                    case 2: {
                        if (WorldMap.getInstance().getPassFlag(row, (short) (col - 1)) == 3) {
                            super.x -= Actor.stepSizes[super.speedRow][2];
                            super.y -= Actor.stepSizes[super.speedRow][3];
                            moved = 0;
                        }
                        break;
                    }
                    case 1:
                    case 3: {
                        if (WorldMap.getInstance().getPassFlag(row, (short) (col + 1)) == 3) {
                            super.x += Actor.stepSizes[super.speedRow][2];
                            super.y += Actor.stepSizes[super.speedRow][3];
                            moved = 0;
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            // Flag 4: if the tile in the adjacent row is neither 1 nor 6 the step is straight and
            // final; otherwise it follows the slope, x by stepSizes column 0 and y by half of it,
            // so a column 0 value of 6 moves 6 and 3 pixels.
            case 4: {
                switch (super.direction) {
                    case 0:
                        if (WorldMap.getInstance().getPassFlag((short) (row - 1), col) != 1 && WorldMap.getInstance().getPassFlag((short) (row - 1), col) != 6) {
                            super.x -= Actor.stepSizes[super.speedRow][0];
                            moved = 0;
                            break;
                        }
                        super.x -= Actor.stepSizes[super.speedRow][0];
                        super.y += Actor.stepSizes[super.speedRow][0] >> 1;
                        break;
                    case 1:
                        if (WorldMap.getInstance().getPassFlag((short) (row + 1), col) != 1 && WorldMap.getInstance().getPassFlag((short) (row + 1), col) != 6) {
                            super.x += Actor.stepSizes[super.speedRow][0];
                            moved = 0;
                            break;
                        }
                        super.x += Actor.stepSizes[super.speedRow][0];
                        super.y -= Actor.stepSizes[super.speedRow][0] >> 1;
                        break;
                    case 2:
                        if (WorldMap.getInstance().getPassFlag((short) (row - 1), col) != 1 && WorldMap.getInstance().getPassFlag((short) (row - 1), col) != 6) {
                            super.y -= Actor.stepSizes[super.speedRow][1];
                            moved = 0;
                            break;
                        }
                        super.x += Actor.stepSizes[super.speedRow][0];
                        super.y -= Actor.stepSizes[super.speedRow][0] >> 1;
                        break;
                    case 3:
                        if (WorldMap.getInstance().getPassFlag((short) (row + 1), col) != 1 && WorldMap.getInstance().getPassFlag((short) (row + 1), col) != 6) {
                            super.y += Actor.stepSizes[super.speedRow][1];
                            moved = 0;
                            break;
                        }
                        super.x -= Actor.stepSizes[super.speedRow][0];
                        super.y += Actor.stepSizes[super.speedRow][0] >> 1;
                        break;
                    default:
                        break;
                }
                break;
            }
            // Flag 5 uses the same row checks but slopes the other way: directions 0 and 2 go
            // toward smaller x and y, 1 and 3 toward larger x and y.
            case 5: {
                switch (super.direction) {
                    case 0:
                        if (WorldMap.getInstance().getPassFlag((short) (row + 1), col) != 1 && WorldMap.getInstance().getPassFlag((short) (row + 1), col) != 6) {
                            super.x -= Actor.stepSizes[super.speedRow][0];
                            moved = 0;
                            break;
                        }
                        super.x -= Actor.stepSizes[super.speedRow][0];
                        super.y -= Actor.stepSizes[super.speedRow][0] >> 1;
                        break;
                    case 1:
                        if (WorldMap.getInstance().getPassFlag((short) (row - 1), col) != 1 && WorldMap.getInstance().getPassFlag((short) (row - 1), col) != 6) {
                            super.x += Actor.stepSizes[super.speedRow][0];
                            moved = 0;
                            break;
                        }
                        super.x += Actor.stepSizes[super.speedRow][0];
                        super.y += Actor.stepSizes[super.speedRow][0] >> 1;
                        break;
                    case 2:
                        if (WorldMap.getInstance().getPassFlag((short) (row - 1), col) != 1 && WorldMap.getInstance().getPassFlag((short) (row - 1), col) != 6) {
                            super.y -= Actor.stepSizes[super.speedRow][1];
                            moved = 0;
                            break;
                        }
                        super.x -= Actor.stepSizes[super.speedRow][0];
                        super.y -= Actor.stepSizes[super.speedRow][0] >> 1;
                        break;
                    case 3:
                        if (WorldMap.getInstance().getPassFlag((short) (row + 1), col) != 1 && WorldMap.getInstance().getPassFlag((short) (row + 1), col) != 6) {
                            super.y += Actor.stepSizes[super.speedRow][1];
                            moved = 0;
                            break;
                        }
                        super.x += Actor.stepSizes[super.speedRow][0];
                        super.y += Actor.stepSizes[super.speedRow][0] >> 1;
                        break;
                    default:
                        break;
                }
                break;
            }
            // Flag 9: when the neighbour ahead has flag 1 or 6 the character turns and steps
            // sideways instead, 0 to 3, 1 to 2, 2 to 1 and 3 to 0; moved is 0 either way.
            case 9: {
                moved = 0;
                switch (super.direction) {
                    case 0:
                        if (WorldMap.getInstance().getPassFlag(row, (short) (col - 1)) != 1 && WorldMap.getInstance().getPassFlag(row, (short) (col - 1)) != 6) {
                            super.x -= Actor.stepSizes[super.speedRow][0];
                            break;
                        }
                        this.turnTo((byte) 3);
                        super.y += Actor.stepSizes[super.speedRow][1];
                        break;
                    case 1:
                        if (WorldMap.getInstance().getPassFlag(row, (short) (col + 1)) != 1 && WorldMap.getInstance().getPassFlag(row, (short) (col + 1)) != 6) {
                            super.x += Actor.stepSizes[super.speedRow][0];
                            break;
                        }
                        this.turnTo((byte) 2);
                        super.y -= Actor.stepSizes[super.speedRow][1];
                        break;
                    case 2:
                        if (WorldMap.getInstance().getPassFlag((short) (row - 1), col) != 1 && WorldMap.getInstance().getPassFlag((short) (row - 1), col) != 6) {
                            super.y -= Actor.stepSizes[super.speedRow][1];
                            break;
                        }
                        this.turnTo((byte) 1);
                        super.x += Actor.stepSizes[super.speedRow][0];
                        break;
                    case 3:
                        if (WorldMap.getInstance().getPassFlag((short) (row + 1), col) != 1 && WorldMap.getInstance().getPassFlag((short) (row + 1), col) != 6) {
                            super.y += Actor.stepSizes[super.speedRow][1];
                            break;
                        }
                        this.turnTo((byte) 0);
                        super.x -= Actor.stepSizes[super.speedRow][0];
                        break;
                    default:
                        break;
                }
                break;
            }
            // Flag 10 turns the other way: 0 to 2, 1 to 3, 2 to 0 and 3 to 1.
            case 10: {
                moved = 0;
                switch (super.direction) {
                    case 0:
                        if (WorldMap.getInstance().getPassFlag(row, (short) (col - 1)) != 1 && WorldMap.getInstance().getPassFlag(row, (short) (col - 1)) != 6) {
                            super.x -= Actor.stepSizes[super.speedRow][0];
                            break;
                        }
                        this.turnTo((byte) 2);
                        super.y -= Actor.stepSizes[super.speedRow][1];
                        break;
                    case 1:
                        if (WorldMap.getInstance().getPassFlag(row, (short) (col + 1)) != 1 && WorldMap.getInstance().getPassFlag(row, (short) (col + 1)) != 6) {
                            super.x += Actor.stepSizes[super.speedRow][0];
                            break;
                        }
                        this.turnTo((byte) 3);
                        super.y += Actor.stepSizes[super.speedRow][1];
                        break;
                    case 2:
                        if (WorldMap.getInstance().getPassFlag((short) (row - 1), col) != 1 && WorldMap.getInstance().getPassFlag((short) (row - 1), col) != 6) {
                            super.y -= Actor.stepSizes[super.speedRow][1];
                            break;
                        }
                        this.turnTo((byte) 0);
                        super.x -= Actor.stepSizes[super.speedRow][0];
                        break;
                    case 3:
                        if (WorldMap.getInstance().getPassFlag((short) (row + 1), col) != 1 && WorldMap.getInstance().getPassFlag((short) (row + 1), col) != 6) {
                            super.y += Actor.stepSizes[super.speedRow][1];
                            break;
                        }
                        this.turnTo((byte) 1);
                        super.x += Actor.stepSizes[super.speedRow][0];
                        break;
                    default:
                        break;
                }
                break;
            }
            // Any other flag gives a plain step: stepSizes column 0 for x and column 1 for y.
            default: {
                switch (super.direction) {
                    case 0: {
                        super.x -= Actor.stepSizes[super.speedRow][0];
                        break;
                    }
                    case 1: {
                        super.x += Actor.stepSizes[super.speedRow][0];
                        break;
                    }
                    case 2: {
                        super.y -= Actor.stepSizes[super.speedRow][1];
                        break;
                    }
                    case 3: {
                        super.y += Actor.stepSizes[super.speedRow][1];
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
        }
        boolean inRange;
        // No case breaks outside its if, so a direction falls through to the later edge tests:
        // direction 0 tests all four edges, 1 the last three, 2 the last two and 3 only the bottom
        // edge, and any failed test clears inRange.
        switch (super.direction) {
            case 0: {
                if (this.x <= WorldMap.viewX) {
                    inRange = false;
                    break;
                }
            }
            case 1: {
                if (this.x >= WorldMap.viewX + GameState.screenWidth) {
                    inRange = false;
                    break;
                }
            }
            case 2: {
                if (this.y <= WorldMap.viewY) {
                    inRange = false;
                    break;
                }
            }
            case 3: {
                if (this.y > WorldMap.viewY + GameState.screenHeight) {
                    inRange = false;
                    break;
                }
            }
            default: {
                inRange = true;
                break;
            }
        }

        //角色是否位于一个可以行走的区域内
        final WorldMap world = WorldMap.getInstance();
        WorldMap.getInstance();
        final short checkRow = WorldMap.toTileX(this.y);
        WorldMap.getInstance();
        // Both conditions must hold to keep the step; otherwise revertStep removes the offset
        // chosen by the starting tile's flag.
        if (world.isPassable(checkRow, WorldMap.toTileY(this.x)) && inRange) {
            if (moved != 0) {
                WorldMap.getInstance();
                final short newRow = WorldMap.toTileX(this.y);
                WorldMap.getInstance();
                final short newCol = WorldMap.toTileY(this.x);
                final byte newPassFlag = WorldMap.getInstance().getPassFlag(newRow, newCol);
                // Cell size in pixels at the current zoom; zoomLevel 2 gives 16.
                final byte cellWidth = (byte) (32 / WorldMap.zoomLevel);
                final byte cellHeight = (byte) (32 / WorldMap.zoomLevel);
                // Only steps that left moved at 1 reach here. Landing on flag 2 or 3 adds the
                // vertical part of the diagonal, with the same direction pairing used above.
                switch (newPassFlag) {
                    case 2: {
                        switch (super.direction) {
                            case 0:
                            case 3: {
                                super.y += Actor.stepSizes[super.speedRow][1];
                                break;
                            }
                            case 1:
                            case 2: {
                                super.y -= Actor.stepSizes[super.speedRow][1];
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        break;
                    }
                    case 3: {
                        switch (super.direction) {
                            case 0:
                            case 2: {
                                super.y -= Actor.stepSizes[super.speedRow][1];
                                break;
                            }
                            case 1:
                            case 3: {
                                super.y += Actor.stepSizes[super.speedRow][1];
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        break;
                    }
                    // On a slope tile the position inside the cell is tested against the slope
                    // line, measured from one edge or the other depending on whether the left
                    // neighbour shares the flag; when the test holds, the step is undone and
                    // redone as a slope step. Since % binds before >>, with 32-pixel cells x 70
                    // and y 45 give (70 % 32) >> 1 = 3 and 32 - 45 % 32 = 19, and 3 <= 19 redoes a
                    // direction 0 step.
                    case 4: {
                        switch (super.direction) {
                            case 0:
                            case 2: {
                                if (WorldMap.getInstance().getPassFlag(newRow, (short) (newCol - 1)) != newPassFlag) {
                                    if (super.x % cellWidth >> 1 <= cellHeight - super.y % cellHeight) {
                                        this.revertStep(super.moveCode);
                                        this.applySlopeStep(newPassFlag);
                                    }
                                } else if (cellWidth - super.x % cellWidth >> 1 >= super.y % cellHeight) {
                                    this.revertStep(super.moveCode);
                                    this.applySlopeStep(newPassFlag);
                                }
                                break;
                            }
                            case 1:
                            case 3: {
                                if (WorldMap.getInstance().getPassFlag(newRow, (short) (newCol - 1)) != newPassFlag) {
                                    if (super.x % cellWidth >> 1 >= cellHeight - super.y % cellHeight) {
                                        this.revertStep(super.moveCode);
                                        this.applySlopeStep(newPassFlag);
                                    }
                                } else if (cellWidth - super.x % cellWidth >> 1 <= super.y % cellHeight) {
                                    this.revertStep(super.moveCode);
                                    this.applySlopeStep(newPassFlag);
                                }
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        break;
                    }
                    case 5: {
                        switch (super.direction) {
                            case 0:
                            case 3: {
                                if (WorldMap.getInstance().getPassFlag(newRow, (short) (newCol - 1)) != newPassFlag) {
                                    if (super.x % cellWidth >> 1 <= super.y % cellHeight) {
                                        this.revertStep(super.moveCode);
                                        this.applySlopeStep(newPassFlag);
                                    }
                                } else if (cellWidth - super.x % cellWidth >> 1 >= cellHeight - super.y % cellHeight) {
                                    this.revertStep(super.moveCode);
                                    this.applySlopeStep(newPassFlag);
                                }
                                break;
                            }
                            case 1:
                            case 2: {
                                if (WorldMap.getInstance().getPassFlag(newRow, (short) (newCol - 1)) != newPassFlag) {
                                    if (super.x % cellWidth >> 1 >= super.y % cellHeight) {
                                        this.revertStep(super.moveCode);
                                        this.applySlopeStep(newPassFlag);
                                    }
                                } else if (cellWidth - super.x % cellWidth >> 1 <= cellHeight - super.y % cellHeight) {
                                    this.revertStep(super.moveCode);
                                    this.applySlopeStep(newPassFlag);
                                }
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        } else {
            this.revertStep(super.moveCode);
        }
        // Set on the PlayerCharacter instance after every step that passes the lock check,
        // whichever character stepped and even when the step was undone.
        PlayerCharacter.getInstance().moveDirty = true;
    }

    /**
     * Applies the slope offset for flag 4 or 5 in the current direction, x by stepSizes column 0
     * and y by half of it; any other flag leaves the position unchanged. revertStep with the same
     * flag and direction undoes it.
     */
    private void applySlopeStep(final byte passFlag) {
        switch (passFlag) {
            case 4: {
                switch ((int) super.direction) {
                    case 0:
                    case 3: {
                        super.x -= Actor.stepSizes[super.speedRow][0];
                        super.y += Actor.stepSizes[super.speedRow][0] >> 1;
                        break;
                    }
                    case 1:
                    case 2: {
                        super.x += Actor.stepSizes[super.speedRow][0];
                        super.y -= Actor.stepSizes[super.speedRow][0] >> 1;
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch ((int) super.direction) {
                    case 0:
                    case 2: {
                        super.x -= Actor.stepSizes[super.speedRow][0];
                        super.y -= Actor.stepSizes[super.speedRow][0] >> 1;
                        break;
                    }
                    case 1:
                    case 3: {
                        super.x += Actor.stepSizes[super.speedRow][0];
                        super.y += Actor.stepSizes[super.speedRow][0] >> 1;
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Subtracts the offset that step or applySlopeStep adds for the given flag and the current
     * direction, restoring the position as long as the direction has not changed since. Java
     * matches the listed cases first, so default covers only flags other than 2, 3, 4, 5, 9 and 10
     * although it is written first.
     */
    private void revertStep(final byte passFlag) {
        switch (passFlag) {
            default: {
                switch (super.direction) {
                    case 0: {
                        super.x += Actor.stepSizes[super.speedRow][0];
                        break;
                    }
                    case 1: {
                        super.x -= Actor.stepSizes[super.speedRow][0];
                        break;
                    }
                    case 2: {
                        super.y += Actor.stepSizes[super.speedRow][1];
                        break;
                    }
                    case 3: {
                        super.y -= Actor.stepSizes[super.speedRow][1];
                        break;
                    }
                }
                break;
            }
            case 2: {
                switch ((int) super.direction) {
                    case 0:
                    case 3: {
                        super.x += Actor.stepSizes[super.speedRow][2];
                        super.y -= Actor.stepSizes[super.speedRow][3];
                        break;
                    }
                    case 1:
                    case 2: {
                        super.x -= Actor.stepSizes[super.speedRow][2];
                        super.y += Actor.stepSizes[super.speedRow][3];
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch ((int) super.direction) {
                    case 0:
                    case 2: {
                        super.x += Actor.stepSizes[super.speedRow][2];
                        super.y += Actor.stepSizes[super.speedRow][3];
                        break;
                    }
                    case 1:
                    case 3: {
                        super.x -= Actor.stepSizes[super.speedRow][2];
                        super.y -= Actor.stepSizes[super.speedRow][3];
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch ((int) super.direction) {
                    case 0:
                    case 3: {
                        super.x += Actor.stepSizes[super.speedRow][0];
                        super.y -= Actor.stepSizes[super.speedRow][0] >> 1;
                        break;
                    }
                    case 1:
                    case 2: {
                        super.x -= Actor.stepSizes[super.speedRow][0];
                        super.y += Actor.stepSizes[super.speedRow][0] >> 1;
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch ((int) super.direction) {
                    case 0:
                    case 2: {
                        super.x += Actor.stepSizes[super.speedRow][0];
                        super.y += Actor.stepSizes[super.speedRow][0] >> 1;
                        break;
                    }
                    case 1:
                    case 3: {
                        super.x -= Actor.stepSizes[super.speedRow][0];
                        super.y -= Actor.stepSizes[super.speedRow][0] >> 1;
                        break;
                    }
                }
                break;
            }
            // Flags 9 and 10 undo a straight move along the current direction, the same as the
            // default case.
            case 9: {
                switch (super.direction) {
                    case 0: {
                        super.x += Actor.stepSizes[super.speedRow][0];
                        break;
                    }
                    case 1: {
                        super.x -= Actor.stepSizes[super.speedRow][0];
                        break;
                    }
                    case 2: {
                        super.y += Actor.stepSizes[super.speedRow][1];
                        break;
                    }
                    case 3: {
                        super.y -= Actor.stepSizes[super.speedRow][1];
                        break;
                    }
                }
                break;
            }
            case 10: {
                switch (super.direction) {
                    case 1: {
                        super.x -= Actor.stepSizes[super.speedRow][0];
                        break;
                    }
                    case 0: {
                        super.x += Actor.stepSizes[super.speedRow][0];
                        break;
                    }
                    case 3: {
                        super.y -= Actor.stepSizes[super.speedRow][1];
                        break;
                    }
                    case 2: {
                        super.y += Actor.stepSizes[super.speedRow][1];
                        break;
                    }
                }
                break;
            }
        }
    }

    public final void setMoving(final boolean moving) {
        this.moving = moving;
    }

    /**
     * Picks an action for a state from the direction, taken in pairs 0 and 6, 1 and 5, 2 and 4, 3
     * and 7, and from the mount mode, then hands the animation number to setAnimation. Unknown
     * states, directions and mount modes leave the action unchanged.
     */
    public final void updateAnimation(final byte state) {
        if (state == 106) {
            // The !routing check keeps a repeated 106 from sending another mount request through
            // setRouting.
            if (!this.routing) {
                this.setRouting(true);
            }
        } else if (state == 103 && this.routing) {
            this.setRouting(false);
        }
        // default is written first but still only catches states that have no case.
        switch (state) {
            default: {
                return;
            }
            // Mount mode 0 uses animation 4, 5 or 3 by direction; mode 1 always uses 10 and mode 2
            // always 12.
            case 1:
            case 20:
            case 100:
            case 101:
            case 103:
            case 104:
            case 105:
            case 106: {
                switch (this.getDirection()) {
                    case 0:
                    case 6: {
                        switch (this.mountMode) {
                            case 0: {
                                this.setAnimation((byte) 4);
                                return;
                            }
                            case 1: {
                                this.setAnimation((byte) 10);
                                return;
                            }
                            case 2: {
                                this.setAnimation((byte) 12);
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                    case 1:
                    case 5: {
                        switch (this.mountMode) {
                            case 0: {
                                this.setAnimation((byte) 4);
                                return;
                            }
                            case 1: {
                                this.setAnimation((byte) 10);
                                return;
                            }
                            case 2: {
                                this.setAnimation((byte) 12);
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                    case 2:
                    case 4: {
                        switch (this.mountMode) {
                            case 0: {
                                this.setAnimation((byte) 5);
                                return;
                            }
                            case 1: {
                                this.setAnimation((byte) 10);
                                return;
                            }
                            case 2: {
                                this.setAnimation((byte) 12);
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                    case 3:
                    case 7: {
                        switch (this.mountMode) {
                            case 0: {
                                this.setAnimation((byte) 3);
                                return;
                            }
                            case 1: {
                                this.setAnimation((byte) 10);
                                return;
                            }
                            case 2: {
                                this.setAnimation((byte) 12);
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                    default: {
                        return;
                    }
                }
            }
            // State 0: mode 0 uses animation 1, 2 or 0 by direction; mode 1 uses 9 and mode 2 uses
            // 11.
            case 0: {
                switch (this.getDirection()) {
                    case 0:
                    case 6: {
                        switch (this.mountMode) {
                            case 0: {
                                this.setAnimation((byte) 1);
                                return;
                            }
                            case 1: {
                                this.setAnimation((byte) 9);
                                return;
                            }
                            case 2: {
                                this.setAnimation((byte) 11);
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                    case 1:
                    case 5: {
                        switch (this.mountMode) {
                            case 0: {
                                this.setAnimation((byte) 1);
                                return;
                            }
                            case 1: {
                                this.setAnimation((byte) 9);
                                return;
                            }
                            case 2: {
                                this.setAnimation((byte) 11);
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                    case 2:
                    case 4: {
                        switch (this.mountMode) {
                            case 0: {
                                this.setAnimation((byte) 2);
                                return;
                            }
                            case 1: {
                                this.setAnimation((byte) 9);
                                return;
                            }
                            case 2: {
                                this.setAnimation((byte) 11);
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                    case 3:
                    case 7: {
                        switch (this.mountMode) {
                            case 0: {
                                this.setAnimation((byte) 0);
                                return;
                            }
                            case 1: {
                                this.setAnimation((byte) 9);
                                return;
                            }
                            case 2: {
                                this.setAnimation((byte) 11);
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                    default: {
                        return;
                    }
                }
            }
            // State 2 uses animation 6 in every direction, but only in mount mode 0; otherwise the
            // action is left as it was.
            case 2: {
                switch (this.getDirection()) {
                    case 0:
                    case 6: {
                        switch (this.mountMode) {
                            case 0: {
                                this.setAnimation((byte) 6);
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                    case 1:
                    case 5: {
                        switch (this.mountMode) {
                            case 0: {
                                this.setAnimation((byte) 6);
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                    case 2:
                    case 4: {
                        switch (this.mountMode) {
                            case 0: {
                                this.setAnimation((byte) 6);
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                    case 3:
                    case 7: {
                        switch (this.mountMode) {
                            case 0: {
                                this.setAnimation((byte) 6);
                                return;
                            }
                            default: {
                                return;
                            }
                        }
                    }
                    default: {
                        return;
                    }
                }
            }
            // State 4 plays the action that PlayerCharacter.skillActions pairs with
            // currentSkillId; an unknown skill changes nothing.
            case 4: {
                short index;
                if ((index = Character.indexOfSkill(this.currentSkillId)) != -1) {
                    this.useSkill(PlayerCharacter.skillActions[index]);
                }
                break;
            }
            case 14: {
                this.setAnimation((byte) 7);
                break;
            }
            case 10: {
                this.setAnimation((byte) 8);
                break;
            }
        }
    }

    /**
     * Sets actionId directly from a skill action number and restarts the frame. Numbers above 1000
     * are absolute after subtracting 1000; smaller ones get 1, 2 or 0 added by direction group.
     * Both then get the gender offset, but unlike setAnimation no profession block is added.
     * Example: 1050 for gender 1 of profession 0 gives 50 + 15 = 65, and 40 facing direction 2 for
     * gender 0 gives 42.
     */
    public final void useSkill(final short actionNumber) {
        AppUtils.logDebug(new StringBuffer().append(" 使用技能的动作号  ====").append(actionNumber).toString());
        if (actionNumber > 1000) {
            super.actionId = (short) (actionNumber - 1000);
        } else {
            switch (this.getDirection()) {
                case 0:
                case 1:
                case 5:
                case 6: {
                    super.actionId = (short) (actionNumber + 1);
                    break;
                }
                case 2:
                case 4: {
                    super.actionId = (short) (actionNumber + 2);
                    break;
                }
                case 3:
                case 7: {
                    super.actionId = actionNumber;
                    break;
                }
            }
        }
        // The gender offset is added after the direction offset, also for absolute numbers.
        if (this.profession == 4) {
            super.actionId += (short) (13 * this.gender);
        } else {
            super.actionId += (short) (15 * this.gender);
        }
        super.frameIndex = 0;
    }

    /**
     * Turns an animation number within a profession and gender into an actionId: 30 actions per
     * profession, then 13 per gender for profession 4 or 15 otherwise. Example: profession 2,
     * gender 1, animation 4 gives 60 + 15 + 4 = 79. The guard compares only the animation number
     * with the total action count, not the computed id.
     */
    public final void setAnimation(final byte animation) {
        if (animation < super.animSet.actionFrames.length) {
            if (this.profession == 4) {
                super.actionId = (short) (30 * this.profession + (13 * this.gender + animation));
            } else {
                super.actionId = (short) (30 * this.profession + (15 * this.gender + animation));
            }
            super.frameIndex = 0;
        }
    }

    /**
     * While isLastFrame() reports false, state 14 changes to 10 and states 2 and 4 change to 0
     * through setActionState, before the index moves on. The index then steps forward and wraps to
     * 0 after the action's final frame, so with 4 frames it runs 0, 1, 2, 3, 0.
     */
    @Override
    public final void advanceFrame() {
        if (!this.isLastFrame()) {
            switch (super.state) {
                case 14: {
                    this.setActionState((byte) 10);
                    break;
                }
                case 4:
                case 2: {
                    this.setActionState((byte) 0);
                    break;
                }
            }
        }
        super.frameIndex = (byte) ((super.frameIndex < super.animSet.actionFrames[super.actionId].length - 1) ? (super.frameIndex + 1) : 0);
    }

    /**
     * Linear search of PlayerCharacter.skillIds returning the first matching index, so duplicates
     * resolve to the earliest, or -1 when absent; the same index selects the entry in
     * PlayerCharacter.skillActions.
     */
    public static short indexOfSkill(final int skillId) {
        short index = -1;
        final short count = (short) PlayerCharacter.skillIds.length;
        for (short i = 0; i < count; ++i) {
            if (skillId == PlayerCharacter.skillIds[i]) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Mount ids 0 to 2 set mode 1 and 4 to 9 set mode 2, while 3, negatives and 10 or more keep
     * the current mode. The current state is then reapplied so the action is chosen again with the
     * new mode.
     */
    public final void chooseMode(final byte mountId) {
        if (mountId >= 0 && mountId < 3) {
            this.mountMode = 1;
        } else if (mountId >= 4 && mountId < 10) {
            this.mountMode = 2;
        }
        this.setActionState(super.state);
    }

    /**
     * Returns to mode 0 and reapplies the current state the same way.
     */
    public final void resetMode() {
        this.mountMode = 0;
        this.setActionState(super.state);
    }

    /**
     * Builds a character of the same profession and gender, then points it at this character's
     * part lists and slot tables, so both share them and a remap on either changes the other. The
     * copy starts at frame 0 in state 0 with this id and layer; the later setSubject call, with
     * variant, replaces the subject copied first.
     */
    public final Actor copy() {
        final Character copy = new Character(this.profession, this.gender);
        copy.setSubject(this.getSubject());
        copy.drawOffsetY = super.drawOffsetY;
        copy.frameIndex = 0;
        copy.layerFlags = this.layerFlags;
        copy.layerParts = this.layerParts;
        copy.mountMode = this.mountMode;
        copy.partTable = this.partTable;
        copy.altPartTable = this.altPartTable;
        copy.phase2 = this.phase2;
        copy.setActionState((byte) 0);
        copy.setId(this.getId());
        copy.setLayer(this.getLayer());
        copy.setSubject(super.variant);
        return copy;
    }

    /**
     * Builds a DirectionalSprite of the follower's animation centered in area, x at the middle and
     * y lowered by half the follower's drawn height. The follower must not be null. Example: area
     * y 100, height 60 and a 40-pixel span give y 100 + (60 + 40) / 2 = 150.
     */
    public final ActorView createPetView(final Bounds area) {
        final short centerX = (short) (area.x + (area.width >> 1));
        final short top = area.y;
        final short height = area.height;
        final Animation followerSet = this.follower.animation;
        final short frameId = this.follower.frameParams[0];
        final short[] parts = followerSet.sequences[frameId];
        short minY = 0;
        int spanHeight = 0;
        int i = 0;
        // The sequence is read in groups of four shorts whose second and fourth give the part and
        // its y, so its length must be a multiple of 4.
        while (i < parts.length) {
            i++;
            final short part = parts[i++];
            final short imageId = followerSet.frameIndex[part];
            i++;
            final short partY = parts[i++];
            if (imageId != 0) {
                // A minY of 0 doubles as the unset marker, so the first part with an image seeds
                // both minY and the span.
                if (minY == 0) {
                    minY = partY;
                    spanHeight = followerSet.frames[imageId].getHeight();
                }
                if (minY > partY) {
                    minY = partY;
                }
                // Each part's bottom is measured from the smallest y seen so far, and the span
                // keeps the largest value; parts whose image id is 0 are skipped.
                final int bottom = partY + followerSet.frames[imageId].getHeight() - minY;
                if (bottom > spanHeight) {
                    spanHeight = bottom;
                }
            }
        }
        return new DirectionalSprite(this.follower.animation, PlayerCharacter.getInstance(), centerX, (short) (top + (height + spanHeight >> 1)), (byte) 123, (byte) (-1), this.follower.frame);
    }

    /**
     * Resets all four trail rows to the current position, so calling it after moving the character
     * brings the follower onto it at the next update.
     */
    public final void initAnchors() {
        this.anchorPoints = new short[4][];
        for (int i = 0; i < this.anchorPoints.length; ++i) {
            this.anchorPoints[i] = new short[2];
            this.anchorPoints[i][0] = super.x;
            this.anchorPoints[i][1] = super.y;
        }
    }

    /**
     * Draws the name, the title above it and an optional icon over the character, each text first
     * in color 0 one pixel right and down and then in its own color. The height grows with mount
     * mode and profession 2: mode 1 adds 30 for profession 2 and 25 otherwise, mode 2 adds 15, and
     * any other mode adds 15 for profession 2 and 3 otherwise.
     */
    public final void drawLabel(final Graphics graphics) {
        int offset = GameState.labelBaseY + Actor.lineSpacing + super.labelOffset;
        switch (this.mountMode) {
            default: {
                if (this.profession == 2) {
                    offset += 15;
                    break;
                }
                offset += 3;
                break;
            }
            case 1: {
                if (this.profession == 2) {
                    offset += 30;
                    break;
                }
                offset += 25;
                break;
            }
            case 2: {
                offset += 15;
                break;
            }
        }
        // Screen position relative to the map view.
        final short labelX = (short) (this.x - WorldMap.viewX);
        final short labelY = (short) (this.y - WorldMap.viewY);
        // Visibility 1 hides the labels of every type except 0.
        if (this.getVisibility() == 1 && this.getType() != 0) {
            return;
        }
        // Which name shows depends on type: 0 always, 1 while hideNames is 0, 3 while hideTitles
        // is 0, 2 and 9 while hideBubbles is 0, drawn 15 pixels higher in the small font, and any
        // other type in the small font with a fixed color.
        if (this.getType() == 0) {
            AppUtils.drawColoredText(graphics, this.getName(), labelX - (graphics.getFont().stringWidth(this.getName()) >> 1) + 1, labelY - offset + graphics.getFont().getHeight() - 3 + 1, 0);
            AppUtils.drawColoredText(graphics, this.getName(), labelX - (graphics.getFont().stringWidth(this.getName()) >> 1), labelY - offset + graphics.getFont().getHeight() - 3, colorFor(this.pkStatus));
        } else if (this.getType() == 1) {
            if (GameState.hideNames == 0) {
                AppUtils.drawColoredText(graphics, this.getName(), labelX - (graphics.getFont().stringWidth(this.getName()) >> 1) + 1, labelY - offset + graphics.getFont().getHeight() - 3 + 1, 0);
                AppUtils.drawColoredText(graphics, this.getName(), labelX - (graphics.getFont().stringWidth(this.getName()) >> 1), labelY - offset + graphics.getFont().getHeight() - 3, colorFor(this.pkStatus));
            }
        } else if (this.getType() == 3) {
            if (GameState.hideTitles == 0) {
                AppUtils.drawColoredText(graphics, this.getName(), labelX - (graphics.getFont().stringWidth(this.getName()) >> 1) + 1, labelY - offset + graphics.getFont().getHeight() - 3 + 1, 0);
                AppUtils.drawColoredText(graphics, this.getName(), labelX - (graphics.getFont().stringWidth(this.getName()) >> 1), labelY - offset + graphics.getFont().getHeight() - 3, 7136767);
            }
        } else if ((this.getType() == 2) || (this.getType() == 9)) {
            if (GameState.hideBubbles == 0) {
                AppUtils.drawSmallTextColor(graphics, this.getName(), labelX - (AppUtils.smallTextWidth(this.getName()) >> 1) + 1, labelY - offset - 15 + 1, 0);
                AppUtils.drawSmallTextColor(graphics, this.getName(), labelX - (AppUtils.smallTextWidth(this.getName()) >> 1), labelY - offset - 15, colorFor(this.pkStatus));
            }
        } else {
            AppUtils.drawSmallTextColor(graphics, this.getName(), labelX - (AppUtils.smallTextWidth(this.getName()) >> 1) + 1, labelY - offset + graphics.getFont().getHeight() - 3 + 1, 0);
            AppUtils.drawSmallTextColor(graphics, this.getName(), labelX - (AppUtils.smallTextWidth(this.getName()) >> 1), labelY - offset + graphics.getFont().getHeight() - 3, 16777215);
        }
        // Titles follow the same type rules, except that type 9 titles take the last branch and
        // ignore hideBubbles; types 0 and 1 take a gradient pair from colorPairs by title color.
        if (this.getTitle().length() != 0) {
            if (this.getType() == 3) {
                if (GameState.hideTitles == 0) {
                    AppUtils.drawSmallTextColor(graphics, this.getTitle(), labelX - (AppUtils.smallTextWidth(this.getTitle()) >> 1) + 1, labelY - offset + 1, 0);
                    AppUtils.drawSmallTextColor(graphics, this.getTitle(), labelX - (AppUtils.smallTextWidth(this.getTitle()) >> 1), labelY - offset, 13904384);
                }
            } else if (this.getType() == 2) {
                if (GameState.hideBubbles == 0) {
                    AppUtils.drawSmallTextColor(graphics, this.getTitle(), labelX - (AppUtils.gameTextWidth(this.getTitle()) >> 1), labelY - offset - 15 - graphics.getFont().getHeight() + 3 + 1, 0);
                    AppUtils.drawGradientText(graphics, this.getTitle(), labelX - (AppUtils.gameTextWidth(this.getTitle()) >> 1), labelY - offset - 15 - graphics.getFont().getHeight() + 3, 15925463, 7602388);
                }
            } else if (this.getType() == 0) {//颜色
                AppUtils.drawColoredText(graphics, this.getTitle(), labelX - (AppUtils.gameTextWidth(this.getTitle()) >> 1) + 1, labelY - offset + 1, 0);
                AppUtils.drawGradientText(graphics, this.getTitle(), labelX - (AppUtils.gameTextWidth(this.getTitle()) >> 1), labelY - offset, Actor.colorPairs[this.getTitleColor()][0], Actor.colorPairs[this.getTitleColor()][1]);
            } else if (this.getType() == 1) {//颜色
                if (GameState.hideNames == 0) {
                    AppUtils.drawColoredText(graphics, this.getTitle(), labelX - (AppUtils.gameTextWidth(this.getTitle()) >> 1) + 1, labelY - offset + 1, 0);
                    AppUtils.drawGradientText(graphics, this.getTitle(), labelX - (AppUtils.gameTextWidth(this.getTitle()) >> 1), labelY - offset, Actor.colorPairs[this.getTitleColor()][0], Actor.colorPairs[this.getTitleColor()][1]);
                }
            } else {
                AppUtils.drawSmallTextColor(graphics, this.getTitle(), labelX - (AppUtils.smallTextWidth(this.getTitle()) >> 1) + 1, labelY - offset + 1, 0);
                AppUtils.drawSmallTextColor(graphics, this.getTitle(), labelX - (AppUtils.smallTextWidth(this.getTitle()) >> 1), labelY - offset, 15925463);
            }
        }
        // The icon sits left of the name, measured with the current font's width even for types
        // whose name uses the small font.
        if (this.getIconId() != -1) {
            GameState.iconSprite.drawTile(graphics, labelX - (graphics.getFont().stringWidth(this.getName()) >> 1) - GameState.iconSprite.tileWidth, labelY - offset + graphics.getFont().getHeight() + 3, this.getIconId());
        }
    }

    public final boolean isRouting() {
        return this.routing;
    }

    /**
     * Turning routing on moves stage from 0 to 1 and requests a mount item, and calling it again
     * while on repeats that request. Turning it off clears the player's equipType, drops state 106
     * back to 0, and resets stage, the map route and this character's path.
     */
    public final void setRouting(final boolean routing) {
        this.routing = routing;
        if (routing) {
            if (this.stage == 0) {
                this.stage = 1;
            }
            this.useMountItem();
            return;
        }
        PlayerCharacter.getInstance().equipType = -1;
        if (super.state == 106) {
            this.setActionState((byte) 0);
        }
        this.stage = 0;
        WorldMap.resetRoute();
        // Restores the slot tables only; layerParts keeps the ids written by earlier remaps.
        this.loadParts(this.profession, this.gender);
        // An empty path rather than null.
        super.path = new int[0][];
    }

    /**
     * Only in mount mode 0, scans item grid 1 for the first slot with a positive id whose id /
     * 10000 is 3107, such as 31070005, and a nonzero group, then queues one packet carrying 1 and
     * that slot index. Nothing is sent when no slot matches.
     */
    public final void useMountItem() {
        // no bag received yet: nothing to mount
        if (InventoryController.itemGrids == null) {
            return;
        }
        if (this.mountMode == 0) {
            final SlotTable grid = InventoryController.itemGrids[1];
            for (byte slot = 0; slot < grid.capacity; ++slot) {
                final int id;
                if ((id = grid.ids[slot]) > 0 && id / 10000 == 3107 && grid.groups[slot] != 0) {
                    final Packet packet = new Packet(458754);
                    packet.writeByte((byte) 1);
                    packet.writeByte(slot);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    return;
                }
            }
        }
    }

    public final byte getStage() {
        return this.stage;
    }

    public final void setStage(final byte stage) {
        this.stage = stage;
    }

    /**
     * Stage 1 becomes 2; any other stage, including 0 and 2, becomes 3.
     */
    public final void advanceStage() {
        if (this.stage == 1) {
            this.stage = 2;
            return;
        }
        this.stage = 3;
    }

    static {
        final byte[] slots = {8, 9, 10, 11, 18};
        // 24 slot rows, the first 12 for gender 0 and the last 12 for gender 1; row 7 in each half
        // is replaced by headTable in loadParts.
        bodyTable = new short[][]{{64, 65, 66, 894, 895}, {3, 4, 5, 6, 7}, {16, 24, 25, 17, 20, 18, 23}, {178, 179, 180, 181, 182, 183, 729, 730}, {125, 124, 126, 127, 128, 129, 726, 245}, {79, 91, 80, 81, 82, 83, 84, 85, 86, 88, 89, 90, 87, 92, 93, 94, 95, 96, 97, 98, 99, 100, 600, 601, 889}, {47, 48, 49, 50, 51, 725, 750}, {663, 255}, {58, 59, 60, 728, 731, 732}, {249, 250, 251, 252, 253, 254, 377, 246, 775, 243, 765, 916, 917}, {247, 248}, {21, 884, 1092, 1118, 1119, 1120}, {284, 286, 285, 761, 595}, {289, 290, 287, 288, 291}, {718, 719, 720, 721, 722, 724, 723}, {739, 740, 742, 741, 744, 745, 746, 743}, {297, 298, 299, 300, 301, 302, 749, 752}, {304, 310, 306, 303, 307, 309, 311, 308, 305, 312, 314, 315, 313, 323, 317, 324, 318, 316, 319, 320, 321, 322, 618, 617, 891}, {163, 166, 167, 164, 165, 727, 751}, {663, 255}, {735, 734, 733, 736, 738, 737}, {249, 250, 251, 252, 253, 254, 377, 246, 775, 243, 765, 916, 917}, {247, 248}, {21, 884, 1092, 1118, 1119, 1120}};
        // One head row per profession 0 to 4, copied into slot 7.
        headTable = new short[][]{{262, 263, 264, 265, 266, 267}, {662, 259, 260, 261, 661}, {663, 255}, {256, 257, 258}, {663, 255}};
        final short[][] extraParts = {{52, 53, 54, 55, 56, 57}, {230, 231, 232, 233, 15}, {216, 217}, {227, 228, 229}, {597, 596}};
        // Two rows copied into altPartTable for remapAltParts.
        wingTable = new short[][]{{851, 852, 945}, {850, 924, 925, 927, 926, 928, 929, 930, 931, 932, 933, 935, 934, 936, 937, 938, 939, 940, 941, 942, 943, 944}};
        // Public table of eight five-id rows, not read in this class.
        mirrorTable = new short[][]{{64, 65, 66, 894, 895}, {0, 1, 2, 896, 897}, {361, 364, 367, 900, 901}, {115, 117, 116, 898, 899}, {362, 365, 368, 857, 856}, {284, 286, 285, 761, 595}, {360, 363, 366, 590, 589}, {41, 42, 19, 591, 855}};
        Character.loadTime = 0;
    }
}

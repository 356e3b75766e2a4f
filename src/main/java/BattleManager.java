/**
 * Holds the client's list of visible actors and the current target, and applies server packets to
 * both. handlePacket reads a command code and then fields from a DataBuffer in a fixed order: it
 * builds actors and registers them through initObject, finds them with findObject, drops them with
 * removeObject, or updates the player's own PlayerCharacter directly. refreshObjects keeps the
 * target valid and recolours its marker through selectSelf and updateTargetState, then calls
 * update on each actor in a snapshot of the list. State is shared through the lazily created
 * singleton, its public arrays and target, and the static lastAttackTime.
 */
public final class BattleManager {
    /**
     * Created on the first getInstance call and then reused, so every caller, including the
     * BattleManager.getInstance() calls inside this class, sees the same objects array and target.
     */
    private static BattleManager instance = null;
    /**
     * Visible actors in insertion order. addObject and removeObject replace the array rather than
     * resizing it in place. Lookups walk it from the highest index down.
     */
    public Actor[] objects = new Actor[0];
    /**
     * Snapshot of objects taken at the start of refreshObjects. The update loop walks this array,
     * so a new array assigned to objects during an update does not change which actors that pass
     * visits.
     */
    public Actor[] previousObjects = new Actor[0];
    /**
     * Actor whose marker is shown. selectSelf points it back at the player whenever the old target
     * is missing, out of range, has visibility 1, dies, revives or is removed.
     */
    public Actor currentTarget = null;
    /**
     * Set to System.currentTimeMillis() by the hp-change packet whenever the changed object is not
     * the player's own id, whether or not that object is in the list.
     */
    public static long lastAttackTime = 0L;
    
    /**
     * Lazy initialisation. The first call constructs the manager and later calls return that same
     * object. reset clears its contents, not the instance itself.
     */
    public static BattleManager getInstance() {
        if (instance == null) {
            instance = new BattleManager();
        }
        return instance;
    }
    
    /**
     * Meant to run once per update: it validates the target first and then advances every actor
     * held in the snapshot.
     */
    public final void refreshObjects() {
        // The snapshot is taken before any target handling, so the loop below visits exactly the
        // actors that were present when this call began.
        previousObjects = objects;
        // Falls back to the player when there is no target, the player reports it out of range, or
        // it is an AnimatedSprite whose visibility is 1. Only Character targets that pass these
        // checks get their marker recomputed.
        if (currentTarget == null || PlayerCharacter.getInstance().isOutOfRange(currentTarget) || (currentTarget instanceof AnimatedSprite && ((AnimatedSprite)currentTarget).getVisibility() == 1)) {
            selectSelf();
            // Leaving game mode 1 when the target is lost also drops GameScene.listScene, so that
            // scene is not kept after its target is gone.
            if (GameState.getMode() == 1) {
                GameScene.listScene = null;
                GameState.setMode((byte)0);
            }
        } else if (currentTarget instanceof Character) {
            updateTargetState();
        }
        
        // Walks from the last index to the first and reads this.previousObjects on every step.
        for (int i = this.previousObjects.length - 1; i >= 0; i--) {
            this.previousObjects[i].update();
        }
    }
    
    /**
     * Clears the old target's view before retargeting, so only one actor carries a marker. The
     * player is then marked with style 0.
     */
    private void selectSelf() {
        if (currentTarget != null) {
            // The old target keeps its place in objects; only its view is dropped.
            currentTarget.view = null;
        }
        currentTarget = PlayerCharacter.getInstance();
        currentTarget.setMarker(currentTarget, (byte)0);
    }
    
    /**
     * Null actors and actors already in the list are ignored, so repeated add packets for the same
     * Actor do not create duplicate entries.
     */
    private void addObject(Actor actor) {
        if (actor == null) {
            return;
        }
        // indexOfActor returning -1 means the actor is absent. The array is then replaced by one
        // with the actor appended at the end.
        if (AppUtils.indexOfActor(objects, actor) == -1) {
            objects = AppUtils.appendActor(objects, actor);
        }
    }
    
    /**
     * Dispatches on cmd. Each branch must read the buffer fields in exactly the order the server
     * writes them, because one missing or extra read shifts every later field. Unknown commands
     * return without reading anything.
     */
    public final void handlePacket(int cmd, DataBuffer data) {
        // Any exception, such as a bad cast or a read past the end, is caught below and only
        // printed. Changes made before the failure remain; for example, an actor already passed to
        // initObject stays in objects.
        try {
            switch (cmd) {
                case -2147221503: { // add a visible object
                    // The object type byte selects the layout of the rest of the packet.
                    byte objType = data.readByte();
                    switch (objType) {
                        case 1: { // OBJ_TYPE_OTHER_PLAYER
                            int objId = data.readInt();
                            String objName = data.readUTF();
                            byte race = data.readByte();
                            byte rank = data.readByte();
                            short charLevel = data.readShort();
                            short x = data.readShort();
                            short y = data.readShort();
                            int hp = data.readInt();
                            int maxHp = data.readInt();
                            int mp = data.readInt();
                            int maxMp = data.readInt();
                            // The two bytes read as race and rank go to the constructor and are
                            // then passed to setProfession and setGender in that order.
                            Actor actor = new Character(race, rank);
                            ((Character)actor).setProfession(race);
                            ((Character)actor).setGender(rank);
                            ((Character)actor).setLevel(charLevel);
                            ((Character)actor).setHp(hp);
                            ((Character)actor).setMaxHp(maxHp);
                            ((Character)actor).setMp(mp);
                            ((Character)actor).setMaxMp(maxMp);
                            // A player that arrives with hp 0 or less starts in action state 10;
                            // any other player starts in state 0.
                            if (((Character)actor).getHp() <= 0) {
                                ((Character)actor).setActionState((byte)10);
                            } else {
                                ((Character)actor).setActionState((byte)0);
                            }
                            // The actor is registered before the remaining fields are read, so a
                            // read failure after this point leaves a partly initialised Character
                            // in the list.
                            this.initObject(x, y, actor, objId, objName);
                            // A follower id of 0 or more creates a pet sprite at the actor's
                            // position. Any negative value clears the follower.
                            byte followerId = data.readByte();
                            if (followerId >= 0) {
                                ((Character)actor).follower = new DirectionalSprite(GameState.petAnimation, actor, x, y, (byte)0, (byte)1, (short)followerId);
                            } else {
                                ((Character)actor).follower = null;
                            }
                            // A mount id of -1 means no mount: resetMode runs unless the actor's
                            // state is 10. Any other id goes to chooseMode.
                            byte mountId = data.readByte();
                            AppUtils.logDebug(new StringBuffer().append("**********坐骑ID，图素编号***********=").append(mountId).toString());
                            // The state-10 guard matches the state given to players with hp 0 or
                            // less just above.
                            if (mountId == -1) {
                                if (((Character)actor).getState() != 10) {
                                    ((Character)actor).resetMode();
                                }
                            } else {
                                ((Character)actor).chooseMode(mountId);
                            }
                            ((Character)actor).setVisibility(data.readByte());
                            ((Character)actor).setPkStatus(data.readByte());
                            actor.setTitle(data.readUTF());
                            // The colour byte is shifted down by one, so a received 0 becomes -1
                            // and a received 3 becomes 2. The same shift is applied to every title
                            // colour in this method.
                            actor.setTitleColor((byte)(data.readByte() - 1));
                            ((Character)actor).initAnchors();
                            ((Character)actor).setFaceId(data.readByte());
                            ((Character)actor).setDirection(data.readByte());
                            // Returns rather than breaks. Either way the outer switch ends, so no
                            // other command branch runs.
                            return;
                        }
                        case 2: { // OBJ_TYPE_MONSTER
                            byte monType = data.readByte();
                            // A monster type of -1 selects the longer boss layout. Every other
                            // value is used as the MonsterBase type.
                            if (monType == -1) {
                                // boss
                                int objId = data.readInt();
                                String objName = data.readUTF();
                                short charLevel = data.readShort();
                                short x = data.readShort();
                                short y = data.readShort();
                                int hp = data.readInt();
                                int maxHp = data.readInt();
                                byte kind = data.readByte();
                                byte bossIndex = data.readByte();
                                byte phase = data.readByte();
                                // One byte in the boss layout is read and discarded to keep later
                                // fields aligned.
                                data.readByte();
                                String title = data.readUTF();
                                // The animation path is built from the boss index, so index 3
                                // loads "/special/boss3.ani". The result is stored in the static
                                // MonsterObject.sharedAnimation and then passed to the
                                // constructor.
                                MonsterObject.sharedAnimation = Animation.load(new StringBuffer().append("/special/boss").append(bossIndex).append(".ani").toString());
                                // Boss actors are MonsterObject, not MonsterBase. Other branches
                                // tell them apart through instanceof or getType() == 9.
                                Actor actor = new MonsterObject(MonsterObject.sharedAnimation, x, y, (byte)0, (byte)-1, (short)0);
                                ((MonsterObject)actor).setLevel(charLevel);
                                ((MonsterObject)actor).setHp(hp);
                                ((MonsterObject)actor).setMaxHp(maxHp);
                                // Bosses with hp above 0 keep whatever action state the
                                // constructor set. Only dead bosses are forced to state 10.
                                if (hp <= 0) {
                                    actor.setActionState((byte)10);
                                }
                                ((MonsterObject)actor).setTitle(title);
                                // Maps kind to a size class: 0 gives 5, 1 and 4 give 6, and 2, 3,
                                // 5 and 6 give 7. Any other kind leaves the size class unchanged.
                                switch (kind) {
                                    case 0:
                                        ((MonsterObject)actor).setSizeClass((byte)5);
                                        break;
                                    case 1:
                                    case 4:
                                        ((MonsterObject)actor).setSizeClass((byte)6);
                                        break;
                                    case 2:
                                    case 3:
                                    case 5:
                                    case 6:
                                        ((MonsterObject)actor).setSizeClass((byte)7);
                                        break;
                                    default:
                                        break;
                                }
                                ((MonsterObject)actor).phase = phase;
                                AppUtils.logDebug(new StringBuffer().append("RoleOtherPlayer-cmd-S_ADD_BOSS--ID=").append(objId).append("--Name=").append(objName).toString());
                                this.initObject(x, y, actor, objId, objName);
                                return;
                            }
                            // Non-boss layout. The monster type is consumed before the id, so the
                            // field order differs from the boss branch.
                            Actor actor = new MonsterBase(monType);
                            int objId = data.readInt();
                            String objName = data.readUTF();
                            ((MonsterBase)actor).setLevel(data.readShort());
                            short x = data.readShort();
                            short y = data.readShort();
                            int hp = data.readInt();
                            int maxHp = data.readInt();
                            ((MonsterBase)actor).setHp(hp);
                            ((MonsterBase)actor).setMaxHp(maxHp);
                            byte kind = data.readByte();
                            switch (kind) {
                                case 0:
                                    ((MonsterBase)actor).setSizeClass((byte)5);
                                    break;
                                case 1:
                                case 4:
                                    ((MonsterBase)actor).setSizeClass((byte)6);
                                    break;
                                case 2:
                                case 3:
                                case 5:
                                case 6:
                                    ((MonsterBase)actor).setSizeClass((byte)7);
                                    break;
                                default:
                                    break;
                            }
                            // This byte is only used in the debug log below, but it must still be
                            // read to keep the layout aligned.
                            byte number = data.readByte();
                            ((MonsterBase)actor).colorIndex = data.readByte();
                            if (hp <= 0) {
                                actor.setActionState((byte)10);
                            } else {
                                actor.setActionState((byte)0);
                            }
                            ((MonsterBase)actor).setVisibility(data.readByte());
                            AppUtils.logDebug(new StringBuffer().append("RoleOtherPlayer-cmd-S_ADD_MONSTER--ID=").append(objId).append("--Name=").append(objName).append("nu").append(number).toString());
                            // Unlike the player branch, registration happens before the title
                            // string is read, because the title comes last in this layout.
                            this.initObject(x, y, actor, objId, objName);
                            // The title is the final field of the monster layout.
                            String title = data.readUTF();
                            ((MonsterBase)actor).setTitle(title);
                            return;
                        }
                        case 3: { // OBJ_TYPE_NPC
                            // NPC layout: type, id, name, title, level, x, y, direction. An
                            // optional label string and an interactive flag follow after
                            // registration.
                            byte npcType = data.readByte();
                            Actor actor = new NpcObject(npcType);
                            int objId = data.readInt();
                            String objName = data.readUTF();
                            String title = data.readUTF();
                            ((NpcObject)actor).setLevel(data.readShort());
                            short x = data.readShort();
                            short y = data.readShort();
                            actor.setTitle(title);
                            byte direction = data.readByte();
                            ((NpcObject)actor).setDirection(direction);
                            ((NpcObject)actor).setSizeClass((byte)8);
                            AppUtils.logDebug(new StringBuffer().append("NPC  头像  ID").append(((MonsterBase)actor).getIconId()).toString());
                            actor.setActionState((byte)0);
                            this.initObject(x, y, actor, objId, objName);
                            String label = data.readUTF();
                            // Only a label that is non-blank after trimming gets a Tooltip (width
                            // argument 80). A blank or whitespace-only label leaves owner
                            // untouched.
                            if (label != null && !"".equals(label.trim())) {
                                ((NpcObject)actor).owner = new Tooltip((short)0, (short)0, (short)80, (short)0, (byte)6, null);
                                ((NpcObject)actor).owner.setText(label);
                            }
                            // Any non-zero byte makes the NPC interactive.
                            byte interactive = data.readByte();
                            ((NpcObject)actor).interactive = interactive != 0;
                            return;
                        }
                        case 4:
                        case 5:
                        case 6: {
                            // Types 4, 5 and 6 share one layout, and the type itself is passed to
                            // IconLabel so it can tell them apart.
                            IconLabel actor = new IconLabel(objType);
                            byte iconIndex = data.readByte();
                            actor.iconIndex = iconIndex;
                            int objId = data.readInt();
                            String objName = data.readUTF();
                            short x = data.readShort();
                            short y = data.readShort();
                            AppUtils.logDebug(new StringBuffer().append("RoleOtherPlayer-cmd-S_ADD_ORE--ID=").append(objId).append("--Name=").append(objName).toString());
                            this.initObject(x, y, actor, objId, objName);
                            return;
                        }
                        case 7: { // OBJ_TYPE_MAP
                            int objId = data.readInt();
                            short effectId = data.readShort();
                            short x = data.readShort();
                            short y = data.readShort();
                            byte flip = data.readByte();
                            // The effect id picks the animation from GameState.effectAnimation. A
                            // flip byte of exactly 1 mirrors it; any other value leaves it
                            // unflipped.
                            MapEffect actor = new MapEffect(GameState.effectAnimation, x, y, (byte)121, (byte)-1, effectId);
                            actor.flipped = (flip == 1);
                            AppUtils.logDebug(new StringBuffer().append("RoleOtherPlayer-cmd-OBJ_TYPE_MAP--ID=").append(objId).append("--effID=").append(effectId).toString());
                            // Map effects carry no name on the wire, so a fixed name string is
                            // passed to initObject.
                            this.initObject(x, y, actor, objId, "ditudonghua");
                            return;
                        }
                        case 10: {
                            // Door layout: id, door sub-type, name, x, y, then a delay byte in
                            // seconds.
                            DoorObject actor = new DoorObject(objType);
                            int objId = data.readInt();
                            byte doorSubType = data.readByte();
                            actor.setDoorType(doorSubType);
                            String objName = data.readUTF();
                            short x = data.readShort();
                            short y = data.readShort();
                            // The delay byte is converted to milliseconds, so 3 becomes 3000.
                            // openDelay is static, so each door packet overwrites the value for
                            // all DoorObject instances.
                            DoorObject.openDelay = data.readByte() * 1000;
                            AppUtils.logDebug(new StringBuffer().append("RoleOtherPlayer-cmd-S_ADD_ORE--ID=").append(objId).append("--Name=").append(objName).toString());
                            this.initObject(x, y, actor, objId, objName);
                            return;
                        }
                        case 11: {
                            PlainSprite actor = new PlainSprite(objType);
                            byte iconIndex = data.readByte();
                            actor.iconIndex = iconIndex;
                            int objId = data.readInt();
                            String objName = data.readUTF();
                            short x = data.readShort();
                            short y = data.readShort();
                            AppUtils.logDebug(new StringBuffer().append("RoleOtherPlayer-cmd-S_ADD_ORE--ID=").append(objId).append("--Name=").append(objName).toString());
                            this.initObject(x, y, actor, objId, objName);
                            return;
                        }
                        case 12: {
                            byte poseCode = data.readByte();
                            // Java's remainder keeps the dividend's sign, so poseCode 6 gives pose
                            // 2 and poseCode -1 gives -1. Only non-negative codes land in 0..3.
                            byte pose = (byte)(poseCode % 4);
                            int objId = data.readInt();
                            String label = data.readUTF();
                            String name = data.readUTF();
                            String title = data.readUTF();
                            short x = data.readShort();
                            short y = data.readShort();
                            // The statue's display name is the second string; the first is kept as
                            // label.
                            Actor actor = new Statue(x, y, (byte)121, (byte)-1, (short)pose);
                            this.initObject(x, y, actor, objId, name);
                            // The title and label are set after registration because initObject
                            // only assigns id, name and position.
                            actor.setTitle(title);
                            ((Statue)actor).label = label;
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case -2147221502: { // remove a visible object
                    // removeObject also clears the actor's effects, retargets if needed and drops
                    // it from the player's attackers.
                    int objId = data.readInt();
                    AppUtils.logDebug(new StringBuffer().append("S_DEL_VISIOBJECT=").append(objId).toString());
                    // Runs even for ids that are not in the list, so the attacker entry is still
                    // removed.
                    this.removeObject(objId);
                    break;
                }
                case -2147221501: { // update a visible object
                    // Update layouts differ by object type. Types other than 1, 2, 3, 10 and 12
                    // consume nothing further.
                    byte objType = data.readByte();
                    switch (objType) {
                        case 1: { // OBJ_TYPE_OTHER_PLAYER
                            // All five leading fields are read before the lookup, so a missing
                            // player still consumes them before returning.
                            int objId = data.readInt();
                            short x = data.readShort();
                            short y = data.readShort();
                            int hp = data.readInt();
                            int maxHp = data.readInt();
                            // The found actor is treated as an AnimatedSprite and later as a
                            // Character, so this type-1 update is only expected for player actors.
                            AnimatedSprite sprite = (AnimatedSprite)findObject(objId);
                            if (sprite == null) {
                                AppUtils.logDebug(new StringBuffer().append("**********NO Found OBJ_TYPE_OTHER_PLAYER S_PLAYER_UPD_MOVE***********=").append(objId).toString());
                                return;
                            }
                            WorldMap.getInstance();
                            // The y coordinate is passed to toTileX and x to toTileY. initObject
                            // and every move branch in this class use the same pairing, so spawns
                            // and moves land on the same grid.
                            short tileX = WorldMap.toTileX(y);
                            WorldMap.getInstance();
                            // moveTo returning true switches the sprite to action state 101. On
                            // false the action state is left as it was.
                            if (sprite.moveTo(tileX, WorldMap.toTileY(x))) {
                                sprite.setActionState((byte)101);
                            }
                            // The visibility byte sits between position and mp on the wire, so it
                            // is applied before the mp fields are read.
                            sprite.setVisibility(data.readByte());
                            int mp = data.readInt();
                            int maxMp = data.readInt();
                            sprite.setHp(hp);
                            sprite.setMaxHp(maxHp);
                            sprite.setMp(mp);
                            sprite.setMaxMp(maxMp);
                            ((Character)sprite).setPkStatus(data.readByte());
                            // The title string is followed by a colour byte shifted down by one
                            // and then a direction byte, read in that order.
                            sprite.setTitle(data.readUTF());
                            ((Character)sprite).setTitleColor((byte)(data.readByte() - 1));
                            ((Character)sprite).setDirection(data.readByte());
                            return;
                        }
                        case 2: { // OBJ_TYPE_MONSTER
                            int objId = data.readInt();
                            short x = data.readShort();
                            short y = data.readShort();
                            int hp = data.readInt();
                            int maxHp = data.readInt();
                            // This byte is applied with setVisibility and the string with setTitle
                            // on the found actor.
                            byte monCode = data.readByte();
                            String objName = data.readUTF();
                            Actor actor = findObject(objId);
                            if (actor != null) {
                                // AnimatedSprite is checked first. A MonsterObject reaches the
                                // second branch only when it is not also an AnimatedSprite.
                                if (actor instanceof AnimatedSprite) {
                                    AnimatedSprite sprite = (AnimatedSprite)actor;
                                    sprite.setHp(hp);
                                    sprite.setMaxHp(maxHp);
                                    sprite.setVisibility(monCode);
                                    sprite.setTitle(objName);
                                    WorldMap.getInstance();
                                    short tileX = WorldMap.toTileX(y);
                                    WorldMap.getInstance();
                                    if (sprite.moveTo(tileX, WorldMap.toTileY(x))) {
                                        sprite.setActionState((byte)101);
                                    }
                                    return;
                                }
                                // Monster moves use action state 1 instead of the 101 used for
                                // sprites.
                                if (actor instanceof MonsterObject) {
                                    MonsterObject monster = (MonsterObject)actor;
                                    monster.setHp(hp);
                                    monster.setMaxHp(maxHp);
                                    monster.setTitle(objName);
                                    WorldMap.getInstance();
                                    short tileX = WorldMap.toTileX(y);
                                    WorldMap.getInstance();
                                    if (monster.moveTo(tileX, WorldMap.toTileY(x))) {
                                        monster.setActionState((byte)1);
                                    }
                                    return;
                                }
                                AppUtils.logDebug("**********This object is not OBJ_TYPE_MONSTER S_PLAYER_UPD_MOVE***********");
                                return;
                            }
                            break;
                        }
                        case 3: { // OBJ_TYPE_NPC
                            // The id is read inline and the direction byte straight after, so both
                            // fields are consumed before the null check.
                            Actor actor = (AnimatedSprite)findObject(data.readInt());
                            // The title and name strings are read only when the NPC was found.
                            byte direction = data.readByte();
                            if (actor == null) {
                                AppUtils.logDebug("**********NO Found OBJ_TYPE_NPC S_PLAYER_UPD_MOVE***********");
                                return;
                            }
                            ((NpcObject)actor).setDirection(direction);
                            actor.setTitle(data.readUTF());
                            actor.setName(data.readUTF());
                            return;
                        }
                        case 10: {
                            // Only the id is read before the lookup. The door type byte is read
                            // only for a door that exists.
                            DoorObject door = (DoorObject)findObject(data.readInt());
                            if (door == null) {
                                AppUtils.logDebug("**********NO Found OBJ_TYPE_NPC S_PLAYER_UPD_MOVE***********");
                                return;
                            }
                            door.setDoorType(data.readByte());
                            break;
                        }
                        case 12: {
                            // A statue update carries id, pose code, name.
                            Statue statue = (Statue)findObject(data.readInt());
                            if (statue == null) {
                                AppUtils.logDebug("**********NO Found OBJ_TYPE_NPC S_PLAYER_UPD_MOVE*****statue.ani******");
                                return;
                            }
                            // Same modulo-4 pose rule as statue creation: a code of 5 gives frame
                            // 1.
                            byte pose = (byte)(data.readByte() % 4);
                            statue.setName(data.readUTF());
                            // The frame field is set first and then passed to setFrame, keeping
                            // the stored frame and the displayed frame equal.
                            statue.frame = pose; statue.setFrame(statue.frame);
                            return;
                        }
                        default:
                            break;
                    }
                    break;
                }
                case -2147221499: {
                    // The remap body is read only when the player is found. Otherwise it stays
                    // unread and the branch ends.
                    Character character = (Character)findObject(data.readInt());
                    if (character == null) {
                        AppUtils.logDebug("**********NO Found Player***********");
                        break;
                    }
                    // Slot and part lists are applied against the character's current profession.
                    readPartRemap(character, data);
                    break;
                }
                case -2147221497: { // hp change
                    // Fields are id, amount, change type and one extra byte, all read before the
                    // lookup.
                    int objId = data.readInt();
                    int amount = data.readInt();
                    byte changeType = data.readByte();
                    byte extra = data.readByte();
                    // Changes to any object other than the player refresh lastAttackTime, even
                    // when that object is not in the list.
                    if (objId != PlayerCharacter.getInstance().getId()) {
                        BattleManager.lastAttackTime = System.currentTimeMillis();
                    }
                    Actor actor = findObject(objId);
                    if (actor == null) {
                        AppUtils.logDebug("**********NO Found hp_change***********");
                        break;
                    }
                    // Packed as change type, a 0 placeholder, amount, extra. Both showHpChange
                    // calls receive this same layout.
                    int[] change = new int[4];
                    change[0] = changeType;
                    change[1] = 0;
                    change[2] = amount;
                    change[3] = extra;
                    // Type 9 actors are handled as MonsterObject. Every other type is cast to
                    // AnimatedSprite.
                    if (actor.getType() == 9) {
                        ((MonsterObject)actor).showHpChange(change);
                        return;
                    }
                    ((AnimatedSprite)actor).showHpChange(change);
                    break;
                }
                case -2147221496: { // revive (1) or death (0)
                    int objId = data.readInt();
                    // 1 revives the object and 0 kills it; any other value ends the command with
                    // no change.
                    byte alive = data.readByte();
                    // The player's own revival only resets its action state to 0 and never touches
                    // the target.
                    if (alive == 1) {
                        if (objId == PlayerCharacter.getInstance().getId()) {
                            PlayerCharacter.getInstance().setActionState((byte)0);
                            AppUtils.logDebug("*****************\u73a9\u5bb6\u81ea\u5df1\u590d\u6d3b*******************");
                            break;
                        }
                        Actor actor = findObject(objId);
                        if (actor == null) {
                            AppUtils.logDebug("**********NO Found \u73a9\u5bb6\u6b7b\u4ea1***********");
                            break;
                        }
                        actor.setActionState((byte)0);
                        // When the revived actor is the current target, the target falls back to
                        // the player, but only while the player's own state is not 10.
                        if (this.currentTarget == actor && PlayerCharacter.getInstance().getState() != 10) {
                            selectSelf();
                            AppUtils.logDebug("*****************\u88ab\u6253\u6d3b\u7269\u6b7b\u4ea1*******************");
                        }
                        break;
                    }
                    // Death of the player sets state 14 and removes effects attached to the player
                    // whose mode is not 1.
                    if (alive == 0) {
                        if (objId == PlayerCharacter.getInstance().getId()) {
                            PlayerCharacter.getInstance().setActionState((byte)14);
                            clearEffectsOn(PlayerCharacter.getInstance());
                            AppUtils.logDebug("*****************\u73a9\u5bb6\u81ea\u5df1\u6b7b\u4ea1*******************");
                            break;
                        }
                        // Another object's death removes it from the player's attackers before the
                        // lookup, so this happens even when the object is not found.
                        PlayerCharacter.getInstance().removeAttacker(objId);
                        Actor actor = findObject(objId);
                        if (actor == null) {
                            AppUtils.logDebug("**********NO Found \u73a9\u5bb6\u6b7b\u4ea1***********");
                            break;
                        }
                        actor.setActionState((byte)10);
                        if (this.currentTarget == actor && PlayerCharacter.getInstance().getState() != 10) {
                            selectSelf();
                            AppUtils.logDebug("*****************\u88ab\u6253\u6d3b\u7269\u6b7b\u4ea1*******************");
                        }
                        break;
                    }
                    // Reached only for values other than 0 and 1.
                    return;
                }
                case -2147221495: {
                    // The change type picks what happens: 1 plays a one-shot skill animation, 2
                    // sets or clears a pet, 3 sets or clears a mount.
                    int objId = data.readInt();
                    byte changeType = data.readByte();
                    byte value = data.readByte();
                    Character character = (Character)findObject(objId);
                    // Only Characters of type 1 are affected by GameState.playerEffectsOff, and it
                    // suppresses only change type 1. Pet and mount changes still apply.
                    boolean showEffect = true;
                    if (character != null) {
                        // With effects off, a type-1 character skips the animation, and change
                        // type 1 then matches neither of the later checks.
                        if (character.getType() == 1 && GameState.playerEffectsOff != 0) {
                            showEffect = false;
                        }
                        // The partner plays once because looping is set to false.
                        if (changeType == 1 && showEffect) {
                            character.partner = new ActorView(GameState.skillAnimation, character, (byte)120, (byte)1, (short)0);
                            character.partner.looping = false;
                            break;
                        }
                        // A value of 0 or more becomes the pet id at the character's current
                        // position. A negative value clears the pet.
                        if (changeType == 2) {
                            if (value >= 0) {
                                character.follower = new DirectionalSprite(GameState.petAnimation, character, character.x, character.y, (byte)0, (byte)1, (short)value);
                                break;
                            }
                            character.follower = null;
                            break;
                        }
                        // -1 resets the mount mode; any other value is passed to chooseMode.
                        if (changeType == 3) {
                            if (value == -1) {
                                character.resetMode();
                                break;
                            }
                            character.chooseMode(value);
                            break;
                        }
                    }
                    // Also reached when the character is not found.
                    return;
                }
                case -2147221494: {
                    // The effect id comes before the object id in this layout.
                    short effectId = data.readShort();
                    int objId = data.readInt();
                    byte effectType = data.readByte();
                    Actor actor = findObject(objId);
                    if (actor == null) {
                        AppUtils.logDebug("**********NO Found dier***********");
                        break;
                    }
                    // While playerEffectsOff is non-zero, effect packets for type-1 actors are
                    // ignored, including clear requests.
                    if (actor.getType() == 1 && GameState.playerEffectsOff != 0) {
                        return;
                    }
                    // Effect type 0 clears by effect id alone, whichever actor it was attached to.
                    if (effectType == 0) {
                        EffectManager.getInstance().clearEffect(effectId);
                        break;
                    }
                    // An existing effect is updated when updateEffect returns true. Otherwise a
                    // new ActorView with this type and id is added.
                    if (!EffectManager.getInstance().updateEffect(effectId, actor, effectType)) {
                        ActorView effect = new ActorView(GameState.skillAnimation, actor, (byte)120, effectType, effectId);
                        EffectManager.getInstance().addEffect(effect);
                        break;
                    }
                    return;
                }
                case -2147221493: { // attack
                    // Layout: attacker id, skill id, then the target id, which is read only for
                    // attackers other than the player.
                    int objId = data.readInt();
                    short skillId = data.readShort();
                    Actor attacker = findObject(objId);
                    // An unknown attacker ends the command before the target id is read.
                    if (attacker == null) {
                        AppUtils.logDebug("\u653b\u51fb\u8005\u4e3a\u7a7a===================================");
                        break;
                    }
                    // Attacks by the player are not replayed here, so the player's own animation
                    // is left to the caller that started it.
                    if (objId == PlayerCharacter.getInstance().getId()) {
                        AppUtils.logDebug("\u6ca1\u627e\u5230\u653b\u51fb\u7684\u6d3b\u7269=============================");
                        break;
                    }
                    if (objId != PlayerCharacter.getInstance().getId()) {
                        // Types 2 and 9 enter action state 2. Type 1 records the skill and enters
                        // state 4. Any other type keeps its state.
                        if (attacker.getType() != 2 && attacker.getType() != 9) {
                            if (attacker.getType() == 1) {
                                ((Character)attacker).setCurrentSkillId(skillId);
                                ((Character)attacker).setActionState((byte)4);
                            }
                        } else {
                            attacker.setActionState((byte)2);
                        }
                        // When the target is the player, the attacker's id is added to the
                        // player's attacker list.
                        int targetId = data.readInt();
                        if (targetId == PlayerCharacter.getInstance().getId()) {
                            PlayerCharacter.getInstance().addAttacker(objId);
                        }
                        break;
                    }
                    return;
                }
                case -2147221492: { // own character parameters
                    // Own-character stats: level, hp, max hp, mp, max mp, exp and max exp as
                    // longs, pk status, visibility.
                    short charLevel = data.readShort();
                    // The level-up animation plays only when a level was already known and the new
                    // one is higher: going from 10 to 11 plays it, while the first value after 0
                    // does not.
                    if (PlayerCharacter.getInstance().getLevel() != 0 && charLevel > PlayerCharacter.getInstance().getLevel()) {
                        PlayerCharacter.getInstance().partner = new ActorView(GameState.skillAnimation, PlayerCharacter.getInstance(), (byte)120, (byte)1, (short)0);
                        PlayerCharacter.getInstance().partner.looping = false;
                    }
                    // The level is stored after the comparison above, which needs the old value.
                    PlayerCharacter.getInstance().setLevel(charLevel);
                    PlayerCharacter.getInstance().setHp(data.readInt());
                    PlayerCharacter.getInstance().setMaxHp(data.readInt());
                    PlayerCharacter.getInstance().setMp(data.readInt());
                    PlayerCharacter.getInstance().setMaxMp(data.readInt());
                    PlayerCharacter.getInstance().setExp(data.readLong());
                    PlayerCharacter.getInstance().setMaxExp(data.readLong());
                    PlayerCharacter.getInstance().setPkStatus(data.readByte());
                    PlayerCharacter.getInstance().setVisibility(data.readByte());
                    AppUtils.logDebug(new StringBuffer().append("\u5f53\u524d\u7ecf\u9a8c=====").append(PlayerCharacter.getInstance().getExp()).toString());
                    AppUtils.logDebug(new StringBuffer().append("\u5347\u7ea7\u6240\u9700\u7ecf\u9a8c=====").append(PlayerCharacter.getInstance().getMaxExp()).toString());
                    AppUtils.logDebug("*****************\u5b9e\u65f6\u66f4\u65b0\u4eba\u7269\u53c2\u6570\u6570\u636e*******************");
                    break;
                }
                case -2147221490: { // buff change
                    // An unknown actor ends the command with the buff fields unread.
                    Actor actor = findObject(data.readInt());
                    if (actor == null) {
                        AppUtils.logDebug("**********NO Found BUFF_change***********");
                        break;
                    }
                    // Type 9 actors read 12 buff ids, a speed percent, an interval byte and two
                    // bytes that are discarded.
                    if (actor.getType() == 9) {
                        // Exactly 12 shorts are read, so the buffIds arrays must hold at least 12
                        // entries.
                        for (int i = 0; i < 12; i++) {
                            ((MonsterObject)actor).buffIds[i] = data.readShort();
                        }
                        // Speed percent maps to a row: 0 gives 5, 25 gives 1, 50 gives 2, 100
                        // gives 0, 150 gives 3, 200 gives 4. Any other percent leaves speedRow
                        // unchanged.
                        short speedPercent = data.readShort();
                        switch (speedPercent) {
                            case 0:
                                actor.speedRow = 5;
                                break;
                            case 25:
                                actor.speedRow = 1;
                                break;
                            case 50:
                                actor.speedRow = 2;
                                break;
                            case 100:
                                actor.speedRow = 0;
                                break;
                            case 150:
                                actor.speedRow = 3;
                                break;
                            case 200:
                                actor.speedRow = 4;
                                break;
                            default:
                                break;
                        }
                        ((MonsterObject)actor).interval = data.readByte();
                        // These two bytes are skipped so the monster layout has the same length as
                        // the sprite layout below.
                        data.readByte();
                        data.readByte();
                        break;
                    }
                    // Sprites store the four trailing bytes as locked, stunned, silenced and
                    // itemsBanned in that order.
                    if (actor instanceof AnimatedSprite) {
                        for (int i = 0; i < 12; i++) {
                            ((AnimatedSprite)actor).buffIds[i] = data.readShort();
                        }
                        short speedPercent = data.readShort();
                        switch (speedPercent) {
                            case 0:
                                actor.speedRow = 5;
                                break;
                            case 25:
                                actor.speedRow = 1;
                                break;
                            case 50:
                                actor.speedRow = 2;
                                break;
                            case 100:
                                actor.speedRow = 0;
                                break;
                            case 150:
                                actor.speedRow = 3;
                                break;
                            case 200:
                                actor.speedRow = 4;
                                break;
                            default:
                                break;
                        }
                        ((AnimatedSprite)actor).locked = data.readByte();
                        ((AnimatedSprite)actor).stunned = data.readByte();
                        ((AnimatedSprite)actor).silenced = data.readByte();
                        ((AnimatedSprite)actor).itemsBanned = data.readByte();
                        break;
                    }
                    // An actor that is neither type 9 nor an AnimatedSprite returns with its buff
                    // fields unread.
                    return;
                }
                case -2147221489: {
                    // The lookup uses the received id, but the removal below uses a different id
                    // derived from it.
                    int objId = data.readInt();
                    Actor actor = findObject(objId);
                    if (actor != null) {
                        // The id removed is objId - 16777216 + 134217728, so 16777221 becomes
                        // 134217733. If no entry has that id, only the attacker cleanup in
                        // removeObject takes effect.
                        this.removeObject(objId - 16777216 + 134217728);
                        break;
                    }
                    return;
                }
                case -2147221488: { // add own character to the visible list
                    // Id, name, profession and gender are set first, because loadLayers and
                    // loadParts below read profession and gender back.
                    PlayerCharacter.getInstance().setId(data.readInt());
                    PlayerCharacter.getInstance().setName(data.readUTF());
                    PlayerCharacter.getInstance().setProfession(data.readByte());
                    PlayerCharacter.getInstance().setGender(data.readByte());
                    short x = data.readShort();
                    short y = data.readShort();
                    AppUtils.logDebug(new StringBuffer().append("Player ADD加玩家自己到可见列表 --ID=").append(PlayerCharacter.getInstance().getId()).append("--x=").append(x).append("--y=").append(y).toString());
                    // Both the live position and playerX and playerY receive the spawn point.
                    PlayerCharacter.getInstance().x = x;
                    PlayerCharacter.getInstance().playerX = x;
                    PlayerCharacter.getInstance().y = y;
                    PlayerCharacter.getInstance().playerY = y;
                    PlayerCharacter.getInstance().initAnchors();
                    PlayerCharacter.getInstance().interactive = false;
                    Actor self = PlayerCharacter.getInstance();
                    WorldMap.getInstance();
                    short tileX = WorldMap.toTileX(y);
                    WorldMap.getInstance();
                    // Tile position uses the same y-to-tileX and x-to-tileY pairing as initObject.
                    self.setTilePosition(tileX, WorldMap.toTileY(x));
                    PlayerCharacter.getInstance().setHp(data.readInt());
                    PlayerCharacter.getInstance().setMaxHp(data.readInt());
                    PlayerCharacter.getInstance().setLevel(data.readShort());
                    // Layers and parts are loaded for the profession and gender set at the start
                    // of this branch.
                    PlayerCharacter.getInstance().loadLayers(PlayerCharacter.getInstance().getProfession(), PlayerCharacter.getInstance().getGender());
                    PlayerCharacter.getInstance().loadParts(PlayerCharacter.getInstance().getProfession(), PlayerCharacter.getInstance().getGender());
                    PlayerCharacter.getInstance().setMountMode((byte)0);
                    // true marks the player as the target without calling setMarker and puts it in
                    // state 10. false goes through selectSelf, which marks the player, and resets
                    // state, sub-state and animation.
                    if (data.readBoolean()) {
                        if (this.currentTarget != null) {
                            this.currentTarget.view = null;
                        }
                        this.currentTarget = PlayerCharacter.getInstance();
                        PlayerCharacter.getInstance().setActionState((byte)10);
                    } else {
                        // This path also clears the old target's view, through selectSelf.
                        this.selectSelf();
                        PlayerCharacter.getInstance().setActionState((byte)0);
                        PlayerCharacter.getInstance().setSubState((byte)3);
                        PlayerCharacter.getInstance().setAnimation((byte)0);
                    }
                    // addObject ignores the player if it is already listed, so repeated spawn
                    // packets keep a single entry.
                    this.addObject(PlayerCharacter.getInstance());
                    // Any non-zero game mode is forced back to 0 when the player is placed.
                    if (GameState.mode != 0) {
                        GameState.setMode((byte)0);
                    }
                    AppUtils.logDebug(new StringBuffer().append("Player WP --=").append(PlayerCharacter.getInstance().getProfession()).toString());
                    // A pet id of 0 or more attaches a follower at the player's current position.
                    // A negative id clears it.
                    byte followerId = data.readByte();
                    if (followerId >= 0) {
                        PlayerCharacter.getInstance().follower = new DirectionalSprite(GameState.petAnimation, PlayerCharacter.getInstance(), PlayerCharacter.getInstance().x, PlayerCharacter.getInstance().y, (byte)0, (byte)1, (short)followerId);
                    } else {
                        PlayerCharacter.getInstance().follower = null;
                    }
                    // Mount id -1 resets the mount unless the player is in state 10, as set on the
                    // true path above.
                    byte mountId = data.readByte();
                    if (mountId == -1) {
                        if (PlayerCharacter.getInstance().getState() != 10) {
                            PlayerCharacter.getInstance().resetMode();
                        }
                    } else {
                        PlayerCharacter.getInstance().chooseMode(mountId);
                    }
                    PlayerCharacter.getInstance().setTitle(data.readUTF());
                    PlayerCharacter.getInstance().setTitleColor((byte)(data.readByte() - 1));
                    PlayerCharacter.getInstance().setFaceId(data.readByte());
                    PlayerCharacter.getInstance().setDirection(data.readByte());
                    // Stage and destination close the layout, in the same order as the stage
                    // command further below.
                    PlayerCharacter.getInstance().setStage(data.readByte());
                    PlayerCharacter.getInstance().setDestX(data.readShort());
                    PlayerCharacter.getInstance().setDestY(data.readShort());
                    break;
                }
                // Both commands carry only a title string and a colour byte, applied to the player
                // with the usual minus-one shift.
                case -2147221486:
                case -2147221465:
                    PlayerCharacter.getInstance().setTitle(data.readUTF());
                    PlayerCharacter.getInstance().setTitleColor((byte)(data.readByte() - 1));
                    break;
                case -2147221467: {
                    // 0 sets pk mode 2 and any other value sets 0, so this command can only pick
                    // between those two modes.
                    byte value = data.readByte();
                    if (value == 0) {
                        PlayerCharacter.getInstance().setPkMode((byte)2);
                        break;
                    }
                    PlayerCharacter.getInstance().setPkMode((byte)0);
                    break;
                }
                case -2147221466:
                    // Unlike the previous command, this one stores the received byte directly.
                    PlayerCharacter.getInstance().setPkMode(data.readByte());
                    break;
                case -2147221464:
                    PlayerCharacter.getInstance().setStance(data.readByte());
                    break;
                case -2147221463: // position
                case -2147221462: // hp / mp
                case -2147221461: // title
                case -2147221460: { // kind / base
                    // All four commands share an object type byte and an id. cmd then selects
                    // which fields follow.
                    byte objType = data.readByte();
                    int objId = data.readInt();
                    // Type 1 is handled as a Character and returns inside the switch. Type 2
                    // breaks out to the generic handling below. Every other type returns with the
                    // rest unread.
                    switch (objType) {
                        case 1: {
                            Character character = (Character)findObject(objId);
                            if (character == null) {
                                AppUtils.logDebug(new StringBuffer().append("**********NO Found OBJ_TYPE_OTHER_PLAYER S_PLAYER_UPD_MOVE***********=").append(objId).toString());
                                return;
                            }
                            // Each case reads only its own fields and returns, so none falls
                            // through into the generic monster path.
                            switch (cmd) {
                                case -2147221463: {
                                    short x = data.readShort();
                                    short y = data.readShort();
                                    WorldMap.getInstance();
                                    short tileX = WorldMap.toTileX(y);
                                    WorldMap.getInstance();
                                    if (character.moveTo(tileX, WorldMap.toTileY(x))) {
                                        character.setActionState((byte)101);
                                    }
                                    return;
                                }
                                case -2147221462: {
                                    int hp = data.readInt();
                                    int maxHp = data.readInt();
                                    int mp = data.readInt();
                                    int maxMp = data.readInt();
                                    character.setHp(hp);
                                    character.setMaxHp(maxHp);
                                    character.setMp(mp);
                                    character.setMaxMp(maxMp);
                                    return;
                                }
                                case -2147221461:
                                    character.setTitle(data.readUTF());
                                    character.setTitleColor((byte)(data.readByte() - 1));
                                    return;
                                case -2147221460:
                                    character.setVisibility(data.readByte());
                                    character.setPkStatus(data.readByte());
                                    return;
                                default:
                                    return;
                            }
                        }
                        // Monsters continue to the lookup below. When the id is not found, the
                        // command ends with its fields unread.
                        case 2:
                            break;
                        default:
                            return;
                    }
                    // For monsters, AnimatedSprite is checked before MonsterObject in every case,
                    // in the same order as the monster update command.
                    Actor actor = findObject(objId);
                    if (actor != null) {
                        switch (cmd) {
                            case -2147221463: {
                                short x = data.readShort();
                                short y = data.readShort();
                                if (actor instanceof AnimatedSprite) {
                                    AnimatedSprite sprite = (AnimatedSprite)actor;
                                    WorldMap.getInstance();
                                    short tileX = WorldMap.toTileX(y);
                                    WorldMap.getInstance();
                                    if (sprite.moveTo(tileX, WorldMap.toTileY(x))) {
                                        sprite.setActionState((byte)101);
                                    }
                                    return;
                                }
                                if (actor instanceof MonsterObject) {
                                    MonsterObject monster = (MonsterObject)actor;
                                    WorldMap.getInstance();
                                    short tileX = WorldMap.toTileX(y);
                                    WorldMap.getInstance();
                                    if (monster.moveTo(tileX, WorldMap.toTileY(x))) {
                                        monster.setActionState((byte)1);
                                    }
                                    return;
                                }
                                AppUtils.logDebug("**********This object is not OBJ_TYPE_MONSTER S_PLAYER_UPD_MOVE***********");
                                return;
                            }
                            case -2147221462: {
                                int hp = data.readInt();
                                int maxHp = data.readInt();
                                if (actor instanceof AnimatedSprite) {
                                    ((AnimatedSprite)actor).setHp(hp);
                                    ((AnimatedSprite)actor).setMaxHp(maxHp);
                                    return;
                                }
                                if (actor instanceof MonsterObject) {
                                    ((MonsterObject)actor).setHp(hp);
                                    ((MonsterObject)actor).setMaxHp(maxHp);
                                    return;
                                }
                                AppUtils.logDebug("**********This object is not OBJ_TYPE_MONSTER S_PLAYER_UPD_MOVE***********");
                                return;
                            }
                            // Monster title updates are accepted but nothing is read or changed.
                            case -2147221461:
                                return;
                            // Only sprites apply the byte as visibility. A MonsterObject returns
                            // unchanged, and any other actor is only logged.
                            case -2147221460: {
                                byte kind = data.readByte();
                                if (actor instanceof AnimatedSprite) {
                                    ((AnimatedSprite)actor).setVisibility(kind);
                                    return;
                                }
                                // The byte has already been consumed, so returning here does not
                                // misalign anything.
                                if (actor instanceof MonsterObject) {
                                    return;
                                }
                                AppUtils.logDebug("**********This object is not OBJ_TYPE_MONSTER S_PLAYER_UPD_MOVE***********");
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    break;
                }
                case -2147221459: {
                    // Same flow as the part-remap command above, but the lists are applied through
                    // remapAltParts.
                    Character character = (Character)findObject(data.readInt());
                    if (character == null) {
                        AppUtils.logDebug("**********NO Found Player***********");
                        break;
                    }
                    readAltPartRemap(character, data);
                    break;
                }
                case -2147221458: { // door open state
                    // A missing actor ends the command without reading the state byte.
                    Actor actor = findObject(data.readInt());
                    if (actor == null) {
                        AppUtils.logDebug("**********NO Found BUFF_change***********");
                        break;
                    }
                    // Only type 10 actors read a state byte. Other types return with it unread.
                    if (actor.getType() == 10) {
                        ((DoorObject)actor).setOpenState(data.readByte());
                        // Open state 1 puts the player in action state 9. Any other state zeroes
                        // collectCount and returns the player to state 0.
                        if (((DoorObject)actor).getOpenState() == 1) {
                            PlayerCharacter.getInstance().setActionState((byte)9);
                            break;
                        }
                        // collectCount is zeroed before the state change, so the player's count
                        // starts from 0 the next time.
                        PlayerCharacter.getInstance().collectCount = 0;
                        PlayerCharacter.getInstance().setActionState((byte)0);
                    }
                    // Reached only for non-door actors; a door ends through break or falls out of
                    // this if.
                    return;
                }
                case -2147221456:
                    PlayerCharacter.getInstance().setStage(data.readByte());
                    PlayerCharacter.getInstance().setDestX(data.readShort());
                    PlayerCharacter.getInstance().setDestY(data.readShort());
                    break;
                case -2147221455:
                    PlayerCharacter.getInstance().setAutoFight(false);
                    break;
                case -2147221452:
                    PlayerCharacter.getInstance().setAutoFight(true);
                    break;
                case -2147221449: {
                    // Each list is prefixed by a byte count. A negative count throws
                    // NegativeArraySizeException, which the catch below prints, and the panel is
                    // not shown.
                    String[] pets = new String[data.readByte()];
                    for (int i = 0; i < pets.length; i++) {
                        pets[i] = data.readUTF();
                    }
                    // The second list is read only after the first has been read in full.
                    String[] maps = new String[data.readByte()];
                    for (int i = 0; i < maps.length; i++) {
                        maps[i] = data.readUTF();
                    }
                    String[] nearby = new String[data.readByte()];
                    for (int i = 0; i < nearby.length; i++) {
                        nearby[i] = data.readUTF();
                    }
                    // All three lists are passed together once the whole packet has been read.
                    AutoHangSettings.getInstance().showPanel(pets, maps, nearby);
                    break;
                }
                case -2147221448:
                    // Replaces the static Actor.names array outright. A count of 0 leaves an empty
                    // array.
                    Actor.names = new String[data.readByte()];
                    for (int i = 0; i < Actor.names.length; i++) {
                        Actor.names[i] = data.readUTF();
                    }
                    break;
                case -2147221447:
                    // Same count-prefixed layout as names, but with int entries stored in
                    // Actor.ids.
                    Actor.ids = new int[data.readByte()];
                    for (int i = 0; i < Actor.ids.length; i++) {
                        Actor.ids[i] = data.readInt();
                    }
                    break;
                // Unknown commands consume nothing beyond the command code.
                default:
                    return;
            }
        }
        catch (Exception e) {
            // Only the stack trace is printed. Objects and fields already changed by the failing
            // packet keep those changes.
            e.printStackTrace();
        }
    }
    
    /**
     * Removes every effect aimed at the actor, matched by id, except those whose mode is 1. The
     * player's death packet and removeObject both use it.
     */
    private static void clearEffectsOn(Actor actor) {
        ActorView effect;
        // Walks backwards so that removing index i does not shift the entries still to be visited.
        for (int i = EffectManager.getInstance().getEffects().size() - 1; i >= 0; i--) {
            effect = (ActorView)EffectManager.getInstance().getEffects().elementAt(i);
            // An effect with mode 1 survives even when its target is the actor being cleared.
            if (effect.target.getId() == actor.getId() && EffectManager.getInstance().getEffects().elementAt(i) instanceof ActorView && ((ActorView)EffectManager.getInstance().getEffects().elementAt(i)).mode != 1) {
                EffectManager.getInstance().removeEffect((ActorView)EffectManager.getInstance().getEffects().elementAt(i));
            }
        }
    }
    
    /**
     * Recomputes the marker style of the current target: 0 when it counts as friendly or neutral
     * and 1 when it counts as hostile, based on its type, the player's pk mode and the target's pk
     * status.
     */
    public final void updateTargetState() {
        // The view is cleared first. The team check below treats a still-null view as "no teammate
        // matched".
        this.currentTarget.view = null;
        // Types 2 and 9 use pk mode and targetability, type 1 uses team membership or pk status,
        // and every other type gets style 0.
        switch (this.currentTarget.getType()) {
            case 2: // OBJ_TYPE_MONSTER
            case 9: {
                // In pk mode 0, a targetable monster gets style 0 and an untargetable one gets 1.
                // In any other pk mode, monsters get style 1.
                if (PlayerCharacter.getInstance().getPkMode() == 0) {
                    if (this.currentTarget.isTargetable()) {
                        this.currentTarget.setMarker(BattleManager.getInstance().currentTarget, (byte)0);
                    } else {
                        this.currentTarget.setMarker(BattleManager.getInstance().currentTarget, (byte)1);
                    }
                } else {
                    this.currentTarget.setMarker(BattleManager.getInstance().currentTarget, (byte)1);
                }
                break;
            }
            // Each pk-mode case below returns itself, so no case falls through into the default
            // type branch.
            case 1: { // OBJ_TYPE_OTHER_PLAYER
                switch (PlayerCharacter.getInstance().getPkMode()) {
                    case 1:
                        // Without a team, every other player is styled 1 in pk mode 1.
                        if (TeamPanel.members != null) {
                            for (int i = 0; i < TeamPanel.members.length; i++) {
                                if (this.currentTarget.getId() == TeamPanel.members[i].getId()) {
                                    this.currentTarget.setMarker(BattleManager.getInstance().currentTarget, (byte)0);
                                    break;
                                }
                            }
                            // Style 1 is applied when the view is still null after the member
                            // scan.
                            if (this.currentTarget.view == null) {
                                this.currentTarget.setMarker(BattleManager.getInstance().currentTarget, (byte)1);
                            }
                        } else {
                            this.currentTarget.setMarker(BattleManager.getInstance().currentTarget, (byte)1);
                        }
                        return;
                    case 2: {
                        // In pk mode 2, any target pk status other than 0 gives style 1, and
                        // status 0 gives 0.
                        if (((Character)this.currentTarget).getPkStatus() != 0) {
                            BattleManager.getInstance().currentTarget.setMarker(BattleManager.getInstance().currentTarget, (byte)1);
                            return;
                        }
                        BattleManager.getInstance().currentTarget.setMarker(BattleManager.getInstance().currentTarget, (byte)0);
                        return;
                    }
                    case 3: {
                        // In pk mode 3, only target pk status 3 gives style 1.
                        if (((Character)this.currentTarget).getPkStatus() == 3) {
                            BattleManager.getInstance().currentTarget.setMarker(BattleManager.getInstance().currentTarget, (byte)1);
                            return;
                        }
                        BattleManager.getInstance().currentTarget.setMarker(BattleManager.getInstance().currentTarget, (byte)0);
                        return;
                    }
                    // Pk modes 0 and any unlisted mode style other players 0.
                    default:
                        BattleManager.getInstance().currentTarget.setMarker(BattleManager.getInstance().currentTarget, (byte)0);
                        return;
                }
            }
            // Types other than 1, 2 and 9 are always styled 0.
            default: {
                BattleManager.getInstance().currentTarget.setMarker(BattleManager.getInstance().currentTarget, (byte)0);
                break;
            }
        }
    }
    
    /**
     * Shared registration step for every object the add command creates: id, name, pixel position,
     * tile position, then insertion into objects.
     */
    public final void initObject(short x, short y, Actor actor, int id, String name) {
        actor.setId(id);
        actor.setName(name);
        actor.x = x;
        actor.y = y;
        WorldMap.getInstance();
        // y goes to toTileX and x to toTileY, the same pairing used for every later move.
        short tileX = WorldMap.toTileX(y);
        WorldMap.getInstance();
        actor.setTilePosition(tileX, WorldMap.toTileY(x));
        // Insertion comes last, so an actor is listed only after its id and position are set.
        this.addObject(actor);
    }
    
    /**
     * Layout: a count byte, then per entry a slot byte, a part-count byte and that many shorts.
     * With count 1, slot 2 and two parts 7 and 9, slots is {2} and newParts is {{7, 9}}.
     */
    private static void readPartRemap(Character character, DataBuffer data) {
        byte count;
        // A negative count throws NegativeArraySizeException, which handlePacket's catch prints,
        // and nothing is remapped.
        byte[] slots = new byte[(count = data.readByte())];
        short[][] newParts = new short[count][];
        for (byte j = 0; j < count; j++) {
            slots[j] = data.readByte();
            byte partCount = data.readByte();
            // Rows can differ in length, since each entry has its own part count.
            newParts[j] = new short[partCount];
            for (byte k = 0; k < partCount; k++) {
                newParts[j][k] = data.readShort();
            }
        }
        // Applied against the character's current profession.
        character.remapParts(character.getProfession(), slots, newParts);
    }
    
    /**
     * Reads the same layout as readPartRemap and passes the result to remapAltParts.
     */
    private static void readAltPartRemap(Character character, DataBuffer data) {
        byte count;
        byte[] slots = new byte[(count = data.readByte())];
        short[][] newParts = new short[count][];
        for (byte j = 0; j < count; j++) {
            slots[j] = data.readByte();
            byte partCount = data.readByte();
            newParts[j] = new short[partCount];
            for (byte k = 0; k < partCount; k++) {
                newParts[j][k] = data.readShort();
            }
        }
        // Only the remap target differs from readPartRemap.
        character.remapAltParts(character.getProfession(), slots, newParts);
    }
    
    /**
     * Returns null when no entry has the id. Lookups are by id only, not by actor type.
     */
    private Actor findObject(int id) {
        // Searches from the end, so if two entries share an id, the one at the higher index is
        // returned.
        for (int i = this.objects.length - 1; i >= 0; i--) {
            if (this.objects[i].getId() == id) {
                return this.objects[i];
            }
        }
        return null;
    }
    
    /**
     * Removes at most one entry with the id. Before removal it clears that actor's effects and, if
     * it is the current target, retargets to the player.
     */
    public final int removeObject(int id) {
        for (int i = this.objects.length - 1; i >= 0; i--) {
            if (this.objects[i].getId() == id) {
                BattleManager.clearEffectsOn(this.objects[i]);
                // Retargeting happens before the actor leaves the array, while the old target is
                // still listed.
                if (this.currentTarget != null && this.currentTarget.getId() == id) {
                    this.selectSelf();
                }
                // The array is replaced without index i, and the loop stops, so any later
                // duplicate of the id stays in the list.
                objects = AppUtils.removeActor(this.objects, i);
                break;
            }
        }
        // Runs whether or not an entry was found, so the id always leaves the player's attacker
        // list.
        PlayerCharacter.getInstance().removeAttacker(id);
        // Always -1; the returned value does not tell callers whether anything was removed.
        return -1;
    }
    
    /**
     * Empties both arrays and drops the target. lastAttackTime and the singleton itself keep their
     * values.
     */
    public final void reset() {
        this.objects = new Actor[0];
        this.previousObjects = new Actor[0];
        // With the target null, the next refreshObjects retargets to the player through
        // selectSelf.
        this.currentTarget = null;
    }
}

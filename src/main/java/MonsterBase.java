import javax.microedition.lcdui.Graphics;

/**
 * A monster (object type 2), and the base of the NPCs. Its look is the action table of its type
 * (actions: idle 0-2, walk 3-5, attack 6-8, dead 9, each a list of global frame numbers drawn from
 * Character's part images), sent by the server for the types of the current map (3/2).
 */
public class MonsterBase extends AnimatedSprite {

    // action tables and portrait icons of the monster and NPC types of the map, by type
    private static AnimationData[] typeFrames = new AnimationData[0];
    private static short[] typeIcons = new short[0];
    // the look of a type the server sent no table for: ten actions of frame 0
    private static final AnimationData plainFrames = new AnimationData();

    static {
        // Ten actions, each a single frame 0.
        plainFrames.actionFrames = new short[10][1];
    }

    public byte type;

    public MonsterBase(byte type) {
        this.type = type;
        this.kind = 2;
        this.width = 32;
        this.height = 48;
        // Types out of range or without a table use the plain look. The table is picked here, so
        // later tables do not change monsters that already exist.
        this.animSet = type >= 0 && type < typeFrames.length && typeFrames[type] != null ? typeFrames[type] : plainFrames;
    }

    // 3/2: byte n; n x { byte type; short icon; short A; A x { byte k; k x short frame } }
    public static void readFrom(DataBuffer in) {
        byte count = in.readByte();
        AnimationData[] frames = new AnimationData[0];
        short[] icons = new short[0];
        for (int i = 0; i < count; i++) {
            byte type = in.readByte();
            // The arrays grow to type + 1. Gaps get icon -1 and a null table, which the
            // constructor treats as no table.
            if (type >= frames.length) {
                AnimationData[] grownFrames = new AnimationData[type + 1];
                System.arraycopy(frames, 0, grownFrames, 0, frames.length);
                frames = grownFrames;
                short[] grownIcons = new short[type + 1];
                System.arraycopy(icons, 0, grownIcons, 0, icons.length);
                for (int j = icons.length; j < grownIcons.length; j++) {
                    grownIcons[j] = -1;
                }
                icons = grownIcons;
            }
            icons[type] = in.readShort();
            AnimationData data = new AnimationData();
            data.actionFrames = new short[in.readShort()][];
            for (int a = 0; a < data.actionFrames.length; a++) {
                data.actionFrames[a] = new short[in.readByte()];
                for (int k = 0; k < data.actionFrames[a].length; k++) {
                    data.actionFrames[a][k] = in.readShort();
                }
            }
            frames[type] = data;
        }
        // The tables are replaced only after the whole message is read. Types missing from it lose
        // their table and icon.
        typeFrames = frames;
        typeIcons = icons;
    }

    public final short getIconId() {
        // -1 means no icon.
        if (this.type >= 0 && this.type < typeIcons.length) {
            return typeIcons[this.type];
        }
        return -1;
    }

    public void paint(Graphics g, int sx, int sy) {
        // The shadow is centred on the foot point, 3 px higher.
        AppUtils.drawImageTiled(g, GameState.shadowImage, sx - GameState.shadowImage.getWidth() / 2, sy - GameState.shadowImage.getHeight() / 2 - 3, GameState.shadowImage.getWidth(), GameState.shadowImage.getHeight(), 0);
        this.drawBase(g, sx, sy);
        // A frame index past the action's list, or no part images, draws only the shadow and base.
        if (this.animSet.actionFrames[this.actionId].length > this.frameIndex && Character.frameImages != null) {
            short frame = this.animSet.actionFrames[this.actionId][this.frameIndex];
            if (frame >= 0 && frame < Character.frameImages.length) {
                // Frames flagged 1 share the image given by frameImageIndex; other frames use
                // their own index.
                short image = Character.frameFlags[frame] == 1 ? Character.frameImageIndex[frame] : frame;
                this.drawAligned(g, this.flipped, sx, sy, frame, Character.frameImages[image], 0);
            }
        }
    }

    public Actor copy() {
        // The copy takes its table from the current type tables, not from this monster.
        MonsterBase copy = new MonsterBase(this.type);
        copy.x = this.x;
        copy.y = this.y;
        copy.width = this.width;
        copy.height = this.height;
        copy.colorIndex = this.colorIndex;
        copy.setName(this.getName());
        copy.setTitle(this.getTitle());
        return copy;
    }
}

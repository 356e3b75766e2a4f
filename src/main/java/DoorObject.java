import javax.microedition.lcdui.Graphics;

/**
 * A door (object type 10): a spot on the map the player opens (0x4002E) while a progress bar
 * runs for openDelay milliseconds. Its look is the map's; the object draws its marker and name.
 */
public final class DoorObject extends Actor {

    // milliseconds the doors of the map take to open (the add packet sends seconds)
    public static int openDelay = 0;
    private byte doorType = 0;
    private byte openState = 0;

    public DoorObject(byte kind) {
        this.kind = kind;
        this.width = 32;
        this.height = 32;
    }

    public final void setDoorType(byte doorType) {
        this.doorType = doorType;
    }

    public final void setOpenState(byte openState) {
        this.openState = openState;
    }

    public final byte getOpenState() {
        return this.openState;
    }

    public final void paint(Graphics g, int sx, int sy) {
        this.drawBase(g, sx, sy);
    }

    public final void drawLabel(Graphics g) {
        short sx = (short) (this.x - WorldMap.viewX);
        short sy = (short) (this.y - WorldMap.viewY - this.height - Actor.lineSpacing);
        AppUtils.drawShadowText(g, this.getName(), sx - (AppUtils.smallTextWidth(this.getName()) >> 1), sy - 12, 0xff0000, 0xffcc00, 0);
    }

    public final void drawEffects(Graphics g, int sx, int sy) {
    }

    public final Actor copy() {
        DoorObject copy = new DoorObject(this.kind);
        copy.x = this.x;
        copy.y = this.y;
        copy.setDoorType(this.doorType);
        copy.setName(this.getName());
        return copy;
    }
}

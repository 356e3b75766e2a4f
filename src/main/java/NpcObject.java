/*
 * Creates an NPC actor on MonsterBase with kind 3 and a 24 by 60 box. copy makes a new one of the
 * same type at the same position, keeping the action id but restarting at frame 0. update and
 * paint defer to the base class.
 */
import javax.microedition.lcdui.Graphics;

public final class NpcObject extends MonsterBase {

	byte markIndex = 0x1;
	byte bobOffset = 0x0;
	byte bobDirection = 0x0;
	public Tooltip owner = null;

	public NpcObject(byte type) {
		super(type);

		kind = 3;
		width = 24;
		height = 60;
	}

	public final Actor copy() {

		NpcObject npc = new NpcObject(type);
		npc.x = x; npc.y = y;
		npc.labelOffset = labelOffset;
		npc.frameIndex = 0;
		npc.setActionState((byte) 0);
		npc.setAnimation((byte) actionId);
		return npc;
	}

	public final void update() {

		super.update();
	}

	public final void paint(Graphics g, int sx, int sy) {

		super.paint(g, sx, sy);
	}
}

import javax.microedition.lcdui.Graphics;

public final class NpcObject extends MonsterBase {

	byte visibleFlag = 0x1;
	byte selectedFlag = 0x0;
	byte focusFlag = 0x0;
	public Tooltip owner = null;

	public NpcObject(byte type) {
		super(type);

		kind = 3;
		bodyRadius = 24;
		duration = 60;
	}

	public final Actor duplicate() {

		Actor npc = new NpcObject(type);
		npc.setPosition(getPosition());
		npc.scale = ((Actor) this).scale;
		npc.frame = 0;
		npc.setState((byte) 0);
		npc.setAnimation(getAnimation());
		return npc;
	}

	public final void update() {

		super.update();
	}

	public final void paint(Graphics g, int sx, int sy) {

		super.paint(g, sx, sy);
	}
}

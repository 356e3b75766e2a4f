/*
 * Small 18 by 16 actor that draws its base frame plus one icon from GameState.gatherIcons, picked
 * by iconIndex. It also draws its name as shadowed text, centred above its world position as seen
 * from the map view.
 */
import javax.microedition.lcdui.Graphics;

public class IconLabel extends Actor {

	/**
	 * 图标标签
	 * @param kind 类型
	 */
	public IconLabel(byte kind) {
		this.kind = kind;
		this.width = 18;
		this.height = 16;
	}

	/**
	 * Used directly as an index into GameState.gatherIcons, so it must stay within that array's
	 * bounds.
	 */
	public byte iconIndex = 0;

	public final void setActionState(byte state) {
	}

	public final void drawEffects(Graphics graphics, int x, int y) {
	}

	/**
	 * Draw icon with frame background.
	 */
	public void paint(Graphics graphics, int x, int y) {
		this.drawBase(graphics, x, y);
		AppUtils.drawTransformedImageAnchored(graphics, GameState.gatherIcons[this.iconIndex],
				x, y + 3, 0, 33);
	}

	/**
	 * Draws the label text centred above the actor's screen position.
	 */
	public void drawLabel(Graphics graphics) {
		// The text is raised by the base label offset, the line spacing and the actor's own
		// height.
		int offsetY = GameState.labelBaseY + Actor.lineSpacing + this.height;
		short screenX = (short) (this.x - WorldMap.viewX);
		short screenY = (short) (this.y - WorldMap.viewY);
		AppUtils.drawShadowText(graphics, this.getName(), screenX - (AppUtils.smallTextWidth(this.getName()) >> 1),
				screenY - offsetY, 0xff0000, 0xffcc00, 0);
	}

	public final Actor copy() {
		return null;
	}
}

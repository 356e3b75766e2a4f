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

	public byte iconIndex = 0;

	public final void setState(byte state) {
	}

	public final void paintOverlay(Graphics graphics, int x, int y) {
	}

	/**
	 * Draw icon with frame background.
	 */
	public void drawIcon(Graphics graphics, int x, int y) {
		this.drawBase(graphics, x, y);
		AppUtils.drawImageAnchored(graphics, GameState.iconImages[this.iconIndex],
				x, y + 3, 0, 33);
	}

	/**
	 * Draws the label text centred above the actor's screen position.
	 */
	public void drawLabel(Graphics graphics) {
		int offsetY = GameState.baseY + slotGap + this.height;
		short screenX = (short) (this.worldX - WorldMap.viewX);
		short screenY = (short) (this.worldY - WorldMap.viewY);
		AppUtils.drawShadowText(graphics, this.getLabel(), screenX - (AppUtils.smallTextWidth(this.getLabel()) >> 1),
				screenY - offsetY, 0xff0000, 0xffcc00, 0);
	}

	public final Actor getSubItem() {
		return null;
	}
}

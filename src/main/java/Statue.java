/*
 * Actor view for a statue. Each instance loads /special/statue.ani with a fixed 45x62 size, paints
 * a shadow, its base and one animation sequence, and draws a label line, its name and its title
 * stacked above it.
 */
import javax.microedition.lcdui.Graphics;

public final class Statue extends ActorView {
   String label = "";

   public Statue(short x, short y, byte state, byte mode, short frame) {
      super(Animation.load("/special/statue.ani"), x, y, state, mode, frame);
      this.kind = 12;
      this.labelOffset = 12;
      this.width = 45;
      this.height = 62;
   }

   public final Actor copy() {
      // The copy is always built in state 123, the screen-relative case in paint, and keeps the
      // label.
      Actor copy = new Statue(this.x, this.y, (byte)123, this.mode, this.frame);
      ((Statue)copy).label = this.label;
      return copy;
   }

   public final void paint(Graphics g, int screenX, int screenY) {
      AppUtils.drawImageTiled(g, GameState.shadowImage, screenX - GameState.shadowImage.getWidth() / 2, screenY - GameState.shadowImage.getHeight() / 2 - 3, GameState.shadowImage.getWidth(), GameState.shadowImage.getHeight(), 0);
      this.drawBase(g, screenX, screenY);
      // frameParams[5] gates the animation and frameParams[0] picks the sequence. State 121 draws
      // at the world position minus the map view with the actor's flips; state 123 draws at the
      // given screen point unflipped.
      if(this.frameParams[5] != 0) {
         switch(this.state) {
         case 121:
            int drawX = this.x - WorldMap.viewX;
            int drawY = this.y - WorldMap.viewY;
            Animation.drawSequence(g, this.animation, this.frameParams[0], drawX, drawY, this.flipped, this.flipY, null);
            return;
         case 123:
            Animation.drawSequence(g, this.animation, this.frameParams[0], screenX, screenY, false, false, null);
            break;
         default:
            break;
         }
      }

   }

   public final void drawLabel(Graphics g) {
      // Rows are stacked upward from the title at screenY - labelY: the name sits one line plus
      // spacing above it and the label higher still.
      int labelY = 12 + Actor.lineSpacing + this.height;
      short screenX = (short)(this.x - WorldMap.viewX);
      short screenY = (short)(this.y - WorldMap.viewY);
      AppUtils.drawShadowText(g, this.label, screenX - (AppUtils.smallTextWidth(this.label) >> 1) + 1, screenY - labelY - GameState.lineHeight - 12 - (Actor.lineSpacing << 1), 65280, 16763904, 0);
      // The name is drawn twice in colour 0, each copy offset by one pixel, then in 65280 on top,
      // giving it a dark edge.
      AppUtils.drawColoredText(g, this.getName(), screenX - (g.getFont().stringWidth(this.getName()) >> 1), screenY - labelY - GameState.lineHeight - Actor.lineSpacing + 1, 0);
      AppUtils.drawColoredText(g, this.getName(), screenX - (g.getFont().stringWidth(this.getName()) >> 1) + 1, screenY - labelY - GameState.lineHeight - Actor.lineSpacing, 0);
      AppUtils.drawColoredText(g, this.getName(), screenX - (g.getFont().stringWidth(this.getName()) >> 1), screenY - labelY - GameState.lineHeight - Actor.lineSpacing, 65280);
      AppUtils.drawShadowText(g, this.getTitle(), screenX - (AppUtils.smallTextWidth(this.getTitle()) >> 1) + 1, screenY - labelY, 65280, 16763904, 0);
   }
}

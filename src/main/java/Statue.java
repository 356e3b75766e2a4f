import javax.microedition.lcdui.Graphics;

public final class Statue extends ActorView {
   String label = "";

   public Statue(short x, short y, byte kind, byte direction, short id) {
      super(Animation.load("/special/statue.ani"), x, y, kind, direction, id);
      this.labelOffset = 12;
      this.hitHeight = 45;
      this.spriteHeight = 62;
   }

   public final Actor duplicate() {
      Actor copy = new Statue(this.worldX, this.worldY, (byte)123, (byte)this.facing, this.spawnId);
      copy.group = this.group;
      copy.delayFrames = 0;
      copy.setLabel(this.getLabel());
      return copy;
   }

   public final void paintAt(Graphics g, int screenX, int screenY) {
      AppUtils.drawImageTiled(g, GameState.shadowImage, screenX - GameState.shadowImage.getWidth() / 2, screenY - GameState.shadowImage.getHeight() / 2 - 3, GameState.shadowImage.getWidth(), GameState.shadowImage.getHeight(), 0);
      this.paintSprite(g, screenX, screenY);
      if(this.animState[5] != 0) {
         switch(this.animKind) {
         case 121:
            int drawX = this.worldX - WorldMap.viewX;
            int drawY = this.worldY - WorldMap.viewY;
            Animation.drawSequence(g, this.animation, this.animState[0], drawX, drawY, this.flipX, this.flipY, null);
            return;
         case 123:
            Animation.drawSequence(g, this.animation, this.animState[0], screenX, screenY, false, false, null);
            break;
         default:
            break;
         }
      }

   }

   public final void drawLabel(Graphics g) {
      int labelY = 12 + Actor.lineSpacing + this.spriteHeight;
      short screenX = (short)(this.worldX - WorldMap.viewX);
      short screenY = (short)(this.worldY - WorldMap.viewY);
      AppUtils.drawShadowText(g, this.label, screenX - (AppUtils.smallTextWidth(this.label) >> 1) + 1, screenY - labelY - GameState.lineHeight - 12 - (Actor.lineSpacing << 1), 65280, 16763904, 0);
      AppUtils.drawColoredText(g, this.nameText(), screenX - (g.getFont().stringWidth(this.nameText()) >> 1), screenY - labelY - GameState.lineHeight - Actor.lineSpacing + 1, 0);
      AppUtils.drawColoredText(g, this.nameText(), screenX - (g.getFont().stringWidth(this.nameText()) >> 1) + 1, screenY - labelY - GameState.lineHeight - Actor.lineSpacing, 0);
      AppUtils.drawColoredText(g, this.nameText(), screenX - (g.getFont().stringWidth(this.nameText()) >> 1), screenY - labelY - GameState.lineHeight - Actor.lineSpacing, 65280);
      AppUtils.drawShadowText(g, this.subtitle(), screenX - (AppUtils.smallTextWidth(this.subtitle()) >> 1) + 1, screenY - labelY, 65280, 16763904, 0);
   }
}

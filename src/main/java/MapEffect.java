/**
 * A looping animation anchored on the map (object type 7): portal glows and the map's own animations.
 */
public final class MapEffect extends ActorView {

   public MapEffect(Animation animation, short x, short y, byte state, byte mode, short frame) {
      super(animation, x, y, state, mode, frame);
      this.kind = 7;
   }

   public final Actor copy() {
      MapEffect copy = new MapEffect(this.animation, this.x, this.y, this.state, this.mode, this.frame);
      copy.flipped = this.flipped;
      return copy;
   }
}

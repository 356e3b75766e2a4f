/**
 * The creatures' shared sprite pool; made once with AnimatedSprite.
 */
public final class SpritePool {

   public SpritePool() {
   }
}

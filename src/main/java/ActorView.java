import javax.microedition.lcdui.Graphics;

/**
 * An actor drawn from an .ani Animation: effects attached to another actor (state 120),
 * animations anchored on the map (121), copies drawn at a screen position (123), pets.
 * frame is the base sequence group; frameParams holds the playback:
 * [0] sequence drawn, [1] group, [2] step in the group, [3] ticks left on the step, [5] visible.
 */
public class ActorView extends Actor {
   public Animation animation;
   // the actor this view is attached to
   public Actor target = null;
   // keeps to its target's position
   public boolean active = true;
   public short frame;
   public byte mode;
   public boolean flipY = false;
   public boolean looping = true;
   // the state's animation has been started and not yet played through
   public byte applied = 0;
   public short[] frameParams = new short[6];

   public ActorView(Animation animation, short x, short y, byte state, byte mode, short frame) {
      this.animation = animation;
      this.x = x;
      this.y = y;
      this.mode = mode;
      this.frame = frame;
      this.state = state;
      this.setFrame(frame);
   }

   public ActorView(Animation animation, Actor target, byte state, byte mode, short frame) {
      this.animation = animation;
      this.target = target;
      this.x = target.x;
      this.y = target.y;
      this.mode = mode;
      this.frame = frame;
      this.state = state;
      this.setFrame(frame);
   }

   // starts sequence group `group` from its first step
   public final void setFrame(short group) {
      // An out-of-range or empty group is ignored and the current playback is kept. If the group
      // passed to the constructor is rejected, frameParams[5] stays 0 and the view never draws or
      // advances until a valid group is set.
      if(group >= 0 && group < this.animation.groupSteps.length && this.animation.groupSteps[group].length > 0) {
         this.frameParams[1] = group;
         this.frameParams[2] = 0;
         this.frameParams[0] = this.animation.groupSteps[group][0];
         this.frameParams[3] = this.animation.groupTicks[group][0];
         this.frameParams[5] = 1;
      }

   }

   public void advanceFrame() {
      if(this.frameParams[5] == 0) {
         return;
      }

      // Steps and ticks are read before the tick check so the wrap and advance below use the group
      // set by the latest setFrame.
      short[] steps = this.animation.groupSteps[this.frameParams[1]];
      short[] ticks = this.animation.groupTicks[this.frameParams[1]];
      // The tick count is decremented before being tested, so a step with 3 ticks stays on screen
      // for 3 updates. The first update after setFrame already counts.
      if(--this.frameParams[3] > 0) {
         return;
      }

      if(this.frameParams[2] < steps.length - 1) {
         ++this.frameParams[2];
      } else {
         // Reaching the end of the group clears applied on looping and one-shot views alike, which
         // is what canUpdate reports.
         this.applied = 0;
         if(!this.looping) {
            // A one-shot view stops on its last step. Because paint checks frameParams[5], the
            // view disappears rather than freezing on that step.
            this.frameParams[5] = 0;
            return;
         }

         this.frameParams[2] = 0;
      }

      this.frameParams[0] = steps[this.frameParams[2]];
      this.frameParams[3] = ticks[this.frameParams[2]];
   }

   // the animation of the current state has played through once
   public final boolean canUpdate() {
      return this.applied == 0;
   }

   public final boolean isFinished() {
      return !this.looping && this.frameParams[5] == 0;
   }

   public void setActionState(byte state) {
      byte previous = this.state;
      this.state = state;
      // The previous state is handed on so subclasses can react to the transition. The base
      // version ignores it and restarts the base group.
      this.applyState(previous);
   }

   public void applyState(byte previous) {
      this.setFrame(this.frame);
   }

   public void updateState() {
      // Only attached effects (state 120) follow their target, taking its position and facing.
      // Map-anchored (121) and screen-positioned (123) views keep their own coordinates.
      if(this.state == 120 && this.active && this.target != null) {
         this.x = this.target.x;
         this.y = this.target.y;
         this.flipped = this.target.flipped;
      }

   }

   public void update() {
      // The screen position is taken before the follow step. An attached view therefore computes
      // its screen position from where the target was at the end of the previous update.
      super.update();
      this.advanceFrame();
      this.updateState();
   }

   public void paint(Graphics g, int screenX, int screenY) {
      if(this.frameParams[5] != 0) {
         switch(this.state) {
         case 121:
            // A map animation ignores the passed position and derives it from its own pixel
            // coordinates and the view origin.
            Animation.drawSequence(g, this.animation, this.frameParams[0], this.x - WorldMap.viewX, this.y - WorldMap.viewY, this.flipped, this.flipY, null);
            return;
         case 123:
            // Screen-positioned copies are never mirrored.
            Animation.drawSequence(g, this.animation, this.frameParams[0], screenX, screenY, false, false, null);
            return;
         default:
            Animation.drawSequence(g, this.animation, this.frameParams[0], screenX, screenY, this.flipped, this.flipY, null);
         }
      }

   }

   // an effect on an actor is drawn over the map at that actor; others draw their label
   public void paint(Graphics g) {
      if(this.target != null && this.state == 120) {
         // Drawn at the target's current position rather than the view's own copy, so the effect
         // stays on the target even when active is false.
         this.paint(g, this.target.x - WorldMap.viewX, this.target.y - WorldMap.viewY);
      } else {
         this.drawLabel(g);
      }

   }

   public void drawLabel(Graphics g) {
   }

   public void drawEffects(Graphics g, int screenX, int screenY) {
   }

   public Actor copy() {
      // The copy restarts playback from the base group. Looping and both flips are carried over,
      // but applied and active take their defaults.
      ActorView copy = this.target != null ? new ActorView(this.animation, this.target, this.state, this.mode, this.frame) : new ActorView(this.animation, this.x, this.y, this.state, this.mode, this.frame);
      copy.looping = this.looping;
      copy.flipped = this.flipped;
      copy.flipY = this.flipY;
      return copy;
   }
}

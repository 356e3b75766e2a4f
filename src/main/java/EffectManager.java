import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The skill effects playing on actors (4/10): each is an ActorView attached to its actor,
 * known by its effect id (the view's frame); finished effects are dropped.
 */
public final class EffectManager {

    private static EffectManager instance = null;
    private Vector effects = new Vector();

    public static EffectManager getInstance() {
        if (instance == null) {
            instance = new EffectManager();
        }
        return instance;
    }

    public final Vector getEffects() {
        return this.effects;
    }

    public final void addEffect(ActorView effect) {
        this.effects.addElement(effect);
    }

    public final void removeEffect(ActorView effect) {
        this.effects.removeElement(effect);
    }

    public final void clear() {
        this.effects.removeAllElements();
    }

    public final void clearEffect(short effectId) {
        for (int i = this.effects.size() - 1; i >= 0; i--) {
            if (((ActorView) this.effects.elementAt(i)).frame == effectId) {
                this.effects.removeElementAt(i);
            }
        }
    }

    // an effect already playing on this actor takes the new type; false if there is none
    public final boolean updateEffect(short effectId, Actor target, byte mode) {
        for (int i = this.effects.size() - 1; i >= 0; i--) {
            ActorView effect = (ActorView) this.effects.elementAt(i);
            if (effect.frame == effectId && effect.target == target) {
                effect.mode = mode;
                return true;
            }
        }
        return false;
    }

    public final void update() {
        for (int i = this.effects.size() - 1; i >= 0; i--) {
            ActorView effect = (ActorView) this.effects.elementAt(i);
            effect.update();
            if (effect.isFinished()) {
                this.effects.removeElementAt(i);
            }
        }
    }

    public final void paint(Graphics g) {
        for (int i = 0; i < this.effects.size(); i++) {
            ((ActorView) this.effects.elementAt(i)).paint(g);
        }
    }
}

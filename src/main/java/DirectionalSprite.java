/*
 * Draws an animation tied to an owning Character and steps through three frames by action state.
 * In view state 0 the constructor offsets the sprite diagonally by the owner's facing. While in
 * state 2, updateState turns the target character's state into 1 or 0. setActionState then calls
 * applyState, which shows the base frame plus 0, 1 or 2.
 */
import javax.microedition.lcdui.Graphics;

public final class DirectionalSprite extends ActorView {
	
	public DirectionalSprite(Animation anim, Actor owner, short x, short y, byte viewState, byte animSlot, short frame) {
		super(anim, owner, viewState, animSlot, frame);
		this.kind = 8;
		
		if (viewState == 0) {
			// offset the sprite diagonally from the owner depending on its facing
			int dir = ((Character)owner).getDirection();
			
			// Facing 1 with the owner at (100, 100) gives (76, 124) and sets the owner's flipped
			// flag; facing 0 gives (124, 76) and clears it.
			if (dir == 1) {
				this.x = (short)(x - 24);
				this.y = (short)(y + 24);
				owner.flipped = true;
			} else if (dir == 0) {
				this.x = (short)(x + 24);
				this.y = (short)(y - 24);
				owner.flipped = false;
			} else if (dir == 2) {
				this.x = (short)(x + 24);
				this.y = (short)(y + 24);
				owner.flipped = false;
			} else {
				this.x = (short)(x - 24);
				this.y = (short)(y - 24);
				owner.flipped = true;
			}
		} else {
			this.x = x;
			this.y = y;
		}
	}

	public final void paint(Graphics g, int screenX, int screenY) {
		// Nothing draws while frameParams[5] is 0; with a target, world position minus the map
		// view replaces the passed screen position.
		if (this.frameParams[5] != 0) {
			switch(this.state) {
			case 0:
			case 1:
			case 2:
			case 100:
				if (target != null) {
					screenX = this.x - WorldMap.viewX;
					screenY = this.y - WorldMap.viewY;
					Animation.drawSequence(g, animation, this.frameParams[0], screenX, screenY, flipped, flipY, target);
					return;
				}
				Animation.drawSequence(g, animation, this.frameParams[0], screenX, screenY, false, false, null);
				return;
			case 123:
				Animation.drawSequence(g, animation, this.frameParams[0], this.x, this.y, false, false, null);
				break;
			}
		}
	}

	public final void updateState() {
		if (canUpdate()	) {
			switch(this.state) {
			case 2:
				if (target != null) {
					switch(((Character)this.target).getState()) {
					case 1:
					case 100:
					case 101:
					case 103:
					case 104:
					case 105:
					case 106:
						// Either outcome moves the state out of 2, so this check acts only once.
						this.setActionState((byte)1);
						return;
					default:
						this.setActionState((byte)0);
						break;
					}
				}
				break;
			}
		}
	}

	public final void applyState(byte prevState) {
		switch(this.state) {
		default:
			break;
		case 0:
			this.setFrame(this.frame);
			return;
		case 1:
		case 100:
			this.applied = 1;
			this.setFrame((short)(this.frame + 1));
			return;
		case 2:
			this.applied = 1;
			this.setFrame((short)(this.frame + 2));
			break;
		}
	}

	public final void setActionState(byte newState) {
		if (this.state != newState) {
			this.state = newState;
			applyState(this.state);
		}

	}
}

/*
 * Base for every on-screen element of a PanelScreen. It holds the widget's bounds and keeps an
 * attached border and background in step with them. Positions can be derived from a parent item of
 * the same screen through a layout mode and a relative offset. Focus moves between widgets through
 * four per-direction references into the screen's item list. processKeys turns the key flags in
 * GameState into a direction, lets lists and option lists use the key until they reach an edge,
 * then asks findFocusable to walk the neighbour chain and moves the selection. scale maps
 * coordinates laid out for a 240x320 screen onto the actual screen size.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public abstract class Widget {
    public short countdownSeconds = 0;
    /**
     * Zero-based index into the scene's items of the widget that relative positions are measured
     * from.
     */
    protected byte parentIndex = 0;
    protected byte layoutMode;
    protected short relX;
    protected short relY;
    protected short style;
    short width;
    short height;
    short x;
    short y;
    protected boolean focusable = false;
    boolean selected;
    protected PanelScreen scene;
    /**
     * Navigation references are 1-based item indices; 0 (the default) or any value outside the
     * item list means there is no neighbour in that direction.
     */
    private byte navUp;
    private byte navDown;
    private byte navLeft;
    private byte navRight;
    private short tag = -1;
    MenuBuilder popup = null;
    /**
     * While set, update only advances the popup and processKeys ignores input.
     */
    boolean paused = false;
    /**
     * A persistent widget with a popup keeps ticking the running scene when the popup flags are
     * raised, instead of pausing itself.
     */
    public boolean persistent = false;
    boolean smallFont = true;
    public boolean dirty = false;
    FrameUtil border = null;
    Background background = null;

    /**
     * Width and height are assigned directly because no border or background exists yet that would
     * need resizing.
     */
    public Widget( short x, short y, short w, short h, PanelScreen scene ) {
        this.scene = scene;
        setX( x );
        setY( y );
        this.width = w;
        this.height = h;
    }

    public void setSelected( boolean selected ) {
        this.selected = selected;
    }

    public final void arrange( byte orientation, int anchorRef ) {
        // Mode 1 reapplies the stored relative offsets, so the widget follows its parent after the
        // parent has moved.
        if ( orientation == 1 ) {
            setRelX( this.relX );
            setRelY( this.relY );
            return;
        }

        // Mode 2 stacks this widget 4 pixels below the item at the 1-based anchorRef: an anchor at
        // y 30 with height 20 puts this widget at y 54. Other modes change nothing.
        if ( orientation == 2 ) {
            Widget owner = (Widget) this.scene.getItems().elementAt( anchorRef - 1 );
            setY( (short) ( owner.y + owner.height + 4 ) );
        }
    }

    public final void setRelX( short x ) {
        this.relX = x;
        Widget owner = (Widget) this.scene.getItems().elementAt( this.parentIndex );

        // Modes 0, 2 and 4 measure from the parent's left edge, and modes 1 and 3 from its right
        // edge: with a parent at x 10, width 100 and an offset of 5, mode 1 gives x 115. Any other
        // mode leaves x untouched.
        if ( this.layoutMode == 0 || this.layoutMode == 2 ) {
            setX( (short) ( owner.x + x ) );
        } else if ( this.layoutMode == 3 || this.layoutMode == 1 ) {
            setX( (short) ( owner.x + owner.width + x ) );
        } else if ( this.layoutMode == 4 ) {
            setX( (short) ( owner.x + x ) );
        }
    }

    public final void setRelY( short y ) {
        this.relY = y;
        Widget owner = (Widget) this.scene.getItems().elementAt( this.parentIndex );

        // Modes 0 and 1 measure from the parent's top and modes 2 and 3 from its bottom. Mode 4
        // lines up this widget's bottom with the parent's bottom: a parent at y 20, height 40,
        // with this height 10 and offset 0 gives y 50.
        if ( this.layoutMode == 0 || this.layoutMode == 1 ) {
            setY( (short) ( owner.y + y ) );
        } else if ( this.layoutMode == 3 || this.layoutMode == 2 ) {
            setY( (short) ( owner.y + owner.height + y ) );
        } else if ( this.layoutMode == 4 ) {
            setY( (short) ( owner.y + owner.height + y - this.height ) );
        }
    }

    public final void setParentIndex( byte index ) {
        // Changing the parent immediately recomputes both coordinates from the stored offsets, so
        // the index must already name an item of the scene.
        this.parentIndex = index;
        setRelX( this.relX );
        setRelY( this.relY );
    }

    public final void setLayoutMode( byte mode ) {
        this.layoutMode = mode;
        setRelX( this.relX );
        setRelY( this.relY );
    }

    public final void readPopup( DataInputStream input ) throws IOException {
        // The stream holds a signed byte count, then for each entry a UTF label and two ints
        // (effect id, value). A count of zero or less consumes nothing more and leaves any
        // existing popup in place.
        final byte handlerCount = input.readByte();

        if ( handlerCount <= 0 ) {
            return;
        }

        final String[] labels = new String[handlerCount];
        final int[] effectIds = new int[handlerCount];
        final int[] values = new int[handlerCount];

        for ( byte i = 0; i < handlerCount; i++ ) {
            labels[i] = input.readUTF();
            effectIds[i] = input.readInt();
            values[i] = input.readInt();
        }

        this.popup = new MenuBuilder( (byte) 0, this );
        this.popup.setEntries( labels, effectIds, values );
    }

    public final void setNav( byte direction, byte ref ) {
        // Directions are 0 up, 1 down, 2 left and 3 right; any other value is ignored here and
        // makes getNav return -1.
        switch ( direction ) {
            case 0:
                this.navUp = ref;
                break;

            case 1:
                this.navDown = ref;
                break;

            case 2:
                this.navLeft = ref;
                break;

            case 3:
                this.navRight = ref;
                break;

            default:
                break;
        }
    }

    public byte getNav( byte direction ) {
        switch ( direction ) {
            case 0:
                return this.navUp;

            case 1:
                return this.navDown;

            case 2:
                return this.navLeft;

            case 3:
                return this.navRight;

            default:
                return (byte) -1;
        }
    }

    private Widget findNeighbor( PanelScreen screen, byte direction ) {
        // navigation references are 1-based indices into the screen's items
        final byte ref;
        // A reference of 3 returns element 2; references below 1, including the -1 from an unknown
        // direction, and references past the end give null.
        if ( ( ref = getNav( direction ) ) < 1 || ref - 1 >= screen.getItems().size() ) {
            return null;
        }

        return (Widget) screen.getItems().elementAt( ref - 1 );
    }

    public abstract void paint( Graphics g );

    protected void update() {
        // A paused widget hands every tick to its popup and does not advance the scene.
        if ( this.paused ) {
            if ( this.popup != null ) {
                this.popup.update();
            }
            return;
        }

        if ( this.popup != null ) {
            // With a popup and the flag mask 196608 raised, a non-persistent widget pauses itself,
            // so from the next update on its popup alone is updated.
            if ( GameState.hasFlag( 196608 ) ) {
                if ( this.persistent ) {
                    if ( GameState.dialog == null ) {
                        GameState.runningScene.onTick();
                    }
                } else {
                    this.paused = true;
                }
            } else {
                if ( GameState.dialog == null ) {
                    GameState.runningScene.onTick();
                }
            }
        } else {
            if ( GameState.dialog == null ) {
                GameState.runningScene.onTick();
            }
        }
    }

    public final void processKeys( PanelScreen panel ) {
        if ( !this.selected || this.scene == null || this.paused ) {
            return;
        }

        int dir = -1;

        // Only the first raised flag counts, in the order 4096, 8192, 16384, 32768, mapping to
        // directions 0 to 3. A widget that is unselected, has no scene or is paused never moves
        // focus.
        if ( GameState.hasFlag( 4096 ) ) {
            if ( this instanceof Tooltip ) {
                // A tooltip that handles the key keeps it; otherwise focus leaves upward.
                if ( !( (Tooltip) this ).handlesKey( 4096 ) ) {
                    dir = 0;
                } else {
                    return;
                }
            } else {
                if ( this instanceof ItemListPanel ) {
                    final ItemListPanel list = (ItemListPanel) this;

                    // In row-selection mode a list releases the up key only from its first row and
                    // when atEdge is set; otherwise atEdge alone decides.
                    if ( list.selectingRows ) {
                        if ( list.selectedIndex > 0 || !list.atEdge ) {
                            return;
                        }
                    } else {
                        if ( !list.atEdge ) {
                            return;
                        }
                    }
                } else if ( this instanceof OptionList ) {
                    final OptionList list = (OptionList) this;

                    // Vertical option lists in style 0 or 2 keep the up key until beforeStart is
                    // set, so up scrolls the list before it leaves it.
                    if ( this.style == 0 || this.style == 2 ) {
                        if ( !list.horizontal ) {
                            if ( !list.beforeStart ) {
                                return;
                            }
                        }
                    }
                }

                dir = 0;
            }
        } else {
            if ( GameState.hasFlag( 8192 ) ) {
                if ( this instanceof Tooltip ) {
                    if ( !( (Tooltip) this ).handlesKey( 8192 ) ) {
                        dir = 1;
                    } else {
                        return;
                    }
                } else {
                    if ( this instanceof ItemListPanel ) {
                        final ItemListPanel list = (ItemListPanel) this;

                        if ( list.selectingRows ) {
                            // Down leaves a row-selecting list only from its last row with atEdge
                            // set, mirroring the up case.
                            if ( list.selectedIndex < list.items.size() - 1 || !list.atEdge ) {
                                return;
                            }
                        } else {
                            if ( !list.atEdge ) {
                                return;
                            }
                        }
                    } else {
                        if ( this instanceof OptionList ) {
                            final OptionList list = (OptionList) this;

                            if ( this.style == 0 || this.style == 2 ) {
                                if ( !list.horizontal ) {
                                    if ( !list.pastEnd ) {
                                        return;
                                    }
                                }
                            }
                        }
                    }

                    dir = 1;
                }
            } else {
                if ( GameState.hasFlag( 16384 ) ) {
                    // Left and right are held back only by horizontal option lists in style 0 or
                    // 2; lists and tooltips give them up at once.
                    if ( this instanceof OptionList ) {
                        final OptionList list = (OptionList) this;

                        if ( this.style == 0 || this.style == 2 ) {
                            if ( list.horizontal ) {
                                if ( !list.beforeStart ) {
                                    return;
                                }
                            }
                        }
                    }

                    dir = 2;
                } else if ( GameState.hasFlag( 32768 ) ) {
                    if ( this instanceof OptionList ) {
                        final OptionList list = (OptionList) this;

                        if ( this.style == 0 || this.style == 2 ) {
                            if ( list.horizontal ) {
                                if ( !list.pastEnd ) {
                                    return;
                                }
                            }
                        }
                    }

                    dir = 3;
                }
            }
        }

        if ( dir >= 0 ) {
            final Widget target = findFocusable( panel, (byte) dir );
            // Nothing changes when the search returns the widget that already has focus, including
            // when no neighbour qualified and findFocusable returned this widget.
            if ( target != null && panel.focusWidget != target ) {
                // The old focus is cleared before the new one is set, because select(true) records
                // the target as the panel's focusWidget.
                panel.focusWidget.select( false, panel );
                target.select( true, panel );
            }
        }
    }

    public final boolean isNavigable() {
        if ( this.selected ) {
            return true;
        }

        // Without being selected, a widget counts as navigable only if at least one direction
        // points at an existing item.
        for ( byte dir = 0; dir <= 3; dir++ ) {
            if ( findNeighbor( this.scene, dir ) != null ) {
                return true;
            }
        }

        return false;
    }

    public final Widget findFocusable( PanelScreen screen, byte dir ) {
        Widget next = this;

        // Follows the chain of neighbours in one direction, skipping any that cannot take focus,
        // and falls back to this widget when the chain runs out.
        while ( ( next = next.findNeighbor( screen, dir ) ) != null ) {
            if ( next instanceof ItemListPanel ) {
                final ItemListPanel list = (ItemListPanel) next;

                // An item list qualifies only if it has at least one item and is focusable.
                if ( list.items == null || list.items.size() <= 0 || !next.focusable ) {
                    continue;
                } else {
                    return next;
                }
            } else {
                if ( next instanceof InventoryGrid ) {
                    final InventoryGrid grid = (InventoryGrid) next;

                    // An inventory grid qualifies whenever it has items with a positive capacity,
                    // whatever its focusable flag says.
                    if ( grid.items == null || grid.items.capacity <= 0 ) {
                        continue;
                    } else {
                        return next;
                    }
                }
            }

            if ( next.focusable ) {
                return next;
            }
        }

        return this;
    }

    public final boolean isFocusable() {
        return this.focusable;
    }

    public final void setFocusable( boolean focusable ) {
        this.focusable = focusable;
    }

    public void setHeight( short h ) {
        this.height = h;

        // Each size and position setter forwards the new value to the border and background, so
        // decorations always cover the widget's bounds.
        if ( this.border != null ) {
            this.border.setHeight( this.height );
        }

        if ( this.background != null ) {
            this.background.setHeight( this.height );
        }
    }

    public void select( boolean on, PanelScreen panel ) {
        // Restarts any scrolling text from its beginning whenever focus changes.
        AppUtils.marqueeOffset = 0;
        this.selected = on;

        if ( on && panel != null ) {
            panel.focusWidget = this;
        }
    }

    public boolean handleTouch() {
        return false;
    }

    // pointer focus step of a container (PanelScreen); a plain widget has none
    protected void updateFocus() {
    }

    public void setX( short x ) {
        this.x = x;

        if ( this.border != null ) {
            this.border.setX( this.x );
        }

        if ( this.background != null ) {
            this.background.setX( this.x );
        }
    }

    public void setY( short y ) {
        this.y = y;

        if ( this.border != null ) {
            this.border.setY( this.y );
        }

        if ( this.background != null ) {
            this.background.setY( this.y );
        }
    }

    public void setWidth( short w ) {
        this.width = w;

        if ( this.border != null ) {
            this.border.setWidth( this.width );
        }

        if ( this.background != null ) {
            this.background.setWidth( this.width );
        }
    }

    public final short getStyle() {
        return this.style;
    }

    public void setStyle( short style ) {
        this.style = style;
    }

    public final short getTag() {
        return this.tag;
    }

    public final void setTag( short tag ) {
        this.tag = tag;
    }

    public void scale( boolean adaptToDevice ) {
        // Scaling runs only when asked for and only on screens other than the 240x320 layout size,
        // and adjustForDevice can veto it.
        if ( adaptToDevice ) {
            if ( isCustomScreen() ) {
                if ( adjustForDevice() ) {
                    scaleX();
                    scaleY();
                    scaleWidth();
                    scaleHeight();
                }
            }
        }
    }

    public static boolean isCustomScreen() {
        if ( GameState.screenWidth == 240 && GameState.screenHeight == 320 ) {
            return false;
        } else {
            return true;
        }
    }

    public final boolean adjustForDevice() {
        switch ( GameState.getState() ) {
            case 18:
            case 19:
                // In game states 18 and 19 the widget is centred rather than stretched: on a
                // screen 360 pixels wide, x moves right by 60 and scaling is skipped.
                setX( (short) ( this.x + ( ( GameState.screenWidth - 240 ) >> 1 ) ) );
                return false;

            default:
                return true;
        }
    }

    public final void scaleX() {
        // Multiplying before dividing keeps precision: x 120 on a 360-pixel-wide screen becomes
        // 180. The short cast truncates.
        setX( (short) ( this.x * GameState.screenWidth / 240 ) );
    }

    public final void scaleY() {
        // The same mapping vertically against 320: y 160 on a 640-pixel-high screen becomes 320.
        setY( (short) ( this.y * GameState.screenHeight / 320 ) );
    }

    public final void scaleWidth() {
        setWidth( (short) ( this.width * GameState.screenWidth / 240 ) );
    }

    public final void scaleHeight() {
        setHeight( (short) ( this.height * GameState.screenHeight / 320 ) );
    }

    public void setSmallFont( boolean value ) {
        this.smallFont = value;
    }

    public final void paintBackground( Graphics g ) {
        if ( this.background != null ) {
            this.background.paint( g );
        }
    }

    public final void setBackground( short style ) {
        // A style of -1 removes the background; an existing one is restyled and given the widget's
        // current bounds again.
        if ( style == -1 ) {
            this.background = null;
            return;
        }

        if ( this.background == null ) {
            this.background = new Background( style, this );
        } else {
            this.background.style = style;
            this.background.setX( this.x );
            this.background.setY( this.y );
            this.background.setWidth( this.width );
            this.background.setHeight( this.height );
        }
    }

    public final void paintBorder( Graphics g ) {
        if ( this.border != null ) {
            this.border.paint( g );
        }
    }

    public final void setBorder( short style ) {
        // A style of -1 removes the border; an existing one is restyled and given the widget's
        // current bounds again.
        if ( style == -1 ) {
            this.border = null;
            return;
        }

        if ( this.border == null ) {
            this.border = new FrameUtil( style, this );
        } else {
            this.border.style = style;
            this.border.setX( this.x );
            this.border.setY( this.y );
            this.border.setWidth( this.width );
            this.border.setHeight( this.height );
        }
    }

    public void setPaused( boolean value ) {
        this.paused = value;
    }
}

import javax.microedition.lcdui.Graphics;

/**
 * Everything on the map: players, monsters, NPCs, gatherables, map animations, doors, statues.
 * Position in pixels (x, y) and in cells (tileX, tileY), object type, action state, speed row,
 * bounding box and label offset; the world draws it in two passes (paintBase in depth order,
 * paint over the map) and updates it once a frame.
 */
public abstract class Actor {
   // pixels per step of each speed row: x and y on the flat, x and y on a ramp
   public static final byte[][] stepSizes = {
      { 8, 8, 6, 6 },
      { 6, 6, 4, 4 },
      { 4, 4, 2, 2 },
      { 12, 12, 10, 10 }, { 16, 16, 12, 12 }, { 0, 0, 0, 0 }, };
   // title gradient colours (top, bottom) by title colour index
   public static final int[][] colorPairs = { { 16777215, 6316127 }, { 16732497, 16711680 }, { 65280, 26112 },
      { 7068415, 17151 }, { 14942463, 7405823 }, { 16381184, 16738560 }, };
   // gap between a head and its label
   public static int lineSpacing = 2;
   // name and id lists the server sends with 0x80040038 / 0x80040039
   public static String[] names = new String[0];
   public static int[] ids = new int[0];

   public int id;
   private String name = "";
   private String title = "";
   private byte titleColor = 0;
   // object type: 0 self, 1 player, 2 monster, 3 NPC, 4/5/6 gatherable, 7 map animation, 8 pet, 9 boss, 10 door, 11, 12 statue
   public byte kind;
   // action state: 0 idle, 1 walk, 2 attack, 4 cast, 9 gather, 10 dead, 14 dying, 20 auto-run, 100.. path walks
   public byte state;
   // row of stepSizes
   public byte speedRow = 0;
   // the character level the server sends
   private short charLevel;
   public short x;
   public short y;
   public short tileX;
   public short tileY;
   public short screenX;
   public short screenY;
   public int width;
   public int height;
   public int labelOffset;
   public int drawOffsetY;
   public int heightOffset;
   public byte variant;
   public boolean flipped = false;
   // answers the fire key (NPC talk, the map transition's wait)
   public boolean interactive = true;
   // name colour and PK status
   public byte pkStatus = 0;
   // the selection marker under the actor
   public ActorView view = null;
   public int boundsLeft;
   public int boundsTop;
   public int boundsRight;
   public int boundsBottom;
   // sprites drawn in place of a part whose code names their slot
   public Actor[] children = new Actor[0];
   private byte layer;
   private byte subject;

   public final int getId() {
      return this.id;
   }

   public final void setId(int id) {
      this.id = id;
   }

   public final String getName() {
      return this.name;
   }

   public final void setName(String name) {
      this.name = name;
   }

   public final String getTitle() {
      return this.title;
   }

   public final void setTitle(String title) {
      this.title = title;
   }

   public final byte getTitleColor() {
      return this.titleColor;
   }

   public final void setTitleColor(byte titleColor) {
      this.titleColor = titleColor;
   }

   // portrait icon drawn beside the name, -1 for none
   public short getIconId() {
      return -1;
   }

   public final byte getType() {
      return this.kind;
   }

   public final byte getState() {
      return this.state;
   }

   public void setActionState(byte state) {
      this.state = state;
   }

   public final short getLevel() {
      return this.charLevel;
   }

   public final void setLevel(short charLevel) {
      this.charLevel = charLevel;
   }

   // size class of monsters and bosses from the add packets (5 small, 6 middle, 7 large), 8 for NPCs: the body box
   public final void setSizeClass(byte sizeClass) {
      // Only codes 5 to 8 set the box. Any other code leaves width and height as they were, for
      // example the values from a previous call.
      switch(sizeClass) {
      case 5:
         this.width = 24;
         this.height = 32;
         break;
      case 6:
         this.width = 32;
         this.height = 48;
         break;
      case 7:
         this.width = 48;
         this.height = 72;
         break;
      case 8:
         this.width = 24;
         this.height = 60;
      }

   }

   public byte getLayer() {
      return this.layer;
   }

   public void setLayer(byte layer) {
      this.layer = layer;
   }

   public final byte getSubject() {
      return this.subject;
   }

   public final void setSubject(byte subject) {
      this.subject = subject;
   }

   public final void setTilePosition(short row, short col) {
      this.tileY = row;
      this.tileX = col;
   }

   public final boolean isDead() {
      // Dying (14) counts as dead as well as dead (10), so an actor still playing its death counts
      // as dead here.
      return this.state == 10 || this.state == 14;
   }

   public boolean isTargetable() {
      // Only pkStatus 0 passes. Any other PK status makes the actor untargetable, whatever its
      // kind.
      return this.pkStatus == 0;
   }

   // the selection marker: 0 friendly, 1 hostile
   public final void setMarker(Actor target, byte hostile) {
      // State 120 makes the marker follow this target. The same value serves as mode and as
      // starting sequence group, so a friendly marker plays group 0 and a hostile one group 1.
      this.view = new ActorView(GameState.markAnimation, target, (byte)120, hostile, (short)hostile);
   }

   // one step in a direction (0 left, 1 right, 2 up, 3 down)
   public void step(byte direction) {
      switch(direction) {
      case 0:
         // Moves by the flat-ground column of the current speed row. Speed row 0 moves 8 pixels
         // and row 2 moves 4. Row 5 is all zeros, so an actor on it does not move. The result is
         // cast to short, so a coordinate beyond 32767 wraps negative.
         this.x = (short)(this.x - stepSizes[this.speedRow][0]);
         break;
      case 1:
         this.x = (short)(this.x + stepSizes[this.speedRow][0]);
         break;
      case 2:
         this.y = (short)(this.y - stepSizes[this.speedRow][1]);
         break;
      case 3:
         this.y = (short)(this.y + stepSizes[this.speedRow][1]);
      }

      this.setTilePosition(WorldMap.toTileX(this.y), WorldMap.toTileY(this.x));
   }

   public void update() {
      // Screen position is the pixel position minus the view origin. For example, x 300 with viewX
      // 200 gives screenX 100. It is recomputed every frame, so it is only valid after update for
      // the current view.
      this.screenX = (short)(this.x - WorldMap.viewX);
      this.screenY = (short)(this.y - WorldMap.viewY);
      if(this.view != null) {
         this.view.update();
      }

   }

   public void computeBounds() {
      // The box is relative to the actor's anchor point, centred horizontally and extending up by
      // the full height. A width of 24 and a height of 32 give left -12 and top -32.
      this.boundsLeft = -(this.width >> 1);
      this.boundsTop = -this.height;
      this.boundsRight = this.width;
      this.boundsBottom = this.height;
   }

   // the body, drawn in depth order with the map objects
   public void paintBase(Graphics g) {
      // The body is drawn at the screen position cached by update, so update must run before this
      // pass or the body lags one frame behind.
      this.paint(g, this.screenX, this.screenY);
   }

   // what goes over the map: name and title
   public void paint(Graphics g) {
      // The over-map pass draws only the label. Subclasses that draw more there override this.
      this.drawLabel(g);
   }

   // under the body: the selection marker
   public void drawBase(Graphics g, int screenX, int screenY) {
      if(this.view != null) {
         this.view.paint(g, screenX, screenY);
      }

   }

   // floating combat text over the body
   public abstract void drawEffects(Graphics g, int screenX, int screenY);

   public abstract void paint(Graphics g, int screenX, int screenY);

   public abstract void drawLabel(Graphics g);

   // next animation frame; still actors have none
   public void advanceFrame() {
   }

   public abstract Actor copy();
}

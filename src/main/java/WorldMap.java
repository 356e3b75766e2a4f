/*
 * Loads a local map from a bundled resource or from message data, keeps its ground grid,
 * passability grid and object layers, and each frame draws the scrolling scene, teleport gates,
 * depth-sorted actors and a HUD minimap. One shared instance, reached through getInstance, is
 * driven by onMessage: the map-load message parses the map, rebuilds the 3x3 teleport blocks,
 * recentres the camera and arms the entry transition that updateFade and drawBanner then play out.
 * The static viewX and viewY hold the top-left of the view in map pixels; centerCameraOn and
 * updateCamera set them, and the scene drawing in paint subtracts them. A separate world-map
 * window parses six decoration layers and a waypoint graph, moves a selection along the graph's
 * links and sends the chosen target with sendWaypoint. Route targets received in a message are
 * handed to the player one per call to processRoute.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WorldMap {
    private static WorldMap instance;
    /**
     * Scrolling buffer created once in the constructor; paint scrolls it to the view, and
     * paintLayers converts object positions into its coordinates with originX, splitX, bufferWidth
     * and their vertical counterparts.
     */
    private MapBuffer mapLayer;
  
    /**
     * Divides the 32-pixel tile size to give the cell size used by toTileX, toTileY, teleport
     * positions and the camera margins; with the default 2 a cell is 16 pixels. It must stay
     * between 1 and 32, because 32 / zoomLevel is itself used as a divisor and a zero divisor
     * throws.
     */
    public static byte zoomLevel = 2;
    /**
     * Stored as a non-negative value: a negative id in the load message selects the embedded-data
     * path and is then negated.
     */
    public short currentMapId = 0;
    private String mapName = "";
    private String secondaryTitle = "";
    /**
     * Top-right label 90 pixels wide whose text becomes the map name in parseMapData; its x also
     * anchors the HUD minimap panel in paint.
     */
    private TextItem titleBar = null;
  
    /**
     * Map size in 32-pixel tiles, read from the map header; it sizes the ground grids and bounds
     * the camera in centerCameraOn.
     */
    public short totalRows = 0;
    public short totalColumns = 0;
    private String[] tileNames = null;
    private String[] objectNames = null;
    /**
     * Image caches indexed by tile id and by object id; their lengths of 74 and 575 are the
     * largest ids a map may list, since a larger id throws while parsing.
     */
    private Image[] tileImages = null;
    private Image[] objectImages = null;
    /**
     * Ground tile per [row][column]; -1 marks an empty cell, because the file stores indexes one
     * higher and 0 there means nothing to draw.
     */
    private short[][] tileIndexGrid = null;
    /**
     * Per-cell byte that paintLayers maps to an image transform, with 1 and 2 swapped on the way
     * (flag 1 draws with transform 2).
     */
    private byte[][] tileFlagGrid = null;
    /**
     * Object layers read by parseMapLayer, one record of four shorts each: image index, transform
     * code, x, and the y of the image's bottom edge; decor and upper are drawn into the buffer,
     * actor is interleaved with actors, overlay is drawn over them.
     */
    private short[][] decorLayer = null;
    private short[][] upperLayer = null;
    private short[][] actorLayer = null;
    private short[][] overlayLayer = null;
    /**
     * Passability code per [row][column], stored one lower than in the file; isPassable treats 1
     * and 6 as blocked and anything else as open.
     */
    private byte[][] passGrid = null;
  
    /**
     * Top-left corner of the visible area in map pixels, shared statically so other code can
     * convert map positions to screen positions.
     */
    public static int viewX;
    public static int viewY;
    /**
     * Holds only the most recent effect created for a gate coming into view; BattleManager keeps
     * the registered objects.
     */
    private ActorView effectSprite = null;
  
    /**
     * Number of named gates; gate i uses the 3x3 block that starts at teleportPoints index i * 9.
     */
    private static byte teleportCount = 0;
    /**
     * Nine cells per teleport point: [cell][0] and [cell][1] are tile x and y, and [cell][2] on
     * each block's centre cell (index block * 9 + 4) is 1 while its effect and name box are shown.
     */
    public static short[][] teleportPoints = null;
    private static String[] teleportNames = null;
    private static byte[] teleportTypes = null;
    /**
     * Gate index plus 10000, the key under which paint registers and removes a gate's effect
     * object with BattleManager.
     */
    private static int[] teleportIds = null;
  
    /**
     * Loading text split into lines no wider than two thirds of the screen.
     */
    public static String[] pendingText = null;
  
    /**
     * Entry-fade position, advanced by 10 per updateFade call and held at 90 until the transition
     * fires.
     */
    private short fadeProgress = 0;
    /**
     * Set after a map load; updateFade fires the transition once the fade is full and either
     * confirmPressed or interactive is true.
     */
    public boolean transitionPending = false;
    public boolean confirmPressed = false;
    /**
     * Cleared by one message type, after which the transition also waits for confirmPressed.
     */
    public boolean interactive = true;
    public byte displayMode = 0;
  
    private short waypointCount = 0;
    private short[] waypointIds = null;
    public String[] waypointNames = null;
    /**
     * Four neighbour indexes per waypoint, one per direction 0 to 3 as used by
     * moveWaypointSelection; -1 means no neighbour that way.
     */
    private short[][] waypointLinks = null;
    private short[] waypointX = null;
    private short[] waypointY = null;
  
    /**
     * Index of the loaded map's waypoint, or -1 when findWaypointIndex finds none, in which case
     * no current-position square is drawn.
     */
    private static short currentWaypoint = 0;
    private static short selectedWaypoint = 0;
  
    /**
     * 32x32 frame tiles: frame 0 fills the preview background, frame 2 the panel edges and frame 1
     * the corners, with flags choosing their orientation.
     */
    private TileSet gridSprite;
    private Image cursorImage = null;
    /**
     * Cache of world-map images by id, filled on demand in parseWorldMapData; ids must stay below
     * 144.
     */
    private Image[] worldImages = null;
    private short[][] worldLayer1 = null;
    private short[][] worldLayer2 = null;
    private short[][] worldLayer3 = null;
    private short[][] worldLayer4 = null;
    private short[][] worldLayer5 = null;
    private short[][] worldLayer6 = null;
  
    /**
     * World-map scroll offset; waypoints are drawn at their position minus this value, so moving
     * it keeps the selection under the fixed cursor.
     */
    private short cameraX = 0;
    private short cameraY = 0;
    /**
     * Screen position of the cursor image, set to half the screen size when the world map opens
     * and left fixed while the camera moves.
     */
    private short cursorOffsetX = 0;
    private short cursorOffsetY = 0;
    /**
     * Inner rectangle of the world-map panel, recomputed on every paintWaypointPanel call as the
     * window area minus a 12-pixel margin.
     */
    private short panelX = 0;
    private short panelY = 0;
    private short panelWidth = 0;
    private short panelHeight = 0;
  
    private Image frameImage;
    private short cursorTileX = 0;
    private short cursorTileY = 0;
    private static short cursorInset = 6;
    private Image miniMapImage = null;
  
    /**
     * Screen shake: shakeFrames counts down one per updateCamera call, and -1 keeps the shake
     * running until something else clears it.
     */
    private boolean viewShaking = false;
    private short shakeFrames = 0;
    private int shakeCenterX = 0;
    private int shakeCenterY = 0;
  
    public boolean hasPendingMessage = false;
  
    /**
     * Map-name banner state: bannerFrame counts the 16 frames it stays up and bannerColorIndex
     * picks the text colour.
     */
    private static boolean showingBanner;
    private static byte bannerFrame;
    private static byte bannerColorIndex;
  
    /**
     * Multi-leg route: routeTargets holds tile targets, routeIndex the next one to use, and
     * routeActive is non-zero while legs remain.
     */
    public static byte routeActive = 0;
    public static byte routeIndex = 0;
    public static short[][] routeTargets;
    short targetWaypoint = 0;
  
    public WorldMap()
    {
        // Name and image arrays are allocated once with fixed sizes and reused for every map, so
        // the caches survive map changes.
        this.tileNames = new String[74];
        this.objectNames = new String[575];
        this.tileImages = new Image[74];
        this.objectImages = new Image[575];
        if (this.mapLayer == null) {
            // Buffer sized to the screen rounded down to whole tiles plus two spare tiles per
            // axis; for a 240-pixel-wide screen that is (7 + 2) << 5 = 288 pixels.
            this.mapLayer = MapBuffer.create(this, (short)((GameState.screenWidth / 32 + 2) << 5), (short)((GameState.screenHeight / 32 + 2) << 5));
        }
        this.worldImages = new Image[144];
        this.gridSprite = new TileSet("/wm/bg.png", 32, 32);
        this.cursorImage = AppUtils.loadImage("/wm/cursor.png");
        // The waypoint graph is loaded once here and reused by every world-map window.
        loadWaypoints("/wm/wm.t4w");
        this.titleBar = new TextItem((short)(GameState.screenWidth - 90), (short)0, (short)90, (short)0, (byte)14, this.mapName, null);
        this.frameImage = AppUtils.loadImage("/ui_t4_pic/m_c.png");
        System.gc();
    }
  
    public static WorldMap getInstance()
    {
        // Lazy creation on first use; later calls return the same object, so map state persists
        // across screens.
        if (instance == null) {
            instance = new WorldMap();
        }
        return instance;
    }
  
    /**
     * Returns the bundled map file for an id, or null if the resource is missing or reading fails,
     * because every exception is swallowed.
     */
    private static byte[] readMapBytes(int mapId)
    {
        byte[] data = null;
        try
        {
            InputStream in = WorldMap.class.getResourceAsStream("/md/m-" + mapId + ".map");
            // Sizes the buffer from available() and fills it with a single read call, so the whole
            // resource is expected to be available at once.
            data = new byte[in.available()];
            in.read(data);
            in.close();
        }
        catch (Exception ex) {}
        return data;
    }
  
    /**
     * Parses a decompressed map: a UTF magic string, a UTF header, the map size, the tile and
     * object id lists, then typed layers, and finally syncs the image caches with the ids just
     * listed. A wrong magic string returns without touching any state; any other exception stops
     * parsing where it happened and prints the trace.
     */
    private void parseMapData(byte[] data)
    {
        try
        {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(byteStream);
            String magic = in.readUTF();
            if (!magic.equals("4.0.0.OL")) {
                return;
            }
            String header = in.readUTF();
            // Keeps the text after the last '-'; with no '-' in the header lastIndexOf returns -1
            // and the whole header is used.
            String name = header.substring(header.lastIndexOf('-') + 1);
            this.mapName = name;
            this.titleBar.setText(name);
            this.titleBar.setTextColor(Palette.titleColor);
            this.totalRows = in.readShort();
            this.totalColumns = in.readShort();
            AppUtils.logDebug("接受地图数据mapName=" + this.mapName + "--------currentTotalRow=" + this.totalRows + "----------currentTotalColumn=" + this.totalColumns);
            in.readShort();
            in.readShort();
            // Each listed tile id gets a packed-file entry name; an id of 74 or more throws and
            // ends parsing.
            short tileSetCount = in.readShort();
            for (int i = 0; i < tileSetCount; i++)
            {
                short tileId = in.readShort();
                this.tileNames[tileId] = ("d_" + tileId + ".png");
            }
            short objectCount = in.readShort();
            for (int i = 0; i < objectCount; i++)
            {
                short objectId = in.readShort();
                this.objectNames[objectId] = (objectId + ".mpng");
            }
            in.readShort();
            short layerCount = in.readShort();
            // The layer index passed on is the loop position, which parseMapLayer uses to pick the
            // destination of object layers.
            for (byte layer = 0; layer < layerCount; layer++) {
                parseMapLayer(layer, in.readByte(), in);
            }
            // Drops cached images whose id is not used by the new map before loading new ones, so
            // memory holds only this map's images.
            for (int i = 0; i < this.tileImages.length; i++) {
                if ((this.tileImages[i] != null) && (this.tileNames[i] == null)) {
                    this.tileImages[i] = null;
                }
            }
            for (int i = tileSetCount; i < this.objectImages.length; i++) {
                if ((this.objectImages[i] != null) && (this.objectNames[i] == null)) {
                    this.objectImages[i] = null;
                }
            }
            // Loads only ids that are listed and not yet cached, so images shared with the
            // previous map are not reloaded.
            for (int i = 0; i < this.tileNames.length; i++) {
                if ((this.tileNames[i] != null) && (this.tileImages[i] == null)) {
                    this.tileImages[i] = AppUtils.loadPackedImage("/map/maptile.pkg", this.tileNames[i]);
                }
            }
            for (int i = 0; i < this.objectNames.length; i++) {
                if ((this.objectNames[i] != null) && (this.objectImages[i] == null)) {
                    this.objectImages[i] = ImageDecoder.loadImage("/map/" + this.objectNames[i]);
                }
            }
            // Clears the name lists so the next map starts from an empty set and the release pass
            // above can tell which ids it no longer uses.
            for (int i = 0; i < this.tileNames.length; i++) {
                this.tileNames[i] = null;
            }
            for (int i = 0; i < this.objectNames.length; i++) {
                this.objectNames[i] = null;
            }
            in.close();
            System.gc();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
  
    /**
     * Reads one layer body by type: 0 is the ground grid sized from the header, 2 is the
     * passability grid with its own size, and 1 is an object list whose destination depends on the
     * layer position. Read errors are swallowed, so the caller goes on with the next layer.
     */
    private void parseMapLayer(byte layer, byte type, DataInputStream in)
    {
        try
        {
            switch (type)
            {
            case 0: 
                in.readShort();
                in.readShort();
                in.readShort();
                in.readShort();
                this.tileIndexGrid = new short[this.totalRows][this.totalColumns];
                this.tileFlagGrid = new byte[this.totalRows][this.totalColumns];
                for (int i = 0; i < this.totalRows; i++) {
                    for (int j = 0; j < this.totalColumns; j++)
                    {
                        // File value 0 becomes -1, which paintLayers skips as an empty cell.
                        this.tileIndexGrid[i][j] = ((short)(in.readShort() - 1));
                        this.tileFlagGrid[i][j] = in.readByte();
                    }
                }
                break;
            case 2: 
                short rows = in.readShort();
                short cols = in.readShort();
                in.readShort();
                in.readShort();
                in.readShort();
                in.readShort();
                this.passGrid = new byte[rows][cols];
                for (int i = 0; i < rows; i++) {
                    for (int j = 0; j < cols; j++) {
                        // Stored one lower than in the file, matching the codes isPassable and
                        // getPassFlag expect.
                        this.passGrid[i][j] = ((byte)(in.readByte() - 1));
                    }
                }
                break;
            case 1: 
                short count = in.readShort();
                switch (layer)
                {
                case 1: 
                    this.decorLayer = new short[count][4];
                    for (short k = 0; k < count; k = (short)(k + 1))
                    {
                        // Each record is a skipped byte, a short image index, a byte transform
                        // code widened into the short array, and short x and y.
                        in.readByte();
                        this.decorLayer[k][0] = in.readShort();
                        this.decorLayer[k][1] = in.readByte();
                        this.decorLayer[k][2] = in.readShort();
                        this.decorLayer[k][3] = in.readShort();
                    }
                    break;
                case 2: 
                    this.upperLayer = new short[count][4];
                    for (short k = 0; k < count; k = (short)(k + 1))
                    {
                        in.readByte();
                        this.upperLayer[k][0] = in.readShort();
                        this.upperLayer[k][1] = in.readByte();
                        this.upperLayer[k][2] = in.readShort();
                        this.upperLayer[k][3] = in.readShort();
                    }
                    break;
                case 3: 
                    this.actorLayer = new short[count][4];
                    for (short k = 0; k < count; k = (short)(k + 1))
                    {
                        in.readByte();
                        this.actorLayer[k][0] = in.readShort();
                        this.actorLayer[k][1] = in.readByte();
                        this.actorLayer[k][2] = in.readShort();
                        this.actorLayer[k][3] = in.readShort();
                    }
                    break;
                case 4: 
                    this.overlayLayer = new short[count][4];
                    for (short k = 0; k < count; k = (short)(k + 1))
                    {
                        in.readByte();
                        this.overlayLayer[k][0] = in.readShort();
                        this.overlayLayer[k][1] = in.readByte();
                        this.overlayLayer[k][2] = in.readShort();
                        this.overlayLayer[k][3] = in.readShort();
                    }
                }
                break;
            }
        }
        catch (Exception e) {}
    }
  
    /**
     * Parses the world-map file with the same magic and header layout as a local map, but keeps
     * only the decoration layers and loads each listed image from /wm/ into worldImages; cached
     * images are kept and never released here.
     */
    private void parseWorldMapData(byte[] data)
    {
        try
        {
            String[] names = new String[144];
            ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(byteStream);
            String magic = in.readUTF();
            if (!magic.equals("4.0.0.OL")) {
                return;
            }
            in.readUTF();
            in.readShort();
            in.readShort();
            AppUtils.logDebug("接受世界地图数据mapName=" + this.mapName);
            in.readShort();
            in.readShort();
            // The first id list is read and discarded; only the second list names images for this
            // window.
            short skipCount = in.readShort();
            for (int i = 0; i < skipCount; i++) {
                in.readShort();
            }
            short nameCount = in.readShort();
            for (int i = 0; i < nameCount; i++)
            {
                short nameId = in.readShort();
                names[nameId] = (nameId + ".png");
            }
            in.readShort();
            short layerCount = in.readShort();
            for (byte layer = 0; layer < layerCount; layer++) {
                parseWorldLayer(layer, in.readByte(), in);
            }
            for (int i = 0; i < names.length; i++) {
                if ((names[i] != null) && (this.worldImages[i] == null)) {
                    this.worldImages[i] = Image.createImage("/wm/" + names[i]);
                }
            }
            in.close();
            System.gc();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
  
    /**
     * Ground grids in the world-map file are read only to keep the stream aligned; object lists at
     * positions 0 to 5 fill worldLayer1 to worldLayer6.
     */
    private void parseWorldLayer(byte layer, byte type, DataInputStream in)
    {
        try
        {
            short count;
            switch (type)
            {
            case 0: 
                short rows = in.readShort();
                short cols = in.readShort();
                in.readShort();
                in.readShort();
                for (int i = 0; i < rows; i++) {
                    for (int j = 0; j < cols; j++)
                    {
                        in.readShort();
                        in.readByte();
                    }
                }
                break;
            case 1: 
                count = in.readShort();
                switch (layer)
                {
                case 0: 
                    this.worldLayer1 = new short[count][4];
                    for (short k = 0; k < count; k = (short)(k + 1))
                    {
                        in.readByte();
                        this.worldLayer1[k][0] = in.readShort();
                        this.worldLayer1[k][1] = in.readByte();
                        this.worldLayer1[k][2] = in.readShort();
                        this.worldLayer1[k][3] = in.readShort();
                    }
                    break;
                case 1: 
                    this.worldLayer2 = new short[count][4];
                    for (short k = 0; k < count; k = (short)(k + 1))
                    {
                        in.readByte();
                        this.worldLayer2[k][0] = in.readShort();
                        this.worldLayer2[k][1] = in.readByte();
                        this.worldLayer2[k][2] = in.readShort();
                        this.worldLayer2[k][3] = in.readShort();
                    }
                    break;
                case 2: 
                    this.worldLayer3 = new short[count][4];
                    for (short k = 0; k < count; k = (short)(k + 1))
                    {
                        in.readByte();
                        this.worldLayer3[k][0] = in.readShort();
                        this.worldLayer3[k][1] = in.readByte();
                        this.worldLayer3[k][2] = in.readShort();
                        this.worldLayer3[k][3] = in.readShort();
                    }
                    break;
                case 3: 
                    this.worldLayer4 = new short[count][4];
                    for (short k = 0; k < count; k = (short)(k + 1))
                    {
                        in.readByte();
                        this.worldLayer4[k][0] = in.readShort();
                        this.worldLayer4[k][1] = in.readByte();
                        this.worldLayer4[k][2] = in.readShort();
                        this.worldLayer4[k][3] = in.readShort();
                    }
                    break;
                case 4: 
                    this.worldLayer5 = new short[count][4];
                    for (short k = 0; k < count; k = (short)(k + 1))
                    {
                        in.readByte();
                        this.worldLayer5[k][0] = in.readShort();
                        this.worldLayer5[k][1] = in.readByte();
                        this.worldLayer5[k][2] = in.readShort();
                        this.worldLayer5[k][3] = in.readShort();
                    }
                    break;
                case 5: 
                    this.worldLayer6 = new short[count][4];
                    for (short k = 0; k < count; k = (short)(k + 1))
                    {
                        in.readByte();
                        this.worldLayer6[k][0] = in.readShort();
                        this.worldLayer6[k][1] = in.readByte();
                        this.worldLayer6[k][2] = in.readShort();
                        this.worldLayer6[k][3] = in.readShort();
                    }
                    break;
                default: 
                    AppUtils.logDebug("出错了，非世界地图大图素图层！" + layer);
                }
                break;
            default: 
                AppUtils.logDebug("出错了，非世界地图图层！" + type);
            }
        }
        catch (Exception e) {}
    }
  
    /**
     * Reads the waypoint table: a short count, then per waypoint a short id, a UTF name, short x
     * and y, and four short neighbour indexes. On failure the arrays keep whatever was read so far
     * and the exception is printed.
     */
    private void loadWaypoints(String path)
    {
        InputStream inputStream = null;
        try
        {
            inputStream = WorldMap.class.getResourceAsStream(path);
            DataInputStream in = new DataInputStream(inputStream);
            this.waypointCount = in.readShort();
            this.waypointIds = null;
            this.waypointNames = null;
            this.waypointLinks = null;
            this.waypointX = null;
            this.waypointY = null;
            this.waypointIds = new short[this.waypointCount];
            this.waypointNames = new String[this.waypointCount];
            this.waypointLinks = new short[this.waypointCount][4];
            this.waypointX = new short[this.waypointCount];
            this.waypointY = new short[this.waypointCount];
            for (int i = 0; i < this.waypointCount; i++)
            {
                this.waypointIds[i] = in.readShort();
                this.waypointNames[i] = in.readUTF();
                this.waypointX[i] = in.readShort();
                this.waypointY[i] = in.readShort();
                this.waypointLinks[i][0] = in.readShort();
                this.waypointLinks[i][1] = in.readShort();
                this.waypointLinks[i][2] = in.readShort();
                this.waypointLinks[i][3] = in.readShort();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // If the resource was missing, inputStream is null and the resulting exception is
                // swallowed here.
                inputStream.close();
            }
            catch (Exception e) {}
        }
    }
  
    /**
     * Converts a pixel coordinate to a cell of 32 / zoomLevel pixels; with zoom 2, pixel 100 gives
     * 100 / 16 = 6. toTileY performs the identical calculation.
     */
    public static short toTileX(short pixel)
    {
        return (short)(pixel / (32 / zoomLevel));
    }
  
    public static short toTileY(short pixel)
    {
        return (short)(pixel / (32 / zoomLevel));
    }
  
    /**
     * Called once per frame: recentres on the player, then, while shaking, adds a random offset to
     * the centre saved by startViewShake, so player movement during a shake is overridden by that
     * saved centre.
     */
    public final void updateCamera()
    {
        if (PlayerCharacter.getInstance() != null) {
            centerCameraOn(PlayerCharacter.getInstance().x, PlayerCharacter.getInstance().y);
        }
        if (this.viewShaking)
        {
            viewX = (this.shakeCenterX + AppUtils.randomInt(8));
            viewY = (this.shakeCenterY + AppUtils.randomInt(8));
            // With -1 the shake never counts down; a positive count ends when it reaches 0, and
            // the view snaps back to the saved centre on that same call.
            if (this.shakeFrames != -1)
            {
                if (this.shakeFrames > 0) {
                    this.shakeFrames = ((short)(this.shakeFrames - 1));
                }
                if (this.shakeFrames == 0)
                {
                    viewX = this.shakeCenterX;
                    viewY = this.shakeCenterY;
                    this.viewShaking = false;
                }
            }
        }
    }
  
    /**
     * A delay of 0 ends the shake on the first updateCamera call, restoring the view in the same
     * call, so no offset is ever shown.
     */
    public final void startViewShake(short delay)
    {
        this.shakeCenterX = viewX;
        this.shakeCenterY = viewY;
        this.shakeFrames = delay;
        this.viewShaking = true;
    }
  
    /**
     * Places the view so the point is centred, clamped at the map edges. Horizontally the view
     * never goes left of two cells (32 pixels at zoom 2); vertically it never goes below the map
     * height minus the screen minus two cells. With a 240-wide screen and zoom 2, any x up to 120
     * + 32 = 152 gives viewX 32 and x = 153 gives 33, so the clamp joins the centring formula
     * without a jump.
     */
    public final void centerCameraOn(int x, int y)
    {
        if (x <= (GameState.screenWidth >> 1) + ((32 / zoomLevel) << 1)) {
            viewX = ((32 / zoomLevel) << 1);
        } else if (x >= (this.totalColumns << 5) - (GameState.screenWidth >> 1)) {
            viewX = ((this.totalColumns << 5) - GameState.screenWidth);
        } else {
            viewX = ((short)(x - (GameState.screenWidth >> 1)));
        }
        if (y <= GameState.screenHeight >> 1) {
            viewY = 0;
        } else if (y >= (this.totalRows << 5) - (GameState.screenHeight >> 1) - ((32 / zoomLevel) << 1)) {
            viewY = ((this.totalRows << 5) - GameState.screenHeight - ((32 / zoomLevel) << 1));
        } else {
            viewY = ((short)(y - (GameState.screenHeight >> 1)));
        }
    }
  
    /**
     * Any out-of-range cell or a missing grid throws inside the try and reads as blocked.
     */
    public final boolean isPassable(short row, short column)
    {
        try
        {
            switch (this.passGrid[row][column])
            {
            case 1: 
            case 6: 
                return false;
            }
            return true;
        }
        catch (Exception e) {}
        return false;
    }
  
    /**
     * Unlike isPassable, this does no range checking, so callers must pass a cell inside the grid.
     */
    public final byte getPassFlag(short row, short column)
    {
        return this.passGrid[row][column];
    }
  
    /**
     * Draws one frame in back-to-front order: buffered ground and lower layers, gate effects,
     * actor bases interleaved with actor-layer objects by y, overlay objects, actor bodies, NPCs
     * with labels and marks, gate name boxes, then the HUD.
     */
    public final void paint(Graphics graphics)
    {
        if (this.mapLayer != null)
        {
            this.mapLayer.scrollTo(viewX, viewY);
            this.mapLayer.paint(graphics);
        }
        if (teleportPoints != null)
        {
            graphics.setColor(3355545);
            short sx;
            short sy;
            for (short i = 0; i < teleportPoints.length; i = (short)(i + 1)) {
                // Converts a tile position to pixels at the current zoom; tile 10 at zoom 2 is (10
                // << 5) / 2 = 160.
                sx = (short)((teleportPoints[i][0] << 5) / zoomLevel);
                sy = (short)((teleportPoints[i][1] << 5) / zoomLevel);
                if (intersects(sx - viewX, sy - viewY, 
                    32 / zoomLevel, 
                    32 / zoomLevel, 
                    0, 
                    0, 
                    GameState.screenWidth, 
                    GameState.screenHeight))
                {
                    // each teleport spans a 3x3 block; the centre cell holds the shown state
                    short centerIndex = (short)((i / 9 * 9 + 4));
                    // Integer division snaps any cell to its block's centre, for example cell 11
                    // gives 11 / 9 * 9 + 4 = 13; the flag there makes the effect start only once
                    // per block.
                    if (teleportPoints[(centerIndex)][2] == 1) {
                        continue;
                    }
                    teleportPoints[(centerIndex)][2] = 1;
                    short effectX = (short)((teleportPoints[((short)(i / 9 * 9 + 4))][0] << 5) / zoomLevel);
                    short effectY = (short)((teleportPoints[((short)(i / 9 * 9 + 4))][1] << 5) / zoomLevel);
                    this.effectSprite = new MapEffect(GameState.effectAnimation, (short)(effectX + 8), 
                        (short)(effectY + 7), 
                        (byte)121, 
                        (byte)-1, 
                        (short) 0);
                    // The effect is registered at the block centre plus (8, 7) pixels, under the
                    // id of the gate with the same index as the block.
                    BattleManager.getInstance().initObject((short)(effectX + 8), (short)(effectY + 7), this.effectSprite, teleportIds[(i / 9)], "ditudonghua");
                    continue;
                }
                // A cell outside the screen clears its block's flag and removes that gate's
                // effect, so the effect is recreated when the block comes back into view.
                short centerIndex = (short)((i / 9 * 9 + 4));
                if (teleportPoints[(centerIndex)][2] == 0) {
                    continue;
                }
                teleportPoints[(centerIndex)][2] = 0;
                BattleManager.getInstance().removeObject(teleportIds[(i / 9)]);
            }
        }
        // order actors by ascending y so lower ones are drawn over upper ones
        for (int i = BattleManager.getInstance().previousObjects.length - 1; i > 0; i--) {
            for (int j = i - 1; j >= 0; j--) {
                // A quadratic exchange sort that only swaps when the later entry is higher, so
                // previousObjects ends in ascending y.
                if (BattleManager.getInstance().previousObjects[i].y < BattleManager.getInstance().previousObjects[j].y) {
                    Actor swap = BattleManager.getInstance().previousObjects[i];
                    BattleManager.getInstance().previousObjects[i] = BattleManager.getInstance().previousObjects[j];
                    BattleManager.getInstance().previousObjects[j] = swap;
                }
            }
        }
        if (this.actorLayer != null)
        {
            // Position in the sorted actor list reached so far; it only moves forward, so each
            // actor base is drawn once across all layer objects.
            short actorIndex = 0;
            for (short i = 0; i < this.actorLayer.length; i = (short)(i + 1))
            {
                short sx = (short)(this.actorLayer[i][2] - viewX);
                // Records store the image's bottom edge, so the image height is subtracted to get
                // its top on screen.
                short sy = (short)(this.actorLayer[i][3] - this.objectImages[this.actorLayer[i][0]].getHeight() - viewY);
                if (intersects(sx, sy, this.objectImages[this.actorLayer[i][0]].getWidth(), this.objectImages[this.actorLayer[i][0]].getHeight(), 0, 0, 
                    GameState.screenWidth, 
                    GameState.screenHeight))
                {
                    short k = actorIndex;
                    // Draws every remaining actor whose y lies above this object's bottom edge
                    // first, so the object overlaps them while lower actors are drawn later and
                    // over it.
                    while ((k < BattleManager.getInstance().previousObjects.length) && (this.actorLayer[i][3] > BattleManager.getInstance().previousObjects[k].y))
                    {
                        Actor actor = BattleManager.getInstance().previousObjects[k];
                        if (isVisible(actor))
                        {
                            if ((actor instanceof Character)) {
                                if (((Character)actor).partner != null) {
                                    // Draws the character's partner animation before its base and
                                    // drops the partner once it has finished.
                                    drawAnimatedEffect(graphics, (Character)actor);
                                }
                            }
                            actor.paintBase(graphics);
                        }
                        k = (short)(k + 1);
                        actorIndex = k;
                    }
                    paintTile(graphics, this.actorLayer[i][0], sx, sy, (byte)this.actorLayer[i][1]);
                }
            }
            // Actors lower than every visible actor-layer object are drawn after all of them.
            for (short i = actorIndex; i < BattleManager.getInstance().previousObjects.length; i = (short)(i + 1))
            {
                Actor actor = BattleManager.getInstance().previousObjects[i];
                if (isVisible(actor))
                {
                    if ((actor instanceof Character)) {
                        if (((Character)actor).partner != null) {
                            drawAnimatedEffect(graphics, (Character)actor);
                        }
                    }
                    actor.paintBase(graphics);
                }
            }
        }
        if (this.overlayLayer != null) {
            for (short i = 0; i < this.overlayLayer.length; i = (short)(i + 1))
            {
                short sx = (short)(this.overlayLayer[i][2] - viewX);
                short sy = (short)(this.overlayLayer[i][3] - this.objectImages[this.overlayLayer[i][0]].getHeight() - viewY);
                if (intersects(sx, sy, this.objectImages[this.overlayLayer[i][0]].getWidth(), this.objectImages[this.overlayLayer[i][0]].getHeight(), 0, 0, 
                    GameState.screenWidth, 
                    GameState.screenHeight)) {
                    paintTile(graphics, this.overlayLayer[i][0], sx, sy, (byte)this.overlayLayer[i][1]);
                }
            }
        }
        // NPCs, kind 3, are collected here and drawn after all other actors so their labels and
        // marks sit on top.
        Actor[] npcs = new Actor[0];
        Actor actor = null;
        for (int i = BattleManager.getInstance().previousObjects.length - 1; i >= 0; i--)
        {
            actor = BattleManager.getInstance().previousObjects[i];
            if (isVisible(actor)) {
                if (actor.kind == 3)
                {
                    npcs = AppUtils.appendActor(npcs, actor);
                }
                else
                {
                    actor.paint(graphics);
                    // Extra effects are drawn only for actors whose state is 0, 1, 2, 3 or 9.
                    if ((actor.getState() == 0) || (actor.getState() == 1) || (actor.getState() == 3) || (actor.getState() == 2) || (actor.getState() == 9)) {
                        actor.drawEffects(graphics, actor.screenX, actor.screenY);
                    }
                }
            }
        }
        // The collecting loop ran from the end of the sorted list, so walking npcs backwards draws
        // them in ascending y.
        for (int i = npcs.length - 1; i >= 0; i--)
        {
            actor = npcs[i];
            actor.paint(graphics);
            NpcObject npc = (NpcObject)actor;
            if (GameState.npcMarkMode == 0)
            {
                if ((npc.owner != null) && (!"".equals(npc.owner.getText())))
                {
                    int dx = PlayerCharacter.getInstance().x - npc.x;
                    int dy = PlayerCharacter.getInstance().y - npc.y;
                    // The owner label is shown only while the player is strictly within 100 pixels
                    // of the NPC on both axes.
                    if ((dx < 100) && (dx > -100) && (dy < 100) && (dy > -100))
                    {
                        // Places the label above the NPC's head, a line height and spacing over
                        // its sprite, shifted left by half the label width plus 10.
                        short tipX = (short)(npc.x - viewX - (npc.owner.width >> 1) - 10);
                        short tipY = (short)(npc.y - viewY - GameState.fontHeight - Actor.lineSpacing - npc.height - npc.owner.height);
                        npc.owner.setX(tipX);
                        npc.owner.setY(tipY);
                        npc.owner.paint(graphics);
                    }
                }
            }
            if (npc.markIndex != 0)
            {
                short sx = (short)(npc.x - viewX);
                short sy = (short)(npc.y - viewY);
                int offsetY = GameState.fontHeight + Actor.lineSpacing + npc.height;
                // Bobbing cycle: both checks run on the same call, so on reaching 4 the offset is
                // stepped straight back to 3. From 0 the drawn offsets run 1, 2, 3, 3, 2, 1, 0 and
                // repeat.
                if (npc.bobDirection == 0)
                {
                    npc.bobOffset += 1;
                    if (npc.bobOffset >= 4) {
                        npc.bobDirection = 1;
                    }
                }
                if (npc.bobDirection == 1)
                {
                    npc.bobOffset -= 1;
                    if (npc.bobOffset <= 0) {
                        npc.bobDirection = 0;
                    }
                }
                int markX;
                int markY;
                // With a non-zero mark mode the mark is centred above the head; otherwise it sits
                // beside the head, on the side the NPC's flip points to.
                if (GameState.npcMarkMode != 0)
                {
                     markX = sx - (GameState.npcMarkSprite.tileWidth >> 1);
                     markY = sy - offsetY - npc.bobOffset - 7;
                }
                else if (npc.flipped)
                {
                     markX = sx + (npc.width >> 2);
                     markY = sy - offsetY - npc.bobOffset + GameState.fontHeight - 2;
                }
                else
                {
                     markX = sx - (npc.width >> 2) - GameState.npcMarkSprite.tileWidth;
                     markY = sy - offsetY - npc.bobOffset + GameState.fontHeight - 2;
                }
                // markIndex is one-based so that 0 can mean no mark; the sprite frame is markIndex
                // - 1.
                GameState.npcMarkSprite.drawTile(graphics, markX, markY, npc.markIndex - 1);
            }
        }
        if (teleportPoints != null) {
            // Gate i's name box follows the shown flag on block i's centre cell, so a box appears
            // only while that gate's effect is active.
            for (int i = 0; i < teleportCount; i++) {
                if (teleportPoints[(i * 9 + 4)][2] == 1)
                {
                    short sx = (short)((teleportPoints[((short)(i * 9 + 4))][0] << 5) / zoomLevel - viewX - AppUtils.smallTextWidth(teleportNames[i]) / 2 + 5);
                    short sy = (short)((teleportPoints[((short)(i * 9 + 4))][1] << 5) / zoomLevel - viewY - 80);
                    short boxWidth = (short)(AppUtils.smallTextWidth(teleportNames[i]) + (Palette.borderColors.length << 1));
                    short boxHeight = (short)(12 + (Palette.borderColors.length << 1) + 2);
                    // Each border colour draws one rectangle one pixel further in, so the box
                    // shrinks by 2 pixels per colour on each axis and ends as the inner area.
                    for (int k = 0; k < Palette.borderColors.length; k++)
                    {
                        graphics.setColor(Palette.borderColors[k]);
                        graphics.drawRect(sx, sy, boxWidth, boxHeight);
                        sx = (short)(sx + 1);
                        sy = (short)(sy + 1);
                        boxWidth = (short)(boxWidth - 2);
                        boxHeight = (short)(boxHeight - 2);
                    }
                    int clipX = graphics.getClipX();
                    int clipY = graphics.getClipY();
                    int clipWidth = graphics.getClipWidth();
                    int clipHeight = graphics.getClipHeight();
                    // Clips to the inner area while tiling the panel texture two rows deep and
                    // drawing the name, then restores the previous clip.
                    graphics.setClip(sx, sy, boxWidth + 1, boxHeight + 1);
                    for (int j = 0; j < 2; j++) {
                        AppUtils.drawTransformedImage(graphics, GameState.panelTexture, sx, sy + j * GameState.panelTexture.getHeight(), 0);
                    }
                    AppUtils.drawSmallTextColor(graphics, teleportNames[i], sx, sy, 16777215);
                    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                }
            }
        }
        if (!GameState.hudHidden)
        {
            try
            {
                // The title bar and minimap panel are drawn only in mode 0; any exception while
                // drawing them is printed and the rest of the HUD still runs.
                if (GameState.mode == 0) {
                    this.titleBar.paint(graphics);
                    // The minimap panel starts 31 pixels right of the title bar and reaches one
                    // pixel from the screen edge; with the title bar at screenWidth - 90 it is 58
                    // pixels wide and 43 high.
                    short sx = (short)(this.titleBar.x + 1 + 30);
                    short sy = (short)(this.titleBar.height + 1);
                    short panelW = (short)(GameState.screenWidth - sx - 1);
                    if (this.miniMapImage != null)
                    {
                        graphics.setColor(4097);
                        graphics.drawRect(sx - 1, sy - 1, panelW + 1, 44);
                        short[] miniMapPos = new short[2];
                        PlayerCharacter.getInstance();
                        short cellX = Character.toGridY(PlayerCharacter.getInstance().x);
                        PlayerCharacter.getInstance();
                        short cellY = Character.toGridX(PlayerCharacter.getInstance().y);
                        // A minimap narrower than the panel is centred; a wider one scrolls at 2
                        // pixels per cell so the player sits mid-panel, clamped at both image
                        // edges. Example: panel 58 wide, image 100 wide, cellX 40 puts the image
                        // at sx - 51, whose right edge would be sx + 49, so it is pushed 9 pixels
                        // right to end exactly at sx + 58.
                        if (this.miniMapImage.getWidth() < panelW)
                        {
                            miniMapPos[0] = ((short)(panelW - this.miniMapImage.getWidth() >> 1));
                            miniMapPos[0] = ((short)(sx + miniMapPos[0]));
                        }
                        else
                        {
                            miniMapPos[0] = ((short)(sx - ((cellX << 1) - (panelW >> 1))));
                            if (cellX << 1 > panelW >> 1)
                            {
                                int adj = sx + panelW - miniMapPos[0] - this.miniMapImage.getWidth();
                                if (adj > 0) {
                                    miniMapPos[0] = ((short)(miniMapPos[0] + adj));
                                }
                            }
                            else
                            {
                                miniMapPos[0] = sx;
                            }
                        }
                        // The same centring and clamping vertically, against the fixed panel
                        // height of 43 and its half of 21.
                        if (this.miniMapImage.getHeight() < 43)
                        {
                            miniMapPos[1] = ((short)(43 - this.miniMapImage.getHeight() >> 1));
                            miniMapPos[1] = ((short)(sy + miniMapPos[1]));
                        }
                        else
                        {
                            miniMapPos[1] = ((short)(sy - ((cellY << 1) - 21)));
                            if (cellY << 1 > 21)
                            {
                                int adj = sy + 43 - miniMapPos[1] - this.miniMapImage.getHeight();
                                if (adj > 0) {
                                    miniMapPos[1] = ((short)(miniMapPos[1] + adj));
                                }
                            }
                            else
                            {
                                miniMapPos[1] = sy;
                            }
                        }
                        // A 30-pixel status column left of the minimap, split into three 14-pixel
                        // boxes: player mode, mail status and the auto-fight flag.
                        int boxH = 43;
                        int boxW = 30;
                        int boxY = sy;
                        int boxX = sx - boxW;
                        graphics.setColor(4097);
                        graphics.drawRect(boxX - 1, boxY - 1, boxW, boxH + 1);
                        graphics.setColor(7821107);
                        graphics.drawRect(boxX, boxY, boxW - 2, 14);
                        graphics.setColor(7821107);
                        graphics.drawRect(boxX, boxY + 14, boxW - 2, 14);
                        graphics.setColor(7821107);
                        graphics.drawRect(boxX, boxY + 28, boxW - 2, 14);
                        switch (PlayerCharacter.getInstance().getPkMode())
                        {
                        case 0: 
                            AppUtils.fillRectColor(graphics, boxX + 1, boxY + 1, boxW - 3, 13, 18176);
                            AppUtils.drawSmallTextColor(graphics, "和平", boxX + 2, boxY, 65280);
                            break;
                        case 1: 
                            AppUtils.fillRectColor(graphics, boxX + 1, boxY + 1, boxW - 3, 13, 4063232);
                            AppUtils.drawSmallTextColor(graphics, "杀戮", boxX + 2, boxY, 16711680);
                            break;
                        case 2: 
                            AppUtils.fillRectColor(graphics, boxX + 1, boxY + 1, boxW - 3, 13, 3881728);
                            AppUtils.drawSmallTextColor(graphics, "善恶", boxX + 2, boxY, 16776960);
                            break;
                        case 3: 
                            AppUtils.fillRectColor(graphics, boxX + 1, boxY + 1, boxW - 3, 13, 4202752);
                            AppUtils.drawSmallTextColor(graphics, "帮派", boxX + 2, boxY, 16745472);
                        }
                        AppUtils.fillRectColor(graphics, boxX + 1, boxY + 14 + 1, boxW - 3, 13, 7486);
                        // Mail status 1 and 2 blink the label in distinct colours, drawn only when
                        // frameCounter % 6 == 0, one frame in six; any other status draws it
                        // steadily in grey.
                        if (MailManager.getInstance().getStatus() == 1)
                        {
                            if (GameState.frameCounter % 6 == 0) {
                                AppUtils.drawSmallTextColor(graphics, "邮件", boxX + 2, boxY + 14, 30975);
                            }
                        }
                        else if (MailManager.getInstance().getStatus() == 2)
                        {
                            if (GameState.frameCounter % 6 == 0) {
                                AppUtils.drawSmallTextColor(graphics, "邮件", boxX + 2, boxY + 14, 16711680);
                            }
                        }
                        else {
                            AppUtils.drawSmallTextColor(graphics, "邮件", boxX + 2, boxY + 14, 8947848);
                        }
                        AppUtils.fillRectColor(graphics, boxX + 1, boxY + 28 + 1, boxW - 3, 13, 4325442);
                        if (PlayerCharacter.getInstance().isAutoFight()) {
                            AppUtils.drawSmallTextColor(graphics, "内挂", boxX + 2, boxY + 28, 16711935);
                        } else {
                            AppUtils.drawSmallTextColor(graphics, "内挂", boxX + 2, boxY + 28, 8947848);
                        }
                        // Clips to the panel so the scrolled minimap, its frame background and
                        // every marker stay inside it.
                        graphics.setClip(sx, sy, panelW, 43);
                        for (byte row = 0; row < 4; row = (byte)(row + 1)) {
                            AppUtils.drawImageTiled(graphics, this.frameImage, sx - 1, sy - 1 + row * this.frameImage.getHeight(), this.frameImage.getWidth(), this.frameImage.getHeight(), 0);
                        }
                        AppUtils.drawTransformedImage(graphics, this.miniMapImage, miniMapPos[0], miniMapPos[1], 0);
                        short mapX = miniMapPos[0];
                        short mapY = miniMapPos[1];
                        int objectColor = 16776960;
                        for (short k = (short)(BattleManager.getInstance().objects.length - 1); k >= 0; k = (short)(k - 1)) {
                            // Only objects of kind 3 or 12 get markers; NPCs with a quest mark
                            // show the mark sprite above their cell instead of a square.
                            if ((BattleManager.getInstance().objects[k].kind == 3) || (BattleManager.getInstance().objects[k].kind == 12))
                            {
                                PlayerCharacter.getInstance();
                                short objCellX = Character.toGridY(BattleManager.getInstance().objects[k].x);
                                PlayerCharacter.getInstance();
                                short objCellY = Character.toGridX(BattleManager.getInstance().objects[k].y);
                                if ((BattleManager.getInstance().objects[k] instanceof NpcObject))
                                {
                                    NpcObject npc = (NpcObject)BattleManager.getInstance().objects[k];
                                    if (npc.markIndex != 0)
                                    {
                                        GameState.minimapMarkSprite.drawTile(graphics, mapX + (objCellX << 1) - (GameState.minimapMarkSprite.tileWidth >> 1) + 1, mapY + (objCellY << 1) - GameState.minimapMarkSprite.tileHeight + 2, npc.markIndex - 1);
                                        continue;
                                    }
                                    paintAltShadowBox(graphics, mapX, mapY, objCellX, objCellY, 4, objectColor);
                                }
                                else
                                {
                                    paintAltShadowBox(graphics, mapX, mapY, objCellX, objCellY, 4, objectColor);
                                }
                            }
                        }
                        // The player square is drawn after object markers so it stays on top of
                        // them.
                        paintShadowBox(graphics, miniMapPos[0], miniMapPos[1], cellX, cellY, 4, 16711680);
                        int memberColor = 3247582;
                        if (TeamPanel.members != null) {
                            for (int j = 0; j < TeamPanel.members.length; j++) {
                                for (short k = (short)(BattleManager.getInstance().objects.length - 1); k >= 0; k = (short)(k - 1)) {
                                    // Team members are matched by id against kind-1 objects, a
                                    // full scan of the object list per member.
                                    if ((BattleManager.getInstance().objects[k].kind == 1) && (BattleManager.getInstance().objects[k].getId() == TeamPanel.members[j].getId()))
                                    {
                                        PlayerCharacter.getInstance();
                                        short memberCellX = Character.toGridY(BattleManager.getInstance().objects[k].x);
                                        PlayerCharacter.getInstance();
                                        short memberCellY = Character.toGridX(BattleManager.getInstance().objects[k].y);
                                        paintAltShadowBox(graphics, mapX, mapY, memberCellX, memberCellY, 4, memberColor);
                                    }
                                }
                            }
                        }
                        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
                    }
                    // Shows the player's pixel position divided by the cell size, x first, under
                    // the minimap panel.
                    AppUtils.drawOutlinedText(graphics, "(" + toTileY(PlayerCharacter.getInstance().x) + "," + toTileX(PlayerCharacter.getInstance().y) + ")", GameState.screenWidth - 50, sy + 43, 16776960, 0);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        if (this.hasPendingMessage) {
            // Blinks the message icon: frame 0 when frameCounter % 4 is 3, frame 1 on the other
            // three frames.
            GameState.messageSprite.drawTile(graphics, ScreenManager.getInstance().hud.statusX + 5, ScreenManager.getInstance().hud.statusY - GameState.messageSprite.tileHeight - 5, GameState.frameCounter % 4 > 2 ? 0 : 1);
        }
        if (GameState.musicOn) {
            MusicPlayer.getInstance();
        }
        if (!GameState.musicOn) {
            MusicPlayer.getInstance();
        }
    }
  
    /**
     * Paints the ground tiles for a block of cols by rows tiles starting at tile (col, row) at
     * pixel (px, py) of the target, then decor and upper objects that overlap the block. Tiles
     * outside the map or with index -1 are skipped, and a failed draw is printed and skipped.
     */
    public final void paintLayers(Graphics graphics, int col, int row, int cols, int rows, int px, int py)
    {
        for (int i = col; i < col + cols; i++) {
            for (int j = row; j < row + rows; j++) {
                if ((i >= 0) && (j >= 0) && (j < this.tileIndexGrid.length) && (i < this.tileIndexGrid[j].length))
                {
                    short tile = this.tileIndexGrid[j][i];
                    if (tile >= 0)
                    {
                        byte flag = this.tileFlagGrid[j][i];
                        // Each tile is 32 pixels, so the target offset is the tile's distance from
                        // the block origin shifted left by 5.
                        int dy = py + (j - row << 5);
                        int dx = px + (i - col << 5);
                        try
                        {
                            switch (flag)
                            {
                            case 0: 
                                AppUtils.drawTransformedImage(graphics, this.tileImages[tile], dx, dy, 0);
                                break;
                            case 1: 
                                AppUtils.drawTransformedImage(graphics, this.tileImages[tile], dx, dy, 2);
                                break;
                            case 2: 
                                AppUtils.drawTransformedImage(graphics, this.tileImages[tile], dx, dy, 1);
                                break;
                            case 3: 
                                AppUtils.drawTransformedImage(graphics, this.tileImages[tile], dx, dy, 3);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Clips to the block so objects spanning several blocks draw only the part that belongs to
        // this one; the previous clip is saved and restored afterwards.
        graphics.setClip(px, py, cols << 5, rows << 5);
        if (this.decorLayer != null) {
            for (short k = 0; k < this.decorLayer.length; k = (short)(k + 1)) {
                // The overlap test works in map pixels, comparing each object's bounds with the
                // block's pixel rectangle.
                if (intersects(this.decorLayer[k][2], (short)(this.decorLayer[k][3] - this.objectImages[this.decorLayer[k][0]].getHeight()), 
                    this.objectImages[this.decorLayer[k][0]].getWidth(), 
                    this.objectImages[this.decorLayer[k][0]].getHeight(), 
                    col << 5, 
                    row << 5, 
                    cols << 5, 
                    rows << 5))
                {
                    // translate into the wrap-around buffer coordinates
                    short dx = (short)(this.decorLayer[k][2] - this.mapLayer.originX + this.mapLayer.splitX);
                    short dy = (short)(this.decorLayer[k][3] - this.objectImages[this.decorLayer[k][0]].getHeight() - this.mapLayer.originY + this.mapLayer.splitY);
                    // A block painted left of the split column lies in the wrapped part of the
                    // buffer, so the position moves back one buffer width; the vertical check does
                    // the same with the buffer height.
                    if (px < this.mapLayer.splitX) {
                        dx = (short)(dx - this.mapLayer.bufferWidth);
                    }
                    if (py < this.mapLayer.splitY) {
                        dy = (short)(dy - this.mapLayer.bufferHeight);
                    }
                    paintTile(graphics, this.decorLayer[k][0], dx, dy, (byte)this.decorLayer[k][1]);
                }
            }
        }
        if (this.upperLayer != null) {
            for (short k = 0; k < this.upperLayer.length; k = (short)(k + 1)) {
                if (intersects(this.upperLayer[k][2], (short)(this.upperLayer[k][3] - this.objectImages[this.upperLayer[k][0]].getHeight()), 
                    this.objectImages[this.upperLayer[k][0]].getWidth(), 
                    this.objectImages[this.upperLayer[k][0]].getHeight(), 
                    col << 5, 
                    row << 5, 
                    cols << 5, 
                    rows << 5))
                {
                    short dx = (short)(this.upperLayer[k][2] - this.mapLayer.originX + this.mapLayer.splitX);
                    short dy = (short)(this.upperLayer[k][3] - this.objectImages[this.upperLayer[k][0]].getHeight() - this.mapLayer.originY + this.mapLayer.splitY);
                    if (px < this.mapLayer.splitX) {
                        dx = (short)(dx - this.mapLayer.bufferWidth);
                    }
                    if (py < this.mapLayer.splitY) {
                        dy = (short)(dy - this.mapLayer.bufferHeight);
                    }
                    paintTile(graphics, this.upperLayer[k][0], dx, dy, (byte)this.upperLayer[k][1]);
                }
            }
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        // Derived from the view position in cells minus cursorInset, taking the view's y for
        // cursorTileX and its x for cursorTileY.
        this.cursorTileX = ((short)(toTileX((short)viewY) - cursorInset));
        this.cursorTileY = ((short)(toTileY((short)viewX) - cursorInset));
    }
  
    /**
     * Draws an object image with transform type 0 unchanged, 1 and 2 swapped and 3 unchanged; any
     * failure, such as an index with no cached image, draws nothing.
     */
    private void paintTile(Graphics graphics, short index, short x, short y, byte type)
    {
        try
        {
            switch (type)
            {
            case 0: 
                AppUtils.drawTransformedImage(graphics, this.objectImages[index], x, y, 0);
                break;
            case 2: 
                AppUtils.drawTransformedImage(graphics, this.objectImages[index], x, y, 1);
                break;
            case 1: 
                AppUtils.drawTransformedImage(graphics, this.objectImages[index], x, y, 2);
                break;
            case 3: 
                AppUtils.drawTransformedImage(graphics, this.objectImages[index], x, y, 3);
            }
        }
        catch (Exception e) {}
    }
  
    /**
     * Draws the world-map window: stores the inner panel rectangle, fills it, draws the six
     * decoration layers offset by the camera, frames it and marks the current waypoint. The cursor
     * image is drawn last at its fixed screen offset.
     */
    public final void paintWaypointPanel(Graphics graphics, int x, int y, int width, int height)
    {
        this.panelX = ((short)(x + 12));
        this.panelY = ((short)(y + 12));
        this.panelWidth = ((short)(width - 24));
        this.panelHeight = ((short)(height - 24));
        
        short pX = this.panelX;
        short pY = this.panelY;
        short pW = this.panelWidth;
        short pH = this.panelHeight;
        graphics.setClip(pX, pY, pW, pH);
        graphics.setColor(8483139);
        graphics.fillRect(pX, pY, pW, pH);
        // The number of frame tiles across; the frame loops below also use it for the height, so
        // the frame is square.
        short cols = (short)(pW / this.gridSprite.tileWidth);
        short dx;
        short dy;
        if (this.worldLayer1 != null) {
            for (short k = 0; k < this.worldLayer1.length; k = (short)(k + 1)) {
                // Objects are tested and drawn in screen coordinates, so each position is shifted
                // by the camera before comparison with the panel rectangle.
                if (intersects((short)(this.worldLayer1[k][2] - this.cameraX), 
                    (short)(this.worldLayer1[k][3] - this.worldImages[this.worldLayer1[k][0]].getHeight() - this.cameraY), 
                    this.worldImages[this.worldLayer1[k][0]].getWidth(), 
                    this.worldImages[this.worldLayer1[k][0]].getHeight(), 
                    pX, 
                    pY, 
                    pW, 
                    pH))
                {
                    dx = (short)(this.worldLayer1[k][2] - this.cameraX);
                    dy = (short)(this.worldLayer1[k][3] - this.worldImages[this.worldLayer1[k][0]].getHeight() - this.cameraY);
                    paintWorldTile(graphics, this.worldLayer1[k][0], dx, dy, (byte)this.worldLayer1[k][1]);
                }
            }
        }
        if (this.worldLayer2 != null) {
            for (short k = 0; k < this.worldLayer2.length; k = (short)(k + 1)) {
                if (intersects((short)(this.worldLayer2[k][2] - this.cameraX), 
                    (short)(this.worldLayer2[k][3] - this.worldImages[this.worldLayer2[k][0]].getHeight() - this.cameraY), 
                    this.worldImages[this.worldLayer2[k][0]].getWidth(), 
                    this.worldImages[this.worldLayer2[k][0]].getHeight(), 
                    pX, 
                    pY, 
                    pW, 
                    pH))
                {
                    dx = (short)(this.worldLayer2[k][2] - this.cameraX);
                    dy = (short)(this.worldLayer2[k][3] - this.worldImages[this.worldLayer2[k][0]].getHeight() - this.cameraY);
                    paintWorldTile(graphics, this.worldLayer2[k][0], dx, dy, (byte)this.worldLayer2[k][1]);
                }
            }
        }
        if (this.worldLayer3 != null) {
            for (short k = 0; k < this.worldLayer3.length; k = (short)(k + 1)) {
                if (intersects((short)(this.worldLayer3[k][2] - this.cameraX), 
                    (short)(this.worldLayer3[k][3] - this.worldImages[this.worldLayer3[k][0]].getHeight() - this.cameraY), 
                    this.worldImages[this.worldLayer3[k][0]].getWidth(), 
                    this.worldImages[this.worldLayer3[k][0]].getHeight(), 
                    pX, 
                    pY, 
                    pW, 
                    pH))
                {
                    dx = (short)(this.worldLayer3[k][2] - this.cameraX);
                    dy = (short)(this.worldLayer3[k][3] - this.worldImages[this.worldLayer3[k][0]].getHeight() - this.cameraY);
                    paintWorldTile(graphics, this.worldLayer3[k][0], dx, dy, (byte)this.worldLayer3[k][1]);
                }
            }
        }
        if (this.worldLayer4 != null) {
            for (short k = 0; k < this.worldLayer4.length; k = (short)(k + 1)) {
                if (intersects((short)(this.worldLayer4[k][2] - this.cameraX), 
                    (short)(this.worldLayer4[k][3] - this.worldImages[this.worldLayer4[k][0]].getHeight() - this.cameraY), 
                    this.worldImages[this.worldLayer4[k][0]].getWidth(), 
                    this.worldImages[this.worldLayer4[k][0]].getHeight(), 
                    pX, 
                    pY, 
                    pW, 
                    pH))
                {
                    dx = (short)(this.worldLayer4[k][2] - this.cameraX);
                    dy = (short)(this.worldLayer4[k][3] - this.worldImages[this.worldLayer4[k][0]].getHeight() - this.cameraY);
                    paintWorldTile(graphics, this.worldLayer4[k][0], dx, dy, (byte)this.worldLayer4[k][1]);
                }
            }
        }
        if (this.worldLayer5 != null) {
            for (short k = 0; k < this.worldLayer5.length; k = (short)(k + 1)) {
                if (intersects((short)(this.worldLayer5[k][2] - this.cameraX), 
                    (short)(this.worldLayer5[k][3] - this.worldImages[this.worldLayer5[k][0]].getHeight() - this.cameraY), 
                    this.worldImages[this.worldLayer5[k][0]].getWidth(), 
                    this.worldImages[this.worldLayer5[k][0]].getHeight(), 
                    pX, 
                    pY, 
                    pW, 
                    pH))
                {
                    dx = (short)(this.worldLayer5[k][2] - this.cameraX);
                    dy = (short)(this.worldLayer5[k][3] - this.worldImages[this.worldLayer5[k][0]].getHeight() - this.cameraY);
                    paintWorldTile(graphics, this.worldLayer5[k][0], dx, dy, (byte)this.worldLayer5[k][1]);
                }
            }
        }
        if (this.worldLayer6 != null) {
            for (short k = 0; k < this.worldLayer6.length; k = (short)(k + 1)) {
                if (intersects((short)(this.worldLayer6[k][2] - this.cameraX), 
                    (short)(this.worldLayer6[k][3] - this.worldImages[this.worldLayer6[k][0]].getHeight() - this.cameraY), 
                    this.worldImages[this.worldLayer6[k][0]].getWidth(), 
                    this.worldImages[this.worldLayer6[k][0]].getHeight(), 
                    pX, 
                    pY, 
                    pW, 
                    pH))
                {
                    dx = (short)(this.worldLayer6[k][2] - this.cameraX);
                    dy = (short)(this.worldLayer6[k][3] - this.worldImages[this.worldLayer6[k][0]].getHeight() - this.cameraY);
                    paintWorldTile(graphics, this.worldLayer6[k][0], dx, dy, (byte)this.worldLayer6[k][1]);
                }
            }
        }
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        // Edge tiles are placed 12 pixels outside the panel so the frame sits in the margin that
        // was subtracted from the window area.
        for (short k = 1; k <= cols - 1; k = (short)(k + 1))
        {
            this.gridSprite.drawTile(graphics, pX - 12 + k * this.gridSprite.tileWidth, pY - 12, 2);
            this.gridSprite.drawTileWithFlags(graphics, pX - 12, pY - 12 + k * this.gridSprite.tileHeight, 2, 6);
            this.gridSprite.drawTileWithFlags(graphics, pX - 12 + cols * this.gridSprite.tileWidth, pY - 12 + k * this.gridSprite.tileHeight, 2, 5);
            this.gridSprite.drawTileWithFlags(graphics, pX - 12 + k * this.gridSprite.tileWidth, pY - 12 + cols * this.gridSprite.tileHeight, 2, 1);
        }
        this.gridSprite.drawTile(graphics, pX - 12, pY - 12, 1);
        this.gridSprite.drawTileWithFlags(graphics, pX - 12, pY - 12 + cols * this.gridSprite.tileHeight, 1, 1);
        this.gridSprite.drawTileWithFlags(graphics, pX - 12 + cols * this.gridSprite.tileWidth, pY - 12, 1, 2);
        this.gridSprite.drawTileWithFlags(graphics, pX - 12 + cols * this.gridSprite.tileWidth, pY - 12 + cols * this.gridSprite.tileHeight, 1, 3);
        graphics.setColor(35264);
        // The current map's position is marked by a 10x10 square centred on its waypoint.
        if (currentWaypoint >= 0) {
            graphics.fillRect(this.waypointX[currentWaypoint] - this.cameraX - 5, this.waypointY[currentWaypoint] - this.cameraY - 5, 10, 10);
        }
        AppUtils.drawTransformedImage(graphics, this.cursorImage, this.cursorOffsetX, this.cursorOffsetY, 0);
    }
  
    /**
     * Same type-to-transform mapping as paintTile, applied to world-map images.
     */
    private void paintWorldTile(Graphics graphics, short index, short x, short y, byte type)
    {
        try
        {
            switch (type)
            {
            case 0: 
                AppUtils.drawTransformedImage(graphics, this.worldImages[index], x, y, 0);
                break;
            case 2: 
                AppUtils.drawTransformedImage(graphics, this.worldImages[index], x, y, 1);
                break;
            case 1: 
                AppUtils.drawTransformedImage(graphics, this.worldImages[index], x, y, 2);
                break;
            case 3: 
                AppUtils.drawTransformedImage(graphics, this.worldImages[index], x, y, 3);
            }
        }
        catch (Exception e) {}
    }
  
    /**
     * The first held direction key wins, in the order of keyCodes; the confirm flag only updates
     * the menu bar when no direction is held.
     */
    public final void handleKeys()
    {
        if (GameState.hasFlag(GameState.keyCodes[0])) {
            moveWaypointSelection((byte) 0);
        } else if (GameState.hasFlag(GameState.keyCodes[1])) {
            moveWaypointSelection((byte) 1);
        } else if (GameState.hasFlag(GameState.keyCodes[2])) {
            moveWaypointSelection((byte) 2);
        } else if (GameState.hasFlag(GameState.keyCodes[3])) {
            moveWaypointSelection((byte) 3);
        } else if (GameState.hasFlag(196608)) {
            AppUtils.updateMenuBar(2);
        }
    }
  
    /**
     * Follows the link in the given direction from the selected waypoint; -1 leaves the selection
     * unchanged. The camera moves rather than the cursor: a waypoint at x 400 with a cursor at 120
     * gives cameraX 280, so it is drawn at 120.
     */
    private void moveWaypointSelection(byte direction)
    {
        // Relies on the window's element 3 being a text item; it shows the selected waypoint's
        // name.
        TextItem infoText = (TextItem)GameState.currentScreen.getItems().elementAt(3);
        short next;
        if ((next = this.waypointLinks[selectedWaypoint][direction]) != -1)
        {
            selectedWaypoint = next;
            this.targetWaypoint = selectedWaypoint;
            this.cameraX = ((short)(this.waypointX[selectedWaypoint] - this.cursorOffsetX));
            this.cameraY = ((short)(this.waypointY[selectedWaypoint] - this.cursorOffsetY));
            infoText.setText(this.waypointNames[selectedWaypoint]);
        }
    }
  
    /**
     * Draws the local-map window: tiled background over the inner area, a frame 12 pixels outside
     * it and the minimap with the player's square. Background tiles run to cols and rows inclusive
     * so a partial last tile still covers the clipped area.
     */
    public final void paintMapPreview(Graphics graphics, int x, int y, int width, int height)
    {
        int innerHeight = height - 24;
        int innerWidth = width - 24;
        int innerY = y + 12;
        int innerX = x + 12;
        graphics.setClip(innerX, innerY, innerWidth, innerHeight);
        short cols = (short)(innerWidth / this.gridSprite.tileWidth);
        short rows = (short)(innerHeight / this.gridSprite.tileHeight);
        for (short i = 0; i <= cols; i = (short)(i + 1)) {
            for (short j = 0; j <= rows; j = (short)(j + 1)) {
                this.gridSprite.drawTile(graphics, innerX + i * this.gridSprite.tileWidth, innerY + j * this.gridSprite.tileHeight, 0);
            }
        }
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        for (short k = 1; k <= cols - 1; k = (short)(k + 1))
        {
            this.gridSprite.drawTile(graphics, innerX - 12 + k * this.gridSprite.tileWidth, innerY - 12, 2);
            this.gridSprite.drawTileWithFlags(graphics, innerX - 12, innerY - 12 + k * this.gridSprite.tileHeight, 2, 6);
            this.gridSprite.drawTileWithFlags(graphics, innerX - 12 + cols * this.gridSprite.tileWidth, innerY - 12 + k * this.gridSprite.tileHeight, 2, 5);
            this.gridSprite.drawTileWithFlags(graphics, innerX - 12 + k * this.gridSprite.tileWidth, innerY - 12 + cols * this.gridSprite.tileHeight, 2, 1);
        }
        this.gridSprite.drawTile(graphics, innerX - 12, innerY - 12, 1);
        this.gridSprite.drawTileWithFlags(graphics, innerX - 12, innerY - 12 + cols * this.gridSprite.tileHeight, 1, 1);
        this.gridSprite.drawTileWithFlags(graphics, innerX - 12 + cols * this.gridSprite.tileWidth, innerY - 12, 1, 2);
        this.gridSprite.drawTileWithFlags(graphics, innerX - 12 + cols * this.gridSprite.tileWidth, innerY - 12 + cols * this.gridSprite.tileHeight, 1, 3);
        if (this.miniMapImage != null)
        {
            PlayerCharacter.getInstance();
            short cellX = Character.toGridY(PlayerCharacter.getInstance().x);
            PlayerCharacter.getInstance();
            short cellY = Character.toGridX(PlayerCharacter.getInstance().y);
            // The minimap is centred on the screen horizontally and within the inner area
            // vertically.
            short imageX = (short)(GameState.screenWidth - this.miniMapImage.getWidth() >> 1);
            short imageY = (short)(innerY + (innerHeight - this.miniMapImage.getHeight() >> 1));
            AppUtils.drawTransformedImage(graphics, this.miniMapImage, imageX, imageY, 0);
            // The player square here is 2 pixels rather than the HUD's 4.
            paintShadowBox(graphics, imageX, imageY, cellX, cellY, 2, 35264);
        }
    }
  
    /**
     * On confirm closes the menu and sends the current map's id as the target.
     */
    public final void confirmCurrentMap()
    {
        if (GameState.hasFlag(196608))
        {
            MenuBuilder.closeMenu();
            this.targetWaypoint = this.currentMapId;
            sendWaypoint();
        }
    }
  
    /**
     * Cell positions are doubled because the minimap uses 2 pixels per cell; the size argument is
     * passed through.
     */
    private void paintShadowBox(Graphics graphics, int x, int y, int cellX, int cellY, int size, int color)
    {
        drawMarker(graphics, x, y, cellX << 1, cellY << 1, size, color);
    }
  
    /**
     * Same doubling as paintShadowBox, but every call draws a 4-pixel square whatever size is
     * passed.
     */
    private void paintAltShadowBox(Graphics graphics, int x, int y, int cellX, int cellY, int size, int color)
    {
        drawMarker(graphics, x, y, cellX << 1, cellY << 1, 4, color);
    }
  
    // coloured square with a one pixel black outline
    private static void drawMarker(Graphics graphics, int x, int y, int offsetX, int offsetY, int size, int color)
    {
        // The outline is drawn as a larger filled square first, one pixel bigger on each side, and
        // the colour square is filled over it.
        graphics.setColor(0);
        graphics.fillRect(x + offsetX - 1, y + offsetY - 1, size + 2, size + 2);
        graphics.setColor(color);
        graphics.fillRect(x + offsetX, y + offsetY, size, size);
    }
  
    /**
     * Linear search for the first waypoint whose id equals the map id; returns -1 and logs when
     * none matches, which callers must check before indexing.
     */
    public final short findWaypointIndex(short mapId)
    {
        short index = -1;
        for (short i = 0; i < this.waypointCount; i = (short)(i + 1))
        {
            if (this.waypointIds[i] == mapId)
            {
                index = i;
                break;
            }
        }
        if (index == -1) {
            AppUtils.logDebug("出错了，没有找到相应的地图ID=" + mapId);
        }
        return index;
    }
  
    /**
     * Draws the partner's frame before checking isFinished, so the last frame is still shown on
     * the call that drops the partner.
     */
    private static void drawAnimatedEffect(Graphics graphics, Character character)
    {
        character.partner.paint(graphics);
        if (character.partner.isFinished()) {
            character.partner = null;
        }
    }
  
    /**
     * Actors are anchored at bottom centre, so their box spans half the width on each side and the
     * full height above the anchor.
     */
    private boolean isVisible(Actor actor)
    {
        return intersects(actor.screenX - (actor.width >> 1), actor.screenY - actor.height, actor.width, actor.height, 0, 0, GameState.screenWidth, GameState.screenHeight);
    }
  
    /**
     * Edges are inclusive, so rectangles that only touch count as overlapping: a box at x 0 with
     * width 10 meets one starting at x 10.
     */
    private static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2)
    {
        if (y1 + h1 >= y2 && y1 <= y2 + h2 && x1 + w1 >= x2 && x1 <= x2 + w2) {
            return true;
        }
        return false;
    }
  
    /**
     * Shows the map name and secondary title in a framed box above the screen centre for 16 calls
     * after updateFade starts it. The colour index rises on every even call, reaching 7 on call
     * 14, and is reset to 0 on call 16, which still draws before hiding the banner.
     */
    public final void drawBanner(Graphics graphics)
    {
        if (!showingBanner) {
            return;
        }
        int nameWidth = AppUtils.smallTextWidth(this.mapName);
        int titleWidth = AppUtils.smallTextWidth(this.secondaryTitle);
        int maxWidth = nameWidth > titleWidth ? nameWidth : titleWidth;
        // The box is at least 40 pixels wide, otherwise 20 pixels wider than the longer of the two
        // texts, and centred horizontally.
        int boxWidth = 40 > maxWidth + 20 ? 40 : maxWidth + 20;
        int boxHeight = 40;
        int boxX = 0;
        short bannerY;
        // The box top is 100 pixels above the screen centre (60 plus the 40-pixel box height), and
        // the text starts 6 pixels below it.
        int textY = (bannerY = (short)((GameState.screenHeight >> 1) - 60 - boxHeight)) + 8 - 2;
        int[] colors = { 8580351, 159430, 159430, 3553996, 3553996, 3553996, 89512, 159430 };
        boxX = GameState.screenWidth - boxWidth >> 1;
        int boxY = bannerY;
        if (showingBanner)
        {
            if (++bannerFrame == 16)
            {
                bannerFrame = 0;
                showingBanner = false;
                bannerColorIndex = 0;
            }
            else if (bannerFrame % 2 == 0)
            {
                bannerColorIndex = ((byte)(bannerColorIndex + 1));
            }
            boxWidth--;
            boxHeight = (byte)(boxHeight - 1);
            for (int k = 0; k < Palette.borderColors.length; k++)
            {
                graphics.setColor(Palette.borderColors[k]);
                graphics.drawRect(boxX, boxY, boxWidth, boxHeight);
                boxX++;
                boxY++;
                boxWidth -= 2;
                boxHeight -= 2;
            }
            int clipX = graphics.getClipX();
            int clipY = graphics.getClipY();
            int clipWidth = graphics.getClipWidth();
            int clipHeight = graphics.getClipHeight();
            graphics.setClip(boxX, boxY, boxWidth + 1, boxHeight + 1);
            for (int k = 0; k < 3; k++) {
                AppUtils.drawTransformedImage(graphics, GameState.panelTexture, boxX, boxY + k * GameState.panelTexture.getHeight(), 0);
            }
            graphics.setColor(colors[bannerColorIndex]);
            AppUtils.drawSmallTextColor(graphics, this.mapName, GameState.screenWidth - nameWidth >> 1, textY, colors[bannerColorIndex]);
            AppUtils.drawSmallTextColor(graphics, this.secondaryTitle, GameState.screenWidth - titleWidth >> 1, textY + 12, colors[bannerColorIndex]);
            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }
  
    /**
     * Returns 10, 20, ... up to 80 on successive calls; on the ninth call progress reaches 90, and
     * if a transition is pending and either confirmPressed or interactive is set, it switches
     * state, resets the fade, starts the banner and returns 100. Otherwise it keeps returning 90.
     */
    public final short updateFade()
    {
        if (this.fadeProgress < 100)
        {
            this.fadeProgress += 10;
            if (this.fadeProgress >= 90) {
                this.fadeProgress = 90;
            }
        }
        if ((this.fadeProgress >= 90) && 
          (this.transitionPending) && (
          (this.confirmPressed) || (this.interactive)))
        {
            // The return mode depends on whether a window is open, and the next state on whether
            // the HUD is hidden.
            if (GameState.currentScreen != null) {
                GameState.setReturnMode((byte) 4);
            } else {
                GameState.setReturnMode((byte) 0);
            }
            if (GameState.hudHidden) {
                GameState.setState((byte) 24);
            } else {
                GameState.setState((byte) 6);
            }
            this.fadeProgress = 0;
            this.transitionPending = false;
            showingBanner = true;
            return 100;
        }
        return this.fadeProgress;
    }
  
    /**
     * Draws a progress bar for collecting or door opening, depending on the current target's type,
     * with its height chosen by compactLayout.
     */
    public final void drawHud(Graphics graphics)
    {
        int barY;
        if (GameState.compactLayout) {
            barY = GameState.screenHeight - 57 - 9 - 20;
        } else {
            barY = GameState.screenHeight - 57 - 2 * GameState.fontHeight - 10;
        }
        if ((BattleManager.getInstance().currentTarget.getType() == 4) || (BattleManager.getInstance().currentTarget.getType() == 5) || (BattleManager.getInstance().currentTarget.getType() == 6) || (BattleManager.getInstance().currentTarget.getType() == 11))
        {
            drawStatusBar(graphics, barY);
            // Fill width is collectCount * 50 / (limit / 120): with a limit of 6000 the divisor is
            // 50, so a count of 25 fills 25 of the 50 pixels. A limit below 120 makes the divisor
            // zero and throws.
            AppUtils.fillRectColor(graphics, (GameState.screenWidth - 50 >> 1) + 1, barY + 3, PlayerCharacter.getInstance().collectCount * 50 / (PlayerCharacter.getInstance().collectLimit / 120), 3, 16776960);
        }
        else if (BattleManager.getInstance().currentTarget.getType() == 10)
        {
            drawStatusBar(graphics, barY);
            AppUtils.fillRectColor(graphics, (GameState.screenWidth - 50 >> 1) + 1, barY + 3, PlayerCharacter.getInstance().collectCount * 50 / (DoorObject.openDelay / 120), 3, 16776960);
        }
    }
  
    /**
     * A two-pixel border around a 50x5 inner bar filled with colour 0, which the fill in drawHud
     * then covers from the left.
     */
    private static void drawStatusBar(Graphics graphics, int y)
    {
        AppUtils.drawRectColor(graphics, GameState.screenWidth - 50 - 4 >> 1, y, 54, 9, 6045209);
        AppUtils.drawRectColor(graphics, (GameState.screenWidth - 50 - 4 >> 1) + 1, y + 1, 52, 7, 12490855);
        AppUtils.fillRectColor(graphics, GameState.screenWidth - 50 >> 1, y + 2, 50, 5, 0);
    }
  
    /**
     * Dispatches a server message by code; each case must read exactly the fields that message
     * carries, in order, from the shared buffer.
     */
    public final void onMessage(int code, DataBuffer buffer)
    {
        switch (code)
        {
        case -2147287039: 
        {
            showingBanner = false;
            // The map load clears any running banner first, since updateFade restarts it once the
            // new map is ready.
            this.currentMapId = buffer.readShort();
            this.secondaryTitle = buffer.readUTF();
            // A non-negative id loads the bundled map file; a negative one means the compressed
            // map data follows in the message, prefixed by its length.
            if (this.currentMapId >= 0)
            {
                parseMapData(AppUtils.decompressBytes(readMapBytes(this.currentMapId)));
            }
            else
            {
                this.currentMapId = ((short)-this.currentMapId);
                parseMapData(AppUtils.decompressBytes(buffer.readBytes(buffer.readInt())));
            }
            this.mapLayer.reset();
            EffectManager.getInstance().clear();
            MapSession.reset();
            GameState.closeScreen();
            GameState.setBusy(false);
            // pointCount is the number of teleport points, each expanded to 9 cells; teleportCount
            // is the number of named gates.
            byte pointCount = buffer.readByte();
            teleportCount = buffer.readByte();
            AppUtils.logDebug("传送点小块的数量=" + pointCount + "传送点大门的数量=" + teleportCount);
            teleportPoints = null;
            teleportPoints = new short[pointCount * 9][3];
            teleportNames = new String[teleportCount];
            teleportTypes = new byte[teleportCount];
            teleportIds = new int[teleportCount];
            byte index = 0;
            // each point expands into the 3x3 cells around it
            for (short cell = 0; cell < pointCount * 9; cell = (short)(cell + 9))
            {
                // Cells are filled row by row from the top-left, so cell + 4 is the point itself
                // and carries the shown flag that paint uses.
                short baseX = buffer.readShort();
                short baseY = buffer.readShort();
                teleportPoints[cell][0] = ((short)(baseX - 1));
                teleportPoints[cell][1] = ((short)(baseY - 1));
                teleportPoints[cell][2] = 0;
                teleportPoints[(cell + 1)][0] = baseX;
                teleportPoints[(cell + 1)][1] = ((short)(baseY - 1));
                teleportPoints[(cell + 1)][2] = 0;
                teleportPoints[(cell + 2)][0] = ((short)(baseX + 1));
                teleportPoints[(cell + 2)][1] = ((short)(baseY - 1));
                teleportPoints[(cell + 2)][2] = 0;
                teleportPoints[(cell + 3)][0] = ((short)(baseX - 1));
                teleportPoints[(cell + 3)][1] = baseY;
                teleportPoints[(cell + 3)][2] = 0;
                teleportPoints[(cell + 4)][0] = baseX;
                teleportPoints[(cell + 4)][1] = baseY;
                teleportPoints[(cell + 4)][2] = 0;
                teleportPoints[(cell + 5)][0] = ((short)(baseX + 1));
                teleportPoints[(cell + 5)][1] = baseY;
                teleportPoints[(cell + 5)][2] = 0;
                teleportPoints[(cell + 6)][0] = ((short)(baseX - 1));
                teleportPoints[(cell + 6)][1] = ((short)(baseY + 1));
                teleportPoints[(cell + 6)][2] = 0;
                teleportPoints[(cell + 7)][0] = baseX;
                teleportPoints[(cell + 7)][1] = ((short)(baseY + 1));
                teleportPoints[(cell + 7)][2] = 0;
                teleportPoints[(cell + 8)][0] = ((short)(baseX + 1));
                teleportPoints[(cell + 8)][1] = ((short)(baseY + 1));
                teleportPoints[(cell + 8)][2] = 0;
                // Only points flagged true carry a gate name and type, so a gate's index counts
                // named points alone.
                if (buffer.readBoolean())
                {
                    teleportNames[index] = buffer.readUTF();
                    teleportTypes[index] = buffer.readByte();
                    teleportIds[index] = (index + 10000);
                    index++;
                }
            }
            int length;
            // A zero length leaves the current minimap image in place.
            if ((length = buffer.readInt()) != 0)
            {
                this.miniMapImage = AppUtils.createImageFromBytes(buffer.readBytes(length));
            }
            byte turn = buffer.readByte();
            PlayerCharacter.getInstance().setTurnMode(turn);
            // The camera is centred only after the player's turn mode is set and the new map size
            // is known.
            centerCameraOn(PlayerCharacter.getInstance().x, PlayerCharacter.getInstance().y);
            GameState.onMapLoaded();
            // Arriving on a map hands the player the next leg of any active route.
            processRoute();
            // Arms the entry transition that updateFade completes.
            this.transitionPending = true;
            break;
        }
        case -2147287038: 
            // Clears interactive on the shared instance, so the pending transition waits for
            // confirmPressed.
            getInstance().interactive = false;
            MonsterBase.readFrom(buffer);
            break;
        case -2147287035: 
        {
            int len = buffer.readInt();
            if (len != 0) {
                AppUtils.createImageFromBytes(buffer.readBytes(len));
            }
            // Lines are wrapped to two thirds of the screen width in the game font.
            pendingText = AppUtils.wrapText(buffer.readUTF(), (GameState.screenWidth << 1) / 3, GameState.font);
            BattleManager.getInstance().reset();
            // the loading screen replaces the "please wait" of the request that led here (enter game, map change)
            GameDialog.clearDialog();
            GameState.setState((byte) 2);
            GameState.canvas.repaint();
            break;
        }
        case -2147287034: 
        {
            byte mode;
            // Mode 0 opens the bundled, compressed world map and places the selection on the
            // current map's waypoint; any other mode parses world-map data sent in the message as
            // it is, without decompressing it.
            if ((mode = buffer.readByte()) == 0)
            {
                byte[] data = null;
                try
                {
                    InputStream in = WorldMap.class.getResourceAsStream("/wm/wm.map");
                    data = new byte[in.available()];
                    in.read(data);
                    in.close();
                }
                catch (Exception ex) {}
                parseWorldMapData(AppUtils.decompressBytes(data));
                currentWaypoint = selectedWaypoint = findWaypointIndex(this.currentMapId);
                // a map with no waypoint of its own: no current mark, the cursor starts on the first waypoint
                selectedWaypoint = (short) Math.max(selectedWaypoint, 0);
                // Centres the camera on the selected waypoint; the cursor offset then works out to
                // half the screen size in each axis.
                this.cameraX = ((short)(this.waypointX[selectedWaypoint] - (GameState.screenWidth >> 1)));
                this.cameraY = ((short)(this.waypointY[selectedWaypoint] - (GameState.screenHeight >> 1)));
                this.cursorOffsetX = ((short)(this.waypointX[selectedWaypoint] - this.cameraX));
                this.cursorOffsetY = ((short)(this.waypointY[selectedWaypoint] - this.cameraY));
            }
            else
            {
                parseWorldMapData(buffer.readBytes(buffer.readInt()));
            }
            break;
        }
        case -2147287012: 
            // The byte is read and discarded so the buffer stays aligned.
            buffer.readByte();
            break;
        case -2147287033: 
        {
            // Each listed cell is set to 0 in the passability grid, which isPassable treats as
            // open; coordinates arrive as x then y and index the grid as [y][x].
            short count = buffer.readShort();
            for (int i = 0; i < count; i++)
            {
                short x = buffer.readShort();
                short y = buffer.readShort();
                AppUtils.logDebug("~~~~~~~~~~~~目标X=" + x + "~~~~~~~~~~~~目标Y=" + y);
                this.passGrid[y][x] = 0;
            }
            break;
        }
        case -2147287013: 
        {
            // A new target list stops any current routing before the targets are stored.
            PlayerCharacter.getInstance().setRouting(false);
            AppUtils.logDebug("接收目标坐标=======");
            byte targetCount = buffer.readByte();
            AppUtils.logDebug("======共有" + targetCount + "组目标坐标");
            // Only a list of more than one target switches routing on; a single target does not
            // change routeActive.
            if (targetCount > 1) {
                routeActive = 1;
            }
            if (targetCount > 0) {
                routeIndex = 0;
            }
            routeTargets = new short[targetCount][2];
            for (int i = 0; i < targetCount; i++)
            {
                // Targets arrive as ints and are narrowed to short.
                routeTargets[i][0] = ((short)buffer.readInt());
                routeTargets[i][1] = ((short)buffer.readInt());
                AppUtils.logDebug("~~~~~~~~~~~~目标X" + routeTargets[i][0]);
                AppUtils.logDebug("~~~~~~~~~~~~目标Y" + routeTargets[i][1]);
            }
        }
        }
    }
  
    /**
     * Each call gives the player the next target and advances routeIndex; the call that consumes
     * the last one also resets the route. With 3 targets, calls 1 and 2 return after setting
     * targets 0 and 1, and call 3 sets target 2, reaches index 3 and resets.
     */
    public static void processRoute()
    {
        if (routeActive > 0)
        {
            if (routeIndex < routeTargets.length)
            {
                PlayerCharacter.getInstance().clearPath();
                PlayerCharacter.getInstance().setDestination(routeTargets[routeIndex][0], routeTargets[routeIndex][1]);
                PlayerCharacter.getInstance().setActionState((byte) 106);
                routeIndex = ((byte)(routeIndex + 1));
                if (routeIndex != routeTargets.length) {
                    return;
                }
            }
            resetRoute();
        }
    }
  
    public static void resetRoute()
    {
        routeActive = 0;
        routeIndex = 0;
    }
  
    public final String getMapName()
    {
        return this.mapName;
    }
  
    /**
     * Moves the view back to the map origin and drops any route.
     */
    public static void resetView()
    {
        viewY = 0;
        viewX = 0;
        resetRoute();
    }
  
    /**
     * Acts only when a window is open and the confirm flag is set; the command comes from the
     * popup entry at the given index, read through its string form.
     */
    public final void onEvent(Widget widget, byte code)
    {
        if ((GameState.currentScreen != null) && (GameState.hasFlag(196608))) {
            int command;
            switch (command = (int)Long.parseLong("" + widget.popup.entries.elementAt(code)))
            {
            case 196616: 
                // Sends the map id of the selected waypoint as the target.
                this.targetWaypoint = this.waypointIds[selectedWaypoint];
                sendWaypoint();
                break;
            case 196618: 
                // Sends the command itself with a short of 1 and marks the game busy until a reply
                // arrives.
                Packet packet = new Packet(command);
                packet.writeShort((short) 1);
                NetworkClient.getInstance().enqueueMessage(packet);
                GameState.setBusy(true);
                break;
            }
        }
    }
  
    /**
     * Routes input by the open window's menu id: the world map moves the selection, the local map
     * confirms, and two list windows go through processChoice.
     */
    public final void handleMapScreenKeys()
    {
        if (GameState.currentScreen != null)
        {
            switch (GameState.currentScreen.getMenuId())
            {
            case 196614: 
                handleKeys();
                break;
            case 196615: 
                confirmCurrentMap();
                break;
            case 196616: 
                AppUtils.processChoice(196616);
                break;
            case 196618: 
                AppUtils.processChoice(196618);
                if (GameState.hasFlag(196608))
                {
                    // In the list window the target is the code of the selection in element 4,
                    // sent before the menu is closed.
                    this.targetWaypoint = ((short)((ItemListPanel)GameState.currentScreen.getItems().elementAt(4)).getSelectedCode());
                    sendWaypoint();
                    MenuBuilder.closeMenu();
                }
                break;
            }
        }
    }
  
    // the world map (196614) and the local map (196615) windows: the map fills the window's element 1
    public final void paintMapScreen(Graphics graphics)
    {
        // Does nothing without an open window.
        PanelScreen screen = GameState.currentScreen;
        if (screen == null) {
            return;
        }
        Widget area;
        switch (screen.getMenuId())
        {
        case 196614: 
            area = (Widget)screen.getItems().elementAt(1);
            paintWaypointPanel(graphics, area.x, area.y, area.width, area.height);
            break;
        case 196615: 
            area = (Widget)screen.getItems().elementAt(1);
            paintMapPreview(graphics, area.x, area.y, area.width, area.height);
            break;
        }
        // Both panels change the clip, so the full-screen clip is restored for whatever draws
        // next.
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }
  
    /**
     * Sends targetWaypoint followed by a short of 1 under a fixed command and sets the busy flag;
     * callers must set targetWaypoint first.
     */
    public final void sendWaypoint()
    {
        Packet packet = new Packet(196616);
        packet.writeShort(this.targetWaypoint);
        packet.writeShort((short) 1);
        NetworkClient.getInstance().enqueueMessage(packet);
        GameState.setBusy(true);
    }
}

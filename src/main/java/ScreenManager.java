/*
 * Holds, as a lazily created singleton, the hot-key bar and the team overlay, and paints them each
 * frame along with the message panel, the chat line and, in player state 9, the world-map HUD.
 * reset drops the singleton and resets the message and team panels, so the next getInstance builds
 * fresh panels.
 */
import javax.microedition.lcdui.Graphics;

public final class ScreenManager {
    public HotkeyPanel hud;
    public TeamPanel overlay;
    public static int unit;
    private static ScreenManager instance = null;

    public ScreenManager() {
        this.hud = null;
        this.overlay = null;
        // The shared layout unit is a fifth of the screen height, set before the panels are built:
        // a 320-pixel-high screen gives 64.
        ScreenManager.unit = GameState.screenHeight / 5;
        this.hud = new HotkeyPanel();
        this.overlay = new TeamPanel();
    }

    public static ScreenManager getInstance() {
        if ( ScreenManager.instance == null ) {
            ScreenManager.instance = new ScreenManager();
        }

        return ScreenManager.instance;
    }

    public final void reset() {
        // Clearing the reference makes the next getInstance call construct a new manager and new
        // panels.
        ScreenManager.instance = null;

        if ( MessagePanel.getInstance() != null ) {
            MessagePanel.getInstance();
            MessagePanel.reset();
        }

        if ( this.overlay != null ) {
            TeamPanel.reset();
        }
    }

    public static void refresh() {
        MessagePanel.getInstance().update();
    }

    public final void paint( Graphics g ) {
        this.hud.paint( g );
        this.overlay.paint( g );
        // the chat ticker above the hot-key bar and the floating line over it
        MessagePanel.getInstance().paint( g );
        MessagePanel.paintChat( g );

        // Drawn last, so the world-map HUD sits on top of every other panel while the player is in
        // state 9.
        switch ( PlayerCharacter.getInstance().getState() ) {
            case 9:
                WorldMap.getInstance().drawHud( g );
                break;
        }
    }
}

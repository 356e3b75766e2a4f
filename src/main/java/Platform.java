import javax.microedition.lcdui.Graphics;

/**
 * Platform.
 * What the phone and the download channel decide for the client: the
 * login path (0: the account service gives the server list; 1: the
 * account service checks, then the game gateway gives the list), and the
 * client's tag and code sent at login. Paints the pre-game background.
 */
public final class Platform {

    public int authMode;
    // a platform login is running: the title screens take no keys
    public boolean busy = false;
    public String clientTag;
    public byte clientCode = 1;

    public Platform(String channel) {
        // 当乐 and 九游 accounts log in through the game gateway
        if ("4dcn".equals(channel) || channel.indexOf("4dg") == 0 || channel.indexOf("4gu") == 0) {
            this.authMode = 1;
        } else {
            this.authMode = 0;
        }
        String name = System.getProperty("microedition.platform");
        this.clientTag = name == null ? "j2me" : name;
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        g.setColor(Palette.backgroundColor);
        g.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
    }
}

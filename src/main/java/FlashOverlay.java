import javax.microedition.lcdui.Graphics;

/**
 * Full-screen overlay GameScene draws over the world, the HUD and the chat bubbles, under the
 * system messages. Nothing in the program starts a flash, so paint() draws nothing.
 */
final class FlashOverlay {

    static void paint(Graphics g) {
    }
}

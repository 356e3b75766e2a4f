import javax.microedition.lcdui.Graphics;

public abstract class Actor {
}

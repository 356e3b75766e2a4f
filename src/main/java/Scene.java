import javax.microedition.lcdui.Graphics;

public interface Scene {
    // per-frame input and logic
    void update();

    void paint(Graphics g);

    // a widget's event (-1 = selection changed)
    void onEvent(Widget widget, byte event);

    // per-frame soft-key step, after update
    void onTick();
}

/**
 * A screen item that brings itself up to date once a frame (PanelScreen.update calls it
 * before the key handling).
 */
public interface Refreshable {
    void refresh();
}

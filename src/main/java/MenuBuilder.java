public class MenuBuilder extends Widget {
    public MenuBuilder(byte kind, Widget owner) { super((short)0,(short)0,(short)0,(short)0,null); }
    public void paint(javax.microedition.lcdui.Graphics g) {}
}

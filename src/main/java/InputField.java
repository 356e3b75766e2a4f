public class InputField extends Widget {
    public InputField() { super((short)0,(short)0,(short)0,(short)0,null); }
    public void paint(javax.microedition.lcdui.Graphics g) {}
}

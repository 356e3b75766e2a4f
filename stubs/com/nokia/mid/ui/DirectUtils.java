// Stand-in for the Nokia UI API (com.nokia.mid.ui.DirectUtils), which no registry serves: only what AppUtils calls, drawn through lcdui.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils
{
    public static DirectGraphics getDirectGraphics(Graphics graphics)
    {
        return new DirectGraphics(graphics);
    }
}

// Stand-in for the Nokia UI API's DirectGraphics: drawImage with a flip/rotation, done with Graphics.drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A class holding only drawImage and the two flip constants, where Nokia's DirectGraphics is an
 * interface that also declares rotation constants and pixel and polygon methods.
 */
public class DirectGraphics
{
    public static final int FLIP_HORIZONTAL = 8192;
    public static final int FLIP_VERTICAL = 16384;

    private static final int[] TURNS = { Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270 };
    private static final int[] MIRROR_TURNS = { Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270 };

    private final Graphics graphics;

    DirectGraphics(Graphics graphics)
    {
        this.graphics = graphics;
    }

    /** Nokia rotates counter-clockwise after flipping; lcdui's transforms mirror first, then turn clockwise. */
    public void drawImage(Image image, int x, int y, int anchor, int manipulation)
    {
        int clockwise = (360 - (manipulation & 511)) % 360 / 90;
        boolean horizontal = (manipulation & FLIP_HORIZONTAL) != 0;
        boolean vertical = (manipulation & FLIP_VERTICAL) != 0;
        int transform;
        if(horizontal && vertical)
            transform = TURNS[(clockwise + 2) % 4];
        else if(horizontal)
            transform = MIRROR_TURNS[clockwise];
        else if(vertical)
            transform = MIRROR_TURNS[(clockwise + 2) % 4];
        else
            transform = TURNS[clockwise];
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }
}

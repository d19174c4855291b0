// Stand-in for the Nokia UI API, which no registry serves: it hands back a DirectGraphics that
// keeps the Graphics it wraps.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        // This object draws nothing onto g.
        return new DirectGraphics() {
            Graphics graphics = g;
        };
    }
}

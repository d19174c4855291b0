// Stand-in for the Nokia UI API's DirectGraphics type, which no registry serves; the game only
// keeps a reference to it.
package com.nokia.mid.ui;

/**
 * Declares none of Nokia's drawing methods.
 */
public interface DirectGraphics {
}

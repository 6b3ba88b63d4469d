// Stand-in for the game's class of the same name (stubs/): text measured with a Java2D font.
package net.minecraft.client.gui;

import java.awt.Canvas;
import java.awt.FontMetrics;

public class Font {
    public final int lineHeight = 9;
    /**
     * Widths come from a Java2D font here, not from the game's glyphs.
     */
    final java.awt.Font awt = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 9);
    private final FontMetrics metrics = new Canvas().getFontMetrics(awt);

    public int width(String text) { return metrics.stringWidth(text); }
}

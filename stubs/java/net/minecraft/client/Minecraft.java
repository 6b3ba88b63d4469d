// Stand-in for the game's class of the same name (stubs/): the client's player, level, crosshair
// target, open screen and pause state.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public Player player;
    public Level level;
    public HitResult hitResult;
    public Screen screen;
    public boolean pause;
    public final Options options = new Options();
    public final Font font = new Font();
    // The GUI-scaled window size screens lay out in.
    public final int width = 640, height = 360;

    public static Minecraft getInstance() { return INSTANCE; }

    /**
     * Screens are laid out at a fixed 640 × 360 here; the game passes its window's GUI-scaled
     * size.
     */
    public void setScreen(Screen screen) {
        if (this.screen != null) this.screen.removed();
        this.screen = screen;
        if (screen != null) screen.init(this, width, height);
    }

    public boolean isPaused() {
        // Reads the open screen right away, unlike the game, which updates its pause flag only
        // once per frame.
        return pause || (screen != null && screen.isPauseScreen());
    }
}

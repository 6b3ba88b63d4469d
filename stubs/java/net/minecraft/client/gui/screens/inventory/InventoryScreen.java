// Stand-in for the game's class of the same name (stubs/): the mob preview is a blank placeholder
// the size the scale asks for.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

public class InventoryScreen {
    public static void renderEntityInInventoryFollowsMouse(GuiGraphics g, int x1, int y1, int x2, int y2,
            int scale, float yOffset, float mouseX, float mouseY, LivingEntity entity) {
        int cx = (x1 + x2) / 2, bottom = (y1 + y2) / 2 + scale;
        g.fill(cx - scale / 3, bottom - scale * 2, cx + scale / 3, bottom, 0xFF808080);
    }
}

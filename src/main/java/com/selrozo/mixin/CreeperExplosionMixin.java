/*
 * At the start of Creeper.explodeCreeper, if a creeper_explosion recording is known, queues a
 * pipe-separated string with the creeper's coordinates onto SelroZo.pendingEventPlay for later
 * playback.
 */
package com.selrozo.mixin;

import com.selrozo.SelroZo;

import net.minecraft.world.entity.monster.Creeper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Creeper.class)
abstract class CreeperExplosionMixin {

    @Inject(method = "explodeCreeper", at = @At("HEAD"))
    private void onExplode(CallbackInfo ci) {
        // The cast goes through Object because the mixin class is not a Creeper when it is
        // compiled.
        Creeper self = (Creeper)(Object) this;
        if (SelroZo.eventAudios.contains("creeper_explosion")) {
            // No cancel: the vanilla explosion still plays.
            SelroZo.pendingEventPlay.add("creeper|explosion|" + self.getX() + "|" + self.getY() + "|" + self.getZ());
        }
    }
}

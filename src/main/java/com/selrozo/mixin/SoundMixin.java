/*
 * Cancels playSound(SoundEvent, float, float) at its start for living entities whose description
 * id, alone or joined with "_" and their UUID, is listed in SelroZo.mobsWithAudio. Entities that
 * are not living, and mobs that are not listed, keep their normal sound.
 */
package com.selrozo.mixin;

import com.selrozo.SelroZo;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Entity.class)
public abstract class SoundMixin {
    @Inject(method = "playSound(Lnet/minecraft/sounds/SoundEvent;FF)V", at = @At("HEAD"), cancellable = true)
    private void onPlayIdle(SoundEvent sound, float volume, float pitch, CallbackInfo ci) {
        Entity self = (Entity)(Object) this;
        if (self instanceof LivingEntity living) {
            String mobType = living.getType().getDescriptionId();
            String uuid = living.getUUID().toString();

            // The sound argument is never checked, so every sound routed through this method is
            // cancelled, not only idle ones.
            if (SelroZo.mobsWithAudio.contains(mobType) ||
                    SelroZo.mobsWithAudio.contains(mobType + "_" + uuid)) {
                ci.cancel();
            }
        }
    }
}

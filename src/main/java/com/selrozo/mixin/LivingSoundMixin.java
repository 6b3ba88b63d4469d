package com.selrozo.mixin;

import com.selrozo.SelroZo;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntity.class)
abstract class LivingSoundMixin {

    /**
     * Runs first, so cancelling here drops the vanilla hurt sound.
     */
    @Inject(method = "playHurtSound", at = @At("HEAD"), cancellable = true)
    private void onPlayHurt(DamageSource source, CallbackInfo ci) {
        LivingEntity self = (LivingEntity)(Object) this;
        // Only the path part of the registry key is used, so mobs from different namespaces with
        // the same path share one audio name.
        String shortName = BuiltInRegistries.ENTITY_TYPE
                .getKey(self.getType()).getPath();
        // Vérifie si un audio _hurt personnalisé existe
        if (SelroZo.eventAudios.contains(shortName + "_hurt")) {
            // Queued as "name|event|x|y|z" for later playback, since this hook can run outside the
            // thread that plays audio.
            SelroZo.pendingEventPlay.add(shortName + "|hurt|" + self.getX() + "|" + self.getY() + "|" + self.getZ());
            ci.cancel(); // son Minecraft annulé seulement si fichier custom existe
        }
    }

    @Inject(method = "die", at = @At("HEAD"))
    private void onDeath(DamageSource source, CallbackInfo ci) {
        LivingEntity self = (LivingEntity)(Object) this;
        String shortName = BuiltInRegistries.ENTITY_TYPE
                .getKey(self.getType()).getPath();
        // Vérifie si un audio _death personnalisé existe
        if (SelroZo.eventAudios.contains(shortName + "_death")) {
            SelroZo.pendingEventPlay.add(shortName + "|death|" + self.getX() + "|" + self.getY() + "|" + self.getZ());
            // Pas de cancel sur mort — le son vanilla de mort joue quand même
        }
    }
}

// Stand-in for the game's class of the same name (stubs/): a mob that makes its ambient, hurt and
// death sounds.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private boolean dead;

    public LivingEntity(EntityType<?> type, Level level) { super(type, level); }

    @Override
    public boolean isAlive() { return !dead; }

    public void playAmbientSound() { playSound(sound("ambient"), 1.0f, 1.0f); }

    public void hurt(DamageSource source) { playHurtSound(source); }

    protected void playHurtSound(DamageSource source) { playSound(sound("hurt"), 1.0f, 1.0f); }

    public void die(DamageSource source) {
        dead = true;
        playSound(sound("death"), 1.0f, 1.0f);
    }
}

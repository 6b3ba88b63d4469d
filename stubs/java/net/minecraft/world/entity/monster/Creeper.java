// Stand-in for the game's class of the same name (stubs/): a creeper that explodes, the explosion
// sound played by the level, and is gone.
package net.minecraft.world.entity.monster;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Creeper extends LivingEntity {
    private boolean exploded;

    public Creeper(EntityType<?> type, Level level) { super(type, level); }

    @Override
    public boolean isAlive() { return !exploded && super.isAlive(); }

    public void explodeCreeper() {
        exploded = true;
        level().playSound(this, new SoundEvent("entity.generic.explode"));
    }
}

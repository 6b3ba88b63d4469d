// Stand-in for the game's class of the same name (stubs/): holds the entities, finds them in a
// box and plays sounds by printing one line each.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public class Level {
    private final List<Entity> entities = new ArrayList<>();

    public void addFreshEntity(Entity entity) { entities.add(entity); }

    public List<Entity> getEntities() { return entities; }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && box.intersects(entity.getBoundingBox()) && filter.test(type.cast(entity)))
                found.add(type.cast(entity));
        }
        return found;
    }

    public void playSound(Entity source, SoundEvent sound) {
        System.out.println("sound " + sound.getLocation() + " " + source.getType().getDescriptionId() + " " + source.getUUID());
    }
}

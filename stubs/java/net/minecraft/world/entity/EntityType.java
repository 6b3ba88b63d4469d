// Stand-in for the game's class of the same name (stubs/): the types the stand-in game can spawn,
// each with its category and how to make one.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.Registry;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final Registry<EntityType<?>> REGISTRY = new Registry<>();

    public static final EntityType<Player> PLAYER = register("player", MobCategory.MISC, Player::new);
    public static final EntityType<Creeper> CREEPER = register("creeper", MobCategory.MONSTER, Creeper::new);

    static {
        // Only these few types exist here, most built as a plain LivingEntity; the game registers
        // every vanilla type with its own class, such as Zombie or Cow.
        for (String path : new String[] {"zombie", "skeleton", "spider", "enderman"})
            register(path, MobCategory.MONSTER, LivingEntity::new);
        for (String path : new String[] {"cow", "pig", "sheep", "chicken", "wolf", "fox", "horse", "bee"})
            register(path, MobCategory.CREATURE, LivingEntity::new);
        register("bat", MobCategory.AMBIENT, LivingEntity::new);
        register("iron_golem", MobCategory.MISC, LivingEntity::new);
        register("item", MobCategory.MISC, Entity::new);
        register("arrow", MobCategory.MISC, Entity::new);
    }

    private final String descriptionId;
    private final MobCategory category;
    private final BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(String path, MobCategory category, BiFunction<EntityType<T>, Level, T> factory) {
        this.descriptionId = "entity.minecraft." + path;
        this.category = category;
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String path, MobCategory category,
            BiFunction<EntityType<T>, Level, T> factory) {
        EntityType<T> type = new EntityType<>(path, category, factory);
        REGISTRY.register(path, type);
        return type;
    }

    public String getDescriptionId() { return descriptionId; }
    public MobCategory getCategory() { return category; }
    public T create(Level level) { return factory.apply(this, level); }
}

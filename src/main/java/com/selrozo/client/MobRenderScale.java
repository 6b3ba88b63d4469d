/*
 * Holds a fixed table that maps entity description ids such as "entity.minecraft.pig" to an
 * integer scale; an id not in the table gets 30. Larger mobs generally have smaller numbers, for
 * example pig 30, horse 20, ravager 12 and ghast 4.
 */
package com.selrozo.client;

import java.util.HashMap;
import java.util.Map;

public class MobRenderScale {

    /**
     * Filled once in the static initializer; being private, it gets no other writes in the code
     * shown.
     */
    private static final Map<String, Integer> SCALES = new HashMap<>();

    static {
        // ── Muy pequeños ─────────────────────────────
        SCALES.put("entity.minecraft.bee", 25);
        SCALES.put("entity.minecraft.rabbit", 25);
        SCALES.put("entity.minecraft.frog", 25);
        SCALES.put("entity.minecraft.bat", 25);
        SCALES.put("entity.minecraft.silverfish", 20);
        SCALES.put("entity.minecraft.endermite", 20);
        SCALES.put("entity.minecraft.snow_golem", 28);
        // ── Pequeños ─────────────────────────────────
        SCALES.put("entity.minecraft.pig", 30);
        SCALES.put("entity.minecraft.cow", 28);
        SCALES.put("entity.minecraft.sheep", 28);
        SCALES.put("entity.minecraft.chicken", 28);
        SCALES.put("entity.minecraft.fox", 28);
        SCALES.put("entity.minecraft.cat", 28);
        SCALES.put("entity.minecraft.ocelot", 28);
        SCALES.put("entity.minecraft.wolf", 28);
        SCALES.put("entity.minecraft.panda", 25);
        SCALES.put("entity.minecraft.turtle", 25);
        SCALES.put("entity.minecraft.axolotl", 25);
        SCALES.put("entity.minecraft.armadillo", 25);
        SCALES.put("entity.minecraft.creeper", 30);
        SCALES.put("entity.minecraft.zombie", 30);
        SCALES.put("entity.minecraft.skeleton", 30);
        SCALES.put("entity.minecraft.spider", 22);
        SCALES.put("entity.minecraft.witch", 28);
        SCALES.put("entity.minecraft.piglin", 28);
        SCALES.put("entity.minecraft.zombified_piglin", 28);
        SCALES.put("entity.minecraft.blaze", 25);
        SCALES.put("entity.minecraft.villager", 28);

        // ── Altura estándar humanoide ────────────────
        SCALES.put("entity.minecraft.pillager", 28);
        SCALES.put("entity.minecraft.vindicator", 28);
        SCALES.put("entity.minecraft.evoker", 28);
        SCALES.put("entity.minecraft.drowned", 28);
        SCALES.put("entity.minecraft.husk", 28);
        SCALES.put("entity.minecraft.stray", 28);
        SCALES.put("entity.minecraft.wither_skeleton", 25);
        SCALES.put("entity.minecraft.bogged", 28);
        SCALES.put("entity.minecraft.breeze", 28);
        // ── Medianos ─────────────────────────────────
        SCALES.put("entity.minecraft.horse", 20);
        SCALES.put("entity.minecraft.donkey", 20);
        SCALES.put("entity.minecraft.mule", 20);
        SCALES.put("entity.minecraft.llama", 18);
        SCALES.put("entity.minecraft.trader_llama", 18);
        SCALES.put("entity.minecraft.camel", 14);
        SCALES.put("entity.minecraft.iron_golem", 14);
        SCALES.put("entity.minecraft.enderman", 18);
        SCALES.put("entity.minecraft.hoglin", 18);
        SCALES.put("entity.minecraft.zoglin", 18);
        SCALES.put("entity.minecraft.ravager", 12);
        SCALES.put("entity.minecraft.strider", 18);
        SCALES.put("entity.minecraft.dolphin", 20);
        SCALES.put("entity.minecraft.squid", 20);
        SCALES.put("entity.minecraft.glow_squid", 20);
        SCALES.put("entity.minecraft.guardian", 20);
        SCALES.put("entity.minecraft.elder_guardian", 10);
        // ── Grandes / Gigantes ───────────────────────
        SCALES.put("entity.minecraft.ghast", 4);
        SCALES.put("entity.minecraft.wither", 6);
        SCALES.put("entity.minecraft.ender_dragon", 4);
    }

    public static int getScale(String mobType) {
        // Unlisted types, including modded ones or ids such as "entity.minecraft.goat" that are
        // not in the table, get 30, the same value as pig or zombie; HashMap also returns 30 for a
        // null key.
        return SCALES.getOrDefault(mobType, 30); // valor por defecto si no está en la tabla
    }

}

/*
 * Client-side half of the mod: it registers two key bindings, scans the mobvoice_sounds folder
 * into the shared sets in SelroZo, and drives playback from level ticks. On client setup it fills
 * the sets, attaches the tick and key handlers to the game event bus, and adds a JVM shutdown hook
 * that closes both players. Each unpaused tick it updates the 3D listener and plays every queued
 * event sound. Every tenth unpaused tick it scans nearby mobs and plays their recorded voice
 * through OpenALPlayer, subject to a per-key cooldown. All state here is static and shared across
 * calls.
 */
package com.selrozo;

import com.selrozo.client.AudioPlayer;
import com.selrozo.client.MobVoiceListScreen;
import com.selrozo.client.MobVoiceScreen;
import com.selrozo.client.OpenALPlayer;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.lwjgl.glfw.GLFW;

@Mod(value = SelroZo.MODID, dist = Dist.CLIENT)
@EventBusSubscriber(modid = SelroZo.MODID, bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class SelroZoClient {

    // ---------- KEYBIND ----------
    public static KeyMapping OPEN_MOB_VOICE;
    /**
     * Both bindings stay null until onRegisterKeyMappings runs, which is why onKeyInput checks
     * them for null.
     */
    public static KeyMapping OPEN_SOUND_LIST;

    // ---------- PARAMETROS DE CERCANÍA ----------
    private static final double MAX_DISTANCE = 16.0;
    /**
     * MAX_DISTANCE inflates the search box and also filters by true distance, because a box corner
     * can lie farther than 16 blocks; NEAR_DISTANCE only chooses which cooldown applies.
     */
    private static final double NEAR_DISTANCE = 8.0;

    // ---------- SISTEMA DE FRECUENCIA (COOLDOWNS) ----------
    private static final long COOLDOWN_NEAR_MS = 8000L;
    /**
     * A mob 5 blocks away replays no sooner than 8 s after its last play; one 12 blocks away waits
     * 12 s.
     */
    private static final long COOLDOWN_FAR_MS  = 12000L;

    /**
     * Keyed by the play key from checkNearbyMobs, so every mob of a type that uses the shared
     * global file also shares one cooldown.
     */
    private static final Map<String, Long> lastPlayedTime = new HashMap<>();
    /**
     * Counts only unpaused ticks, because the paused branch returns before the increment.
     */
    private static int tickCounter = 0;

    /**
     * Pause state from the previous tick, so pauseAll and resumeAll are sent only when the state
     * changes, not on every tick.
     */
    private static boolean wasPaused = false;

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {

        // Defaults to V; the screen opens only while the crosshair is on a living non-player
        // entity.
        OPEN_MOB_VOICE = new KeyMapping(
                "key.selrozo.open_hud",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_V,
                "category.selrozo"
        );
        event.register(OPEN_MOB_VOICE);

        OPEN_SOUND_LIST = new KeyMapping(
                "key.selrozo.open_list",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_L,
                "category.selrozo"
        );
        event.register(OPEN_SOUND_LIST);
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        SelroZo.LOGGER.info("MobVoice Solo cliente cargado correctamente.");

        // Fills the sets before any tick or key handler can run.
        refreshAudioSets();

        // These handlers are on the game bus, not the mod bus that the class annotation subscribes
        // to, so they must be registered explicitly.
        NeoForge.EVENT_BUS.addListener(SelroZoClient::onLevelTick);
        NeoForge.EVENT_BUS.addListener(SelroZoClient::onKeyInput);
        // Releases the OpenAL sources and any Clip objects when the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            OpenALPlayer.closeAll();
            AudioPlayer.closeAll();
        }));
    }

    /**
     * Called for every key event; consumeClick returns true once per queued press, so repeated key
     * events do not reopen a screen.
     */
    public static void onKeyInput(InputEvent.Key event) {
        Minecraft client = Minecraft.getInstance();
        // No player or world means no game is loaded yet, so both keys are ignored.
        if (client.player == null || client.level == null) return;

        if (OPEN_MOB_VOICE != null && OPEN_MOB_VOICE.consumeClick()) {
            if (client.hitResult != null && client.hitResult.getType() == HitResult.Type.ENTITY) {
                EntityHitResult entityHit = (EntityHitResult) client.hitResult;
                if (entityHit.getEntity() instanceof LivingEntity mob) {
                    if (!(mob instanceof Player)) {
                        // The description id, for example "entity.minecraft.pig", names the audio
                        // files and is the MobRenderScale key.
                        String mobType = mob.getType().getDescriptionId();
                        String uuid = mob.getUUID().toString();
                        client.setScreen(new MobVoiceScreen(mobType, uuid, mob));
                    }
                }
            }
        }

        if (OPEN_SOUND_LIST != null && OPEN_SOUND_LIST.consumeClick()) {
            client.setScreen(new MobVoiceListScreen());
        }
    }

    // ================= TICK DE CLIENTE =================
    public static void onLevelTick(LevelTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();

        if (client.player == null) return;
        if (client.level == null) return;
        // Ignores tick events for any level other than the one the player is in.
        if (!client.level.equals(event.getLevel())) return;

        boolean isPaused = client.isPaused();

        // On the tick a pause begins, playback is paused once; on the first tick after it ends,
        // playback resumes once.
        if (isPaused && !wasPaused) {
            OpenALPlayer.pauseAll();
        } else if (!isPaused && wasPaused) {
            OpenALPlayer.resumeAll();
        }

        wasPaused = isPaused;
        // While paused, nothing else runs: queued events wait and the 10-tick counter is frozen.
        if (isPaused) return;

        // --- ACTUALIZAR POSICIÓN DEL LISTENER DE 3D EN CADA TICK ---
        OpenALPlayer.updateListenerPosition();

        String pending;
        // Drains the whole queue each tick. An entry "entity.minecraft.zombie|hurt|10.5|64.0|-3.2"
        // plays the zombie hurt file at (10.5, 64, -3.2); entries with other than five fields are
        // dropped, and a bad coordinate makes parseDouble throw.
        while ((pending = SelroZo.pendingEventPlay.poll()) != null) {
            String[] parts = pending.split("\\|");
            if (parts.length == 5) {
                String mobType = parts[0];
                String eventName = parts[1];
                double x = Double.parseDouble(parts[2]);
                double y = Double.parseDouble(parts[3]);
                double z = Double.parseDouble(parts[4]);
                AudioPlayer.playEventAudio(mobType, eventName, new Vec3(x, y, z));
            }
        }

        tickCounter++;
        // At 20 ticks per second this scans for mobs about twice per second.
        if (tickCounter < 10) return;
        tickCounter = 0;

        checkNearbyMobs(client);
    }

    // ================= MOBS CERCANOS =================
    private static void checkNearbyMobs(Minecraft client) {

        if (client.player == null || client.level == null) return;

        // Grows the player's box by 16 blocks on every axis.
        AABB searchBox = client.player.getBoundingBox().inflate(MAX_DISTANCE);

        // Players and dead entities are excluded, matching the key handler's rule for players.
        List<LivingEntity> nearby = client.level.getEntitiesOfClass(
                LivingEntity.class,
                searchBox,
                e -> !(e instanceof Player) && e.isAlive()
        );

        if (nearby.isEmpty()) return;

        long now = System.currentTimeMillis();

        for (LivingEntity mob : nearby) {

            String mobType = mob.getType().getDescriptionId();
            String uuid = mob.getUUID().toString();

            // Checks the disk for a file on each scan of each mob; mobs without a per-entity or
            // global file are skipped.
            if (!AudioPlayer.hasAudioFor(mobType, uuid)) continue;

            double distance = client.player.distanceTo(mob);
            if (distance > MAX_DISTANCE) continue;

            boolean isLocal = AudioPlayer.hasLocalAudio(mobType, uuid);

            // A per-entity file gets its own cooldown key "<id>_<uuid>"; otherwise the bare type
            // id is the key.
            String playKey = isLocal ? mobType + "_" + uuid : mobType;

            boolean isNear = distance <= NEAR_DISTANCE;

            long cooldown = isNear
                    ? COOLDOWN_NEAR_MS
                    : COOLDOWN_FAR_MS;

            // Defaults to 0, so the first sighting always passes the cooldown test.
            long last = lastPlayedTime.getOrDefault(playKey, 0L);

            if (now - last < cooldown) continue;

            // The time is stored before playing, so the cooldown starts even if playback fails.
            lastPlayedTime.put(playKey, now);

            OpenALPlayer.playForMob(mobType, uuid, mob.position());
        }
    }

    // ================= REFRESCAR LISTAS =================
    public static void refreshAudioSets() {

        SelroZo.mobsWithAudio.clear();
        SelroZo.eventAudios.clear();

        Path dir = Path.of("mobvoice_sounds");
        // With no folder, both sets stay empty after the clear.
        if (!Files.exists(dir)) return;

        // Files.list is not recursive; try-with-resources closes the directory stream.
        try (Stream<Path> files = Files.list(dir)) {
            files.forEach(file -> {

                String name = file.getFileName().toString();
                if (!name.endsWith(".wav")) return;

                // replace removes every ".wav" in the name, not only the suffix: "a.wav.wav"
                // becomes "a".
                String base = name.replace(".wav", "");

                // Classified by suffix only: "entity.minecraft.creeper_explosion" becomes an event
                // sound, and any other name is a voice.
                if (base.endsWith("_hurt") || base.endsWith("_death") || base.endsWith("_explosion")) {
                    SelroZo.eventAudios.add(base);
                } else {
                    // Kept as the file names it, "<description id>" or "<description id>_<uuid>",
                    // the forms SoundMixin looks up.
                    SelroZo.mobsWithAudio.add(base);
                }
            });
        } catch (IOException e) {
            // If the folder cannot be listed, both sets stay empty from the earlier clear.
            e.printStackTrace();
        }
    }
}

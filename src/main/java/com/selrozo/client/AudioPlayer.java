/*
 * Finds recorded sound files in mobvoice_sounds under the working directory. Voice files are named
 * from the description id with ':' replaced by '_'. The name is either global per type or per
 * entity with "_<uuid>" added, and the per-entity file wins in getAudioPath. Event files are named
 * "<mobType>_<event>" with no replacement. Every check queries the filesystem.
 */
package com.selrozo.client;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.Clip;

import net.minecraft.world.phys.Vec3;

public class AudioPlayer {

    private static final Map<String, Clip> activeClips = new HashMap<>();

    // =========================
    // MOB NORMAL
    // =========================

    public static boolean hasAudioFor(String mobType) {
        // Solo comprueba el audio global
        return hasGlobalAudio(mobType);
    }

    /**
     * True if either a per-entity or a type-wide file exists.
     */
    public static boolean hasAudioFor(String mobType, String uuid) {
        return hasLocalAudio(mobType, uuid) || hasGlobalAudio(mobType);
    }

    public static boolean hasGlobalAudio(String mobType) {
        return Files.exists(
                Path.of("mobvoice_sounds",
                        mobType.replace(":", "_") + ".wav")
        );
    }

    public static boolean hasLocalAudio(String mobType, String uuid) {
        return Files.exists(
                Path.of("mobvoice_sounds",
                        mobType.replace(":", "_") + "_" + uuid + ".wav")
        );
    }

    /**
     * Uses mobType as given, matching the event naming in AudioRecorder.saveAudio.
     */
    public static boolean hasGlobalEventAudio(String mobType, String event) {
        return Files.exists(
                Path.of("mobvoice_sounds", mobType + "_" + event + ".wav")
        );
    }

    /**
     * For "a:b" and uuid "u", this tries "a_b_u.wav", then "a_b.wav", and returns null if neither
     * exists.
     */
    public static Path getAudioPath(String mobType, String uuid) {
        Path local = Path.of("mobvoice_sounds",
                mobType.replace(":", "_") + "_" + uuid + ".wav");

        if (Files.exists(local)) return local;

        Path global = Path.of("mobvoice_sounds",
                mobType.replace(":", "_") + ".wav");

        if (Files.exists(global)) return global;

        return null;
    }

    public static Path getEventAudioPath(String mobType, String event) {
        Path p = Path.of("mobvoice_sounds", mobType + "_" + event + ".wav");
        return Files.exists(p) ? p : null;
    }

    public static void playEventAudio(String mobType, String event, Vec3 pos) {
        Path path = getEventAudioPath(mobType, event);
        if (path == null) return;

        // The key passed to OpenALPlayer is "<mobType>_<event>".
        OpenALPlayer.playFromPath(mobType + "_" + event, path, pos);
    }

    public static void closeAll() {
        for (Clip clip : activeClips.values()) {
            if (clip != null)
                clip.close();
        }

        // The map is emptied after closing, so a second closeAll finds nothing to close.
        activeClips.clear();
    }
}

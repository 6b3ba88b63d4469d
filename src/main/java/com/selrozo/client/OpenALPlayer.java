/*
 * Plays positional audio clips through OpenAL, with each clip tracked under a key that is either a
 * mob type or a mob type joined to a UUID. playForMob resolves the file and key, then playFromPath
 * reads the whole file, uploads it into one AL buffer, attaches that buffer to a new source placed
 * at world coordinates, and starts it. The two static maps share keys, and replaying a key first
 * deletes its earlier source and buffer. updateListenerPosition moves the listener to the player,
 * and pauseAll, resumeAll and closeAll walk the tracked sources.
 */
package com.selrozo.client;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.openal.AL10;

public class OpenALPlayer {
    /**
     * Source and buffer ids are stored under the same key and removed together in cleanupSource,
     * so both maps keep the same key set.
     */
    private static final Map<String, Integer> activeSources = new HashMap<>();
    private static final Map<String, Integer> activeBuffers = new HashMap<>();

    public static void playForMob(String mobType, Vec3 mobPos) {
        playForMob(mobType, null, mobPos);
    }

    public static void playForMob(String mobType, String uuid, Vec3 mobPos) {
        Path filePath = AudioPlayer.getAudioPath(mobType, uuid);
        if (filePath == null) return;

        // The UUID key is used only when local audio exists for that UUID; otherwise mobs of one
        // type share a slot, so playing "zombie" again stops the zombie clip already playing.
        String key = (uuid != null && AudioPlayer.hasLocalAudio(mobType, uuid))
                ? mobType + "_" + uuid : mobType;
        playFromPath(key, filePath, mobPos);
    }

    public static void playFromPath(String key, Path filePath, Vec3 pos) {
        try {
            // Deleting first stops any clip already under this key, so a key never holds two live
            // sources.
            cleanupSource(key);

            AudioInputStream ais = AudioSystem.getAudioInputStream(filePath.toFile());
            AudioFormat format = ais.getFormat();
            byte[] audioBytes = ais.readAllBytes();
            ais.close();

            ByteBuffer buffer = ByteBuffer.allocateDirect(audioBytes.length);
            buffer.put(audioBytes);
            buffer.flip();

            // Any channel count other than 1 is treated as stereo, and both formats read the data
            // as 16-bit samples.
            int alFormat = format.getChannels() == 1 ? AL10.AL_FORMAT_MONO16 : AL10.AL_FORMAT_STEREO16;
            int sampleRate = (int) format.getSampleRate();

            int bufId = AL10.alGenBuffers();
            AL10.alBufferData(bufId, alFormat, buffer.asShortBuffer(), sampleRate);

            int srcId = AL10.alGenSources();
            AL10.alSourcei(srcId, AL10.AL_BUFFER, bufId);
            AL10.alSourcei(srcId, AL10.AL_SOURCE_RELATIVE, AL10.AL_FALSE);
            // Under OpenAL's default inverse-distance-clamped model, gain is 4/(4+1*(d-4)): at 10
            // blocks that is 0.4, and beyond 16 blocks it stays at 0.25.
            AL10.alSourcef(srcId, AL10.AL_REFERENCE_DISTANCE, 4.0f);
            AL10.alSourcef(srcId, AL10.AL_MAX_DISTANCE, 16.0f);
            AL10.alSourcef(srcId, AL10.AL_ROLLOFF_FACTOR, 1.0f);
            AL10.alSource3f(srcId, AL10.AL_POSITION, (float) pos.x, (float) pos.y, (float) pos.z);

            AL10.alSourcePlay(srcId);

            activeSources.put(key, srcId);
            activeBuffers.put(key, bufId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateListenerPosition() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;
        Vec3 pos = client.player.position();
        Vec3 look = client.player.getLookAngle();

        AL10.alListener3f(AL10.AL_POSITION, (float) pos.x, (float) pos.y, (float) pos.z);

        // 24 bytes hold six floats: the look direction, then a fixed world-up vector.
        FloatBuffer orientation = ByteBuffer.allocateDirect(24)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        orientation.put((float) look.x).put((float) look.y).put((float) look.z);
        orientation.put(0.0f).put(1.0f).put(0.0f);
        orientation.flip();

        AL10.alListenerfv(AL10.AL_ORIENTATION, orientation);
    }

    public static void pauseAll() {
        // Finished sources stay in the map until cleaned up; only sources that are currently
        // playing get paused.
        for (int srcId : activeSources.values()) {
            if (AL10.alGetSourcei(srcId, AL10.AL_SOURCE_STATE) == AL10.AL_PLAYING) {
                AL10.alSourcePause(srcId);
            }
        }
    }

    public static void resumeAll() {
        for (int srcId : activeSources.values()) {
            if (AL10.alGetSourcei(srcId, AL10.AL_SOURCE_STATE) == AL10.AL_PAUSED) {
                AL10.alSourcePlay(srcId);
            }
        }
    }

    public static void cleanupSource(String key) {
        Integer srcId = activeSources.remove(key);
        Integer bufId = activeBuffers.remove(key);
        if (srcId != null) AL10.alDeleteSources(srcId);
        if (bufId != null) AL10.alDeleteBuffers(bufId);
    }

    public static void closeAll() {
        // The keys are copied because cleanupSource removes entries from the map being iterated.
        for (String key : new ArrayList<>(activeSources.keySet())) {
            cleanupSource(key);
        }
    }
}

/*
 * Captures microphone audio as 22050 Hz, 16-bit mono, signed little-endian PCM on a daemon thread.
 * The take is buffered in memory. When it stops, the capture thread writes a WAV file into
 * mobvoice_sounds, named by which start method was called, and then calls
 * SelroZoClient.refreshAudioSets. The volatile recording flag is the only signal between the
 * caller and the capture thread; stopRecording clears it and joins the thread. Calls run in this
 * order: setMixer if wanted, one start method, then stopRecording.
 */
package com.selrozo.client;

import com.selrozo.SelroZoClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

public class AudioRecorder {

    /**
     * Opened in startInternal and closed and nulled by the capture thread after its loop ends.
     */
    private TargetDataLine microphone;
    private Thread recordingThread;
    /**
     * Volatile because the capture loop reads it on another thread, so a stop becomes visible
     * there.
     */
    private volatile boolean recording = false;
    /**
     * Mean absolute sample level of the last buffer, from 0 to 1.
     */
    private float currentLevel = 0f;
    /**
     * When null, or when no mixer of that name yields a line, the system default line is used.
     */
    private String selectedMixerName = null;

    // ================= MOB NORMAL =================
    public void startRecording(String mobType) {
        startInternal(mobType, null, null);
    }

    // ================= MOB LOCAL (UUID) =================
    public void startRecording(String mobType, String uuid) {
        startInternal(mobType, uuid, null);
    }

    // ================= EVENTOS GLOBALES =================
    public void startRecordingEvent(String mobType, String event) {
        startInternal(mobType, null, event);
    }

    private void startInternal(String mobType, String uuid, String event) {

        // A second start while a take is running is ignored.
        if (recording) return;

        try {
            // Each frame is one 2-byte mono sample, so capture runs at 44100 bytes per second;
            // getAvailableMicrophones must use the same format.
            AudioFormat format = new AudioFormat(22050, 16, 1, true, false);
            DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);

            // Si hay micrófono seleccionado, abrirlo desde su mixer específico
            if (selectedMixerName != null) {
                // getLineFromMixer returns null on no match or failure, which triggers the
                // default-line fallback below.
                microphone = getLineFromMixer(selectedMixerName, info);
            }
            if (microphone == null) {
                microphone = (TargetDataLine) AudioSystem.getLine(info);
            }
            microphone.open(format);
            microphone.start();

            recording = true;

            // Holds the whole take; at 44100 bytes per second a 10 s recording is about 441 KB.
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            recordingThread = new Thread(() -> {

                // 512 bytes is 256 samples, about 11.6 ms of audio, so the loop notices a stop
                // within roughly one buffer.
                byte[] buffer = new byte[512];

                while (recording) {
                    int bytesRead = microphone.read(buffer, 0, buffer.length);
                    out.write(buffer, 0, bytesRead);
                    currentLevel = calculateLevel(buffer, bytesRead);
                }

                // The line is closed by the thread that reads it, and only after the loop has
                // exited.
                microphone.stop();
                microphone.close();
                microphone = null;

                // Saving runs on the capture thread, so the file write and the rescan happen off
                // the caller's thread.
                saveAudio(out.toByteArray(), format, mobType, uuid, event);
            });

            // As a daemon, an unfinished capture does not keep the JVM alive.
            recordingThread.setDaemon(true);
            recordingThread.start();

        } catch (LineUnavailableException | IllegalArgumentException e) {
            // IllegalArgumentException: no line in this format, e.g. no microphone at all.
            e.printStackTrace();
        }
    }

    public void stopRecording() {
        // Signals the capture thread and waits while its current read returns and it closes the
        // line and writes the file, so a recording started next opens a line of its own.
        recording = false;
        currentLevel = 0f;
        try {
            if (recordingThread != null) recordingThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public float getCurrentLevel() {
        return currentLevel;
    }

    private float calculateLevel(byte[] buffer, int bytesRead) {

        long sum = 0;

        // Walks in 2-byte steps; the bound skips a trailing odd byte.
        for (int i = 0; i < bytesRead - 1; i += 2) {

            // Little-endian: buffer[i+1] is the signed high byte and buffer[i] the unsigned low
            // byte, so bytes 0x00,0x80 give -32768.
            short sample = (short) ((buffer[i + 1] << 8) | (buffer[i] & 0xff));
            sum += Math.abs(sample);

        }

        // The mean absolute value is scaled by 32768 and capped at 1; 256 samples that all have
        // magnitude 16384 give 0.5.
        return Math.min((float) sum / (bytesRead / 2) / 32768f, 1f);
    }

    private void saveAudio(byte[] data,
                            AudioFormat format,
                            String mobType,
                            String uuid,
                            String event) {

        try {

            Path dir = Path.of("mobvoice_sounds");
            Files.createDirectories(dir);

            String fileName;

            // Event files keep mobType unchanged, while voice files replace ':' with '_',
            // mirroring AudioPlayer's lookups.
            if (event != null) {
                fileName = mobType + "_" + event + ".wav";
            } else if (uuid != null) {
                fileName = mobType.replace(":", "_") + "_" + uuid + ".wav";
            } else {
                fileName = mobType.replace(":", "_") + ".wav";
            }

            Path filePath = dir.resolve(fileName);

            // The frame count is bytes divided by the 2-byte frame size.
            AudioInputStream ais = new AudioInputStream(
                    new ByteArrayInputStream(data),
                    format,
                    data.length / format.getFrameSize()
            );

            AudioSystem.write(ais, AudioFileFormat.Type.WAVE, filePath.toFile());

            // The rescan lets the new file count at the next nearby-mob check.
            SelroZoClient.refreshAudioSets();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // ================= MICROFONOS (Java Sound API) =================

    public void setMixer(String mixerName) {
        // Read only at the next start, so a change does not affect a take already running.
        this.selectedMixerName = mixerName;
    }

    // Devuelve una lista con los nombres de los micrófonos disponibles.
    // Solo incluye mixers que tienen la línea (Micrófono/Línea de entrada)
    // en el formato que usa este mod: 22050 Hz / 16 bits / mono.
    public static List<String> getAvailableMicrophones() {
        List<String> names = new ArrayList<>();

        AudioFormat format = new AudioFormat(22050, 16, 1, true, false);
        DataLine.Info info = new DataLine.Info(TargetDataLine.class, format);

        // Lists only mixers that support a capture line in exactly the recording format.
        for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
            if (AudioSystem.getMixer(mixerInfo).isLineSupported(info)) {
                names.add(mixerInfo.getName());
            }
        }

        return names;
    }

    // Busca la TargetDataLine correspondiente al nombre del mixer indicado.
    private TargetDataLine getLineFromMixer(String mixerName, DataLine.Info info) {
        // Takes the first mixer with that name that yields a line; if getting a line fails, it
        // goes on to later mixers with the same name.
        for (Mixer.Info mixerInfo : AudioSystem.getMixerInfo()) {
            if (mixerInfo.getName().equals(mixerName)) {
                try {
                    return (TargetDataLine) AudioSystem.getMixer(mixerInfo).getLine(info);
                } catch (LineUnavailableException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

}

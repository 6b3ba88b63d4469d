package com.selrozo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** Test sounds: a 440 Hz tone as 22050 Hz 16-bit mono WAV, and the loudest sample of a WAV. */
final class Sounds {
    static void tone(Path file, double seconds, int amplitude) throws Exception {
        AudioFormat format = new AudioFormat(22050, 16, 1, true, false);
        // 2 bytes per sample, so one second is 44100 bytes.
        byte[] data = new byte[(int) (22050 * seconds) * 2];
        for (int i = 0; i < data.length / 2; i++) {
            short s = (short) (amplitude * Math.sin(2 * Math.PI * 440 * i / 22050));
            // Low byte first, as the format's bigEndian false requires.
            data[2 * i] = (byte) s;
            data[2 * i + 1] = (byte) (s >> 8);
        }
        // The length is counted in frames, one per sample.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, data.length / 2),
                AudioFileFormat.Type.WAVE, file.toFile());
    }

    /** Works on 16-bit little-endian PCM, the format of the mod's recordings and the wave output. */
    static int peak(Path file) throws Exception {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(new File(file.toString()))) {
            byte[] data = in.readAllBytes();
            int peak = 0;
            // The test i + 1 < length skips a trailing odd byte.
            for (int i = 0; i + 1 < data.length; i += 2)
                peak = Math.max(peak, Math.abs((short) ((data[i + 1] << 8) | (data[i] & 0xff))));
            return peak;
        }
    }
}

// Stand-in for the machine's microphones (stubs/): a Java Sound mixer provider that lists one
// microphone for each WAV file named in the system property selrozo.microphones (comma-separated).
// Each reads its file in real time as 22050 Hz 16-bit mono, and silence after the end.
package net.neoforged.fml.startup;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class Microphones extends MixerProvider {
    private static final AudioFormat FORMAT = new AudioFormat(22050, 16, 1, true, false);
    private static final DataLine.Info LINE = new DataLine.Info(TargetDataLine.class, FORMAT);
    // Java Sound makes a new provider for every call and compares infos by identity, so the
    // microphones are kept here.
    private static final Map<String, Mixer> MIXERS = new ConcurrentHashMap<>();

    @Override
    public Mixer.Info[] getMixerInfo() {
        String files = System.getProperty("selrozo.microphones", "");
        return Arrays.stream(files.split(",")).map(String::trim).filter(f -> !f.isEmpty())
                .map(f -> MIXERS.computeIfAbsent(f, Microphones::mixer).getMixerInfo()).toArray(Mixer.Info[]::new);
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        for (Mixer mixer : MIXERS.values()) if (mixer.getMixerInfo() == info) return mixer;
        throw new IllegalArgumentException("no such microphone: " + info);
    }

    private static Mixer mixer(String file) {
        Mixer.Info info = new Mixer.Info(new File(file).getName(), "stand-in", "WAV file " + file, "1") {};
        InvocationHandler handler = (proxy, method, args) -> switch (method.getName()) {
            case "getMixerInfo" -> info;
            case "isLineSupported" -> ((Line.Info) args[0]).matches(LINE);
            case "getLine" -> line(file);
            case "hashCode" -> System.identityHashCode(proxy);
            case "equals" -> proxy == args[0];
            case "toString" -> info.getName();
            default -> throw new UnsupportedOperationException(method.getName());
        };
        return (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class<?>[] {Mixer.class}, handler);
    }

    private static TargetDataLine line(String file) {
        int bytesPerSecond = 22050 * 2;
        Object[] state = new Object[2]; // the open stream and the time it started
        long[] read = {0};
        InvocationHandler handler = (proxy, method, args) -> switch (method.getName()) {
            case "open" -> {
                state[0] = AudioSystem.getAudioInputStream(FORMAT, AudioSystem.getAudioInputStream(new File(file)));
                yield null;
            }
            case "start" -> {
                state[1] = System.nanoTime();
                yield null;
            }
            case "read" -> {
                byte[] b = (byte[]) args[0];
                int off = (int) args[1], len = (int) args[2] & ~1;
                long due = (long) state[1] + (read[0] + len) * 1_000_000_000L / bytesPerSecond;
                long wait = due - System.nanoTime();
                if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                int n = ((AudioInputStream) state[0]).readNBytes(b, off, len);
                Arrays.fill(b, off + n, off + len, (byte) 0);
                read[0] += len;
                yield len;
            }
            case "close" -> {
                ((AudioInputStream) state[0]).close();
                yield null;
            }
            case "stop" -> null;
            case "getFormat" -> FORMAT;
            case "getLineInfo" -> LINE;
            case "hashCode" -> System.identityHashCode(proxy);
            case "equals" -> proxy == args[0];
            case "toString" -> "microphone " + file;
            default -> throw new UnsupportedOperationException(method.getName());
        };
        return (TargetDataLine) Proxy.newProxyInstance(TargetDataLine.class.getClassLoader(),
                new Class<?>[] {TargetDataLine.class}, handler);
    }
}

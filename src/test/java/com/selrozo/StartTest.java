/*
 * Runs the game as a child JVM in a temporary folder for each case, with one audible microphone
 * and OpenAL writing its mixed output to a WAV file. start() seeds mobvoice_sounds, feeds a
 * command file ending in quit to standard input, and returns the printed lines. printed() looks
 * for the game's "sound <id> " lines, which show a vanilla sound playing. played() reports a peak
 * above 1000 in out.wav.
 */
package com.selrozo;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start as the README runs it: the stand-in game loads the mod and applies its mixins, and typed
 * commands drive it. OpenAL writes what it plays to out.wav.
 */
class StartTest {

    @TempDir
    Path dir;

    /** Runs the start in dir with these sounds recorded; returns what it printed. */
    private List<String> start(String commands, String... sounds) throws Exception {
        Path voice = dir.resolve("voice.wav");
        Sounds.tone(voice, 1.0, 12000);
        Files.createDirectories(dir.resolve("mobvoice_sounds"));
        for (String sound : sounds) Files.copy(voice, dir.resolve("mobvoice_sounds").resolve(sound));
        // The wave driver writes 16-bit samples, which is the format Sounds.peak reads.
        Files.writeString(dir.resolve("alsoft.conf"), "[general]\ndrivers = wave\nsample-type = int16\n[wave]\nfile = "
                + dir.resolve("out.wav") + "\n");
        ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dselrozo.microphones=voice.wav", "-cp",
                System.getProperty("java.class.path"), "net.neoforged.fml.startup.Launcher")
                .directory(dir.toFile()).redirectError(ProcessBuilder.Redirect.DISCARD)
                .redirectInput(Files.writeString(dir.resolve("commands"), commands + "\nquit\n").toFile());
        // Removes an inherited ALSOFT_DRIVERS so it cannot override the driver. ALSOFT_CONF points
        // OpenAL Soft at the file written above.
        pb.environment().remove("ALSOFT_DRIVERS");
        pb.environment().put("ALSOFT_CONF", dir.resolve("alsoft.conf").toString());
        Process process = pb.start();
        // Standard output is read to the end before waitFor, so the child cannot block on a full
        // pipe. Standard error is discarded.
        List<String> out = new String(process.getInputStream().readAllBytes()).lines().toList();
        process.waitFor();
        return out;
    }

    private boolean printed(List<String> out, String sound) {
        return out.stream().anyMatch(l -> l.startsWith("sound " + sound + " "));
    }

    private boolean played() throws Exception {
        return Sounds.peak(dir.resolve("out.wav")) > 1000;
    }

    @Test
    void mobWithItsOwnRecordedVoicePlaysNoVanillaSound() throws Exception {
        // V on the zombie, "Record for this mob" for a second from the stand-in microphone, stop.
        List<String> out = start("spawn zombie 2 0 0\nspawn cow 3 0 0\nlook zombie\nkey V\nclick 400 160\ntick 20\n"
                + "click 400 160\ntick 10\nambient zombie\nambient cow");
        // The first printed 36-character UUID is the zombie's, from the first spawn.
        String uuid = out.stream().filter(l -> l.matches("[0-9a-f-]{36}")).findFirst().orElseThrow();
        assertTrue(new File(dir.toFile(), "mobvoice_sounds/entity.minecraft.zombie_" + uuid + ".wav").exists(), out.toString());
        // The zombie's recorded voice silences its vanilla ambient sound, while the cow's still
        // plays.
        assertFalse(printed(out, "entity.zombie.ambient"), out.toString());
        assertTrue(printed(out, "entity.cow.ambient"), out.toString());
    }

    @Test
    void recordedHurtSoundReplacesVanillaAndPlaysOnNextTick() throws Exception {
        List<String> out = start("spawn zombie 2 0 0\nspawn cow 3 0 0\nhurt zombie\nhurt cow\ntick 10", "zombie_hurt.wav");
        // The hurt recording replaces the zombie's vanilla hurt sound, and played() confirms the
        // recording was heard.
        assertFalse(printed(out, "entity.zombie.hurt"), out.toString());
        assertTrue(printed(out, "entity.cow.hurt"), out.toString());
        assertTrue(played());
    }

    @Test
    void recordedDeathSoundPlaysBesideVanilla() throws Exception {
        List<String> out = start("spawn zombie 2 0 0\nkill zombie\ntick 10", "zombie_death.wav");
        // A death recording plays alongside the vanilla death sound instead of replacing it.
        assertTrue(printed(out, "entity.zombie.death"), out.toString());
        assertTrue(played());
    }

    @Test
    void recordedCreeperExplosionPlaysBesideVanilla() throws Exception {
        List<String> out = start("spawn creeper 2 0 0\nexplode creeper\ntick 10", "creeper_explosion.wav");
        // The explosion keeps its vanilla sound and also plays the recording.
        assertTrue(printed(out, "entity.generic.explode"), out.toString());
        assertTrue(played());
    }
}

/*
 * Drives the mod through the game's client singleton. startGame writes the two tones named by the
 * microphone property, seeds two sounds, starts the game once, and keeps the shutdown hooks and
 * audio sets that start produced. reset() then clears the screen, extra entities, sounds, queued
 * events and OpenAL sources before each case. Helpers find widgets by label, click their centres
 * through Main.run, render screens into images for pixel checks, and read private fields by
 * reflection. Recordings are saved on another thread, so awaitSaved polls the shared sets.
 */
package com.selrozo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selrozo.client.AudioRecorder;
import com.selrozo.client.MobVoiceConfig;
import com.selrozo.client.MobVoiceConfigScreen;
import com.selrozo.client.MobVoiceScreen;
import com.selrozo.client.OpenALPlayer;

import com.sun.management.UnixOperatingSystemMXBean;

import java.awt.image.BufferedImage;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.main.Main;
import net.minecraft.world.entity.Entity;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.openal.AL10;

/**
 * The mod's jobs in the stand-in game, in this JVM (without the mixins: StartTest covers those).
 * Two microphones: voice.wav speaks a tone, quiet.wav is silent.
 */
class MobVoiceTest {

    private static final Path SOUNDS = Path.of("mobvoice_sounds");
    private static final Minecraft mc = Minecraft.getInstance();
    /**
     * Snapshots taken right after load, because reset() later refreshes the live sets.
     */
    private static Set<String> voicesAtLoad, eventsAtLoad;
    private static Set<Thread> hooksAtLoad;

    @BeforeAll
    static void startGame() throws Exception {
        clearSounds();
        // Both tones last one second. Amplitude 12000 is audible and amplitude 0 is silence, so a
        // recording's peak shows which microphone was used.
        Sounds.tone(Path.of("voice.wav"), 1.0, 12000);
        Sounds.tone(Path.of("quiet.wav"), 1.0, 0);
        // Copied before Main.start so the scan at load finds them.
        Files.copy(Path.of("voice.wav"), SOUNDS.resolve("entity.minecraft.iron_golem.wav"));
        Files.copy(Path.of("voice.wav"), SOUNDS.resolve("zombie_hurt.wav"));
        System.setProperty("selrozo.microphones", "voice.wav,quiet.wav");
        // Comparing the hooks before and after start isolates the ones the game added, which
        // exitFreesOpenAlSources later runs.
        Set<Thread> hooksBefore = hooks();
        Main.start();
        hooksAtLoad = hooks();
        hooksAtLoad.removeAll(hooksBefore);
        voicesAtLoad = Set.copyOf(SelroZo.mobsWithAudio);
        eventsAtLoad = Set.copyOf(SelroZo.eventAudios);
    }

    @BeforeEach
    void reset() throws Exception {
        mc.setScreen(null);
        mc.pause = false;
        // Everything but the player is removed, so mobs from an earlier case can't be targeted or
        // speak.
        mc.level.getEntities().removeIf(e -> e != mc.player);
        mc.player.setPos(0, 0, 0);
        clearSounds();
        // Brings the sets in line with the now empty folder.
        SelroZoClient.refreshAudioSets();
        SelroZo.pendingEventPlay.clear();
        // After this, source() only finds sources started by the current case.
        OpenALPlayer.closeAll();
    }

    // ---------- helpers ----------

    private static void clearSounds() throws Exception {
        // Deletes only the folder's direct entries. Try-with-resources closes the directory
        // stream.
        if (Files.exists(SOUNDS)) try (Stream<Path> files = Files.list(SOUNDS)) {
            for (Path f : files.toList()) Files.delete(f);
        }
        // Recreates the folder so later copies have somewhere to go.
        Files.createDirectories(SOUNDS);
    }

    private static void voice(String name) throws Exception {
        Files.copy(Path.of("voice.wav"), SOUNDS.resolve(name));
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Class<?> owner, Object target, String name) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(target);
    }

    private static Set<Thread> hooks() throws Exception {
        // Reads the JDK's private map of registered hooks. setAccessible throws unless java.lang
        // is opened to this code.
        Class<?> hooks = Class.forName("java.lang.ApplicationShutdownHooks");
        return new HashSet<>(MobVoiceTest.<Map<Thread, Thread>>field(hooks, null, "hooks").keySet());
    }

    /** The OpenAL source playing under this key, or null. */
    private static Integer source(String key) throws Exception {
        // Callers that assign the result to an int throw NullPointerException when nothing is
        // playing under the key.
        return MobVoiceTest.<Map<String, Integer>>field(OpenALPlayer.class, null, "activeSources").get(key);
    }

    private static float[] position(int source) {
        float[] pos = new float[3];
        // Fills x, y and z. The cases compare only x.
        AL10.alGetSourcefv(source, AL10.AL_POSITION, pos);
        return pos;
    }

    private static Entity spawn(String type, double x) throws Exception {
        // For spawn, Main.run returns the new entity's UUID string.
        String uuid = Main.run("spawn " + type + " " + x + " 0 0");
        return mc.level.getEntities().stream().filter(e -> e.getUUID().toString().equals(uuid)).findFirst().orElseThrow();
    }

    private static List<AbstractWidget> widgets(String label) {
        // Matches the rendered text exactly and keeps the screen's child order, which the nth
        // index in click() relies on.
        return mc.screen.children().stream().filter(w -> w.getMessage().getString().equals(label)).toList();
    }

    private static void click(String label, int nth) throws Exception {
        AbstractWidget w = widgets(label).get(nth);
        // Integer division: a widget at x 165 with width 150 is clicked at x 240.
        Main.run("click " + (w.getX() + w.getWidth() / 2) + " " + (w.getY() + w.getHeight() / 2));
    }

    private static BufferedImage shot() {
        // Renders into a fresh 640×360 image with the mouse at 0,0.
        GuiGraphics g = new GuiGraphics(mc.width, mc.height);
        mc.screen.render(g, 0, 0, 0);
        return g.image();
    }

    private static int pixel(int x, int y) {
        return shot().getRGB(x, y);
    }

    /** Waits for the recorder's thread to write the file and refresh the sets. */
    private static void awaitSaved(Set<String> set, String name) throws Exception {
        // Polls at most 100 times, 20 ms apart, for about 2 s in all.
        for (int i = 0; i < 100 && !set.contains(name); i++) Thread.sleep(20);
        assertTrue(set.contains(name), name);
    }

    // ---------- jobs ----------

    @Test
    void loadRegistersKeysAndScansSounds() {
        List<KeyMapping> keys = mc.options.keyMappings;
        assertEquals(List.of("key.selrozo.open_hud", "key.selrozo.open_list"), keys.stream().map(KeyMapping::getName).toList());
        // The key codes are the characters' values, 86 and 76.
        assertEquals(List.of((int) 'V', (int) 'L'), keys.stream().map(KeyMapping::getKey).toList());
        assertTrue(keys.stream().allMatch(k -> k.getCategory().equals("category.selrozo")));
        // Of the two files seeded before start, one is registered as a mob voice and the other as
        // event audio.
        assertEquals(Set.of("entity.minecraft.iron_golem"), voicesAtLoad);
        assertEquals(Set.of("zombie_hurt"), eventsAtLoad);
    }

    @Test
    void vOpensVoiceScreenOnlyOnALivingMobThatIsNotAPlayer() throws Exception {
        Entity zombie = spawn("zombie", 2);
        Main.run("look " + zombie.getUUID());
        Main.run("key V");
        MobVoiceScreen screen = (MobVoiceScreen) mc.screen;
        assertEquals("entity.minecraft.zombie", field(MobVoiceScreen.class, screen, "mobType"));
        assertEquals(zombie.getUUID().toString(), field(MobVoiceScreen.class, screen, "uuid"));
        assertFalse(mc.isPaused());

        // Looking at a player, an item or nothing must leave no screen open. Each pass first
        // presses ESC to close any screen.
        for (String target : new String[] {spawn("player", 3).getUUID().toString(), spawn("item", 4).getUUID().toString(), "none"}) {
            Main.run("key ESC");
            Main.run("look " + target);
            Main.run("key V");
            assertNull(mc.screen, target);
        }
    }

    @Test
    void voiceScreenRecordsForTheTypeAndForThisMobWithALevelBar() throws Exception {
        Entity zombie = spawn("zombie", 2);
        Main.run("look zombie");
        Main.run("key V");
        // The bar spans cx-100 to cx+100 and y 238 to 244. Pixel cx-95 turns red once barW exceeds
        // 5, that is once the level reaches 0.03.
        int barX = mc.width / 2 - 95, barY = 241;
        assertTrue(pixel(barX, barY) != 0xFFFF4444, "no bar before recording");
        click("Record for all of this type", 0);
        Thread.sleep(600);
        assertEquals(0xFFFF4444, pixel(barX, barY));
        click("Stop recording", 0);
        awaitSaved(SelroZo.mobsWithAudio, "entity.minecraft.zombie");
        // A peak above 5000 shows the audible tone, amplitude 12000, reached the file.
        assertTrue(Sounds.peak(SOUNDS.resolve("entity.minecraft.zombie.wav")) > 5000);

        click("Record for this mob", 0);
        Thread.sleep(300);
        // While recording, both buttons read "Stop recording". Index 1 is the right-hand one.
        click("Stop recording", 1);
        // A single mob's recording is stored under its type plus "_" plus its UUID.
        awaitSaved(SelroZo.mobsWithAudio, "entity.minecraft.zombie_" + zombie.getUUID());

        // Closing the screen stops a running recording.
        click("Record for all of this type", 0);
        // The recorder is taken before ESC, while the screen is still open.
        AudioRecorder recorder = field(MobVoiceScreen.class, mc.screen, "recorder");
        assertTrue(recorder.isRecording());
        Main.run("key ESC");
        assertFalse(recorder.isRecording());
    }

    @Test
    void voicesPlayThroughOpenAlFromBothScreens() throws Exception {
        voice("entity.minecraft.zombie.wav");
        Entity zombie = spawn("zombie", 2);
        Main.run("look zombie");
        Main.run("key V");
        click("Play type voice", 0);
        // Unboxing to int throws if nothing started playing.
        int src = source("entity.minecraft.zombie");
        assertEquals(AL10.AL_PLAYING, AL10.alGetSourcei(src, AL10.AL_SOURCE_STATE));
        assertEquals(2f, position(src)[0]);
        click("Play this mob's voice", 0);
        // With no file for this mob, the button plays nothing.
        assertNull(source("entity.minecraft.zombie_" + zombie.getUUID()), "no voice of its own yet");

        // From the list, at the player; a type with "_" in its id plays its own file.
        voice("entity.minecraft.iron_golem.wav");
        Main.run("tp 7 0 0");
        Main.run("key ESC");
        Main.run("key L");
        click("▶", 0);
        src = source("entity.minecraft.iron:golem");
        assertEquals(AL10.AL_PLAYING, AL10.alGetSourcei(src, AL10.AL_SOURCE_STATE));
        // Playback from the list is placed at the player, who was moved to x 7, not at a mob.
        assertEquals(7f, position(src)[0]);
    }

    @Test
    void microphoneChoiceIsSavedRestoredAndUsedByTheNextRecording() throws Exception {
        spawn("zombie", 2);
        Main.run("look zombie");
        Main.run("key V");
        click("Microphone", 0);
        // Each ▶ steps to the next microphone in property order and saves it at once.
        click("▶", 0);
        assertEquals("quiet.wav", MobVoiceConfig.get().getSelectedMicrophone());
        click("▶", 0);
        assertEquals("quiet.wav", MobVoiceConfig.get().getSelectedMicrophone(), "stops at the last microphone");
        click("Close", 0);
        click("Record for all of this type", 0);
        Thread.sleep(300);
        click("Stop recording", 0);
        awaitSaved(SelroZo.mobsWithAudio, "entity.minecraft.zombie");
        // A peak of 0 shows that, after reopening, the recorder used the saved silent microphone.
        assertEquals(0, Sounds.peak(SOUNDS.resolve("entity.minecraft.zombie.wav")));

        // The list's popup starts at the saved microphone and saves its own choice.
        Main.run("key ESC");
        Main.run("key L");
        click("🎤", 0);
        click("◀", 0);
        assertEquals("voice.wav", MobVoiceConfig.get().getSelectedMicrophone());
        click("◀", 0);
        assertEquals("voice.wav", MobVoiceConfig.get().getSelectedMicrophone(), "stops at the first microphone");
    }

    @Test
    void withNoMicrophonesTheScreensShowSoAndSaveNothing() throws Exception {
        // An empty property means no microphones. The finally block restores it for the other
        // cases.
        System.setProperty("selrozo.microphones", "");
        try {
            voice("entity.minecraft.zombie.wav");
            Main.run("key L");
            click("🎤", 0);
            click("▶", 0);
            // Renders once so drawing runs with an empty microphone list.
            pixel(0, 0);
            click("⏺", 0);
            mc.setScreen(new MobVoiceConfigScreen(null, new AudioRecorder()));
            click("▶", 0);
            // "No microphones found" is drawn over the background.
            BufferedImage shot = shot();
            // Looks for a white text pixel within 50 px either side of the centre, on row 190.
            assertTrue(IntStream.range(mc.width / 2 - 50, mc.width / 2 + 50).anyMatch(x -> shot.getRGB(x, mc.height / 2 + 10) == 0xFFFFFFFF));
            // Nothing was saved, so the value is still null.
            assertNull(MobVoiceConfig.get().getSelectedMicrophone());
        } finally {
            System.setProperty("selrozo.microphones", "voice.wav,quiet.wav");
        }
    }

    @Test
    void mobSoundsTabListsGlobalAndLocalVoicesAndKeepsAliases() throws Exception {
        Entity zombie = spawn("zombie", 2);
        voice("entity.minecraft.zombie.wav");
        voice("entity.minecraft.zombie_" + zombie.getUUID() + ".wav");
        voice("zombie_death.wav");
        Main.run("key L");
        // Each row has one ✖ button. The per-mob file and the event file add no rows on this tab.
        assertEquals(1, widgets("✖").size(), "global: the type voice only");
        // This cast only works on a JVM that reports Unix file descriptors.
        UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long openFiles = os.getOpenFileDescriptorCount();
        for (int i = 0; i < 20; i++) click("Local", 0);
        // Twenty rescans may leave fewer than 10 extra descriptors open.
        assertTrue(os.getOpenFileDescriptorCount() < openFiles + 10, "each rescan closes the folder");
        assertEquals(1, widgets("✖").size());
        // Clicks the first row's alias field, at cx+100 and y 78.
        Main.run("click " + (mc.width / 2 + 100) + " 78");
        Main.run("type Bo");
        // The periodic rebuild leaves the field being typed in.
        Main.run("tick");
        Main.run("type b");
        // Each typed character is saved, so "Bo" then "b" leaves "Bob" under the mob's per-UUID
        // key.
        assertTrue(Files.readString(SOUNDS.resolve("aliases.json")).contains("\"entity.minecraft.zombie_" + zombie.getUUID() + "\": \"Bob\""));

        Main.run("key ESC");
        Main.run("key L");
        click("Local", 0);
        EditBox alias = (EditBox) mc.screen.children().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow();
        // The alias is read back from aliases.json when the list is reopened.
        assertEquals("Bob", alias.getValue());
    }

    @Test
    void reRecordingFromTheListStopsByItselfAtThreeSeconds() throws Exception {
        voice("entity.minecraft.zombie.wav");
        Main.run("key L");
        click("⏺", 0);
        Main.run("tick 30");
        // After 30 ticks, half of the 60 that fill three seconds, the progress bar is red at this
        // point.
        assertEquals(0xFFFF4444, pixel(mc.width / 2 + 144 + 20, 72 + 19), "progress bar at half way");
        Main.run("tick 32");
        assertEquals(1, widgets("⏺").size(), "stopped");
        awaitSaved(SelroZo.mobsWithAudio, "entity.minecraft.zombie");
        // Gives the writer time to finish the file after the set has already changed.
        Thread.sleep(100);
        // Subtracts the 44-byte WAV header and counts 2 bytes per 16-bit mono frame. Three seconds
        // at 22050 Hz is 66150 frames, and 61740 to 72765 are accepted.
        long frames = (Files.size(SOUNDS.resolve("entity.minecraft.zombie.wav")) - 44) / 2;
        assertTrue(frames > 22050 * 2.8 && frames < 22050 * 3.3, "about 3 s: " + frames);
    }

    @Test
    void deleteAsksFirstUnlessToldNotToAskAgain() throws Exception {
        voice("entity.minecraft.cow.wav");
        voice("entity.minecraft.pig.wav");
        voice("entity.minecraft.zombie.wav");
        Main.run("key L");
        // The first row is the cow, as the checks below show.
        click("✖", 0);
        click("Cancel", 0);
        assertTrue(Files.exists(SOUNDS.resolve("entity.minecraft.cow.wav")));
        click("✖", 0);
        click("☐ Don't ask again", 0);
        click("Delete", 0);
        assertFalse(Files.exists(SOUNDS.resolve("entity.minecraft.cow.wav")));
        assertFalse(SelroZo.mobsWithAudio.contains("entity.minecraft.cow"));
        click("✖", 0);
        // Once "don't ask again" is set, a ✖ click deletes the pig at once.
        assertFalse(Files.exists(SOUNDS.resolve("entity.minecraft.pig.wav")), "no popup any more");
        assertTrue(widgets("Delete").isEmpty());
    }

    @Test
    void listScrollsPastTenRows() throws Exception {
        String[] types = {"bat", "bee", "chicken", "cow", "creeper", "enderman", "fox", "horse", "pig", "sheep", "spider", "wolf"};
        for (String type : types) voice("entity.minecraft." + type + ".wav");
        Main.run("key L");
        // Twelve voices, but only 10 rows are shown.
        assertEquals(10, widgets("✖").size());
        // Scrolling stops at an offset of 2, that is 12 minus 10, so chicken, the third type,
        // becomes the first row. Scrolling back 1 brings bee to the top.
        Main.run("scroll -5");
        click("▶", 0);
        assertTrue(source("entity.minecraft.chicken") != null, "first row after scrolling to the end");
        Main.run("scroll 1");
        click("▶", 0);
        assertTrue(source("entity.minecraft.bee") != null);
    }

    @Test
    void eventsTabRecordsPlaysAndDeletesForEveryMobType() throws Exception {
        Main.run("key L");
        click("Events", 0);
        // bat, bee, chicken, cow, creeper, enderman, fox, horse, pig, sheep: two columns each, three
        // for the creeper; the player, the iron golem, items and arrows are MISC.
        assertEquals(21, widgets("⏺").size());
        // x is 360. y is 168: with 22 px rows starting at 72, plus 8, this is the middle of the
        // fifth row, the creeper's, at the top of the list.
        int x = 96 + 448 - 184, y = 72 + 4 * 22 + 8;
        Main.run("scroll -10");
        assertEquals(72, widgets("⏺").stream().filter(w -> w.getX() == x + 18).findFirst().orElseThrow().getY(),
            "the creeper is the first row at the end of the list");
        Main.run("scroll 10");
        // From x, +8 is play, +26 is record and +44 is delete.
        Main.run("click " + (x + 26) + " " + y);
        // 62 ticks pass the three-second limit, so the recording stops by itself.
        Main.run("tick 62");
        awaitSaved(SelroZo.eventAudios, "creeper_explosion");
        Main.run("click " + (x + 8) + " " + y);
        assertEquals(AL10.AL_PLAYING, AL10.alGetSourcei(source("creeper_explosion"), AL10.AL_SOURCE_STATE));
        Main.run("click " + (x + 44) + " " + y);
        click("Delete", 0);
        assertFalse(Files.exists(SOUNDS.resolve("creeper_explosion.wav")));
        assertFalse(SelroZo.eventAudios.contains("creeper_explosion"));
    }

    @Test
    void nearbyMobsSpeakWithinSixteenBlocksWithTheirCooldowns() throws Exception {
        voice("entity.minecraft.pig.wav");
        voice("entity.minecraft.cow.wav");
        voice("entity.minecraft.sheep.wav");
        spawn("pig", 5);
        Entity ownPig = spawn("pig", -5);
        voice("entity.minecraft.pig_" + ownPig.getUUID() + ".wav");
        spawn("cow", 12);
        // At z 17 the sheep is 17 blocks away, just past 16.
        spawn("sheep", 0).setPos(0, 0, 17);
        SelroZoClient.refreshAudioSets();
        Main.run("tick 10");
        // Only the pig without a voice of its own speaks for the type. The other pig uses its own
        // file.
        assertEquals(5f, position(source("entity.minecraft.pig"))[0], "one pig speaks for the whole type");
        assertEquals(-5f, position(source("entity.minecraft.pig_" + ownPig.getUUID()))[0], "its own voice, its own cooldown");
        assertEquals(12f, position(source("entity.minecraft.cow"))[0]);
        assertNull(source("entity.minecraft.sheep"), "beyond 16 blocks");

        // The one-second voices have ended; only one played again stays playing.
        Thread.sleep(8200);
        // After 8.2 s, the pig at distance 5 speaks again, while the cow at 12 is still waiting.
        Main.run("tick 10");
        assertEquals(AL10.AL_PLAYING, AL10.alGetSourcei(source("entity.minecraft.pig"), AL10.AL_SOURCE_STATE), "near: again after 8 s");
        assertEquals(AL10.AL_STOPPED, AL10.alGetSourcei(source("entity.minecraft.cow"), AL10.AL_SOURCE_STATE), "far: not before 12 s");
    }

    @Test
    void pauseHoldsSoundsAndQueuedEventsUntilResumed() throws Exception {
        voice("zombie_death.wav");
        voice("zombie_hurt.wav");
        // Event format: type|event|x|y|z.
        SelroZo.pendingEventPlay.add("zombie|death|3|0|0");
        Main.run("tick");
        int src = source("zombie_death");
        Main.run("pause");
        SelroZo.pendingEventPlay.add("zombie|hurt|1|0|0");
        // Only four fields: this entry is malformed.
        SelroZo.pendingEventPlay.add("zombie|hurt|1|0");
        Main.run("tick");
        assertEquals(AL10.AL_PAUSED, AL10.alGetSourcei(src, AL10.AL_SOURCE_STATE));
        // While paused, both queued entries are kept and not played.
        assertEquals(2, SelroZo.pendingEventPlay.size());
        Main.run("resume");
        Main.run("tick");
        assertEquals(AL10.AL_PLAYING, AL10.alGetSourcei(src, AL10.AL_SOURCE_STATE));
        assertTrue(SelroZo.pendingEventPlay.isEmpty(), "the malformed entry is dropped");
        // The valid hurt event plays at x 1 after resume.
        assertEquals(1f, position(source("zombie_hurt"))[0]);
    }

    @Test
    void exitFreesOpenAlSources() throws Exception {
        voice("zombie_death.wav");
        SelroZo.pendingEventPlay.add("zombie|death|1|0|0");
        Main.run("tick");
        int src = source("zombie_death");
        // Start added exactly one hook. Running it directly must delete the sources and clear the
        // map.
        assertEquals(1, hooksAtLoad.size());
        hooksAtLoad.iterator().next().run();
        assertFalse(AL10.alIsSource(src));
        assertNull(source("zombie_death"));
    }
}

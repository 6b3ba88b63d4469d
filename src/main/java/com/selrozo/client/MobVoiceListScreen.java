/*
 * Lists voice clips kept as WAV files in the mobvoice_sounds folder and lets the player play,
 * record, delete and alias them. One tab holds idle mob sounds, split into global clips and
 * per-entity clips. The other holds hurt and death events for every non-MISC entity type, plus
 * explosion for the creeper. init loads aliases, scans idle clips from disk and reads the entity
 * registry; buildWidgets then recreates every button from the current state fields, and most
 * actions change a field and call it again. render repeats the same layout arithmetic to draw
 * panels, rows, progress bars and popups beneath the widgets. tick rescans periodically and ends a
 * recording after three seconds; one shared AudioRecorder means one recording at a time.
 */
package com.selrozo.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selrozo.SelroZoClient;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.MobCategory;

public class MobVoiceListScreen extends Screen {

    // 0 = Mob Sounds, 1 = Events
    private int mainTab = 0;
    // 0 = global, 1 = local
    private int subTab = 0;

    /**
     * Holds only the clips of the current sub-tab; loadIdleEntries refills it from disk, so global
     * and local entries are never in it together.
     */
    private List<MobEntry> idleEntries = new ArrayList<>();
    /**
     * Bare registry paths of entity types, filled at init; recording and deleting never change it.
     */
    private List<String> eventMobList = new ArrayList<>();
    /**
     * First visible row, shared by both tabs and reset to 0 on every tab switch; mouseScrolled
     * keeps it between 0 and size minus VISIBLE_ROWS.
     */
    private int scrollOffset = 0;
    private static final int ROW_HEIGHT = 22;
    /**
     * Ten rows of 22 px give the 220 px list area that render's panel fill and renderScrollbar's
     * track are sized from.
     */
    private static final int VISIBLE_ROWS = 10;

    // Delete popup
    private MobEntry pendingDeleteIdle = null;
    /**
     * An event delete is pending while this is non-null, with pendingDeleteEvent naming the event.
     */
    private String pendingDeleteEventMob = null;
    private String pendingDeleteEvent = null;
    private boolean dontAskAgain = false;
    /**
     * Once a delete is confirmed with the checkbox ticked, later deletes skip the popup for as
     * long as this screen object lives; it is not stored in the config.
     */
    private boolean skipConfirm = false;

    // Recording
    private MobEntry recordingIdleEntry = null;
    private String recordingEventMob = null;
    private String recordingEvent = null;
    /**
     * True while the shared recorder runs; at that time either recordingIdleEntry or the
     * recordingEventMob and recordingEvent pair is set, not both.
     */
    private boolean isRecording = false;
    private long recordingStart = 0;
    /**
     * tick stops a recording 3000 ms after recordingStart, and render scales the progress bars
     * against the same span.
     */
    private static final int MAX_RECORD_MS = 3000;
    private final AudioRecorder recorder = new AudioRecorder();
    /**
     * Null until the first init, so an init run again by a resize doesn't capture the zero this
     * screen set itself.
     */
    private Integer previousBlur;
    /**
     * Starting at 0 makes the very first tick refresh at once.
     */
    private long lastRefresh = 0;
    private static final long REFRESH_INTERVAL_MS = 2000;

    // Aliases
    private Map<String, String> aliases = new HashMap<>();

    // Mic selector
    private boolean showMicSelector = false;
    private List<String> microphones = new ArrayList<>();
    private int micIndex = 0;

    /**
     * Only the row whose registry path equals this gets an explosion column.
     */
    private static final String CREEPER_ID = "creeper";

    /**
     * Distance from the panel's right edge to the left of each event's button group; a group is 52
     * px (three 16 px buttons at 18 px steps), so the 56 px steps leave 4 px between groups.
     */
    private static final int COL_EXPLOSION = 184;
    private static final int COL_DEATH     = 128;
    private static final int COL_HURT      = 72;

    private record MobEntry(String mobType, String uuid, boolean isLocal) {
        /**
         * Built the same way as entryKey in loadIdleEntries and used as the alias map key, so
         * deduplication and aliases agree; a global clip's key is just its mob type.
         */
        String key() { return uuid != null ? mobType + "_" + uuid : mobType; }
        String displayName(Map<String, String> aliases) {
            String alias = aliases.get(key());
            if (alias != null && !alias.isEmpty())
                return mobType + (uuid != null ? " (" + uuid.substring(0, 8) + "...)" : "") + "  Alias: " + alias;
            return mobType + (uuid != null ? " (" + uuid.substring(0, 8) + "...)" : "");
        }
    }

    public MobVoiceListScreen() { super(Component.literal("MobVoice - Sonidos")); }

    @Override
    protected void init() {
        // The user's blur setting is saved at the first init (a resize runs init again) and zeroed
        // while this screen is open. onClose puts it back.
        if (previousBlur == null) previousBlur = Minecraft.getInstance().options.menuBackgroundBlurriness().get();
        Minecraft.getInstance().options.menuBackgroundBlurriness().set(0);
        // The saved device goes to the recorder before the device list is read; if the list lacks
        // it, micIndex keeps its current value (0 on first open) while the recorder still uses the
        // saved name.
        String savedMic = MobVoiceConfig.get().getSelectedMicrophone();
        if (savedMic != null) recorder.setMixer(savedMic);
        microphones = AudioRecorder.getAvailableMicrophones();
        if (savedMic != null) {
            int idx = microphones.indexOf(savedMic);
            if (idx >= 0) micIndex = idx;
        }
        // Aliases load before buildWidgets because the alias fields read the map, and
        // loadIdleEntries filters by the current subTab.
        loadAliases();
        loadIdleEntries();
        loadEventMobList();
        buildWidgets();
    }

    /**
     * Reads aliases.json as a flat object of entry key to alias text. An absent file leaves the
     * map unchanged; any exception, such as a non-object root or a non-string value, is printed
     * and ends the loop, keeping the pairs read before it. A repeat init overwrites keys rather
     * than clearing the map.
     */
    private void loadAliases() {
        try {
            Path path = Path.of("mobvoice_sounds", "aliases.json");
            if (!Files.exists(path)) return;
            JsonObject obj = JsonParser.parseString(Files.readString(path)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : obj.entrySet())
                aliases.put(e.getKey(), e.getValue().getAsString());
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Rewrites the whole file with the full map each call; an IOException, such as an absent
     * folder, is only printed.
     */
    private void saveAliases() {
        try {
            JsonObject obj = new JsonObject();
            aliases.forEach(obj::addProperty);
            Files.writeString(Path.of("mobvoice_sounds", "aliases.json"),
                new GsonBuilder().setPrettyPrinting().create().toJson(obj));
        } catch (IOException e) { e.printStackTrace(); }
    }

    /**
     * Turns each file name into an entry: "minecraft_zombie.wav" gives the global entry
     * "minecraft:zombie", and the same stem plus an underscore and a uuid gives a local entry for
     * that entity.
     */
    private void loadIdleEntries() {
        idleEntries.clear();
        Path dir = Path.of("mobvoice_sounds");
        if (!Files.exists(dir)) return;
        Set<String> seen = new HashSet<>();
        try (Stream<Path> files = Files.list(dir)) {
            files.forEach(f -> {
                String name = f.getFileName().toString();
                if (!name.endsWith(".wav")) return;
                String base = name.replace(".wav", "");
                // Event clips live in the same folder, so names with an event suffix are left to
                // the Events tab.
                if (base.endsWith("_hurt") || base.endsWith("_death") || base.endsWith("_explosion")) return;
                // A local clip ends in an underscore and a lowercase 8-4-4-4-12 hex uuid;
                // uppercase hex fails the match and the file counts as global.
                boolean isLocal = base.matches(".*_[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}");
                if (subTab == 0 && isLocal) return;
                if (subTab == 1 && !isLocal) return;
                String uuid, mobType;
                if (isLocal) {
                    // The uuid is the last 36 characters; cutting 37 also drops the underscore
                    // before it.
                    uuid = base.substring(base.length() - 36);
                    mobType = base.substring(0, base.length() - 37).replaceFirst("_", ":");
                } else {
                    uuid = null;
                    // Only the first underscore becomes a colon, so "minecraft_cave_spider" gives
                    // "minecraft:cave_spider".
                    mobType = base.replaceFirst("_", ":");
                }
                String entryKey = uuid != null ? mobType + "_" + uuid : mobType;
                if (!seen.contains(entryKey)) { seen.add(entryKey); idleEntries.add(new MobEntry(mobType, uuid, isLocal)); }
            });
        } catch (IOException e) { e.printStackTrace(); }
        // Ordered by mob type alone; List.sort is stable, so local entries of one type keep the
        // directory listing order.
        idleEntries.sort(Comparator.comparing(e -> e.mobType()));
    }

    /**
     * Keeps every registered entity type outside MobCategory.MISC as the path of its id only, the
     * bare form that CREEPER_ID and the event file names use, sorted alphabetically.
     */
    private void loadEventMobList() {
        eventMobList.clear();
        BuiltInRegistries.ENTITY_TYPE.forEach(entityType -> {
            if (entityType.getCategory() == MobCategory.MISC) return;
            String id = BuiltInRegistries.ENTITY_TYPE
                .getKey(entityType).getPath();
            eventMobList.add(id);
        });
        Collections.sort(eventMobList);
    }

    /**
     * Discards all widgets and adds them again from the fields, so callers change state first and
     * call this after. Panel width is 70% of the screen capped at 500 px: an 854 px screen gives
     * 597, capped to 500. render computes the same numbers, and both must stay in step.
     */
    private void buildWidgets() {
        clearWidgets();
        int cx = width / 2;
        int panelW = Math.min(500, (int)(width * 0.7f));
        int px = cx - panelW / 2;
        int py = 20;
        int listStartY = py + 52;

        // Returning to Mob Sounds rescans the disk, since clips may have been deleted while the
        // Events tab was shown.
        addRenderableWidget(Button.builder(
            Component.translatable("selrozo.list.mobsounds"),
            b -> { mainTab = 0; scrollOffset = 0; loadIdleEntries(); buildWidgets(); }
        ).bounds(px, py, panelW / 2 - 2, 18).build());

        addRenderableWidget(Button.builder(
            Component.translatable("selrozo.list.events"),
            b -> { mainTab = 1; scrollOffset = 0; buildWidgets(); }
        ).bounds(px + panelW / 2 + 2, py, panelW / 2 - 2, 18).build());

        // The microphone toggle sits 18 px above the tab row at the panel's right edge.
        addRenderableWidget(Button.builder(Component.literal("🎤"),
            b -> { showMicSelector = !showMicSelector; buildWidgets(); })
            .bounds(px + panelW - 20, py - 18, 20, 16).build());

        if (mainTab == 0) {
            buildIdleTab(px, py, panelW, listStartY);
        } else {
            buildEventsTab(px, py, panelW, listStartY);
        }

        addRenderableWidget(Button.builder(
            Component.translatable("selrozo.config.close"), b -> onClose()
        ).bounds(cx - 30, height - 26, 60, 18).build());

        // Popup buttons are added after the list buttons; a popup stays until its pending fields
        // or showMicSelector are cleared.
        if (pendingDeleteIdle != null || pendingDeleteEventMob != null) buildDeletePopup();
        if (showMicSelector) buildMicSelectorPopup();
    }

    /**
     * The arrows move micIndex and stop at either end without wrapping; they skip a rebuild
     * because render reads micIndex every frame to draw the name.
     */
    private void buildMicSelectorPopup() {
        int cx2 = width / 2;
        int dw2 = 260, dh2 = 90;
        int dx2 = cx2 - dw2 / 2;
        int dy2 = height / 2 - dh2 / 2;

        addRenderableWidget(Button.builder(Component.literal("◀"), b -> {
            if (micIndex > 0) { micIndex--; applyMic(); }
        }).bounds(dx2 + 8, dy2 + 40, 20, 20).build());

        addRenderableWidget(Button.builder(Component.literal("▶"), b -> {
            if (micIndex < microphones.size() - 1) { micIndex++; applyMic(); }
        }).bounds(dx2 + dw2 - 28, dy2 + 40, 20, 20).build());

        addRenderableWidget(Button.builder(
            Component.translatable("selrozo.config.close"), b -> { showMicSelector = false; buildWidgets(); }
        ).bounds(dx2 + dw2 / 2 - 30, dy2 + 66, 60, 16).build());
    }

    /**
     * Points the recorder at the chosen device and saves it in the config; with no devices found
     * it does nothing.
     */
    private void applyMic() {
        if (!microphones.isEmpty()) {
            String mic = microphones.get(micIndex);
            recorder.setMixer(mic);
            MobVoiceConfig.get().setSelectedMicrophone(mic);
        }
    }

    private void buildIdleTab(int px, int py, int panelW, int listStartY) {
        addRenderableWidget(Button.builder(
            Component.translatable("selrozo.list.global"),
            b -> { subTab = 0; scrollOffset = 0; loadIdleEntries(); buildWidgets(); }
        ).bounds(px, py + 22, panelW / 2 - 2, 16).build());

        addRenderableWidget(Button.builder(
            Component.translatable("selrozo.list.local"),
            b -> { subTab = 1; scrollOffset = 0; loadIdleEntries(); buildWidgets(); }
        ).bounds(px + panelW / 2 + 2, py + 22, panelW / 2 - 2, 16).build());

        // At most ten rows from scrollOffset on: 13 entries at offset 5 give 8 rows, and a list
        // shorter than the offset gives none.
        int maxRows = Math.min(VISIBLE_ROWS, idleEntries.size() - scrollOffset);
        for (int i = 0; i < maxRows; i++) {
            MobEntry entry = idleEntries.get(i + scrollOffset);
            // The handlers look the entry up by index at click time instead of using the captured
            // record.
            int finalI = i + scrollOffset;
            int rowY = listStartY + i * ROW_HEIGHT;

            addRenderableWidget(Button.builder(Component.literal("▶"), b -> playIdleEntry(idleEntries.get(finalI)))
                .bounds(px + panelW - 58, rowY, 18, 18).build());

            addRenderableWidget(Button.builder(
                Component.literal(isRecordingIdleFor(entry) ? "⏹" : "⏺"),
                b -> toggleIdleRecording(idleEntries.get(finalI))
            ).bounds(px + panelW - 38, rowY, 18, 18).build());

            addRenderableWidget(Button.builder(Component.literal("✖"), b -> requestDeleteIdle(idleEntries.get(finalI)))
                .bounds(px + panelW - 18, rowY, 18, 18).build());

            // Only local entries get an alias field, 116 px wide, left of the three buttons.
            if (subTab == 1) {
                EditBox aliasField = new EditBox(this.font, px + panelW - 180, rowY, 116, 14,
                    Component.translatable("selrozo.list.alias"));
                aliasField.setMaxLength(20);
                aliasField.setValue(aliases.getOrDefault(entry.key(), ""));
                // Each keystroke stores the text under the entry's key and rewrites aliases.json;
                // an empty text stays in the map, but displayName ignores it.
                aliasField.setResponder(text -> { aliases.put(entry.key(), text); saveAliases(); });
                addRenderableWidget(aliasField);
            }
        }
    }

    /**
     * Hurt and death columns on every row, explosion only on the creeper row.
     */
    private void buildEventsTab(int px, int py, int panelW, int listStartY) {
        int maxRows = Math.min(VISIBLE_ROWS, eventMobList.size() - scrollOffset);
        for (int i = 0; i < maxRows; i++) {
            String mob = eventMobList.get(i + scrollOffset);
            int rowY = listStartY + i * ROW_HEIGHT;

            addEventButtons(px, panelW, rowY, mob, "hurt", COL_HURT);
            addEventButtons(px, panelW, rowY, mob, "death", COL_DEATH);
            if (mob.equals(CREEPER_ID)) addEventButtons(px, panelW, rowY, mob, "explosion", COL_EXPLOSION);
        }
    }

    /**
     * hasAudio picks the icons when the widgets are built; the handlers check again because a file
     * can appear or vanish between refreshes up to 2 s apart. Only the global event clip is
     * checked.
     */
    private void addEventButtons(int px, int panelW, int rowY, String mob, String event, int colOffset) {
        boolean hasAudio = AudioPlayer.hasGlobalEventAudio(mob, event);
        int bx = px + panelW - colOffset;

        addRenderableWidget(Button.builder(Component.literal(hasAudio ? "▶" : "·"), b -> {
            if (AudioPlayer.hasGlobalEventAudio(mob, event)) playEvent(mob, event);
        }).bounds(bx, rowY, 16, 16).build());

        addRenderableWidget(Button.builder(
            Component.literal(isRecordingEventFor(mob, event) ? "⏹" : "⏺"),
            b -> toggleEventRecording(mob, event)
        ).bounds(bx + 18, rowY, 16, 16).build());

        addRenderableWidget(Button.builder(Component.literal(hasAudio ? "✖" : "·"), b -> {
            if (AudioPlayer.hasGlobalEventAudio(mob, event)) requestDeleteEvent(mob, event);
        }).bounds(bx + 36, rowY, 16, 16).build());
    }

    private void buildDeletePopup() {
        int cx = width / 2;
        int dw = 220, dh = 80;
        int dx = cx - dw / 2, dy = height / 2 - dh / 2;

        addRenderableWidget(Button.builder(Component.translatable("selrozo.list.confirm"),
            b -> confirmDelete()).bounds(dx + 4, dy + 44, 100, 16).build());
        // Cancel clears all three pending fields, so neither popup condition holds on the rebuild.
        addRenderableWidget(Button.builder(Component.translatable("selrozo.list.cancel"),
            b -> { pendingDeleteIdle = null; pendingDeleteEventMob = null; pendingDeleteEvent = null; buildWidgets(); })
            .bounds(dx + 112, dy + 44, 100, 16).build());
        // Toggling rebuilds only to redraw the tick mark; the choice takes effect in
        // confirmDelete.
        addRenderableWidget(Button.builder(
            Component.literal(dontAskAgain ? "☑ " : "☐ ").append(Component.translatable("selrozo.list.dontask")),
            b -> { dontAskAgain = !dontAskAgain; buildWidgets(); })
            .bounds(dx + 4, dy + 62, 212, 12).build());
    }

    /**
     * Matched by key, so an equal entry from a rescanned list still counts as the one recording.
     */
    private boolean isRecordingIdleFor(MobEntry entry) {
        return isRecording && recordingIdleEntry != null && recordingIdleEntry.key().equals(entry.key());
    }

    /**
     * A second press on the recording entry stops it and rescans so the new file appears. A press
     * anywhere else stops any running recording, idle or event, and starts this one; its stop icon
     * appears at the next rebuild, at the latest with the 2 s tick.
     */
    private void toggleIdleRecording(MobEntry entry) {
        if (isRecording && isRecordingIdleFor(entry)) {
            isRecording = false; recorder.stopRecording(); recordingIdleEntry = null;
            loadIdleEntries(); buildWidgets();
        } else {
            if (isRecording) recorder.stopRecording();
            recordingIdleEntry = entry; recordingEventMob = null; recordingEvent = null;
            isRecording = true; recordingStart = System.currentTimeMillis();
            if (subTab == 1) recorder.startRecording(entry.mobType(), entry.uuid());
            else recorder.startRecording(entry.mobType());
        }
    }

    /**
     * Plays at the player's position, and does nothing when there is no player.
     */
    private void playIdleEntry(MobEntry entry) {
        var client = Minecraft.getInstance();
        if (client.player == null) return;
        OpenALPlayer.playForMob(entry.mobType(), entry.uuid(), client.player.position());
    }

    private void requestDeleteIdle(MobEntry entry) {
        if (skipConfirm) { deleteIdleEntry(entry); return; }
        pendingDeleteIdle = entry; buildWidgets();
    }

    /**
     * Rebuilds the file name as loadIdleEntries parsed it, turning each colon back into an
     * underscore; a missing file is no error. The shared audio sets are refreshed before the list
     * is rescanned.
     */
    private void deleteIdleEntry(MobEntry entry) {
        try {
            String fileName = entry.uuid() != null
                ? entry.mobType().replace(":", "_") + "_" + entry.uuid() + ".wav"
                : entry.mobType().replace(":", "_") + ".wav";
            Files.deleteIfExists(Path.of("mobvoice_sounds", fileName));
        } catch (IOException e) { e.printStackTrace(); }
        SelroZoClient.refreshAudioSets();
        loadIdleEntries();
        buildWidgets();
    }

    private boolean isRecordingEventFor(String mobType, String event) {
        // mobType is the receiver, so a null recordingEventMob just yields false.
        return isRecording && mobType.equals(recordingEventMob) && event.equals(recordingEvent);
    }

    private void toggleEventRecording(String mobType, String event) {
        // Stopping an event recording rebuilds without a rescan, since event clips never enter the
        // idle list.
        if (isRecording && isRecordingEventFor(mobType, event)) {
            isRecording = false; recorder.stopRecording();
            recordingEventMob = null; recordingEvent = null;
            buildWidgets();
        } else {
            if (isRecording) recorder.stopRecording();
            recordingIdleEntry = null; recordingEventMob = mobType; recordingEvent = event;
            isRecording = true; recordingStart = System.currentTimeMillis();
            recorder.startRecordingEvent(mobType, event);
        }
    }

    private void playEvent(String mobType, String event) {
        var client = Minecraft.getInstance();
        if (client.player == null) return;
        AudioPlayer.playEventAudio(mobType, event, client.player.position());
    }

    private void requestDeleteEvent(String mobType, String event) {
        if (skipConfirm) { deleteEventEntry(mobType, event); return; }
        pendingDeleteEventMob = mobType; pendingDeleteEvent = event;
        buildWidgets();
    }

    private void deleteEventEntry(String mobType, String event) {
        try {
            // Names such as "creeper_explosion.wav" carry exactly the suffixes that
            // loadIdleEntries skips.
            String fileName = mobType + "_" + event + ".wav";
            Files.deleteIfExists(Path.of("mobvoice_sounds", fileName));
        } catch (IOException e) { e.printStackTrace(); }
        SelroZoClient.refreshAudioSets();
        buildWidgets();
    }

    private void confirmDelete() {
        // The skip takes hold before the delete itself runs.
        if (dontAskAgain) skipConfirm = true;
        // An idle delete is checked first; the event pair is used only when no idle entry is
        // pending.
        if (pendingDeleteIdle != null) {
            deleteIdleEntry(pendingDeleteIdle); pendingDeleteIdle = null;
        } else if (pendingDeleteEventMob != null) {
            deleteEventEntry(pendingDeleteEventMob, pendingDeleteEvent);
            pendingDeleteEventMob = null; pendingDeleteEvent = null;
        }
        // The checkbox resets after each confirmed delete. The widgets are rebuilt without the
        // popup, now that it is cleared.
        dontAskAgain = false;
        buildWidgets();
    }

    @Override
    public void tick() {
        super.tick();
        long now = System.currentTimeMillis();
        // Every 2000 ms the idle list is rescanned and the widgets are rebuilt. This picks up
        // files written by the recorder and refreshes the event play/delete icons. It waits while
        // an alias field has focus, as the rebuild would take the field away from the typing.
        if (now - lastRefresh > REFRESH_INTERVAL_MS && !(getFocused() instanceof EditBox)) {
            lastRefresh = now;
            if (mainTab == 0) loadIdleEntries();
            buildWidgets();
        }
        // Checked every tick; the recorder stops, every target field is cleared and the idle list
        // is rescanned if showing, so a new clip appears.
        if (isRecording && now - recordingStart >= MAX_RECORD_MS) {
            isRecording = false; recorder.stopRecording();
            recordingIdleEntry = null; recordingEventMob = null; recordingEvent = null;
            if (mainTab == 0) loadIdleEntries();
            buildWidgets();
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A positive scrollY lowers the offset by that many rows, truncated to an int and clamped:
        // 25 entries give maxScroll 15, so offset 15 scrolled down stays 15. Returning true
        // consumes the event.
        int total = mainTab == 0 ? idleEntries.size() : eventMobList.size();
        int maxScroll = Math.max(0, total - VISIBLE_ROWS);
        scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - scrollY));
        buildWidgets();
        return true;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        // Calls the superclass directly, since this class's own renderBackground draws nothing.
        super.renderBackground(g, mouseX, mouseY, delta);

        int cx = width / 2;
        int panelW = Math.min(500, (int)(width * 0.7f));
        int px = cx - panelW / 2;
        int py = 20;
        int listStartY = py + 52;

        // One translucent panel from the tab row down to 8 px below the tenth row.
        g.fill(px - 4, py - 4, px + panelW + 4, listStartY + VISIBLE_ROWS * ROW_HEIGHT + 8, 0xCC111111);
        g.fill(px + (mainTab == 0 ? 0 : panelW / 2 + 2), py,
               px + (mainTab == 0 ? panelW / 2 - 2 : panelW), py + 18, 0x44FFFFFF);

        if (mainTab == 0) {
            g.fill(px + (subTab == 0 ? 0 : panelW / 2 + 2), py + 22,
                   px + (subTab == 0 ? panelW / 2 - 2 : panelW), py + 38, 0x44FFFFFF);
            // A header over the three idle buttons, centred on the middle one.
            g.drawCenteredString(this.font, "▶  ⏺  ✖", px + panelW - 38, listStartY - 12, 0xFFAAAAAA);

            int maxRows = Math.min(VISIBLE_ROWS, idleEntries.size() - scrollOffset);
            for (int i = 0; i < maxRows; i++) {
                MobEntry entry = idleEntries.get(i + scrollOffset);
                int rowY = listStartY + i * ROW_HEIGHT;
                g.fill(px, rowY, px + panelW, rowY + ROW_HEIGHT - 2,
                    i % 2 == 0 ? 0x22FFFFFF : 0x11FFFFFF);
                g.drawString(this.font, entry.displayName(aliases), px + 4, rowY + 4, 0xFFFFFFFF, false);
                if (isRecording && isRecordingIdleFor(entry)) {
                    long elapsed = System.currentTimeMillis() - recordingStart;
                    // The bar grows to 60 px over 3000 ms: at 1500 ms it is 30 px.
                    int barW = (int)(60L * elapsed / MAX_RECORD_MS);
                    g.fill(px + panelW - 80, rowY + ROW_HEIGHT - 4,
                           px + panelW - 80 + barW, rowY + ROW_HEIGHT - 2, 0xFFFF4444);
                }
            }
            // Empty slots are still shaded so the list area keeps ten rows.
            for (int i = maxRows; i < VISIBLE_ROWS; i++)
                g.fill(px, listStartY + i * ROW_HEIGHT, px + panelW,
                       listStartY + i * ROW_HEIGHT + ROW_HEIGHT - 2, 0x11FFFFFF);

            renderScrollbar(g, px, panelW, listStartY, idleEntries.size());
        } else {
            // Group left edge plus 28 centres each header over its 52 px button group.
            g.drawCenteredString(this.font, Component.translatable("selrozo.list.explosion"),
                px + panelW - COL_EXPLOSION + 28, listStartY - 12, 0xFFFFAA00);
            g.drawCenteredString(this.font, Component.translatable("selrozo.list.death"),
                px + panelW - COL_DEATH + 28, listStartY - 12, 0xFFAAAAAA);
            g.drawCenteredString(this.font, Component.translatable("selrozo.list.hurt"),
                px + panelW - COL_HURT + 28, listStartY - 12, 0xFFAAAAAA);

            int maxRows = Math.min(VISIBLE_ROWS, eventMobList.size() - scrollOffset);
            for (int i = 0; i < maxRows; i++) {
                String mobType = eventMobList.get(i + scrollOffset);
                int rowY = listStartY + i * ROW_HEIGHT;
                g.fill(px, rowY, px + panelW, rowY + ROW_HEIGHT - 2,
                    i % 2 == 0 ? 0x22FFFFFF : 0x11FFFFFF);
                g.drawString(this.font, mobType, px + 4, rowY + 4, 0xFFFFFFFF, false);
                // The bar shows on the mob's row for whichever event is recording, growing to 80
                // px over 3000 ms.
                if (isRecording && mobType.equals(recordingEventMob)) {
                    long elapsed = System.currentTimeMillis() - recordingStart;
                    int barW = (int)(80L * elapsed / MAX_RECORD_MS);
                    g.fill(px + panelW - 220, rowY + ROW_HEIGHT - 4,
                           px + panelW - 220 + barW, rowY + ROW_HEIGHT - 2, 0xFFFF4444);
                }
            }
            for (int i = maxRows; i < VISIBLE_ROWS; i++)
                g.fill(px, listStartY + i * ROW_HEIGHT, px + panelW,
                       listStartY + i * ROW_HEIGHT + ROW_HEIGHT - 2, 0x11FFFFFF);

            renderScrollbar(g, px, panelW, listStartY, eventMobList.size());
        }

        // Popup box with 1 px borders, drawn here while its buttons come from buildDeletePopup.
        if (pendingDeleteIdle != null || pendingDeleteEventMob != null) {
            int dw = 220, dh = 80;
            int dx = cx - dw / 2, dy = height / 2 - dh / 2;
            g.fill(dx, dy, dx + dw, dy + dh, 0xEE222222);
            g.fill(dx, dy, dx + dw, dy + 1, 0xFF888888);
            g.fill(dx, dy + dh, dx + dw, dy + dh + 1, 0xFF888888);
            g.fill(dx, dy, dx + 1, dy + dh, 0xFF888888);
            g.fill(dx + dw, dy, dx + dw + 1, dy + dh, 0xFF888888);
            g.drawCenteredString(this.font, Component.translatable("selrozo.list.deletetitle"), cx, dy + 8, 0xFFFFFFFF);
            String label = pendingDeleteIdle != null
                ? pendingDeleteIdle.displayName(aliases)
                : pendingDeleteEventMob + " - " + pendingDeleteEvent;
            g.drawCenteredString(this.font, label, cx, dy + 24, 0xFFFFAA00);
        }

        if (showMicSelector) {
            int dw2 = 260, dh2 = 90;
            int dx2 = cx - dw2 / 2, dy2 = height / 2 - dh2 / 2;
            g.fill(dx2, dy2, dx2 + dw2, dy2 + dh2, 0xEE222222);
            g.fill(dx2, dy2, dx2 + dw2, dy2 + 1, 0xFF888888);
            g.fill(dx2, dy2 + dh2, dx2 + dw2, dy2 + dh2 + 1, 0xFF888888);
            g.fill(dx2, dy2, dx2 + 1, dy2 + dh2, 0xFF888888);
            g.fill(dx2 + dw2, dy2, dx2 + dw2 + 1, dy2 + dh2, 0xFF888888);
            g.drawCenteredString(this.font, Component.translatable("selrozo.list.selectmic"), cx, dy2 + 8, 0xFFFFFFFF);
            String micName = microphones.isEmpty()
                ? Component.translatable("selrozo.list.nomicfound").getString()
                : microphones.get(micIndex);
            // Names longer than 28 characters become 25 plus "...", 28 in all.
            if (micName.length() > 28) micName = micName.substring(0, 25) + "...";
            g.drawCenteredString(this.font, micName, cx, dy2 + 24, 0xFFFFFFFF);
        }

        // Widgets are drawn last, on top of the panel and popups.
        super.render(g, mouseX, mouseY, delta);
    }

    // The background is drawn once, at the start of render; super.render would draw it again over
    // the panel and the popup boxes.
    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float delta) {}

    /**
     * Drawn only when the list overflows. With 30 items the track is 220 px, the thumb max(20,
     * 220*10/30) = 73 px, and at the last offset 20 its top sits 147 px down.
     */
    private void renderScrollbar(GuiGraphics g, int px, int panelW, int listStartY, int totalItems) {
        if (totalItems > VISIBLE_ROWS) {
            int trackH = VISIBLE_ROWS * ROW_HEIGHT;
            int thumbH = Math.max(20, trackH * VISIBLE_ROWS / totalItems);
            int thumbY = listStartY + (trackH - thumbH) * scrollOffset / Math.max(1, totalItems - VISIBLE_ROWS);
            g.fill(px + panelW + 2, listStartY, px + panelW + 6, listStartY + trackH, 0x44FFFFFF);
            g.fill(px + panelW + 2, thumbY, px + panelW + 6, thumbY + thumbH, 0xAAFFFFFF);
        }
    }

    /**
     * The world keeps running in single player while this screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void onClose() {
        // Stops a running recording and puts back the blur value saved at the first init before
        // closing.
        if (isRecording) recorder.stopRecording();
        Minecraft.getInstance().options.menuBackgroundBlurriness().set(previousBlur);
        super.onClose();
    }
}

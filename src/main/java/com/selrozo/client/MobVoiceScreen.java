/*
 * Game screen for one targeted mob, known by its type id and its UUID string. init() applies the
 * saved microphone to the screen's own AudioRecorder, then buildWidgets() lays out six buttons.
 * toggleRecording rebuilds them after each start or stop, which is how the two record labels
 * switch to and from the stop text. render draws the title, the UUID, the mob's model, a check
 * mark for each recording that AudioPlayer reports, and a level bar while recording. onClose stops
 * any running recording.
 */
package com.selrozo.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/**
 * Opened with V on a mob: records a voice for the mob's whole type or for this one mob (its UUID),
 * plays them back at the mob, and leads to the microphone choice.
 */
public class MobVoiceScreen extends Screen {

    private final String mobType;
    private final String uuid;
    private final LivingEntity mob;
    /**
     * One recorder for the life of this screen. The same object is passed to the microphone screen
     * opened from here.
     */
    private final AudioRecorder recorder = new AudioRecorder();

    public MobVoiceScreen(String mobType, String uuid, LivingEntity mob) {
        // The type id is also the title's translation key.
        super(Component.translatable(mobType));
        this.mobType = mobType;
        this.uuid = uuid;
        this.mob = mob;
    }

    @Override
    protected void init() {
        // Cargar micrófono guardado
        String savedMic = MobVoiceConfig.get().getSelectedMicrophone();
        // init runs on every setScreen, including the return from the microphone screen, so the
        // saved choice is re-read from disk each time. With nothing saved, the recorder keeps
        // whatever mixer it already had.
        if (savedMic != null) recorder.setMixer(savedMic);
        buildWidgets();
    }

    private void buildWidgets() {
        // Without this, each rebuild after a toggle would stack a second set of buttons over the
        // first.
        clearWidgets();
        int cx = width / 2;
        // The buttons form two columns of three rows at y 150, 174 and 198. With a width of 640,
        // cx is 320, so the left column spans x 165 to 315 and the right column spans x 325 to
        // 475.
        int by = 150;

        // While recording, either record button stops it.
        Component stop = Component.translatable("selrozo.voice.stop");

        addRenderableWidget(Button.builder(
            recorder.isRecording() ? stop : Component.translatable("selrozo.voice.record_type"),
            b -> toggleRecording(false)
        ).bounds(cx - 155, by, 150, 20).build());

        addRenderableWidget(Button.builder(
            recorder.isRecording() ? stop : Component.translatable("selrozo.voice.record_mob"),
            b -> toggleRecording(true)
        ).bounds(cx + 5, by, 150, 20).build());

        // Does nothing when no type recording exists. Otherwise it plays at the mob's position at
        // the moment of the click.
        addRenderableWidget(Button.builder(
            Component.translatable("selrozo.voice.play_type"),
            b -> { if (AudioPlayer.hasAudioFor(mobType)) OpenALPlayer.playForMob(mobType, mob.position()); }
        ).bounds(cx - 155, by + 24, 150, 20).build());

        // Uses the UUID overload, so only this mob's own recording plays, never the type's.
        addRenderableWidget(Button.builder(
            Component.translatable("selrozo.voice.play_mob"),
            b -> { if (AudioPlayer.hasLocalAudio(mobType, uuid)) OpenALPlayer.playForMob(mobType, uuid, mob.position()); }
        ).bounds(cx + 5, by + 24, 150, 20).build());

        // Passes this screen as the parent to return to.
        addRenderableWidget(Button.builder(
            Component.translatable("selrozo.voice.microphone"),
            b -> Minecraft.getInstance().setScreen(new MobVoiceConfigScreen(this, recorder))
        ).bounds(cx - 155, by + 48, 150, 20).build());

        addRenderableWidget(Button.builder(
            Component.translatable("selrozo.config.close"), b -> onClose()
        ).bounds(cx + 5, by + 48, 150, 20).build());
    }

    private void toggleRecording(boolean local) {
        if (recorder.isRecording()) recorder.stopRecording();
        else if (local) recorder.startRecording(mobType, uuid);
        else recorder.startRecording(mobType);
        // The labels are fixed when the buttons are built, so only this rebuild makes them show
        // the new recording state.
        buildWidgets();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        super.render(g, mouseX, mouseY, delta);

        int cx = width / 2;
        int by = 150;

        g.drawCenteredString(this.font, title, cx, 8, 0xFFFFFFFF);
        g.drawCenteredString(this.font, uuid, cx, 20, 0xFFAAAAAA);
        // Draws the mob's model, turned toward the mouse, in the box from cx-40 to cx+40 and y 34
        // to 144, at a per-type scale.
        InventoryScreen.renderEntityInInventoryFollowsMouse(g, cx - 40, 34, cx + 40, 144,
            MobRenderScale.getScale(mobType), 0.0625f, mouseX, mouseY, mob);

        // ✔ / ✖: which recordings exist, beside their play buttons
        g.drawString(this.font, AudioPlayer.hasAudioFor(mobType) ? "✔" : "✖", cx - 168, by + 30, 0xFFFFFFFF, false);
        // The marks sit at cx-168, just left of the left play button, and at cx+160, just right of
        // the right one. At by+30 they fall inside the play row, which runs from 174 to 194.
        g.drawString(this.font, AudioPlayer.hasLocalAudio(mobType, uuid) ? "✔" : "✖", cx + 160, by + 30, 0xFFFFFFFF, false);

        if (recorder.isRecording()) {
            g.drawCenteredString(this.font, Component.translatable("selrozo.voice.recording"), cx, by + 76, 0xFFFF4444);
            // The bar fills its 200 px as the microphone level goes from 0 to 1.
            int barW = (int) (200 * recorder.getCurrentLevel());
            g.fill(cx - 100, by + 88, cx + 100, by + 94, 0x44FFFFFF);
            // The grey track is drawn first and the red fill over it. A level of 0.5 gives barW
            // 100, so red runs from cx-100 to cx.
            g.fill(cx - 100, by + 88, cx - 100 + barW, by + 94, 0xFFFF4444);
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void onClose() {
        // The recording is stopped before the screen is torn down, so it cannot keep running once
        // the screen is gone.
        if (recorder.isRecording()) recorder.stopRecording();
        super.onClose();
    }
}

/*
 * Lets the player step through the microphones that support the recording format, using left and
 * right buttons. Each step sets the mixer on the shared AudioRecorder and saves the choice to
 * MobVoiceConfig. Close returns to the parent screen. The game keeps running while the screen is
 * open.
 */
package com.selrozo.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class MobVoiceConfigScreen extends Screen {

    private final Screen parent;
    private final AudioRecorder recorder;
    private List<String> microphones;
    /**
     * Index into microphones; it starts at 0 and is moved by a saved name or the arrow buttons.
     */
    private int selectedIndex = 0;

    public MobVoiceConfigScreen(Screen parent, AudioRecorder recorder) {
        super(Component.literal("MobVoice Config"));
        this.parent = parent;
        this.recorder = recorder;
    }

    @Override
    protected void init() {

        // Rebuilt on every init, including after a window resize.
        microphones = AudioRecorder.getAvailableMicrophones();

        // Cargar micrófono guardado si sigue disponible
        String saved = MobVoiceConfig.get().getSelectedMicrophone();
        // If the saved microphone is no longer listed, the index keeps its current value.
        if (saved != null) {
            for (int i = 0; i < microphones.size(); i++) {
                if (microphones.get(i).equals(saved)) {
                    selectedIndex = i;
                    break;
                }
            }
        }

        int cx = this.width / 2;
        int cy = this.height / 2;

        // Botón anterior ◀
        addRenderableWidget(Button.builder(
                Component.literal("◀"),
                btn -> {
                    // The buttons stop at the ends of the list instead of wrapping.
                    if (selectedIndex > 0) {
                        selectedIndex--;
                        applyMic();
                    }
                }
        ).bounds(cx - 100, cy, 20, 20).build());

        // Botón siguiente ▶
        addRenderableWidget(Button.builder(
                Component.literal("▶"),
                btn -> {
                    // With an empty list the bound is -1, so the index never advances.
                    if (selectedIndex < microphones.size() - 1) {
                        selectedIndex++;
                        applyMic();
                    }
                }
        ).bounds(cx + 80, cy, 20, 20).build());

        // Cerrar
        addRenderableWidget(Button.builder(
                Component.translatable("selrozo.config.close"),
                btn -> Minecraft.getInstance().setScreen(parent)
        ).bounds(cx - 40, cy + 30, 80, 20).build());
    }

    private void applyMic() {
        // The guard stops get from failing when no microphone is available.
        if (!microphones.isEmpty()) {
            String mic = microphones.get(selectedIndex);
            recorder.setMixer(mic);
            MobVoiceConfig.get().setSelectedMicrophone(mic);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {

        super.render(g, mouseX, mouseY, delta);

        int cx = this.width / 2;
        int cy = this.height / 2;

        g.drawCenteredString(this.font,
                Component.translatable("selrozo.config.microphone"),
                cx, cy - 20, -1);

        String micName = microphones.isEmpty()
                ? "No microphones found"
                : microphones.get(selectedIndex);

        // Acortar si es muy largo
        if (micName.length() > 28)
            micName = micName.substring(0, 25) + "...";

        g.drawCenteredString(this.font, micName, cx, cy + 6, -1);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game unpaused, so SelroZoClient.onLevelTick goes on playing
        // sounds behind this screen.
        return false;
    }
}

/*
 * Keeps one microphone name in a pretty-printed JSON object under the key "microphone". get()
 * builds a fresh instance from the file on every call and caches nothing, so a caller must call
 * get() again to see a later save. setSelectedMicrophone sets the field and then rewrites the
 * whole file.
 */
package com.selrozo.client;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The chosen microphone, kept across runs in mobvoice_sounds/config.json; null until one is chosen.
 */
public class MobVoiceConfig {

    private static final Path PATH = Path.of("mobvoice_sounds", "config.json");

    private String selectedMicrophone;

    /**
     * Reads the saved file each time, so every screen sees the last choice.
     */
    public static MobVoiceConfig get() {
        MobVoiceConfig config = new MobVoiceConfig();
        try {
            if (Files.exists(PATH)) {
                JsonObject obj = JsonParser.parseString(Files.readString(PATH)).getAsJsonObject();
                // If the file or the key is absent, the field stays null. Any read or parse error,
                // including a file whose top level is not an object, is printed and also leaves it
                // null instead of throwing.
                if (obj.has("microphone")) config.selectedMicrophone = obj.get("microphone").getAsString();
            }
        } catch (Exception e) { e.printStackTrace(); }
        return config;
    }

    public String getSelectedMicrophone() {
        return selectedMicrophone;
    }

    public void setSelectedMicrophone(String microphone) {
        selectedMicrophone = microphone;
        try {
            JsonObject obj = new JsonObject();
            obj.addProperty("microphone", microphone);
            // Creates the mobvoice_sounds folder first, so the first save on a fresh run has
            // somewhere to write.
            Files.createDirectories(PATH.getParent());
            Files.writeString(PATH, new GsonBuilder().setPrettyPrinting().create().toJson(obj));
        } catch (IOException e) { e.printStackTrace(); }
    }
}

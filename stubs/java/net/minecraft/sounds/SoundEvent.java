// Stand-in for the game's class of the same name (stubs/): a sound's name.
package net.minecraft.sounds;

public record SoundEvent(String location) {
    public String getLocation() { return location; }
}

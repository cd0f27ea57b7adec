// Stand-in for Minecraft's Biome: only its mob spawn settings.
package net.minecraft.world.level.biome;

public class Biome {

    private final MobSpawnSettings mobSettings;

    public Biome(MobSpawnSettings mobSettings) {
        this.mobSettings = mobSettings;
    }

    public MobSpawnSettings getMobSettings() {
        return mobSettings;
    }
}

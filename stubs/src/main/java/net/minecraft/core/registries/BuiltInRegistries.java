// Stand-in for Minecraft's BuiltInRegistries: only the entity types, the vanilla 1.20.1 mobs of the
// stand-in server's biomes and structure with their categories, and the player.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public final class BuiltInRegistries {

    public static final Registry<EntityType> ENTITY_TYPE = new Registry<>();

    static {
        String[] categories = {
            "MONSTER spider zombie zombie_villager skeleton creeper slime enderman witch husk"
                + " ghast zombified_piglin magma_cube piglin drowned pillager",
            "CREATURE sheep pig chicken cow horse donkey rabbit strider",
            "AMBIENT bat",
            "UNDERGROUND_WATER_CREATURE glow_squid",
            "WATER_CREATURE squid",
            "WATER_AMBIENT salmon",
            "MISC player"
        };
        for (String category : categories) {
            String[] names = category.split(" ");
            for (int i = 1; i < names.length; i++) {
                ENTITY_TYPE.register(new ResourceLocation(names[i]), new EntityType(MobCategory.valueOf(names[0])));
            }
        }
    }
}

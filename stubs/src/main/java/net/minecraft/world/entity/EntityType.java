// Stand-in for Minecraft's EntityType: only its spawn category.
package net.minecraft.world.entity;

public class EntityType {

    private final MobCategory category;

    public EntityType(MobCategory category) {
        this.category = category;
    }

    public MobCategory getCategory() {
        return category;
    }
}

/*
 * Overrides the per-chunk spawn cap that a mob category reports, substituting a value from the
 * saved data. When there is no saved data, the lookup gives a negative number, or anything throws,
 * no return value is set and the vanilla cap stands.
 */
package com.soldalin.forge.mixin;

import com.soldalin.forge.core.SoldalinSavedData;

import net.minecraft.world.entity.MobCategory;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to modify spawn capacity for entity categories.
 * Intercepts category capacity checks to enforce custom limits.
 */
@Mixin(MobCategory.class)
public abstract class MobCategoryMixin {

    @Inject(method = "getMaxInstancesPerChunk", at = @At("HEAD"), cancellable = true)
    private void soldalin$modifyCapacity(CallbackInfoReturnable<Integer> cir) {
        try {
            SoldalinSavedData data = SoldalinSavedData.get();
            if (data == null) return;

            // Casting through Object is how a mixin reaches the target instance, because to the
            // compiler this class is not a MobCategory.
            MobCategory self = (MobCategory) (Object) this;
            // MONSTER becomes "monster", which is the key form passed to the cap lookup.
            String categoryName = self.name().toLowerCase();

            int customCap = data.getCategoryCap(categoryName);
            if (customCap >= 0) {
                cir.setReturnValue(customCap);
            }
        } catch (Exception e) {
            // Silently fail
        }
    }
}

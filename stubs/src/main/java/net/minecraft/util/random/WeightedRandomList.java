// Stand-in for Minecraft's WeightedRandomList: picks an entry with chance in proportion to its weight.
package net.minecraft.util.random;

import java.util.List;
import java.util.Optional;

import net.minecraft.util.RandomSource;

public class WeightedRandomList<E extends WeightedEntry> {

    private final List<E> items;
    private final int totalWeight;

    public WeightedRandomList(List<E> items) {
        this.items = List.copyOf(items);
        // Sums as an int with no overflow check, unlike Minecraft, which throws when the weights
        // exceed Integer.MAX_VALUE.
        this.totalWeight = items.stream().mapToInt(item -> item.getWeight().asInt()).sum();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public List<E> unwrap() {
        return items;
    }

    public Optional<E> getRandom(RandomSource random) {
        if (totalWeight == 0) return Optional.empty();
        int roll = random.nextInt(totalWeight);
        for (E item : items) {
            roll -= item.getWeight().asInt();
            if (roll < 0) return Optional.of(item);
        }
        return Optional.empty();
    }
}

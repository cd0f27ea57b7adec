// Stand-in for Forge's FMLPaths: folders under the game directory.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR("config");

    private static Path gameDir = Path.of("");
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void loadAbsolutePaths(Path root) {
        // Unlike Forge's, neither creates the folders nor makes the paths absolute.
        gameDir = root;
    }

    public Path get() {
        return gameDir.resolve(relative);
    }
}

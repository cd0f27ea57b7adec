// Stand-in for the dedicated server's entry point with Forge's mod loading: constructs each mod's
// @Mod class, starts the server in the game directory (the first argument, else the current one) and
// runs console lines from standard input until "stop" or the end of input. A line ending in a Tab
// prints the completions of the text before it.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.server.ServerLifecycleHooks;
import net.minecraftforge.fml.loading.FMLPaths;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;

public class Main {

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "").toAbsolutePath();
        FMLPaths.loadAbsolutePaths(gameDir);
        Properties properties = new Properties();
        Path propertiesFile = gameDir.resolve("server.properties");
        if (Files.exists(propertiesFile)) {
            try (Reader reader = Files.newBufferedReader(propertiesFile)) {
                properties.load(reader);
            }
        }
        loadMods();

        MinecraftServer server = new MinecraftServer(gameDir.resolve("world"),
            Long.parseLong(properties.getProperty("level-seed", "0")));
        ServerLifecycleHooks.setCurrentServer(server);
        CommandSourceStack console = new CommandSourceStack(server);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; server.isRunning() && (line = input.readLine()) != null; ) {
            if (line.endsWith("\t")) {
                String text = line.substring(line.startsWith("/") ? 1 : 0, line.length() - 1);
                System.out.println(String.join(" ",
                    server.getCommands().getDispatcher().getCompletionSuggestions(text, console).join().getList()));
            } else if (!line.isBlank()) {
                server.getCommands().performPrefixedCommand(console, line);
            }
        }
        server.saveAll();
    }

    /** As Forge does: in each jar with a META-INF/mods.toml, the classes annotated @Mod are constructed. */
    private static void loadMods() throws Exception {
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("META-INF/mods.toml"))) {
            JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
            for (JarEntry entry : Collections.list(jar.entries())) {
                if (!entry.getName().endsWith(".class")) continue;
                ClassNode node = new ClassNode();
                try (InputStream in = jar.getInputStream(entry)) {
                    new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
                }
                if (node.visibleAnnotations != null && node.visibleAnnotations.stream()
                        .anyMatch(annotation -> annotation.desc.equals("Lnet/minecraftforge/fml/common/Mod;"))) {
                    Class.forName(node.name.replace('/', '.')).getConstructor().newInstance();
                }
            }
        }
    }
}

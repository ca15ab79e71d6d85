// Stand-in server console: loads the mod and starts a server, as the host does, then reads
// "join NAME", "leave NAME", "chat NAME TEXT", "stop", or a command such as "pm setinterval 5".
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.server.ServerLifecycleHooks;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URI;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ServerConsole {
    private final PrintStream out;
    private final MinecraftServer server;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final CommandSourceStack source;

    public static void main(String[] args) throws Exception {
        ServerConsole console = new ServerConsole(args.length > 0 ? args[0] : "world", System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        do {
            line = in.readLine();
        } while (line != null && console.handle(line));
        System.exit(0); // the mod's timer and web server threads end with the process
    }

    public ServerConsole(String worldName, PrintStream out) throws Exception {
        this.out = out;
        loadMod();
        // Forge dispatches FMLCommonSetupEvent in parallel on its loading threads; here it is
        // posted once, on the calling thread.
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());
        server = new MinecraftServer(worldName);
        ServerLifecycleHooks.setCurrentServer(server);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent());
        source = new CommandSourceStack(out);
    }

    /** Constructs the @Mod class that META-INF/mods.toml names. */
    private static void loadMod() throws Exception {
        ClassLoader loader = ServerConsole.class.getClassLoader();
        URI modsToml = loader.getResource("META-INF/mods.toml").toURI();
        String modId;
        try (InputStream in = modsToml.toURL().openStream()) {
            Matcher matcher = Pattern.compile("modId\\s*=\\s*\"([^\"]*)\"").matcher(new String(in.readAllBytes()));
            matcher.find();
            modId = matcher.group(1);
        }
        if ("jar".equals(modsToml.getScheme())) {
            FileSystems.newFileSystem(modsToml, Map.of());
        }
        Path root = Path.of(modsToml).getParent().getParent();
        List<Path> classFiles;
        try (Stream<Path> files = Files.walk(root)) {
            classFiles = files.filter(file -> file.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : classFiles) {
            String name = root.relativize(file).toString().replace(".class", "").replace('/', '.');
            Class<?> type = Class.forName(name, false, loader);
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) {
                type.getConstructor().newInstance();
            }
        }
    }

    /** Handles one console line on the server thread; false for "stop". */
    public boolean handle(String line) {
        // Forge runs these events on the server's own thread. Here they run on whichever thread
        // calls handle, serialized only by the server's monitor, which MinecraftServer.execute in
        // these stubs also takes.
        synchronized (server) {
            return handleLine(line);
        }
    }

    private boolean handleLine(String line) {
        String[] words = line.split(" ", 3);
        ServerPlayer player = words.length > 1 ? findPlayer(words[1]) : null;
        if (player == null && (words[0].equals("leave") || words[0].equals("chat"))) {
            out.println(words[1] + " is not online");
            return true;
        }
        switch (words[0]) {
            case "stop":
                return false;
            case "join":
                player = new ServerPlayer(words[1], out);
                server.m_6846_().m_11314_().add(player);
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
                return true;
            case "leave":
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
                server.m_6846_().m_11314_().remove(player);
                return true;
            case "chat":
                MinecraftForge.EVENT_BUS.post(new ServerChatEvent(player, Component.m_237113_(words[2])));
                return true;
            default:
                try {
                    dispatcher.execute(line, source);
                } catch (CommandSyntaxException e) {
                    out.println(e.getMessage());
                }
                return true;
        }
    }

    private ServerPlayer findPlayer(String name) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.m_7755_().getString().equals(name)) {
                return player;
            }
        }
        return null;
    }
}

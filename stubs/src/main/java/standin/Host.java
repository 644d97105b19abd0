// Stand-in for the Forge loader and the server console: loads one @Mod class and runs typed commands.
package standin;

import com.google.gson.Gson;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class Host {
    public static final Map<String, String> LANG = new HashMap<>();
    public static final List<ServerPlayer> PLAYERS = new ArrayList<>();
    public static final CommandDispatcher<CommandSourceStack> DISPATCHER = new CommandDispatcher<>();
    private static boolean loaded;

    /**
     * Loads the mod once per JVM, as Forge does with client and integrated server in one JVM:
     * constructs it on a fresh mod bus, registers its nested subscribers, runs common setup and its
     * queued work, reads its English lang file, then starts the server.
     */
    public static synchronized void load(Class<?> modClass) throws Exception {
        if (loaded) return;
        loaded = true;
        Bus modBus = new Bus();
        new FMLJavaModLoadingContext(modBus);
        modClass.getConstructor().newInstance();
        for (Class<?> nested : modClass.getDeclaredClasses()) {
            Mod.EventBusSubscriber sub = nested.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub != null && List.of(sub.value()).contains(Dist.CLIENT)) MinecraftForge.EVENT_BUS.register(nested);
        }
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        setup.work.forEach(Runnable::run);
        String lang = "assets/" + modClass.getAnnotation(Mod.class).value() + "/lang/en_us.json";
        try (var in = new InputStreamReader(modClass.getClassLoader().getResourceAsStream(lang), StandardCharsets.UTF_8)) {
            new Gson().<Map<String, String>>fromJson(in, Map.class).forEach(LANG::put);
        }
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(DISPATCHER));
    }

    public static void login(ServerPlayer player) {
        PLAYERS.add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    public static void logout(ServerPlayer player) {
        PLAYERS.remove(player);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    }

    /**
     * The console: loads the mod named by the first argument, joins the local player, then runs
     * each line of standard input as a server console command and prints its feedback.
     */
    public static void main(String[] args) throws Exception {
        load(Class.forName(args[0]));
        ServerPlayer player = new ServerPlayer();
        Minecraft.m_91087_().f_91073_ = new Level();
        Minecraft.m_91087_().f_91074_ = player;
        login(player);
        CommandSourceStack console = new CommandSourceStack(4, System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.startsWith("/")) line = line.substring(1);
            if (line.isEmpty()) continue;
            try {
                DISPATCHER.execute(line, console);
            } catch (CommandSyntaxException e) {
                System.out.println("Error: " + e.getMessage());
            }
        }
        logout(player);
    }
}

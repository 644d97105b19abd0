/*
 * Registers a network channel for syncing config and an operator command tree that edits the
 * brightness and shadow-pack settings held in DralarixConfig's static fields. Each command handler
 * changes those fields and, only on success, calls broadcastConfig, which builds a packet from
 * whatever the fields hold at that moment. A player who logs in later gets the same snapshot sent
 * to them alone. The "server" shadow mode scans the game directory's canuseshadow folder for zips
 * and hashes each zip and its sibling .txt file. On the client, logging out drops the synced
 * values, and opening certain screens makes the next punishment check recompute.
 */
package com.dralarix;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

import org.slf4j.Logger;

@Mod("dralarix")
public class DralaRix {
    public static final String MOD_ID = "dralarix";

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Both acceptance predicates passed to the channel below return true for any remote version
     * string, so a peer that reports a different version is still accepted.
     */
    private static final String NETWORK_VERSION = "1.0";
    /**
     * The single channel used for config sync. The only message on it is DralarixConfigPacket,
     * registered in commonSetup with id 0.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MOD_ID, "main"),
            () -> NETWORK_VERSION,
            s -> true,
            s -> true
    );

    /**
     * The mod bus only delivers commonSetup. Registering this instance on the Forge bus is what
     * delivers onServerStarting. The nested static classes subscribe through their own
     * annotations.
     */
    public DralaRix() {
        var bus = FMLJavaModLoadingContext.get().getModEventBus();
        bus.addListener(this::commonSetup);
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the packet registration until setup work runs. PLAY_TO_CLIENT limits
        // the message to server-to-client traffic, and consumerMainThread runs handle on the main
        // thread rather than the network thread.
        event.enqueueWork(() -> CHANNEL.messageBuilder(DralarixConfigPacket.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(DralarixConfigPacket::encode)
                .decoder(DralarixConfigPacket::new)
                .consumerMainThread(DralarixConfigPacket::handle)
                .add()
        );
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        // The folder is created at startup so it exists before any scan. scanServerShadows creates
        // it again anyway, and a failure here is only logged.
        createCanUseShadowDir();
        LOGGER.info("Hello from DralaRix!");
    }

    private static void createCanUseShadowDir() {
        try {
            Path dir = FMLPaths.GAMEDIR.get().resolve("canuseshadow");
            Files.createDirectories(dir);
        } catch (IOException e) {
            LOGGER.error("Failed to create canuseshadow directory", e);
        }
    }

    @Mod.EventBusSubscriber(modid = MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ServerCommands {

        @SubscribeEvent
        public static void onRegisterCommands(RegisterCommandsEvent event) {
            // The requires predicate sits on the root, so it gates every subcommand, help
            // included. Each value is a single word, and suggestions are only hints, so every
            // handler still checks the string and rejects anything it does not know.
            event.getDispatcher().register(
                    Commands.m_82127_("dralarix")
                            .requires(src -> src.m_6761_(2))
                            .then(Commands.m_82127_("help")
                                    .executes(ctx -> showHelp(ctx)))
                            .then(Commands.m_82127_("gamma")
                                    .then(Commands.m_82129_(
                                                    "value", StringArgumentType.word())
                                            .suggests((c, b) -> suggest(b, "reset"))
                                            .executes(ctx -> setGamma(ctx, StringArgumentType.getString(ctx, "value")))))
                            .then(Commands.m_82127_("moon")
                                    .then(Commands.m_82129_(
                                                    "value", StringArgumentType.word())
                                            .suggests((c, b) -> suggest(b, "true", "false", "reset"))
                                            .executes(ctx -> setMoon(ctx, StringArgumentType.getString(ctx, "value")))))
                            .then(Commands.m_82127_("canuseshadow")
                                    .then(Commands.m_82129_(
                                                    "value", StringArgumentType.word())
                                            .suggests((c, b) -> suggest(b, "true", "false", "server"))
                                            .executes(ctx -> setCanUseShadow(ctx, StringArgumentType.getString(ctx, "value"))))));
        }

        @SubscribeEvent
        public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
            // The check filters out non-server players. A player who joins gets the current
            // settings straight away instead of waiting for the next command to broadcast them.
            if (event.getEntity() instanceof ServerPlayer player) {
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), currentPacket());
            }
        }

        /**
         * This goes to every connected player and is called only from the success paths of the
         * setters.
         */
        private static void broadcastConfig() {
            CHANNEL.send(PacketDistributor.ALL.noArg(), currentPacket());
        }

        /**
         * The snapshot reads the static fields at call time, and the shadow list is flattened into
         * "name|zip|cfg" strings by encodeList.
         */
        private static DralarixConfigPacket currentPacket() {
            return new DralarixConfigPacket(
                    DralarixConfig.baseGamma,
                    DralarixConfig.moonInfluence,
                    DralarixConfig.shadowMode,
                    DralarixConfig.encodeList(DralarixConfig.serverShadowList));
        }

        /**
         * Returning 1 reports the command as successful.
         */
        private static int showHelp(CommandContext<CommandSourceStack> ctx) {
            ctx.getSource().m_288197_(() -> Component.m_237115_("dralarix.help"), false);
            return 1;
        }

        /**
         * The options are fixed, so they are added as given and the future is already complete.
         */
        private static CompletableFuture<Suggestions> suggest(
                SuggestionsBuilder builder, String... options) {
            for (String s : options) builder.suggest(s);
            return builder.buildFuture();
        }

        /**
         * "reset" puts gamma back to 1.0. Any other value is parsed as a float and clamped to [-2,
         * 2], so "3.5" is stored as 2.0 and "-0.5" stays -0.5. Text that does not parse returns 0
         * before broadcastConfig, so clients keep their old values.
         */
        private static int setGamma(CommandContext<CommandSourceStack> ctx, String value) {
            if ("reset".equalsIgnoreCase(value)) {
                DralarixConfig.baseGamma = 1.0;
                ctx.getSource().m_288197_(() -> Component.m_237115_("dralarix.gamma.reset"), false);
            } else {
                try {
                    float v = Math.max(-2.0f, Math.min(2.0f, Float.parseFloat(value)));
                    DralarixConfig.baseGamma = v;
                    ctx.getSource().m_288197_(() -> Component.m_237110_("dralarix.gamma.set", v), false);
                } catch (NumberFormatException e) {
                    ctx.getSource().m_81352_(Component.m_237110_("dralarix.gamma.invalid", value));
                    return 0;
                }
            }
            broadcastConfig();
            return 1;
        }

        /**
         * "reset" has the same effect as "true", with a different message. Unknown words return 0
         * without broadcasting.
         */
        private static int setMoon(CommandContext<CommandSourceStack> ctx, String value) {
            if ("true".equalsIgnoreCase(value)) {
                DralarixConfig.moonInfluence = true;
                ctx.getSource().m_288197_(() -> Component.m_237115_("dralarix.moon.enabled"), false);
            } else if ("false".equalsIgnoreCase(value)) {
                DralarixConfig.moonInfluence = false;
                ctx.getSource().m_288197_(() -> Component.m_237115_("dralarix.moon.disabled"), false);
            } else if ("reset".equalsIgnoreCase(value)) {
                DralarixConfig.moonInfluence = true;
                ctx.getSource().m_288197_(() -> Component.m_237115_("dralarix.moon.reset"), false);
            } else {
                ctx.getSource().m_81352_(Component.m_237110_("dralarix.moon.invalid", value));
                return 0;
            }
            broadcastConfig();
            return 1;
        }

        /**
         * "true" and "false" also replace the server list with an empty one, so a later broadcast
         * carries no stale entries.
         */
        private static int setCanUseShadow(CommandContext<CommandSourceStack> ctx, String value) {
            if ("true".equalsIgnoreCase(value)) {
                DralarixConfig.shadowMode = DralarixConfig.MODE_ALLOW;
                DralarixConfig.serverShadowList = new ArrayList<>();
                ctx.getSource().m_288197_(() -> Component.m_237115_("dralarix.shadow.allowed"), false);
            } else if ("false".equalsIgnoreCase(value)) {
                DralarixConfig.shadowMode = DralarixConfig.MODE_BAN;
                DralarixConfig.serverShadowList = new ArrayList<>();
                ctx.getSource().m_288197_(() -> Component.m_237115_("dralarix.shadow.forbidden"), false);
            } else if ("server".equalsIgnoreCase(value)) {
                // An empty scan, including one that failed on I/O, returns 0 and leaves the
                // previous mode and list untouched.
                List<DralarixConfig.ShadowEntry> list = scanServerShadows();
                if (list.isEmpty()) {
                    ctx.getSource().m_81352_(Component.m_237115_("dralarix.shadow.server.empty"));
                    return 0;
                }
                DralarixConfig.shadowMode = DralarixConfig.MODE_SERVER;
                DralarixConfig.serverShadowList = list;
                ctx.getSource().m_288197_(
                        () -> Component.m_237110_("dralarix.shadow.server.set", list.size()), false);
            } else {
                ctx.getSource().m_81352_(Component.m_237110_("dralarix.shadow.invalid", value));
                return 0;
            }
            broadcastConfig();
            return 1;
        }

        /**
         * The fingerprint starts empty. A scan of an empty folder also gives "", which matches and
         * returns the empty cachedScan, so that case stays consistent.
         */
        private static String lastScanFingerprint = "";
        private static List<DralarixConfig.ShadowEntry> cachedScan = List.of();

        /**
         * Returns -1 for a missing file or one whose time cannot be read, so those cases still
         * give a stable fingerprint value.
         */
        private static long mtimeOf(Path p) {
            try { return Files.exists(p) ? Files.getLastModifiedTime(p).toMillis() : -1; }
            catch (IOException e) { return -1; }
        }

        /**
         * Every call rebuilds the list and hashes every zip and config file. The fingerprint only
         * decides whether the earlier list object or the new one is returned.
         */
        private static List<DralarixConfig.ShadowEntry> scanServerShadows() {
            Path dir = FMLPaths.GAMEDIR.get().resolve("canuseshadow");
            try {
                Files.createDirectories(dir);
            } catch (IOException e) {
                LOGGER.error("Failed to create canuseshadow directory", e);
                return new ArrayList<>();
            }
            List<DralarixConfig.ShadowEntry> list = new ArrayList<>();
            // Fingerprint of file names and modification times; unchanged fingerprint reuses the previous scan
            StringBuilder fp = new StringBuilder();
            try (Stream<Path> files = Files.list(dir)) {
                // Only regular files ending in ".zip" count, in any letter case. Sorting by name
                // keeps the fingerprint order stable between scans.
                files.filter(Files::isRegularFile)
                        .filter(f -> f.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".zip"))
                        .sorted(Comparator.comparing(f -> f.getFileName().toString()))
                        .forEach(z -> {
                            String fn = z.getFileName().toString();
                            // For a.zip modified at 5000 with a.zip.txt modified at 6000, the
                            // fingerprint gets "a.zip:5000|cfg:6000|". Without the .txt it gets
                            // only "a.zip:5000|".
                            fp.append(fn).append(':').append(mtimeOf(z)).append('|');
                            Path cfg = dir.resolve(fn + ".txt");
                            if (Files.exists(cfg)) fp.append("cfg:").append(mtimeOf(cfg)).append('|');
                            // The config hash is null when no "<zip name>.txt" exists, and clients
                            // read that as a demand that no override file be present.
                            String cfgHash = Files.exists(cfg) ? DralarixConfig.txtHash(cfg) : null;
                            list.add(new DralarixConfig.ShadowEntry(fn, DralarixConfig.sha256(z), cfgHash));
                        });
            } catch (IOException e) {
                LOGGER.error("Failed to scan canuseshadow directory", e);
                return new ArrayList<>();
            }
            String current = fp.toString();
            // A matching fingerprint returns the earlier list, so a run of unchanged scans keeps
            // handing back the same list object.
            if (current.equals(lastScanFingerprint)) return cachedScan;
            lastScanFingerprint = current;
            cachedScan = list;
            return list;
        }
    }

    /**
     * Registered only on the client distribution, so these handlers never run on a dedicated
     * server.
     */
    @Mod.EventBusSubscriber(modid = MOD_ID, value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class ClientEvents {

        @SubscribeEvent
        public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
            // Once hasSync is false, the client's reads fall back to its own static fields until
            // the next packet arrives.
            DralarixConfig.clearSync();
        }

        @SubscribeEvent
        public static void onScreenInit(ScreenEvent.Init.Post event) {
            Screen s = event.getScreen();
            // Any screen whose class name contains "shader", in any case, counts alongside the
            // pause screen. Resetting the throttle makes the next gamma read re-check the active
            // pack right after such a screen opens.
            if (s instanceof PauseScreen
                    || s.getClass().getName().toLowerCase(Locale.ROOT).contains("shader")) {
                DralarixConfig.forcePunishCheck();
            }
        }
    }
}

package com.dralarix;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import net.irisshaders.iris.api.v0.IrisApi;
import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.loading.FMLPaths;

import standin.Host;

/**
 * The mod loaded once for all tests by the stand-in loader, in a temporary game dir.
 */
final class Game {
    static final Path DIR;
    private static long clock = 1_000_000;

    static {
        try {
            DIR = Files.createTempDirectory("dralarix");
            FMLPaths.gameDir = DIR;
            Host.load(DralaRix.class);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Runs a command with the given permission level; no feedback may show a raw lang key. */
    static int run(int level, String command, List<String> out) throws CommandSyntaxException {
        int before = out.size();
        int result = Host.DISPATCHER.execute(command, new CommandSourceStack(level, out::add));
        out.subList(before, out.size()).forEach(line -> assertFalse(line.startsWith("dralarix."), line));
        return result;
    }

    /** The client logs out, so it reads its own values, set here. */
    static void client(double gamma, boolean moon, int mode, boolean shaders) {
        IrisApi.shaderPackInUse = shaders;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        DralarixConfig.baseGamma = gamma;
        DralarixConfig.moonInfluence = moon;
        DralarixConfig.shadowMode = mode;
        DralarixConfig.forcePunishCheck();
    }

    /** Writes a file under the game dir with a modification time of its own. */
    static Path write(String path, String text) throws IOException {
        Path file = DIR.resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
        Files.setLastModifiedTime(file, FileTime.fromMillis(clock += 1000));
        return file;
    }
}

/*
 * Checks when the client is punished for its shader pack. Allow and ban only matter while a pack
 * is in use, and server mode needs the active pack's name, zip hash and .txt override to match a
 * server entry. Opening certain screens reruns a check whose result is otherwise kept.
 */
package com.dralarix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

import standin.Host;

class ShaderCheckTest {
    /**
     * A plain Screen subclass named ShaderPackScreen; opening it is expected to force a recheck,
     * as a PauseScreen does.
     */
    static class ShaderPackScreen extends Screen {
    }

    /** The server's list reaches the client as a joining player's packet, which forces a check. */
    private static boolean punishedWith(DralarixConfig.ShadowEntry... list) {
        DralarixConfig.shadowMode = DralarixConfig.MODE_SERVER;
        DralarixConfig.serverShadowList = List.of(list);
        // A fresh player on each call, so every call sends a new packet.
        Host.login(new ServerPlayer());
        return DralarixConfig.isShadowPunished();
    }

    private static void open(Screen screen) {
        MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(screen));
    }

    @Test
    void allowAndBanDecideOnlyWithAShaderPackInUse() {
        Game.client(1.0, false, DralarixConfig.MODE_BAN, false);
        assertFalse(DralarixConfig.isShadowPunished());
        Game.client(1.0, false, DralarixConfig.MODE_ALLOW, true);
        assertFalse(DralarixConfig.isShadowPunished());
        Game.client(1.0, false, DralarixConfig.MODE_BAN, true);
        assertTrue(DralarixConfig.isShadowPunished());
    }

    @Test
    void serverModeNeedsTheSamePackAndOverride() throws Exception {
        Game.client(1.0, false, DralarixConfig.MODE_SERVER, true);
        Path zip = Game.write("shaderpacks/p.zip", "pack");
        String hash = DralarixConfig.sha256(zip);
        // The active pack is named in config/oculus.properties.
        Game.write("config/oculus.properties", "shaderPack=p.zip\n");
        // The hash compare ignores case; changing the first two hex digits, or naming q.zip
        // instead, punishes.
        assertFalse(punishedWith(new DralarixConfig.ShadowEntry("p.zip", hash.toUpperCase(), null)));
        assertTrue(punishedWith(new DralarixConfig.ShadowEntry("p.zip", "00" + hash.substring(2), null)));
        assertTrue(punishedWith(new DralarixConfig.ShadowEntry("q.zip", hash, null)));

        // Once p.zip.txt exists locally, an entry without a config hash no longer matches.
        Path txt = Game.write("shaderpacks/p.zip.txt", "a=1\n");
        assertTrue(punishedWith(new DralarixConfig.ShadowEntry("p.zip", hash, null)));
        // The server copy differs only in a comment, a blank line and the spaces around a=1, yet
        // its txtHash matches the local a=1, so these are ignored; changing the value to a=2
        // punishes again.
        Path server = Game.write("server.txt", "# server copy\n\n  a=1  \n");
        assertFalse(punishedWith(new DralarixConfig.ShadowEntry("p.zip", hash, DralarixConfig.txtHash(server))));
        Game.write("shaderpacks/p.zip.txt", "a=2\n");
        assertTrue(punishedWith(new DralarixConfig.ShadowEntry("p.zip", hash, DralarixConfig.txtHash(server))));
        // A different active pack with no .txt passes on its zip hash alone.
        Path other = Game.write("shaderpacks/r.zip", "other");
        Game.write("config/oculus.properties", "shaderPack=r.zip\n");
        assertFalse(punishedWith(new DralarixConfig.ShadowEntry("r.zip", DralarixConfig.sha256(other), null)));
        Files.delete(txt);

        // The built-in pack never matches; with oculus.properties gone, iris.properties names the
        // active pack instead.
        Game.write("config/oculus.properties", "shaderPack=(internal)\n");
        assertTrue(punishedWith(new DralarixConfig.ShadowEntry("p.zip", hash, null)));
        Files.delete(Game.DIR.resolve("config/oculus.properties"));
        Game.write("config/iris.properties", "shaderPack=p.zip\n");
        assertFalse(punishedWith(new DralarixConfig.ShadowEntry("p.zip", hash, null)));
    }

    @Test
    void pauseOrShaderScreenForcesAFreshCheck() {
        Game.client(1.0, false, DralarixConfig.MODE_BAN, true);
        assertTrue(DralarixConfig.isShadowPunished());
        // Changing the mode alone does not recheck: a plain Screen keeps the cached punishment,
        // and only the pause screen clears it.
        DralarixConfig.shadowMode = DralarixConfig.MODE_ALLOW;
        open(new Screen());
        assertTrue(DralarixConfig.isShadowPunished());
        open(new PauseScreen());
        assertFalse(DralarixConfig.isShadowPunished());
        DralarixConfig.shadowMode = DralarixConfig.MODE_BAN;
        open(new ShaderPackScreen());
        assertTrue(DralarixConfig.isShadowPunished());
    }
}

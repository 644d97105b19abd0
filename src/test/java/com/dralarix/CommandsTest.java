/*
 * Drives the dralarix command tree at operator level 2 and checks the feedback text, the stored
 * DralarixConfig values and whether a packet reached the logged-in player. Invalid values return 0
 * with a usage message, and the gamma and moon cases also check that no packet went out. The
 * canuseshadow server mode builds its list from zip files in the canuseshadow folder of the shared
 * game dir.
 */
package com.dralarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.Host;

class CommandsTest {
    private final List<String> out = new ArrayList<>();
    private final ServerPlayer player = new ServerPlayer();

    /**
     * Logs the player in so that packets sent by the commands land in player.received, which the
     * invalid-value checks count.
     */
    CommandsTest() {
        Host.login(player);
    }

    /**
     * Level 2 passes the operator requirement that level 1 fails in helpIsForOperatorsOnly.
     */
    private int run(String command) throws CommandSyntaxException {
        return Game.run(2, command, out);
    }

    /**
     * The newest feedback line; this throws if no command has written any.
     */
    private String last() {
        return out.get(out.size() - 1);
    }

    @Test
    void helpIsForOperatorsOnly() throws Exception {
        assertEquals(1, run("dralarix help"));
        assertTrue(last().startsWith("DralaRix commands:"));
        // At level 1 the command node counts as absent for the source, so the dispatcher throws
        // instead of returning a result.
        assertThrows(CommandSyntaxException.class, () -> Game.run(1, "dralarix help", out));
    }

    @Test
    void gammaIsClampedResetOrRejected() throws Exception {
        assertEquals(1, run("dralarix gamma 1.5"));
        assertEquals(1.5, DralarixConfig.baseGamma);
        assertEquals("Gamma set to 1.5", last());
        // Out-of-range values are clamped, not rejected: 5 becomes 2.0 and -3 becomes -2.0.
        run("dralarix gamma 5");
        assertEquals(2.0, DralarixConfig.baseGamma);
        run("dralarix gamma -3");
        assertEquals(-2.0, DralarixConfig.baseGamma);
        run("dralarix gamma reset");
        assertEquals(1.0, DralarixConfig.baseGamma);
        assertEquals("Gamma reset to 1.0", last());
        // Packet count before the bad value, to prove a rejected command broadcasts nothing.
        int sent = player.received.size();
        assertEquals(0, run("dralarix gamma abc"));
        assertEquals("Invalid gamma value: abc (use a number or reset)", last());
        assertEquals(1.0, DralarixConfig.baseGamma);
        assertEquals(sent, player.received.size());
    }

    @Test
    void moonTakesTrueFalseOrReset() throws Exception {
        run("dralarix moon false");
        assertEquals(false, DralarixConfig.moonInfluence);
        assertEquals("Moon influence disabled", last());
        run("dralarix moon true");
        assertEquals("Moon influence enabled", last());
        run("dralarix moon false");
        // Reset restores the default true even after false.
        run("dralarix moon reset");
        assertEquals(true, DralarixConfig.moonInfluence);
        assertEquals("Moon influence reset to default (enabled)", last());
        int sent = player.received.size();
        assertEquals(0, run("dralarix moon maybe"));
        assertEquals("Invalid moon value: maybe (use true, false or reset)", last());
        assertEquals(sent, player.received.size());
    }

    @Test
    void canUseShadowAllowsBansOrScansTheServerFolder() throws Exception {
        // The folder lives in the game dir shared by every test class, so the files written below
        // are deleted at the end.
        Path dir = Game.DIR.resolve("canuseshadow");
        run("dralarix canuseshadow false");
        assertEquals(DralarixConfig.MODE_BAN, DralarixConfig.shadowMode);
        assertEquals("Shader packs forbidden", last());
        // With no zips found the command fails and the earlier ban stays in force.
        assertEquals(0, run("dralarix canuseshadow server"));
        assertEquals("No shader pack zips found in the canuseshadow folder", last());
        assertEquals(DralarixConfig.MODE_BAN, DralarixConfig.shadowMode);

        // The upper-case .ZIP counts as a pack and notes.txt does not, while a.zip.txt is a.zip's
        // config rather than a pack, giving 2 found. Game.write gives each file a later
        // modification time.
        Path a = Game.write("canuseshadow/a.zip", "pack a");
        Path b = Game.write("canuseshadow/B.ZIP", "pack b");
        Game.write("canuseshadow/a.zip.txt", "# comment\nshadows=on\n");
        Game.write("canuseshadow/notes.txt", "not a pack");
        assertEquals(1, run("dralarix canuseshadow server"));
        assertEquals("Only the server's shader packs are allowed now (2 found)", last());
        assertEquals(DralarixConfig.MODE_SERVER, DralarixConfig.shadowMode);
        List<DralarixConfig.ShadowEntry> list = DralarixConfig.serverShadowList;
        // Expected order is B.ZIP before a.zip; B.ZIP has no .txt beside it, so its configHash
        // stays null, while a.zip's is the txtHash of a.zip.txt.
        assertEquals(List.of("B.ZIP", "a.zip"), list.stream().map(e -> e.name).toList());
        assertEquals(DralarixConfig.sha256(b), list.get(0).zipHash);
        assertNull(list.get(0).configHash);
        assertEquals(DralarixConfig.sha256(a), list.get(1).zipHash);
        assertEquals(DralarixConfig.txtHash(dir.resolve("a.zip.txt")), list.get(1).configHash);

        // Leaving server mode empties the stored list.
        run("dralarix canuseshadow true");
        assertEquals(DralarixConfig.MODE_ALLOW, DralarixConfig.shadowMode);
        assertEquals("Shader packs allowed", last());
        assertTrue(DralarixConfig.serverShadowList.isEmpty());
        assertEquals(0, run("dralarix canuseshadow maybe"));
        assertEquals("Invalid canuseshadow value: maybe (use true, false or server)", last());
        for (String f : new String[] {"a.zip", "B.ZIP", "a.zip.txt", "notes.txt"}) Files.delete(dir.resolve(f));
    }

    @Test
    void valuesAreSuggested() throws Exception {
        var source = new net.minecraft.commands.CommandSourceStack(2, out::add);
        // Gamma offers only reset; the typed 't' still yields all three canuseshadow values, so
        // suggestions here are not filtered by prefix.
        assertEquals(List.of("reset"), Host.DISPATCHER.getCompletionSuggestions("dralarix gamma ", source).get().list());
        assertEquals(List.of("true", "false", "reset"), Host.DISPATCHER.getCompletionSuggestions("dralarix moon ", source).get().list());
        assertEquals(List.of("true", "false", "server"), Host.DISPATCHER.getCompletionSuggestions("dralarix canuseshadow t", source).get().list());
    }
}

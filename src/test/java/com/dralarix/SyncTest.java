/*
 * Checks that a joining player's packet carries the server's config to the client, where it
 * overrides local values until logout. It also checks that only successful commands broadcast to
 * every player, and that a missing config hash survives the packet's list encoding.
 */
package com.dralarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

import standin.Host;

class SyncTest {
    @Test
    void joiningPlayerGetsTheServerValuesUntilLoggingOut() {
        Game.client(1.5, false, DralarixConfig.MODE_ALLOW, false);
        ServerPlayer player = new ServerPlayer();
        // From here the synced 1.5 wins over the local 0.5 until logout restores the client's own
        // value.
        Host.login(player);
        DralarixConfig.baseGamma = 0.5;
        assertEquals(1.5, DralarixConfig.currentGamma());
        Host.logout(player);
        assertEquals(0.5, DralarixConfig.currentGamma());
    }

    @Test
    void successfulCommandsReachEveryPlayer() throws Exception {
        Game.client(1.0, false, DralarixConfig.MODE_ALLOW, false);
        ServerPlayer one = new ServerPlayer();
        ServerPlayer two = new ServerPlayer();
        Host.login(one);
        Host.login(two);
        Game.run(2, "dralarix gamma 0.25", new ArrayList<>());
        Game.run(2, "dralarix gamma abc", new ArrayList<>());
        for (ServerPlayer p : List.of(one, two)) {
            // Two packets each: the login one and the one for gamma 0.25; the rejected abc adds
            // none.
            assertEquals(2, p.received.size());
            assertEquals(0.25, ((DralarixConfigPacket) p.received.get(1)).gamma);
        }
        DralarixConfig.baseGamma = 1.0;
        assertEquals(0.25, DralarixConfig.currentGamma());
    }

    @Test
    void missingConfigHashStaysMissingOnTheClient() {
        // A null config hash must decode back as null, not as text.
        DralarixConfig.serverShadowList = List.of(new DralarixConfig.ShadowEntry("p.zip", "ab", null));
        ServerPlayer player = new ServerPlayer();
        Host.login(player);
        var entry = DralarixConfig.decodeList(((DralarixConfigPacket) player.received.get(0)).serverList).get(0);
        assertEquals("ab", entry.zipHash);
        assertNull(entry.configHash);
    }
}

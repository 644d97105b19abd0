/*
 * Checks what loading the mod leaves behind: the canuseshadow folder in the game dir and a channel
 * named dralarix:main whose first message is DralarixConfigPacket with id 0, sent server to
 * client. It also checks that a joining player's first received packet is that config packet.
 */
package com.dralarix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;

import org.junit.jupiter.api.Test;

import standin.Host;

class LoadTest {
    @Test
    void loadingCreatesTheFolderAndRegistersTheConfigPacket() {
        // Touching Game.DIR runs Game's static setup, which loads the mod once.
        assertTrue(Files.isDirectory(Game.DIR.resolve("canuseshadow")));
        assertEquals("dralarix:main", DralaRix.CHANNEL.name.toString());
        var message = DralaRix.CHANNEL.messages.get(0);
        assertEquals(DralarixConfigPacket.class, message.type);
        assertEquals(0, message.id);
        assertEquals(NetworkDirection.PLAY_TO_CLIENT, message.direction);
        ServerPlayer player = new ServerPlayer();
        Host.login(player);
        assertInstanceOf(DralarixConfigPacket.class, player.received.get(0));
    }
}

/*
 * Carries a full settings snapshot from server to client. On the wire it is a double gamma, a
 * boolean moon flag, an int mode, an int count, then that many strings. The decoding constructor
 * reads the fields in exactly the order encode writes them, so both must change together. handle
 * copies the values into DralarixConfig's synced fields and forces the next punishment check to
 * recompute.
 */
package com.dralarix;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class DralarixConfigPacket {

    public final double gamma;
    public final boolean moon;
    public final int shadowMode;
    public final List<String> serverList;

    public DralarixConfigPacket(double gamma, boolean moon, int shadowMode, List<String> serverList) {
        this.gamma = gamma;
        this.moon = moon;
        this.shadowMode = shadowMode;
        this.serverList = serverList;
    }

    public DralarixConfigPacket(FriendlyByteBuf buf) {
        this.gamma = buf.readDouble();
        this.moon = buf.readBoolean();
        this.shadowMode = buf.readInt();
        // The count comes from the wire and sets how many strings are read after it.
        int n = buf.readInt();
        this.serverList = new ArrayList<>(n);
        for (int i = 0; i < n; i++) serverList.add(buf.m_130277_());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeDouble(gamma);
        buf.writeBoolean(moon);
        buf.writeInt(shadowMode);
        buf.writeInt(serverList.size());
        for (String s : serverList) buf.m_130070_(s);
    }

    public static void handle(DralarixConfigPacket msg, Supplier<NetworkEvent.Context> ctx) {
        DralarixConfig.receiveFromServer(msg.gamma, msg.moon, msg.shadowMode, msg.serverList);
        // Without the reset, a cached punishment result could last up to 500 ms after new rules
        // arrive.
        DralarixConfig.forcePunishCheck();
    }
}

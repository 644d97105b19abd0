// Stand-in for Forge's PacketDistributor: one player, or every player logged in.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;

import standin.Host;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> List.of(p.get()));
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(p -> List.copyOf(Host.PLAYERS));

    private final Function<Supplier<T>, List<ServerPlayer>> targets;

    private PacketDistributor(Function<Supplier<T>, List<ServerPlayer>> targets) {
        this.targets = targets;
    }

    public PacketTarget with(Supplier<T> argument) {
        // Resolves the players when the target is made, where Forge reads them when the packet is
        // sent.
        return new PacketTarget(targets.apply(argument));
    }

    public PacketTarget noArg() {
        return with(null);
    }

    public record PacketTarget(List<ServerPlayer> players) {
    }
}

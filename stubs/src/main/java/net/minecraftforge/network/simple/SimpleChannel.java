// Stand-in for Forge's SimpleChannel: registered messages go through the wire format to this JVM's client.
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    public final ResourceLocation name;
    public final List<MessageBuilder<?>> messages = new ArrayList<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    /**
     * Writes the message's id and body once with its encoder; each target player's copy is read
     * back by the id's decoder and handed to its consumer.
     */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        MessageBuilder<M> sender = find(m -> m.type == message.getClass());
        ByteBuf wire = Unpooled.buffer();
        FriendlyByteBuf out = new FriendlyByteBuf(wire);
        out.writeInt(sender.id);
        sender.encoder.accept(message, out);
        // Each copy is decoded and handled inside send, on the caller's thread, where Forge sends
        // it over the network to be handled later.
        for (ServerPlayer player : target.players()) {
            FriendlyByteBuf in = new FriendlyByteBuf(wire.duplicate());
            int id = in.readInt();
            player.received.add(this.<Object>find(m -> m.id == id).receive(in));
        }
    }

    @SuppressWarnings("unchecked")
    private <M> MessageBuilder<M> find(Predicate<MessageBuilder<?>> match) {
        return (MessageBuilder<M>) messages.stream().filter(match).findFirst()
                .orElseThrow(() -> new IllegalStateException("Unregistered message on " + name));
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        public final Class<M> type;
        public final int id;
        public final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
            this.consumer = consumer;
            return this;
        }

        public void add() {
            channel.messages.add(this);
        }

        private M receive(FriendlyByteBuf buf) {
            M message = decoder.apply(buf);
            // Runs the handler at once with an empty context, where Forge's consumerMainThread
            // queues it on the main thread.
            consumer.accept(message, NetworkEvent.Context::new);
            return message;
        }
    }
}

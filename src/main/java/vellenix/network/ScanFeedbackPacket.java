/*
 * Reports the outcome of a scan or a research-point gain to the client. from turns a
 * ScanRules.Result into a status, a message and one Reward per pool that grew. The constructor
 * copies the reward list and bounds its size. encode writes the status, the message, the count and
 * then each reward's tag, amount and discovery flag. decode reads the same fields back in that
 * order and passes them through the constructor again, and show prints the message and the reward
 * lines in the client's chat.
 */
package vellenix.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;

import vellenix.aspect.TCAspects;
import vellenix.research.ScanRules;

/**
 * Tells a player what a scan or a research-point gain did: the outcome, an optional lang key to
 * show (empty for none) and each aspect pool that grew.
 */
public record ScanFeedbackPacket(ScanRules.Status status, String message, List<Reward> rewards) {
    /** More rewards than aspects a catalog could hold is refused at both ends. */
    private static final int MAX_REWARDS = 1024;

    /** gainedAmount is how much the pool grew; discovery marks an aspect the player did not know before. */
    public record Reward(String aspect, int gainedAmount, boolean discovery) {
        public Reward { Objects.requireNonNull(aspect); }
    }

    public ScanFeedbackPacket {
        Objects.requireNonNull(status); Objects.requireNonNull(message);
        // Copying first means later changes to the caller's list cannot reach the packet, and the
        // size check below looks at the list actually kept.
        rewards = List.copyOf(rewards);
        if (rewards.size() > MAX_REWARDS) throw new IllegalArgumentException("Too many scan rewards");
    }

    /** The packet for a result, reward by reward. */
    public static ScanFeedbackPacket from(ScanRules.Result result) {
        // An absent message becomes "", which show treats as no message.
        return new ScanFeedbackPacket(result.status(), result.message().orElse(""), result.rewards().stream()
                .map(reward -> new Reward(reward.aspect().tag(), reward.gained(), reward.discovery())).toList());
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130068_(status);
        buffer.m_130072_(message, 256);
        buffer.m_130130_(rewards.size());
        for (Reward reward : rewards) {
            buffer.m_130072_(reward.aspect(), 64);
            buffer.m_130130_(reward.gainedAmount());
            buffer.writeBoolean(reward.discovery());
        }
    }

    public static ScanFeedbackPacket decode(FriendlyByteBuf buffer) {
        ScanRules.Status status = buffer.m_130066_(ScanRules.Status.class);
        String message = buffer.m_130136_(256);
        int count = buffer.m_130242_();
        // The count is checked before the loop, so an out-of-range count never leads to reading or
        // allocating rewards.
        if (count < 0 || count > MAX_REWARDS) throw new IllegalArgumentException("Invalid scan reward count " + count);
        List<Reward> rewards = new ArrayList<>();
        // The three reads follow the order in which encode writes the aspect, gainedAmount and
        // discovery.
        for (int i = 0; i < count; i++) rewards.add(new Reward(buffer.m_130136_(64), buffer.m_130242_(), buffer.readBoolean()));
        return new ScanFeedbackPacket(status, message, rewards);
    }

    /**
     * Client handler: the message, then one chat line per aspect that was discovered or grew. A
     * tag this side's catalog lacks shows as the tag itself.
     */
    public static void show(ScanFeedbackPacket packet) {
        var player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        if (!packet.message().isEmpty()) player.m_213846_(Component.m_237115_(packet.message()));
        for (Reward reward : packet.rewards()) {
            String name = TCAspects.catalog().find(reward.aspect()).map(aspect -> aspect.displayName()).orElse(reward.aspect());
            // One reward can print two lines. A newly discovered aspect that gained 2 shows the
            // discovery line and then the gain line. A gain of 0 prints only the discovery line,
            // if there is one.
            if (reward.discovery()) player.m_213846_(Component.m_237110_("thaumcraft.scan.discovered", name).m_130940_(ChatFormatting.DARK_PURPLE));
            if (reward.gainedAmount() > 0) player.m_213846_(Component.m_237110_("thaumcraft.scan.gained", reward.gainedAmount(), name).m_130940_(ChatFormatting.DARK_AQUA));
        }
    }
}

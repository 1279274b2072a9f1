/*
 * Drives a timed scan through ScanProgress, resolving the player's target again at begin and on
 * every tick. begin cancels any earlier scan, checks that the player is available, ensures
 * knowledge exists and starts progress at the current game time and dimension. tick observes
 * progress, and on COMPLETED it applies the scan to the player's knowledge and posts a ScanEvent.
 * Every public method throws unless it is called on the owning server thread.
 */
package vellenix.research;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;

import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;

import thaumcraft.api.research.ScanEvent;

/** Continuous-scan adapter over the single-target scan progress. */
public class ServerScanSession {
    private final ServerPlayer player;
    /**
     * Called once in begin and once on each active tick, so the target can change during a scan.
     */
    private final Supplier<Optional<ScanTarget>> resolve;
    private final ScanProgress progress;

    public record Update(ScanProgress.State state, Optional<ScanRules.Result> result, Optional<String> clue) {
        public Update(ScanProgress.State state, Optional<ScanRules.Result> result) {
            this(state, result, Optional.empty());
        }
    }

    public ServerScanSession(ServerPlayer player) {
        this(player, () -> ScanTargetSelector.resolve(player));
    }

    public ServerScanSession(ServerPlayer player, Supplier<Optional<ScanTarget>> resolve) {
        // Uses a default duration of 20 for ScanProgress.
        this(player, resolve, 20);
    }

    public ServerScanSession(ServerPlayer player, Supplier<Optional<ScanTarget>> resolve,
            int duration) {
        this.progress = new ScanProgress(duration, ResearchCatalogs.rules());
        this.player = Objects.requireNonNull(player);
        this.resolve = Objects.requireNonNull(resolve);
    }

    public void cancel() {
        requireThread();
        progress.cancel();
    }

    public boolean active() {
        requireThread();
        return progress.active();
    }

    public ScanProgress.State begin() {
        requireThread();
        // Cancelling before the availability check means a begin for an unavailable player still
        // ends any earlier scan.
        progress.cancel();
        if (!available()) {
            return ScanProgress.State.IDLE;
        }
        KnowledgeSavedData data = KnowledgeSavedData.get(player.m_20194_());
        data.ensure(player.m_20148_(), player.m_217043_()::m_188503_);
        // A missing target is passed to ScanProgress as null.
        return progress.begin(player.m_9236_().m_46467_(), dimension(), resolve.get().orElse(null),
                data.snapshot(player.m_20148_()).orElseThrow());
    }

    public Update tick() {
        requireThread();
        if (!progress.active()) {
            return new Update(ScanProgress.State.IDLE, Optional.empty());
        }
        // If the player stops being available mid-scan, the scan is cancelled and INTERRUPTED is
        // reported once; later ticks then return IDLE.
        if (!available()) {
            progress.cancel();
            return new Update(ScanProgress.State.INTERRUPTED, Optional.empty());
        }
        KnowledgeSavedData data = KnowledgeSavedData.get(player.m_20194_());
        PlayerKnowledge knowledge = data.snapshot(player.m_20148_()).orElseThrow();
        ScanTarget target = resolve.get().orElse(null);
        ScanProgress.State state = progress.observe(player.m_9236_().m_46467_(), dimension(), target, knowledge);
        if (state != ScanProgress.State.COMPLETED) {
            return new Update(state, Optional.empty());
        }
        // The completion runs inside data.update with THAUMOMETER mode and the configured soft
        // cap; update draws on the player's random, while the completion uses the level's random.
        ScanTarget.Completion result = data.update(player, player.m_217043_()::m_188503_,
                next -> target.completeWithClue(next, TCAspects.catalog(),
                        PlayerKnowledge.ScanMode.THAUMOMETER,
                        TCConfig.SERVER.aspectPoolSoftCap.get(), ResearchCatalogs.rules(),
                        player.m_9236_().f_46441_::m_188503_));
        // The event is posted only after knowledge has been updated, and carries the same scan
        // result that is returned.
        MinecraftForge.EVENT_BUS.post(new ScanEvent(player, target, result.scan()));
        return new Update(state, Optional.of(result.scan()), result.clue());
    }

    private boolean available() {
        // All three player checks must pass for a scan to start or continue.
        return player.m_6084_() && !player.m_213877_() && !player.m_5833_();
    }

    private String dimension() {
        return player.m_9236_().m_46472_().m_135782_().toString();
    }

    private void requireThread() {
        // A null server or a call from another thread throws IllegalStateException.
        if (player.m_20194_() == null || !player.m_20194_().m_18695_()) {
            throw new IllegalStateException("Scan sessions must run on the owning server thread");
        }
    }
}

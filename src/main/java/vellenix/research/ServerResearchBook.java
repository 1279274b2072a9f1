/*
 * Mediates one opened research book for one player, applying research actions to a snapshot of
 * that player's knowledge and committing the result against the revision read before the action.
 * On construction it runs the open action and guidance migration, and commits only if either
 * reported a change. Each request is first authorized by the session and then routed to creative
 * completion, listening, tutorial reading, note creation or purchase. A commit that fails its
 * revision check closes the session and throws, so a change made in between is never overwritten.
 */
package vellenix.research;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.TCAspects;
import vellenix.content.ResearchBookInventory;

/** Runtime server authority for one opening of a player's research book. */
public class ServerResearchBook {
    private final ServerPlayer player;
    private final KnowledgeSavedData data;
    /**
     * Read at construction and again on every request, so new settings apply from the next request
     * onward.
     */
    private final java.util.function.Supplier<Settings> settings;
    private final ServerResearchBookSession session;
    private final ResearchBookActions.Change opening;

    /**
     * Difficulty must be -1, 0 or 1; for example 2 or -2 throws IllegalArgumentException.
     */
    public record Settings(int difficulty, boolean allowCheatBook, boolean disableWarp) {
        public Settings {
            if (difficulty < -1 || difficulty > 1) {
                throw new IllegalArgumentException("Invalid research difficulty");
            }
        }
    }

    public sealed interface Outcome permits Denied, Purchase, Note {
    }

    public record Denied(ServerResearchBookSession.Rejection reason) implements Outcome {
    }

    public record Purchase(ResearchBookActions.Result result) implements Outcome {
    }

    public record Note(ResearchBookInventory.Result result) implements Outcome {
    }

    /**
     * The cheat flag comes from testing the stack in the given hand once, at construction.
     */
    public ServerResearchBook(ServerPlayer player, InteractionHand hand,
            Predicate<ItemStack> allowedBook, Predicate<ItemStack> cheatBook,
            KnowledgeSavedData data, java.util.function.Supplier<Settings> settings) {
        this(player, new ServerResearchBookSession(player, hand, allowedBook),
                cheatBook.test(player.m_21120_(hand)), data, settings);
    }

    /**
     * Slot-based openings never count as a cheat book.
     */
    public ServerResearchBook(ServerPlayer player, int slot, Predicate<ItemStack> allowedBook,
            KnowledgeSavedData data, java.util.function.Supplier<Settings> settings) {
        this(player, new ServerResearchBookSession(player, slot, allowedBook), false, data, settings);
    }

    private ServerResearchBook(ServerPlayer player, ServerResearchBookSession session, boolean cheat,
            KnowledgeSavedData data, java.util.function.Supplier<Settings> settings) {
        this.player = player;
        this.data = data;
        this.settings = settings;
        this.session = session;
        Settings config = settings.get();
        // ensure runs before revision and snapshot are read, because the snapshot is unwrapped
        // with orElseThrow.
        data.ensure(player.m_20148_(), player.m_217043_()::m_188503_);
        // Captured before the open action so the commit can detect knowledge that changed in the
        // meantime.
        long revision = data.revision(player.m_20148_());
        ResearchBookActions.Change proposal = actions().open(
                data.snapshot(player.m_20148_()).orElseThrow(), cheat,
                config.allowCheatBook() || player.m_150110_().f_35937_, config.disableWarp());
        boolean migrated = ResearchGuidance.migrate(proposal.knowledge(), ResearchCatalogs.catalog(),
                ResearchRequirementData::server);
        // If neither the proposal nor migration changed anything, the proposal is kept without
        // writing; otherwise it is committed and replaced by the stored snapshot.
        opening = !proposal.changed() && !migrated ? proposal : commit(revision, proposal);
    }

    public UUID token() {
        return session.token();
    }

    public boolean ownedBy(ServerPlayer candidate) {
        // Compares by reference, not by player identity.
        return player == candidate;
    }

    public ResearchBookActions.Change opening() {
        return opening;
    }

    public boolean valid() {
        return session.valid();
    }

    public void close() {
        session.close();
    }

    public Outcome request(ServerPlayer sender, UUID token, long sequence, String key) {
        return request(sender, token, sequence, key, false);
    }

    public Outcome request(ServerPlayer sender, UUID token, long sequence, String key,
                           boolean creative) {
        return request(sender, token, sequence, key, creative, false);
    }

    public Outcome request(ServerPlayer sender, UUID token, long sequence, String key,
                           boolean creative, boolean listen) {
        // Any rejection other than NONE returns Denied before knowledge or settings are read.
        ServerResearchBookSession.Rejection authorization = session.authorize(sender, token, sequence);
        if (authorization != ServerResearchBookSession.Rejection.NONE) {
            return new Denied(authorization);
        }
        Settings config = settings.get();
        long revision = data.revision(player.m_20148_());
        PlayerKnowledge knowledge = data.snapshot(player.m_20148_()).orElseThrow();
        // The creative path checks the sender's f_35937_ flag, not the book owner's. It commits
        // only when something changed and always reports a present change with no rejection.
        if (creative) {
            if (!sender.m_150110_().f_35937_) {
                return new Denied(ServerResearchBookSession.Rejection.PLAYER);
            }
            var change = actions().completeCreative(knowledge, key);
            if (change.changed()) {
                change = commit(revision, change);
            }
            return new Purchase(new ResearchBookActions.Result(Optional.of(change), Optional.empty()));
        }
        Optional<ResearchDefinition> definition = ResearchCatalogs.catalog().find(key);
        if (listen) {
            // An unknown key in listen mode is reported as HIDDEN rather than passed on to
            // purchase.
            if (definition.isEmpty()) {
                return new Purchase(new ResearchBookActions.Result(Optional.empty(),
                        Optional.of(ResearchBookActions.Rejection.HIDDEN)));
            }
            ResearchBookActions.Result result = ResearchGuidance.listen(definition.get(),
                    knowledge, ResearchCatalogs.catalog(), TCAspects.catalog(),
                    ResearchRequirementData::server, player.m_217043_()::m_188503_);
            return commitResult(revision, result);
        }
        // Tutorial entries are checked before note routing; unknown keys skip both and go straight
        // to purchase.
        if (definition.isPresent() && definition.get().tutorial()) {
            var result = actions().readTutorial(knowledge, key);
            return commitResult(revision, result);
        }
        if (definition.isPresent() && ResearchBookActions.route(definition.get(), config.difficulty())
                == ResearchBookActions.Route.NOTE) {
            // The note path returns the inventory result directly and commits nothing here.
            return new Note(ResearchBookInventory.requestNote(player, knowledge, key, config.difficulty()));
        }
        var result = actions().purchase(knowledge, key, config.difficulty(), config.disableWarp());
        return commitResult(revision, result);
    }

    private ResearchBookActions actions() {
        // Built again on each call, so it always uses the current catalogs and enabled check.
        return new ResearchBookActions(TCAspects.catalog(), ResearchCatalogs.catalog(),
                ResearchCatalogs::enabled);
    }

    private Purchase commitResult(long revision, ResearchBookActions.Result result) {
        // The rejection passes through unchanged; a change is committed only when one is present.
        return new Purchase(new ResearchBookActions.Result(
                result.change().map(change -> commit(revision, change)), result.rejection()));
    }

    private ResearchBookActions.Change commit(long revision, ResearchBookActions.Change change) {
        WarpFeedback feedback = new WarpFeedback();
        // data.replace succeeds only if the revision still matches. On failure the session is
        // closed first, so later requests are refused.
        if (!data.replace(player, revision, change.knowledge(), feedback)) {
            session.close();
            throw new IllegalStateException("Research book knowledge changed before commit");
        }
        // Returns the stored snapshot after the replace, with completions passed through the
        // collected warp feedback.
        return new ResearchBookActions.Change(
                data.snapshot(player.m_20148_()).orElseThrow(),
                feedback.completions(change.completions()), change.discovered());
    }
}

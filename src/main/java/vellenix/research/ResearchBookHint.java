/*
 * Builds the research book hint for one node. describe first handles mirror, completed, tutorial
 * and unavailable nodes, and then offers either a note request or a purchase with costs. Each Cost
 * sets the amount an aspect requires against whether the player knows it and how much they own.
 * The costs list is copied into an unmodifiable list when the record is built.
 */
package vellenix.research;

import java.util.List;
import java.util.Map;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;

/** Book advice for a research node, with the aspect costs when it can be purchased. */
public record ResearchBookHint(String message, boolean requestable, List<ResearchBookHint.Cost> costs) {
    public record Cost(String aspect, int amount, boolean known, int owned) {
        /**
         * Turns a plain flag into owned: true stores owned equal to amount, false stores 0, so for
         * a positive amount enough() returns the same flag.
         */
        public Cost(String aspect, int amount, boolean known, boolean enough) {
            this(aspect, amount, known, enough ? amount : 0);
        }

        public boolean enough() { return owned >= amount; }
    }

    public ResearchBookHint {
        costs = List.copyOf(costs);
    }

    public static ResearchBookHint describe(
            ResearchBrowser.Node node,
            int difficulty,
            PlayerKnowledge knowledge,
            AspectCatalog aspects,
            boolean paper,
            boolean ink,
            boolean existingNote
    ) {
        if (node.research().mirror()) return new ResearchBookHint("thaumcraft.research.mirror_jump", false, List.of());
        if (node.state() == ResearchBrowser.State.COMPLETE) return new ResearchBookHint("", false, List.of());
        if (node.original().tutorial()) {
            return new ResearchBookHint(
                node.state() == ResearchBrowser.State.AVAILABLE
                    ? "thaumcraft.research.tutorial.unlock"
                    : "thaumcraft.research.tutorial.preview",
                node.state() == ResearchBrowser.State.AVAILABLE,
                List.of()
            );
        }
        if (node.state() != ResearchBrowser.State.AVAILABLE) {
            return new ResearchBookHint("tc.researchmissing", false, List.of());
        }

        if (ResearchBookActions.route(node.research(), difficulty) == ResearchBookActions.Route.NOTE) {
            // A note can be requested only when none exists and both paper and ink are present; an
            // existing note takes priority in the message.
            boolean requestable = !existingNote && paper && ink;
            return new ResearchBookHint(
                existingNote ? "tc.research.hasnote"
                    : paper && ink ? "tc.research.getprim" : "tc.research.shortprim",
                requestable,
                List.of()
            );
        }

        // Costs are listed largest amount first, and each records whether the aspect is known and
        // the player's full pool.
        List<Cost> costs = node.research().aspects().entrySet().stream()
            .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
            .map(entry -> {
                Aspect aspect = aspects.require(entry.getKey());
                return new Cost(
                    entry.getKey(),
                    entry.getValue(),
                    knowledge.knows(aspect),
                    knowledge.poolAmount(aspect)
                );
            })
            .toList();
        // A purchase needs every aspect to be both known and fully owned, so a research with no
        // aspect costs can be purchased at once.
        boolean enough = costs.stream().allMatch(cost -> cost.known() && cost.enough());
        return new ResearchBookHint(enough ? "tc.research.purchase" : "tc.research.short", enough, costs);
    }
}

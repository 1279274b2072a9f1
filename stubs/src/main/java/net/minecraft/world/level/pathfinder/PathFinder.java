// Stand-in for Minecraft's PathFinder (host): an A* search over the nodes its evaluator hands out.
package net.minecraft.world.level.pathfinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.PathNavigationRegion;

public class PathFinder {
    private final NodeEvaluator evaluator;
    private final int maxVisitedNodes;
    private final Node[] neighbors = new Node[32];

    public PathFinder(NodeEvaluator evaluator, int maxVisitedNodes) {
        this.evaluator = evaluator;
        this.maxVisitedNodes = maxVisitedNodes;
    }

    /**
     * A complete path to the first target reached (a node within accuracy blocks, counted along
     * the axes), else a partial path to the explored node nearest a target. Null without a start.
     */
    public Path m_77427_(PathNavigationRegion region, Mob mob, Set<BlockPos> targets, float maxRange, int accuracy, float searchDepthMultiplier) { // findPath
        evaluator.m_6028_(region, mob);
        try {
            Node start = evaluator.m_7171_();
            return start == null || targets.isEmpty() ? null : search(start, targets, maxRange, accuracy, searchDepthMultiplier);
        } finally {
            evaluator.m_6802_();
        }
    }

    private Path search(Node start, Set<BlockPos> targets, float maxRange, int accuracy, float multiplier) {
        PriorityQueue<Node> open = new PriorityQueue<>(Comparator.comparingDouble(node -> node.f));
        start.g = 0.0F;
        start.f = heuristic(start, targets);
        open.add(start);
        Node best = start;
        int visited = 0;
        int limit = (int) (maxVisitedNodes * multiplier);
        while (!open.isEmpty() && visited < limit) {
            Node current = open.poll();
            if (current.closed) continue;
            current.closed = true;
            visited++;
            for (BlockPos target : targets) {
                // The search returns at the first target in range, while the game checks every
                // target at the node and marks all it reached.
                if (current.m_77288_().m_123333_(target) <= accuracy) return path(current, target, true);
            }
            // One best node is kept over all targets, while the game keeps a best node for each
            // target and builds the partial path from the one that ends nearest its own target.
            if (heuristic(current, targets) < heuristic(best, targets)) best = current;
            if (current.m_77293_(start) >= maxRange) continue;
            int count = evaluator.m_6065_(neighbors, current);
            for (int i = 0; i < count; i++) {
                Node next = neighbors[i];
                float step = current.m_77293_(next);
                float g = current.g + step + next.f_77281_;
                boolean seen = next.cameFrom != null || next == start;
                if (seen && g >= next.g || current.walkedDistance + step >= maxRange) continue;
                next.cameFrom = current;
                next.walkedDistance = current.walkedDistance + step;
                next.g = g;
                // The heuristic is weighted, as the game weights it, for speed over shortest paths.
                next.f = g + heuristic(next, targets) * 1.5F;
                open.add(next);
            }
        }
        Node end = best;
        BlockPos nearest = targets.stream().min(Comparator.comparingDouble(end::distanceTo)).orElseThrow();
        return path(end, nearest, false);
    }

    private static float heuristic(Node node, Set<BlockPos> targets) {
        float result = Float.MAX_VALUE;
        for (BlockPos target : targets) result = Math.min(result, node.distanceTo(target));
        return result;
    }

    private static Path path(Node end, BlockPos target, boolean reached) {
        List<Node> nodes = new ArrayList<>();
        for (Node node = end; node != null; node = node.cameFrom) nodes.add(node);
        Collections.reverse(nodes);
        return new Path(nodes, target, reached);
    }
}

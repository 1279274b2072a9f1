/*
 * Keeps one graph per level that links vis endpoints into trees, each child holding a single
 * parent key and each tree rooted at an endpoint whose source() is true. Endpoints join through
 * register, which picks a parent through connect, and leave through unregister, refresh or
 * pruning. Consumers pull vis through consume or drain, which walk the child-to-parent chain to
 * the source. On every 40th server count the tick handler drops dead nodes, re-checks each edge's
 * line of sight on a copy of the chunk sections, and reconnects orphaned nodes. All changes must
 * run on the level's server thread, which requireThread enforces.
 */
package vellenix.content;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.CompletableFuture;

import net.minecraft.Util;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.aspect.Aspect;

import thaumcraft.api.visnet.VisEndpoint;

/**
 * All members are static and are registered on the event bus under the mod id "thaumcraft", so the
 * graphs are shared by every caller in the process.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft")
public class VisNetwork {
    /**
     * Per-level topology; every map here is read and written only on the server thread, including
     * inside the completion callback of the async check.
     */
    private static class Graph {
        /**
         * Endpoints are held weakly, so a collected endpoint reads as null through get() and is
         * removed by the next prune.
         */
        final Map<VisEndpoint.Key, WeakReference<VisEndpoint>> nodes = new LinkedHashMap<>();
        /**
         * Maps each child key to its parent key; a node with no entry is unattached, and sources
         * never get an entry from connect.
         */
        final Map<VisEndpoint.Key, VisEndpoint.Key> parents = new LinkedHashMap<>();
        /**
         * Memo from a start key to the key of the source rootFast last found for it;
         * invalidateRoots clears it after any topology change.
         */
        final Map<VisEndpoint.Key, VisEndpoint.Key> cachedRoots = new HashMap<>();
        /**
         * Set while an async check is in flight so the next tick does not start a second one over
         * the same graph.
         */
        boolean asyncVerifying;
        /**
         * Incremented by every invalidateRoots call.
         */
        long topologyEpoch;
        VisEndpoint get(VisEndpoint.Key key) { WeakReference<VisEndpoint> ref=nodes.get(key); return ref==null?null:ref.get(); }
        void invalidateRoots(){cachedRoots.clear();topologyEpoch++;}
    }
    /**
     * Holds the endpoint points and block positions captured on the server thread, so the worker
     * never touches live endpoints.
     */
    private record EdgeSnapshot(VisEndpoint.Key childKey,VisEndpoint.Key parentKey,Vec3 from,Vec3 to,BlockPos fromPos,BlockPos toPos,boolean requiresMainThread){}
    /**
     * Chunk x, section y and chunk z, each a block coordinate shifted right by 4.
     */
    private record SectionKey(int cx,int sy,int cz){}
    /**
     * Weak keys let an unloaded Level be collected even if the unload event is missed; the event
     * removes it directly otherwise.
     */
    private static final Map<Level, Graph> GRAPHS = new WeakHashMap<>();
    private VisNetwork(){}

    /**
     * Dropping the graph here also makes any pending async callback for this level return early,
     * because its graph is no longer current.
     */
    @SubscribeEvent public static void unload(LevelEvent.Unload event){ if(event.getLevel() instanceof Level level) GRAPHS.remove(level); }

    @SubscribeEvent public static void tick(TickEvent.ServerTickEvent event){
        // Runs only in the END phase and when the server's m_129921_ value is a multiple of 40.
        if(event.phase!=TickEvent.Phase.END||event.getServer().m_129921_()%40!=0) return;
        for(ServerLevel level:event.getServer().m_129785_()){
            Graph graph=GRAPHS.get(level); if(graph==null) continue;
            pruneDead(graph);
            verifyAndConnectAsync(level,graph);
        }
    }

    // Copies the chunk sections crossed by each edge so line-of-sight can be checked off the server thread;
    // edges passing through block entities or randomly ticking blocks are re-checked on the main thread.
    private static void verifyAndConnectAsync(ServerLevel level,Graph graph){
        // Skips the whole pass, pruning aside, while the previous check has not yet reported back.
        if(graph.asyncVerifying) return;
        ArrayList<EdgeSnapshot> edges=new ArrayList<>(graph.parents.size());
        HashMap<SectionKey,PalettedContainer<BlockState>> sections=new HashMap<>();
        // A one-element array serves as a flag that the nested loops can set and test.
        boolean[] missingChunk=new boolean[1];
        for(Map.Entry<VisEndpoint.Key,VisEndpoint.Key> entry:List.copyOf(graph.parents.entrySet())){
            VisEndpoint child=graph.get(entry.getKey()), parent=graph.get(entry.getValue());
            if(!edgeMetaValid(child,parent)){detachTree(graph,entry.getKey());continue;}
            Vec3 from=child.point(), to=parent.point(); boolean dynamic=false; missingChunk[0]=false;
            // Chunk bounds come from both endpoint block coordinates shifted by 4; for example x
            // from 5 to 40 gives chunks 0 through 2, and every chunk in the box is visited, not
            // just those the line crosses.
            int minCx=Math.min(net.minecraft.core.BlockPos.m_274446_(from).m_123341_(),net.minecraft.core.BlockPos.m_274446_(to).m_123341_())>>4;
            int maxCx=Math.max(net.minecraft.core.BlockPos.m_274446_(from).m_123341_(),net.minecraft.core.BlockPos.m_274446_(to).m_123341_())>>4;
            int minCz=Math.min(net.minecraft.core.BlockPos.m_274446_(from).m_123343_(),net.minecraft.core.BlockPos.m_274446_(to).m_123343_())>>4;
            int maxCz=Math.max(net.minecraft.core.BlockPos.m_274446_(from).m_123343_(),net.minecraft.core.BlockPos.m_274446_(to).m_123343_())>>4;
            int minSy=Math.min(net.minecraft.core.BlockPos.m_274446_(from).m_123342_(),net.minecraft.core.BlockPos.m_274446_(to).m_123342_())>>4;
            int maxSy=Math.max(net.minecraft.core.BlockPos.m_274446_(from).m_123342_(),net.minecraft.core.BlockPos.m_274446_(to).m_123342_())>>4;
            for(int cx=minCx;cx<=maxCx&&!missingChunk[0];cx++)for(int cz=minCz;cz<=maxCz&&!missingChunk[0];cz++){
                // If any chunk in the box is not returned by the chunk source, the edge cannot be
                // checked and its subtree is detached below.
                LevelChunk chunk=level.m_7726_().m_7131_(cx,cz); if(chunk==null){missingChunk[0]=true;break;}
                for(int sy=minSy;sy<=maxSy;sy++){
                    // Section indices outside the chunk's range are skipped, so parts of the line
                    // above or below the world carry no blocks.
                    int idx=chunk.m_151566_(sy); if(idx<0||idx>=chunk.m_151559_()) continue;
                    LevelChunkSection sec=chunk.m_183278_(idx); if(sec.m_188008_()) continue;
                    SectionKey sk=new SectionKey(cx,sy,cz);
                    // Each section is copied at most once per pass even when several edges cross
                    // it, so all edges see the same copy.
                    PalettedContainer<BlockState>copy=sections.computeIfAbsent(sk,ignored->sec.m_63019_().m_199931_());
                    // An edge whose sections hold any state matching this predicate is marked for
                    // the main-thread check instead of the snapshot check.
                    if(!dynamic&&copy.m_63109_(s->s.m_155947_()||s.m_60734_().m_49967_()))dynamic=true;
                }
            }
            // Detaches rather than keeps the edge, so an edge into an unloaded chunk is treated as
            // broken.
            if(missingChunk[0]){detachTree(graph,entry.getKey());continue;}
            edges.add(new EdgeSnapshot(entry.getKey(),entry.getValue(),from,to,child.key().position(),parent.key().position(),dynamic));
        }
        // With no edges to check, orphans are reconnected right away and the busy flag is never
        // set.
        if(edges.isEmpty()){for(WeakReference<VisEndpoint>ref:List.copyOf(graph.nodes.values())){VisEndpoint node=ref.get();if(live(node))connect(graph,node);}return;}
        graph.asyncVerifying=true;
        // The worker only reads the snapshots and collects failing edges; it never changes the
        // graph.
        CompletableFuture.supplyAsync(()->{ArrayList<EdgeSnapshot>bad=new ArrayList<>();for(EdgeSnapshot edge:edges){if(edge.requiresMainThread())continue;if(!visibleSnapshot(edge,sections))bad.add(edge);}return bad;},Util.m_183991_())
                .whenComplete((broken,error)->level.m_7654_().execute(()->{
                    // Back on the server thread, a graph that was unloaded or replaced is left
                    // alone.
                    Graph currentGraph=GRAPHS.get(level); if(currentGraph!=graph)return; graph.asyncVerifying=false;
                    // On failure the whole graph is re-checked synchronously with live
                    // line-of-sight tests.
                    if(error!=null){clean(graph);
                    }else{
                        // An edge is detached only if the child still has the same parent, since
                        // the topology may have changed while the worker ran.
                        for(EdgeSnapshot edge:broken)if(Objects.equals(graph.parents.get(edge.childKey()),edge.parentKey()))detachTree(graph,edge.childKey());
                        // Edges marked in the snapshot pass get a full edgeValid check against the
                        // live world here.
                        for(EdgeSnapshot edge:edges)if(edge.requiresMainThread()&&Objects.equals(graph.parents.get(edge.childKey()),edge.parentKey())){VisEndpoint child=graph.get(edge.childKey()),parent=graph.get(edge.parentKey());if(!edgeValid(child,parent))detachTree(graph,edge.childKey());}
                    }
                    // Every live node is then offered to connect; nodes that still have a root
                    // return at once.
                    for(WeakReference<VisEndpoint>ref:List.copyOf(graph.nodes.values())){VisEndpoint node=ref.get();if(live(node))connect(graph,node);}
                }));
    }

    private static boolean visibleSnapshot(EdgeSnapshot edge,Map<SectionKey,PalettedContainer<BlockState>>sections){
        return BlockGetter.m_151361_(edge.from(),edge.to(),sections,(map,pos)->{
            // The blocks at both endpoints' own positions never block the line.
            if(pos.equals(edge.fromPos())||pos.equals(edge.toPos()))return null;
            PalettedContainer<BlockState>sec=map.get(new SectionKey(pos.m_123341_()>>4,pos.m_123342_()>>4,pos.m_123343_()>>4));
            // A section missing from the map, such as one skipped as empty, counts as passable.
            if(sec==null)return null;
            BlockState state=sec.m_63087_(pos.m_123341_()&15,pos.m_123342_()&15,pos.m_123343_()&15);
            if(state.m_60795_())return null;
            VoxelShape shape=state.m_60742_(EmptyBlockGetter.INSTANCE,pos,CollisionContext.m_82749_());
            return shape.m_83281_()||shape.m_83220_(edge.from(),edge.to(),pos)==null?null:Boolean.FALSE;
        },ignored->Boolean.TRUE);
    }

    /**
     * Answers every query with a fixed empty block entity, block state and fluid, giving shape
     * lookups a world-free view.
     */
    private enum EmptyBlockGetter implements BlockGetter{
        INSTANCE;
        @Override
        public BlockEntity m_7702_(BlockPos pos){
            return null;
        }

        @Override
        public BlockState m_8055_(BlockPos pos){
            return Blocks.f_50016_.m_49966_();
        }

        @Override
        public FluidState m_6425_(BlockPos pos){
            return Fluids.f_76191_.m_76145_();
        }

        @Override
        public int m_141928_(){
            return 384;
        }

        @Override
        public int m_141937_(){
            return -64;
        }
    }
    /**
     * An endpoint counts as live only with a level whose f_46443_ flag is clear, a true m_46805_
     * result for its position, and valid() true.
     */
    public static boolean live(VisEndpoint node){ return node!=null&&node.level()!=null&&!node.level().f_46443_&&node.level().m_46805_(node.key().position())&&node.valid(); }
    /**
     * Throws rather than returning, so calls from another thread or a client-side level fail
     * loudly.
     */
    private static void requireThread(VisEndpoint node){if(node.level()==null||node.level().f_46443_||node.level().m_7654_()==null||!node.level().m_7654_().m_18695_())throw new IllegalStateException("Vis endpoint changes require the owning server thread");}

    public static void register(VisEndpoint node){
        requireThread(node); if(!live(node))return;
        // Attunement -1 acts as a wildcard in edge checks; range is bounded to 1..128.
        if(node.range()<1||node.range()>128||node.attunement()<-1||node.attunement()>5)throw new IllegalArgumentException("Invalid vis endpoint range/color");
        Graph graph=GRAPHS.computeIfAbsent(node.level(),level->new Graph()); var key=node.key(); VisEndpoint previous=graph.get(key);
        // A dead endpoint left under the same key is silently replaced; only a live duplicate is
        // rejected.
        if(previous!=null&&previous!=node&&live(previous))throw new IllegalArgumentException("Duplicate live vis endpoint "+key);
        // A new object under this key first drops the old subtree so no child keeps a parent link
        // to the replaced endpoint.
        if(previous!=node){detachTree(graph,key);graph.nodes.put(key,new WeakReference<>(node));connect(graph,node);}
        else {
            // Re-registering the same object revalidates its current parent edge, including line
            // of sight, before trying to reconnect.
            var parentKey=graph.parents.get(key); if(parentKey!=null&&!edgeValid(node,graph.get(parentKey)))detachTree(graph,key);
            if(!node.source()&&rootFast(graph,node)==null)connect(graph,node);
        }
    }

    public static void unregister(VisEndpoint node){
        // Does nothing for a null level or one with f_46443_ set, and only removes the entry if it
        // is this very object.
        if(node.level()==null||node.level().f_46443_)return; requireThread(node); Graph graph=GRAPHS.get(node.level());
        if(graph==null||graph.get(node.key())!=node)return;
        detachTree(graph,node.key());graph.nodes.remove(node.key());graph.invalidateRoots();
    }

    public static void refresh(VisEndpoint node){
        requireThread(node); Graph graph=GRAPHS.get(node.level());
        // Only cuts links; the node stays registered and the next tick or register call can attach
        // it again.
        if(graph!=null&&graph.get(node.key())==node)detachTree(graph,node.key());
    }

    // Removes the parent link of the given node and of every node below it.
    private static void detachTree(Graph graph,VisEndpoint.Key key){
        // Breadth-first over children: each pass scans all parent entries for ones pointing at
        // current, so the cost grows with the tree size times the edge count.
        ArrayDeque<VisEndpoint.Key>pending=new ArrayDeque<>();
        HashSet<VisEndpoint.Key> seen=new HashSet<>(); pending.add(key); boolean mutated=false;
        while(!pending.isEmpty()){
            VisEndpoint.Key current=pending.remove(); if(!seen.add(current))continue;
            for(var edge:List.copyOf(graph.parents.entrySet()))if(edge.getValue().equals(current))pending.add(edge.getKey());
            // Each detached node is told it has no parent; a collected node is skipped.
            if(graph.parents.remove(current)!=null){mutated=true;VisEndpoint node=graph.get(current);if(node!=null)node.parentChanged(null);}
        }
        // Cached roots are cleared only if at least one link was actually removed.
        if(mutated) graph.invalidateRoots();
    }

    private static void pruneDead(Graph graph){
        // Iterates a copy because detachTree and the removal both change the maps.
        for(var key:List.copyOf(graph.nodes.keySet()))if(!live(graph.get(key))){detachTree(graph,key);graph.nodes.remove(key);graph.invalidateRoots();}
    }

    private static void clean(Graph graph){
        pruneDead(graph);
        // Checks every surviving edge, including line of sight, against the live world.
        for(var entry:List.copyOf(graph.parents.entrySet()))if(!edgeValid(graph.get(entry.getKey()),graph.get(entry.getValue())))detachTree(graph,entry.getKey());
    }

    private static boolean edgeMetaValid(VisEndpoint child,VisEndpoint parent){
        // The parent must be a relay, and both sides must accept each other through connectsTo.
        if(!live(child)||!live(parent)||!parent.relay()||child.level()!=parent.level()||!child.connectsTo(parent)||!parent.connectsTo(child))return false;
        double distance=child.point().m_82557_(parent.point());
        // Range is the child's alone and compared squared; for example range 8 allows a squared
        // distance of at most 64.
        return !child.key().equals(parent.key())&&distance<=(double)child.range()*child.range()&&(child.attunement()==-1||parent.attunement()==-1||child.attunement()==parent.attunement());
    }
    private static boolean edgeValid(VisEndpoint child,VisEndpoint parent){ return edgeMetaValid(child,parent)&&visible(child,parent); }

    // Finds the source feeding this node without line-of-sight checks, using the cached root when it is still reachable.
    private static VisEndpoint rootFast(Graph graph,VisEndpoint node){
        if(!live(node))return null; if(node.source())return node; var startKey=node.key();
        var cachedKey=graph.cachedRoots.get(startKey);
        if(cachedKey!=null){
            VisEndpoint cachedRoot=graph.get(cachedKey);
            // A cached root is trusted only after walking the path to it, at most 256 steps, and
            // checking each edge's metadata.
            if(live(cachedRoot)&&cachedRoot.source()){ VisEndpoint cur=node; int guard=0; boolean ok=true;
                // A failing edge is detached, which also clears the cache, so the full walk below
                // starts from a fresh state.
                while(cur!=cachedRoot&&guard++<256){var pk=graph.parents.get(cur.key()); VisEndpoint p=pk==null?null:graph.get(pk); if(!edgeMetaValid(cur,p)){detachTree(graph,cur.key());ok=false;break;} cur=p;}
                if(ok&&cur==cachedRoot)return cachedRoot;
            }
            graph.cachedRoots.remove(startKey);
        }
        HashSet<VisEndpoint.Key> seen=new HashSet<>();
        // The seen set ends the walk at a cycle, returning null.
        for(VisEndpoint cur=node;live(cur)&&seen.add(cur.key());){
            if(cur.source()){graph.cachedRoots.put(startKey,cur.key());return cur;}
            // A missing parent link returns null without detaching, while a bad link is cut.
            var pk=graph.parents.get(cur.key()); VisEndpoint parent=pk==null?null:graph.get(pk); if(!edgeMetaValid(cur,parent)){if(pk!=null)detachTree(graph,cur.key());return null;} cur=parent;
        } return null;
    }

    // Attaches an unrooted node to the nearest rooted relay in range, preferring sources.
    private static void connect(Graph graph,VisEndpoint child){
        // Nodes that already reach a source are left attached where they are.
        if(child.source()||rootFast(graph,child)!=null)return; VisEndpoint best=null; double score=Double.MAX_VALUE;
        Vec3 childPoint=child.point(); double maxDistSqr=(double)child.range()*child.range();
        for(WeakReference<VisEndpoint> ref:graph.nodes.values()){
            VisEndpoint candidate=ref.get(); if(candidate==null||candidate==child||!candidate.relay()||(child.attunement()!=-1&&candidate.attunement()!=-1&&child.attunement()!=candidate.attunement())||!live(candidate))continue;
            double distance=childPoint.m_82557_(candidate.point());
            if(distance>maxDistSqr)continue;
            // Sources get a bonus of twice the range from the squared distance; with range 8, a
            // source at 20 scores 4 and beats a relay at 10.
            double value=candidate.source()?distance-(double)child.range()*2:distance;
            // The costly root and line-of-sight checks run only for candidates that would improve
            // the score.
            if(value<score&&rootFast(graph,candidate)!=null&&edgeValid(child,candidate)){score=value;best=candidate;}
        }
        // Roots are invalidated because the new link may give new roots to the child's whole
        // subtree.
        if(best!=null){graph.parents.put(child.key(),best.key());graph.invalidateRoots();child.parentChanged(best);}
    }

    /**
     * Returns the parent only if the edge still passes every check, including line of sight;
     * otherwise the child's subtree is detached.
     */
    public static VisEndpoint parent(VisEndpoint child){ Graph g=GRAPHS.get(child.level()); if(g==null)return null; var pk=g.parents.get(child.key()); if(pk==null)return null; VisEndpoint parent=g.get(pk); if(!edgeValid(child,parent)){detachTree(g,child.key());return null;} return parent; }
    /**
     * Confirms the path that rootFast found with full edgeValid checks; a missing parent link
     * makes graph.get return null and fails the edge.
     */
    private static VisEndpoint checkedRoot(Graph graph,VisEndpoint leaf){ VisEndpoint source=rootFast(graph,leaf); if(source==null)return null; for(VisEndpoint node=leaf;node!=source;){ VisEndpoint parent=graph.get(graph.parents.get(node.key())); if(!edgeValid(node,parent)){detachTree(graph,node.key());return null;} node=parent; } return source; }
    public static VisEndpoint root(VisEndpoint node){ Graph graph=GRAPHS.get(node.level()); return graph==null?null:checkedRoot(graph,node); }

    /**
     * The drained amount is clamped to 0..requested, and every node from the leaf up to, but not
     * including, the source is told through consumed, for at most 256 steps.
     */
    public static int consume(VisEndpoint leaf,Aspect aspect,int requested){ if(!live(leaf)||requested<=0||!aspect.isPrimal())return 0; requireThread(leaf); Graph graph=GRAPHS.get(leaf.level()); if(graph==null)return 0; VisEndpoint source=checkedRoot(graph,leaf); if(source==null)return 0; int amount=Math.max(0,Math.min(requested,source.drain(aspect,requested))); if(amount>0){ int guard=0; for(VisEndpoint node=leaf;node!=null&&node!=source&&guard++<256;node=parent(node))node.consumed(aspect,amount);} return amount; }

    // Draws from the closest reachable relay of each distinct source network until the request is met.
    public static int drain(Level level,BlockPos consumer,Aspect aspect,int requested) {
        // Returns 0 for levels with f_46443_ set, non-primal aspects, a request of 0 or less, or a
        // false m_46805_ result for the consumer.
        if(level.f_46443_||!aspect.isPrimal()||requested<=0||!level.m_46805_(consumer))return 0; Graph graph=GRAPHS.get(level);
        if(graph==null||graph.nodes.isEmpty())return 0; Vec3 center=Vec3.m_82512_(consumer);
        Map<VisEndpoint.Key,VisEndpoint> closest=null;
        Map<VisEndpoint.Key,Double> scores=null;
        for(WeakReference<VisEndpoint> ref:graph.nodes.values()){
            VisEndpoint candidate=ref.get(); if(candidate==null||!candidate.relay())continue; int r=candidate.range();
            double distance=center.m_82557_(candidate.point());
            // Each relay's own range limits reach; a relay whose point is exactly at the
            // consumer's center is skipped.
            if(distance<=0||distance>(double)r*r||!live(candidate))continue;
            // Keeps only the closest relay per source: a relay at squared distance 4 replaces one
            // at 9 with the same root.
            VisEndpoint root=rootFast(graph,candidate); if(root==null||(scores!=null&&distance>=scores.getOrDefault(root.key(),Double.MAX_VALUE)))continue;
            // A candidate whose path fails a full check is dropped, which also detaches the
            // failing subtree.
            if(checkedRoot(graph,candidate)==null)continue;
            if(closest==null){closest=new LinkedHashMap<>(4);scores=new HashMap<>(4);}scores.put(root.key(),distance);closest.put(root.key(),candidate);
        } if(closest==null)return 0;
        // Sources are tried in the order their first candidate was found, each drawing only what
        // is still needed.
        int remaining=requested; for(VisEndpoint candidate:closest.values()){ int amount=consume(candidate,aspect,remaining); remaining-=amount; if(amount>0)candidate.consumerDrain(consumer,aspect,amount); if(remaining==0)break; }
        return requested-remaining;
    }

    /**
     * Same per-block rule as visibleSnapshot, but it reads the live level and also checks that
     * both endpoints are live and share a level.
     */
    static boolean visible(VisEndpoint source,VisEndpoint target){
        if(!live(source)||!live(target)||source.level()!=target.level())return false; Vec3 from=source.point(),to=target.point();
        return BlockGetter.m_151361_(from,to,source.level(),(world,pos)->{
            // Unlike the snapshot check, a position failing m_46805_ blocks the line.
            if(pos.equals(source.key().position())||pos.equals(target.key().position()))return null; if(!world.m_46805_(pos))return Boolean.FALSE;
            BlockState state=world.m_8055_(pos); if(state.m_60795_())return null; var shape=state.m_60742_(world,pos,CollisionContext.m_82749_());
            return shape.m_83281_()||shape.m_83220_(from,to,pos)==null?null:Boolean.FALSE;
        },ignored->Boolean.TRUE);
    }
}

/*
 * A one-shot goal that pours the essentia a mob carries into a target found by
 * GolemEssentiaTargets. m_8036_ runs on work-delay ticks and stores the target; m_8056_ fills it
 * by block entity kind. Jars take essentia directly, reservoirs through their facing side, and
 * transports through a marked face whose colour matches; any other block entity uses the generic
 * storage behind a matching marker. m_8045_ is always false, so each start does one transfer.
 */
package vellenix.content;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;

public class GolemEssentiaEmptyGoal extends Goal {

    private final GolemWorkHost host;
    /**
     * Set by m_8036_ and read by the m_8056_ that follows it.
     */
    private BlockPos target;

    public GolemEssentiaEmptyGoal(GolemWorkHost host) {
        this.host = host;
        this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Needs an essentia type and a positive amount, and runs only on ticks divisible by
        // workDelay, at least 1.
        if (!this.host.workEnabled() || this.host.essentia() == null || this.host.essentiaAmount() <= 0
                || this.host.mob().f_19797_ % Math.max(1, this.host.workDelay()) != 0)
            return false;
        this.target = GolemEssentiaTargets.find(this.host);
        return this.target != null && GolemWorkRange.reaches(this.host, this.target);
    }

    @Override
    public boolean m_8045_() {
        return false;
    }

    @Override
    public void m_8056_() {
        if (!(this.host.mob().m_9236_() instanceof ServerLevel level) || this.target == null
                || !level.m_46805_(this.target))
            return;
        this.host.mob().m_21573_().m_26573_();
        var entity = level.m_7702_(this.target);
        var remaining = this.host.essentiaAmount();
        var changed = false;
        if (entity instanceof EssentiaJarBlockEntity jar) {
            // A jar always counts as changed, even if it took nothing; it returns the amount left
            // over.
            remaining = jar.addToContainer(this.host.essentia(), remaining);
            changed = true;
        } else if (entity instanceof EssentiaReservoirBlockEntity reservoir) {
            // Reservoirs are filled only on their own facing side, and only if accepts() allows
            // it.
            if (GolemEssentiaTargets.accepts(this.host, reservoir, reservoir.facing())) {
                var added = reservoir.addEssentia(this.host.essentia(), remaining, reservoir.facing());
                if (added > 0) {
                    remaining -= added;
                    changed = true;
                }
            }
        } else if (entity instanceof EssentiaTransport transport) {
            // Colour -1 lists faces of every marker on the target; each face also needs a marker
            // there whose colour passes the filter and accepts() for that face, and the first face
            // that takes anything ends the loop.
            for (var face : this.host.markers().faces(this.target, level.m_46472_().m_135782_(), (byte) -1)) {
                if (this.host.markers().inDimension(level.m_46472_().m_135782_()).stream().noneMatch(marker -> marker
                        .pos().equals(this.target) && marker.face() == face
                        && GolemEssentiaFilters.matches(this.host, this.host.essentia(), marker.color()))
                        || !GolemEssentiaTargets.accepts(this.host, transport, face))
                    continue;
                var added = transport.addEssentia(this.host.essentia(), remaining, face);
                if (added > 0) {
                    remaining -= added;
                    changed = true;
                    break;
                }
            }
        }
        // Other block entities are filled through the generic essentia storage of a matching marked face.
        if (!(entity instanceof EssentiaTransport) && !(entity instanceof EssentiaJarBlockEntity)) {
            for (var marker : this.host.markers().inDimension(level.m_46472_().m_135782_())) {
                if (!marker.pos().equals(this.target)
                        || !GolemEssentiaFilters.matches(this.host, this.host.essentia(), marker.color()))
                    continue;
                var storage = GolemEssentiaAccess.at(level, this.target, marker.face(), true);
                if (storage == null)
                    continue;
                // Real insert; the first matching marker whose storage takes anything ends the
                // loop.
                var added = storage.insert(this.host.essentia(), remaining, false);
                if (added > 0) {
                    remaining -= added;
                    changed = true;
                    break;
                }
            }
        }
        if (changed) {
            // An amount of 0 clears the type as well; e.g. 10 carried and 10 added leaves null
            // with 0.
            this.host.essentia(remaining == 0 ? null : this.host.essentia(), remaining);
            // Pitch is 1.0 plus the difference of two random draws times 0.3.
            level.m_6269_(null, this.host.mob(), SoundEvents.f_11918_, SoundSource.NEUTRAL, 0.2F, 1.0F + (level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.3F);
            // Re-sends the target's unchanged state with flag 2.
            level.m_7260_(this.target, level.m_8055_(this.target), level.m_8055_(this.target), 2);
        }
    }
}

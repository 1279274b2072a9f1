// Stand-in for Forge's ICondition (host): a data condition, tested against the reload's context.
package net.minecraftforge.common.crafting.conditions;

public interface ICondition {
    boolean test(IContext context);

    /** What a condition may look at; the stand-in's conditions need nothing beyond the loaded mods and registries. */
    interface IContext {
        IContext EMPTY = new IContext() {};
        /** Handed out where tags are not bound yet. */
        IContext TAGS_INVALID = new IContext() {};
    }
}

/*
 * Holds one flag per sync input and a started flag, so the build is triggered at most once per
 * complete set of inputs. The expected order is reset at a transfer's first frame, one call per
 * arriving input, a check of ready(), then start() when the build is launched.
 */
package vellenix.aspect.sync;

/**
 * When the client may build its aspect calculation: once it holds all three inputs of one sync,
 * the server's aspect files (resources), its recipes and its tags. Forge sends a sync's aspect
 * data before that sync's recipes and tags, so the reset at a transfer's first frame clears all
 * three and each then arrives anew. Used on the client thread only.
 */
public final class AspectPreparationGate {
    private boolean resources;
    private boolean recipes;
    private boolean tags;
    private boolean started;

    /**
     * Clears started too, so a build begun for the previous sync never blocks the next.
     */
    public void reset() { resources = recipes = tags = started = false; }

    /** Each input arriving after start() opens the gate again, so the calculation is redone with it. */
    public void resources() { resources = true; started = false; }
    public void recipes() { recipes = true; started = false; }
    public void tags() { tags = true; started = false; }

    public boolean inputsReady() { return resources && recipes && tags; }

    /** True once per set of inputs: start() closes it until an input arrives or a reset. */
    public boolean ready() { return inputsReady() && !started; }

    public void start() { started = true; }
}

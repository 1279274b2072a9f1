/*
 * Holds the server's inference caps and the two functions that move aspect amounts between the
 * game range and a wider summing range. server reads the config, or the spec defaults, and maximum
 * picks the ceiling in force. expand maps an amount into the wider space and compress maps a sum
 * back, so expand then compress returns the original amount.
 */
package vellenix.aspect.recipe;

import net.minecraftforge.common.ForgeConfigSpec;

import vellenix.config.TCConfig;

/**
 * Caps for generated aspects. With scaling, amounts up to softLimit stay linear and the range from
 * there to hardLimit maps exponentially onto softLimit..expandedLimit, so large recipe trees sum
 * in the expanded space and compress back without every rich item sitting at the cap.
 */
public record InferenceLimits(int types, int amountLimit, boolean scaling, int softLimit, int hardLimit,
        int expandedLimit) {
    /**
     * Datapack reloads call this before Forge loads the server config on the first server start;
     * the spec defaults stand in until then.
     */
    public static InferenceLimits server() {
        var config = TCConfig.SERVER;
        return new InferenceLimits(value(config.inferredAspectTypeLimit), value(config.inferredAspectAmountLimit),
                value(config.inferredAspectScaling), value(config.inferredAspectSoftLimit),
                value(config.inferredAspectHardLimit), value(config.inferredAspectBeforeScaling));
    }

    private static <T> T value(ForgeConfigSpec.ConfigValue<T> option) {
        return TCConfig.SERVER_SPEC.isLoaded() ? option.get() : option.getDefault();
    }

    /** Scaling supersedes the plain amount limit; its compressed ceiling is hardLimit. */
    public int maximum() { return scaling ? hardLimit : amountLimit; }

    /**
     * g: linear to softLimit, then softLimit * (expandedLimit / softLimit)^t with t going 0..1 over
     * softLimit..hardLimit. Rounded up so that compress(expand(n)) gives n back.
     */
    public long expand(int amount) {
        // Negative amounts become 0, and anything above hardLimit is treated as hardLimit before
        // mapping.
        int clamped = Math.max(0, Math.min(amount, hardLimit));
        if (clamped <= softLimit) return clamped;
        // With softLimit 64, hardLimit 128 and expandedLimit 256, amount 96 gives t = 0.5 and 64 *
        // 4^0.5 = 128. Amount 128 gives t = 1 and 256.
        double t = (double) (clamped - softLimit) / (hardLimit - softLimit);
        return Math.min(expandedLimit, (long) Math.ceil(softLimit * Math.pow((double) expandedLimit / softLimit, t)));
    }

    /** f, the inverse of expand, floored and kept within 0..hardLimit. */
    public int compress(double amount) {
        // The negated test also sends NaN to 0, which a plain amount <= 0 test would let through.
        if (!(amount > 0)) return 0;
        if (amount <= softLimit) return (int) amount;
        if (amount >= expandedLimit) return hardLimit;
        // The same example backwards: 128 gives t = log 2 / log 4 = 0.5, so 64 + 0.5 * 64 = 96.
        double t = Math.log(amount / softLimit) / Math.log((double) expandedLimit / softLimit);
        // The epsilon absorbs rounding in log so that an exact expand(n) does not floor to n - 1.
        return Math.min(hardLimit, (int) Math.floor(softLimit + t * (hardLimit - softLimit) + 1e-9));
    }
}

package vellenix.aspect;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Mutable aspect to amount bag, in the order aspects were first added. */
public class AspectAmounts {
    private final Map<Aspect, Integer> amounts = new LinkedHashMap<>();

    /** Adds to the amount already held. */
    public AspectAmounts add(Aspect aspect, int amount) {
        amounts.merge(aspect, amount, Integer::sum);
        return this;
    }

    public Map<Aspect, Integer> view() { return Collections.unmodifiableMap(amounts); }
}

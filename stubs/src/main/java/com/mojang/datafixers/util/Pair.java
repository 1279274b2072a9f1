// Stand-in for DataFixerUpper's Pair (host): two values.
package com.mojang.datafixers.util;

public record Pair<F, S>(F first, S second) {
}

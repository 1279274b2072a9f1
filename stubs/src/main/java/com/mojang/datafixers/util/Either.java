// Stand-in for DataFixerUpper's Either (not served): one value of two possible types, with the members this mod calls.
package com.mojang.datafixers.util;

import java.util.Optional;

public final class Either<L, R> {
    private final L left;
    private final R right;

    private Either(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public static <L, R> Either<L, R> left(L value) { return new Either<>(java.util.Objects.requireNonNull(value), null); }
    public static <L, R> Either<L, R> right(R value) { return new Either<>(null, java.util.Objects.requireNonNull(value)); }

    /** Host side: the tooltip renderer reads the left side when present. */
    public Optional<L> left() { return Optional.ofNullable(left); }

    public <T> T map(java.util.function.Function<? super L, ? extends T> leftMap, java.util.function.Function<? super R, ? extends T> rightMap) {
        return left != null ? leftMap.apply(left) : rightMap.apply(right);
    }

    public Either<L, R> ifLeft(java.util.function.Consumer<? super L> consumer) {
        if (left != null) consumer.accept(left);
        return this;
    }

    public Either<L, R> ifRight(java.util.function.Consumer<? super R> consumer) {
        if (right != null) consumer.accept(right);
        return this;
    }

    @Override public String toString() { return left != null ? "Left[" + left + "]" : "Right[" + right + "]"; }
}

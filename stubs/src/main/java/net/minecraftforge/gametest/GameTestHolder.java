// Stand-in for Forge's @GameTestHolder (host): a class whose @GameTest methods Forge registers when game tests are enabled for its namespace.
package net.minecraftforge.gametest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface GameTestHolder {
    /** The namespace of the class's structure templates. */
    String value() default "minecraft";
}

// Stand-in for Minecraft's @GameTest (host): marks a static test method taking a GameTestHelper; the template is the structure it runs in.
package net.minecraft.gametest.framework;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface GameTest {
    /**
     * The game's batch, required and other attributes are absent here.
     */
    String template() default "";
    /** A test that has neither passed nor failed after this many ticks fails. */
    int timeoutTicks() default 100;
}

// Stand-in for Minecraft's GameTestRegistry (host): the game tests the loader found, each with its name, structure template and time limit.
package net.minecraft.gametest.framework;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

public final class GameTestRegistry {
    private static final List<TestFunction> TESTS = new ArrayList<>();

    private GameTestRegistry() {}

    /** A registered test: its name is the class's and the method's lower-case names, dot-joined. */
    public record TestFunction(String name, ResourceLocation template, int timeoutTicks, Method method) {
        /** Host side: runs the test's body; what the method throws comes out unwrapped (checked exceptions wrapped once). */
        public void invoke(GameTestHelper helper) {
            try {
                method.invoke(null, helper);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException runtime) throw runtime;
                if (e.getCause() instanceof Error error) throw error;
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Host side, as Forge does when game tests are on: a @GameTestHolder class whose namespace is
     * enabled (the system property forge.enabledGameTestNamespaces, comma-separated; unset or empty
     * enables every namespace) has its static @GameTest methods registered. The template is
     * namespace:template, with the class's lower-case name and a dot before it unless
     * @PrefixGameTestTemplate(false) is on the method or the class.
     */
    public static void register(Class<?> type) {
        GameTestHolder holder = type.getAnnotation(GameTestHolder.class);
        if (holder == null || !enabled(holder.value())) return;
        String className = type.getSimpleName().toLowerCase(Locale.ROOT);
        for (Method method : type.getDeclaredMethods()) {
            GameTest test = method.getAnnotation(GameTest.class);
            if (test == null || !Modifier.isStatic(method.getModifiers())) continue;
            String methodName = method.getName().toLowerCase(Locale.ROOT);
            PrefixGameTestTemplate prefix = method.isAnnotationPresent(PrefixGameTestTemplate.class)
                    ? method.getAnnotation(PrefixGameTestTemplate.class) : type.getAnnotation(PrefixGameTestTemplate.class);
            String template = test.template().isEmpty() ? methodName : test.template();
            if (prefix == null || prefix.value()) template = className + "." + template;
            method.setAccessible(true);
            // Only name, template and timeout are kept; the game's test functions also carry
            // batch, rotation, setup ticks and the required flag.
            TESTS.add(new TestFunction(className + "." + methodName, new ResourceLocation(holder.value(), template), test.timeoutTicks(), method));
        }
        TESTS.sort(Comparator.comparing(TestFunction::name));
    }

    private static boolean enabled(String namespace) {
        Set<String> namespaces = Arrays.stream(System.getProperty("forge.enabledGameTestNamespaces", "").split(","))
                .map(String::strip).filter(name -> !name.isEmpty()).collect(Collectors.toSet());
        return namespaces.isEmpty() || namespaces.contains(namespace);
    }

    /** Host side: every registered test, by name. */
    public static List<TestFunction> all() { return List.copyOf(TESTS); }
}

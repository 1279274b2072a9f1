/*
 * Looks up Iris's API once, when the class loads, keeping its instance and two query methods. Each
 * query invokes one method and reads its boolean. Any failed lookup or call answers false, so
 * callers fall back to vanilla drawing.
 */
package vellenix.client;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;

/** Whether an Iris shader pack is drawing the world, asked through Iris's public API by reflection. */
final class ShaderPackShaders {
    /** Null when Iris is absent or its API differs; then no shader pack is ever in use. */
    private static final Api API = api();

    private ShaderPackShaders() {}

    /** A shader pack is in use, so particles and effects go through its pipeline rather than the vanilla one. */
    static boolean particlesInUse() {
        return ask(API == null ? null : API.shaderPackInUse());
    }

    /** Iris is drawing the shadow map, where magic effects must not be queued. */
    static boolean shadowPass() {
        return ask(API == null ? null : API.shadowPass());
    }

    private static boolean ask(Method question) {
        if (question == null) return false;
        try {
            // A null result fails the unboxing and is caught below, so it also answers false.
            return (Boolean) question.invoke(API.instance());
        } catch (ReflectiveOperationException | RuntimeException failure) {
            // Logged at debug level only; the caller just sees false.
            LogUtils.getLogger().debug("Iris shader pack state is unavailable", failure);
            return false;
        }
    }

    private record Api(Object instance, Method shaderPackInUse, Method shadowPass) {}

    /** A missing Iris API class means Iris is not installed and stays silent. */
    private static Api api() {
        try {
            Class<?> type = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Object instance = type.getMethod("getInstance").invoke(null);
            return new Api(instance, type.getMethod("isShaderPackInUse"), type.getMethod("isRenderingShadowPass"));
        } catch (ClassNotFoundException absent) {
            // Iris not being installed is the ordinary case, so nothing is logged.
            return null;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError incompatible) {
            // Runs only at class load, so an incompatible Iris is warned about once.
            LogUtils.getLogger().warn("Unknown Iris API; magic effects are drawn as without shader packs", incompatible);
            return null;
        }
    }
}

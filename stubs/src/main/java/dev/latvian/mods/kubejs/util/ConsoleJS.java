// Stand-in for KubeJS's ConsoleJS (host): a script type's log; the errors and warnings are kept, as KubeJS keeps them for its error screen.
package dev.latvian.mods.kubejs.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsoleJS {
    public static final ConsoleJS STARTUP = new ConsoleJS("startup");
    public static final ConsoleJS SERVER = new ConsoleJS("server");

    public final List<String> errors = new CopyOnWriteArrayList<>();
    public final List<String> warnings = new CopyOnWriteArrayList<>();
    private final Logger logger;

    public ConsoleJS(String name) {
        logger = LoggerFactory.getLogger("KubeJS " + name);
    }

    public void error(String message, Throwable error) {
        errors.add(error == null ? message : message + ": " + error);
        logger.error(message, error);
    }

    public void warn(String message) {
        warnings.add(message);
        logger.warn(message);
    }
}

// Stand-in for KubeJS Rhino's Context (host): the context a script runs in; here the script is Java code standing in for a script file.
package dev.latvian.mods.rhino;

public class Context {
    /** The script object (a script body or one of its listeners) whose code runs in this context. */
    private final Object script;

    public Context(Object script) {
        this.script = script;
    }

    /**
     * The source file of the innermost frame of the script's own code, with its line in
     * linep[0], or null when none of its code is on the stack. The script's code is its top-level
     * class and everything nested in it, so a lambda listener resolves to the line it runs.
     */
    public static String getSourcePositionFromStack(Context cx, int[] linep) {
        String owner = cx.script.getClass().getName();
        if (owner.indexOf('$') >= 0) owner = owner.substring(0, owner.indexOf('$'));
        for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
            String name = frame.getClassName();
            if ((name.equals(owner) || name.startsWith(owner + "$")) && frame.getFileName() != null && frame.getLineNumber() > 0) {
                linep[0] = frame.getLineNumber();
                return frame.getFileName();
            }
        }
        return null;
    }
}

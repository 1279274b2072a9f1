// Stand-in for Brigadier's CommandSyntaxException (not served): input the dispatcher cannot run.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message, null, false, false); }
}

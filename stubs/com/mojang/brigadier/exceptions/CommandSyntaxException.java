// Stand-in for Brigadier's CommandSyntaxException: unknown input or a failed argument, with a readable message.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}

// Stand-in for Brigadier's CommandDispatcher: holds the registered trees and runs typed input word by word.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /**
     * Returns nothing in this stub, unlike Brigadier, whose register returns the built literal
     * node.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Literal children are tried before arguments; a node whose requirement fails is unknown to the source. */
    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        ArgumentBuilder<S, ?> node = root;
        for (String word : input.trim().split(" +")) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException failure = null;
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (child.getRequirement().test(source) && child instanceof LiteralArgumentBuilder<?> literal
                        && literal.getLiteral().equals(word)) {
                    next = child;
                    break;
                }
            }
            for (ArgumentBuilder<S, ?> child : node.getArguments()) {
                if (next != null) break;
                if (child.getRequirement().test(source) && child instanceof RequiredArgumentBuilder<?, ?> argument) {
                    try {
                        // Each argument takes exactly one word here; Brigadier argument types read
                        // from a reader and can span several words.
                        context.putArgument(argument.getName(), argument.getType().parse(word));
                        next = child;
                    } catch (CommandSyntaxException exception) {
                        failure = exception;
                    }
                }
            }
            if (next == null) {
                throw failure != null ? failure : new CommandSyntaxException("Unknown or incomplete command at '" + word + "': " + input);
            }
            node = next;
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(context);
    }
}

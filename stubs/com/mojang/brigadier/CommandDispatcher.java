// Stand-in for Brigadier's CommandDispatcher: a command tree, and lines run through it.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /** Adds a top-level literal; one already registered under the same name is merged with it. */
    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    /** Parses the line word by word from the root and runs the command of the node it ends on. */
    public int execute(String line, S source) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        Map<String, Object> arguments = new HashMap<>();
        int position = 0;
        while (position < line.length()) {
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> child : node.getChildren()) {
                int end = child.parse(line, position, arguments);
                if (end >= 0) {
                    next = child;
                    position = end + 1; // past the space after the word
                    break;
                }
            }
            if (next == null) {
                break;
            }
            node = next;
        }
        if (position < line.length() || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + line);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }
}

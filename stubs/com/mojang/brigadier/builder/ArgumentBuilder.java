// Stand-in for Brigadier's ArgumentBuilder; here each builder is also its node of the command tree.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    protected final String name;
    private final Map<String, ArgumentBuilder<S, ?>> children = new LinkedHashMap<>();
    private Command<S> command;

    protected ArgumentBuilder(String name) {
        this.name = name;
    }

    /** Adds a child node; a child of the same name is merged into the one already there. */
    @SuppressWarnings("unchecked")
    public T then(ArgumentBuilder<S, ?> child) {
        ArgumentBuilder<S, ?> existing = children.putIfAbsent(child.name, child);
        if (existing != null && existing != child) {
            if (child.command != null) {
                existing.command = child.command;
            }
            child.children.values().forEach(existing::then);
        }
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T executes(Command<S> command) {
        this.command = command;
        return (T) this;
    }

    public Collection<ArgumentBuilder<S, ?>> getChildren() {
        return children.values();
    }

    public Command<S> getCommand() {
        return command;
    }

    /**
     * Matches this node at position in line: returns the end of what it takes, or -1 when it
     * does not match; a parsed argument goes into arguments under its name.
     */
    public abstract int parse(String line, int position, Map<String, Object> arguments)
            throws CommandSyntaxException;

    /** The end of the word that starts at position. */
    protected static int wordEnd(String line, int position) {
        int space = line.indexOf(' ', position);
        return space < 0 ? line.length() : space;
    }
}

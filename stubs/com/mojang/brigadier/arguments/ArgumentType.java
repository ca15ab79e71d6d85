// Stand-in for Brigadier's ArgumentType: turns the text of an argument into its value.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String text) throws CommandSyntaxException;

    /** A greedy type takes the rest of the line instead of one word. */
    default boolean isGreedy() {
        return false;
    }
}

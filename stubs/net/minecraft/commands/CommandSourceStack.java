// Stand-in for Minecraft's CommandSourceStack: prints command feedback.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

import java.io.PrintStream;
import java.util.function.Supplier;

public class CommandSourceStack {
    private final PrintStream out;

    public CommandSourceStack(PrintStream out) {
        this.out = out;
    }

    /** Sends command feedback. */
    public void m_288197_(Supplier<Component> feedback, boolean broadcastToOps) {
        out.println(feedback.get().getString());
    }
}

// Stand-in for Minecraft's ServerPlayer: prints what it is sent as "[NAME] text".
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;

import java.io.PrintStream;

public class ServerPlayer {
    private final String name;
    private final PrintStream out;

    public ServerPlayer(String name, PrintStream out) {
        this.name = name;
        this.out = out;
    }

    /** The player's name. */
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    /** Sends a system message. */
    public void m_213846_(Component message) {
        out.println("[" + name + "] " + message.getString());
    }
}

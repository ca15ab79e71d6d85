// Stand-in for Minecraft's ServerLevel: the overworld of its server.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;

public class ServerLevel {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    /** The dimension key. */
    public String m_46472_() {
        return "minecraft:overworld";
    }

    /** The server. */
    public MinecraftServer m_7654_() {
        return server;
    }
}

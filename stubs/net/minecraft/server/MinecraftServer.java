// Stand-in for Minecraft's MinecraftServer.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.WorldData;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private final WorldData worldData;
    private final PlayerList playerList = new PlayerList();

    public MinecraftServer(String worldName) {
        worldData = new WorldData(worldName);
    }

    /** The overworld. */
    public ServerLevel m_129783_() {
        return overworld;
    }

    /** The level of a dimension key, or null. */
    public ServerLevel m_129880_(String dimension) {
        return overworld.m_46472_().equals(dimension) ? overworld : null;
    }

    /** The world data. */
    public WorldData m_129910_() {
        return worldData;
    }

    /** Runs a task between console lines, as the server thread does. */
    public synchronized void execute(Runnable task) {
        task.run();
    }

    /** The player list. */
    public PlayerList m_6846_() {
        return playerList;
    }
}

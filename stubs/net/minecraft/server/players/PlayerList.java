// Stand-in for Minecraft's PlayerList: the online players.
package net.minecraft.server.players;

import net.minecraft.server.level.ServerPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayerList {
    // The broadcast timer reads it while the console adds and removes players.
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    /** The online players. */
    public List<ServerPlayer> m_11314_() {
        return players;
    }
}

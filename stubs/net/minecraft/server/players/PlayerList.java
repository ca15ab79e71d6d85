// Stand-in for Minecraft's PlayerList: the online players.
package net.minecraft.server.players;

import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;

public class PlayerList {
    private final List<ServerPlayer> players = new ArrayList<>();

    /** The online players. */
    public List<ServerPlayer> m_11314_() {
        return players;
    }
}

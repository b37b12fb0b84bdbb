/*
 * Keeps two per-player flags, dupe-alert opt-in and hidden state, in a static list that every
 * constructed instance joins and that is searched by UUID string.
 */
package me.zenrorel.itemscore.data;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;

public class PlayerData {

    /**
     * Nothing in this class removes entries, so a record stays in the list once it is created.
     */
    private static List<PlayerData> playerDataList = new ArrayList<>();
    private Player player;
    private boolean sendDupeAlerts = true;
    private boolean hidden = false;

    public PlayerData(Player player, boolean sendDupeAlerts) {
        this.player = player;
        this.sendDupeAlerts = sendDupeAlerts;
        // There is no duplicate check: constructing twice for one player adds two entries, and
        // getByUUID returns the earlier one.
        playerDataList.add(this);
    }

    /**
     * Linear scan comparing UUID strings case-insensitively; returns null when the player has no
     * record.
     */
    public static PlayerData getByUUID(String uuid) {
        for (PlayerData data : playerDataList) {
            if (data.getPlayer().getUniqueId().toString().equalsIgnoreCase(uuid)) {
                return data;
            }
        }
        return null;
    }

    public Player getPlayer() {
        return player;
    }

    public boolean isSendDupeAlerts() {
        return sendDupeAlerts;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setSendDupeAlerts(boolean sendDupeAlerts) {
        this.sendDupeAlerts = sendDupeAlerts;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}

// Stand-in for Vault's economy: a balance for each player, kept while the server runs.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;

public class Economy {
    private final Map<UUID, Double> balances = new HashMap<>();

    public boolean has(OfflinePlayer player, double amount) {
        return getBalance(player) >= amount;
    }

    public double getBalance(OfflinePlayer player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    /**
     * Vault's withdrawPlayer returns an EconomyResponse; this one returns false when the balance
     * is short.
     */
    public boolean withdrawPlayer(OfflinePlayer player, double amount) {
        if (!has(player, amount)) {
            return false;
        }
        balances.put(player.getUniqueId(), getBalance(player) - amount);
        return true;
    }

    public boolean depositPlayer(OfflinePlayer player, double amount) {
        balances.merge(player.getUniqueId(), amount, Double::sum);
        return true;
    }
}

// Stand-in for a plugin command declared in plugin.yml: it hands each use to its executor.
package org.bukkit.command;

public class Command {
    private final String name;
    private CommandExecutor executor;

    public Command(String name) {
        this.name = name;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public boolean execute(CommandSender sender, String[] args) {
        // The label is always the command's name; Bukkit passes the alias typed.
        return executor.onCommand(sender, this, name, args);
    }
}

/*
 * Handles the /motd command, with alias /messageoftheday, which prints help or reloads config.yml
 * and the message list. Players need the motd.command permission; any other sender, such as the
 * console, skips that check.
 */
package de.calbera.messageoftheday.commands;

import de.calbera.messageoftheday.MessageOfTheDay;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class motdCommand extends Command {


    private final MessageOfTheDay instance;

    public motdCommand(MessageOfTheDay instance) {
        // Passing null as the permission leaves the check to execute, where only player senders
        // are tested.
        super("motd", null, "messageoftheday");
        this.instance = instance;
    }


    @Override
    public void execute(CommandSender sender, String[] args) {

        if (sender instanceof ProxiedPlayer) {
            ProxiedPlayer proxiedPlayer = (ProxiedPlayer) sender;
            if (!proxiedPlayer.hasPermission("motd.command")) {

                proxiedPlayer.sendMessage(TextComponent.fromLegacyText(instance.getMessage().getNO_PERMISSIONS()));
                return;
            }

        }

        // Exactly one argument is accepted, so no arguments and two arguments both get the usage
        // hint.
        if (args.length != 1) {
            sender.sendMessage(TextComponent.fromLegacyText(instance.getMessage().getPREFIX() + "§cPlease use §8/§cmotd help"));
            return;
        }

        if (args.length == 1) {
            String argument = args[0];
            switch (argument.toLowerCase()) {
                case "help":
                    sender.sendMessage(TextComponent.fromLegacyText(instance.getMessage().getPREFIX() + "§8/§7motd help §8- §7Shows you this help message" + "\n" +
                            instance.getMessage().getPREFIX() + "§8/§7motd reload §8- §7Reloads the Plugin "));
                    return;
                case "reload":
                    // The order matters: the file is re-read first so that loadMessageOfTheDays
                    // builds the list from the new values. If the read fails, the previous
                    // configuration is kept and the list is rebuilt from it.
                    instance.getConfigManager().initConfiguration();
                    instance.getProxyPingListener().loadMessageOfTheDays();

                    sender.sendMessage(TextComponent.fromLegacyText(instance.getMessage().getPREFIX() + "§aSuccessfully reloaded the Plugin"));
                    return;

            }
        }

        // Reached only for an unrecognised single argument, for example /motd foo.
        sender.sendMessage(TextComponent.fromLegacyText(instance.getMessage().getPREFIX() + "§cPlease use §8/§cmotd help"));

    }
}

/*
 * Keeps a list of server-list messages built from config.yml and answers each proxy ping with a
 * random entry, with %online% and %max% filled in. The load and pick methods both synchronize on
 * this listener, so a reload that clears and refills the list never interleaves with a ping
 * reading it.
 */
package de.calbera.messageoftheday.listener;

import de.calbera.messageoftheday.MessageOfTheDay;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.event.EventHandler;

public class ProxyPingListener implements Listener {

    private final MessageOfTheDay instance;

    private final List<String> messageOfTheDayList;

    public ProxyPingListener(MessageOfTheDay instance) {
        this.instance = instance;
        this.messageOfTheDayList = new ArrayList<>();
    }

    //Load all Messages
    public synchronized void loadMessageOfTheDays() {
        messageOfTheDayList.clear();

        // Entries are read from consecutive keys MessageOfTheDay.1, MessageOfTheDay.2 and so on,
        // and the scan stops at the first number whose LineOne is missing. With entries 1, 2 and 4
        // present, only 1 and 2 are loaded.
        int i = 1;
        do {
            if (instance.getConfigManager().getConfiguration().get("MessageOfTheDay." + i + ".LineOne") != null) {
                String lineOne = instance.getConfigManager().getConfiguration().getString("MessageOfTheDay." + i + ".LineOne");
                String lineTwo = instance.getConfigManager().getConfiguration().getString("MessageOfTheDay." + i + ".LineTwo");
                i++;

                // The newline makes the two lines the two rows of the description, and &-codes
                // become § colour codes.
                messageOfTheDayList.add(ChatColor.translateAlternateColorCodes('&', lineOne + "\n" + lineTwo));
            }
        } while (instance.getConfigManager().getConfiguration().get("MessageOfTheDay." + i + ".LineOne") != null);

    }


    @EventHandler
    public void onProxyPingListener(ProxyPingEvent event) {
        ServerPing serverPing = event.getResponse();

        serverPing.setDescriptionComponent(new TextComponent(TextComponent.fromLegacyText(replaceVariables())));
        event.setResponse(serverPing);
    }

    private synchronized String replaceVariables() {
        String message = messageOfTheDayList.get(new Random().nextInt(messageOfTheDayList.size()));

        // Placeholders are replaced on each ping, so the counts are current rather than fixed at
        // load time.
        message = message.replace("%online%", Integer.toString(instance.getProxy().getPlayers().size()));
        message = message.replace("%max%", Integer.toString(instance.getProxy().getConfig().getPlayerLimit()));

        return message;
    }
}

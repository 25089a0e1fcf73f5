/*
 * Bootstraps a BungeeCord proxy plugin that replaces the server-list description with a randomly
 * chosen two-line message from config.yml. On enable it loads the configuration, builds the fixed
 * chat strings and fills the listener's message list, then registers the ping listener and the
 * motd command. The command and the listener reach those objects again through this class's
 * getters.
 */
package de.calbera.messageoftheday;

import de.calbera.messageoftheday.commands.motdCommand;
import de.calbera.messageoftheday.listener.ProxyPingListener;
import de.calbera.messageoftheday.utils.ConfigManager;
import de.calbera.messageoftheday.utils.Messages;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;

public class MessageOfTheDay extends Plugin {

    //Instances >>
    private static MessageOfTheDay instance;

    private ConfigManager configManager;
    private Messages message;

    private ProxyPingListener proxyPingListener;

    public MessageOfTheDay() {
        // Set during construction, so getInstance already works before onEnable runs.
        instance = this;
    }

    @Override
    public void onEnable() {
        //Init Configs >>
        configManager = new ConfigManager(this);
        // This must run before the listener loads messages, because loadMessageOfTheDays reads
        // this configuration through getConfigManager.
        configManager.initConfiguration();

        //Init Messages >>
        message = new Messages();

        //Init ProxyPingListener
        proxyPingListener = new ProxyPingListener(this);
        proxyPingListener.loadMessageOfTheDays();

        //Event Handler
        registerListener();

        //Register Commands >>
        registerCommands();
    }

    //Commands >>
    public void registerCommands() {
        PluginManager pluginManager = getProxy().getPluginManager();
        pluginManager.registerCommand(this, new motdCommand(this));
    }

    //Listener >>
    public void registerListener() {
        PluginManager pluginManager = getProxy().getPluginManager();
        pluginManager.registerListener(this, proxyPingListener);
    }


    //Instance
    public static MessageOfTheDay getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public Messages getMessage() {
        return message;
    }

    //MessageOfTheDayListener
    public ProxyPingListener getProxyPingListener() {
        return proxyPingListener;
    }
}

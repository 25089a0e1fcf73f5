/*
 * Owns the plugin's config.yml. On construction it makes sure the data folder and the file exist,
 * copying the default bundled in the plugin jar when the file is absent. initConfiguration parses
 * the file into the in-memory Configuration that getConfiguration hands out, and saveConfiguration
 * writes that object back. Each I/O failure is logged as a warning and not rethrown.
 */
package de.calbera.messageoftheday.utils;

import com.google.common.io.ByteStreams;

import de.calbera.messageoftheday.MessageOfTheDay;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class ConfigManager {

    //Instance
    private final MessageOfTheDay instance;

    //Creating 'config.yml' File
    private final File configFile;

    //'config.yml' Configuration
    private Configuration configuration = new Configuration();

    public ConfigManager(MessageOfTheDay instance) {
        this.instance = instance;

        // The folder must exist before the file inside it can be created.
        if (!this.instance.getDataFolder().exists()) {
            this.instance.getDataFolder().mkdir();
        }

        configFile = new File(instance.getDataFolder(), "config.yml");
        initFile();
    }

    //Create 'config.yml' File
    private void initFile() {
        // An existing file is left untouched, so manual edits survive restarts.
        if (!configFile.exists()) {
            try {
                configFile.createNewFile();
                // The empty file created above is filled with the bundled default, and
                // try-with-resources closes both streams even if the copy fails.
                try (InputStream inputStream = getResourceAsStream("config.yml");
                     OutputStream outputStream = new FileOutputStream(configFile)) {

                    ByteStreams.copy(inputStream, outputStream);
                }
            } catch (Exception exception) {
                instance.getLogger().log(Level.WARNING, "Could not create 'config.yml' File", exception);
            }
        }
    }

    //Load Configuration from 'config.yml' File
    public void initConfiguration() {
        try {
            // On failure the previous configuration stays in place; before the first success
            // getConfiguration returns an empty configuration.
            configuration = ConfigurationProvider.getProvider(YamlConfiguration.class).load(configFile);
        } catch (Exception exception) {
            instance.getLogger().log(Level.WARNING, "Could not initialize configuration", exception);
        }
    }

    private final InputStream getResourceAsStream(String name) {
        // Uses the plugin's class loader, so the name is looked up inside the plugin jar.
        return instance.getClass().getClassLoader().getResourceAsStream(name);
    }


    //Save Configuration to 'config.yml' File
    public void saveConfiguration() {
        try {
            // Writes the in-memory configuration, including any changes made through
            // getConfiguration since the last load.
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(configuration, configFile);
        } catch (Exception exception) {
            instance.getLogger().log(Level.WARNING, "Could not save configuration", exception);
        }
    }

    //Return Configuration from 'config.yml' File
    public Configuration getConfiguration() {
        return configuration;
    }
}

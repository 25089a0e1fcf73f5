// Stand-in for the BungeeCord proxy, which no registry serves: it does the proxy's part and no more.
// It loads the plug-in jars of a plugins folder through the API's real PluginManager, then reads lines
// from standard input until it ends: "ping", "join NAME [PERMISSION ...]", "as NAME COMMAND ..." or a
// console command. What the plug-in answers is printed as legacy text; the proxy's log goes to stderr.

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.Favicon;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ServerPing;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.ProxyPingEvent;
import net.md_5.bungee.api.plugin.PluginManager;

public class StandInProxy {

    private static final PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

    // Arguments: PLUGINS_FOLDER PLAYER_LIMIT
    public static void main(String[] args) throws Exception {
        File pluginsFolder = new File(args[0]);
        int playerLimit = Integer.parseInt(args[1]);
        Map<String, ProxiedPlayer> players = new LinkedHashMap<>();

        ProxyServer proxy = mock(ProxyServer.class);
        ProxyConfig config = mock(ProxyConfig.class);
        when(proxy.getLogger()).thenReturn(Logger.getLogger("StandInProxy"));
        PluginManager pluginManager = new PluginManager(proxy);
        when(proxy.getPluginManager()).thenReturn(pluginManager);
        when(proxy.getPluginsFolder()).thenReturn(pluginsFolder);
        when(proxy.getPlayers()).thenAnswer(invocation -> players.values());
        when(proxy.getConfig()).thenReturn(config);
        when(config.getPlayerLimit()).thenReturn(playerLimit);
        ProxyServer.setInstance(proxy);

        pluginManager.detectPlugins(pluginsFolder);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();

        CommandSender console = sender(CommandSender.class, "CONSOLE", new HashSet<>());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split(" +", 3);
            if (words[0].equals("ping")) {
                ServerPing response = new ServerPing(new ServerPing.Protocol("StandInProxy", 0),
                        new ServerPing.Players(playerLimit, players.size(), null), new TextComponent(""), (Favicon) null);
                // A proxy answers the ping in the event's callback, once every listener is done.
                pluginManager.callEvent(new ProxyPingEvent(null, response,
                        (event, error) -> out.println(event.getResponse().getDescriptionComponent().toLegacyText())));
            } else if (words[0].equals("join") && words.length > 1) {
                String[] permissions = line.trim().split(" +");
                players.put(words[1], sender(ProxiedPlayer.class, words[1],
                        new HashSet<>(Arrays.asList(permissions).subList(2, permissions.length))));
            } else if (words[0].equals("as") && words.length > 2) {
                dispatch(pluginManager, players.get(words[1]), words[2]);
            } else if (!words[0].isEmpty()) {
                dispatch(pluginManager, console, line.trim());
            }
        }
    }

    private static void dispatch(PluginManager pluginManager, CommandSender sender, String commandLine) {
        if (!pluginManager.dispatchCommand(sender, commandLine)) {
            out.println("Unknown command: " + commandLine);
        }
    }

    // A console or player that holds the given permissions and prints what it is sent.
    private static <T extends CommandSender> T sender(Class<T> type, String name, Set<String> permissions) {
        T sender = mock(type);
        when(sender.getName()).thenReturn(name);
        when(sender.hasPermission(anyString())).thenAnswer(invocation -> permissions.contains(invocation.getArgument(0)));
        doAnswer(invocation -> {
            out.println(BaseComponent.toLegacyText((BaseComponent[]) invocation.getRawArguments()[0]));
            return null;
        }).when(sender).sendMessage(any(BaseComponent[].class));
        return sender;
    }
}

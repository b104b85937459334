/*
 * Stand-in for the BungeeCord proxy, which no registry serves: no network, no game servers. It loads
 * plug-in jars with the API's PluginManager, keeps players on servers, runs what they type and prints
 * what they receive, with the command a click runs.
 */
package standin;

import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.mock;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.mockito.invocation.InvocationOnMock;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.ServerSwitchEvent;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy {

	public final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
	public final PluginManager pluginManager;
	public final CommandSender console = mock(CommandSender.class, a -> receive("console", a));
	private final Map<String, ServerInfo> servers = new LinkedHashMap<>();
	private final Logger logger = Logger.getLogger("StandInProxy");
	// runAsync, the one call the plug-in makes, runs the task at once
	private final TaskScheduler scheduler = mock(TaskScheduler.class, t -> { t.<Runnable>getArgument(1).run(); return null; });
	private final ProxyConfig config = mock(ProxyConfig.class);
	private final PrintStream out;

	/** The API allows one proxy in a JVM. */
	public StandInProxy(File pluginsFolder, PrintStream out) {
		this.out = out;
		ProxyServer proxy = mock(ProxyServer.class, this::answer);
		ProxyServer.setInstance(proxy);
		pluginManager = new PluginManager(proxy);
		pluginManager.detectPlugins(pluginsFolder);
		pluginManager.loadPlugins();
		pluginManager.enablePlugins();
	}

	/**
	 * Any other ProxyServer method returns Mockito's default, such as null, false or an empty
	 * collection, instead of doing what BungeeCord does.
	 */
	private Object answer(InvocationOnMock a) throws Throwable {
		switch (a.getMethod().getName()) {
			case "getLogger": return logger;
			case "getPluginManager": return pluginManager;
			case "getScheduler": return scheduler;
			case "getPlayers": return players.values();
			case "getServers": return servers;
			case "getServerInfo": return servers.get(a.getArgument(0));
			case "getConsole": return console;
			case "getConfig": return config;
			default: return RETURNS_DEFAULTS.answer(a);
		}
	}

	/** A line: "join <player> <server> [permission…]", "quit <player>", "<player> <text>" or "console /<command>". */
	public void input(String line) {
		String[] words = line.split(" ");
		if (words[0].equals("join")) {
			join(words[1], words[2], List.of(words).subList(3, words.length));
		} else if (words[0].equals("quit")) {
			pluginManager.callEvent(new PlayerDisconnectEvent(players.remove(words[1])));
		} else if (line.startsWith("/", words[0].length() + 1)) {
			pluginManager.dispatchCommand(words[0].equals("console") ? console : players.get(words[0]), line.substring(words[0].length() + 2));
		}
	}

	private void join(String name, String serverName, List<String> permissions) {
		ServerInfo[] at = { servers.computeIfAbsent(serverName, n -> mock(ServerInfo.class, a -> n)) };
		Server server = mock(Server.class, a -> at[0]);
		players.put(name, mock(ProxiedPlayer.class, a -> {
			switch (a.getMethod().getName()) {
				case "getName": case "getDisplayName": return name;
				// Only the words given at join count, and no PermissionCheckEvent is fired, unlike
				// BungeeCord, which fires it so plug-ins can decide.
				case "hasPermission": return permissions.contains(a.getArgument(0));
				case "getServer": return server;
				// The switch takes effect at once and fires only ServerSwitchEvent; BungeeCord
				// fires ServerConnectEvent first and switches only when the target server accepts
				// the player.
				case "connect":
					ServerInfo from = at[0];
					at[0] = a.getArgument(0);
					if (from != at[0]) pluginManager.callEvent(new ServerSwitchEvent((ProxiedPlayer) a.getMock(), from));
					return null;
				case "sendMessage": return receive(name, a);
				default: return RETURNS_DEFAULTS.answer(a);
			}
		}));
	}

	private Object receive(String name, InvocationOnMock a) {
		Object message = a.getArgument(0);
		out.println(name + " <- " + (message instanceof BaseComponent c ? c.toLegacyText() + clicks(c) : message));
		return null;
	}

	private static String clicks(BaseComponent c) {
		String s = c.getClickEvent() == null ? "" : " [click: " + c.getClickEvent().getValue() + "]";
		if (c.getExtra() != null) {
			for (BaseComponent extra : c.getExtra()) {
				s += clicks(extra);
			}
		}
		return s;
	}

	/** Loads the plug-ins of the folder args[0] and runs standard input, line by line, then disables them. */
	public static void main(String[] args) throws Exception {
		StandInProxy proxy = new StandInProxy(new File(args[0]), new PrintStream(System.out, true, StandardCharsets.UTF_8));
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			proxy.input(line);
		}
		for (Plugin plugin : proxy.pluginManager.getPlugins()) {
			plugin.onDisable();
		}
	}
}

/*
 * Plugin entry point: on enable it registers the Galrevan command and itself as event listener. It
 * keeps the player-to-server map that the command fills after a broadcast, and removes a player's
 * entry on every server switch or disconnect, so one announcement is allowed per player per server
 * stay.
 */
package de.Galrevan;

import java.util.concurrent.ConcurrentHashMap;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.event.PlayerDisconnectEvent;
import net.md_5.bungee.api.event.ServerSwitchEvent;
import net.md_5.bungee.api.plugin.Listener;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.event.EventHandler;

public class Main extends Plugin implements Listener {

	public static String prefix = "§6Galrevan §8| ";
	/**
	 * Written from the command's async task and cleared from event handlers, hence a concurrent
	 * map; values are server names as the proxy reports them.
	 */
	public static ConcurrentHashMap<ProxiedPlayer, String> Galrevan = new ConcurrentHashMap<>();
	public static Main instance;
	// Where the avatars are read: <avatarUrl><player name>/8.png
	public static String avatarUrl = System.getProperty("galrevan.avatar", "https://minotar.net/avatar/");

	public void onDisable() {
		// After disabling, getInstance returns null until the next onEnable.
		instance = null;
	}

	
	public void onEnable() {
		instance = this;
		this.getProxy().getPluginManager().registerCommand(this, new GalreVanCMD("Galrevan"));
		this.getProxy().getPluginManager().registerListener(this, this);
	}

	@EventHandler
	public void onSwitch(ServerSwitchEvent event) {
		Galrevan.remove(event.getPlayer());
	}

	@EventHandler
	public void onDisconnect(PlayerDisconnectEvent event) {
		Galrevan.remove(event.getPlayer());
	}

	public static Main getInstance() {
		return instance;
	}
}

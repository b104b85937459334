package de.Galrevan;

import java.util.HashMap;

import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Plugin;

public class Main extends Plugin {

	public static String prefix = "§6Galrevan §8| ";
	/**
	 * Maps each player to the server they announced; it is static and shared across command runs.
	 */
	public static HashMap<ProxiedPlayer, String> Galrevan = new HashMap<>();
	public static Main instance;
	// Where the avatars are read: <avatarUrl><player name>/8.png
	public static String avatarUrl = System.getProperty("galrevan.avatar", "https://minotar.net/avatar/");

	public void onDisable() {
		// Cleared on disable so getInstance returns null once the plugin is off.
		instance = null;
	}

	
	public void onEnable() {
		instance = this;
		this.getProxy().getPluginManager().registerCommand(this, new GalreVanCMD("Galrevan"));
	}

	public static Main getInstance() {
		return instance;
	}
}

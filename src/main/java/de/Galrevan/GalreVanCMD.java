/*
 * Handles the Galrevan command for players only: with no arguments it sends every online player
 * the sender's avatar, built as text lines, plus a clickable line naming the sender's current
 * server. With one argument it connects the sender to the named server. Main.Galrevan links the
 * two paths: a broadcast records player to server name, and a teleport goes only to a server that
 * some recorded player still holds. Both paths run in one scheduler task, and Main's switch and
 * disconnect handlers remove a player's entry, which allows a new broadcast.
 */
package de.Galrevan;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.imageio.ImageIO;

import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class GalreVanCMD extends Command {

	public GalreVanCMD(String name) {
		super(name);
	}

	@Override
	public void execute(CommandSender sender, String[] args) {
		if (!(sender instanceof ProxiedPlayer)) {
			sender.sendMessage(Main.prefix + "§eDu musst ein Spieler sein");
			return;
		}
		ProxiedPlayer player = (ProxiedPlayer) sender;
		String prefix = Main.prefix;
		// The work runs as a proxy scheduler task, so execute returns before the avatar is read or
		// any message is sent.
		ProxyServer.getInstance().getScheduler().runAsync(Main.getInstance(), new Runnable() {
			@Override
			public void run() {

				if(args.length == 0) {
					// The permission check applies only to the broadcast; the one-argument
					// teleport needs no permission here.
					if (!player.hasPermission("Galrevan")) {
						player.sendMessage(Main.prefix + "§5Keine Rechte");
						return;
					}
					if ((!player.getServer().getInfo().getName().contains("Lobby"))) {
						if (Main.Galrevan.containsKey(player)) {
							if (Main.Galrevan.get(player).equalsIgnoreCase(player.getServer().getInfo().getName()))
								;
						}	
						// A player with an entry already gets no new broadcast, until he switches
						// server or leaves.
						if (!Main.Galrevan.containsKey(player)) {

                            // The avatar URL is built and read again for each online player, so
                            // with three players online the image is fetched three times.
                            for (ProxiedPlayer online : ProxyServer.getInstance().getPlayers()) {

                                URL url = null;
                                try {
                                    url = new URL(Main.avatarUrl + player.getName() + "/8.png");
                                } catch (MalformedURLException ex) {
                                    ex.printStackTrace();
                                }
                                ImageMessage imageMessage = null;
                                try {
                                    imageMessage = new ImageMessage(ImageIO.read(url), 8, ImageChar.BLOCK.getChar());
                                } catch (IOException e) {
                                    player.sendMessage(Main.prefix + "§cDein Avatar konnte nicht geladen werden!");
                                    // This return leaves run, not just the loop: players not yet
                                    // reached get nothing, and no entry is put in Main.Galrevan,
                                    // so the sender may try again.
                                    return;
                                }
                                // Rows count from 1: row 4 gets only the clickable text, row 5
                                // only the status text, and every other row gets the bare line
                                // alone.
                                int row = 1;
                                for (String line : imageMessage.getLines()) {
                                    if ((row != 4) && (row != 5)) {
                                        online.sendMessage(line);
                                    }
                                    if (row == 5) {
                                        online.sendMessage(line + " " + player.getDisplayName() + " §aspielt §caktuell §6" + player.getServer().getInfo().getName() + "§7 .");
                                    }
                                    if (row == 4) {
                                        TextComponent linesComponent = new TextComponent(line + " ");
                                        TextComponent joinString = new TextComponent("§3Du hast denn §cServer §abetreten!");
                                        // Hover shows the server name; clicking makes the clicking
                                        // player run "/Galrevan <server>", which reaches the
                                        // one-argument branch below.
                                        joinString.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT, new ComponentBuilder("§8=> §e" + player.getServer().getInfo().getName()).create()));
                                        joinString.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/Galrevan " + player.getServer().getInfo().getName()));
                                        linesComponent.addExtra(joinString);
                                        online.sendMessage(linesComponent);
                                    }

                                    row++;
                                }
                            }
                            Main.Galrevan.put(player, player.getServer().getInfo().getName());
                        }

						
					}	else {
						player.sendMessage(Main.prefix + "§4Du darfst es nicht in der §6Lobby §4verwenden!");
					}
					return;
				
				}
				
				/**
				 * Teleport zu einem Server mit den Namen des Galrevan's
				 */
				if (args.length == 1) {
					// Becomes true only when args[0] matches a registered server name ignoring
					// case and does not contain "Lobby" as written; an unknown or Lobby name ends
					// with no reply.
					boolean found = false;

					for(String server : ProxyServer.getInstance().getServers().keySet()) {
						if(args[0].equalsIgnoreCase(server)) {
							if (!args[0].contains("Lobby")) {
								found = true;
							}
						}
					}
					if(found) {
						found = false;

						// Only a server still recorded for some announcing player counts, and the
						// stored name is used for the lookup, so "survival" typed for a stored
						// "Survival" connects to "Survival".
						for(String server : Main.Galrevan.values()) {
							if (args[0].equalsIgnoreCase(server)) {
								player.connect(ProxyServer.getInstance().getServerInfo(server));
								player.sendMessage(Main.prefix + "§6... §7Bitte Warten sie werden in kürze §ateleportiert! §7zu §e" + server);

								found = true;
								break;
							}
						}
						// The server exists, but every player who announced it has switched server
						// or disconnected, so its entry is gone.
						if (!found) {
							player.sendMessage(Main.prefix + "§cDer Spieler dieses Galrevan's §3hat denn Server bereits verlassen!");
						}
					}
					return;
				}
				// Reached only with two or more arguments.
				player.sendMessage(Main.prefix + "§cDer Befehl existiert net!");

			}
		});
		

	}

}

package de.Galrevan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ProxyServer;
import standin.StandInProxy;

/** The plug-in, loaded from its jar by the stand-in proxy; players and servers are new in each test. */
class GalrevanTest {

	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	static StandInProxy proxy;

	@BeforeAll
	static void load(@TempDir Path dir) throws IOException {
		BufferedImage face = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		// Only pixel (0,0) is not black, so the first glyph of the first row carries 0x123456 and
		// the other 63 stay black, as the announce test expects.
		face.setRGB(0, 0, 0x123456);
		for (String name : List.of("Anna", "Dora")) {
			Files.createDirectories(dir.resolve(name));
			ImageIO.write(face, "png", dir.resolve(name + "/8.png").toFile());
		}
		// Set before the proxy is built, because the constructor enables the plug-in at once.
		System.setProperty("galrevan.avatar", dir.toUri().toString());
		Path classes = Path.of("target/classes");
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(dir.resolve("Galrevan.jar")));
				Stream<Path> files = Files.walk(classes)) {
			// The stream is turned into an Iterable through its iterator so the loop body may
			// throw the IOException of the jar writes.
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				// Relativizing keeps package paths and puts plugin.yml at the jar root, where
				// detectPlugins looks for it.
				jar.putNextEntry(new JarEntry(classes.relativize(file).toString()));
				jar.write(Files.readAllBytes(file));
			}
		}
		proxy = new StandInProxy(dir.toFile(), new PrintStream(printed, true, StandardCharsets.UTF_8));
	}

	/** Returns the messages that these input lines bring, "<receiver> <- <text>". */
	static List<String> run(String... input) {
		// Without the reset, output of earlier batches and tests would be returned too.
		printed.reset();
		for (String line : input) {
			proxy.input(line);
		}
		return printed.toString(StandardCharsets.UTF_8).lines().toList();
	}

	@Test
	void loadsFromPluginYmlAndRegistersTheCommand() {
		assertEquals("de.Galrevan.Main", proxy.pluginManager.getPlugin("Galrevan").getDescription().getMain());
		assertTrue(proxy.pluginManager.isExecutableCommand("Galrevan", proxy.console));
	}

	@Test
	void announcesTheAvatarToEveryOnlinePlayerOnce() {
		// Eight glyphs per row match the 8x8 avatar at one glyph per pixel.
		String black = ChatColor.of(Color.BLACK) + "█", row = black.repeat(8);
		// Keeps only Ben's lines; substring(7) drops the "Ben <- " prefix.
		List<String> toBen = run("join Anna Survival Galrevan", "join Ben Survival", "Anna /Galrevan").stream()
				.filter(line -> line.startsWith("Ben <- ")).map(line -> line.substring(7)).toList();
		// The fourth and fifth rows carry text after the avatar, the fourth with a click that runs
		// /Galrevan Survival.
		assertEquals(List.of(ChatColor.of(new Color(0x123456)) + "█" + black.repeat(7), row, row,
				"§f" + row + " §f§3Du hast denn §cServer §abetreten! [click: /Galrevan Survival]",
				row + " Anna §aspielt §caktuell §6Survival§7 .", row, row, row), toBen);
		// A second command by Anna brings no message to anyone.
		assertEquals(List.of(), run("Anna /Galrevan"));
		// Gus has the permission but no avatar file.
		assertEquals(List.of("Gus <- §6Galrevan §8| §cDein Avatar konnte nicht geladen werden!"), run("join Gus Survival Galrevan", "Gus /Galrevan"));
	}

	@Test
	void refusesTheConsolePlayersWithoutPermissionAndLobbies() {
		assertEquals(List.of("console <- §6Galrevan §8| §eDu musst ein Spieler sein",
				"Carl <- §6Galrevan §8| §5Keine Rechte",
				"Lea <- §6Galrevan §8| §4Du darfst es nicht in der §6Lobby §4verwenden!"),
				run("join Carl Survival", "join Lea Lobby-2 Galrevan", "console /Galrevan", "Carl /Galrevan", "Lea /Galrevan"));
	}

	@Test
	void followsTheClickToAnAnnouncedServerOnly() {
		List<String> left = List.of("Emil <- §6Galrevan §8| §cDer Spieler dieses Galrevan's §3hat denn Server bereits verlassen!");
		String click = run("join Dora Nether Galrevan", "join Emil Farm", "Dora /Galrevan").stream()
				.filter(line -> line.startsWith("Emil <- ") && line.contains("[click: ")).findFirst().get()
				.replaceAll(".*\\[click: (.*)]", "$1");
		// The click text is run as Emil's own line, so it is dispatched like a typed command.
		assertEquals(List.of("Emil <- §6Galrevan §8| §6... §7Bitte Warten sie werden in kürze §ateleportiert! §7zu §eNether"),
				run("Emil " + click));
		assertEquals("Nether", proxy.players.get("Emil").getServer().getInfo().getName());
		// Dora announced from Nether, so asking for farm is refused.
		assertEquals(left, run("Emil /Galrevan farm"));
		proxy.players.get("Dora").connect(ProxyServer.getInstance().getServerInfo("Farm"));
		// Dora now stands on Farm, so Nether is refused though it was announced.
		assertEquals(left, run("Emil /Galrevan Nether"));
		run("Dora /Galrevan", "quit Dora");
		// Dora announced again from Farm and then quit, so Farm is refused too.
		assertEquals(left, run("Emil /Galrevan Farm"));
	}

	@Test
	void refusesTwoArguments() {
		assertEquals(List.of("Finn <- §6Galrevan §8| §cDer Befehl existiert net!"), run("join Finn Survival", "Finn /Galrevan a b"));
	}
}

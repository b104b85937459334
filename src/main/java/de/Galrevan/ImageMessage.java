package de.Galrevan;

import java.awt.Color;
import java.awt.image.BufferedImage;

import net.md_5.bungee.api.ChatColor;

/**
 * Draws an image as chat lines, one glyph per pixel in that pixel's colour.
 */
public class ImageMessage {

	private String[] lines;

	public ImageMessage(BufferedImage image, int height, char imgChar) {
		// Keeps the aspect ratio with integer division: a 16x8 image at height 4 gives width 8.
		int width = image.getWidth() * height / image.getHeight();
		lines = new String[height];
		for (int y = 0; y < height; y++) {
			StringBuilder line = new StringBuilder();
			for (int x = 0; x < width; x++) {
				// Nearest-pixel sampling; both indices stay below the image size.
				line.append(ChatColor.of(new Color(image.getRGB(x * image.getWidth() / width, y * image.getHeight() / height)))).append(imgChar);
			}
			lines[y] = line.toString();
		}
	}

	public String[] getLines() {
		return lines;
	}
}

package com.org.netgear;

import java.awt.Color;
import java.awt.Font;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Texts, images, fonts and colours of the user interface. Texts come from the strings bundle on
 * the class path, images from the class path.
 */
public final class NResource {

	public static final Color SKY_BLUE = new Color(0, 151, 215);

	private static final Font TEXT_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 13);

	public static final Font BOLD_FONT = TEXT_FONT.deriveFont(Font.BOLD);

	private static final ResourceBundle STRINGS = ResourceBundle.getBundle("strings");

	private NResource() {
	}

	/**
	 * The text stored under key, or the key itself when the bundle has no such entry.
	 */
	public static String getString(String key) {
		try {
			return STRINGS.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public static ImageIcon getImageIcon(String path) {
		return new ImageIcon(NResource.class.getResource("/" + path));
	}

	public static Icon getIcon(String path, String description) {
		return new ImageIcon(NResource.class.getResource("/" + path), description);
	}

	public static Font getNETGEARFont() {
		return TEXT_FONT;
	}

	public static boolean isMac() {
		return System.getProperty("os.name", "").startsWith("Mac");
	}

	/**
	 * A readable size, such as "512 B", "3.0 KB" or "1.4 MB".
	 */
	public static String convertFileSize(int bytes) {
		if (bytes < 1024)
			return bytes + " B";
		if (bytes < 1024 * 1024)
			return String.format("%.1f KB", bytes / 1024.0);
		if (bytes < 1024 * 1024 * 1024)
			return String.format("%.1f MB", bytes / (1024.0 * 1024));
		return String.format("%.1f GB", bytes / (1024.0 * 1024 * 1024));
	}
}

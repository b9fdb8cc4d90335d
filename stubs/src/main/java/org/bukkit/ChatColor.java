// Stand-in for the Bukkit API: chat colour codes, written as the section sign and a code character.
package org.bukkit;

public enum ChatColor {
	GREEN('a'), RED('c');

	public static final char COLOR_CHAR = '\u00A7';
	private final char code;

	ChatColor(char code) { this.code = code; }

	@Override
	public String toString() { return new String(new char[] {COLOR_CHAR, code}); }

	// Turns altColorChar followed by a colour or format code (0-9, a-f, k-o, r, x) into the section sign and that code.
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		char[] chars = textToTranslate.toCharArray();
		for (int i = 0; i < chars.length - 1; i++) {
			if (chars[i] == altColorChar && "0123456789abcdefklmnorx".indexOf(Character.toLowerCase(chars[i + 1])) >= 0) {
				chars[i] = COLOR_CHAR;
				chars[i + 1] = Character.toLowerCase(chars[i + 1]);
			}
		}
		return new String(chars);
	}
}

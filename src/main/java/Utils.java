/*
 * Turns bundled UTF-8 text resources into arrays: readText loads a file, parseStrings walks it
 * line by line to collect one section's values, and the typed parsers convert that result.
 * extractSection, splitLines and wrapText instead cut free text into lines that fit a pixel width
 * in font. It also holds byte-list helpers that return new arrays, a lookup in a transition table,
 * and helpers that draw numbers from digit images and outlined text.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Data-file parsing, list helpers and the drawing of digits and outlined text.
 *
 * A data file holds sections: a line "name:", one "id=value" line per entry, then a line "end".
 * Values are read in order; the separator picks where the value starts on its line.
 */
public final class Utils {
	public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/** Pitch of list rows. */
	public static final int lineHeight = font.getHeight();

	public static String readText(String path) {
		StringBuffer text = new StringBuffer();
		try {
			InputStream in = Utils.class.getResourceAsStream(path);
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			char[] buffer = new char[1024];
			int n;
			// Reads in 1024-character chunks until read reports the end; on an IOException,
			// whatever was read so far is returned, possibly empty.
			while ((n = reader.read(buffer)) > 0) {
				text.append(buffer, 0, n);
			}
			reader.close();
		} catch (IOException e) {
			System.out.println(new StringBuffer().append("readText ").append(path).append(": ").append(e).toString());
		}
		return text.toString();
	}

	/**
	 * The text after sep on each line of the section, or null when the section is missing.
	 */
	public static String[] parseStrings(String text, String name, String end, String sep) {
		Vector values = null;
		int start = 0;
		while (start < text.length()) {
			int stop = text.indexOf('\n', start);
			if (stop < 0) {
				stop = text.length();
			}
			// Trimming strips a trailing \r and indentation, so the header must equal name as a
			// whole trimmed line.
			String line = text.substring(start, stop).trim();
			start = stop + 1;
			if (values == null) {
				if (line.equals(name)) {
					values = new Vector();
				}
			} else if (line.equals(end)) {
				break;
			} else if (line.length() > 0) {
				// The value is what follows the first sep, trimmed: "3 = 铁剑" with sep "=" gives
				// "铁剑".
				values.addElement(line.substring(line.indexOf(sep) + sep.length()).trim());
			}
		}
		if (values == null) {
			return null;
		}
		String[] result = new String[values.size()];
		values.copyInto(result);
		return result;
	}

	/**
	 * The first field of each value, up to fieldSep.
	 */
	public static String[] parseStringFields(String text, String name, String end, String sep, String fieldSep) {
		String[] values = parseStrings(text, name, end, sep);
		for (int i = 0; (values != null) && (i < values.length); i++) {
			// A value without fieldSep is kept whole; "铁剑,150" with "," gives "铁剑".
			if (values[i].indexOf(fieldSep) >= 0) {
				values[i] = values[i].substring(0, values[i].indexOf(fieldSep));
			}
		}
		return values;
	}

	public static byte[] parseBytes(String text, String name, String end, String sep) {
		String[] values = parseStrings(text, name, end, sep);
		if (values == null) {
			return null;
		}
		byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			// parseInt throws on a non-number; the cast keeps the low 8 bits, so 200 becomes -56.
			result[i] = (byte) Integer.parseInt(values[i]);
		}
		return result;
	}

	public static short[] parseShorts(String text, String name, String end, String sep) {
		String[] values = parseStrings(text, name, end, sep);
		if (values == null) {
			return null;
		}
		short[] result = new short[values.length];
		for (int i = 0; i < values.length; i++) {
			// The cast keeps the low 16 bits, so 40000 becomes -25536.
			result[i] = (short) Integer.parseInt(values[i]);
		}
		return result;
	}

	/**
	 * One row per line, its comma-separated values; an empty value gives a null row.
	 */
	public static byte[][] parseByteTable(String text, String name, String end, String sep) {
		String[] values = parseStrings(text, name, end, sep);
		if (values == null) {
			return null;
		}
		byte[][] rows = new byte[values.length][];
		for (int i = 0; i < values.length; i++) {
			ByteListBuilder builder = new ByteListBuilder();
			int start = 0;
			while (start < values[i].length()) {
				int stop = values[i].indexOf(',', start);
				if (stop < 0) {
					stop = values[i].length();
				}
				// Each piece is trimmed, so "1, 2,3" gives {1,2,3}; a trailing comma ends the
				// loop, so "1,2," gives {1,2}.
				builder.add((byte) Integer.parseInt(values[i].substring(start, stop).trim()));
				start = stop + 1;
			}
			rows[i] = values[i].length() == 0 ? null : builder.toArray();
		}
		return rows;
	}

	/**
	 * The text between the start marker's line and the end marker, or null when start is missing.
	 */
	public static String extractSection(String text, String start, String end) {
		int from = text.indexOf(start);
		if (from < 0) {
			return null;
		}
		// The start marker may sit anywhere on its line; the section begins on the following line.
		from = text.indexOf('\n', from) + 1;
		int to = text.indexOf(end, from);
		if (to < 0) {
			to = text.length();
		}
		String section = text.substring(from, to);
		// Only \r\n pairs are stripped, so a section ending in a bare \n keeps it.
		while (section.endsWith("\r\n")) {
			section = section.substring(0, section.length() - 2);
		}
		return section;
	}

	/**
	 * Splits on sep, then wraps each piece to width.
	 */
	public static String[] splitLines(String text, String sep, int width) {
		Vector lines = new Vector();
		int start = 0;
		// The <= lets a text ending in sep give a final empty piece: "a|b|" with "|" gives a, b
		// and an empty line; a null text gives an empty array.
		while ((text != null) && (start <= text.length())) {
			int stop = text.indexOf(sep, start);
			if (stop < 0) {
				stop = text.length();
			}
			String[] wrapped = wrapText(text.substring(start, stop), width);
			for (int i = 0; i < wrapped.length; i++) {
				lines.addElement(wrapped[i]);
			}
			start = stop + sep.length();
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Breaks text into lines no wider than width in the font; an empty text gives one empty line.
	 */
	public static String[] wrapText(String text, int width) {
		Vector lines = new Vector();
		int start = 0;
		for (int i = 1; i <= text.length(); i++) {
			// The window from start to i grows one character at a time; once it is wider than
			// width, the line ends before the newest character, which starts the next line. If
			// three characters fit, "abcde" gives "abc" and "de". The i > start + 1 test keeps a
			// single character wider than width on a line of its own instead of producing an empty
			// line.
			if ((i > start + 1) && (font.substringWidth(text, start, i - start) > width)) {
				lines.addElement(text.substring(start, i - 1));
				start = i - 1;
			}
		}
		lines.addElement(text.substring(start));
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static boolean contains(byte[] values, byte value) {
		for (int i = 0; (values != null) && (i < values.length); i++) {
			if (values[i] == value) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A copy with value added at the end; values may be null.
	 */
	public static byte[] append(byte[] values, byte value) {
		// Always a new array one element longer; null counts as empty, so append(null, 25) gives
		// {25}.
		int length = values == null ? 0 : values.length;
		byte[] result = new byte[length + 1];
		if (values != null) {
			System.arraycopy(values, 0, result, 0, length);
		}
		result[length] = value;
		return result;
	}

	/**
	 * A copy without the first occurrence of value; null when nothing is left.
	 */
	public static byte[] remove(byte[] values, byte value) {
		ByteListBuilder builder = new ByteListBuilder();
		boolean removed = false;
		for (int i = 0; (values != null) && (i < values.length); i++) {
			if (!removed && (values[i] == value)) {
				removed = true;
			} else {
				builder.add(values[i]);
			}
		}
		byte[] result = builder.toArray();
		// Only the first match is dropped: removing 2 from {2,4,2} gives {4,2}. An empty result
		// comes back as null, so callers test for null rather than length 0.
		return result.length == 0 ? null : result;
	}

	/**
	 * The state that the row { from state, key, to state } gives, or 0 when no row matches.
	 */
	public static byte findTransition(byte[][] transitions, byte state, int key) {
		for (int i = 0; (transitions != null) && (i < transitions.length); i++) {
			// The first matching row wins; because 0 signals no match, a row whose target state is
			// 0 cannot be told apart from a miss.
			if ((transitions[i][0] == state) && (transitions[i][1] == key)) {
				return transitions[i][2];
			}
		}
		return 0;
	}

	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			System.out.println(new StringBuffer().append("loadImage ").append(path).append(": ").append(e).toString());
			return null;
		}
	}

	/**
	 * The left edge of a number drawn with the anchor; digit frames 0 to 9, frame 10 the minus.
	 */
	private static int numberLeft(String digits, int x, int width, int anchor) {
		if ((anchor & Graphics.RIGHT) != 0) {
			// Only RIGHT moves the start; any other anchor draws from x. The value -12 at width 8,
			// right-anchored at 100, starts at 100 - 3 × 8 = 76.
			return x - digits.length() * width;
		}
		return x;
	}

	private static int frameOf(char c) {
		return c == '-' ? 10 : c - '0';
	}

	public static void drawNumber(Graphics graphics, int value, int x, int y, Image[] frames, int width, int anchor) {
		String digits = String.valueOf(value);
		int left = numberLeft(digits, x, width, anchor);
		for (int i = 0; i < digits.length(); i++) {
			// Each digit is drawn TOP|LEFT, so y is always the top edge whatever the anchor;
			// frames needs index 10 for a negative value.
			graphics.drawImage(frames[frameOf(digits.charAt(i))], left + i * width, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	public static void drawNumberStrip(Graphics graphics, int value, int x, int y, Image strip, int width, int height, int anchor) {
		String digits = String.valueOf(value);
		int left = numberLeft(digits, x, width, anchor);
		for (int i = 0; i < digits.length(); i++) {
			// The strip holds the frames side by side: digit 7 at width 8 is cut from x 56, and
			// transform 0 draws it unrotated.
			graphics.drawRegion(strip, frameOf(digits.charAt(i)) * width, 0, width, height, 0, left + i * width, y,
					Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * The text in color over a one-pixel outline in outlineColor.
	 */
	public static void drawOutlinedString(Graphics graphics, String text, int x, int y, int color, int outlineColor, int anchor) {
		graphics.setColor(outlineColor);
		graphics.drawString(text, x - 1, y, anchor);
		graphics.drawString(text, x + 1, y, anchor);
		graphics.drawString(text, x, y - 1, anchor);
		graphics.drawString(text, x, y + 1, anchor);
		// The text is drawn last so it covers the four offset copies; the graphics color stays set
		// to color afterwards.
		graphics.setColor(color);
		graphics.drawString(text, x, y, anchor);
	}
}

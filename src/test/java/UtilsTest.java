/*
 * Tests the Utils section parsers on an inline text with mixed line ends, a story resource section
 * split into lines, and the byte-list and transition helpers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UtilsTest {
	/**
	 * The first two sections end their lines with CRLF and price: with bare LF, so each parser
	 * meets both; recipe entry 2 has no value.
	 */
	private static final String text = "equipName:\r\n1=布衣,3\r\n2=铁剑,1\r\nend\r\nrecipe:\r\n1=3,4,2\r\n2=\r\nend\r\nprice:\n1=120\n2=300\nend\n";

	@Test
	public void sectionsReadInOrderAndMissingGivesNull() {
		assertArrayEquals(new String[] { "布衣", "铁剑" }, Utils.parseStringFields(text, "equipName:", "end", "=", ","));
		assertArrayEquals(new byte[] { 3, 1 }, Utils.parseBytes(text, "equipName:", "end", ","));
		assertArrayEquals(new short[] { 120, 300 }, Utils.parseShorts(text, "price:", "end", "="));
		byte[][] recipes = Utils.parseByteTable(text, "recipe:", "end", "=");
		assertArrayEquals(new byte[] { 3, 4, 2 }, recipes[0]);
		// An entry with nothing after = gives a null row, not an empty array.
		assertNull(recipes[1]);
		assertNull(Utils.parseStrings(text, "equipNote:", "end", "="));
		assertNull(Utils.parseShorts(text, "itemShop9:", "end", "="));
	}

	@Test
	public void storySectionSplitsOnCrLf() {
		String story = Utils.readText("/txt/story.txt");
		String[] staff = Utils.splitLines(Utils.extractSection(story, "staff:", "staffEnd"), "\r\n", 166);
		assertEquals(5, staff.length);
		assertEquals("策划  林山", staff[0]);
	}

	@Test
	public void listHelpersAndTransitions() {
		// Only the first 7 is removed, so {7,5,7} becomes {5,7}; removing the last element gives
		// null, which append takes as an empty list.
		assertArrayEquals(new byte[] { 5, 7 }, Utils.remove(new byte[] { 7, 5, 7 }, (byte) 7));
		assertNull(Utils.remove(new byte[] { 7 }, (byte) 7));
		assertArrayEquals(new byte[] { 9 }, Utils.append(null, (byte) 9));
		byte[][] transitions = { { 3, 8, 4 }, { 3, Constants.cancelKey, 1 } };
		assertEquals(1, Utils.findTransition(transitions, (byte) 3, Constants.cancelKey));
		assertEquals(0, Utils.findTransition(transitions, (byte) 4, 8));
	}
}

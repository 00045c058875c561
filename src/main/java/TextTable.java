/**
 * Fixed texts shown by the screens.
 */
public final class TextTable {
	/**
	 * [0] the SMS shop's purchase notice, [1] the failed purchase message, [2] the SMS fee notice
	 * appended to the level-limit text.
	 */
	public static final String[] hints = { "购买道具需发送一条短信，信息费2元（不含通信费）。", "短信发送失败，未能购买",
			"购买需发送一条短信，信息费2元（不含通信费）。" };
}

/*
 * Builds a purchase text from the current screen's selection and sends it as an SMS on a worker
 * thread. Only when the send returns without error does it grant the purchase and refresh that
 * screen. The static sending flag spans the whole exchange: send raises it before the thread
 * starts, and run clears it as its very last step, after the grant and the result message.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends the text message that pays for a purchase, on its own thread, and grants the purchase
 * only when the message was sent: type 1 the SMS shop's item and quantity on the open screen,
 * type 2 makes character param hireable, type 3 raises the level limit by 5.
 */
public final class SmsSender implements Runnable {
	/** Set while a message is being sent; only one is sent at a time. */
	public static boolean sending;
	private static final String address = "sms://10660000";
	public byte type;
	public int param;

	public final void send() {
		// Raised before start, so a caller that checks right after send already sees it.
		sending = true;
		new Thread(this).start();
	}

	public void run() {
		GameScreen screen = Game.screen;
		StringBuffer text = new StringBuffer().append("购买");
		if (type == 1) {
			text.append(GameData.itemNames[(screen.shopItems[screen.shopCursor][0] - 1)]).append("x").append(screen.quantity);
		} else if (type == 2) {
			text.append(GameData.characterNames[(param - 1)]);
		} else {
			// Any type other than 1 and 2 takes this branch: with a limit of 30 the text is
			// 购买等级上限35.
			text.append("等级上限").append(GameData.levelLimit + 5);
		}
		boolean sent = false;
		try {
			MessageConnection connection = (MessageConnection) Connector.open(address);
			try {
				TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
				message.setPayloadText(text.toString());
				connection.send(message);
				// Reached only when send returned, so any failure leaves sent false.
				sent = true;
			} finally {
				connection.close();
			}
		} catch (IOException e) {
			System.out.println(new StringBuffer().append("sms: ").append(e).toString());
		} catch (SecurityException e) {
			System.out.println(new StringBuffer().append("sms: ").append(e).toString());
		}
		if (sent) {
			if (type == 1) {
				GameData.addItem(screen.shopItems[screen.shopCursor][0], screen.quantity);
				screen.setShopSellCounts(screen.shopItems);
			} else if (type == 2) {
				GameData.hireableIds = Utils.append(GameData.hireableIds, (byte) param);
				screen.refreshHireable();
			} else {
				GameData.levelLimit += 5;
				screen.buildLevelLimitText();
			}
		}
		GameState.message(screen, sent ? "购买成功" : TextTable.hints[1]);
		sending = false;
	}
}

/*
 * Stand-in for the SMS billing gateway, which is not part of this code. MicroEmulator's Connector
 * opens it for "sms://" addresses. It never pays: every send is refused unless a test's own call
 * has set paid.
 */
package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
	/** Only a test sets this. */
	public static boolean paid;
	private String address;

	public javax.microedition.io.Connection open(String name) {
		address = name;
		return this;
	}

	public Message newMessage(String type) {
		return new TextMessage() {
			private String text;

			public void setPayloadText(String payload) {
				text = payload;
			}

			public String getPayloadText() {
				return text;
			}
		};
	}

	/**
	 * Takes about a second, as a network would, then refuses unless paid.
	 */
	public void send(Message message) throws IOException {
		System.out.println("sms to " + address + ": " + ((TextMessage) message).getPayloadText());
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			throw new IOException("interrupted");
		}
		if (!paid) {
			throw new IOException("billing refused: unpaid");
		}
	}

	/**
	 * Does nothing here, so send still works afterwards; send on a closed JSR 120
	 * MessageConnection throws IOException.
	 */
	public void close() {
	}
}

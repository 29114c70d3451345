/*
 * The envelope of every request and reply line: {"message":{...}}. Gson writes and reads it
 * through its one field.
 */
package com.belrania.app.domain;

public class Result {
	private Message message;

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}
}

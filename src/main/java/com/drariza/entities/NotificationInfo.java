package com.drariza.entities;

import java.io.Serializable;

/**
 * A push or widget message: msgKey is the topic to open, "" for none.
 */
public class NotificationInfo implements Serializable {
	private String msgKey, msg, type;

	public NotificationInfo(String msgKey, String msg, String type) {
		this.msgKey = msgKey;
		this.msg = msg;
		this.type = type;
	}

	public String getMsgKey() {
		return msgKey;
	}
}

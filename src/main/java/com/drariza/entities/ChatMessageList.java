package com.drariza.entities;

import java.util.ArrayList;

/**
 * A page of a room's history, newest first. getStatus is the server's errorCode, 0 for success.
 */
public class ChatMessageList {
	private int errorCode;
	private String message;
	private int maxPage, total;
	private ArrayList<ChatMessage> listChat;

	public ChatMessageList(int errorCode, String message, int maxPage, int total, ArrayList<ChatMessage> listChat) {
		this.errorCode = errorCode;
		this.message = message;
		this.maxPage = maxPage;
		this.total = total;
		this.listChat = listChat;
	}

	public int getStatus() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}

	public int getMaxPage() {
		return maxPage;
	}

	public ArrayList<ChatMessage> getListChat() {
		return listChat;
	}
}

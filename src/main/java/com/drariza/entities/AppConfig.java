package com.drariza.entities;

/**
 * One app setting: its value and the name it has on the server.
 */
public class AppConfig {
	private String ITEM_VAL, ITEM_DESC;

	public AppConfig(String ITEM_VAL, String ITEM_DESC) {
		this.ITEM_VAL = ITEM_VAL;
		this.ITEM_DESC = ITEM_DESC;
	}

	public String getITEM_VAL() {
		return ITEM_VAL;
	}
}

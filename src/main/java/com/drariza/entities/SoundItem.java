/*
 * Carries one widget topic. The constructor fills every field and only getters follow, so an
 * instance does not change once built.
 */
package com.drariza.entities;

/**
 * A topic of the home-screen widget. Kept with Gson, so only plain fields.
 */
public class SoundItem {
	/**
	 * Gson uses these field names as JSON keys by default, so renaming one makes JSON stored
	 * earlier leave that field null when it is read back.
	 */
	private String CAT_ID, CAT_NAME, ITEM_ID, ITEM_NAME, ITEM_DESC, ITEM_IMAGE, ITEM_DATE;
	private int ITEM_ORDER;

	public SoundItem(String CAT_ID, String CAT_NAME, String ITEM_ID, String ITEM_NAME, String ITEM_DESC, String ITEM_IMAGE, String ITEM_DATE, int ITEM_ORDER) {
		this.CAT_ID = CAT_ID;
		this.CAT_NAME = CAT_NAME;
		this.ITEM_ID = ITEM_ID;
		this.ITEM_NAME = ITEM_NAME;
		this.ITEM_DESC = ITEM_DESC;
		this.ITEM_IMAGE = ITEM_IMAGE;
		this.ITEM_DATE = ITEM_DATE;
		this.ITEM_ORDER = ITEM_ORDER;
	}

	public String getItem_ID() {
		return ITEM_ID;
	}

	public String getItem_name() {
		return ITEM_NAME;
	}

	public String getItem_DESC() {
		return ITEM_DESC;
	}

	/**
	 * An absolute URL.
	 */
	public String getItem_image() {
		return ITEM_IMAGE;
	}

	public String getCat_name() {
		return CAT_NAME;
	}
}

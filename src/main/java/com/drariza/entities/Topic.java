/*
 * Describes one topic by an int id, by name, thumbnail, image and date strings, and by two more
 * ints for total row and order, all mutable through getters and setters.
 */
package com.drariza.entities;

public class Topic {
    private int ITEM_ID;
    /**
     * The date is a String, so topics must be parsed before they can be compared by date. Plain
     * string order matches time order only for formats written largest unit first.
     */
    private String ITEM_NAME, ITEM_THUMB, ITEM_IMAGE, ITEM_DATE;
    private int ITEM_TOTAL_ROW, ITEM_ORDER;

    /**
     * ITEM_TOTAL_ROW and ITEM_ORDER are adjacent ints, so passing them swapped, for example 3 and
     * 120 instead of 120 and 3, compiles and stores each in the other field.
     */
    public Topic(int ITEM_ID, String ITEM_NAME, String ITEM_THUMB, String ITEM_IMAGE, String ITEM_DATE, int ITEM_TOTAL_ROW, int ITEM_ORDER) {
        this.ITEM_ID = ITEM_ID;
        this.ITEM_NAME = ITEM_NAME;
        this.ITEM_THUMB = ITEM_THUMB;
        this.ITEM_IMAGE = ITEM_IMAGE;
        this.ITEM_DATE = ITEM_DATE;
        this.ITEM_TOTAL_ROW = ITEM_TOTAL_ROW;
        this.ITEM_ORDER = ITEM_ORDER;
    }

    public int getITEM_ID() {
        return ITEM_ID;
    }

    public void setITEM_ID(int ITEM_ID) {
        this.ITEM_ID = ITEM_ID;
    }

    public String getITEM_NAME() {
        return ITEM_NAME;
    }

    public void setITEM_NAME(String ITEM_NAME) {
        this.ITEM_NAME = ITEM_NAME;
    }

    public String getITEM_THUMB() {
        return ITEM_THUMB;
    }

    public void setITEM_THUMB(String ITEM_THUMB) {
        this.ITEM_THUMB = ITEM_THUMB;
    }

    public String getITEM_IMAGE() {
        return ITEM_IMAGE;
    }

    public void setITEM_IMAGE(String ITEM_IMAGE) {
        this.ITEM_IMAGE = ITEM_IMAGE;
    }

    public String getITEM_DATE() {
        return ITEM_DATE;
    }

    public void setITEM_DATE(String ITEM_DATE) {
        this.ITEM_DATE = ITEM_DATE;
    }

    public int getITEM_TOTAL_ROW() {
        return ITEM_TOTAL_ROW;
    }

    public void setITEM_TOTAL_ROW(int ITEM_TOTAL_ROW) {
        this.ITEM_TOTAL_ROW = ITEM_TOTAL_ROW;
    }

    public int getITEM_ORDER() {
        return ITEM_ORDER;
    }

    public void setITEM_ORDER(int ITEM_ORDER) {
        this.ITEM_ORDER = ITEM_ORDER;
    }
}

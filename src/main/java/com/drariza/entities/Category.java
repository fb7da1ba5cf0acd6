/*
 * Bundles a category's id, name, image and description with the fields of one item inside it. All
 * are kept as strings, each with its own getter and setter.
 */
package com.drariza.entities;

public class Category {
    /**
     * Every field is a String, counts and dates included, so numeric or date handling is left to
     * readers. A value such as "12" in ITEM_COUNT must be parsed before it can be used in
     * arithmetic.
     */
    private String CAT_ID,CAT_NAME,CAT_IMG,CAT_DESC,ITEM_ID,ITEM_NAME,ITEM_THUMB,ITEM_DATE,ITEM_COUNT;

    /**
     * All nine parameters are Strings, so passing two of them in swapped order, for example
     * ITEM_NAME where ITEM_ID belongs, still compiles and silently stores each value in the other
     * field.
     */
    public Category(String CAT_ID, String CAT_NAME, String CAT_IMG, String CAT_DESC, String ITEM_ID, String ITEM_NAME, String ITEM_THUMB, String ITEM_DATE, String ITEM_COUNT) {
        this.CAT_ID = CAT_ID;
        this.CAT_NAME = CAT_NAME;
        this.CAT_IMG = CAT_IMG;
        this.CAT_DESC = CAT_DESC;
        this.ITEM_ID = ITEM_ID;
        this.ITEM_NAME = ITEM_NAME;
        this.ITEM_THUMB = ITEM_THUMB;
        this.ITEM_DATE = ITEM_DATE;
        this.ITEM_COUNT = ITEM_COUNT;
    }

    public String getCAT_ID() {
        return CAT_ID;
    }

    public void setCAT_ID(String CAT_ID) {
        this.CAT_ID = CAT_ID;
    }

    public String getCAT_NAME() {
        return CAT_NAME;
    }

    public void setCAT_NAME(String CAT_NAME) {
        this.CAT_NAME = CAT_NAME;
    }

    public String getCAT_IMG() {
        return CAT_IMG;
    }

    public void setCAT_IMG(String CAT_IMG) {
        this.CAT_IMG = CAT_IMG;
    }

    public String getCAT_DESC() {
        return CAT_DESC;
    }

    public void setCAT_DESC(String CAT_DESC) {
        this.CAT_DESC = CAT_DESC;
    }

    public String getITEM_ID() {
        return ITEM_ID;
    }

    public void setITEM_ID(String ITEM_ID) {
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

    public String getITEM_DATE() {
        return ITEM_DATE;
    }

    public void setITEM_DATE(String ITEM_DATE) {
        this.ITEM_DATE = ITEM_DATE;
    }

    public String getITEM_COUNT() {
        return ITEM_COUNT;
    }

    public void setITEM_COUNT(String ITEM_COUNT) {
        this.ITEM_COUNT = ITEM_COUNT;
    }
}

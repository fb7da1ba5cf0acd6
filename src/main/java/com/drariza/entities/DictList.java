/*
 * Pairs a name string with a URL string in a mutable holder; the constructor stores both as given
 * and checks neither for null or empty values.
 */
package com.drariza.entities;

public class DictList {
    private String ITEM_NAME, ITEM_URL;


    public DictList(String ITEM_NAME, String ITEM_URL) {
        this.ITEM_NAME = ITEM_NAME;
        this.ITEM_URL = ITEM_URL;
    }

    public String getITEM_NAME() {
        return ITEM_NAME;
    }

    public void setITEM_NAME(String ITEM_NAME) {
        this.ITEM_NAME = ITEM_NAME;
    }

    public String getITEM_URL() {
        return ITEM_URL;
    }

    public void setITEM_URL(String ITEM_URL) {
        this.ITEM_URL = ITEM_URL;
    }
}

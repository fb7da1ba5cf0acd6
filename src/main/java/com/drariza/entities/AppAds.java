/*
 * Holds one image string and one URL string as a mutable pair; because it is Serializable, Java
 * serialization can write it out along with any list that contains it.
 */
package com.drariza.entities;

import java.io.Serializable;

public class AppAds implements Serializable {
    private String ITEM_IMG, ITEM_URL;

    public AppAds(String ITEM_IMG, String ITEM_URL) {
        this.ITEM_IMG = ITEM_IMG;
        this.ITEM_URL = ITEM_URL;
    }

    public String getITEM_IMG() {
        return ITEM_IMG;
    }

    public void setITEM_IMG(String ITEM_IMG) {
        this.ITEM_IMG = ITEM_IMG;
    }

    public String getITEM_URL() {
        return ITEM_URL;
    }

    public void setITEM_URL(String ITEM_URL) {
        this.ITEM_URL = ITEM_URL;
    }
}

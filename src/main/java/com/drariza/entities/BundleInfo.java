/*
 * Carries up to three string keys, filled by whichever of the three constructors is used. Keys
 * that a shorter constructor leaves out stay null until a setter fills them, so readers of Key_2
 * or Key_3 must allow for null.
 */
package com.drariza.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class BundleInfo implements Parcelable {
    private String Key_1, Key_2, Key_3;

    public BundleInfo(String key_1) {
        this.Key_1 = key_1;
    }

    public BundleInfo(String key_1, String key_2) {
        this.Key_1 = key_1;
        this.Key_2 = key_2;
    }

    public BundleInfo(String key_1, String key_2, String key_3) {
        this.Key_1 = key_1;
        this.Key_2 = key_2;
        this.Key_3 = key_3;
    }

    /**
     * Returning 0 reports that the parcel contents contain no special objects such as file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel arg0, int arg1) {

    }

    public String getKey_1() {
        return Key_1;
    }

    public void setKey_1(String key_1) {
        Key_1 = key_1;
    }

    public String getKey_2() {
        return Key_2;
    }

    public void setKey_2(String key_2) {
        Key_2 = key_2;
    }

    public String getKey_3() {
        return Key_3;
    }

    public void setKey_3(String key_3) {
        Key_3 = key_3;
    }
}

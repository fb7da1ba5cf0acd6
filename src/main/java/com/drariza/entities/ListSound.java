/*
 * Wraps one list of SoundItem entries; the constructor goes through setListSound, which stores the
 * given list reference as it is rather than a copy.
 */
package com.drariza.entities;

import java.util.ArrayList;

public class ListSound {
    private ArrayList<SoundItem> listSound;

    public ListSound(ArrayList<SoundItem> listSound) {
        setListSound(listSound);
    }

    public ArrayList<SoundItem> getListSound() {
        return listSound;
    }

    public void setListSound(ArrayList<SoundItem> listSound) {
        this.listSound = listSound;
    }

}

/*
 * Groups a list of AppAds with a list of AppConfig entries in one object. It stores and returns
 * the exact list references it is given, so edits made through a getter change what this object
 * holds.
 */
package com.drariza.entities;

import java.util.ArrayList;

public class AppSetting {
    private ArrayList<AppAds> appAds;
    private ArrayList<AppConfig> appConfig;

    public AppSetting(ArrayList<AppAds> appAds, ArrayList<AppConfig> appConfig) {
        this.appAds = appAds;
        this.appConfig = appConfig;
    }

    public ArrayList<AppAds> getAppAds() {
        return appAds;
    }

    public void setAppAds(ArrayList<AppAds> appAds) {
        this.appAds = appAds;
    }

    public ArrayList<AppConfig> getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(ArrayList<AppConfig> appConfig) {
        this.appConfig = appConfig;
    }
}

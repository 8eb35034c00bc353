/*
 * An immutable value holding three strings set once in the constructor. The adapters read the name
 * and icon for display and the link for the view intent.
 */
package com.ralvivan.media.militaryflashlight.llc.SplashExit.model;

/**
 * One promoted app from the promo server's list: its name, icon URL and store link.
 */
public class AppItem {

    private final String appName;
    private final String appIcon;
    private final String appUrl;

    public AppItem(String appName, String appIcon, String appUrl) {
        this.appName = appName;
        this.appIcon = appIcon;
        this.appUrl = appUrl;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getAppUrl() {
        return appUrl;
    }
}

/*
 * Holds the app metadata that AppUtils.parseAppInfo fills from the server: about text, privacy
 * notice, version, APK URL and an ad flag. The strings start as "" and version as 0, so an
 * instance that was never set returns no nulls.
 */
package com.valnovia.valnovia.model;

public final class AppInfo {
    private Number version = 0;
    private String privacyNotice = "";
    private String urlApk = "";
    /**
     * Filled from the integer "MostrarAnuncios" value and defaults to 0.
     */
    private int showAds;
    private String about = "";

    public final String getPrivacyNotice() {
        return this.privacyNotice;
    }

    public final void setPrivacyNotice(String privacyNotice) {
        this.privacyNotice = privacyNotice;
    }

    public final String getAbout() {
        return this.about;
    }

    public final void setAbout(String about) {
        this.about = about;
    }

    public final Number getVersion() {
        return this.version;
    }

    public final void setVersion(Number version) {
        this.version = version;
    }

    public final String getUrlApk() {
        return this.urlApk;
    }

    public final void setUrlApk(String urlApk) {
        this.urlApk = urlApk;
    }

    public final int getShowAds() {
        return this.showAds;
    }

    public final void setShowAds(int showAds) {
        this.showAds = showAds;
    }
}

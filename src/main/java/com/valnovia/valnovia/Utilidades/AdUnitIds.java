/*
 * Holds the ad unit identifiers as public static fields: eight numbered ones plus interstitial,
 * alternate and banner IDs. None is final, so any code can reassign them at runtime and every
 * reader sees the change.
 */
package com.valnovia.valnovia.Utilidades;

public class AdUnitIds {

    public static String adUnitId1 = "YOUR_AD_UNIT_ID_1";
    public static String adUnitId2 = "YOUR_AD_UNIT_ID_2";
    public static String adUnitId3 = "YOUR_AD_UNIT_ID_3";
    public static String adUnitId4 = "YOUR_AD_UNIT_ID_4";
    public static String adUnitId5 = "YOUR_AD_UNIT_ID_5";
    public static String adUnitId6 = "YOUR_AD_UNIT_ID_6";
    public static String adUnitId7 = "YOUR_AD_UNIT_ID_7";
    public static String adUnitId8 = "YOUR_AD_UNIT_ID_8";
    public static String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String altAdUnitId = "YOUR_ALT_AD_UNIT_ID";
    public static String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";

}

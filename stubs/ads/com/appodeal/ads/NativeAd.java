/*
 * Stand-in for the ad network's native ad (the ad SDK can't be had here). It holds what the app
 * shows in an ad row and reaches no network; placeholder() hands out a plain ad at once.
 */
package com.appodeal.ads;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

public class NativeAd {
    private final String title, description, ageRestrictions, mainImageUrl;
    private final float rating;
    private final Bitmap icon;

    public NativeAd(String title, String description, float rating, Bitmap icon, String ageRestrictions, String mainImageUrl) {
        this.title = title;
        this.description = description;
        this.rating = rating;
        this.icon = icon;
        this.ageRestrictions = ageRestrictions;
        this.mainImageUrl = mainImageUrl;
    }

    /** A plain ad: rating 0, no age restriction, a solid orange icon and no main image. */
    public static NativeAd placeholder() {
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.rgb(255, 152, 0));
        return new NativeAd("Sponsored ad", "An ad from the ad network", 0, icon, null, null);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public float getRating() {
        return rating;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getAgeRestrictions() {
        return ageRestrictions;
    }

    public String getMainImageUrl() {
        return mainImageUrl;
    }

    /** The real network tracks impressions and clicks on this view; the stand-in tracks none. */
    public void registerViewForInteraction(View view) {
    }
}

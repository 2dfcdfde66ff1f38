/*
 * Stand-in for the ad network's native ad (the ad SDK can't be had here). It holds what the app
 * shows in an ad row and reaches no network; whoever builds the ad list fills it in.
 */
package com.appodeal.ads;

import android.graphics.Bitmap;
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

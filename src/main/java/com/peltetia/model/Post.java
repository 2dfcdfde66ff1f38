/*
 * Model of one post, filled from JSON fields, with helpers that pull media links out of the post's
 * content text. getPostImageURL returns an empty string when it finds no image link, and
 * SearchFragment drops such posts. getYoutubeImageURL works on the result of getYoutubeVideoURL,
 * so both depend on the same content. An ad flag, a NativeAd and a View can be attached to the
 * same object through their setters.
 */
package com.peltetia.model;

import android.util.Log;
import android.view.View;

import com.appodeal.ads.NativeAd;

public class Post {
    String ID, post_title, post_content, desc;
    int share_count;
    String savedDate;
    NativeAd nativeAds;
    /**
     * Starts false, so a post counts as non-ad until setIsAd(true) is called.
     */
    boolean isAd = false;
    View view;

    public String getID() {
        return ID;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setID(String ID) {

        this.ID = ID;
    }

    public String getPost_title() {
        return post_title;
    }

    public void setPost_title(String post_title) {
        this.post_title = post_title;
    }

    public String getPost_content() {
        return post_content;
    }

    public void setPost_content(String post_content) {
        this.post_content = post_content;
    }

    public int getShare_count() {
        return share_count;
    }

    public void setShare_count(int share_count) {
        this.share_count = share_count;
    }

    public String getDesc() {
        return desc;
    }

    public NativeAd getNativeAds() {
        return nativeAds;
    }

    public void setNativeAds(NativeAd nativeAds) {
        this.nativeAds = nativeAds;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }


    public String getPostImageURL() {
        String url = "";
        if (post_content.startsWith("http://")) {
            url = post_content;
        } else if (post_content.contains("src=")) {
            int startPos = post_content.indexOf("src=");
            // skip the opening quote after src= and cut at the closing one
            String firstText = post_content.substring(startPos + "src=".length() + 1, post_content.length());
            Log.e("First text", "" + firstText);
            // The search for the closing quote starts after the opening one, so it needs a second
            // matching quote. If there is none, indexOf returns -1 and substring throws
            // StringIndexOutOfBoundsException.
            url = firstText.substring(0, firstText.indexOf(post_content.charAt(startPos + "src=".length())));

            Log.e("Image URL is ", "" + url);
        }
        return url;
    }

    public boolean isAd() {
        return isAd;
    }

    public void setIsAd(boolean isAd) {
        this.isAd = isAd;
    }

    public String getYoutubeVideoURL() {
        String youtubeURL = "";
        String embedPrefix = "http://www.youtube.com/embed/";
        String httpsWatchPrefix = "https://www.youtube.com/watch?v=";
        String httpWatchPrefix = "http://www.youtube.com/watch?v=";
        String videoURL = getPost_content();
        if (getPost_content().contains(embedPrefix)) {
            String sub = videoURL.substring(videoURL.indexOf(embedPrefix), (videoURL.indexOf(embedPrefix) + embedPrefix.length() + 11));
            Log.e("VIDEO URL ", sub);
            String ID = sub.substring(sub.length() - 11, sub.length());
            youtubeURL = embedPrefix + ID;
        } else if (videoURL.contains(httpsWatchPrefix)) {
            String sub = videoURL.substring(videoURL.indexOf(httpsWatchPrefix), (videoURL.indexOf(httpsWatchPrefix) + httpsWatchPrefix.length() + 11));
            Log.e("VIDEO ID ", sub);
            String ID = sub.substring(sub.length() - 11, sub.length());
            youtubeURL = embedPrefix + ID;
        } else if (videoURL.contains(httpWatchPrefix)) {
            String sub = videoURL.substring(videoURL.indexOf(httpWatchPrefix), (videoURL.indexOf(httpWatchPrefix) + httpWatchPrefix.length() + 11));
            Log.e("VIDEO ID ", sub);
            String ID = sub.substring(sub.length() - 11, sub.length());
            youtubeURL = embedPrefix + ID;
        }

        return youtubeURL;
    }

    public String getYoutubeImageURL() {
        String thumb = "http://img.youtube.com/vi/ID/hqdefault.jpg";
        String embedPrefix = "http://www.youtube.com/embed/";
        String httpsWatchPrefix = "https://www.youtube.com/watch?v=";
        String httpWatchPrefix = "http://www.youtube.com/watch?v=";
        String videoURL = getYoutubeVideoURL();
        if (videoURL.contains(embedPrefix)) {

            String sub = videoURL.substring(videoURL.indexOf(embedPrefix), (videoURL.indexOf(embedPrefix) + embedPrefix.length() + 11));
            String ID = sub.substring(sub.length() - 11, sub.length());
            Log.e("VIDEO ID ", sub);
            thumb = thumb.replace("ID", ID);
        } else if (videoURL.contains(httpsWatchPrefix)) {
            String sub = videoURL.substring(videoURL.indexOf(httpsWatchPrefix), (videoURL.indexOf(httpsWatchPrefix) + httpsWatchPrefix.length() + 11));
            String ID = sub.substring(sub.length() - 11, sub.length());
            Log.e("VIDEO ID ", sub);
            thumb = thumb.replace("ID", ID);
        } else if (videoURL.contains(httpWatchPrefix)) {
            thumb = (videoURL.substring(videoURL.indexOf(httpWatchPrefix), (videoURL.indexOf(httpWatchPrefix) + httpWatchPrefix.length() + 11)));
            Log.e("VIDEO ID ", thumb);
        }
        return thumb;
    }

    public String getSavedDate() {
        return savedDate;
    }

    public void setSavedDate(String savedDate) {
        this.savedDate = savedDate;
    }
}

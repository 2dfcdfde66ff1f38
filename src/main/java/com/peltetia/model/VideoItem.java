/*
 * Model of a video post, filled through setters, with helpers that derive YouTube links, an image
 * link and dates from the stored text. Every String field starts non-null, mostly as "", and the
 * title starts as "This is title". Both YouTube helpers first copy postContent into videoURL, so
 * after either is called, getVideoURL returns the post content instead of any earlier value.
 * AllItems keeps these objects in its shared list and filters them by postCategory and postTitle.
 */
package com.peltetia.model;

import android.util.Log;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoItem {

    private int dbID = 0;
    private String postID = "";
    private String postTitle = "This is title";
    private String postName = "";
    private String postContent = "";
    private String postURL = "";
    private String postCategory = "";
    private String postDate = "";

    private String videoURL = "";
    private String totalView = "";
    private String viewTime = "";
    private String like = "";

    public VideoItem() {

    }

    /**
     * Sets only the date, video link and two view fields. All other fields keep their defaults,
     * including the placeholder title.
     */
    public VideoItem(String postDate, String videoURL, String totalView,
                     String viewTime) {

        this.postDate = postDate;
        this.videoURL = videoURL;
        this.totalView = totalView;
        this.viewTime = viewTime;
    }

    public int getDbID() {

        return dbID;
    }

    public void setDbID(int dbID) {
        this.dbID = dbID;
    }

    public String getPostName() {

        return postName;
    }

    public void setPostName(String postName) {

        this.postName = postName;
    }

    public String getPostTitle() {

        return postTitle;
    }

    public void setPostTitle(String postTitle) {

        this.postTitle = postTitle;
    }

    public String getLike() {

        return like;
    }

    public void setLike(String like) {

        this.like = like;
    }

    public String getPostID() {

        return postID;
    }

    public void setPostID(String postID) {

        this.postID = postID;
    }

    public String getPostDate() {

        return postDate;
    }

    /**
     * Uses the Date(String) constructor, which parses through Date.parse and throws
     * IllegalArgumentException for text it cannot read, such as the default empty postDate. Unlike
     * getDate, it never returns null.
     */
    public Date getPostByDate() {
        return new Date(postDate);
    }

    public void setPostDate(String postDate) {

        this.postDate = postDate;
    }

    public void setVideoURL(String videoURL) {

        this.videoURL = videoURL;
    }

    public String getTotalView() {

        // Maps the literal text "null" to "0". Any other value, including "", is returned as
        // stored.
        return totalView.equals("null") ? "0" : totalView;
    }

    public void setTotalView(String totalView) {

        this.totalView = totalView;
    }

    public String getViewTime() {

        return viewTime;
    }

    public void setViewTime(String viewTime) {

        this.viewTime = viewTime;
    }

    /**
     * Parses like Post.getYoutubeVideoURL. The first of the embed, https watch and http watch
     * prefixes found wins, and the 11 characters after it become the ID. The result is an http
     * embed link, or "" when no prefix is found.
     */
    public String getYoutubeVideoURL() {
        String youtubeURL = "";
        String embedPrefix = "http://www.youtube.com/embed/";
        String httpsWatchPrefix = "https://www.youtube.com/watch?v=";
        String httpWatchPrefix = "http://www.youtube.com/watch?v=";
        videoURL = postContent;
        if (videoURL.contains(embedPrefix)) {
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
        videoURL = postContent;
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
            thumb = thumb.replace("ID", videoURL.substring(videoURL.indexOf(httpWatchPrefix) + httpWatchPrefix.length(), videoURL.indexOf(httpWatchPrefix) + httpWatchPrefix.length() + 11));
            Log.e("VIDEO ID ", thumb);
        }
        return thumb;
    }

    public String getPostImageURL() {
        String url = "";
        if (postContent.contains("src=")) {
            int startPos = postContent.indexOf("src=");
            // skip the opening quote after src= and cut at the closing one
            String firstText = postContent.substring(startPos + "src=".length() + 1, postContent.length());
            Log.e("First text", "" + firstText);
            url = firstText.substring(0, firstText.indexOf(postContent.charAt(startPos + "src=".length())));

            Log.e("Image URL is ", "" + url);
        }
        return url;
    }

    /**
     * Expects postDate in yyyy-MM-dd HH:mm:ss after trimming, and parseObject needs only the
     * leading text to match, so trailing characters are ignored. Text that fails to parse logs the
     * stack trace and returns null, as the default empty postDate does, so callers must handle
     * null.
     */
    public Date getDate() {
        Format formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = (Date) formatter.parseObject(postDate.trim());
        } catch (ParseException e) {
            e.printStackTrace();

        }
        return date;

    }

    public String getPostContent() {
        return postContent;
    }

    public void setPostContent(String postContent) {
        this.postContent = postContent;
    }

    public String getPostCategory() {
        return postCategory;
    }

    public void setPostCategory(String postCategory) {
        this.postCategory = postCategory;
    }

    public String getPostURL() {
        return postURL;
    }

    public void setPostURL(String postURL) {
        this.postURL = postURL;
    }

    public String getVideoURL() {
        return videoURL;
    }
}

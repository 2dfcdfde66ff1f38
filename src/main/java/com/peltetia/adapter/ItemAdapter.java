/*
 * Binds a list of posts to a RecyclerView, showing each entry either as a native ad card or as a
 * feed card with an image, a title, a share count and a favourite toggle. getItemViewType reads
 * each Post's ad flag, onCreateViewHolder inflates the matching layout into an AdHolder or
 * FeedHolder, and onBindViewHolder fills that holder and attaches the click handlers. Favourite
 * state is read from and written to a FavPostsDatabase, while a share counter kept in preferences
 * decides when a full-screen ad is shown and when a store link is added to the shared text. Both
 * share buttons load the post image with Picasso, save it to a file, open a send chooser and, once
 * that succeeds, report the share to the server through updateShareCount.
 */
package com.peltetia.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenbetra.utils.image.SaveAndShareImage;
import com.zenbetra.utils.notification.AlertMessage;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.appodeal.ads.NativeAd;
import com.peltetia.NewMainActivity;
import com.peltetia.R;
import com.peltetia.database.FavPostsDatabase;
import com.peltetia.model.Post;
import com.peltetia.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Adapter whose context must be a NewMainActivity for the favourite and share clicks, since those
 * handlers cast ctx to that class to start a full-screen ad.
 */
public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list itself, so later changes the
     * caller makes to that list show up here and need the usual notify calls.
     */
    ArrayList<Post> items = new ArrayList<Post>();
    Context ctx;
    FavPostsDatabase db;
    /**
     * When true, the adapter is showing favourites, and feed cards leave the share-count text
     * empty.
     */
    boolean fav;
    // Picasso holds its targets weakly, so the pending share's target is kept here until its image arrives.
    Target shareTarget;
    boolean isAd = false;
    /**
     * TextViews gathered by findAllTextView from ad cards, keyed by view id; a later view with the
     * same id replaces the earlier entry.
     */
    SparseArray<TextView> array = new SparseArray<>();

    public static final int TYPE_AD = 0;
    public static final int TYPE_FEED = 1;

    public ItemAdapter(Context ctx, ArrayList<Post> mData, boolean isFav) {
        this.items = mData;
        this.ctx = ctx;
        // One database helper serves the whole adapter; bind and click handlers use it to check
        // and toggle each post's favourite state.
        this.db = new FavPostsDatabase(ctx);
        fav = isFav;
        isAd = false;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // getItemViewType only returns TYPE_AD or TYPE_FEED, so any other value falls back to a
        // feed card.
        switch (viewType) {
            case TYPE_AD:
                View v1 = inflater.inflate(R.layout.ad_layout, parent, false);
                viewHolder = new AdHolder(v1);
                break;

            case TYPE_FEED:
                View v2 = inflater.inflate(R.layout.post_item, parent, false);
                viewHolder = new FeedHolder(v2);
                break;
            default:
                View v = inflater.inflate(R.layout.post_item, parent, false);
                viewHolder = new FeedHolder(v);
                break;

        }
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is chosen per position from Post.isAd(); for example, a list of feed, ad,
        // feed gives types 1, 0, 1.
        Post item = items.get(position);
        if (item.isAd()) {
            return TYPE_AD;
        } else {
            return TYPE_FEED;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        switch (viewHolder.getItemViewType()) {
            case TYPE_AD:

                // The post at an ad position carries the loaded native ad, and every field of the
                // ad card below comes from it.
                Post post = items.get(i);
                final NativeAd nativeAd = post.getNativeAds();
                AdHolder adViewHolder = (AdHolder) viewHolder;
                // Add the Native Ad View
                LinearLayout adContainer = (LinearLayout) adViewHolder.convertView;
                TextView title = adContainer.findViewById(R.id.tv_title);
                title.setText(nativeAd.getTitle());
                final TextView description = adContainer.findViewById(R.id.tv_description);
                description.setText(nativeAd.getDescription());
                TextView downloadTextView = adContainer.findViewById(R.id.tv_ad);
                downloadTextView.setText(ctx.getString(R.string.download_now));
                final RatingBar ratingBar = adContainer.findViewById(R.id.rb_rating);
                // A rating of 0 hides the bar with INVISIBLE rather than GONE, so the card keeps
                // the bar's space and its layout does not shift.
                if (nativeAd.getRating() == 0) {
                    ratingBar.setVisibility(View.INVISIBLE);
                } else {
                    ratingBar.setVisibility(View.VISIBLE);
                    ratingBar.setRating(nativeAd.getRating());
                    ratingBar.setStepSize(0.1f);
                }

                final Button downloadButton = adContainer.findViewById(R.id.b_cta);
                downloadButton.setText(ctx.getString(R.string.call_to_action));
                downloadButton.setBackgroundColor(Color.parseColor("#8BC34A"));
                ImageView icon = adContainer.findViewById(R.id.icon);
                icon.setImageBitmap(nativeAd.getIcon());
                final TextView ageRestrictions = adContainer.findViewById(R.id.tv_age_restriction);
                if (nativeAd.getAgeRestrictions() != null) {
                    ageRestrictions.setText(nativeAd.getAgeRestrictions());
                    ageRestrictions.setVisibility(View.VISIBLE);
                } else ageRestrictions.setVisibility(View.GONE);
                // A null or empty main image URL removes the image view from the layout; otherwise
                // Picasso scales the image to fit the view's size.
                if (nativeAd.getMainImageUrl() == null || nativeAd.getMainImageUrl().equals("")) {

                    ImageView iv = adContainer.findViewById(R.id.mainimage);
                    iv.setVisibility(View.GONE);
                } else {
                    ImageView mainimage = adContainer.findViewById(R.id.mainimage);
                    Picasso.with(ctx).load(nativeAd.getMainImageUrl()).fit().into(mainimage);
                }
                // Hands the filled container to the ad SDK so it can track impressions and clicks
                // on the card.
                nativeAd.registerViewForInteraction(adContainer);
                adContainer.setVisibility(View.VISIBLE);

                // Turns every TextView in the card black, including the Button, which is a
                // TextView subclass, and records each one in the array field.
                findAllTextView(adContainer);

                // Must run after findAllTextView, which just made the button text black; without
                // it the label would sit black on the green background.
                downloadButton.setTextColor(Color.WHITE);

                break;

            case TYPE_FEED:


                FeedHolder feedHolder = (FeedHolder) viewHolder;
                final Post item = items.get(i);

                // Picasso loads each post image asynchronously into the recycled ImageView.
                feedHolder.title.setText(item.getPost_title());
                Picasso.with(ctx).load(item.getPostImageURL()).into(feedHolder.photo);
                if (fav)
                    feedHolder.share_tv.setText("");
                else
                    feedHolder.share_tv.setText(item.getShare_count() + " " +  ctx.getString(R.string.share));
                // The heart icon reflects the database state at bind time, so recycled views
                // always show the current favourite status of their post.
                if (db.isLikeByPostID(item.getID()))
                    feedHolder.favourite.setImageResource(R.drawable.ic_favourite_new_clicked);
                else
                    feedHolder.favourite.setImageResource(R.drawable.ic_favourite_new);

                feedHolder.favourite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        ((NewMainActivity) ctx).initFullScreenAd();
                        // The toggle checks the database again on each click instead of trusting
                        // the icon, so repeated taps alternate between remove and add.
                        if (db.isLikeByPostID(item.getID())) {

                            feedHolder.favourite.setImageResource(R.drawable.ic_favourite_new);
                            db.removeFromLikeByPostID(item.getID());
                        } else {
                            feedHolder.favourite.setImageResource(R.drawable.ic_favourite_new_clicked);
                            db.addLike(item);
                        }


                    }
                });

                feedHolder.whatsapp_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The counter defaults to "1" on first use. Trace: share 1 uses 1, so no
                        // ad and no link; share 2 uses 2, so an ad; share 3 uses 3, so the link
                        // text; share 6 gets both; each click then stores the next value.
                        int adcounter = Integer.valueOf(Utils.getPrefValue(ctx, "adcounter_share", "1"));
                        // Full screen ad on every second share
                        if (adcounter % 2 == 0) {
                            ((NewMainActivity) ctx).initFullScreenAd();

                        }
                        // A copy is taken because adcounter is incremented below before Picasso
                        // calls back, and the callback must see the value from the moment of the
                        // click.
                        final int finalAdcounter = adcounter;
                        // Assigning the new Target to the shareTarget field keeps it strongly
                        // referenced; a later share click replaces it, so only the latest pending
                        // share is held.
                        Picasso.with(ctx)
                                .load(item.getPostImageURL())
                                .into(shareTarget = new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        // This check only affects logging; a null bitmap still
                                        // goes on to saveImage.
                                        if (bitmap != null) {

                                            Log.e("Image is downloaded", "yes");
                                        }
                                        try {
                                            // The image is written to a file, with the share
                                            // counter passed to the helper, because the send
                                            // intent carries a stream Uri rather than the bitmap
                                            // itself.
                                            File f = SaveAndShareImage.saveImage(ctx, bitmap, finalAdcounter);
                                            if (f != null)
                                                Log.e("file path is ", f.getAbsolutePath() + "adc");
                                            // If saveImage returns null, this throws, and the
                                            // generic catch shows the exception message. The Uri
                                            // carries the file scheme.
                                            Uri imageUri = Uri.fromFile(f);
                                            PackageManager pm = ctx.getPackageManager();
                                            Intent waIntent = new Intent(Intent.ACTION_SEND);
                                            waIntent.setType("image/*");
                                            // Throws NameNotFoundException when WhatsApp is not installed
                                            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);


                                            // Limits the intent to the installed messaging app
                                            // checked above, so the chooser offers only that
                                            // target, and grants the receiving app read access to
                                            // the stream Uri.
                                            waIntent.setPackage("com.whatsapp");
                                            waIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                                            waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            // App link text on every third share
                                            if (finalAdcounter % 3 == 0) {
                                                waIntent.putExtra(Intent.EXTRA_TEXT, ctx.getString(R.string.share_appname) + " - " + "http://play.google.com/store/apps/details?id=" + ctx.getPackageName());
                                            }
                                            // The share count is sent to the server only after the
                                            // chooser starts; if anything above throws, the catch
                                            // blocks show a warning and skip the count update.
                                            ctx.startActivity(Intent.createChooser(waIntent, "Share with"));
                                            NewMainActivity.analyticsSend("Share", "type", "whatsapp", NewMainActivity.screenName);
                                            updateShareCount(item.getID());

                                        } catch (PackageManager.NameNotFoundException e) {
                                            AlertMessage.showMessage(ctx, R.drawable.ic_launcher, "Warning", "WhatsApp  isn't Installed");
                                        } catch (Exception e) {
                                            AlertMessage.showMessage(ctx, R.drawable.ic_launcher, "Warning", "" + e.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    }

                                    @Override
                                    public void onBitmapFailed(Drawable errorDrawable) {
                                    }
                                });
                        // The counter is saved as soon as the image load is queued, so a share
                        // whose image never loads still moves the counter forward.
                        adcounter++;
                        Utils.savePrefs(ctx, "adcounter_share", String.valueOf(adcounter));
                    }
                });
                // The general share follows the same counter, save and report steps as the button
                // above, but sends to any app that accepts an image.
                feedHolder.share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Reads the same adcounter_share preference as the other share button, so
                        // both buttons count toward one sequence of ads and link texts.
                        int adcounter = Integer.valueOf(Utils.getPrefValue(ctx, "adcounter_share", "1"));
                        // Full screen ad on every second share
                        if (adcounter % 2 == 0) {
                            ((NewMainActivity) ctx).initFullScreenAd();

                        }
                        final int finalAdcounter = adcounter;
                        Picasso.with(ctx)
                                .load(item.getPostImageURL())
                                .into(shareTarget = new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        if (bitmap != null) {

                                            Log.e("Image is downloaded", "yes");
                                        }
                                        try {

                                            File f = SaveAndShareImage.saveImage(ctx, bitmap, finalAdcounter);
                                            if (f != null)
                                                Log.e("file path is ", f.getAbsolutePath() + "adc");
                                            Intent share = new Intent(Intent.ACTION_SEND);
                                            share.setType("image/*");
                                            // This flag asks Android to clear the started activity
                                            // from the task when the task is reset, so returning
                                            // to the app does not land back in the share target.
                                            share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                                            share.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name));
                                            // Like the WhatsApp share, this stream Uri is given
                                            // an explicit file scheme.
                                            Uri uri = Uri.parse("file:///" + f.getAbsolutePath());
                                            share.putExtra(Intent.EXTRA_STREAM, uri);
                                            // App link text on every third share
                                            if (finalAdcounter % 3 == 0) {
                                                share.putExtra(Intent.EXTRA_TEXT, ctx.getString(R.string.share_appname) + " - " + "http://play.google.com/store/apps/details?id=" + ctx.getPackageName());
                                            }
                                            ctx.startActivity(Intent.createChooser(share, "Share text to..."));
                                            NewMainActivity.analyticsSend("Share", "type", "general", NewMainActivity.screenName);
                                            updateShareCount(item.getID());


                                        } catch (Exception e) {
                                            AlertMessage.showMessage(ctx, R.drawable.ic_launcher, "Warning", "" + e.getMessage());
                                        }
                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                                    }

                                    @Override
                                    public void onBitmapFailed(Drawable errorDrawable) {
                                    }
                                });

                        adcounter++;
                        Utils.savePrefs(ctx, "adcounter_share", String.valueOf(adcounter));
                    }
                });
                break;
        }
    }

    /**
     * Walks the view tree depth-first: it descends into each child group and handles only the
     * non-group leaves, so a TextView that is itself a ViewGroup would be descended into rather
     * than recolored.
     */
    private void findAllTextView(ViewGroup viewGroup) {
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = viewGroup.getChildAt(i);
            if (view instanceof ViewGroup) {
                findAllTextView((ViewGroup) view);
            } else if (view instanceof TextView) {
                TextView txt = (TextView) view;
                txt.setTextColor(Color.BLACK);

                // Views without an id all share the key View.NO_ID, so only the last such TextView
                // stays in the array.
                array.put(txt.getId(), txt);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public int getItemCount() {
        // The list size includes ad entries, since ads are Post items held in the same list as
        // feed posts.
        return items.size();
    }


    /**
     * Shared base for both holders; it adds nothing beyond RecyclerView.ViewHolder.
     */
    public class MainViewHolder extends RecyclerView.ViewHolder {

        public MainViewHolder(View itemView) {
            super(itemView);

        }
    }


    /**
     * Holds the card and the native ad container found by id; onBindViewHolder fills the container
     * with the ad's fields.
     */
    public class AdHolder extends MainViewHolder implements View.OnClickListener {

        CardView cv;
        ViewGroup convertView;

        public AdHolder(View v) {
            super(v);
            cv = v.findViewById(R.id.card_view);
            convertView = v.findViewById(R.id.native_ad);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Caches the views of a post_item card so each bind sets text, image and listeners without
     * looking them up again.
     */
    public class FeedHolder extends MainViewHolder implements View.OnClickListener {
        CardView cv;
        TextView title;
        ImageView photo;
        ImageView favourite;
        ImageView share;
        TextView whatsapp_share;
        TextView share_tv;


        public FeedHolder(View v) {
            super(v);
            cv = v.findViewById(R.id.card_view);
            title = v.findViewById(R.id.title_tv);
            whatsapp_share = v.findViewById(R.id.whatsapp);
            share_tv = v.findViewById(R.id.sharecount_tv);
            photo = v.findViewById(R.id.img);
            favourite = v.findViewById(R.id.favourite_iv);
            share = v.findViewById(R.id.share_iv);
        }

        @Override
        public void onClick(View v) {

        }
    }


    /**
     * Reports one share of the given post ID to the server with a GET request to the api_root
     * path, passing the ID as the id query parameter.
     */
    public void updateShareCount(String ID) {
        // A new request queue is created on every call and stopped once the request has answered.
        // The response body is ignored and errors are only printed.
        RequestQueue queue = Volley.newRequestQueue(ctx);
        // The null request body makes this a plain GET; the response is expected to parse as a
        // JSON array, and a body that does not parse ends in the error listener.
        JsonArrayRequest getRequest = new JsonArrayRequest(Request.Method.GET, ctx.getString(R.string.api_root) + "/api/v3/updateshare.php?id=" + ID, (String) null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        queue.stop();


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        System.out.println(error);
                        queue.stop();
                    }
                }
        );
        // Uses a 2000 ms timeout with zero retries, so a slow or failed call is dropped after one
        // attempt and the share goes uncounted on the server.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(getRequest);

    }


}

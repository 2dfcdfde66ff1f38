/*
 * Renders a list of posts as RecyclerView cards carrying a title, image, share-count label, like
 * toggle and two share buttons. Binding reads like state from FavPostsDatabase, and the like
 * button flips that state in place. Both share buttons read one preference counter, bump it
 * immediately, and queue a Picasso load into a Target. The bitmap's arrival triggers saving, a
 * send intent through a chooser, and an updateShareCount call to the server. The context given to
 * the constructor must be a SearchActivity, since the listeners cast it to reach its ad and
 * analytics methods.
 */
package com.peltetia.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.peltetia.R;
import com.peltetia.SearchActivity;
import com.peltetia.database.FavPostsDatabase;
import com.peltetia.model.Post;
import com.peltetia.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;

public class ItemAdapterSearch extends RecyclerView.Adapter<ItemAdapterSearch.CardViewHolder> {


    /**
     * Replaced in the constructor by the caller's list object, so this adapter reads that list
     * live rather than a snapshot.
     */
    ArrayList<Post> items = new ArrayList<>();
    Context ctx;
    FavPostsDatabase db;
    /**
     * Used only to choose the label: true leaves it empty, false shows the share count.
     */
    boolean fav;
    // Picasso holds its targets weakly, so the pending share's target is kept here until its image arrives.
    Target shareTarget;

    public ItemAdapterSearch(Context ct, ArrayList<Post> items, boolean isFavourite) {
        this.items = items;
        ctx = ct;
        db = new FavPostsDatabase(ctx);
        fav = isFavourite;
    }


    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.post_item, parent, false);

        CardViewHolder cvh = new CardViewHolder(v);

        return cvh;
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, int position) {

        // Final so the anonymous listeners can read it; since listeners are reattached on each
        // bind, a reused holder acts on the current position's post.
        final Post item = items.get(position);
        holder.title.setText(item.getPost_title());

        // Picasso loads in the background and cancels an older pending request for this ImageView
        // when a new one targets it.
        Picasso.with(ctx).load(item.getPostImageURL()).into(holder.photo);

        if (fav) {
            holder.share_tv.setText("");
        } else
            holder.share_tv.setText(item.getShare_count() + ctx.getString(R.string.share));

        // Checked on every bind, so a recycled card shows this post's like state rather than the
        // last one's.
        if (db.isLikeByPostID(item.getID())) {
            holder.favourite.setImageResource(R.drawable.ic_favourite_new_clicked);
        } else
            holder.favourite.setImageResource(R.drawable.ic_favourite_new);

        // A full-screen ad is requested on each tap of the like button, before the toggle.
        holder.favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((SearchActivity) ctx).initFullScreenAd(ctx.getString(R.string.fullscreenad));

                // Deciding from the database at click time means a first tap adds the post and a
                // second tap removes it.
                if (db.isLikeByPostID(item.getID())) {
                    holder.favourite.setImageResource(R.drawable.ic_favourite_new);
                    db.removeFromLikeByPostID(item.getID());
                } else {
                    holder.favourite.setImageResource(R.drawable.ic_favourite_new_clicked);
                    db.addLike(item);
                }
            }
        });
        holder.whatsapp_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One key serves both share buttons, so a click on either advances the same count;
                // a missing value reads as 1.
                int adCounter = Integer.valueOf(Utils.getPrefValue(ctx, "adcounter_share", "1"));
                if (adCounter % 3 == 0)
                    ((SearchActivity) ctx).initFullScreenAd("YOUR_WHATSAPP_SHARE_AD_UNIT_ID");

                // This copy exists because the anonymous Target can read only effectively final
                // locals, and it keeps the pre-increment value.
                int finalAdCounter = adCounter;
                // The new Target is stored before Picasso receives it, and a second share click
                // replaces it, leaving only the newest pending share held.
                Picasso.with(ctx).load(item.getPostImageURL()).into(shareTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        if (bitmap != null) {
                            Log.e("Image is downloaded", "yes");
                        }

                        try {
                            // The click-time counter is handed to saveImage with the bitmap; the
                            // file it returns becomes the attached stream.
                            File f = SaveAndShareImage.saveImage(ctx, bitmap, finalAdCounter);
                            if (f != null) {
                                Log.e("file path is ", f.getAbsolutePath() + "adc");
                            }
                            Uri imageUri = Uri.fromFile(f);

                            PackageManager pm = ctx.getPackageManager();
                            Intent waIntent = new Intent(Intent.ACTION_SEND);
                            waIntent.setType("image/*");


                            //Check if package exists or not. If not then code
                            //in catch block will be called
                            pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                            // The intent is pinned to this one package, and the chooser around it
                            // still lets the system present it.
                            waIntent.setPackage("com.whatsapp");

                            waIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // The store link appears on the same every-third clicks that
                                    // requested the ad, since both check the same pre-increment
                                    // value.
                                    if (finalAdCounter % 3 == 0)
                                waIntent.putExtra(Intent.EXTRA_TEXT, ctx.getString(R.string.share_appname) + " - http://play.google.com/store/apps/details?id=" + ctx.getPackageName());

                            // Analytics and the server update come after startActivity, so they
                            // are skipped whenever a step above throws.
                            ctx.startActivity(Intent.createChooser(waIntent, "Share with"));
                            SearchActivity.analyticsSend("Share", "type", "whatsapp", SearchActivity.screenName);
                            updateShareCount(item.getID());

                        } catch (PackageManager.NameNotFoundException e) {
                            // Caught before the general Exception so an absent app gets a specific
                            // alert; other failures show their own message.
                            AlertMessage.showMessage(ctx, R.drawable.ic_launcher, "Warning", "WhatsApp  isn't Installed");
                        } catch (Exception e1) {
                            AlertMessage.showMessage(ctx, R.drawable.ic_launcher, "Warning", "" + e1.getMessage());
                        }
                    }


                    // On a failed load nothing further happens, with no alert and no server
                    // update, though onClick has already advanced the counter.
                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });
                // This runs right after queuing, before any bitmap arrives. From an unset key, the
                // first click reads 1 and stores 2, and the second reads 2 and stores 3. The third
                // reads 3, requests the ad, passes 3 to saveImage, adds the link and stores 4.
                adCounter++;
                Utils.savePrefs(ctx, "adcounter_share", String.valueOf(adCounter));
            }
        });
        // Same counter, ad and load sequence as the WhatsApp button, with an intent open to any
        // app that takes images.
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adCounter = Integer.valueOf(Utils.getPrefValue(ctx, "adcounter_share", "1"));
                if (adCounter % 3 == 0)
                    ((SearchActivity) ctx).initFullScreenAd("YOUR_SHARE_AD_UNIT_ID");

                int finalAdCounter = adCounter;
                Picasso.with(ctx).load(item.getPostImageURL()).into(shareTarget = new Target() {

                    @Override
                    public void onPrepareLoad(Drawable arg0) {

                    }

                    @Override
                    public void onBitmapFailed(Drawable arg0) {

                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
                        if (bitmap != null) {
                            Log.e("Image is downloaded", "yes");
                        }
                        try {
                            File f = SaveAndShareImage.saveImage(ctx, bitmap, finalAdCounter);
                            if (f != null) {
                                Log.e("file path is ", f.getAbsolutePath() + "adc");
                            }
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/*");
                            // Marks the launched activity for removal from this task when the task
                            // is reset.
                            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name));
                            // Builds the file URI from the saved file's absolute path by hand
                            // rather than through Uri.fromFile as the WhatsApp handler does.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + f.getAbsolutePath()));
                            if (finalAdCounter % 3 == 0)
                                shareIntent.putExtra(Intent.EXTRA_TEXT, ctx.getString(R.string.share_appname) + " - http://play.google.com/store/apps/details?id=" + ctx.getPackageName());
                            ctx.startActivity(Intent.createChooser(shareIntent, "Share text to..."));
                            SearchActivity.analyticsSend("Share", "type", "general", SearchActivity.screenName);
                           // Runs only if the chooser launched without throwing.
                           updateShareCount(item.getID());
                        } catch (Exception e) {
                            AlertMessage.showMessage(ctx, R.drawable.ic_launcher, "Warning", "" + e.getMessage());

                        }

                    }
                });
                // The count moves on whether or not this load succeeds.
                adCounter++;
                Utils.savePrefs(ctx, "adcounter_share", String.valueOf(adCounter));
            }
        });

    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * This makes one GET attempt with a 2000 ms timeout and zero retries, ignoring the response
     * and printing errors. It receives a post ID that is appended to the query unchanged, and it
     * creates a new request queue on each call, stopped once the request has answered.
     */
    public void updateShareCount(String ID) {

        RequestQueue queue = Volley.newRequestQueue(ctx);
        JsonArrayRequest getRequest = new JsonArrayRequest(Request.Method.GET,
                ctx.getString(R.string.api_root)+"/api/v3/updateshare.php?id="+ ID,
                (String) null,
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
        // The arguments are timeout, retry count and backoff multiplier, in that order; zero
        // retries leave the multiplier unused.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(getRequest);
    }


    /**
     * Resolves post_item's child views once when created, so binding only fills them.
     */
    public static class CardViewHolder extends RecyclerView.ViewHolder {

        CardView cv;
        TextView title;
        TextView whatsapp_share;
        TextView share_tv;
        ImageView photo;
        ImageView favourite, share;

        CardViewHolder(View itemView) {
            super(itemView);
            cv = itemView.findViewById(R.id.card_view);
            title = itemView.findViewById(R.id.title_tv);
            whatsapp_share = itemView.findViewById(R.id.whatsapp);
            share_tv = itemView.findViewById(R.id.sharecount_tv);
            photo = itemView.findViewById(R.id.img);
            favourite = itemView.findViewById(R.id.favourite_iv);
            share = itemView.findViewById(R.id.share_iv);


        }
    }
}

/*
 * Shows the posts saved in FavPostsDatabase in a RecyclerView, laid out as a list or a two-column
 * staggered grid. The fragment stores itself in FavouritesActivity.delegate. changeLayout swaps
 * the layout manager. changeCategory, like onCreateView, ends in fetchData, which reads the whole
 * favourites table on the calling thread and then stops the refresh spinner.
 */
package com.peltetia.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltetia.FavouritesActivity;
import com.peltetia.R;
import com.peltetia.adapter.ItemAdapterFavourites;
import com.peltetia.database.FavPostsDatabase;
import com.peltetia.model.Post;
import com.peltetia.utils.FragmentResponse;

import java.util.ArrayList;

public class FavouritesFragment extends Fragment implements FragmentResponse {

    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView mRecyclerView;
    LinearLayoutManager layoutManager;
    StaggeredGridLayoutManager gridLayoutManager;

    int start = 0, multiplier = 0, end = 20;
    String screenname = "Favourite Posts Screen";
    ArrayList<Post> postlist = new ArrayList<>();
    Handler handler = new Handler(); // posts the spinner's delayed start, cancelled when the reload is done

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.popular_fragment, container, false);
        ((FavouritesActivity) getActivity()).delegate = this;

        // The screen name is written to the activity's static field and sent to analytics before
        // any view is looked up.
        FavouritesActivity.screenName = screenname;
        FavouritesActivity.sendScreenAnalytics(screenname);

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);


        mRecyclerView = rootView.findViewById(R.id.itemsRecyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        // FavouritesActivity.layout picks the first layout manager: "list" gives a vertical list,
        // and any other value gives the two-column grid.
        if (FavouritesActivity.layout.equals("list")) {
            // Setup layout manager for items with orientation
            mRecyclerView.setLayoutManager(layoutManager);
        } else {
            mRecyclerView.setLayoutManager(gridLayoutManager);
        }


        fetchData();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public FavouritesFragment() {
    }

    @Override
    public void changeLayout(String type) {
        FavouritesActivity.analyticsSend("Topbar","click",type,screenname);
        // A new manager is built on each switch. The grid branch replaces the gridLayoutManager
        // field, while the list manager is local and leaves the layoutManager field as it was.
        if (type.equals("list")) {
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(layoutManager);
        } else {
            gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(gridLayoutManager);
        }

    }

    @Override
    public void changeCategory(String category) {
        start = 0;
        end = 20;
        multiplier = 0;

        FavouritesActivity.analyticsSend("Slidingmenu","click",category,screenname);

        // Posted to the main looper after 500 ms. fetchData below runs synchronously, cancels it
        // and turns refreshing off.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }, 500);
        postlist.clear();

        // Clearing the adapter makes fetchData attach a newly built one, so the view shows a fresh
        // read of the table.
        mRecyclerView.setAdapter(null);
        fetchData();
    }

    public void fetchData() {

        //fetch db posts
        FavPostsDatabase db = new FavPostsDatabase(getActivity());
        // getPosts returns every stored favourite in one call, so there is no paging here; an
        // empty table gives an empty list and an empty RecyclerView.
        ItemAdapterFavourites adapter = new ItemAdapterFavourites(getActivity(), db.getPosts(),true);

        if (mRecyclerView.getAdapter() == null) {
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }


        // handler only ever holds the spinner runnable, so removing all its callbacks and messages
        // drops just that pending start.
        handler.removeCallbacksAndMessages(null);
        mSwipeRefreshLayout.setRefreshing(false);
    }
}

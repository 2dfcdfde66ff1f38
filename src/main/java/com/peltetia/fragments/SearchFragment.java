package com.peltetia.fragments;

import android.app.Activity;
import android.net.Uri;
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
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.Volley;
import com.peltetia.R;
import com.peltetia.SearchActivity;
import com.peltetia.adapter.ItemAdapterSearch;
import com.peltetia.model.Post;
import com.peltetia.utils.FragmentResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the posts matching SearchActivity.query. Results accumulate in postlist, so every reload
 * path clears it before fetching.
 */
public class SearchFragment extends Fragment implements FragmentResponse {
    int start = 0;
    int multiplier = 0;
    int end = 20;
    String screenname = "Search Screen";
    TextView result;

    ArrayList<Post> postlist = new ArrayList<Post>();
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    StaggeredGridLayoutManager gridLayoutManager;
    LinearLayoutManager layoutManager;
    Handler handler = new Handler(); // posts the spinner's delayed start, cancelled when the answer comes


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The host must be a SearchActivity: the cast below throws otherwise, and registering as
        // its delegate is what routes changeLayout and changeCategory calls to this fragment.
        View rootView = inflater.inflate(R.layout.popular_fragment, container, false);
        ((SearchActivity) getActivity()).delegate = this;


        SearchActivity.screenName = screenname;
        SearchActivity.sendScreenAnalytics(screenname);


        result = rootView.findViewById(R.id.result);
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        // The Handler posts to the main thread that built the view, so the spinner turns on 500 ms
        // later, not at once, unless the answer has come by then.
        handler.postDelayed(new Runnable() {


            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }, 500);
        mRecyclerView = rootView.findViewById(R.id.itemsRecyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        // Only the exact string "list" selects a single column. Any other value gives the 2-column
        // staggered grid.
        if (SearchActivity.layout.equals("list")) {
            mRecyclerView.setLayoutManager(layoutManager);
        } else {
            mRecyclerView.setLayoutManager(gridLayoutManager);
        }


        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {


                        handler.postDelayed(new Runnable() {


                            @Override
                            public void run() {
                                mSwipeRefreshLayout.setRefreshing(true);
                            }
                        }, 500);


                        // Detaching the adapter before the reload makes onResponse see
                        // getAdapter() == null and attach a new adapter over the cleared list.
                        mRecyclerView.setAdapter(null);
                        postlist.clear();
                        fetchData();

                    }
                }
        );
        // First load, using whatever query SearchActivity holds when the view is created.
        fetchData();

        return rootView;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public void changeLayout(String type) {

        SearchActivity.analyticsSend("Topbar", "click", type, screenname);

        // The same rule as in onCreateView applies here: anything but "list" switches to the
        // 2-column grid.
        if (type.equals("list")) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(layoutManager);
        } else {
            gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(gridLayoutManager);
        }


    }

    @Override
    public void changeCategory(String category) {
        // The category itself is only reported to analytics. The reload still searches
        // SearchActivity.query.
        start = 0;
        end = 20;
        multiplier = 0;
        SearchActivity.analyticsSend("Slidingmenu", "click", category, screenname);
        handler.postDelayed(new Runnable() {


            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }, 500);
        postlist.clear();
        mRecyclerView.setAdapter(null);
        fetchData();
    }


    /**
     * Builds the search URL and sends one GET. Parsed posts are appended to postlist, so callers
     * must clear it first when they want a fresh result.
     */
    public void fetchData() {


        SearchActivity.analyticsSend("Search", "searched", SearchActivity.query, screenname);

        // Only the query is URI-encoded; language is appended exactly as stored.
        String url = getString(R.string.api_root) + "/api/v4/searchposts.php?query=" + Uri.encode(SearchActivity.query) + "&language=" + SearchActivity.language;
        // Creating a new RequestQueue
        RequestQueue queue = Volley.newRequestQueue(getActivity());

        // Creating a new Json array request. The 1st parameter is the HTTP method, the second is the URL and the
        // third is the request body, which is null here. The fourth is the response listener
        JsonArrayRequest getRequest = new JsonArrayRequest(Request.Method.GET, url, (String) null, new Response.Listener<JSONArray>() {


            @Override
            // Called when the response from the server has been received.
            public void onResponse(JSONArray response) {
                // An empty array shows the "no result" text, any other hides it. Nothing else is
                // added to the list.
                if (response.length() <= 0) {
                    result.setVisibility(View.VISIBLE);
                } else
                    result.setVisibility(View.GONE);


                // A JSONException, such as a missing field, is logged and skips only that element;
                // the remaining elements still load.
                for (int i = 0; i < response.length(); i++) {
                    Post temp = new Post();
                    try {
                        JSONObject jsonObject = (JSONObject) response.get(i);
                        temp.setID(jsonObject.getString("ID"));
                        temp.setPost_content(jsonObject.getString("post_content"));
                        temp.setPost_title(jsonObject.getString("post_title"));
                        temp.setShare_count(Integer.valueOf(jsonObject.getString("share_count")));

                        // A post is kept only if its content mentions none of ".mp4", "video" or
                        // "youtube" and getPostImageURL finds a non-empty image URL, so text-only
                        // and video posts never appear here.
                        if (!temp.getPost_content().contains(".mp4") && !temp.getPost_content().contains("video") && !temp.getPost_content().contains("youtube") && !temp.getPostImageURL().equals(""))
                            postlist.add(temp);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
                // A new adapter is attached only when none is present, which happens on the first
                // load or after a refresh or category change has cleared it. Otherwise the attached
                // one is notified.
                ItemAdapterSearch adapter = new ItemAdapterSearch(getActivity(), postlist,false);
                if (mRecyclerView.getAdapter() == null)
                    mRecyclerView.setAdapter(adapter);
                else
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                // The answer, or an error, stops the spinner and cancels its pending start.
                handler.removeCallbacksAndMessages(null);
                mSwipeRefreshLayout.setRefreshing(false);
                queue.stop();

            }
        }, new Response.ErrorListener() {


            @Override
            // Handle the error
            public void onErrorResponse(VolleyError error) {
                System.out.println(error);
                handler.removeCallbacksAndMessages(null);
                mSwipeRefreshLayout.setRefreshing(false);
                queue.stop();
            }
        });

        // A 5000 ms timeout with 0 retries makes a single attempt per fetch.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding the request to the queue
        queue.add(getRequest);
    }
}

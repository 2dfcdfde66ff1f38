/*
 * Loads pages of new posts from the server's getposts endpoint with Volley and shows them in a
 * RecyclerView, either as a list or as a two-column staggered grid, with a load-more button at the
 * bottom. Each fetchData answer is parsed into Post objects, filtered, appended to postlist and
 * bound to the RecyclerView. The answer then reattaches the scroll listener and stops the spinner.
 * The scroll listener that matches curLayoutManager watches for the end of the list and shows the
 * button; a click moves start forward by 20 and calls fetchData again. Pull-to-refresh,
 * changeCategory and changeLayout reset the paging state these steps share.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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
import com.peltetia.adapter.ItemAdapter;
import com.peltetia.model.Post;
import com.peltetia.utils.FragmentResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewFragment extends Fragment implements FragmentResponse {

    StaggeredGridLayoutManager gridLayoutManager;
    LinearLayoutManager layoutManager;
    int pastVisiblesItems, visibleItemCount, totalItemCount, firstVisibleItem;
    SwipeRefreshLayout mSwipeRefreshLayout;
    RecyclerView mRecyclerView;
    /**
     * Paging state: start is the offset sent to the server, and multiplier counts load-more
     * clicks, with start kept at multiplier * 20. Every reset puts start, multiplier and end back
     * to 0, 0 and 20.
     */
    int start = 0, multiplier = 0, end = 20;
    String screenname = "New Posts Screen";
    ArrayList<Post> postlist = new ArrayList<>();
    Button loadmore;
    /**
     * 0 means the list manager and 1 means the grid. scrollListener uses this value to choose
     * which manager's positions to read, so it must be set before scrollListener runs.
     */
    int curLayoutManager = 0;
    private int previousTotal = 0; // The total number of items after the last load.
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 0; // The minimum amount of items to have below your current scroll position before loading more.
    Handler handler = new Handler(); // posts the spinner's delayed start, cancelled when the answer comes

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.popular_fragment, container, false);
        ((NewMainActivity) getActivity()).delegate = this;

        NewMainActivity.screenName = screenname;
        NewMainActivity.sendScreenAnalytics(screenname);

        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        loadmore = rootView.findViewById(R.id.loadmore);


        mRecyclerView = rootView.findViewById(R.id.itemsRecyclerView);
        layoutManager = new LinearLayoutManager(getActivity());
        gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        if (NewMainActivity.layout.equals("list")) {
            // Setup layout manager for items with orientation
            mRecyclerView.setLayoutManager(layoutManager);
            curLayoutManager = 0;
        } else {
            mRecyclerView.setLayoutManager(gridLayoutManager);
            curLayoutManager = 1;
        }
        // A pull to refresh drops all loaded posts and the adapter, returns to offset 0 and
        // fetches the first page again. previousTotal goes back to 0 so the scroll listener treats
        // the next item count as new data.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                previousTotal = 0;
                loadmore.setVisibility(View.GONE);
                start = 0;
                end = 20;
                multiplier = 0;
                mRecyclerView.setAdapter(null);
                postlist.clear();
                fetchData();
            }
        });

        fetchData();

        nativeAd();
        return rootView;
    }

    /**
     * Puts the ad network's native ad at the head of postlist; it runs before the first page
     * arrives, so the posts follow it.
     */
    public void nativeAd(){
        Post ad = new Post();
        ad.setIsAd(true);
        ad.setNativeAds(NativeAd.placeholder());
        postlist.add(ad);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public NewFragment() {
    }

    @Override
    public void changeLayout(String type) {
        NewMainActivity.analyticsSend("Topbar","click",type,screenname);
        if (type.equals("list")) {
            layoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(layoutManager);
            curLayoutManager = 0;

        } else {
            gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(gridLayoutManager);
            curLayoutManager = 1;
        }


        // With previousTotal at 0, the first scroll on the new manager clears loading as soon as
        // any item exists. The listener is rebuilt so it reads positions from the manager just
        // set.
        previousTotal = 0;
        mRecyclerView.setOnScrollListener(null);
        scrollListener();

    }

    @Override
    public void changeCategory(String category) {
        previousTotal = 0;
        start = 0;
        end = 20;
        multiplier = 0;

        NewMainActivity.analyticsSend("Slidingmenu","click",category,screenname);

        // The list and adapter are cleared before fetchData, so the answer attaches a new adapter
        // over only the new category's posts. The listener is attached now and attached again when
        // that answer comes.
        postlist.clear();

        mRecyclerView.setAdapter(null);
        fetchData();
        mRecyclerView.setOnScrollListener(null);
        scrollListener();
    }

    public void fetchData() {

        // The spinner starts after 100 ms unless the answer has come; the answer turns it off.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }, 100);

        /*
         * Volley JsonRequest
         */
        String url = getString(R.string.api_root) + "/api/v4/getposts.php?start=" + String.valueOf(start) + "&end=20&type=new&category=" + NewMainActivity.category + "&language=" + NewMainActivity.language;

        //this is the url where you want to send the request
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        // The URL asks for 20 posts from offset start, of type new, filtered by
        // NewMainActivity.category and language; for example, after two load-more clicks start is
        // 40. Every call builds its own RequestQueue, which the listeners stop once the answer or
        // error has come.
        JsonArrayRequest getRequest = new JsonArrayRequest(Request.Method.GET, url, (String) null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // parse response
                        for (int i = 0; i < response.length(); i++) {
                            Post temp = new Post();
                            // A JSONException on one element skips only that post; the loop goes
                            // on with the rest.
                            try {
                                JSONObject jsonObject = (JSONObject) response.get(i);
                                temp.setID(jsonObject.getString("ID"));
                                temp.setPost_content(jsonObject.getString("post_content"));
                                temp.setPost_title(jsonObject.getString("post_title"));
                                temp.setShare_count(Integer.valueOf(jsonObject.getString("share_count")));

                                // Posts whose content contains ".mp4", "video" or "youtube", or
                                // whose getPostImageURL() is empty, are dropped, so a page of 20
                                // can add fewer than 20 items, or none.
                                if (!temp.getPost_content().contains(".mp4") && !temp.getPost_content().contains("video") && !temp.getPost_content().contains("youtube") && !temp.getPostImageURL().equals("")) {
                                    postlist.add(temp);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        ItemAdapter adapter = new ItemAdapter(getActivity(), postlist, false);


                        // A new adapter is attached only when none is set, as after onRefresh or
                        // changeCategory. A load-more answer leaves the shown adapter in place and
                        // notifies it that the data changed.
                        if (mRecyclerView.getAdapter() == null) {
                            mRecyclerView.setAdapter(adapter);
                        } else {
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        }

                        // The listener is rebuilt after every answer so it reads from the manager
                        // named by curLayoutManager at that moment.
                        mRecyclerView.setOnScrollListener(null);
                        scrollListener();

                        handler.removeCallbacksAndMessages(null);
                        mSwipeRefreshLayout.setRefreshing(false);
                        queue.stop();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        System.out.println(error);
                        // On a network error or the 5-second timeout, the pending spinner start is
                        // cancelled, refreshing is turned off and postlist is left as it was.
                        handler.removeCallbacksAndMessages(null);
                        mSwipeRefreshLayout.setRefreshing(false);
                        queue.stop();
                    }
                }
        );
        // A 5000 ms timeout with 0 retries, so a slow server produces a single error callback and
        // no repeated request.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(getRequest);

    }

    public void scrollListener() {
        // Only the values 0 and 1 attach a listener. The two branches differ in which manager they
        // query for the item count and the first visible position.
        if (curLayoutManager == 0) {
            mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // The load more button is shown when:
                    // 1.The screen is not already loading.
                    // 2.The user is close to the bottom of the list, and the number of the items left to load under the current position of the user drops under 'visibleThreshold'

                    visibleItemCount = mRecyclerView.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // After the button is shown, loading stays true until the adapter holds more
                    // items than previousTotal, that is, until the next page has added rows.
                    // previousTotal then records the new count.
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }

                    // With visibleThreshold 0, this fires once the children on screen reach the
                    // last item. With 21 items, 5 children and first visible position 16, 21 - 5 =
                    // 16 <= 16, so the button appears.
                    if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                        // End has been reached
                        Log.i("...", "end called");
                        loadmore.setVisibility(View.VISIBLE);
                        // The click listener is replaced each time the end is reached. A click
                        // hides the button and advances one page (for example, multiplier 1 gives
                        // start 20 and end 40), then fetches and calls the activity's
                        // initFullScreenAd.
                        loadmore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadmore.setVisibility(View.GONE);
                                multiplier += 1;
                                start = multiplier * 20;
                                end = multiplier * 20 + 20;

                                fetchData();
                                ((NewMainActivity) getActivity()).initFullScreenAd("ca-app-pub-0000000000000000/0000000000");

                            }
                        });
                        // Setting loading back to true stops the button from being re-armed on
                        // every further scroll event until new items arrive.
                        loading = true;

                    }
                }
            });
        } else if (curLayoutManager == 1) {
            mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    visibleItemCount = mRecyclerView.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    // findFirstVisibleItemPositions fills one entry per span, so the array has 2
                    // slots to match the grid's span count; only the first span's position is
                    // used.
                    int[] firstVisibleItems = new int[2];
                    pastVisiblesItems = gridLayoutManager.findFirstVisibleItemPositions(firstVisibleItems)[0];
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }

                    // The same end test as the list branch, using the first span's first visible
                    // position in place of findFirstVisibleItemPosition.
                    if (!loading && (totalItemCount - visibleItemCount) <= (pastVisiblesItems + visibleThreshold)) {
                        // End has been reached
                        Log.i("...", "end called");
                        loadmore.setVisibility(View.VISIBLE);
                        loadmore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadmore.setVisibility(View.GONE);
                                multiplier += 1;
                                start = multiplier * 20;
                                end = multiplier * 20 + 20;

                                fetchData();
                                ((NewMainActivity) getActivity()).initFullScreenAd("ca-app-pub-0000000000000000/0000000000");

                            }
                        });
                        loading = true;

                    }
                }
            });
        }
    }

}

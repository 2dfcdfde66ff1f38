/*
 * Shows popular posts in a RecyclerView, either as a list or as a two-column staggered grid,
 * fetched from the API 20 entries at a time. onCreateView registers the fragment as the activity's
 * delegate, picks the layout and calls fetchData. Each response appends the accepted posts to
 * postlist and attaches or notifies the adapter; while a full page came back, it also installs a
 * scroll listener. That listener shows the load-more button once the last item is on screen, and a
 * click moves start on by 20 and fetches again. Swipe refresh and changeCategory reset paging and
 * the list before fetching, while changeLayout swaps the layout manager and re-arms the listener.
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
import com.peltetia.NewMainActivity;
import com.peltetia.R;
import com.peltetia.adapter.ItemAdapter;
import com.peltetia.model.Post;
import com.peltetia.utils.FragmentResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopularFragment extends Fragment implements FragmentResponse {

    RecyclerView mRecyclerView;
    /**
     * start is the offset sent as the request's start parameter and always equals multiplier * 20.
     * end is kept at start + 20 alongside it, while the URL itself passes a fixed 20. Refresh and
     * category change put all three back to 0, 0 and 20.
     */
    int start = 0, multiplier = 0, end = 20;
    String screenname = "Popular Posts Screen";
    SwipeRefreshLayout mSwipeRefreshLayout;
    Button loadmore;
    /**
     * Stays true until a response holds fewer than 20 entries. While it is false, neither the
     * response nor changeLayout installs a scroll listener, so load-more can't reappear until a
     * refresh or category change sets it back to true.
     */
    boolean cont = true;
    /**
     * The single list handed to each ItemAdapter. Responses append to it in place, and refresh or
     * category change clear it.
     */
    ArrayList<Post> postlist = new ArrayList<Post>();


    /**
     * 0 means layoutManager is on the RecyclerView and 1 means gridLayoutManager. scrollListener
     * picks its branch from this value.
     */
    int curLayoutManager = 0;
    LinearLayoutManager layoutManager;
    StaggeredGridLayoutManager gridLayoutManager;

    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 0; // The minimum amount of items to have below your current scroll position before loading more.
    /**
     * Scratch values rewritten on every onScrolled call; firstVisibleItem serves the list branch
     * and pastVisiblesItems the grid branch.
     */
    int firstVisibleItem, visibleItemCount, totalItemCount, pastVisiblesItems;
    Handler handler = new Handler(); // posts the spinner's delayed start, cancelled when the answer comes

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The popular_fragment layout must hold the swipe layout, the load-more button and the
        // RecyclerView that are looked up below.
        View rootView = inflater.inflate(R.layout.popular_fragment, container, false);

        ((NewMainActivity) getActivity()).delegate = this;

        /**
         * Set the Screen name for analytics tracking for current active fragment.
         */
        NewMainActivity.screenName = screenname;
        NewMainActivity.sendScreenAnalytics(screenname);


        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        loadmore = rootView.findViewById(R.id.loadmore);

        mRecyclerView = rootView.findViewById(R.id.itemsRecyclerView);
        // Both managers are built up front so either can be attached; scrollListener reads
        // whichever field curLayoutManager selects.
        layoutManager = new LinearLayoutManager(getActivity());
        gridLayoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);

        // Any layout value other than "list" gives the two-column grid.
        if(NewMainActivity.layout.equals("list")){
            mRecyclerView.setLayoutManager(layoutManager);
            curLayoutManager = 0;
        }
        else{
            mRecyclerView.setLayoutManager(gridLayoutManager);
            curLayoutManager = 1;
        }

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh rewinds paging to the first page and restores cont, so a short earlier
                // page doesn't keep load-more disabled.
                previousTotal = 0;
                loadmore.setVisibility(View.GONE);
                start = 0;
                end = 20;
                multiplier = 0;
                cont = true;
                // With the adapter detached, the response attaches a fresh adapter instead of
                // notifying the old one.
                mRecyclerView.setAdapter(null);
                postlist.clear();
                fetchData();
            }
        });

        // First page on creation; no scroll listener exists until this response arrives and finds
        // a full page.
        fetchData();

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void changeLayout(String type){
        // The manager is replaced with a fresh instance, and the field is updated too, because the
        // scroll listener reads layoutManager or gridLayoutManager rather than the RecyclerView.
        NewMainActivity.analyticsSend("Topbar", "click", type, screenname);

        if(type.equals("list")){
            layoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(layoutManager);
            curLayoutManager = 0;
        }
        else{
            gridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(gridLayoutManager);
            curLayoutManager = 1;
        }

        // Resetting to 0 lets the next scroll over the existing items clear loading and re-arm the
        // trigger, while more pages are expected.
        previousTotal = 0;
        // The old listener is dropped first so that only one listener, matching the new manager,
        // is active; none is added once the last page has come.
        mRecyclerView.setOnScrollListener(null);
        if(cont)
            scrollListener();
    }


    /**
     * The category argument only goes to analytics. fetchData reads NewMainActivity.category, so
     * the activity has to update that value before this call for the new category to be fetched.
     */
    @Override
    public void changeCategory(String category){
        previousTotal = 0;
        start = 0;
        end = 20;
        multiplier = 0;
        cont = true;
        NewMainActivity.analyticsSend("Slidingmenu", "click", category, screenname);
        postlist.clear();
        mRecyclerView.setAdapter(null);
        // fetchData only queues the request, so the listener installed next runs against an empty
        // list until the response replaces it.
        fetchData();
        mRecyclerView.setOnScrollListener(null);
        scrollListener();
    }

    /**
     * Requests the page at start, appends accepted posts to postlist, then updates the adapter,
     * the spinner and the scroll listener. Everything after queue.add happens later in Volley's
     * callbacks on the main thread.
     */
    public void fetchData(){

        // The spinner is switched on after a 100 ms delay rather than immediately, unless the
        // answer has come by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        }, 100);

        // Only start varies between pages. After two load-more clicks multiplier is 2, so the URL
        // carries start=40 and end=20, with category and language read from the activity when the
        // call is made.
        String apiUrl = getString(R.string.api_root) + "/api/v4/getposts.php?start=" + String.valueOf(start) + "&end=" + 20+"&type=popular&category="+ NewMainActivity.category + "&language=" + NewMainActivity.language;
        // A new queue is made on each call and stopped in both the success and the error callback
        // once its single request is done.
        RequestQueue queue = Volley.newRequestQueue(getActivity());

        JsonArrayRequest getRequest = new JsonArrayRequest(Request.Method.GET, apiUrl, (String) null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // This counts raw entries before any filtering. A response of 13 entries
                        // marks the last page, while 20 entries of which 5 are videos still leave
                        // cont true.
                        if(response.length() < 20){
                            cont = false;
                        }
                        for (int i = 0; i < response.length(); i++) {
                            Post temp = new Post();
                            try
                            {
                                // A missing key throws JSONException, which skips only that entry
                                // while the loop goes on with the next.
                                JSONObject a = (JSONObject) response.get(i);
                                temp.setID(a.getString("ID"));
                                temp.setPost_content(a.getString("post_content"));
                                temp.setPost_title(a.getString("post_title"));
                                // share_count arrives as a string and is parsed to an integer.
                                temp.setShare_count(Integer.valueOf(a.getString("share_count")));
                                // Entries whose content mentions .mp4, video or youtube, or whose
                                // image URL is empty, fall into the empty branch and are dropped.
                                if(temp.getPost_content().contains(".mp4") || temp.getPost_content().contains("video") || temp.getPost_content().contains("youtube") || temp.getPostImageURL().equals("")){
                                }
                                else{
                                    postlist.add(temp);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // A new adapter is built on every response but is attached only when none
                        // is.
                        ItemAdapter adapter = new ItemAdapter(getActivity(), postlist, false);
                        // After a reset the adapter is null, so the new one is attached. Otherwise
                        // postlist is the list already shown, and it has grown in place, so the attached adapter is notified.
                        if(mRecyclerView.getAdapter()==null){
                            mRecyclerView.setAdapter(adapter);
                        }else{
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        }

                        // Cancels the delayed spinner start if the answer came within 100 ms, so
                        // the spinner isn't switched on after the data is already shown.
                        handler.removeCallbacksAndMessages(null);
                        queue.stop();
                        // While more pages are expected, the listener is replaced with a fresh one
                        // for the current manager; otherwise it is removed so load-more can't be
                        // shown again.
                        if(cont){
                            mSwipeRefreshLayout.setRefreshing(false);
                            mRecyclerView.setOnScrollListener(null);
                            scrollListener();
                        }
                        else{
                            mSwipeRefreshLayout.setRefreshing(false);
                            mRecyclerView.setOnScrollListener(null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, postlist and the paging fields stay as they are; only the spinner
                // stops and the queue shuts down.
                System.out.println(error);
                handler.removeCallbacksAndMessages(null);
                mSwipeRefreshLayout.setRefreshing(false);
                queue.stop();
            }
        });

        // The timeout is 5 seconds with zero retries, and an error is printed and stops the spinner.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(5000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request runs asynchronously, so fetchData returns before either callback runs.
        queue.add(getRequest);

    }


    /**
     * Installs a scroll listener for the manager that curLayoutManager names; any other value
     * installs nothing. Both branches share previousTotal and loading, which together act as a
     * latch that opens once per growth of the item count.
     */
    public void scrollListener(){
        if(curLayoutManager == 0){
            mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);


                    // getChildCount counts the item views currently laid out, which stands for the
                    // number of visible items.
                    visibleItemCount  = mRecyclerView.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    if (loading) {
                        // The latch opens only when the adapter holds more items than at the last
                        // trigger. That happens after a page arrives or after previousTotal has
                        // been reset to 0.
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // With visibleThreshold at 0 this fires when the last item is on screen. For
                    // example, 20 items with 6 visible and the first visible at 14 give 20 - 6 =
                    // 14 <= 14 + 0.
                    if (!loading && (totalItemCount - visibleItemCount)
                            <= (firstVisibleItem + visibleThreshold)) {
                        Log.i("...", "end called");
                        loadmore.setVisibility(View.VISIBLE);
                        // The click listener is replaced on each trigger, so only the latest one
                        // stays attached.
                        loadmore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadmore.setVisibility(View.GONE);
                                // Advances one page: multiplier 0 becomes 1, so start is 20 and
                                // end 40. The next page is then fetched and the activity shows a
                                // full-screen ad.
                                multiplier++;
                                start = multiplier * 20;
                                end = (multiplier  * 20) + 20;
                                fetchData();
                                ((NewMainActivity) getActivity()).initFullScreenAd("ca-app-pub-0000000000000000/0000000000");
                            }
                        });
                        // Closes the latch so that later scroll events don't show the button again
                        // until the item count grows past previousTotal.
                        loading = true;
                    }
                }
            });

        }
        else if(curLayoutManager == 1){
            mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);



                    visibleItemCount  = mRecyclerView.getChildCount();
                    totalItemCount = gridLayoutManager.getItemCount();
                    // The array is sized for the two spans. The grid branch uses the first span's
                    // first visible position where the list branch uses a single position.
                    int[] firstVisibleItems = new int[2];
                    firstVisibleItems = gridLayoutManager.findFirstVisibleItemPositions(firstVisibleItems);
                    pastVisiblesItems = firstVisibleItems[0];
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    // Same end-of-list test as the list branch, but using the first column's first
                    // visible position.
                    if (!loading && (totalItemCount - visibleItemCount)
                            <= (pastVisiblesItems + visibleThreshold)) {
                        Log.i("...", "end called");
                        loadmore.setVisibility(View.VISIBLE);
                        loadmore.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadmore.setVisibility(View.GONE);
                                multiplier++;
                                start = multiplier * 20;
                                end = (multiplier  * 20) + 20;
                                fetchData();
                                ((NewMainActivity) getActivity()).initFullScreenAd("ca-app-pub-0000000000000000/0000000000");
                            }
                        });
                        // Closes the latch, as in the list branch.
                        loading = true;
                    }
                }
            });

        }


    }

}

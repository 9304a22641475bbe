/*
 * Shows a three-column grid of artists fetched as a JSON array from the server's /artists
 * endpoint, with a title search and swipe-to-refresh that fetches the list again. onCreateView
 * finds the views, creates both lists and a first adapter, wires the search, back and refresh
 * listeners, and starts the first request only when isNetworkAvailable finds a connection. Reply
 * handlers fill displayedArtists and, once a reply parses, copy it into allArtists. Search and
 * back then rebuild displayedArtists from allArtists and only notify the current adapter. The
 * error layout and its text take the grid's place when a load fails, no network is found or a
 * search matches nothing.
 */
package com.valtetro.musicophone;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public final class ArtistsFragment extends android.support.v4.app.Fragment {

    private RecyclerView artistsList;
    private ProgressBar progressBar;
    private LinearLayout errorLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Most load outcomes swap in a new ArtistsAdapter, while search, back and the bad-reply paths
     * only call notifyDataSetChanged on whichever instance is current.
     */
    private com.valtetro.musicophone.ArtistsAdapter adapter;
    private ImageView searchIcon;
    private ImageView backButton;
    private EditText searchText;
    private RelativeLayout searchLayout;
    private TextView errorText;
    private ImageView searchButton;
    private ArrayList<Song> allArtists;   // unfiltered copy of the artist list (for search/back)
    private ArrayList<Song> displayedArtists; // currently displayed (possibly filtered) list
    /**
     * The framework re-creates fragments through this no-argument constructor, so it has to stay
     * public and take no arguments.
     */
    public ArtistsFragment() {
        // Required empty public constructor
    }

    /**
     * Checks whether any network (preferably Wi-Fi, falling back to mobile/active)
     * is currently connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        // The service is fetched from the given Context on every call, so any live Context of the
        // app will do.
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Each network type is tried in turn and the first connected one returns true;
        // getNetworkInfo gives null when the device has no network of that type, hence the null
        // checks.
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null && wifiInfo.isConnected()) {
            return true;
        }
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null && mobileInfo.isConnected()) {
            return true;
        }
        // The last check covers any other active network type and gives false when no network is
        // active at all.
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        return activeInfo != null && activeInfo.isConnected();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_artists__fr, container, false);
        artistsList = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        errorLayout = (LinearLayout) rootView.findViewById(R.id.errorLayout);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh);
        searchIcon = (ImageView) rootView.findViewById(R.id.search);
        searchButton = (ImageView) rootView.findViewById(R.id.searchButton);
        searchText = (EditText) rootView.findViewById(R.id.searchtext);
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.searchLayout);
        errorText = (TextView) rootView.findViewById(R.id.errorText);
        backButton = (ImageView) rootView.findViewById(R.id.back);
        // These colours cycle through the refresh spinner while a pull-to-refresh load runs.
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark, R.color.colorAccent);
        // Both lists and the adapter over displayedArtists are created before any listener or
        // request is attached, so no callback ever sees them null.
        displayedArtists = new ArrayList<>();
        allArtists = new ArrayList<>();
        adapter = new ArtistsAdapter(displayedArtists, getActivity(), rootView);
        // Three columns per row; the same manager setup is repeated wherever a new adapter is set.
        artistsList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        artistsList.setAdapter(adapter);
        // Opening search clears any earlier query but leaves the list as it is; filtering happens
        // only when the search button is pressed.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.getText().clear();
                searchLayout.setVisibility(View.VISIBLE);
            }
        });
        // Back undoes any filter, but it hides the error layout only when the restored list has
        // items, so an empty allArtists keeps the message on screen.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restore the full (unfiltered) artist list.
                displayedArtists.clear();
                displayedArtists.addAll(allArtists);
                if (displayedArtists.size() != 0) {
                    errorLayout.setVisibility(View.INVISIBLE);
                }
                adapter.notifyDataSetChanged();
                searchLayout.setVisibility(View.GONE);
                searchText.getText().clear();
            }
        });

        // Each search starts again from the full copy in allArtists, so a new query never narrows
        // the result of the previous one.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filter artists whose title contains the search text; keep all on empty input.
                displayedArtists.clear();
                displayedArtists.addAll(allArtists);
                if (searchText.getText().length() != 0)
                    for (int i = displayedArtists.size() - 1; i >= 0; i--) {
                        if (!displayedArtists.get(i).title
                                .contains(searchText.getText().toString())) {
                            displayedArtists.remove(i);

                        }
                    }
                // An empty result, whether no title matched or allArtists was empty to begin with,
                // shows the error layout with the not-found text.
                if (displayedArtists.size() == 0) {
                    errorText.setText("موردی یافت نشد!");
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    errorLayout.setVisibility(View.INVISIBLE);
                }
                adapter.notifyDataSetChanged();
            }
        });


        // The first fetch runs only with a connection; otherwise the grid starts empty and the
        // user has to pull to refresh.
        if (isNetworkAvailable(getActivity())) {
            progressBar.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.INVISIBLE);
            // Volley delivers both listeners on the main thread, so they can change views
            // directly.
            final StringRequest rq = new StringRequest(Request.Method.GET, ServerConfig.baseUrl + "/artists",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            // A reply that comes after the fragment has left its activity is dropped.
                            if (!isAdded()) return;
                            String response = (String) result;

                            errorLayout.setVisibility(View.INVISIBLE);
                            JSONArray jsonArray = null;
                            try {
                                // The stored copy is replaced only once the whole array has
                                // parsed, so a bad reply leaves it as it was.
                                jsonArray = new JSONArray(response);
                                displayedArtists.clear();
                                // Each element must be an object with string fields title, img and
                                // href; a missing key throws JSONException partway through, and
                                // the catch then clears whatever was already added.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Song artist = new Song();
                                    artist.title = jsonArray.getJSONObject(i).getString("title");
                                    artist.imageUrl = jsonArray.getJSONObject(i).getString("img");
                                    artist.link = jsonArray.getJSONObject(i).getString("href");
                                    displayedArtists.add(artist);

                                }
                                // Snapshot the full list for later filtering (search).
                                allArtists.clear();
                                allArtists.addAll(displayedArtists);
                                // Grid layout, 3 columns.
                                adapter = new ArtistsAdapter(displayedArtists, getActivity(), rootView);
                                artistsList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                                artistsList.setAdapter(adapter);
                                progressBar.setVisibility(View.INVISIBLE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Nothing of a bad reply is shown; the error layout asks for a refresh.
                                displayedArtists.clear();
                                adapter.notifyDataSetChanged();
                                progressBar.setVisibility(View.INVISIBLE);
                                errorText.setText("صفحه رو بکش پایین!");
                                errorLayout.setVisibility(View.VISIBLE);
                                Toast.makeText(getActivity(), "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) return;
                    // The failure path shows a separate empty list, so displayedArtists and
                    // allArtists keep whatever they held before.
                    ArrayList<Song> emptyList = new ArrayList<>();
                    adapter = new ArtistsAdapter(emptyList, getActivity(), rootView);
                    artistsList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                    artistsList.setAdapter(adapter);
                    progressBar.setVisibility(View.INVISIBLE);
                    errorText.setText("صفحه رو بکش پایین!");
                    errorLayout.setVisibility(View.VISIBLE);
                    // getLocalizedMessage can return null; appending an empty string turns that
                    // into the text null, so Log always gets a string.
                    Log.i("sadasd", error.getLocalizedMessage() + "");
                    Toast.makeText(getActivity(), "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT).show();

                }
            });
            // A new request queue is built for each request instead of being kept in a field.
            Volley.newRequestQueue(getActivity()).add(rq);
        } else {
            // Without a connection the fragment shows the same empty grid and error text as a
            // failed request.
            ArrayList<Song> emptyList = new ArrayList<>();
            adapter = new ArtistsAdapter(emptyList, getActivity(), rootView);
            artistsList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            artistsList.setAdapter(adapter);
            errorText.setText("صفحه رو بکش پایین!");
            errorLayout.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity(), "خطا در اتصال به اینترنت", Toast.LENGTH_SHORT).show();

            progressBar.setVisibility(View.INVISIBLE);
        }
        // The refresh listener is attached after the first request is queued, but it works on the
        // same lists and adapter field as the code above.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh closes and clears search first, because the reload replaces the list
                // that a filter would have been applied to.
                searchLayout.setVisibility(View.GONE);
                searchText.getText().clear();
                if (isNetworkAvailable(getActivity())) {
                    errorLayout.setVisibility(View.INVISIBLE);
                    // On this path the refresh spinner takes the place of the progress bar.
                    refreshLayout.setRefreshing(true);

                    final StringRequest stringRequest = new StringRequest(Request.Method.GET, ServerConfig.baseUrl + "/artists",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String result) {
                                    if (!isAdded()) return;
                                    String response = (String) result;

                                    errorLayout.setVisibility(View.INVISIBLE);
                                    // The spinner is stopped before parsing, so it ends both on
                                    // success and on a reply that fails to parse.
                                    refreshLayout.setRefreshing(false);
                                    JSONArray jsonArray = null;
                                    try {
                                        jsonArray = new JSONArray(response);
                                        displayedArtists.clear();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            Song artist = new Song();
                                            artist.title = jsonArray.getJSONObject(i).getString("title");
                                            artist.imageUrl = jsonArray.getJSONObject(i).getString("img");
                                            artist.link = jsonArray.getJSONObject(i).getString("href");
                                            displayedArtists.add(artist);

                                        }
                                        // Snapshot the full list for later filtering (search).
                                        allArtists.clear();
                                        allArtists.addAll(displayedArtists);
                                        // Grid layout, 3 columns.
                                        adapter = new ArtistsAdapter(displayedArtists, getActivity(), rootView);
                                        artistsList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                                        artistsList.setAdapter(adapter);
                                        progressBar.setVisibility(View.INVISIBLE);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A bad reply on refresh empties the grid through the
                                        // current adapter but leaves allArtists holding the last
                                        // good list.
                                        displayedArtists.clear();
                                        adapter.notifyDataSetChanged();
                                        errorText.setText("صفحه رو بکش پایین!");
                                        errorLayout.setVisibility(View.VISIBLE);
                                        Toast.makeText(getActivity(), "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if (!isAdded()) return;
                            // The stored copy stays for search; the shown list is emptied.
                            displayedArtists.clear();
                            // Unlike the first load's failure path, this adapter wraps
                            // displayedArtists itself, so a later back press can refill it from
                            // allArtists.
                            adapter = new ArtistsAdapter(displayedArtists, getActivity(), rootView);
                            artistsList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                            artistsList.setAdapter(adapter);
                            progressBar.setVisibility(View.INVISIBLE);
                            errorText.setText("صفحه رو بکش پایین!");
                            errorLayout.setVisibility(View.VISIBLE);
                            refreshLayout.setRefreshing(false);
                            Log.i("sadasd", error.getLocalizedMessage() + "");
                            Toast.makeText(getActivity(), "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT).show();

                        }
                    });
                    // The request finishes after onRefresh has returned; the spinner stays on
                    // until one of the two listeners stops it.
                    Volley.newRequestQueue(getActivity()).add(stringRequest);

                } else {
                    // Without a connection the old results leave the screen, but allArtists still
                    // holds them, so opening search and pressing back shows them again.
                    displayedArtists.clear();
                    adapter = new ArtistsAdapter(displayedArtists, getActivity(), rootView);
                    artistsList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
                    artistsList.setAdapter(adapter);
                    refreshLayout.setRefreshing(false);
                    Toast.makeText(getActivity(), "خطا در اتصال به اینترنت", Toast.LENGTH_SHORT).show();

                    progressBar.setVisibility(View.INVISIBLE);
                    errorText.setText("صفحه رو بکش پایین!");
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }
        });


        // Every listener above captured this same rootView and uses it to build adapters.
        return rootView;
    }

}

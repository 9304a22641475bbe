/*
 * Shows the songs from the server's /newSongs endpoint in a vertical RecyclerView. onCreateView
 * sets up the list over an initially empty songs list, then sends one Volley GET if the network is
 * up. The reply is parsed into Song objects appended to songs, and the adapter is notified. Every
 * outcome hides the progress bar, and each kind of failure shows its own toast: the else branch
 * for no network, the error listener for a failed request, and the JSONException catch for an
 * unreadable reply.
 */
package com.valtetro.musicophone;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The home tab: the new songs from the server, shown through SongListAdapter.
 */
public final class NewSongsFragment extends android.support.v4.app.Fragment {

    private ProgressBar progressBar;
    private ArrayList<Song> songs;
    private SongListAdapter adapter;

    public NewSongsFragment() {
        // Required empty public constructor
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_new_songs, container, false);
        RecyclerView songsList = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        songs = new ArrayList<>();
        adapter = new SongListAdapter(getActivity(), songs);
        songsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        songsList.setAdapter(adapter);

        // With no network no request is sent; the else branch only hides the spinner and shows a
        // toast, and the list stays empty.
        if (ArtistsFragment.isNetworkAvailable(getActivity())) {
            // The reply is a JSON array of {title, img, href}, as for the artists.
            StringRequest rq = new StringRequest(Request.Method.GET, ServerConfig.baseUrl + "/newSongs",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A reply that comes after the fragment has left its activity is dropped.
                            if (!isAdded()) return;
                            progressBar.setVisibility(View.INVISIBLE);
                            // A reply that is not a JSON array, or an entry missing title, img or
                            // href, throws JSONException and ends in the catch below with its
                            // toast.
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                // For example, the entry {"title":"X","img":"u","href":"h"} gives
                                // a Song with title X, imageUrl u and link h, appended in the
                                // server's order.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Song song = new Song();
                                    song.title = jsonArray.getJSONObject(i).getString("title");
                                    song.imageUrl = jsonArray.getJSONObject(i).getString("img");
                                    song.link = jsonArray.getJSONObject(i).getString("href");
                                    songs.add(song);
                                }
                                // A single notify after the loop redraws all the new rows at once.
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Same guard as in onResponse: once the fragment is detached, getActivity()
                    // can return null, and the toast would need it.
                    if (!isAdded()) return;
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(getActivity(), "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT).show();
                }
            });
            // Volley runs the request off the main thread and calls the listeners above back on
            // the main thread later, after onCreateView has returned.
            Volley.newRequestQueue(getActivity()).add(rq);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            Toast.makeText(getActivity(), "خطا در اتصال به اینترنت", Toast.LENGTH_SHORT).show();
        }
        return rootView;
    }
}

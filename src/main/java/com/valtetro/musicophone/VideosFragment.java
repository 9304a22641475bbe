/*
 * Lists the titles of the videos from the server's /videos endpoint and opens VideoPlayer_AC for
 * the tapped row. Two lists grow together: videos holds the parsed entries, and titles holds their
 * titles for the ArrayAdapter. A row's position therefore indexes both lists. Loading follows the
 * same path as the new-songs tab: a Volley GET when the network is up, the progress bar hidden on
 * every outcome, and one toast for each kind of failure.
 */
package com.valtetro.musicophone;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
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
 * The videos tab: the titles of the server's videos; a tap opens VideoPlayer_AC for that video.
 */
public final class VideosFragment extends android.support.v4.app.Fragment {

    private ProgressBar progressBar;
    private ArrayList<Song> videos;
    /**
     * Kept in step with videos: entry i of each list describes the same video, which onItemClick
     * relies on.
     */
    private ArrayList<String> titles;
    private ArrayAdapter<String> adapter;

    public VideosFragment() {
        // Required empty public constructor
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_videos, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.listview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
        videos = new ArrayList<>();
        titles = new ArrayList<>();
        // Shows each string in titles with Android's built-in one-line item layout.
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), VideoPlayer_AC.class);
                intent.putExtra("title", videos.get(position).title);
                intent.putExtra("href", videos.get(position).link);
                startActivity(intent);
            }
        });

        // Offline, no request is sent and the list stays empty.
        if (ArtistsFragment.isNetworkAvailable(getActivity())) {
            // The reply is a JSON array of {title, img, href}, as for the artists.
            StringRequest rq = new StringRequest(Request.Method.GET, ServerConfig.baseUrl + "/videos",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // A reply that comes after the fragment has left its activity is dropped.
                            if (!isAdded()) return;
                            progressBar.setVisibility(View.INVISIBLE);
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                // Each entry adds one Song and its title in the same step, so both
                                // lists keep the same length. For example,
                                // [{"title":"A",…},{"title":"B",…}] gives titles [A, B].
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Song video = new Song();
                                    video.title = jsonArray.getJSONObject(i).getString("title");
                                    video.imageUrl = jsonArray.getJSONObject(i).getString("img");
                                    video.link = jsonArray.getJSONObject(i).getString("href");
                                    videos.add(video);
                                    titles.add(video.title);
                                }
                                adapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Dropped once the fragment is detached, since getActivity() would then be
                    // null for the toast.
                    if (!isAdded()) return;
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(getActivity(), "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT).show();
                }
            });
            // The reply arrives later, on the main thread, through the listeners above.
            Volley.newRequestQueue(getActivity()).add(rq);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            Toast.makeText(getActivity(), "خطا در اتصال به اینترنت", Toast.LENGTH_SHORT).show();
        }
        return rootView;
    }
}

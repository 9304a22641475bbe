/*
 * Plays one video. It shows the title passed in the intent, posts the intent's href to the
 * server's videoDetails endpoint with Volley, and plays the last link of the returned JSON array
 * in a VideoView with standard media controls. The progress bar stays visible until the player is
 * prepared or a step fails. A network error, bad JSON, an empty list or a playback error each show
 * a toast and close the screen.
 */
package com.valtetro.musicophone;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class VideoPlayer_AC extends AppCompatActivity {

    private VideoView videoView;
    private TextView titleView;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player__ac);

        videoView = (VideoView) findViewById(R.id.videoView);
        titleView = (TextView) findViewById(R.id.title);
        progressBar = (ProgressBar) findViewById(R.id.playloding);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The loader is hidden only once playback can begin, not when the server answers.
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(VideoPlayer_AC.this, "خطا در پخش ویدیو", Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.INVISIBLE);
                finish();
                // False reports the error to MediaPlayer as not handled here.
                return false;
            }
        });

        // Shown before the request is sent, so it covers both the network wait and preparing the
        // video.
        progressBar.setVisibility(View.VISIBLE);
        // Requires a title extra; if the intent carries no extras, getExtras returns null.
        titleView.setText(getIntent().getExtras().getString("title"));

        // A POST whose form body comes from getParams below.
        StringRequest request = new StringRequest(Request.Method.POST,
                ServerConfig.baseUrl + "/" + "videoDetails"
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The response must be a JSON array of objects with title and link. Anything
                    // else is caught below: a toast, and the screen closes.
                    JSONArray jsonArray = new JSONArray(response);

                    List<VideoInfo> videos = new ArrayList<>();
                    List<String> videoTitles = new ArrayList<>();
                    // Entries are kept in server order. An empty array leaves nothing to play.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        VideoInfo videoInfo = new VideoInfo();
                        // getString throws JSONException when an entry lacks the key, which sends
                        // the whole response to the catch.
                        videoInfo.title = jsonArray.getJSONObject(i).getString("title");
                        videoInfo.link = jsonArray.getJSONObject(i).getString("link");
                        videoTitles.add(jsonArray.getJSONObject(i).getString("title"));
                        videos.add(videoInfo);
                    }
                    if (videos.isEmpty()) throw new JSONException("no video links");
                    // play the last link returned by the server
                    videoView.setVideoURI(Uri.parse(videos.get(videos.size()- 1).link));
                    MediaController mediaController = new MediaController(VideoPlayer_AC.this);
                    videoView.setMediaController(mediaController);
                    // VideoView accepts start before it is prepared and begins playing once
                    // preparation ends, which also fires the listener that hides the loader.
                    videoView.start();

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.INVISIBLE);
                    Toast.makeText(VideoPlayer_AC.this, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                    // Closing here leaves no screen open without a video.
                    finish();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.INVISIBLE);
                Toast.makeText(VideoPlayer_AC.this, "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT).show();
                // Any Volley failure, such as a timeout or an error status, ends up here.
                finish();
            }
        }) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> details = new HashMap<>();
                // The href extra is sent as the link form field; this runs when Volley builds the
                // request body.
                details.put("link", getIntent().getExtras().getString("href"));
                return details;
            }
        };

        // Creates a request queue just for this request and enqueues it; Volley delivers responses
        // on the main thread, so both listeners may touch views.
        Volley.newRequestQueue(VideoPlayer_AC.this).add(request);


    }

}

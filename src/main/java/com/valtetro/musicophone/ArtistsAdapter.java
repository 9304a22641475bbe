/*
 * Shows a list of artists as RecyclerView rows and turns a tap on a row into a chain of POST
 * requests, dialogs and a streaming player. A row tap sends the artist's link to the server and
 * fills a bottom-sheet ListView in the shared root view with the returned song titles. A tap on a
 * song sends that song's link, reads back two stream URLs, prepares a MediaPlayer on the lower one
 * and opens a player dialog with play, pause, stop, seek, close and download controls. Each step
 * checks connectivity first and ends its waiting dialog on success or on any error.
 */
package com.valtetro.musicophone;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jgabrielfreitas.core.BlurImageView;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Holds the artist list, the hosting Activity used for inflating, dialogs, toasts and system
 * services, and a root view that must contain the bottom_sheet, name and listview views looked up
 * on each tap.
 */
public final class ArtistsAdapter extends RecyclerView.Adapter {
    /**
     * Fields are package-private and set once in the constructor; the list is used as given, so
     * changes to it affect what getItemCount and onBindViewHolder see.
     */
    Activity activity;
    ArrayList<Song> artists;
    View rootView;

    /**
     * rootView is only read inside click handlers, so the bottom-sheet views are looked up at tap
     * time rather than here.
     */
    public ArtistsAdapter(ArrayList<Song> arrayList, Activity activity, View view) {
        this.artists = arrayList;
        this.activity = activity;
        this.rootView = view;
    }

    /**
     * Returns true as soon as one of three checks finds a connected network: first the Wi-Fi
     * network, then the mobile network, then whatever network is currently active. A missing
     * NetworkInfo at any step just moves on to the next check, so the result is false only when
     * all three are null or not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        // "connectivity" is the string value of Context.CONNECTIVITY_SERVICE.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        // The last check covers networks that are neither Wi-Fi nor mobile, such as Ethernet or
        // VPN.
        networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Swaps forward and back slashes for underscores so a song title cannot add directory levels
     * to the download path; for example "AC/DC\Live" becomes "AC_DC_Live". Other characters are
     * left alone, and a null title throws.
     */
    private static String fileNameOf(String title) {
        return title.replace('/', '_').replace('\\', '_');
    }

    /**
     * One row per entry in the artists list.
     */
    @Override
    public final int getItemCount() {
        return this.artists.size();
    }

    /**
     * Inflates with attachToRoot false because the RecyclerView attaches the row itself.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ArtistViewHolder(this.activity.getLayoutInflater().inflate(R.layout.artists_recyclerview, viewGroup, false));
    }

    /**
     * Sets the row's title and image from the Song at this position and installs the tap handler
     * that starts the whole lookup-and-play chain. position is captured as final, so every later
     * callback reads artists.get(position) from the index the row had when it was bound.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ArtistViewHolder artistViewHolder = (ArtistViewHolder) holder;
        artistViewHolder.titleView.setText(((Song) this.artists.get(position)).title);
        // Picasso loads the image asynchronously into the row's ImageView; passing null means no
        // success or error callback.
        Picasso.get().load(((Song) this.artists.get(position)).imageUrl).into(artistViewHolder.imageView, null);
        // A new listener is attached on every bind, replacing the one from the row's previous
        // position when the holder is recycled.
        artistViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The bottom sheet, title view and list view come from the shared root view, so
                // every artist row writes into the same sheet and list.
                final BottomSheetBehavior behavior = BottomSheetBehavior.from((RelativeLayout) ArtistsAdapter.this.rootView.findViewById(R.id.bottom_sheet));
                final TextView textView = (TextView) ArtistsAdapter.this.rootView.findViewById(R.id.name);
                final ListView listView = (ListView) ArtistsAdapter.this.rootView.findViewById(R.id.listview);
                // The waiting dialog is not cancelable, so it stays up until a success or error
                // path calls dismiss; every branch of both callbacks below does so.
                final Dialog dialog = new Dialog(ArtistsAdapter.this.activity);
                View inflate = ArtistsAdapter.this.activity.getLayoutInflater().inflate(R.layout.waitingdialog, null);
                dialog.setCancelable(false);
                dialog.setContentView(inflate);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                // Without a network nothing is requested and only the toast at the end of this
                // method is shown.
                if (ArtistsAdapter.isNetworkAvailable(ArtistsAdapter.this.activity)) {
                    // The sheet is collapsed before the request and expanded only after the new
                    // titles are in place, so old content is not shown while waiting.
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    dialog.show();
                    // Method 1 is Volley's POST; the body comes from the getParams override at the
                    // end of this request.
                    StringRequest artistRequest = new StringRequest(1, ServerConfig.baseUrl + "/artistsDetails", new Response.Listener() {
                        @Override
                        public final void onResponse(Object obj) {
                            String str = (String) obj;
                            try {
                                // The response must be a JSON array of objects with "title" and
                                // "link" strings; a missing key or non-array text throws
                                // JSONException and lands in the catch, which ends the wait with a
                                // toast.
                                JSONArray jSONArray = new JSONArray(str);
                                final ArrayList arrayList = new ArrayList();
                                ArrayList arrayList2 = new ArrayList();
                                // Both lists are filled in the same order, so position n in the
                                // ListView (built from arrayList2) matches VideoInfo n in
                                // arrayList, which the song click later reads with the same index.
                                // An empty array gives an empty list and still expands the sheet.
                                for (int i = 0; i < jSONArray.length(); i++) {
                                    VideoInfo videoInfo = new VideoInfo();
                                    videoInfo.title = jSONArray.getJSONObject(i).getString("title");
                                    videoInfo.link = jSONArray.getJSONObject(i).getString("link");
                                    arrayList2.add(jSONArray.getJSONObject(i).getString("title"));
                                    arrayList.add(videoInfo);
                                }
                                // The sheet's header shows the artist name only after a valid
                                // response, so a failed request leaves the previous header in
                                // place.
                                textView.setText(((Song) ArtistsAdapter.this.artists.get(position)).title);
                                listView.setAdapter(new ArrayAdapter(ArtistsAdapter.this.activity, android.R.layout.simple_list_item_1, arrayList2));
                                dialog.dismiss();
                                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                // The item listener is replaced on each successful artist
                                // response, so it always reads the arrayList from the latest
                                // artist lookup.
                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public final void onItemClick(AdapterView<?> adapterView, View view, final int i, final long id) {
                                        // Each song tap builds a fresh waiting dialog and player
                                        // dialog; this inner dialog shadows the outer waiting
                                        // dialog, which was already dismissed above.
                                        if (ArtistsAdapter.isNetworkAvailable(ArtistsAdapter.this.activity)) {
                                            final Dialog dialog = new Dialog(ArtistsAdapter.this.activity);
                                            dialog.setCancelable(false);
                                            dialog.setContentView(ArtistsAdapter.this.activity.getLayoutInflater().inflate(R.layout.waitingdialog, null));
                                            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                            dialog.show();
                                            // The player dialog is built and wired now but shown
                                            // only from onPrepared, after the stream is ready.
                                            final Dialog playerDialog = new Dialog(ArtistsAdapter.this.activity);
                                            View playerView = ArtistsAdapter.this.activity.getLayoutInflater().inflate(R.layout.play_dialog, null);
                                            playerDialog.setContentView(playerView);
                                            playerDialog.setCancelable(false);
                                            playerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                            final ImageView play = (ImageView) playerView.findViewById(R.id.play);
                                            final BlurImageView blurImageView = (BlurImageView) playerView.findViewById(R.id.image);
                                            final ImageView pause = (ImageView) playerView.findViewById(R.id.pause);
                                            final ImageView stop = (ImageView) playerView.findViewById(R.id.stop);
                                            ImageView cd = (ImageView) playerView.findViewById(R.id.cd);
                                            ((TextView) playerView.findViewById(R.id.title)).setText(adapterView.getItemAtPosition(i).toString());
                                            final ImageView download = (ImageView) playerView.findViewById(R.id.download);
                                            final ImageView close = (ImageView) playerView.findViewById(R.id.close);
                                            // Rotates the disc image to 360 degrees once every 600
                                            // ms, linearly and with repeat count -1, which
                                            // ObjectAnimator treats as infinite; it runs only
                                            // between play and pause, stop, close or end of track.
                                            final ObjectAnimator ofFloat = ObjectAnimator.ofFloat(cd, "rotation", 360.0f);
                                            ofFloat.setInterpolator(new LinearInterpolator());
                                            ofFloat.setRepeatCount(-1);
                                            ofFloat.setDuration(600);
                                            final SeekBar seekBar = (SeekBar) playerView.findViewById(R.id.seekbar);
                                            // The blurred backdrop reuses the artist's image
                                            // rather than anything from the song response.
                                            Picasso.get().load(((Song) ArtistsAdapter.this.artists.get(position)).imageUrl).into(blurImageView, null);
                                            blurImageView.setBlur(2);
                                            // Also a POST; its body is the song's link from
                                            // getParams below.
                                            StringRequest songRequest = new StringRequest(1, ServerConfig.baseUrl + "/songdetails", new Response.Listener() {
                                                @Override
                                                public final void onResponse(Object obj) {
                                                    String str = (String) obj;
                                                    // A body of exactly "0" is the server's failure
                                                    // reply and ends the wait with a toast before any
                                                    // JSON parsing.
                                                    if (str.equals("0")) {
                                                        dialog.dismiss();
                                                        Toast.makeText(ArtistsAdapter.this.activity, "خطا در دریافت اطلاعات", 0).show();
                                                        return;
                                                    }
                                                    try {
                                                        JSONArray jSONArray = new JSONArray(str);
                                                        // Only the first object of the array is read: link1
                                                        // feeds the high-quality download and link2 feeds
                                                        // both streaming and the 128 download. Missing keys
                                                        // throw JSONException into the catch.
                                                        String orgURL = jSONArray.getJSONObject(0).getString("link1");
                                                        String url = jSONArray.getJSONObject(0).getString("link2");
                                                        // A new MediaPlayer is made for each song tap; only
                                                        // the close button stops and releases it.
                                                        final MediaPlayer mediaPlayer = new MediaPlayer();
                                                        mediaPlayer.setDataSource(url);
                                                        // The stream is prepared off the main thread. The
                                                        // waiting dialog is swapped for the player dialog
                                                        // once it is ready; if setDataSource throws, the
                                                        // catch below is reached first.
                                                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                            @Override
                                                            public final void onPrepared(MediaPlayer player) {
                                                                dialog.dismiss();
                                                                playerDialog.show();
                                                                seekBar.setMax(mediaPlayer.getDuration());
                                                            }
                                                        });
                                                        // Returning false lets MediaPlayer also call its
                                                        // completion listener, which is not set here.
                                                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                                            @Override
                                                            public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
                                                                // A stream that fails to prepare also ends the wait.
                                                                dialog.dismiss();
                                                                Toast.makeText(ArtistsAdapter.this.activity, "خطا در پخش آنلاین", 0).show();
                                                                return false;
                                                            }
                                                        });
                                                        mediaPlayer.prepareAsync();
                                                        final Handler handler = new Handler();
                                                        // Moves the seek bar with the playback position once a
                                                        // second while the player plays.
                                                        final Thread thread = new Thread(new Runnable() {
                                                            @Override
                                                            public final void run() {
                                                                // The bar's max is the duration in milliseconds, so
                                                                // progress is in the same unit; for a 180000 ms
                                                                // track at position 90000 the thumb sits halfway.
                                                                // The runnable re-posts itself through the handler
                                                                // only while the player is playing, so pausing ends
                                                                // the loop after its next tick.
                                                                seekBar.setProgress(mediaPlayer.getCurrentPosition());
                                                                if (mediaPlayer.isPlaying()) handler.postDelayed(this, 1000);
                                                            }
                                                        });
                                                        // Sets the rules for user seeks and for what happens
                                                        // at the end of the track.
                                                        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                                            @Override
                                                            public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                                                                // This fires for any progress change, including
                                                                // those from the update loop, so when progress
                                                                // reaches the max the player is paused and rewound
                                                                // to 0 and the controls return to their paused look.
                                                                if (seekBar.getProgress() == seekBar.getMax()) {
                                                                    mediaPlayer.pause();
                                                                    mediaPlayer.seekTo(0);
                                                                    thread.interrupt();
                                                                    play.setVisibility(View.VISIBLE);
                                                                    pause.setVisibility(View.INVISIBLE);
                                                                    ofFloat.cancel();
                                                                }
                                                            }

                                                            @Override
                                                            public final void onStartTrackingTouch(SeekBar seekBar) {
                                                            }

                                                            // The player seeks only when the user lets go of the
                                                            // thumb, not on every drag step.
                                                            @Override
                                                            public final void onStopTrackingTouch(SeekBar seekBar) {
                                                                mediaPlayer.seekTo(seekBar.getProgress());
                                                            }
                                                        });
                                                        ArrayList labels = new ArrayList();
                                                        labels.add("دانلود با کیفیت بالا");
                                                        labels.add("دانلود با کیفیت 128");
                                                        // The popup is anchored to the download icon and
                                                        // built from the download menu resource; its two
                                                        // items pick the stream quality.
                                                        final PopupMenu popupMenu = new PopupMenu(ArtistsAdapter.this.activity, download);
                                                        popupMenu.getMenuInflater().inflate(R.menu.download, popupMenu.getMenu());
                                                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                                            @Override
                                                            public final boolean onMenuItemClick(MenuItem menuItem) {
                                                                // Both branches follow the same order: check the
                                                                // network, then the storage permission, then queue
                                                                // the download. A missing permission only asks for
                                                                // it with request code 1 and queues nothing, so the
                                                                // user must tap again after granting it. Every
                                                                // branch returns false.
                                                                if (menuItem.getItemId() == R.id.orginal) {
                                                                    if (!ArtistsAdapter.isNetworkAvailable(ArtistsAdapter.this.activity)) {
                                                                        Toast.makeText(ArtistsAdapter.this.activity, "خطا در اتصال به اینترنت", 0).show();
                                                                        return false;
                                                                    } else if (ContextCompat.checkSelfPermission(ArtistsAdapter.this.activity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                                                                        ActivityCompat.requestPermissions(ArtistsAdapter.this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                                                                        return false;
                                                                    } else {
                                                                        // The high-quality item downloads link1 into the
                                                                        // public Downloads folder as the cleaned title plus
                                                                        // "-musicophone.mp3"; the title comes from arrayList
                                                                        // at the tapped index.
                                                                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(orgURL));
                                                                        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/" + ArtistsAdapter.fileNameOf(((VideoInfo) arrayList.get(i)).title) + "-musicophone.mp3");
                                                                        request.allowScanningByMediaScanner();
                                                                        // Visibility 1 is DownloadManager's
                                                                        // VISIBILITY_VISIBLE_NOTIFY_COMPLETED, so the
                                                                        // notification stays after the download ends.
                                                                        request.setNotificationVisibility(1);
                                                                        ((DownloadManager) ArtistsAdapter.this.activity.getSystemService("download")).enqueue(request);
                                                                        popupMenu.dismiss();
                                                                        return false;
                                                                    }
                                                                } else if (!ArtistsAdapter.isNetworkAvailable(ArtistsAdapter.this.activity)) {
                                                                    Toast.makeText(ArtistsAdapter.this.activity, "خطا در اتصال به اینترنت", 0).show();
                                                                    return false;
                                                                } else if (ContextCompat.checkSelfPermission(ArtistsAdapter.this.activity, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                                                                    ActivityCompat.requestPermissions(ArtistsAdapter.this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                                                                    return false;
                                                                } else {
                                                                    DownloadManager.Request request2 = new DownloadManager.Request(Uri.parse(url));
                                                                    // The "-128" suffix keeps this file apart from the
                                                                    // high-quality one for the same title.
                                                                    request2.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/" + ArtistsAdapter.fileNameOf(((VideoInfo) arrayList.get(i)).title) + "-musicophone-128.mp3");
                                                                    request2.allowScanningByMediaScanner();
                                                                    request2.setNotificationVisibility(1);
                                                                    ((DownloadManager) ArtistsAdapter.this.activity.getSystemService("download")).enqueue(request2);
                                                                    popupMenu.dismiss();
                                                                    return false;
                                                                }
                                                            }
                                                        });
                                                        // The download icon only opens the popup; all checks
                                                        // happen when an item is picked.
                                                        download.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public final void onClick(View view) {
                                                                popupMenu.show();
                                                            }
                                                        });
                                                        close.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public final void onClick(View view) {
                                                                // Closing stops and releases the player before the
                                                                // dialog goes away, then puts the play button, pause
                                                                // button and disc in their paused look.
                                                                handler.removeCallbacksAndMessages(null);
                                                                // Callbacks are removed first so the update runnable
                                                                // cannot read a released player. After release this
                                                                // player is not used again, and a new tap builds a
                                                                // new one.
                                                                mediaPlayer.stop();
                                                                mediaPlayer.release();
                                                                playerDialog.dismiss();
                                                                play.setVisibility(View.VISIBLE);
                                                                pause.setVisibility(View.INVISIBLE);
                                                                ofFloat.cancel();
                                                            }
                                                        });
                                                        // Play checks the network on each press because the
                                                        // source is a stream.
                                                        play.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public final void onClick(View view) {
                                                                if (ArtistsAdapter.isNetworkAvailable(ArtistsAdapter.this.activity)) {
                                                                    // Once the track has ended the progress equals the
                                                                    // duration, so the bar is reset before playback
                                                                    // restarts.
                                                                    if (seekBar.getProgress() == mediaPlayer.getDuration()) {
                                                                        seekBar.setProgress(0);
                                                                    }
                                                                    mediaPlayer.start();
                                                                    // run() is called directly, so the first update runs
                                                                    // at once on this thread and later ones go through
                                                                    // the handler every second.
                                                                    thread.run();
                                                                    play.setVisibility(View.INVISIBLE);
                                                                    pause.setVisibility(View.VISIBLE);
                                                                    ofFloat.start();
                                                                    return;
                                                                }
                                                                Toast.makeText(ArtistsAdapter.this.activity, "خطا در اتصال به اینترنت", 0).show();
                                                            }
                                                        });
                                                        // Pause keeps the position, so a later play resumes
                                                        // from there; the update loop ends on its next tick
                                                        // because isPlaying turns false.
                                                        pause.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public final void onClick(View view) {
                                                                mediaPlayer.pause();
                                                                play.setVisibility(View.VISIBLE);
                                                                pause.setVisibility(View.INVISIBLE);
                                                                ofFloat.cancel();
                                                            }
                                                        });
                                                        stop.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public final void onClick(View view) {
                                                                // Stop acts only while playing; once paused it does
                                                                // nothing, and the position is kept.
                                                                if (mediaPlayer.isPlaying()) {
                                                                    seekBar.setProgress(0);
                                                                    mediaPlayer.pause();
                                                                    mediaPlayer.seekTo(0);
                                                                    play.setVisibility(View.VISIBLE);
                                                                    pause.setVisibility(View.INVISIBLE);
                                                                    ofFloat.cancel();
                                                                }
                                                            }
                                                        });
                                                    } catch (JSONException | IOException e) {
                                                        // Bad JSON or a link the player can't take ends the wait.
                                                        e.printStackTrace();
                                                        dialog.dismiss();
                                                        Toast.makeText(ArtistsAdapter.this.activity, "خطا در دریافت اطلاعات", 0).show();
                                                    }
                                                }
                                            }, new Response.ErrorListener() {
                                                @Override
                                                public final void onErrorResponse(VolleyError error) {
                                                    dialog.dismiss();
                                                    Toast.makeText(ArtistsAdapter.this.activity, "خطا در برقراری ارتباط با سرور", 0).show();
                                                }
                                            }) {
                                                @Override
                                                public final Map<String, String> getParams() throws AuthFailureError {
                                                    Map<String, String> hashMap = new HashMap<>();
                                                    hashMap.put("link", ((VideoInfo) arrayList.get(i)).link);
                                                    return hashMap;
                                                }
                                            };
                                            // A new Volley request queue is created for each song
                                            // tap.
                                            Volley.newRequestQueue(ArtistsAdapter.this.activity).add(songRequest);
                                            return;
                                        }
                                        // Without a network no dialog is shown and only this toast
                                        // appears.
                                        Toast.makeText(ArtistsAdapter.this.activity, "خطا در اتصال به اینترنت", 0).show();
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dialog.dismiss();
                                Toast.makeText(ArtistsAdapter.this.activity, "خطا در دریافت اطلاعات", 0).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError error) {
                            dialog.dismiss();
                            Toast.makeText(ArtistsAdapter.this.activity, "خطا در برقراری ارتباط با سرور", 0).show();
                        }
                    }) {
                        @Override
                        public final Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> hashMap = new HashMap<>();
                            hashMap.put("url", ((Song) ArtistsAdapter.this.artists.get(position)).link);
                            return hashMap;
                        }
                    };
                    // As with the song request, each tap creates its own Volley queue.
                    Volley.newRequestQueue(ArtistsAdapter.this.activity).add(artistRequest);
                    return;
                }
                // Reached only when isNetworkAvailable is false; no dialog was shown in that case.
                Toast.makeText(ArtistsAdapter.this.activity, "خطا در اتصال به اینترنت", 0).show();
            }
        });
    }

    /**
     * Caches the row's image, title and clickable layout so binding does not repeat findViewById.
     */
    public final class ArtistViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        LinearLayout itemLayout;
        TextView titleView;

        /**
         * The ids image, title and itemLayout must exist in artists_recyclerview with these view
         * types, or the casts fail.
         */
        public ArtistViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.image);
            this.titleView = (TextView) view.findViewById(R.id.title);
            this.itemLayout = (LinearLayout) view.findViewById(R.id.itemLayout);
        }
    }
}

/*
 * Shows a scrolling list of songs and turns a tapped row into an online player. A tap first checks
 * connectivity, then posts the song's link to the server's /songdetails endpoint. The reply gives
 * two audio URLs: one is streamed by a MediaPlayer, and both are offered for download. While the
 * request and the stream preparation run, a waiting dialog and the row's loading bar stand in.
 * Once the stream is prepared, a player dialog with play, pause, stop, seek, download and close
 * controls appears. All player state lives in local variables captured by that tap's callbacks, so
 * each tap builds its own player, handler and dialogs.
 */
package com.valtetro.musicophone;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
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
 * Adapter over a song list held by reference, not copied; songs are read by index at bind time and
 * again inside callbacks, so items must stay in place while rows are shown.
 */
public final class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.SongViewHolder> {
    /**
     * Used to inflate layouts, build dialogs and toasts, reach system services and request
     * permissions, so it must be a live activity.
     */
    Activity activity;
    ArrayList<Song> songs;

    public SongListAdapter(Activity activity, ArrayList<Song> songs) {
        this.activity = activity;
        this.songs = songs;
    }

    @Override
    public final int getItemCount() {
        return songs.size();
    }

    @Override
    public final SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates a row without attaching it, since the RecyclerView attaches the view itself.
        android.view.View v = activity.getLayoutInflater().inflate(R.layout.home_recyclerview, parent, false);
        return new SongViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(SongViewHolder holder, final int position) {
        // Each bind sets the title and thumbnail and replaces the row's click listener, so a
        // recycled holder acts on its new position.
        holder.titleView.setText(songs.get(position).title);
        // Picasso loads the image asynchronously into the thumbnail; null means no completion
        // callback.
        Picasso.get().load(songs.get(position).imageUrl).into(holder.thumbnail, null);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View v) {
                // With no connection nothing is built and only a toast is shown.
                if (isNetworkAvailable(activity)) {

                    final Dialog playingDialog = new Dialog(activity);
                    // The waiting dialog cannot be cancelled by the user; it is dismissed when the
                    // stream is ready, or on a "0", bad or failed reply.
                    playingDialog.setCancelable(false);
                    playingDialog.setContentView(activity.getLayoutInflater().inflate(R.layout.waitingdialog, null));
                    playingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    playingDialog.show();

                    // The row shows its loading bar in place of the play button until the song is
                    // ready or its request fails.
                    holder.loadingBar.setVisibility(View.VISIBLE);
                    holder.playButton.setVisibility(View.INVISIBLE);

                    // The player dialog is built now but shown only from onPrepared; like the
                    // waiting dialog it cannot be cancelled, so the close button is its only way
                    // out.
                    final Dialog bottomSheetDialog = new Dialog(activity);
                    final View bottomSheetLayout = activity.getLayoutInflater().inflate(R.layout.play_dialog, null);
                    bottomSheetDialog.setContentView(bottomSheetLayout);
                    bottomSheetDialog.setCancelable(false);
                    bottomSheetDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                    // Play and pause swap visibility, so only one of them is shown at a time.
                    final ImageView play = (ImageView) bottomSheetLayout.findViewById(R.id.play);
                    BlurImageView image = (BlurImageView) bottomSheetLayout.findViewById(R.id.image);
                    final View viewbottom = bottomSheetLayout.findViewById(R.id.anchor);
                    final ImageView pause = (ImageView) bottomSheetLayout.findViewById(R.id.pause);
                    final ImageView stop = (ImageView) bottomSheetLayout.findViewById(R.id.stop);
                    final ImageView cd = (ImageView) bottomSheetLayout.findViewById(R.id.cd);

                    TextView title = (TextView) bottomSheetLayout.findViewById(R.id.title);

                    title.setText(songs.get(position).title);

                    final ImageView download = (ImageView) bottomSheetLayout.findViewById(R.id.download);
                    final ImageView close = (ImageView) bottomSheetLayout.findViewById(R.id.close);
                    final View progressp = bottomSheetLayout.findViewById(R.id.playProgress);
                    // Spins the disc image from its current rotation to 360 degrees every 600 ms,
                    // linearly and without end, while playback runs.
                    final ObjectAnimator animation = ObjectAnimator.ofFloat(cd, "rotation", 360);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setRepeatCount(ObjectAnimator.INFINITE);
                    animation.setDuration(600);

                    final SeekBar seekbar = (SeekBar) bottomSheetLayout.findViewById(R.id.seekbar);

                    // The same cover image is loaded again into the player's background view and
                    // blurred.
                    Picasso.get().load(songs.get(position).imageUrl).into(image, null);
                    image.setBlur(2);


                    // POSTs the song's link to /songdetails on the configured server; Volley calls
                    // these listeners on the main thread, which lets them touch views directly.
                    StringRequest sr = new StringRequest(StringRequest.Method.POST, ServerConfig.baseUrl + "/songdetails", new Response.Listener<String>() {
                        @Override
                        public final void onResponse(String response) {
                            // Any reply other than "0" must be a JSON array whose first object
                            // holds both links.
                            if (!response.equals("0")) {
                                try {
                                    final String orgURL, url;
                                    JSONArray js = new JSONArray(response);
                                    // link1 is used only for the high-quality download; link2 is
                                    // both streamed and used for the 128 download.
                                    orgURL = js.getJSONObject(0).getString("link1");
                                    url = js.getJSONObject(0).getString("link2");

                                    // The stream is prepared off the main thread; the player
                                    // dialog appears only once it is ready. An IOException from
                                    // setDataSource goes to the catch below.
                                    final MediaPlayer mp = new MediaPlayer();
                                    mp.setDataSource(url);
                                    // onPrepared runs after prepareAsync finishes; only then is
                                    // the duration known and the player dialog shown.
                                    mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer player) {
                                            holder.loadingBar.setVisibility(View.INVISIBLE);
                                            holder.playButton.setVisibility(View.VISIBLE);
                                            playingDialog.dismiss();
                                            bottomSheetDialog.show();
                                            // The seek bar range is the track length in
                                            // milliseconds, the same unit as getCurrentPosition;
                                            // e.g. a 3:35 track gives 0 to 215000.
                                            seekbar.setMax(mp.getDuration());
                                        }
                                    });

                                    mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                        @Override
                                        public boolean onError(MediaPlayer mp, int what, int extra) {
                                            // A stream that fails to prepare also ends the wait.
                                            holder.loadingBar.setVisibility(View.INVISIBLE);
                                            holder.playButton.setVisibility(View.VISIBLE);
                                            playingDialog.dismiss();
                                            Toast.makeText(activity, "خطا در پخش آنلاین", Toast.LENGTH_SHORT).show();
                                            return false;
                                        }
                                    });
                                    // prepareAsync returns at once; onPrepared or onError later
                                    // ends the wait.
                                    mp.prepareAsync();

                                    // Created on the main thread, so its posted runs happen there
                                    // and may update the seek bar.
                                    final Handler mHandler = new Handler();
                                    // Refreshes the seek bar every second through the handler
                                    // while the player plays.
                                    final Thread seekr = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            seekbar.setProgress(mp.getCurrentPosition());
                                            // Once playback stops through pause, stop or the end
                                            // of the track, the loop no longer reschedules itself;
                                            // the play button starts it again.
                                            if (mp.isPlaying()) mHandler.postDelayed(this, 1000);
                                        }
                                    });

                                    seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                        @Override
                                        public void onStartTrackingTouch(SeekBar seekBar) {

                                        }

                                        @Override
                                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                            // Reaching the maximum means the track ended, whether
                                            // by a tick or a user drag. The player is paused and
                                            // rewound, and the controls return to idle. E.g. with
                                            // max 215000, progress 215000 triggers this.
                                            if (seekbar.getProgress() == seekbar.getMax()) {
                                                mp.pause();
                                                mp.seekTo(0);
                                                seekr.interrupt();
                                                play.setVisibility(View.VISIBLE);
                                                pause.setVisibility(View.INVISIBLE);
                                                animation.cancel();
                                            }
                                        }

                                        @Override
                                        public void onStopTrackingTouch(SeekBar seekBar) {
                                            // Seeks only when the user releases the thumb, not on
                                            // every drag step.
                                            mp.seekTo(seekbar.getProgress());
                                        }
                                    });


                                    final ArrayList<String> values = new ArrayList<>();
                                    values.add("دانلود با کیفیت بالا");
                                    values.add("دانلود با کیفیت 128");

                                    // The popup is anchored to the download button; the chosen
                                    // item id decides which link is saved.
                                    final PopupMenu menu = new PopupMenu(activity, download);
                                    menu.getMenuInflater().inflate(R.menu.download, menu.getMenu());

                                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem item) {
                                            // The "orginal" item saves link1 as <title> plus the
                                            // first suffix below in the public Downloads folder;
                                            // the other item saves link2 with the -128 suffix.
                                            if (item.getItemId() == R.id.orginal) {
                                                    if (isNetworkAvailable(activity)) {
                                                        // Without write permission only the request (code 1)
                                                        // is made and nothing is downloaded; the user must
                                                        // pick the item again after granting.
                                                        if (ContextCompat.checkSelfPermission(activity,
                                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            ActivityCompat.requestPermissions(activity,
                                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                                        } else {
                                                            // DownloadManager runs the transfer in the
                                                            // background, lets the media scanner index the file,
                                                            // and keeps a notification after completion.
                                                            DownloadManager.Request dr = new DownloadManager.Request(Uri.parse(orgURL));
                                                            dr.setDestinationInExternalPublicDir(
                                                                    Environment.DIRECTORY_DOWNLOADS,
                                                                    "/" + fileNameOf(songs.get(position).title) + "-musicophone.mp3");
                                                            dr.allowScanningByMediaScanner();
                                                            dr.setNotificationVisibility(
                                                                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                                            DownloadManager dm = (DownloadManager) activity
                                                                    .getSystemService(Context.DOWNLOAD_SERVICE);
                                                            dm.enqueue(dr);
                                                            menu.dismiss();
                                                        }
                                                    } else {
                                                        Toast.makeText(activity, "خطا در اتصال به اینترنت", Toast.LENGTH_SHORT).show();
                                                    }
                                                    // Both branches return false, reporting the click as
                                                    // not consumed.
                                                    return false;
                                            } else {
                                                    // Same steps as the branch above, using the streamed
                                                    // link and the -128 file name.
                                                    if (isNetworkAvailable(activity)) {
                                                        if (ContextCompat.checkSelfPermission(activity,
                                                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                                != PackageManager.PERMISSION_GRANTED) {
                                                            ActivityCompat.requestPermissions(activity,
                                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                                        } else {
                                                            DownloadManager.Request dr = new DownloadManager.Request(Uri.parse(url));
                                                            dr.setDestinationInExternalPublicDir(
                                                                    Environment.DIRECTORY_DOWNLOADS,
                                                                    "/" + fileNameOf(songs.get(position).title) + "-musicophone-128.mp3");
                                                            dr.allowScanningByMediaScanner();
                                                            dr.setNotificationVisibility(
                                                                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                                            DownloadManager dm = (DownloadManager) activity
                                                                    .getSystemService(Context.DOWNLOAD_SERVICE);
                                                            dm.enqueue(dr);
                                                            menu.dismiss();
                                                        }


                                                    } else {
                                                        Toast.makeText(activity, "خطا در اتصال به اینترنت", Toast.LENGTH_SHORT).show();
                                                    }
                                                    return false;
                                            }
                                        }
                                    });


                                    // The download button only opens the popup; the links come
                                    // from this reply's captured values.
                                    download.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            menu.show();
                                        }
                                    });

                                    close.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The player is stopped and released; a later row tap
                                            // builds a new player and dialog.
                                            mHandler.removeCallbacksAndMessages(null);
                                            // Queued ticks are removed before stop and release, so
                                            // no tick reaches the released player.
                                            mp.stop();
                                            mp.release();
                                            bottomSheetDialog.dismiss();
                                            play.setVisibility(View.VISIBLE);
                                            pause.setVisibility(View.INVISIBLE);
                                            animation.cancel();
                                        }
                                    });

                                    play.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // Playing again needs a connection because the audio
                                            // is streamed.
                                            if (isNetworkAvailable(activity)) {
                                                // A finished track restarts from 0; at that point
                                                // onProgressChanged has already rewound the player.
                                                if (seekbar.getProgress() == mp.getDuration())
                                                    seekbar.setProgress(0);
                                                mp.start();
                                                // run() is called directly, so the first seek-bar
                                                // update happens now on the main thread and later
                                                // ones through mHandler.
                                                seekr.run();
                                                play.setVisibility(View.INVISIBLE);
                                                pause.setVisibility(View.VISIBLE);
                                                animation.start();
                                            } else {
                                                Toast.makeText(activity, "خطا در اتصال به اینترنت", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                                    pause.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Pausing keeps the position; the seek-bar loop ends
                                            // on its next tick because isPlaying is then false.
                                            mp.pause();
                                            play.setVisibility(View.VISIBLE);
                                            pause.setVisibility(View.INVISIBLE);
                                            animation.cancel();
                                        }
                                    });

                                    stop.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Stop acts only while playing; when paused, the
                                            // position and controls stay as they are.
                                            if (mp.isPlaying()) {
                                                // Progress is set to 0 before the seek so the bar
                                                // shows the start at once.
                                                seekbar.setProgress(0);
                                                mp.pause();
                                                mp.seekTo(0);
                                                play.setVisibility(View.VISIBLE);
                                                pause.setVisibility(View.INVISIBLE);
                                                animation.cancel();
                                            }
                                        }
                                    });

                                } catch (JSONException | IOException e) {
                                    // Bad JSON or a link the player can't take ends the wait.
                                    e.printStackTrace();
                                    // On parse or data-source failure the row and dialog return to
                                    // idle just as on a "0" reply.
                                    holder.loadingBar.setVisibility(View.INVISIBLE);
                                    holder.playButton.setVisibility(View.VISIBLE);
                                    playingDialog.dismiss();
                                    Toast.makeText(activity, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // A "0" reply ends the wait the same way a parse failure does.
                                holder.loadingBar.setVisibility(View.INVISIBLE);
                                holder.playButton.setVisibility(View.VISIBLE);
                                playingDialog.dismiss();
                                Toast.makeText(activity, "خطا در دریافت اطلاعات", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError error) {
                            // A network or HTTP failure reported by Volley also ends the wait,
                            // with its own error toast.
                            playingDialog.dismiss();
                            holder.loadingBar.setVisibility(View.INVISIBLE);
                            holder.playButton.setVisibility(View.VISIBLE);
                            Toast.makeText(activity, "خطا در برقراری ارتباط با سرور", Toast.LENGTH_SHORT).show();

                        }
                    }) {
                        @Override
                        public final Map<String, String> getParams() throws AuthFailureError {
                            // For a POST, Volley sends these entries as form fields in the body: a
                            // single link entry from the tapped song.
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("link", songs.get(position).link);
                            return params;
                        }
                    };
                    // Each tap creates a new Volley request queue and adds this request to it.
                    Volley.newRequestQueue(activity).add(sr);
                } else {
                    Toast.makeText(activity, "خطا در اتصال به اینترنت", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Holds one row's views. playButton and loadingBar are package-private because the click
     * callbacks swap them during loading.
     */
    public final class SongViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        ImageView playButton;
        private TextView titleView;
        ProgressBar loadingBar;
        private LinearLayout itemLayout;

        public SongViewHolder(View v) {
            super(v);

            thumbnail = (ImageView) v.findViewById(R.id.image);
            titleView = (TextView) v.findViewById(R.id.title);
            playButton = (ImageView) v.findViewById(R.id.play);
            loadingBar = (ProgressBar) v.findViewById(R.id.playloding);
            itemLayout = (LinearLayout) v.findViewById(R.id.itemLayout);
        }
    }

    /**
     * Turns '/', '\\' and NUL into '_' so a title can serve as a file name. E.g. "AC/DC" becomes
     * "AC_DC". A null title becomes the text "null" through String.valueOf.
     */
    private static String fileNameOf(String title) {
        return String.valueOf(title).replace('/', '_').replace('\\', '_').replace('\0', '_');
    }

    /**
     * Reports a connection when Wi-Fi, mobile or the active network, checked in that order, is
     * connected. Each lookup may return null, which counts as not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetworkInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetworkInfo != null && wifiNetworkInfo.isConnected())
            return true;
        NetworkInfo mobileNetworkInfo = connectivity
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetworkInfo != null && mobileNetworkInfo.isConnected())
            return true;
        NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
            return true;
        return false;
    }
}

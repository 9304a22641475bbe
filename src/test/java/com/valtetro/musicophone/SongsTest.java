/*
 * Drives SongListAdapter and the player dialog against the local catalogue server. Each test gets
 * a fresh MainActivity after Host.start. tap binds a one-song adapter and clicks its row, and the
 * app then fetches the song's links in the background. player waits for the dialog that holds the
 * seek bar. Playback time comes from Host's media info, a 1000 ms track prepared in 100 ms, so any
 * looper step longer than 1000 ms plays a track to its end.
 */
package com.valtetro.musicophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The new songs, playing one and downloading it. */
@RunWith(RobolectricTestRunner.class)
public class SongsTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Restores baseUrl before each test, because the toast test changes it.
        Host.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Shows one row of SongListAdapter for the song and taps it. */
    private SongListAdapter.SongViewHolder tap(String title, String link) {
        Song song = new Song();
        song.title = title;
        song.link = link;
        ArrayList<Song> songs = new ArrayList<>();
        songs.add(song);
        SongListAdapter adapter = new SongListAdapter(main, songs);
        // A bare FrameLayout is the parent for inflating the row. The holder is never attached to
        // a RecyclerView.
        SongListAdapter.SongViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(main), 0);
        adapter.onBindViewHolder(holder, 0);
        // The click goes to the row's itemLayout. The returned holder's loadingBar and playButton
        // then show the state of the request, which the tests check.
        holder.itemView.findViewById(R.id.itemLayout).performClick();
        return holder;
    }

    private Dialog player() throws InterruptedException {
        // Requiring a seek bar tells the player dialog apart from the waiting dialog shown while
        // the links load.
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.seekbar) != null
                && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void homeTabShowsTheServersNewSongs() throws Exception {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerView);
        // The list fills from the server's /newSongs reply, so the test polls the child count
        // instead of checking it at once.
        assertTrue(Host.waitFor(() -> list.getChildCount() == 2));
        assertEquals("Rain Song", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Dawn", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void tapStreamsLink2InThePlayerDialogWithItsControls() throws Exception {
        SongListAdapter.SongViewHolder row = tap("Rain Song", "song-rain");
        // The loading bar must show as soon as the row is tapped, before any reply arrives.
        assertEquals(View.VISIBLE, row.loadingBar.getVisibility());
        // The stream prepares off the main thread, under the waiting dialog.
        assertTrue(Host.waitFor(() -> Host.lastSource != null));
        // At this point the latest dialog is the waiting one, which has no seek bar.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.seekbar));
        Dialog dialog = player();
        // The server answers /songdetails with link1 = file.wav and link2 = file-128.wav. For the
        // source to be …/files/rain-128.wav, the app must stream link2 of a song whose file is
        // rain.
        assertEquals(DataSource.toDataSource(ServerConfig.baseUrl + "/files/rain-128.wav"), Host.lastSource);
        assertEquals("Rain Song", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Once the player is up, the row's play button is shown again.
        assertEquals(View.VISIBLE, row.playButton.getVisibility());
        View play = dialog.findViewById(R.id.play);
        View pause = dialog.findViewById(R.id.pause);
        View cd = dialog.findViewById(R.id.cd);
        SeekBar seekbar = (SeekBar) dialog.findViewById(R.id.seekbar);

        play.performClick();
        assertEquals(View.VISIBLE, pause.getVisibility());
        // After 300 ms of playing, the cd view must have rotated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNotEquals(0f, cd.getRotation(), 0f);

        pause.performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        assertEquals(View.INVISIBLE, pause.getVisibility());

        // Played to the end, the seek bar reaches its max and the controls rewind.
        play.performClick();
        // 1100 ms passes the 1000 ms track length, so playback completes: the seek bar ends at its
        // max and play is shown again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(seekbar.getMax(), seekbar.getProgress());
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();
        dialog.findViewById(R.id.stop).performClick();
        // Stop rewinds the seek bar to 0 and shows play again.
        assertEquals(0, seekbar.getProgress());
        assertEquals(View.VISIBLE, play.getVisibility());

        play.performClick();
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
        // Closed, the player no longer moves the seek bar.
        seekbar.setProgress(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(500, seekbar.getProgress());
    }

    @Test
    public void unknownSongServerDownAndAReplyThatIsNoJsonGiveTheirToasts() throws Exception {
        tap("Lost", "no-such-song");
        // An unknown link makes the server answer 200 with the text 0 instead of JSON, and the app
        // must show this toast.
        assertTrue(Host.waitFor(() -> "خطا در دریافت اطلاعات".equals(ShadowToast.getTextOfLatestToast())));

        // A loopback port where the test expects the connection to fail, which must give the
        // connection-error toast instead.
        ServerConfig.baseUrl = "http://127.0.0.1:1";
        SongListAdapter.SongViewHolder row = tap("Rain Song", "song-rain");
        assertTrue(Host.waitFor(() -> "خطا در برقراری ارتباط با سرور".equals(ShadowToast.getTextOfLatestToast())));
        // After a failed request the row must be reset: loading bar hidden, play button shown and
        // the waiting dialog dismissed.
        assertEquals(View.INVISIBLE, row.loadingBar.getVisibility());
        assertEquals(View.VISIBLE, row.playButton.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Every request now gets cover.png's bytes with status 200. The reply reaches parsing and
        // fails there, giving the same toast as an unknown song.
        ServerConfig.baseUrl = Host.notJson();
        SongListAdapter.SongViewHolder bad = tap("Rain Song", "song-rain");
        assertTrue(Host.waitFor(() -> "خطا در دریافت اطلاعات".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, bad.playButton.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void downloadAsksForStorageFirstThenEnqueuesEitherQuality() throws Exception {
        tap("River/Sea", "song-river");
        Dialog dialog = player();
        dialog.findViewById(R.id.download).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener listener = shadowOf(menu).getOnMenuItemClickListener();
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);

        // The menu listener is called directly with the items instead of through clicks on the
        // popup. Without the storage permission, the first choice only requests
        // WRITE_EXTERNAL_STORAGE and enqueues nothing.
        listener.onMenuItemClick(menu.getMenu().findItem(R.id.orginal));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, shadowOf(dm).getRequestCount());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        listener.onMenuItemClick(menu.getMenu().findItem(R.id.orginal));
        listener.onMenuItemClick(menu.getMenu().findItem(R.id.low));
        // With the permission granted, both choices enqueue in click order. orginal takes link1
        // (river.wav) and low takes link2 (river-128.wav).
        assertEquals(2, shadowOf(dm).getRequestCount());
        ShadowDownloadManager.ShadowRequest high = shadowOf(shadowOf(dm).getRequest(0));
        ShadowDownloadManager.ShadowRequest low = shadowOf(shadowOf(dm).getRequest(1));
        assertEquals(ServerConfig.baseUrl + "/files/river.wav", high.getUri().toString());
        // The slash in River/Sea becomes an underscore in the file name, and the low quality adds
        // -128 before .mp3.
        assertEquals("River_Sea-musicophone.mp3", high.getDestination().getLastPathSegment());
        assertEquals(ServerConfig.baseUrl + "/files/river-128.wav", low.getUri().toString());
        assertEquals("River_Sea-musicophone-128.mp3", low.getDestination().getLastPathSegment());
        // Only the low request's destination is checked to lie under a Download folder.
        assertTrue(low.getDestination().getPath().contains("/Download/"));
    }
}

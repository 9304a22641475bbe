/*
 * Covers the videos tab's list and VideoPlayer_AC. The player gets a title and an href as intent
 * extras, asks the local server's /videoDetails for the video's links and plays one of them in its
 * VideoView. The tests call the VideoView's prepared and error listeners by hand to trigger the
 * player's events.
 */
package com.valtetro.musicophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** The videos tab and the video player. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    private static VideoPlayer_AC play(String title, String href) {
        // These are the same extras that the videos list puts on the intent it starts, as the
        // first test checks.
        Intent intent = new Intent().putExtra("title", title).putExtra("href", href);
        return Robolectric.buildActivity(VideoPlayer_AC.class, intent).setup().get();
    }

    @Test
    public void videosTabListsTheTitlesAndATapOpensThePlayer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.videos);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(R.id.listview);
        // Polled because the list is filled from the server's /videos reply. The adapter's items
        // are the titles.
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 3));
        assertEquals("Studio Clip", list.getAdapter().getItem(1));

        // Clicks position 1 with no view and id 1. The started intent must carry that item's title
        // and href.
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayer_AC.class.getName(), started.getComponent().getClassName());
        assertEquals("Studio Clip", started.getStringExtra("title"));
        assertEquals("video-clip", started.getStringExtra("href"));
    }

    @Test
    public void playerPlaysTheLastLinkOfTheServersReply() throws Exception {
        VideoPlayer_AC player = play("Live Concert", "video-live");
        assertEquals("Live Concert", ((TextView) player.findViewById(R.id.title)).getText().toString());
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertTrue(Host.waitFor(() -> video.getCurrentVideoState() == ShadowVideoView.START));
        // The server builds one link per quality as href-quality.mp4, in the catalogue's order.
        // The player is expected to take the last one, which for video-live is the 720p file.
        assertEquals(ServerConfig.baseUrl + "/files/video-live-720p.mp4", video.getVideoURIString());

        // Calling the prepared listener directly must hide the playloding view.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.playloding).getVisibility());
    }

    @Test
    public void serverErrorAReplyWithoutLinksAndPlayerErrorToastAndFinish() throws Exception {
        // A loopback port where the test expects connections to be refused. The player must show a
        // toast and finish.
        ServerConfig.baseUrl = "http://127.0.0.1:1";
        VideoPlayer_AC player = play("Live Concert", "video-live");
        assertTrue(Host.waitFor(player::isFinishing));
        assertEquals("خطا در برقراری ارتباط با سرور", ShadowToast.getTextOfLatestToast());

        // Restarting reuses the same server and only points baseUrl back at it.
        Host.start();
        // video-withdrawn is expected to get a reply with no links, which must give the data-error
        // toast and finish the player.
        player = play("Withdrawn Clip", "video-withdrawn");
        assertTrue(Host.waitFor(player::isFinishing));
        assertEquals("خطا در دریافت اطلاعات", ShadowToast.getTextOfLatestToast());

        player = play("Live Concert", "video-live");
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        assertFalse(player.isFinishing());
        // The error listener is called directly with what 1 and extra 0. The check at 395 that the
        // player was not finishing beforehand shows that this call makes it finish.
        video.getOnErrorListener().onError(null, 1, 0);
        assertTrue(player.isFinishing());
        assertEquals("خطا در پخش ویدیو", ShadowToast.getTextOfLatestToast());
    }
}

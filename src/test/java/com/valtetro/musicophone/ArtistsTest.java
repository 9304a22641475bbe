/*
 * Drives the artists tab of MainActivity under Robolectric after Host.start(). Each test opens the
 * tab through the bottom navigation and polls with Host.waitFor while replies arrive. The tests
 * cover the three-column grid, the error layout and toast for each failure, search and back, pull
 * to refresh, an artist's sheet with its player and download menu, and the touch handling of
 * BottomSheetListView. Some tests change ServerConfig.baseUrl or call Host.offline to make loading
 * fail, and call setUp again mid-test for a fresh activity.
 */
package com.valtetro.musicophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The artists' grid, search, refresh, an artist's songs in the sheet. */
@RunWith(RobolectricTestRunner.class)
public class ArtistsTest {
    /**
     * Text the error layout is expected to show when the tab could not load for lack of network.
     */
    private static final String PULL_DOWN = "صفحه رو بکش پایین!";
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void openTab() {
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.artits);
        // Running the main looper's queued tasks lets the fragment transaction and its view
        // creation finish before views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView grid() {
        return (RecyclerView) main.findViewById(R.id.recyclerView);
    }

    private int shown() {
        // Returns -1 while the grid has no adapter, otherwise the number of artists the adapter
        // holds, so 0 means an adapter with nothing to show.
        return grid().getAdapter() == null ? -1 : grid().getAdapter().getItemCount();
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    /**
     * Reads SwipeRefreshLayout's private listener field by reflection and calls onRefresh
     * directly, as a finished pull would, without simulating the drag.
     */
    private void refresh() throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view(R.id.refresh))).onRefresh();
    }

    @Test
    public void gridShowsTheServersArtistsInThreeColumns() throws Exception {
        openTab();
        // Both counts are checked, because the adapter can hold three artists before the
        // RecyclerView has laid out their three rows.
        assertTrue(Host.waitFor(() -> shown() == 3 && grid().getChildCount() == 3));
        assertEquals(3, ((GridLayoutManager) grid().getLayoutManager()).getSpanCount());
        assertEquals("Ana", ((TextView) grid().getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals(View.INVISIBLE, view(R.id.progress).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.errorLayout).getVisibility());
    }

    @Test
    public void offlineServerDownAndAReplyThatIsNoJsonShowTheErrorLayoutAndToast() throws Exception {
        // A request to port 1 on the loopback address is expected to fail to connect, which drives
        // the request's error listener and its toast.
        ServerConfig.baseUrl = "http://127.0.0.1:1";
        openTab();
        assertTrue(Host.waitFor(() -> "خطا در برقراری ارتباط با سرور".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, shown());
        assertEquals(View.VISIBLE, view(R.id.errorLayout).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.progress).getVisibility());

        // A fresh activity for the next case; the base URL set next replaces the failing one.
        setUp();
        // Replies from this base URL are expected to be unreadable as JSON, so parsing fails with
        // the data toast while the error layout shows.
        ServerConfig.baseUrl = Host.notJson();
        openTab();
        assertTrue(Host.waitFor(() -> "خطا در دریافت اطلاعات".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.INVISIBLE, view(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.errorLayout).getVisibility());
        assertEquals(0, shown());

        setUp();
        // With the network reported down, no request is made. The error text becomes PULL_DOWN,
        // and the latest toast is the one for no internet.
        Host.offline();
        openTab();
        assertEquals(0, shown());
        assertEquals(View.VISIBLE, view(R.id.errorLayout).getVisibility());
        assertEquals(PULL_DOWN, ((TextView) view(R.id.errorText)).getText().toString());
        assertEquals("خطا در اتصال به اینترنت", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchingOrLeavingBeforeTheFirstReplyIsSafe() throws Exception {
        // Port 0 lets the system pick a free port. The socket accepts connections but never
        // answers, so the first reply is still pending while the test searches.
        ServerSocket silent = new ServerSocket(0);
        ServerConfig.baseUrl = "http://127.0.0.1:" + silent.getLocalPort();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        main = screen.get();
        openTab();
        view(R.id.search).performClick();
        view(R.id.searchButton).performClick();
        // Searching before any artist has loaded finds nothing, so the error layout shows the
        // empty-result text.
        assertEquals("موردی یافت نشد!", ((TextView) view(R.id.errorText)).getText().toString());

        // The screen is left, then the server hangs up: the replies come to fragments without an activity.
        screen.pause().stop().destroy();
        silent.close();
        long end = System.currentTimeMillis() + 1000;
        Host.waitFor(() -> System.currentTimeMillis() > end);
        // The condition only turns true once the second has passed, so the wait always lasts that
        // long. No toast is expected from the late failure.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void searchFiltersByTitleAndBackRestoresTheList() throws Exception {
        openTab();
        assertTrue(Host.waitFor(() -> shown() == 3));
        EditText text = (EditText) view(R.id.searchtext);
        view(R.id.search).performClick();
        assertEquals(View.VISIBLE, view(R.id.searchLayout).getVisibility());

        // "yr" is expected to match exactly one of the three artists' titles.
        text.setText("yr");
        view(R.id.searchButton).performClick();
        assertEquals(1, shown());
        assertEquals(View.INVISIBLE, view(R.id.errorLayout).getVisibility());

        text.setText("");
        view(R.id.searchButton).performClick();
        assertEquals(3, shown());

        // "ana" finds nothing even though the first artist is "Ana", so the search is expected to
        // be case-sensitive.
        text.setText("ana");
        view(R.id.searchButton).performClick();
        assertEquals(0, shown());
        assertEquals(View.VISIBLE, view(R.id.errorLayout).getVisibility());
        assertEquals("موردی یافت نشد!", ((TextView) view(R.id.errorText)).getText().toString());

        // back closes the search bar, brings back all three artists and hides the empty-result
        // error.
        view(R.id.back).performClick();
        assertEquals(3, shown());
        assertEquals(View.GONE, view(R.id.searchLayout).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.errorLayout).getVisibility());
    }

    @Test
    public void pullToRefreshReloadsClosesSearchAndStopsTheSpinner() throws Exception {
        openTab();
        assertTrue(Host.waitFor(() -> shown() == 3));
        SwipeRefreshLayout layout = (SwipeRefreshLayout) view(R.id.refresh);
        view(R.id.search).performClick();
        ((EditText) view(R.id.searchtext)).setText("Bo");
        view(R.id.searchButton).performClick();

        // A refresh closes the search bar and turns the spinner on at once; the spinner goes off
        // when the reload's reply has been handled.
        refresh();
        assertEquals(View.GONE, view(R.id.searchLayout).getVisibility());
        assertTrue(layout.isRefreshing());
        assertTrue(Host.waitFor(() -> !layout.isRefreshing()));
        assertEquals(3, shown());

        // A failed reload empties the grid, and its spinner still stops.
        ServerConfig.baseUrl = "http://127.0.0.1:1";
        refresh();
        assertTrue(Host.waitFor(() -> !layout.isRefreshing()));
        assertEquals(0, shown());
        assertEquals("خطا در برقراری ارتباط با سرور", ShadowToast.getTextOfLatestToast());
        // The artists loaded before are still searched, and the grid shows the match.
        view(R.id.search).performClick();
        ((EditText) view(R.id.searchtext)).setText("Bo");
        view(R.id.searchButton).performClick();
        assertEquals(1, shown());

        Host.offline();
        // The spinner is turned on by hand because, offline, the refresh returns at once and must
        // switch the spinner off itself with no reply to wait for.
        layout.setRefreshing(true);
        refresh();
        assertFalse(layout.isRefreshing());
        assertEquals(View.VISIBLE, view(R.id.errorLayout).getVisibility());
        assertEquals("خطا در اتصال به اینترنت", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void artistTapShowsItsSongsInTheSheetAndASongPlaysAndDownloads() throws Exception {
        openTab();
        assertTrue(Host.waitFor(() -> grid().getChildCount() == 3));
        // Tapping the first cell's itemLayout is expected to load that artist's songs and expand
        // the bottom sheet.
        grid().getChildAt(0).findViewById(R.id.itemLayout).performClick();
        BottomSheetBehavior sheet = BottomSheetBehavior.from(view(R.id.bottom_sheet));
        assertTrue(Host.waitFor(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED));
        assertEquals("Ana", ((TextView) view(R.id.name)).getText().toString());
        ListView songs = (ListView) view(R.id.listview);
        assertTrue(songs instanceof BottomSheetListView);
        assertEquals(2, songs.getAdapter().getCount());
        assertEquals("River/Sea", songs.getAdapter().getItem(1));

        // Plays the second song. The latest dialog is first a waiting one without a seekbar, until
        // the player dialog with its seekbar replaces it and shows.
        songs.performItemClick(null, 1, 1);
        assertTrue(Host.waitFor(() -> Host.lastSource != null));
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.seekbar));
        assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.seekbar) != null
                && ShadowDialog.getLatestDialog().isShowing()));
        Dialog player = ShadowDialog.getLatestDialog();
        assertEquals("River/Sea", ((TextView) player.findViewById(R.id.title)).getText().toString());
        // The player streams river-128.wav, while the "orginal" download below fetches river.wav.
        assertEquals(DataSource.toDataSource(ServerConfig.baseUrl + "/files/river-128.wav"), Host.lastSource);
        player.findViewById(R.id.play).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.pause).getVisibility());

        player.findViewById(R.id.download).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // The menu listener is called directly with the "orginal" item. Storage permission is
        // missing the first time, so it is only requested and no download is queued.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.orginal));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, shadowOf(dm).getRequestCount());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission granted, the same click queues one download.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.orginal));
        assertEquals(ServerConfig.baseUrl + "/files/river.wav", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        // The slash in "River/Sea" becomes "_", and "-musicophone.mp3" is appended even though the
        // source is a .wav file.
        assertEquals("River_Sea-musicophone.mp3", shadowOf(shadowOf(dm).getRequest(0)).getDestination().getLastPathSegment());

        // After close, the seekbar is set to 500 and 2 s of main-looper time run; nothing pending
        // may move it off 500.
        player.findViewById(R.id.close).performClick();
        assertFalse(player.isShowing());
        SeekBar bar = (SeekBar) player.findViewById(R.id.seekbar);
        bar.setProgress(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(500, bar.getProgress());

        // Replies that are no JSON, for a song and for an artist, end their waiting dialogs with a toast.
        ServerConfig.baseUrl = Host.notJson();
        songs.performItemClick(null, 0, 0);
        assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("خطا در دریافت اطلاعات", ShadowToast.getTextOfLatestToast());
        grid().getChildAt(1).findViewById(R.id.itemLayout).performClick();
        assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        // Exactly these two toasts have been shown in this test.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void sheetListKeepsTheGestureOnlyWhileScrolledAwayFromItsTop() {
        List<Boolean> disallowed = new ArrayList<>();
        // Records every requestDisallowInterceptTouchEvent call from the list; true means the list
        // asks to keep the gesture for itself.
        FrameLayout parent = new FrameLayout(main) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed.add(disallow);
            }
        };
        BottomSheetListView list = new BottomSheetListView(main, null);
        parent.addView(list, new ViewGroup.LayoutParams(300, 300));
        MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0);
        // Before any layout, the list still intercepts a down event.
        assertTrue(list.onInterceptTouchEvent(down));

        layout(parent);
        // Empty and laid out, the list makes no request of its parent.
        list.onTouchEvent(down);
        assertTrue(disallowed.isEmpty());

        List<String> items = new ArrayList<>();
        for (int i = 0; i < 50; i++) {
            items.add("song " + i);
        }
        // Fifty rows overflow the 300 px list, yet at its top it does not ask to keep the gesture.
        list.setAdapter(new ArrayAdapter<>(main, android.R.layout.simple_list_item_1, items));
        layout(parent);
        disallowed.clear();
        list.onTouchEvent(down);
        assertFalse(disallowed.contains(true));

        // Scrolled to row 20, the list is away from its top, so the down event makes it ask the
        // parent not to intercept. The drag then stays with the list rather than the sheet.
        list.setSelection(20);
        layout(parent);
        list.onTouchEvent(down);
        assertTrue(disallowed.contains(true));
    }

    private static void layout(View view) {
        // Exactly 300 by 300 px, so the list's visible height, and therefore whether 50 rows
        // overflow it, is fixed.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
    }
}

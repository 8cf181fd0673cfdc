/*
 * Tests the launcher screen that AppTest.launch opens before each test: the full-screen window,
 * the asset font on title and tabs, the 84-item three-column grid of square thumbnails and the
 * banner. Further tests check that tab taps scroll the grid and bound rows select tabs, that a
 * thumbnail tap records its position and queues Main2Activity, that relaunching keeps the list at
 * 84, and that Settings opens SettingsActivity.
 */
package com.cyrivan.wallpapershd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

import java.util.ArrayList;

public class MainActivityTest extends AppTest {
    MainActivity activity;
    RecyclerView grid;
    TabLayout tabs;

    @Before
    public void launchApp() {
        activity = launch();
        grid = activity.findViewById(R.id.my_recycler_view);
        tabs = activity.findViewById(R.id.tablayout);
    }

    static String font(TextView view) {
        // Reads the family name that Robolectric's typeface shadow recorded for the view's
        // typeface; the tests expect the asset file name font.otf.
        return ((ShadowTypeface) Shadow.extract(view.getTypeface())).getFontDescription().getFamilyName();
    }

    @Test
    public void launchShowsFullScreenGridOfThumbnailsInTheAssetFont() throws Exception {
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        TextView title = activity.findViewById(R.id.toolbar_title);
        assertEquals("Wallpaper HD", title.getText().toString());
        assertEquals("font.otf", font(title));
        assertEquals(84, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Integer width over three columns, e.g. 1080 px gives 360 and 1000 px gives 333.
        int cell = activity.getResources().getDisplayMetrics().widthPixels / 3;
        // At least one full row must be laid out, so the loop below cannot pass with no children.
        assertTrue(grid.getChildCount() >= 3);
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView thumbnail = (ImageView) grid.getChildAt(i);
            assertEquals(cell, thumbnail.getLayoutParams().width);
            assertEquals(cell, thumbnail.getLayoutParams().height);
            idleUntilDrawn(thumbnail);
            assertNotNull(thumbnail.getDrawable());
        }
        String[] labels = {"Nature", "Animals", "Space", "Water", "Cars", "Flowers"};
        // TabLayout's first child is the strip holding one view per tab, in tab order.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        assertEquals(labels.length, strip.getChildCount());
        for (int i = 0; i < labels.length; i++) {
            ArrayList<View> found = new ArrayList<>();
            strip.getChildAt(i).findViewsWithText(found, labels[i], View.FIND_VIEWS_WITH_TEXT);
            assertEquals("font.otf", font((TextView) found.get(0)));
        }
        assertEquals("Ad", ((AdView) activity.findViewById(R.id.adView)).getText().toString());
    }

    void assertShown(int position) {
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        assertTrue(layout.findFirstVisibleItemPosition() <= position);
        assertTrue(layout.findLastVisibleItemPosition() >= position);
    }

    @Test
    public void tabTapScrollsGridToSectionStart() {
        View tab = ((ViewGroup) tabs.getChildAt(0)).getChildAt(2);
        long now = SystemClock.uptimeMillis();
        // A down and up touch at (1,1) goes through the tab view's own click handling, as a finger
        // tap does.
        tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertEquals(2, tabs.getSelectedTabPosition());
        // Tab 2, Space, must bring position 40 into view.
        assertShown(40);
    }

    @Test
    public void scrollingSelectsTabOfBoundRows() {
        grid.scrollToPosition(60);
        idle();
        assertShown(60);
        // Position 60 lies in tab 3, Water.
        assertEquals(3, tabs.getSelectedTabPosition());
    }

    @Test
    public void bindsInSetTabGapsOrWithin100MsLeaveTheTab() {
        RecyclerView.Adapter adapter = grid.getAdapter();
        // A holder outside the grid lets positions be bound directly, without scrolling.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, 0);
        adapter.bindViewHolder(holder, 60);
        // Bound in the same instant as 60, so within 100 ms: tab 3 stays although a later bind of
        // 80 selects tab 5.
        adapter.bindViewHolder(holder, 80);
        assertEquals(3, tabs.getSelectedTabPosition());
        for (int gap : new int[] {0, 20, 38, 50, 65, 78}) {
            // Each idle moves time 200 ms, past the 100 ms window, so tab 3 staying means binds at
            // these positions select no tab.
            idle();
            adapter.bindViewHolder(holder, gap);
            assertEquals(3, tabs.getSelectedTabPosition());
        }
        idle();
        adapter.bindViewHolder(holder, 80);
        assertEquals(5, tabs.getSelectedTabPosition());
    }

    @Test
    public void thumbnailTapStoresPositionAndOpensPreview() {
        View thumbnail = grid.getChildAt(4);
        thumbnail.performClick();
        // MainActivity.item holds the grid position, 4, whereas the preview's item is the resource
        // id.
        assertEquals(4, MainActivity.item);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void recreatedActivityListsEachImageOnce() {
        // Destroying the first activity and dropping its controller lets launch create a new one
        // in the same process; its list must hold 84 entries, not 168.
        started.remove(0).destroy();
        launch();
        assertEquals(84, MainActivity.list.size());
    }

    @Test
    public void settingsButtonOpensSettingsActivity() {
        tap(activity, "Settings");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        SettingsActivity settings = start(SettingsActivity.class, next);
        ViewGroup content = settings.findViewById(android.R.id.content);
        // The settings layout's root, the first child of the content frame, must be a TextView
        // reading Settings.
        assertEquals("Settings", ((TextView) content.getChildAt(0)).getText().toString());
    }
}

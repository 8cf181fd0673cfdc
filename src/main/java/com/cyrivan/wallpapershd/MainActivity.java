/*
 * Shows a three-column grid of 84 bundled wallpaper drawables under a row of category tabs, and
 * opens Main2Activity on the tapped one. The static list and item fields carry the image ids and
 * the tapped index over to Main2Activity. Tabs and scrolling drive each other: selecting a tab
 * scrolls the grid to a fixed position, and binding a row while the user scrolls selects the tab
 * whose position range holds it. The flags fromScroll and dontCallFromBinderView, with a 100 ms
 * delayed reset, keep each direction from setting off the other.
 */
package com.cyrivan.wallpapershd;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener {
    /**
     * Static so Main2Activity can read it; filled once per onCreate by fillList.
     */
    static ArrayList<Integer> list = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private MyAdapter mAdapter;
    AdView mAdView;
    private int selectedTab = -1;
    private TabLayout tabLayout = null;
    /**
     * Screen width in pixels, set in onCreate; each grid cell is width / 3 square.
     */
    int width = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        width = metrics.widthPixels;
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mRecyclerView = findViewById(R.id.my_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Wallpaper HD");
        toolbar.setBackgroundColor(getResources().getColor(R.color.toolbarcolor));
        toolbar.setTitleTextColor(Color.WHITE);
        TextView textView = toolbar.findViewById(R.id.toolbar_title);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font.otf");
        textView.setTypeface(typeface);
        setSupportActionBar(toolbar);
        textView.setText(toolbar.getTitle());
        getSupportActionBar().setDisplayShowTitleEnabled(false);


        tabLayout = findViewById(R.id.tablayout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabTextColors(Color.WHITE, Color.GRAY);
        tabLayout.addOnTabSelectedListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING)
                    fromScroll = true;
                else
                    fromScroll = false;
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                fromScroll = true;
            }
        });

        mLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(mLayoutManager);
        fillList();
        // The adapter holds the same static list object, not a copy.
        mAdapter = new MyAdapter(list);
        mRecyclerView.setAdapter(mAdapter);

        // setTab posts to this handler, so it has to exist before rows are bound in the first
        // layout pass.
        handler = new Handler();
        LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // Touching a tab clears fromScroll, so the selection that follows counts as the user's
            // and scrolls the grid; returning false lets the tab still handle the touch. Only tabs
            // present at this point get the listener.
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    Log.i("TAG", "toched");
                    fromScroll = false;
                    return false;
                }
            });
        }


        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        changeTabsFont();
    }

    @Override
    protected void onDestroy() {
        mAdView.destroy();
        super.onDestroy();
        // The static list outlives this instance; clearing it here keeps the next onCreate's
        // fillList from appending a second copy.
        list.clear();
    }

    private void changeTabsFont() {

        Typeface typeface = Typeface.createFromAsset(getAssets(), "font.otf");
        // Child 0 of the TabLayout is the strip holding one view per tab; each TextView inside a
        // tab gets the asset font.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(typeface);
                }
            }
        }
    }

    boolean fromScroll = false;
    /**
     * True from a setTab call until the runnable runs 100 ms later; binds in that window leave the
     * tab alone, so a fast scroll that binds many rows changes the tab at most once per window.
     */
    boolean dontCallFromBinderView = false;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            dontCallFromBinderView = false;
        }
    };
    Handler handler = null;

    /**
     * Maps an adapter position to a tab: 1–19 → 0, 21–37 → 1, 39–49 → 2, 51–64 → 3, 66–77 → 4,
     * 79–87 → 5; other positions leave the selection as it is. For example, binding position 25
     * selects tab 1 unless it already is. select() calls onTabSelected at once, and when the bind
     * came from a user scroll fromScroll is still true there, so the grid is not moved.
     */
    private void setTab(int position) {
        this.dontCallFromBinderView = true;
        Log.i("TAG", "selectTab=" + position);
        if (position <= 19 && position > 0) {
            if (!tabLayout.getTabAt(0).isSelected()) {
                tabLayout.getTabAt(0).select();
            }
        } else if (position <= 37 && position > 20) {
            if (!tabLayout.getTabAt(1).isSelected()) {
                tabLayout.getTabAt(1).select();
            }
        } else if (position <= 49 && position > 38) {
            if (!tabLayout.getTabAt(2).isSelected()) {
                tabLayout.getTabAt(2).select();
            }
        } else if (position <= 64 && position > 50) {
            if (!tabLayout.getTabAt(3).isSelected()) {
                tabLayout.getTabAt(3).select();
            }
        } else if (position <= 77 && position > 65) {
            if (!tabLayout.getTabAt(4).isSelected()) {
                tabLayout.getTabAt(4).select();
            }
        } else if (position <= 87 && position > 78) {
            if (!tabLayout.getTabAt(5).isSelected()) {
                tabLayout.getTabAt(5).select();
            }
        }

        // fromScroll is cleared even when no tab was selected above, so it cannot swallow a later
        // tab selection; the runnable ends the bind lock after 100 ms.
        fromScroll = false;
        handler.postDelayed(runnable, 100);

    }

    /**
     * Appends 84 ids in display order. setTab's ranges and onTabSelected's scroll targets are
     * fixed positions, so adding, removing or reordering entries changes which images each tab
     * reaches.
     */
    private void fillList() {
        list.add(R.drawable.na1);
        list.add(R.drawable.na2);
        list.add(R.drawable.na3);
        list.add(R.drawable.na4);
        list.add(R.drawable.na5);
        list.add(R.drawable.na6);
        list.add(R.drawable.na7);
        list.add(R.drawable.na8);
        list.add(R.drawable.na9);
        list.add(R.drawable.na10);
        list.add(R.drawable.na12);
        list.add(R.drawable.na13);
        list.add(R.drawable.na14);
        list.add(R.drawable.na15);
        list.add(R.drawable.a1);
        list.add(R.drawable.a2);
        list.add(R.drawable.a3);
        list.add(R.drawable.a4);
        list.add(R.drawable.a5);
        list.add(R.drawable.a6);
        list.add(R.drawable.a7);
        list.add(R.drawable.a8);
        list.add(R.drawable.a9);
        list.add(R.drawable.a11);
        list.add(R.drawable.a12);
        list.add(R.drawable.a13);
        list.add(R.drawable.a14);
        list.add(R.drawable.a15);
        list.add(R.drawable.a16);
        list.add(R.drawable.a17);
        list.add(R.drawable.a18);
        list.add(R.drawable.sp1);
        list.add(R.drawable.sp2);
        list.add(R.drawable.sp3);
        list.add(R.drawable.sp4);
        list.add(R.drawable.sp5);
        list.add(R.drawable.sp6);
        list.add(R.drawable.sp7);
        list.add(R.drawable.sp8);
        list.add(R.drawable.sp9);
        list.add(R.drawable.sp10);
        list.add(R.drawable.sp11);
        list.add(R.drawable.sp12);
        list.add(R.drawable.w1);
        list.add(R.drawable.w2);
        list.add(R.drawable.w3);
        list.add(R.drawable.w4);
        list.add(R.drawable.w5);
        list.add(R.drawable.w6);
        list.add(R.drawable.w7);
        list.add(R.drawable.w8);
        list.add(R.drawable.w9);
        list.add(R.drawable.w10);
        list.add(R.drawable.w12);
        list.add(R.drawable.w13);
        list.add(R.drawable.c1);
        list.add(R.drawable.c2);
        list.add(R.drawable.c3);
        list.add(R.drawable.c4);
        list.add(R.drawable.c5);
        list.add(R.drawable.c6);
        list.add(R.drawable.c7);
        list.add(R.drawable.c8);
        list.add(R.drawable.c9);
        list.add(R.drawable.c10);
        list.add(R.drawable.f7);
        list.add(R.drawable.f12);
        list.add(R.drawable.f3);
        list.add(R.drawable.f4);
        list.add(R.drawable.f5);
        list.add(R.drawable.f6);
        list.add(R.drawable.f8);
        list.add(R.drawable.f9);
        list.add(R.drawable.f10);
        list.add(R.drawable.f11);
        list.add(R.drawable.f1);
        list.add(R.drawable.f13);
        list.add(R.drawable.f14);
        list.add(R.drawable.f15);
        list.add(R.drawable.f16);
        list.add(R.drawable.f17);
        list.add(R.drawable.f18);
        list.add(R.drawable.f19);
        list.add(R.drawable.f20);
    }


    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        ArrayList<Integer> list;

        MyAdapter(ArrayList<Integer> list) {
            this.list = list;
        }

        public void changeData(ArrayList<Integer> list) {
            this.list = list;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public ImageView view;

            public MyViewHolder(ImageView view) {
                super(view);
                this.view = view;
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            ImageView view = (ImageView) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter, parent, false);

            // A third of the screen width per side fills the three grid columns, e.g. a 1080 px
            // wide screen gives 360 × 360 cells.
            view.getLayoutParams().height = width / 3;
            view.getLayoutParams().width = width / 3;
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final ImageView view = holder.view;
            // position is captured at bind time; rebinding the holder replaces this listener with
            // one for its new position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View imageView) {
                    showDialogWallpaper(imageView, position);
                }
            });

            // Binding is what reveals which rows come on screen, so it drives tab selection unless
            // the lock set by setTab is active.
            if (dontCallFromBinderView == false) {
                setTab(position);
            }
            // Resizing to the cell size before centerCrop keeps the decoded grid bitmaps small.
            Picasso.get().load(list.get(position)).noFade().resize(width / 3, width / 3).centerCrop().into(view);
        }


        @Override
        public int getItemCount() {
            return list.size();
        }
    }

    /**
     * Index into list of the tapped grid item; Main2Activity reads it in its onCreate.
     */
    static int item;


    public void showSettings(View view) {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        Log.i("TAG", "sure getpo=" + tab.getPosition() + " fromScroll=" + fromScroll);
        // A selection made by setTab during a user scroll is consumed here, so the grid is not
        // scrolled back to the tab's start.
        if (fromScroll == true) {
            fromScroll = false;
            return;
        }
        // Each tab scrolls to a position inside the range setTab maps back to that same tab: tab 0
        // → 0, 1 → 22, 2 → 40, 3 → 52, 4 → 67, 5 → 80.
        if (tab.getPosition() == 0)
            mRecyclerView.scrollToPosition(0);
        if (tab.getPosition() == 1)
            mRecyclerView.scrollToPosition(20 + 2);
        if (tab.getPosition() == 2)
            mRecyclerView.scrollToPosition(20 + 20);
        if (tab.getPosition() == 3)
            mRecyclerView.scrollToPosition(20 + 32);
        if (tab.getPosition() == 4)
            mRecyclerView.scrollToPosition(20 + 47);
        if (tab.getPosition() == 5)
            mRecyclerView.scrollToPosition(20 + 60);

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    private void showDialogWallpaper(View view, int item) {
        MainActivity.item = item;
        // The tapped cell is passed as a shared element named "profile"; Main2Activity postpones
        // its enter transition until its image has loaded.
        startActivity(new Intent(MainActivity.this, Main2Activity.class), ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "profile").toBundle());
    }
}

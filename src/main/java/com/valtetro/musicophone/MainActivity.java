/*
 * Main screen: a bottom navigation bar whose shifting animation is turned off by reflection, and a
 * container that shows one of three fragments, starting with new songs. The three fragments are
 * created once and reused, so switching tabs swaps the same instances back into the container.
 */
package com.valtetro.musicophone;

import android.os.Bundle;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import java.lang.reflect.Field;

public class MainActivity extends AppCompatActivity {

    private BottomNavigationView bottomNav;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

            bottomNav  = (BottomNavigationView)findViewById(R.id.bottom_nav);
            // The listener is not set yet, so this call only marks home as selected; the first
            // fragment is added by hand further down.
            bottomNav.setSelectedItemId(R.id.home);
            // Assumes the menu view is the bar's first child; any other child type makes this cast
            // throw.
            final BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNav.getChildAt(0);
            // switch off the shifting mode through reflection
            try {
                // If the view class has no field of this name, the catch below logs it and the
                // items keep shifting.
                Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
                shiftingMode.setAccessible(true);
                shiftingMode.setBoolean(menuView, false);
                // Restores the field's access flag once the value is written.
                shiftingMode.setAccessible(false);
                for (int i = 0; i < menuView.getChildCount(); i++) {
                    final BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                    item.setShiftingMode(false);
                    item.setChecked(item.getItemData().isChecked());
                }
            } catch (NoSuchFieldException e) {
                Log.e("ERROR NO SUCH FIELD", "Unable to get shift mode field");
            } catch (IllegalAccessException e) {
                Log.e("ERROR ILLEGAL ALG", "Unable to change value of shift mode");
            }

        final NewSongsFragment newSongsFragment = new NewSongsFragment();
        final ArtistsFragment artistsFragment = new ArtistsFragment();
        final VideosFragment videosFragment = new VideosFragment();

        // The first tab's fragment is added directly; every later switch uses replace.
        getSupportFragmentManager().beginTransaction().add(R.id.container, newSongsFragment).commit();

        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                // Any id other than the three tabs returns false and leaves the shown fragment
                // unchanged.
                if (item.getItemId() == R.id.home){
                    getSupportFragmentManager().beginTransaction().replace(R.id.container, newSongsFragment).commit();

                } else if (item.getItemId() == R.id.artits) {

                    getSupportFragmentManager().beginTransaction().replace(R.id.container, artistsFragment).commit();

                }else if (item.getItemId() == R.id.videos) {

                    getSupportFragmentManager().beginTransaction().replace(R.id.container, videosFragment).commit();

                }else
                    return false;


                   item.setChecked(true);

                // Returning false tells the bar not to mark the item selected itself, so the
                // setChecked call above does it.
                return false;
            }
        });






    }
}

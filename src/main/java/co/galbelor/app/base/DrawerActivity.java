/*
 * Adds a left-side navigation drawer on top of the toolbar activity. onCreate first runs
 * ToolbarBaseActivity's setup, which creates the header view and toolbar. It then switches to the
 * activity_drawer layout, pins the header at the top of its container, installs a MenuIconDrawable
 * as the toolbar's navigation icon and adds a MenuFragment to the menu container. Back presses,
 * the home menu item and the navigation icon all open or close the drawer through the shared
 * drawerLayout field.
 */
package co.galbelor.app.base;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import co.galbelor.app.R;
import co.galbelor.app.menuicon.MenuIconDrawable;
import co.galbelor.app.ui.menu.MenuFragment;

public abstract class DrawerActivity extends ToolbarBaseActivity {

    public DrawerLayout drawerLayout;
    public MenuIconDrawable menuIcon;

    /**
     * Returns whether the start drawer was open when called and, if so, starts closing it;
     * onBackPressed uses the result to decide whether the press is consumed.
     */
    public Boolean closeDrawerIfOpen() {
        Boolean isDrawerOpen = drawerLayout.isDrawerOpen(GravityCompat.START);
        if (isDrawerOpen) {
            closeDrawer();
        }
        return isDrawerOpen;
    }

    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public void onBackPressed() {
        if (!closeDrawerIfOpen()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drawer);

        drawerLayout = findViewById(R.id.drawer_layout);

        // headerView is set by ToolbarBaseActivity.onCreate in the super call above, so this block
        // must stay after that call.
        if (headerView != null) {
            final RelativeLayout layout = findViewById(R.id.container);

            final RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // -1 is RelativeLayout.TRUE, which switches the ALIGN_PARENT_TOP rule on.
            headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
            layout.addView(headerView, headerParams);
        }

        menuIcon = new MenuIconDrawable(getResources());
        menuIcon.setIconColor(ContextCompat.getColor(this, android.R.color.white));
        // The click listener below only toggles the drawer while the icon is flipped, so this call
        // is what makes the navigation button work.
        menuIcon.setFlipped(true);
        toolbar.setNavigationIcon(menuIcon);
        toolbar.setNavigationOnClickListener(navClickListener);

        // This is null when the launching intent has no such extra, and it is passed unchanged to
        // MenuFragment.
        final String menuItem = getIntent().getStringExtra("EXTRA_MENU_ITEM");
        final MenuFragment menuFragment = MenuFragment.newInstance(menuItem);
        // After recreation the fragment manager restores the earlier MenuFragment itself, so
        // adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.menu, menuFragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home toggles the drawer: if the start drawer is open, closeDrawers closes every drawer;
        // otherwise the start drawer opens. Any other item returns false without reaching the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout != null) {
                if (drawerLayout.isDrawerOpen(GravityCompat.START))
                    drawerLayout.closeDrawers();
                else
                    drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }

        return false;
    }

    private View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (menuIcon != null && menuIcon.isFlipped()) {
                // isDrawerVisible is also true while the drawer is only partly slid out, so a tap
                // during the slide closes it.
                if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
                    closeDrawer();
                } else {
                    // The soft keyboard is hidden before the drawer opens. An exception here is
                    // logged under the class's simple name and the drawer stays closed;
                    // String.valueOf turns a null message into the text null.
                    try {
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                        openDrawer();
                    } catch (Exception e) {
                        Log.e(getClass().getSimpleName(), String.valueOf(e.getMessage()));
                    }
                }
            }
        }
    };

}

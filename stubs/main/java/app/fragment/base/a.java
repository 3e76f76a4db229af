/*
 * Stand-in for app.fragment.base.a, the AppCompat activity base class of an unpublished library
 * (its package-mates ContextAwareFragment and InflatedFragment are in src/main/java). Only the
 * members that the app calls, worked out from their callers.
 */
package app.fragment.base;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public abstract class a extends AppCompatActivity {

    private Fragment loader;

    /** Hook that subclasses extend and call through; the base does nothing. */
    public void a() {
    }

    /** Hook that subclasses extend and call through; the base does nothing. */
    public void c() {
    }

    /**
     * Adds the loader fragment to the container, hidden; showLoader and hideLoader show and hide
     * it.
     */
    public void b(int containerId, Fragment fragment) {
        loader = fragment;
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).hide(fragment).commit();
    }

    public void showLoader() {
        if (loader != null) getSupportFragmentManager().beginTransaction().show(loader).commitAllowingStateLoss();
    }

    public void hideLoader() {
        if (loader != null) getSupportFragmentManager().beginTransaction().hide(loader).commitAllowingStateLoss();
    }

    /** Adds the fragment to the layout's content container. */
    public void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(contentId(), fragment).commit();
    }

    /** Shows the fragment in the layout's content container, in place of what is there. */
    public void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(contentId(), fragment).commit();
    }

    public void setToolbarTitle(String title) {
        setTitle(title);
    }

    private int contentId() {
        return getResources().getIdentifier("content", "id", getPackageName());
    }
}

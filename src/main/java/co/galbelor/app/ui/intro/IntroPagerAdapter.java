/*
 * Supplies the two intro slides to a ViewPager2. Each IntroPageFragment is created on first
 * request and kept in an array, so IntroFragment can ask the current page whether it may advance.
 */
package co.galbelor.app.ui.intro;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import co.galbelor.app.R;

public class IntroPagerAdapter extends FragmentStateAdapter {

    private static int PAGE_COUNT = 2;
    private IntroPageFragment[] pages = new IntroPageFragment[PAGE_COUNT];
    private Context context;

    public IntroPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        context = fragmentActivity;
    }

    IntroPageFragment getPage(int currentPage) {
        // Returns null for a page the pager has not created yet. The modulo wraps any index into
        // the array, so 3 maps to 1.
        return pages[currentPage % pages.length];
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Positions are only 0 and 1 because getItemCount returns PAGE_COUNT, and a page built
        // earlier is reused.
        if (pages[position] == null) {
            switch (position) {
                case 0:
                    IntroPageFragment introPageFragment0 = IntroPageFragment.newInstance(R.drawable.spotlight_intro1, context.getString(R.string.intro_slide0));
                    pages[position] = introPageFragment0;
                    break;
                case 1:
                    IntroPageFragment introPageFragment1 = IntroPageFragment.newInstance(R.drawable.spotlight_intro2, context.getString(R.string.intro_slide1));
                    pages[position] = introPageFragment1;
                    break;
            }
        }
        return pages[position % pages.length];
    }



    @Override
    public int getItemCount() {
        return PAGE_COUNT;
    }
}

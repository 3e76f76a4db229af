/*
 * Supplies the six pages of the photo tutorial to a ViewPager2. It builds each page fragment
 * lazily from drawable and string resources and caches it in an array. ViewPager2 reads
 * getItemCount, then calls createFragment for each position it shows. createFragment fills a cache
 * slot on the first call for that position and returns the same instance on later calls. getPage
 * reads the same cache, so it returns null for a page ViewPager2 has not yet asked for.
 */
package co.galbelor.app.ui.photo.tutorial;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import co.galbelor.app.R;
import co.galbelor.app.util.ErrorUiHelper;

import java.util.ArrayList;

public class PhotoTutorialAdapter extends FragmentStateAdapter {
    /**
     * Sets both the size of the cache array and the count reported to ViewPager2. The switch in
     * createFragment handles only positions 0 to 5.
     */
    private static int PAGE_COUNT = 6;
    private PhotoTutorialPageFragment[] pages = new PhotoTutorialPageFragment[PAGE_COUNT];
    /**
     * The activity passed to the constructor, used for string lookups and dp conversion while
     * pages are built.
     */
    private Context context;

    public PhotoTutorialAdapter(FragmentActivity fa) {
        super(fa);
        this.context = fa;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position)
    {
        // Position must lie in 0 to 5, matching the six pages that getItemCount reports, because
        // this lookup indexes the array directly.
        if (pages[position] == null) {
            switch (position) {
                case 0:
                    // The first two pages use the plain text arguments and pass a null list. Later
                    // pages leave the text null and pass a list of positioned items instead.
                    pages[position] = PhotoTutorialPageFragment.newInstance(R.drawable.rectangle, null, context.getString(R.string.PHOTO_TUTORIAL_FIRST_SENTENCE_FIRST_ITEM), context.getString(R.string.PHOTO_TUTORIAL_FIRST_SENTENCE_SECOND_ITEM), null);
                    break;
                case 1:
                    pages[position] = PhotoTutorialPageFragment.newInstance(R.drawable.nextrec, context.getString(R.string.PHOTO_TUTORIAL_SECOND_SENTENCE), null, null, null);
                    break;
                case 2:
                    // Each PageItem takes its text, a TOP or BOTTOM placement and two sizes given
                    // in dp. The sizes are converted to pixels, and the int cast truncates any
                    // fraction.
                    pages[position] = PhotoTutorialPageFragment.newInstance(R.drawable.rec3, null, null, null, new ArrayList<PhotoTutorialPageFragment.PageItem>() {{
                        add(new PhotoTutorialPageFragment.PageItem(context.getString(R.string.PHOTO_TUTORIAL_THIRD_SENTENCE_FIRST_ITEM), "TOP", (int) ErrorUiHelper.dpToPx(100.0F, context), (int) ErrorUiHelper.dpToPx(50.0F, context)));
                        add(new PhotoTutorialPageFragment.PageItem(context.getString(R.string.PHOTO_TUTORIAL_THIRD_SENTENCE_SECOND_ITEM), "BOTTOM", (int) ErrorUiHelper.dpToPx(75.0F, context), (int) ErrorUiHelper.dpToPx(50.0F, context)));
                    }});
                    break;
                case 3:
                    pages[position] = PhotoTutorialPageFragment.newInstance(R.drawable.rec4, null, null, null, new ArrayList<PhotoTutorialPageFragment.PageItem>() {{
                        add(new PhotoTutorialPageFragment.PageItem(context.getString(R.string.PHOTO_TUTORIAL_FOURTH_SENTENCE), "TOP", (int) ErrorUiHelper.dpToPx(100.0F, context), (int) ErrorUiHelper.dpToPx(50.0F, context)));
                    }});
                    break;
                case 4:
                    pages[position] = PhotoTutorialPageFragment.newInstance(R.drawable.rec5, null, null, null, new ArrayList<PhotoTutorialPageFragment.PageItem>() {{
                        add(new PhotoTutorialPageFragment.PageItem(context.getString(R.string.PHOTO_TUTORIAL_FIFTH_SENTENCE_FIRST_ITEM), "TOP", (int) ErrorUiHelper.dpToPx(100.0F, context), (int) ErrorUiHelper.dpToPx(150.0F, context)));
                        add(new PhotoTutorialPageFragment.PageItem(context.getString(R.string.PHOTO_TUTORIAL_FIFTH_SENTENCE_SECOND_ITEM), "BOTTOM", (int) ErrorUiHelper.dpToPx(100.0F, context), (int) ErrorUiHelper.dpToPx(150.0F, context)));
                    }});
                    break;
                case 5:
                    pages[position] = PhotoTutorialPageFragment.newInstance(R.drawable.rec6, null, null, null, new ArrayList<PhotoTutorialPageFragment.PageItem>() {{
                        // Here the last size is passed as -1 unchanged, not converted from dp like
                        // the other sizes.
                        add(new PhotoTutorialPageFragment.PageItem(context.getString(R.string.PHOTO_TUTORIAL_SIXTH_SENTENCE), "BOTTOM", (int) ErrorUiHelper.dpToPx(100.0F, context), -1));
                    }});
                    break;
            }
        }
        return pages[position % pages.length];
    }

    @Override
    public int getItemCount()
    {
        return PAGE_COUNT;
    }

    /**
     * Returns the cached page, or null if createFragment has not yet run for that index.
     */
    PhotoTutorialPageFragment getPage(int index) {
        return pages[index % pages.length];
    }

}

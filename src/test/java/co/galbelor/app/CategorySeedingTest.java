/*
 * Reads every category from the default Realm after the configured application has started; sorted
 * by order, their slugs must equal the expected list exactly, so a missing, extra, duplicate or
 * reordered category fails.
 */
package co.galbelor.app;

import static org.junit.Assert.assertEquals;

import co.galbelor.app.data.models.RCategory;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start seeds the sixteen photo categories, in their order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = RealisticoApplication.class)
public class CategorySeedingTest {

    @Test
    public void startSeedsTheSixteenCategoriesInOrder() {
        Realm realm = Realm.getDefaultInstance();
        try {
            // Sorting ascending on order checks the seeded order rather than Realm's storage
            // order.
            RealmResults<RCategory> categories = realm.where(RCategory.class)
                    .sort(new String[]{"order"}, new Sort[]{Sort.ASCENDING}).findAll();
            List<String> slugs = new ArrayList<>();
            for (RCategory category : categories) {
                slugs.add(category.readSlug());
            }
            // List equality compares the size and then each element in turn.
            assertEquals(Arrays.asList("bedroom", "bathroom", "entrance", "kitchen", "living_room",
                    "corridor", "terrace", "garden", "balcony", "office", "garage", "closet",
                    "laundry_room", "walkin_wardrobe", "facade", "other"), slugs);
        } finally {
            // Closing in finally releases this thread's Realm even when the assertion fails.
            realm.close();
        }
    }
}

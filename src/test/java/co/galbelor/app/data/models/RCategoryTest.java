/*
 * Writes three categories in one Realm transaction, two of them under the slug kitchen, and reads
 * the store back: one kitchen row carrying the later name, plus the bedroom, two rows in all.
 */
package co.galbelor.app.data.models;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import io.realm.Realm;
import io.realm.RealmResults;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Categories are stored by slug: writing one again replaces the stored one, as the seeding and refreshes rely on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RCategoryTest {

    @Test
    public void categoryWrittenAgainUnderItsSlugReplacesTheStoredOne() {
        // Realm.init has to run before getDefaultInstance, which relies on the default
        // configuration it sets up.
        Realm.init(RuntimeEnvironment.getApplication());
        Realm realm = Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            category("kitchen", "Kitchen", 4).insertOrUpdate(realm);
            category("bedroom", "Bedroom", 1).insertOrUpdate(realm);
            // Same slug as the first kitchen with a new name; insertOrUpdate replaces that row
            // instead of adding a third.
            category("kitchen", "Cuisine", 4).insertOrUpdate(realm);
            realm.commitTransaction();

            RealmResults<RCategory> kitchens = realm.where(RCategory.class).equalTo("slug", "kitchen").findAll();
            assertEquals(1, kitchens.size());
            assertEquals("Cuisine", kitchens.get(0).readName());
            assertEquals(2, realm.where(RCategory.class).findAll().size());
        } finally {
            // Closed in finally so the instance is released even when an assertion fails.
            realm.close();
        }
    }

    private static RCategory category(String slug, String name, int order) {
        RCategory category = new RCategory();
        category.writeSlug(slug);
        category.writeName(name);
        category.writeOrder(order);
        return category;
    }
}

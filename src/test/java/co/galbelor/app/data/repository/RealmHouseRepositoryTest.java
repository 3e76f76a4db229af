/*
 * Each test opens a fresh local store through RealmProvider before it runs and closes it after.
 * save() writes houses inside one transaction, using the repository's own begin and commit calls.
 * findHousesByQuery is then checked for its text match, for its ordering by modified date, and for
 * a result collection that picks up houses saved after it was taken.
 */
package co.galbelor.app.data.repository;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import co.galbelor.app.Launcher;
import co.galbelor.app.RealmProvider;
import co.galbelor.app.data.models.RHouse;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The property list's search: the local store finds houses by name or reference, newest change first, and follows later writes. */
@RunWith(RobolectricTestRunner.class)
public class RealmHouseRepositoryTest {

    private RealmProvider provider;
    private RealmHouseRepository repository;

    @Before
    public void openStore() {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.ownProcess();
        Realm.init(app);
        provider = new RealmProvider(RealmProvider.createConfiguration(app));
        provider.openLocalInstance();
        repository = new RealmHouseRepository(provider);
    }

    @After
    public void closeStore() {
        provider.close();
    }

    private void save(RHouse... houses) {
        // The blocking calls make each Rx step finish before the next one starts, so the commit
        // comes after every insert.
        repository.beginTransactionCompletable().blockingAwait();
        for (RHouse house : houses) {
            repository.insertOrUpdateLazy(house).blockingSubscribe();
        }
        repository.commitTransactionCompletable().blockingAwait();
    }

    private static RHouse house(String name, String ref, long modified) {
        RHouse house = new RHouse();
        // The remote id is taken from the modified value, so each house in a test gets its own id
        // (1 to 4 here).
        house.setRemoteId(modified);
        house.setName(name);
        house.setRef(ref);
        house.setModified(new Date(modified));
        return house;
    }

    private static List<String> names(OrderedRealmCollection<RHouse> houses) {
        List<String> names = new ArrayList<>();
        for (RHouse house : houses) {
            names.add(house.getName());
        }
        return names;
    }

    @Test
    public void findsHousesByNameOrReferenceIgnoringCaseNewestFirst() {
        // Worked case for "sea": Sea View matches by name and Old Mill by its reference SEA-7,
        // with case ignored, while Hill Top matches neither. Newest change first puts Old Mill (3)
        // before Sea View (1).
        save(house("Sea View", "A-1", 1), house("Old Mill", "SEA-7", 3), house("Hill Top", "B-2", 2));

        OrderedRealmCollection<RHouse> found = repository.findHousesByQuery("sea");
        assertEquals(Arrays.asList("Old Mill", "Sea View"), names(found));
        // An empty query returns every house, ordered by modified 3, 2, 1.
        assertEquals(Arrays.asList("Old Mill", "Hill Top", "Sea View"), names(repository.findHousesByQuery("")));

        // found is the earlier result and is not queried again; Seaside (modified 4) still shows
        // up at its front.
        save(house("Seaside", "C-3", 4));
        assertEquals(Arrays.asList("Seaside", "Old Mill", "Sea View"), names(found));
    }
}

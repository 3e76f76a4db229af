package co.galbelor.app.ui.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import co.galbelor.app.Launcher;
import co.galbelor.app.R;
import co.galbelor.app.data.models.ModelStatus;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.data.models.RPhoto;
import co.galbelor.app.ui.house.detail.HouseDetailActivity;
import co.galbelor.app.ui.house.detail.photos.HousePhotosFragment;
import co.galbelor.app.ui.photo.detail.PhotoDetailActivity;
import co.galbelor.app.ui.sync.SyncActivity;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The photos of a property: taking or importing them, the photos tab, one photo. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {

    private long houseId;
    private Activity home;
    private String token;

    /** A signed-in premium user (set in test code only) with one house on the backend. */
    @Before
    public void signIn() throws Exception {
        standin.Backend.start();
        standin.SignIn.start();
        standin.Storage.start();
        long userId = standin.Backend.user(standin.Backend.DEMO_EMAIL).get("id").getAsLong();
        houseId = standin.Backend.addHouse(userId, "Sea View");
        String[] tokens = standin.SignIn.issueTokens(userId);
        token = tokens[0];
        Context app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("KEY_TUTORIAL_SEEN", true)
                .putBoolean("KEY_USER_ACCEPT_TERMS", true)
                .putBoolean("KEY_USER_PREMIUM", true)
                .putLong("KEY_LAST_TIME_USER_REFRESHED", System.currentTimeMillis())
                .putString("KEY_USER", standin.Backend.DEMO_EMAIL)
                .putLong("KEY_USER_ID", userId)
                .putString("KEY_AUTH_TOKEN", tokens[0])
                .putString("KEY_AUTH_REFRESH_TOKEN", tokens[1])
                .commit();
        home = Launcher.launch();
        forgetStartedScreens(home);
    }

    private static Realm realm() {
        return Realm.getDefaultInstance();
    }

    private RHouse house() {
        return realm().where(RHouse.class).equalTo("remoteID", houseId).findFirst();
    }

    /** Adds a photo to the house: a local file not yet uploaded, or one on the server. */
    private String addPhoto(boolean local) throws Exception {
        RPhoto photo = new RPhoto();
        photo.setCategorySlug("kitchen");
        if (local) {
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo/" + photo.getLocalId() + ".jpg");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            photo.setImageFileName("photo/" + file.getName());
            photo.setLocalStatus(ModelStatus.LOCAL_CREATED);
        } else {
            photo.setRemoteId(77);
            photo.setImage("http://127.0.0.1:8092/upload/77.jpg");
        }
        Realm realm = realm();
        realm.executeTransaction(r -> house().getPhotos().add(r.copyToRealm(photo)));
        return photo.getLocalId();
    }

    private static void forgetStartedScreens(Activity shown) {
        while (shadowOf(shown).getNextStartedActivityForResult() != null
                | shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the screens opened before
        }
    }

    /** Answers the dialog that the screen opened last with the given button; the dialog's text. */
    private static String answer(Activity caller, int button) throws Exception {
        ShadowActivity.IntentForResult request = null;
        for (int i = 0; i < 100 && request == null; i++) {
            ShadowLooper.idleMainLooper();
            request = shadowOf(caller).getNextStartedActivityForResult();
            Thread.sleep(50);
        }
        Activity dialog = Robolectric.buildActivity(dialogType(request.intent), request.intent).setup().get();
        String text = String.join(" ", Launcher.visibleText(dialog));
        dialog.findViewById(button).performClick();
        forgetStartedScreens(caller);
        shadowOf(caller).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        ShadowLooper.idleMainLooper();
        return text;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> dialogType(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** J23: one photo, titled by its category; an unsynced one is deleted, a synced one refused. */
    @Test
    public void onePhotoShowsAndDeletesOnlyWhenUnsynced() throws Exception {
        String local = addPhoto(true);
        Activity detail = Launcher.follow(PhotoDetailActivity.newIntent(RuntimeEnvironment.getApplication(), local));
        assertEquals("Kitchen", detail.getTitle().toString());
        forgetStartedScreens(detail);
        shadowOf(detail).clickMenuItem(R.id.action_delete);
        assertEquals("Delete photo Do you want to delete this photo? Delete Cancel", answer(detail, R.id.dialog_positive_button));
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertNull(realm().where(RPhoto.class).equalTo("localID", local).findFirst());

        String synced = addPhoto(false);
        detail = Launcher.follow(PhotoDetailActivity.newIntent(RuntimeEnvironment.getApplication(), synced));
        forgetStartedScreens(detail);
        shadowOf(detail).clickMenuItem(R.id.action_delete);
        assertEquals("Cannot delete The photo could not be deleted.", answer(detail, R.id.dialog_positive_button));
        assertNotNull(realm().where(RPhoto.class).equalTo("localID", synced).findFirst());
    }
    /** J22: the photos tab lists the photos, orders their ZIP, or offers the sync while changes are pending. */
    @Test
    public void photosTabOrdersTheZipOrGoesToSync() throws Exception {
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(standin.Backend.ROOT + "api/v4/photo/").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Authorization", "Bearer " + token);
        post.setRequestProperty("Content-Type", "application/json");
        post.getOutputStream().write(("{\"house_id\":" + houseId + ",\"category_slug\":\"kitchen\",\"image\":\"s3://b/upload/1.jpg\"}").getBytes());
        assertEquals(201, post.getResponseCode());
        home = Launcher.launch();
        forgetStartedScreens(home);
        Activity tab = Launcher.follow(HouseDetailActivity.createIntent(home, house().getLocalId(), "photos"));
        forgetStartedScreens(tab);
        View photos = photosTab(tab).getView();
        assertEquals(1, ((RecyclerView) photos.findViewById(R.id.rv)).getAdapter().getItemCount());
        photos.findViewById(R.id.btn_upload_photo).performClick();
        assertEquals("Request sent We will send you the photos by email.", answer(tab, R.id.dialog_positive_button));

        addPhoto(true);
        photos.findViewById(R.id.btn_upload_photo).performClick();
        answer(tab, R.id.dialog_positive_button);
        assertEquals(SyncActivity.class.getName(), shadowOf(tab).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    private static HousePhotosFragment photosTab(Activity tab) {
        List<Fragment> fragments = new ArrayList<>(((FragmentActivity) tab).getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof HousePhotosFragment) {
                return (HousePhotosFragment) fragments.get(i);
            }
            fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
        }
        return null;
    }
}

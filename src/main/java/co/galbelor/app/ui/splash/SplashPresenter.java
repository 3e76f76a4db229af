/*
 * Runs startup for the splash screen in two phases. runMigration moves legacy image files on a
 * background thread and updates their Realm records. It then posts loadSplash to the main thread.
 * loadSplash waits for config initialisation and a minimum delay, then runs legacy auth migration.
 * An error in that first stage, or each value the migration emits, calls goToNextScreen.
 * goToNextScreen reads the onboarding flag, clears the session, and passes the flag to
 * navigateNext, which picks intro, login or house list on the view.
 */
package co.galbelor.app.ui.splash;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import co.galbelor.app.AppUtils;
import co.galbelor.app.base.mvp.BasePresenter;
import co.galbelor.app.base.mvp.Loader;
import co.galbelor.app.data.models.RPhoto;
import co.galbelor.app.data.models.RView;
import co.galbelor.app.data.repository2.MenuManager2;
import co.galbelor.app.data.repository2.RealisticoRepository;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Single;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SplashPresenter extends BasePresenter<SplashView> {

    /**
     * Prefix for every Crashlytics log message written during migration.
     */
    private final String TAG = getClass().getSimpleName();
    private MenuManager2 preferences;
    private RealisticoRepository repository;

    public SplashPresenter(MenuManager2 pr,
                    RealisticoRepository repository) {
        this.preferences = pr;
        this.repository = repository;
    }

    /**
     * Single.zip emits only when both sources have, so the splash lasts at least 2500 ms. For
     * example, config ready at 800 ms continues at 2500 ms, while config ready at 4000 ms
     * continues at 4000 ms. The zipped values are discarded and replaced by true.
     */
    private void loadSplash(Context applicationContext) {
        // doOnError calls onSplashError but does not consume the error, which still goes
        // downstream. The values from migrateLegacyAuth reach onNextError, and each one calls
        // goToNextScreen.
        executeInternal("SPLASH",
                Single.zip(repository.initializeConfig(),
                        Single.just(new Object()).delay(2500, TimeUnit.MILLISECONDS),
                        (boolean1, boolean2) -> true)
                        .doOnError(this::onSplashError)
                        .flatMapObservable(this::loadAfterSplash),
                this::onNextError, Loader.empty(), true);
    }

    /**
     * The value clearSession emits is discarded: StartupResultFunction returns the captured
     * onboarding flag, so navigateNext receives the flag, not the session result.
     */
    private ObservableSource resolveStartup(Boolean loaded) {
        return repository.clearSession().map(new StartupResultFunction(loaded));
    }

    /**
     * false opens the intro; true with accepted terms plus a stored user or a guest session opens
     * the house list; any other true opens login. A null flag throws on unboxing.
     */
    private void navigateNext(Boolean loaded) {
        if (loaded) {
            if (preferences.hasAcceptedTerms() && (preferences.hasUser() || preferences.isGuest())) {
                getView().openHouseList();
            } else {
                getView().openLogin();
            }
        } else {
            getView().openIntro();
        }
    }

    /**
     * The throwable is not inspected; any failure of config or delay goes straight to the next
     * screen decision.
     */
    private void onSplashError(Throwable throwable) {
        goToNextScreen();
    }

    /**
     * The incoming flag is ignored; only the migration observable matters.
     */
    private ObservableSource loadAfterSplash(Boolean aBoolean) {
        return repository.migrateLegacyAuth();
    }

    /**
     * Despite the name, this receives values, not errors; each value starts the next screen
     * decision.
     */
    private void onNextError(Boolean aBoolean) {
        goToNextScreen();
    }

    private void startLoading(Context applicationContext) {
        loadSplash( applicationContext);
    }

    /**
    Moves legacy image files of views and photos into the app's storage and updates their Realm records,
    then continues loading on the UI thread.
    */
    private void migrateLocalData(Handler uiHandler, Context applicationContext) {
        // Realm instances are tied to the thread that opens them. This one is opened on the
        // executor thread, and try-with-resources closes it before the UI post below.
        try (Realm realm = Realm.getDefaultInstance() )
        {
            // View images are resolved under the public Downloads folder, whereas photo images are
            // resolved under the external storage root in migrateImageFile.
            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            AppUtils.logCrashlyticsMessage(TAG, "Start photo migration");

            // Set by a non-negative remote id, a null file name or a failed copy. However many
            // views are affected, a single exception is recorded after the loop.
            boolean viewMigrationIssue = false;

            List<String> viewsToBeRemoved = new ArrayList<>();

            // Only records with a non-empty localStatusRaw are checked. The string must match the
            // Realm model's field name.
            RealmQuery<RView> viewsQuery = realm.where(RView.class);
            viewsQuery.isNotEmpty("localStatusRaw");
            RealmResults<RView> views = viewsQuery.findAll();
            AppUtils.logCrashlyticsMessage(TAG, "Found " + views.size() + " views to check");

            for (RView view: views) {
                String imageFileName = view.readImageFileName();
                AppUtils.logCrashlyticsMessage(TAG, "View image file name: " + imageFileName);

                // A remote id of 0 or more is logged and flagged, but the view is still migrated
                // below.
                if (view.readRemoteID() >= 0l) {
                    AppUtils.logCrashlyticsMessage(TAG, "View remote id: " + view.readRemoteID());
                    viewMigrationIssue = true;
                }

                if (imageFileName != null && !imageFileName.startsWith("content://")) {
                    try {
                        AppUtils.logCrashlyticsMessage(TAG, "Image file migration");
                        File imageFile = new File(downloadDir, imageFileName);
                        String newImagePath;
                        // The stream is closed before the source is deleted. The delete result is
                        // not checked, so a failed delete leaves the old file in place.
                        try (InputStream is = new FileInputStream(imageFile)) {
                            newImagePath = AppUtils.saveToGallery(is);
                        }
                        imageFile.delete();
                        AppUtils.logCrashlyticsMessage(TAG, "Update view model");

                        // The managed object may be changed only inside a transaction on the
                        // thread that owns this Realm.
                        realm.executeTransaction(r -> {
                            view.updateImageFileName(newImagePath);
                        });
                    } catch (IOException e) {
                        // The view is queued by local id and deleted after both loops, rather than
                        // while these results are being iterated.
                        viewMigrationIssue = true;
                        AppUtils.logCrashlyticsMessage(TAG, "Error: " + e.getMessage());
                        viewsToBeRemoved.add(view.getLocalId() );
                    }
                } else if (imageFileName == null) {
                    AppUtils.logCrashlyticsMessage(TAG, "imageFileName is null");
                    viewMigrationIssue = true;
                }
            }

            // One recorded exception per run covers all view issues.
            if (viewMigrationIssue) {
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Image files migration issue"));
            }

            boolean photoMigrationIssue = false;

            // Photos use the same localStatusRaw filter as views.
            RealmQuery<RPhoto> photosQuery = realm.where(RPhoto.class);
            photosQuery.isNotEmpty("localStatusRaw");
            RealmResults<RPhoto> photos = photosQuery.findAll();
            AppUtils.logCrashlyticsMessage(TAG, "Found " + photos.size() + " photos to check");

            for (RPhoto photo: photos) {
                String imageFileName = photo.getImageFileName();
                AppUtils.logCrashlyticsMessage(TAG, "Photo image file name: " + imageFileName);

                // As with views, a non-negative remote id is flagged, but the photo is still
                // migrated.
                if (photo.getRemoteID() >= 0l) {
                    AppUtils.logCrashlyticsMessage(TAG, "Photo remote id: " + photo.getRemoteID());
                    photoMigrationIssue = true;
                }

                // Names already under "photo/" are skipped. For example, "DCIM/a.jpg" is migrated,
                // while "photo/a.jpg" is left unchanged.
                if (imageFileName != null && !imageFileName.startsWith("photo" + File.separator)) {
                    try {
                        AppUtils.logCrashlyticsMessage(TAG, "Photo image file migration");
                        // If the main file cannot be read or copied, the IOException skips this
                        // photo: its record stays unchanged, and unlike views it is neither
                        // flagged nor removed.
                        String newImageFileName = migrateImageFile(imageFileName);

                        // A null name from the copy flags an issue and leaves the record
                        // unchanged.
                        if (newImageFileName != null) {
                            RealmList<String> newBracketFileNames = new RealmList<>();
                            AppUtils.logCrashlyticsMessage(TAG, "Photo bracket image files migration");
                            RealmList<String> bracketFileNames = photo.getBracketFileNames();
                            // Empty names are dropped. A bracket copy that fails keeps its old
                            // name, so ["a", "", "b"] becomes two entries.
                            for (String bracketFileName: bracketFileNames) {
                                if (!bracketFileName.isEmpty()) {
                                    newBracketFileNames.add(migrateBracketFile(bracketFileName));
                                }
                            }

                            RealmList<String> newBracketPreviewFileNames = new RealmList<>();
                            AppUtils.logCrashlyticsMessage(TAG, "Photo bracket preview image files migration");
                            RealmList<String> bracketPreviewFileNames = photo.getBracketPreviewFileNames();
                            for (String bracketPreviewFileName: bracketPreviewFileNames) {
                                if (!bracketPreviewFileName.isEmpty()) {
                                    newBracketPreviewFileNames.add(migrateBracketFile(bracketPreviewFileName));
                                }
                            }

                            AppUtils.logCrashlyticsMessage(TAG, "Update photo model");

                            // All three fields are replaced in one transaction, only after every
                            // file for the photo has been handled.
                            realm.executeTransaction(r -> {
                                photo.setImageFileName(newImageFileName);
                                photo.setBracketFileNames(newBracketFileNames);
                                photo.setBracketPreviewFileNames(newBracketPreviewFileNames);
                            });
                        } else {
                            AppUtils.logCrashlyticsMessage(TAG, "imagePath is null");
                            photoMigrationIssue = true;
                        }
                    } catch (IOException e) {
                        AppUtils.logCrashlyticsMessage(TAG, "Error: " + e.getMessage());
                    }
                } else if (imageFileName == null) {
                    AppUtils.logCrashlyticsMessage(TAG, "imageFileName is null");
                    photoMigrationIssue = true;
                }
            }

            if (photoMigrationIssue) {
                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Image files migration issue"));
            }

            // Each queued id is looked up again by localID. A view that cannot be found is logged
            // and reported instead of being deleted.
            for (String localId: viewsToBeRemoved) {
                AppUtils.logCrashlyticsMessage(TAG, "get view (" + localId + ")");

                RealmQuery<RView> viewsToBeRemovedQuery = realm.where(RView.class);
                viewsToBeRemovedQuery.equalTo("localID", localId);
                RView viewToDelete = viewsToBeRemovedQuery.findFirst();

                if (viewToDelete != null) {
                    AppUtils.logCrashlyticsMessage(TAG, "delete view (" + localId + ") from realm");
                    realm.executeTransaction(r -> {
                        viewToDelete.delete();
                    });
                } else {
                    AppUtils.logCrashlyticsMessage(TAG, "no view found");
                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Image files migration issue"));
                }
            }
        }

        // Runs only after the Realm block completes and has closed. Posting to the main looper
        // starts loadSplash on the UI thread.
        uiHandler.post(() -> startLoading(applicationContext));
    }

    /**
     * Resolves the name under the external storage root and copies it into the "photo" location.
     * If opening fails, the IOException propagates and nothing is deleted.
     */
    private String migrateImageFile(String imageFileName) throws IOException {
        File pictureDir = Environment.getExternalStorageDirectory();
        File imageFile = new File(pictureDir, imageFileName);
        try (InputStream inputStream = new FileInputStream(imageFile)) {
            String newImageFileName = AppUtils.saveImageStream("photo", inputStream);
            imageFile.delete();

            return newImageFileName;
        }
    }

    /**
     * Migrates a bracket file; if it cannot be copied, the old name is kept so the photo record
     * is still updated.
     */
    private String migrateBracketFile(String fileName) {
        // Any IOException is absorbed here, so a bracket failure never aborts the photo's update.
        try {
            return migrateImageFile(fileName);
        } catch (IOException e) {
            AppUtils.logCrashlyticsMessage(TAG, "Error: " + e.getMessage());
            return fileName;
        }
    }

    /**
     * The session is cleared on every route, whatever the onboarding flag, before navigateNext
     * chooses a screen.
     */
    private void goToNextScreen() {
        this.executeInternal("SPLASH_DO_NEXT",
                repository.isOnboarded()
                        .flatMap(this::resolveStartup),
                this::navigateNext, Loader.empty(), true);
    }

    void runMigration(Context applicationContext) {
        // A new single-thread executor is made on each call. shutdown still lets the submitted
        // migration finish, then the thread ends, and the executor is not kept.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Created here on the main looper so the worker thread can hand loading back to the UI
        // thread.
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> migrateLocalData(handler, applicationContext));
        executor.shutdown();
    }
}

/*
 * Pushes locally created houses, floors, views and photos from the Realm database to the remote
 * API, uploading image files to an Amazon S3 bucket before each view or photo is registered.
 * startSync enqueues an intent; onHandleWork reads its two boolean extras and calls runSync.
 * runSync works through fixed phases: refresh houses already on the server, create houses, create
 * floors, upload views, upload photos, then delete records whose images were missing. One
 * SyncStatus object per run holds progress and failure flags, and broadcastStatus sends it as JSON
 * in a local broadcast after each step, or whenever the inner receiver is triggered. A hard
 * failure sets failed and skips every later phase; per-item problems set a softer flag and let the
 * loop continue.
 */
package co.galbelor.app.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.RealisticoManager;
import co.galbelor.app.data.models.ModelStatus;
import co.galbelor.app.data.models.RFloor;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.data.models.RPhoto;
import co.galbelor.app.data.models.RView;
import co.galbelor.app.data.repository.PreferencesStore;
import co.galbelor.app.oldnetwork.NetworkManager;
import co.galbelor.app.oldnetwork.RealisticoNetworkException;
import co.galbelor.app.util.AnalyticsEvent;
import co.galbelor.app.util.FileUtils2;
import co.galbelor.app.util.NumberUtils;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * JobIntentService calls onHandleWork on a background worker thread, so runSync may block on
 * network and disk. The Service lifecycle runs onCreate before any work, which is what lets
 * broadcastStatus rely on gson being set.
 */
public class SyncingIntentService extends JobIntentService {
    public static final String TAG = "SyncingIntentService";

    /**
     * onHandleWork passes an intent to runSync only when its action equals this string; any other
     * action is ignored.
     */
    public static final String ACTION_SYNC = "co.galbelor.app.android.services.action.SyncingIntentService.ACTION_START_SYNC";
    /**
     * When true, runSync only broadcasts a generic failure and returns before opening Realm.
     * startSync always puts false, so this path is reached only by intents built elsewhere.
     */
    public static final String PARAM_REFRESH_ERROR = "co.galbelor.app.android.services.action.SyncingIntentService.PARAM_REFRESH_ERROR";
    /**
     * When true, a successfully synced view also has its source image deleted through
     * deleteUriFromString; when false the name is only cleared.
     */
    public static final String PARAM_IMAGE_FILE_DELETION = "co.galbelor.app.android.services.action.SyncingIntentService.PARAM_IMAGE_FILE_DELETION";

    /**
     * Extra key under which broadcastStatus puts the Gson JSON of the current SyncStatus.
     */
    public static final String PARAM_OUT_MSG = "co.galbelor.app.android.services.parameter.SyncingIntentService.PARAM_OUT_MSG";

    /**
     * Registered with LocalBroadcastManager in onCreate and unregistered in onDestroy, so it only
     * hears broadcasts while the service exists.
     */
    private ServiceResponseReceiver responseReceiver;
    /**
     * Created in onCreate and nulled in onDestroy; broadcastStatus dereferences it, so status can
     * only be sent between those two callbacks.
     */
    private Gson gson = null;
    /**
     * Replaced by a fresh object at the start of each runSync, so counters and flags never carry
     * over between runs. While it is null, broadcastStatus sends nothing.
     */
    private SyncStatus syncStatus = null;

    //s3
    private AmazonS3Client s3Client;

    /**
     * Builds the client only once per service instance; uploadFile calls this before each put, so
     * no client is created unless at least one file exists to upload. Connect timeout is 40000 ms
     * (40 s) and socket timeout 180000 ms (3 min), allowing slow uploads of large images.
     * Credentials come from a Cognito identity pool whose id is a string resource, and both
     * credentials and client use the EU_WEST_1 region.
     */
    private void initS3Client() {
        if (s3Client == null) {
            // Get AWS credentials
            ClientConfiguration clientConfiguration = new ClientConfiguration();

            //Timeouts
            clientConfiguration.setConnectionTimeout(40000);
            clientConfiguration.setSocketTimeout(180000);


            s3Client = new AmazonS3Client(new CognitoCachingCredentialsProvider(
                    getApplicationContext(),
                    getString(R.string.amazon_cognito_identity_pool_id), // Identity Pool ID
                    Regions.EU_WEST_1 // Region
            ), Region.getRegion(Regions.EU_WEST_1), clientConfiguration);
        }
    }
    /**
     * enqueueWork requires the same job id for every call that targets this service class.
     */
    private static final int JOB_ID = 6735;


    /**
     * Work queued here is handled one intent at a time by onHandleWork, so a second call made
     * during a sync runs after the first one finishes.
     */
    public static void startSync(Context context, boolean withImageFileDeletion) {
        AppUtils.logCrashlyticsMessage(TAG, "start sync withImageFileDeletion: " + withImageFileDeletion);
        Intent intent = new Intent(context, SyncingIntentService.class);
        intent.setAction(ACTION_SYNC);
        intent.putExtra(PARAM_REFRESH_ERROR, false);
        intent.putExtra(PARAM_IMAGE_FILE_DELETION, withImageFileDeletion);


        JobIntentService.enqueueWork(context, SyncingIntentService.class, JOB_ID, intent);
    }

    /**
     * Sends a snapshot of the whole status each time, so a listener only needs the latest message.
     * The action string here must match the filter of whatever receiver shows the progress.
     */
    private void broadcastStatus() {
        if (syncStatus != null) {
            Intent localIntent = new Intent();
            localIntent.setAction("co.galbelor.app.intent.action.ActivityResponseReceiver.MESSAGE_PROCESSED");
            localIntent.addCategory(Intent.CATEGORY_DEFAULT);
            localIntent.putExtra(PARAM_OUT_MSG, gson.toJson(syncStatus));
            LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
        }
    }

    /**
     * Runs every phase in order on one Realm instance opened at the start and closed at the end.
     * Each phase is guarded by !syncStatus.isFailed(), so once a step sets failed (and breaks out
     * of its loop) every later phase is skipped, but the final close still runs. Floors depend on
     * houses and views on floors having server ids, which is why the phases must keep this order.
     */
    private void runSync(boolean refreshError, boolean withImageFileDeletion) {
        // Fresh status: all counters start at zero and all flags false.
        syncStatus = new SyncStatus();
        if (refreshError) {
            syncStatus.setFailed(true);
            syncStatus.setMessage(getString(R.string.activity_notifications_error));
            broadcastStatus();
            return;
        }

        // The instance is used only on this worker thread; every write below is wrapped in its own
        // beginTransaction/commitTransaction pair.
        Realm realm = Realm.getDefaultInstance();

        NetworkManager networkManager = NetworkManager.getInstance();

        //HOUSES
        AppUtils.logCrashlyticsMessage(TAG, "retreive housesToRefresh");
        // Selects houses that already exist on the server (remoteID above 0) and where the house
        // itself or any of its floors, views or photos has a non-empty localStatusRaw. Example: a
        // house with remoteID 12 whose only pending item is one new photo is picked, while a house
        // with remoteID 0 is not.
        RealmQuery<RHouse> housesToRefreshQuery = realm.where(RHouse.class);
        housesToRefreshQuery.greaterThan("remoteID", 0);
        housesToRefreshQuery.beginGroup();
        housesToRefreshQuery.isNotEmpty("localStatusRaw");
        housesToRefreshQuery.or();
        housesToRefreshQuery.isNotEmpty("floors.localStatusRaw");
        housesToRefreshQuery.or();
        housesToRefreshQuery.isNotEmpty("floors.views.localStatusRaw");
        housesToRefreshQuery.or();
        housesToRefreshQuery.isNotEmpty("photos.localStatusRaw");
        housesToRefreshQuery.endGroup();
        RealmResults<RHouse> housesToRefresh = housesToRefreshQuery.findAll();
        for (RHouse house : housesToRefresh) {
            RHouse newHouse;
            try {
                AppUtils.logCrashlyticsMessage(TAG, "get remote house data");
                // The server copy is fetched and merged into the local house before any pending
                // children are pushed, so the later phases work on current data.
                newHouse = networkManager.getHouse(house.getRemoteID());
                AppUtils.logCrashlyticsMessage(TAG, "update house data");
                realm.beginTransaction();
                house.mergeFrom(realm, newHouse);
                realm.commitTransaction();
            } catch (RealisticoNetworkException e) {
                e.printStackTrace();
                // A 404 means the house no longer exists remotely, so it is removed locally with
                // deleteSafely and the loop continues. Any other error code is a hard failure: the
                // message names the house and the loop stops.
                if (e.getErrorCode() == 404) {
                    AppUtils.logCrashlyticsMessage(TAG, "404 form api, delete house");
                    realm.beginTransaction();
                    house.deleteSafely(realm);
                    realm.commitTransaction();
                } else {
                    AppUtils.logCrashlyticsMessage(TAG, e.getErrorCode() + " from api, error");
                    syncStatus.setFailed(true);
                    syncStatus.setMessage(getString(R.string.activity_notifications_current_task_house).replace("-HOUSE-", house.getName()) + "\n" + getString(R.string.activity_notifications_error));
                    broadcastStatus();
                    break;
                }

            }
        }

        //HOUSES
        if (!syncStatus.isFailed()) {
            AppUtils.logCrashlyticsMessage(TAG, "get houses to sync");
            RealmQuery<RHouse> housesQuery = realm.where(RHouse.class);
            housesQuery.isNotEmpty("localStatusRaw");
            RealmResults<RHouse> houses = housesQuery.findAll();
            // Total is set before the loop so each progress message can show it.
            syncStatus.setHouseTotal(houses.size());

            AppUtils.logCrashlyticsMessage(TAG, "" + houses.size() + " houses to sync");

            for (RHouse house : houses) {
                // Progress is increased before the work, so with 3 houses the second pass replaces
                // -PROGRESS- with 2 and -TOTAL- with 3.
                syncStatus.setHouseProgress(syncStatus.getHouseProgress() + 1);
                syncStatus.setMessage(getString(R.string.activity_notifications_current_task_progress_house).replace("-PROGRESS-", Integer.toString(syncStatus.getHouseProgress())).replace("-TOTAL-", Integer.toString(syncStatus.getHouseTotal())));
                broadcastStatus();

                // Only LOCAL_CREATED houses are sent to the create API; any other status is
                // reported to Crashlytics as a non-fatal and skipped without setting failed.
                if (house.getLocalStatus() == ModelStatus.LOCAL_CREATED) {
                    RHouse newHouse;
                    try {
                        AppUtils.logCrashlyticsMessage(TAG, "calling create house api");
                        // Coordinates are passed through NumberUtils.round with 6 as the precision
                        // argument; a null coordinate skips rounding and is sent as null.
                        Double latitude = house.getLatitude();
                        if (latitude != null) {
                            latitude = NumberUtils.round(latitude, 6);
                        }
                        Double longitude = house.getLongitude();
                        if (longitude != null) {
                            longitude = NumberUtils.round(longitude, 6);
                        }
                        newHouse = networkManager.createHouse(house.getName(), "", house.getAddress(), latitude, longitude);
                    } catch (RealisticoNetworkException e) {
                        AppUtils.logCrashlyticsMessage(TAG, "RealisticoNetworkException: " + e.getLocalizedMessage());
                        syncStatus.setFailed(true);
                        syncStatus.setMessage(getErrorMessage(e));
                        broadcastStatus();
                        break;
                    }
                    if (newHouse != null) {
                        // Read before copyFrom, which may overwrite local fields with the server
                        // response.
                        String editingRef = house.getRef();

                        //Update local status
                        AppUtils.logCrashlyticsMessage(TAG, "update house data");
                        realm.beginTransaction();
                        // After this commit the house holds the server copy, including the remote
                        // id that the floor and photo phases use to find a parent with an id above
                        // -1.
                        house.copyFrom(newHouse);
                        realm.commitTransaction();

                        //create house analytics
                        HashMap<String, Object> analyticsCustomProperties = new HashMap<>();
                        analyticsCustomProperties.put("device", AppUtils.getDeviceName());
                        analyticsCustomProperties.put("os_version", Build.VERSION.SDK_INT);
                        analyticsCustomProperties.put("time_hour", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                        analyticsCustomProperties.put("house_name", house.getName());
                        analyticsCustomProperties.put("house_address", house.getAddress());
                        analyticsCustomProperties.put("has_photos", house.getTotalPhotosCount() > 0);
                        analyticsCustomProperties.put("has_views", house.getTotalViewsCount() > 0);

                        AppUtils.logAnalyticsEvent(AnalyticsEvent.SYNC_NEW_HOUSE, analyticsCustomProperties);

                        // When the house had a ref, it is sent in a second update call. A failure
                        // here only sets refFailed; the house is already created, so the sync
                        // continues.
                        if (!TextUtils.isEmpty(editingRef)) {
                            HashMap<String, Object> refParams = new HashMap<>();
                            refParams.put("ref", editingRef);

                            try {
                                RHouse referredHouse = networkManager.updateHouse(house.getRemoteID(), refParams);

                                AppUtils.logCrashlyticsMessage(TAG, "update house data after ref");
                                realm.beginTransaction();
                                house.copyFrom(referredHouse);
                                realm.commitTransaction();

                            } catch (RealisticoNetworkException e) {
                                AppUtils.logCrashlyticsMessage(TAG, "RealisticoNetworkException: " + e.getLocalizedMessage());
                                syncStatus.setRefFailed(true);
                            }

                        }

                    } else {
                        // A null response is treated as a hard failure with a message that names
                        // the house.
                        AppUtils.logCrashlyticsMessage(TAG, "newHouse == null");
                        syncStatus.setFailed(true);
                        syncStatus.setMessage(getString(R.string.activity_notifications_current_task_house).replace("-HOUSE-", house.getName()));
                        broadcastStatus();
                        break;
                    }
                } else {
                    // Reaching here means a pending house that is not LOCAL_CREATED; it stays
                    // pending and is reported, but the sync goes on.
                    AppUtils.logCrashlyticsMessage(TAG, "house status != LOCAL_CREATED - current: " + house.getLocalStatus());
                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException("SYNC ISSUE"));

                }
            }
        }

        //FLOORS
        if (!syncStatus.isFailed()) {
            AppUtils.logCrashlyticsMessage(TAG, "get floors to sync");
            RealmQuery<RFloor> floorsQuery = realm.where(RFloor.class);
            floorsQuery.isNotEmpty("localStatusRaw");
            RealmResults<RFloor> floors = floorsQuery.findAll();
            syncStatus.setFloorTotal(floors.size());

            AppUtils.logCrashlyticsMessage(TAG, "" + floors.size() + " floors to sync");

            for (RFloor floor : floors) {
                syncStatus.setFloorProgress(syncStatus.getFloorProgress() + 1);
                syncStatus.setMessage(getString(R.string.activity_notifications_current_task_progress_floor).replace("-PROGRESS-", Integer.toString(syncStatus.getFloorProgress())).replace("-TOTAL-", Integer.toString(syncStatus.getFloorTotal())));
                broadcastStatus();

                if (floor.getLocalStatus() == ModelStatus.LOCAL_CREATED) {
                    AppUtils.logCrashlyticsMessage(TAG, "get parent house from floor");
                    RealmQuery<RHouse> houseQuery = realm.where(RHouse.class);
                    // The parent is the house whose floors list contains a floor with this floor's
                    // local id.
                    houseQuery.equalTo("floors.localID", floor.getLocalId());
                    RHouse parentHouse = houseQuery.findFirst();

                    // The create call needs the parent's server id, so the parent must exist and
                    // have a remote id above -1; houses created in the previous phase meet this
                    // once copyFrom has run.
                    if (parentHouse != null && parentHouse.getRemoteID() > -1) {
                        RFloor newFloor;
                        try {
                            AppUtils.logCrashlyticsMessage(TAG, "calling create floor api");
                            newFloor = networkManager.createFloor(floor.readName(), parentHouse.getRemoteID());
                        } catch (RealisticoNetworkException e) {
                            AppUtils.logCrashlyticsMessage(TAG, "RealisticoNetworkException: " + e.getLocalizedMessage());
                            syncStatus.setFailed(true);
                            syncStatus.setMessage(getErrorMessage(e));
                            broadcastStatus();

                            // break stops the floor loop; failed also skips views and photos.
                            break;
                        }
                        if (newFloor != null) {
                            //Update local status
                            AppUtils.logCrashlyticsMessage(TAG, "update floor data");
                            realm.beginTransaction();
                            // After this commit the floor has a server id that the view phase
                            // reads through readRemoteId.
                            floor.copyFrom(newFloor);
                            realm.commitTransaction();
                        } else {
                            AppUtils.logCrashlyticsMessage(TAG, "newFloor == null");
                            syncStatus.setFailed(true);
                            syncStatus.setMessage(getString(R.string.activity_notifications_current_task_floor).replace("-FLOOR-", floor.readName()));
                            broadcastStatus();
                            break;
                        }

                    } else {
                        // A floor with no usable parent is left pending and reported as a
                        // non-fatal; failed is not set, so it can be retried by a later run.
                        if (parentHouse == null) {
                            AppUtils.logCrashlyticsMessage(TAG, "no house found - sync should continue");
                        } else {
                            if (parentHouse.getRemoteID() <= -1) {
                                AppUtils.logCrashlyticsMessage(TAG, "house with negative id found - sync should continue");
                            }
                        }
                        FirebaseCrashlytics.getInstance().recordException(new RuntimeException("SYNC ISSUE"));

                    }


                } else {
                    // Pending floors in any state other than LOCAL_CREATED are skipped and
                    // reported.
                    AppUtils.logCrashlyticsMessage(TAG, "floor status != LOCAL_CREATED - current: " + floor.getLocalStatus());
                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException("SYNC ISSUE"));
                }

            }
        }

        // Local ids of views that have no image file name; they are deleted only at the end and
        // only if the run did not fail.
        ArrayList<String> viewsIdsToDelete = new ArrayList<>();

        // Read once per run. Upload names begin with the user id when it is 0 or more and with the
        // uuid otherwise; for example user id 57 and time 1234 give "57_1234.jpg".
        PreferencesStore ps = new PreferencesStore(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
        long userId = ps.getUserId();
        String uuid = ps.getUuid();

        //VIEWS
        AppUtils.logCrashlyticsMessage(TAG, "get views to sync");
        // Views and photos are queried even when an earlier phase failed, so both totals are set
        // before the failed check.
        RealmQuery<RView> viewsQuery = realm.where(RView.class);
        viewsQuery.isNotEmpty("localStatusRaw");
        RealmResults<RView> views = viewsQuery.findAll();
        syncStatus.setViewTotal(views.size());

        AppUtils.logCrashlyticsMessage(TAG, "get photos to sync");
        RealmQuery<RPhoto> photosQuery = realm.where(RPhoto.class);
        photosQuery.isNotEmpty("localStatusRaw");
        RealmResults<RPhoto> photos = photosQuery.findAll();
        syncStatus.setPhotoTotal(photos.size());

        String bucketName = getString(R.string.amazon_s3_bucket_name);

        if (!syncStatus.isFailed()) {
            AppUtils.logCrashlyticsMessage(TAG, "" + views.size() + " views to sync");

            for (RView view : views) {
                syncStatus.setViewProgress(syncStatus.getViewProgress() + 1);
                syncStatus.setMessage(getString(R.string.activity_notifications_current_task_progress_view).replace("-PROGRESS-", Integer.toString(syncStatus.getViewProgress())).replace("-TOTAL-", Integer.toString(syncStatus.getViewTotal())));
                broadcastStatus();

                // Only LOCAL_CREATED views are uploaded; other states are skipped and reported.
                if (view.getLocalStatus() == ModelStatus.LOCAL_CREATED) {
                    // A view without an image file name cannot be uploaded, so it goes to the else
                    // branch that queues it for deletion.
                    if (view.readImageFileName() != null) {
                        AppUtils.logCrashlyticsMessage(TAG, "get parent floor from view");
                        RealmQuery<RFloor> floorQuery = realm.where(RFloor.class);
                        floorQuery.equalTo("views.localID", view.getLocalId());
                        RFloor parentFloor = floorQuery.findFirst();
                        // The view is created under the floor's server id, so the parent floor
                        // must exist and have a remote id above -1.
                        if (parentFloor != null && parentFloor.readRemoteId() > -1) {
                            try {
                                RealisticoManager realisticoManager = RealisticoManager.getInstance();
                                String imageFileName = view.readImageFileName();
                                String privateFileName = view.readPrivateImageFileName();

                                // The time in milliseconds keeps names distinct for uploads made
                                // in different milliseconds.
                                String timeStamp = "" + new Date().getTime();
                                String filename = (userId >= 0 ? Long.toString(userId) : uuid) + "_" + timeStamp + ".jpg";

                                File imageFile;
                                // Two sources. With no private file name, the image named by
                                // imageFileName is opened as a content stream, copied into a temp
                                // .jpg in the cache directory and uploaded from there. With a
                                // private file name, the file in the files directory is uploaded
                                // directly.
                                if (TextUtils.isEmpty(privateFileName)) {
                                    InputStream inputStream = realisticoManager.openContentInputStream(imageFileName);
                                    // The nested finally blocks close the output stream and then
                                    // the input stream even if createTempFile or the copy throws;
                                    // the IOException still reaches the catch below.
                                    try {
                                        imageFile = File.createTempFile(
                                                UUID.randomUUID().toString(),  /* prefix */
                                                ".jpg",         /* suffix */
                                                getCacheDir()      /* directory */
                                        );
                                        AppUtils.logCrashlyticsMessage(TAG, "created tempFile inside cache dir");
                                        OutputStream outputStream = new FileOutputStream((imageFile));
                                        try {
                                            AppUtils.logCrashlyticsMessage(TAG, "start cp stream to tmp file");
                                            FileUtils2.copyStream(inputStream, outputStream);
                                        } finally {
                                            outputStream.close();
                                        }
                                    } finally {
                                        inputStream.close();
                                    }
                                    AppUtils.logCrashlyticsMessage(TAG, "inputStream closed");

                                    AppUtils.logCrashlyticsMessage(TAG, "uploadFileToS3");
                                    uploadFile(filename, imageFile);
                                    AppUtils.logCrashlyticsMessage(TAG, "upload completed");

                                    // The temp copy is deleted right after the upload and the
                                    // variable nulled, so the delete after the transaction only
                                    // ever removes the private file.
                                    AppUtils.logCrashlyticsMessage(TAG, "cache file deleted: " + imageFile.delete());
                                    imageFile = null;

                                } else {
                                    AppUtils.logCrashlyticsMessage(TAG, "load private file image");

                                    imageFile = RealisticoManager.getInstance().getFileInFilesDir(privateFileName);
                                    AppUtils.logCrashlyticsMessage(TAG, "uploadFileToS3");

                                    uploadFile(filename, imageFile);
                                    AppUtils.logCrashlyticsMessage(TAG, "upload completed");
                                }

                                AppUtils.logCrashlyticsMessage(TAG, "calling create view api");
                                // Built from the same bucket and "upload/" prefix that uploadFile
                                // uses, so the key names the object that was just put; change both
                                // together.
                                String awsKey = "s3://" + bucketName + "/upload/" + filename;

                                // IOException from the upload and a RealisticoNetworkException
                                // from this call are handled by the catches below.
                                RView newView = networkManager.createView(view.readName(), parentFloor.readRemoteId(), awsKey, view.readPitch(), view.readRoll(), view.readCategorySlug());
                                if (newView != null) {
                                    //Update local status
                                    AppUtils.logCrashlyticsMessage(TAG, "update view data");
                                    // Copying the server data and clearing the file names share
                                    // one transaction, so the view never shows as synced while
                                    // still naming local files.
                                    realm.beginTransaction();
                                    view.copyFrom(newView);
                                    // With deletion requested and a non-empty name, the name is
                                    // cleared and the source is deleted through
                                    // deleteUriFromString; a SecurityException is only logged, and
                                    // the transaction still commits. Without deletion the name is
                                    // just cleared.
                                    if (withImageFileDeletion) {
                                        if (!TextUtils.isEmpty(imageFileName)) {
                                            AppUtils.logCrashlyticsMessage(TAG, "delete pict from gallery");
                                            view.updateImageFileName(null);
                                            try {
                                                realisticoManager.deleteUriFromString(imageFileName);
                                            } catch (SecurityException e) {
                                                // deleting a gallery image may be refused
                                                AppUtils.logCrashlyticsMessage(TAG, "error on delete public view image: " + e.getMessage());
                                            }
                                        }
                                    } else {
                                        view.updateImageFileName(null);
                                    }
                                    // The private file name is cleared in both cases, since its
                                    // file is deleted just after the commit.
                                    view.updatePrivateImageFileName(null);
                                    realm.commitTransaction();

                                    // Non-null only on the private-file path, so this removes the
                                    // uploaded private file once the server has the view.
                                    if (imageFile != null) {
                                        imageFile.delete();
                                    }

                                } else {
                                    AppUtils.logCrashlyticsMessage(TAG, "newView == null");
                                    syncStatus.setFailed(true);
                                    syncStatus.setMessage(getString(R.string.activity_notifications_current_task_view).replace("-VIEW-", view.readName()));
                                    broadcastStatus();
                                    break;
                                }
                            } catch (AmazonClientException e) {
                                AppUtils.logCrashlyticsMessage(TAG, "AmazonClientException: " + e.getMessage());
                                AppUtils.logCrashlyticsMessage(TAG, "AmazonClientException: " + e.getStackTrace());
                                syncStatus.setViewFailed(true);
                                broadcastStatus();
                                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("SYNC ISSUE - AmazonClientException"));

                            } catch (IOException e) {
                                AppUtils.logCrashlyticsMessage(TAG, "IOException: " + e.getMessage());

                                syncStatus.setViewFailed(true);
                                broadcastStatus();
                                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("SYNC ISSUE - IOException"));

                            } catch (RealisticoNetworkException e) {
                                AppUtils.logCrashlyticsMessage(TAG, "RealisticoNetworkException: " + e.getLocalizedMessage());
                                syncStatus.setFailed(true);
                                syncStatus.setMessage(getErrorMessage(e));
                                broadcastStatus();
                                break;
                            }

                        } else {
                            // Views with no usable parent floor are left pending and reported;
                            // failed is not set.
                            if (parentFloor == null) {
                                AppUtils.logCrashlyticsMessage(TAG, "no floor found - sync should continue");
                            } else {
                                if (parentFloor.readRemoteId() <= -1) {
                                    AppUtils.logCrashlyticsMessage(TAG, "floor with negative id found - sync should continue");
                                }
                            }
                            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("SYNC ISSUE"));

                        }
                    } else {
                        // Queued for deletion instead of being deleted now; viewFailed is set so
                        // the completed run still reports a problem.
                        AppUtils.logCrashlyticsMessage(TAG, "found image without imageFileName - sync should continue");
                        FirebaseCrashlytics.getInstance().recordException(new RuntimeException("SYNC ISSUE"));
                        viewsIdsToDelete.add(view.getLocalId());
                        AppUtils.logCrashlyticsMessage(TAG, "view (" + view.getLocalId() + ") added to viewsToDelete");

                        syncStatus.setViewFailed(true);
                    }
                } else {
                    // Pending views in any state other than LOCAL_CREATED are skipped and
                    // reported.
                    AppUtils.logCrashlyticsMessage(TAG, "view status != LOCAL_CREATED - current: " + view.getLocalStatus());
                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException("SYNC ISSUE"));

                }

            }
        }


        // Local ids of photos with no image; handled like viewsIdsToDelete at the end.
        ArrayList<String> photosIdsToDelete = new ArrayList<>();

        if (!syncStatus.isFailed()) {
            AppUtils.logCrashlyticsMessage(TAG, "" + photos.size() + " photos to sync");

            for (RPhoto photo : photos) {
                syncStatus.setPhotoProgress(syncStatus.getPhotoProgress() + 1);
                syncStatus.setMessage(getString(R.string.activity_notifications_current_task_progress_photo).replace("-PROGRESS-", Integer.toString(syncStatus.getPhotoProgress())).replace("-TOTAL-", Integer.toString(syncStatus.getPhotoTotal())));
                broadcastStatus();

                try {
                    // Unlike views, photos in UPLOADING state are also handled, so a photo whose
                    // upload was marked in progress is sent again.
                    if (photo.getLocalStatus() == ModelStatus.LOCAL_CREATED || photo.getLocalStatus() == ModelStatus.UPLOADING) {
                        AppUtils.logCrashlyticsMessage(TAG, "get parent house from photo");
                        RealmQuery<RHouse> houseQuery = realm.where(RHouse.class);
                        // The parent is the house whose photos list contains this photo's local
                        // id; photos hang directly off houses, not floors.
                        houseQuery.equalTo("photos.localID", photo.getLocalId());
                        RHouse parentHouse = houseQuery.findFirst();
                        if (parentHouse != null && parentHouse.getRemoteID() > -1) {
                            // A burst needs bracket files and a main image file name. The main
                            // image is named with 0 in the middle slot and each bracket file with
                            // its 1-based index: for user 57 and two bracket files the names are
                            // 57_0_<ms>.jpg, 57_1_<ms>.jpg and 57_2_<ms>.jpg. The bracket keys are
                            // collected in list order and sent with the main key to
                            // uploadHdrPhoto.
                            if (photo.getBracketFileNames() != null && photo.getBracketFileNames().size() > 0 && photo.getImageFileName() != null) {
                                AppUtils.logCrashlyticsMessage(TAG, "photo burst detected");

                                String timeStamp = "" + 0;
                                String filename = (userId >= 0 ? Long.toString(userId) : uuid) + "_" + timeStamp + "_" + new Date().getTime() + ".jpg";


                                ArrayList<String> burstToUpload = new ArrayList<>();

                                File burstPhoto = RealisticoManager.getInstance().getFileInFilesDir(photo.getImageFileName());
                                // uploadFile throws IOException when a file is missing, which
                                // jumps to the photo catch below and marks only this photo as
                                // failed.
                                uploadFile(filename, burstPhoto);

                                int burstIndex = 0;

                                for (String burstFilename : photo.getBracketFileNames()) {
                                    burstIndex++;

                                    File imageFileCandidate = RealisticoManager.getInstance().getFileInFilesDir(burstFilename);

                                    String burstFilename2 = (userId >= 0 ? Long.toString(userId) : uuid) + "_" + burstIndex + "_" + new Date().getTime() + ".jpg";
                                    uploadFile(burstFilename2, imageFileCandidate);
                                    burstToUpload.add("s3://" + bucketName + "/upload/" + burstFilename2);
                                }
                                AppUtils.logCrashlyticsMessage(TAG, "calling create photo api");
                                String photoS3Key = "s3://" + bucketName + "/upload/" + filename;
                                RPhoto newPhoto = networkManager.uploadHdrPhoto(parentHouse.getRemoteID(), photoS3Key, burstToUpload, photo.getCategorySlug());
                                if (newPhoto != null) {
                                    // Local files are deleted once the server has accepted the
                                    // photo, then the Realm record drops its file names in one
                                    // transaction.
                                    AppUtils.logCrashlyticsMessage(TAG, "delete pict from disk");

                                    File imageFile = RealisticoManager.getInstance().getFileInFilesDir(photo.getImageFileName());
                                    imageFile.delete();
                                    for (String burstFilename : photo.getBracketFileNames()) {
                                        File burstImageFile = RealisticoManager.getInstance().getFileInFilesDir(burstFilename);

                                        AppUtils.logCrashlyticsMessage(TAG, "delete pict burst from disk");

                                        burstImageFile.delete();
                                    }

                                    AppUtils.logCrashlyticsMessage(TAG, "update photo data");
                                    realm.beginTransaction();
                                    photo.copyFrom(newPhoto);
                                    photo.getBracketFileNames().clear();
                                    photo.getBracketPreviewFileNames().clear();
                                    photo.setImageFileName(null);
                                    realm.commitTransaction();
                                } else {
                                    AppUtils.logCrashlyticsMessage(TAG, "newPhoto == null");
                                    syncStatus.setFailed(true);
                                    syncStatus.setMessage(getString(R.string.activity_notifications_current_task_photo));
                                    broadcastStatus();
                                    break;
                                }


                            } else {
                                // A single photo may name its file through getImageFileName or,
                                // failing that, getImage; either is resolved in the files
                                // directory.
                                if (!TextUtils.isEmpty(photo.getImageFileName()) || !TextUtils.isEmpty(photo.getImage())) {
                                    AppUtils.logCrashlyticsMessage(TAG, "single photo detected");

                                    String imageFileName = !TextUtils.isEmpty(photo.getImageFileName()) ? photo.getImageFileName() : photo.getImage();

                                    File imageFileCandidate = RealisticoManager.getInstance().getFileInFilesDir(imageFileName);
                                    String timeStamp = "" + new Date().getTime();
                                    String filename = (userId >= 0 ? Long.toString(userId) : uuid) + "_" + timeStamp + ".jpg";
                                    uploadFile(filename, imageFileCandidate);
                                    String photoS3Key = "s3://" + bucketName + "/upload/" + filename;
                                    AppUtils.logCrashlyticsMessage(TAG, "calling create photo api");
                                    RPhoto newPhoto = networkManager.uploadPhoto(parentHouse.getRemoteID(), photoS3Key, photo.getCategorySlug());
                                    if (newPhoto != null) {
                                        AppUtils.logCrashlyticsMessage(TAG, "delete pict from disk");
                                        // The local file is removed only after the API call
                                        // returned a photo.
                                        imageFileCandidate.delete();

                                        AppUtils.logCrashlyticsMessage(TAG, "update photo data");
                                        realm.beginTransaction();
                                        photo.copyFrom(newPhoto);
                                        photo.setImageFileName(null);
                                        realm.commitTransaction();
                                    } else {
                                        AppUtils.logCrashlyticsMessage(TAG, "newPhoto == null");
                                        syncStatus.setFailed(true);
                                        syncStatus.setMessage(getString(R.string.activity_notifications_current_task_photo));
                                        broadcastStatus();
                                        break;
                                    }
                                } else {
                                    // A photo with no image at all is queued for deletion and
                                    // marks photoFailed without stopping the loop.
                                    AppUtils.logCrashlyticsMessage(TAG, "found photo without image - sync should continue");
                                    photosIdsToDelete.add(photo.getLocalId());
                                    AppUtils.logCrashlyticsMessage(TAG, "photo (" + photo.getLocalId() + ") added to photosToDelete");
                                    syncStatus.setPhotoFailed(true);
                                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException("SYNC ISSUE"));

                                }
                            }

                        } else {
                            // Without a parent house that has a server id, the photo stays pending
                            // and photoFailed is set.
                            if (parentHouse == null) {
                                AppUtils.logCrashlyticsMessage(TAG, "no house found - sync should continue");
                            } else {
                                if (parentHouse.getRemoteID() <= -1) {
                                    AppUtils.logCrashlyticsMessage(TAG, "house with negative id found - sync should continue");
                                }
                            }
                            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("SYNC ISSUE"));

                            syncStatus.setPhotoFailed(true);
                        }

                    } else {
                        // Other states are skipped and reported; failed is not set.
                        AppUtils.logCrashlyticsMessage(TAG, "photo status != LOCAL_CREATED - current: " + photo.getLocalStatus());
                        FirebaseCrashlytics.getInstance().recordException(new RuntimeException("SYNC ISSUE"));

                    }
                } catch (IOException e) {
                    AppUtils.logCrashlyticsMessage(TAG, "IOException: " + e.getLocalizedMessage());
                    syncStatus.setPhotoFailed(true);
                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException("SYNC ISSUE - PHOTO IOException"));
                } catch (RealisticoNetworkException e) {
                    AppUtils.logCrashlyticsMessage(TAG, "RealisticoNetworkException: " + e.getLocalizedMessage());
                    syncStatus.setFailed(true);
                    syncStatus.setMessage(getErrorMessage(e));
                    broadcastStatus();
                    break;
                }
            }
        }
        // Cleanup runs only when no phase failed. Deleting here, after the loops, leaves the views
        // and photos query results unchanged while they are iterated. Each id is looked up again
        // by localID, and one transaction covers each type; an id not found is reported and
        // skipped.
        if (!syncStatus.isFailed()) {
            AppUtils.logCrashlyticsMessage(TAG, "sync ending - viewsToDelete.size: " + viewsIdsToDelete.size());

            if (viewsIdsToDelete.size() > 0) {

                realm.beginTransaction();

                for (String viewId : viewsIdsToDelete) {
                    AppUtils.logCrashlyticsMessage(TAG, "get view (" + viewId + ")");

                    RealmQuery<RView> viewsQueryToDelete = realm.where(RView.class);
                    viewsQueryToDelete.equalTo("localID", viewId);
                    RView viewToRemove = viewsQueryToDelete.findFirst();
                    if (viewToRemove != null) {
                        AppUtils.logCrashlyticsMessage(TAG, "delete view (" + viewId + ") from realm");
                        viewToRemove.delete();
                    } else {
                        AppUtils.logCrashlyticsMessage(TAG, "no view found");
                        FirebaseCrashlytics.getInstance().recordException(new RuntimeException("SYNC ISSUE"));
                    }
                }

                realm.commitTransaction();
            }

            if (photosIdsToDelete.size() > 0) {

                realm.beginTransaction();

                for (String photoId : photosIdsToDelete) {
                    AppUtils.logCrashlyticsMessage(TAG, "get photo (" + photoId + ")");
                    RealmQuery<RPhoto> photosQueryToDelete = realm.where(RPhoto.class);
                    photosQueryToDelete.equalTo("localID", photoId);
                    RPhoto photoToRemove = photosQueryToDelete.findFirst();
                    if (photoToRemove != null) {
                        AppUtils.logCrashlyticsMessage(TAG, "delete photo (" + photoId + ") from realm");
                        photoToRemove.delete();
                    } else {
                        AppUtils.logCrashlyticsMessage(TAG, "no photo found");
                        FirebaseCrashlytics.getInstance().recordException(new RuntimeException("SYNC ISSUE"));
                    }
                }

                realm.commitTransaction();
            }

            // The final message is broadcast only for a run that did not fail; soft flags may
            // still be set in it.
            syncStatus.setMessage(getString(R.string.activity_notifications_finished));
            broadcastStatus();

        } else {
            // Each place that set failed already broadcast its own message, so this only reports
            // the failed run to Crashlytics.
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("SYNC ERROR"));
        }

        // A completed run in which any view could not be uploaded is also reported.
        if (!syncStatus.isFailed() && syncStatus.viewFailed) {

            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("SYNC ERROR"));
        }

        // Closes the instance opened at the start of runSync; reached both after a failure and
        // after a completed run.
        realm.close();
    }

    /**
     * TextUtils.isEmpty treats null as empty, so an exception with no message falls back to the
     * generic error string.
     */
    private String getErrorMessage(RealisticoNetworkException e) {
        String errorMessage;
        if (TextUtils.isEmpty(e.getLocalizedMessage())) {
            errorMessage = getString(R.string.activity_notifications_error);
        } else {
            errorMessage = e.getLocalizedMessage();
        }
        return errorMessage;
    }

    /**
     * Puts the file into the bucket under "upload/" plus the given name. A missing file throws an
     * IOException with no message, which callers treat as a per-item failure; S3 errors surface as
     * unchecked AmazonClientException.
     */
    private void uploadFile(String kFilename, File imageFile) throws IOException {
        if (imageFile.exists()) {
            initS3Client();
            String bucketName = getString(R.string.amazon_s3_bucket_name);
            String kKeyRoot = "upload/";


            PutObjectRequest putObjectRequest = new PutObjectRequest(bucketName, kKeyRoot + kFilename, imageFile);

            AppUtils.logCrashlyticsMessage(TAG, "push image File '" + kFilename + "' to S3");

            s3Client.putObject(putObjectRequest);
        } else {
            throw new IOException();
        }
    }

    public SyncingIntentService() {
    }

    /**
     * Sets up gson and the receiver before any work runs. The receiver listens for
     * ACTION_SERVICE_RESP with the default category, so other components can ask for the current
     * status at any time.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        responseReceiver = new ServiceResponseReceiver();
        gson = new Gson();
        IntentFilter intentFilter = new IntentFilter(ServiceResponseReceiver.ACTION_SERVICE_RESP);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).registerReceiver(responseReceiver, intentFilter);
    }

    /**
     * Unregisters the receiver registered in onCreate and drops the status and Gson references.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(responseReceiver);
        responseReceiver = null;
        syncStatus = null;
        gson = null;
    }

    /**
     * Both extras default to false when absent, which means a normal sync that keeps source
     * images.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        AppUtils.logCrashlyticsMessage(TAG, "onHandleWork");

        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_SYNC.equals(action)) {
                runSync(intent.getBooleanExtra(PARAM_REFRESH_ERROR, false), intent.getBooleanExtra(PARAM_IMAGE_FILE_DELETION, false));
            }
        }
    }

    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Only adds a log line; the value from super decides whether the stopped work is rescheduled.
     */
    @Override
    public boolean onStopCurrentWork() {
        AppUtils.logCrashlyticsMessage(TAG, "onStopCurrentWork");
        return super.onStopCurrentWork();
    }

    /**
     * An inner class so onReceive can call the enclosing service's broadcastStatus. Any matching
     * broadcast resends the latest status; before the first run syncStatus is null and nothing is
     * sent.
     */
    public class ServiceResponseReceiver extends BroadcastReceiver {
        public static final String ACTION_SERVICE_RESP = "co.galbelor.app.intent.action.ServiceResponseReceiver.SERVICE_MESSAGE_PROCESSED";

        @Override
        public void onReceive(Context context, Intent intent) {
            broadcastStatus();
        }
    }

    /**
     * Serialized with Gson into the PARAM_OUT_MSG extra. Each phase has a progress and total pair;
     * progress counts every item visited, including skipped ones. failed marks a hard stop, while
     * refFailed, photoFailed and viewFailed mark per-item problems in a run that kept going.
     * message holds the latest user-facing text.
     */
    public class SyncStatus implements Serializable {
        private int houseProgress = 0;
        private int houseTotal = 0;

        private int floorProgress = 0;
        private int floorTotal = 0;

        private int viewProgress = 0;
        private int viewTotal = 0;

        private int photoProgress = 0;
        private int photoTotal = 0;

        private String message = null;

        private boolean failed = false;
        private boolean refFailed = false;
        private boolean photoFailed = false;
        private boolean viewFailed = false;

        public void setViewTotal(int viewTotal) {
            this.viewTotal = viewTotal;
        }

        public int getFloorProgress() {
            return floorProgress;
        }

        public int getFloorTotal() {
            return floorTotal;
        }

        public int getHouseProgress() {
            return houseProgress;
        }

        public int getHouseTotal() {
            return houseTotal;
        }

        public String getMessage() {
            return message;
        }

        public int getPhotoProgress() {
            return photoProgress;
        }

        public int getPhotoTotal() {
            return photoTotal;
        }

        public int getViewProgress() {
            return viewProgress;
        }

        public int getViewTotal() {
            return viewTotal;
        }

        public boolean isFailed() {
            return failed;
        }

        public boolean isRefFailed() {
            return refFailed;
        }

        public boolean isPhotoFailed() {
            return photoFailed;
        }

        public boolean isViewFailed() {
            return viewFailed;
        }

        public void setFailed(boolean failed) {
            this.failed = failed;
        }

        public void setFloorProgress(int floorProgress) {
            this.floorProgress = floorProgress;
        }

        public void setFloorTotal(int floorTotal) {
            this.floorTotal = floorTotal;
        }

        public void setRefFailed(boolean refFailed) {
            this.refFailed = refFailed;
        }

        public void setHouseProgress(int houseProgress) {
            this.houseProgress = houseProgress;
        }

        public void setHouseTotal(int houseTotal) {
            this.houseTotal = houseTotal;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setPhotoFailed(boolean photoFailed) {
            this.photoFailed = photoFailed;
        }

        public void setPhotoProgress(int photoProgress) {
            this.photoProgress = photoProgress;
        }

        public void setPhotoTotal(int photoTotal) {
            this.photoTotal = photoTotal;
        }

        public void setViewFailed(boolean viewFailed) {
            this.viewFailed = viewFailed;
        }

        public void setViewProgress(int viewProgress) {
            this.viewProgress = viewProgress;
        }
    }

}

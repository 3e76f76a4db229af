/*
 * Presents the naming screen and saves the new picture views. init stores the house id, the floor
 * id (localId) and the category slug, then loads the floor name and the category into the view.
 * The camera path checks the name, creates the view through the repository and opens the camera.
 * The gallery path gets picked URIs through handleActivityResult and numbers them from 1. Each URI
 * must be a 2:1 JPEG; it is copied to the gallery and to a thumbnail, created with
 * createViewWithLocation and tracked. All per-photo results fold into one boolean for onViewSaved.
 */
package co.galbelor.app.ui.view.name;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import co.galbelor.app.AppUtils;
import co.galbelor.app.R;
import co.galbelor.app.base.mvp.BasePresenter;
import co.galbelor.app.data.models.RCategory;
import co.galbelor.app.data.models.RFloor;
import co.galbelor.app.data.models.RHouse;
import co.galbelor.app.data.models.RView;
import co.galbelor.app.data.repository2.HouseRepository;
import co.galbelor.app.scene.SceneItem;
import co.galbelor.app.ui.view.takepict.ExifInfo;
import co.galbelor.app.util.AnalyticsEvent;
import co.galbelor.app.util.FileUtils2;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.functions.Function;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ViewNamePresenter extends BasePresenter<ViewNameView> {
    private HouseRepository repository;

    private String houseId;
    /**
     * Set by init from the floor argument and replaced by the floor picker result. It is the floor
     * id passed to findFloor, createView, createViewWithLocation and onViewSaved.
     */
    private String localId;
    private String categorySlug;
    /**
     * Set before the picker opens; uploadPicture uses it only for a single-photo upload.
     */
    private String viewName;

    public ViewNamePresenter(HouseRepository houseRepository) {
        this.repository = houseRepository;
    }

    private boolean isPanorama(Context context, Uri photoUri) throws IOException {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // Reads only the image dimensions, without decoding pixels.
        bmOptions.inJustDecodeBounds = true;
        InputStream inputStream = context.getContentResolver().openInputStream(photoUri);
        BitmapFactory.decodeStream(inputStream,null, bmOptions);
        // Floats keep the ratio fractional, so only an exact 2:1 passes.
        float w = bmOptions.outWidth;
        float h = bmOptions.outHeight;

        if (inputStream!= null) {
            inputStream.close();
        }

        ContentResolver cr = context.getContentResolver();
        String strType = cr.getType(photoUri);

        // Example: 6000 x 3000 gives 2.0 and passes if the type is image/jpeg. 6000 x 3001 gives
        // about 1.9993 and fails, and so does a 2:1 PNG.
        return (w/h == 2f && "image/jpeg".equals(strType));
    }

    private void showFloor(RFloor floor) {
        getView().setFloorName(floor.readName());
    }

    private void showCategory(RCategory category) {
        getView().showCategory(category);
        // The fragment fills the name field with this suggestion only while the field is empty.
        getView().setSuggestedName(category.readName());
    }

    private ObservableSource<Boolean> trackGalleryUpload(Context context, List<Uri> uris, Integer index, RView newView) {
        // This simpler event is logged for every created view. The detailed analytics event below
        // is logged at most once per batch.
        AppUtils.logEventWithParams(context.getString(R.string.create_view_smm_360_gallery_uploaded), new HashMap<String, String>() {{ put("name", newView.readName()); }});

        // updateView persists the created view. Each emitted view then maps to true, so every
        // photo that gets this far counts as uploaded.
        return repository
                .updateView(repository.getSelectedHouseId(), newView)
                .doOnNext(view -> {
                    // report a single upload, or only the first photo of a batch
                    if(uris.size() != 1 && index != 1) {
                        // With three photos, index 1 logs and indexes 2 and 3 return here. With
                        // one photo the size check lets it through.
                        return;
                    }

                    // read the house name and address for the analytics event
                    List<RFloor> floors = view.readParentFloors();
                    // Both stay empty when the view has no parent floor or that floor has no
                    // house. Only the first floor and its first house are read.
                    String houseName = "";
                    String houseAddress = "";

                    if (floors != null && floors.size() > 0) {
                        List<RHouse> houses = floors.get(0).readParentHouses();

                        if (houses != null && houses.size() > 0) {
                            RHouse house = houses.get(0);

                            houseName = house.getName();
                            houseAddress = house.getAddress();
                        }
                    }

                    HashMap<String, Object> paramsMap = new HashMap<>();

                    paramsMap.put("device", AppUtils.getDeviceName());
                    paramsMap.put("os_version", Build.VERSION.SDK_INT);
                    paramsMap.put("time_hour", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
                    paramsMap.put("category", view.readCategorySlug());

                    paramsMap.put("house_name", houseName);
                    paramsMap.put("house_address", houseAddress);

                    AppUtils.logAnalyticsEvent(AnalyticsEvent.PHOTO_360_GALLERY, paramsMap);
                })
                .flatMap(view -> Observable.just(true));
    }

    private ObservableSource<Boolean> uploadPicture(Context context, List<Uri> uris, Pair<Integer, Uri> enumeratedUri) {
        try {
            Integer index = enumeratedUri.first;
            Uri photoUri = enumeratedUri.second;

            // do not upload photos that are not 360 panoramas
            if (!isPanorama(context, photoUri)) {
                // Returns false instead of an error, so the other photos still upload but the
                // combined result becomes false.
                return Observable.just(Boolean.FALSE);
            }

            // The default name is built from the 1-based index. The typed name replaces it only
            // for a single photo with a non-empty name.
            String viewName = context.getString(R.string.pict360_name_pattern, index);

            if (uris.size() == 1 && !TextUtils.isEmpty(this.viewName)) {
                viewName = this.viewName;
            }

            // Three streams are opened on the same URI, since saving to the gallery, saving the
            // thumbnail and reading the EXIF each consume one.
            try (InputStream photoStream = context.getContentResolver().openInputStream(photoUri);
                 InputStream userActionStream = context.getContentResolver().openInputStream(photoUri);
                 InputStream exifStream = context.getContentResolver().openInputStream(photoUri)) {
                // Only the first stream is checked. A null stream means the URI could not be
                // opened, and the photo counts as not uploaded.
                if (photoStream == null) {
                    return Observable.just(Boolean.FALSE);
                }

                String photoPath = AppUtils.saveToGallery(photoStream);
                String thumbnailPath = AppUtils.saveImageStream("photo", userActionStream);
                // Coordinates stay 0 unless EXIF was read and its camera model does not contain
                // "YI". Latitude and longitude are copied separately, so one can be set while the
                // other stays 0.
                double lat = 0;
                double lon = 0;

                ExifInfo exif =  FileUtils2.readImageStream(exifStream);

                if (exif != null && !exif.getCameraModel().contains("YI")) {
                    if (exif.getLatitude() != null) {
                        lat = exif.getLatitude();
                    }

                    if (exif.getLongitude() != null) {
                        lon = exif.getLongitude();
                    }
                }

                // Only this object's heading and pitch getters are passed on to the repository
                // below.
                SceneItem sceneItem = new SceneItem(null, 0d, lat, lon);

                // when several photos are uploaded at once the category is always "other"
                String createViewCategorySlug = uris.size() > 1 ? "other" : categorySlug;

                return repository
                        .createViewWithLocation(viewName, localId, photoPath, thumbnailPath, sceneItem.getHeading(), sceneItem.getPitch(), createViewCategorySlug)
                        .flatMap(newView -> trackGalleryUpload(context, uris, index, newView));
            }
        } catch (Throwable thrown) {
            // Checked exceptions, such as an IOException from opening a URI, are rethrown
            // unchanged. Because this runs inside flatMap, RxJava delivers the error to the whole
            // upload stream, so one failing photo fails the batch instead of yielding false.
            throw sneakyThrow(thrown);
        }
    }

    private void onPicturesUploaded(Boolean uploaded) {
        // The boolean goes to the view together with the current floor id.
        getView().onViewSaved(uploaded, localId);
    }

    /**
     * The created view itself is not used; the camera screen opens next.
     */
    private void onNewViewSaved(RView view) {
        getView().openTakePict();
    }

    private void collectClipUris(Context context, ClipData clipData) {
        List<Uri> uris = new ArrayList<>();

        // Runs from 1 to the item count and reads item i - 1, so every clip item is added in
        // order.
        for(int i = 1; i <= clipData.getItemCount(); i++) {
            uris.add(clipData.getItemAt(i - 1).getUri());
        }

        uploadAll(context, uris);
    }

    private void uploadSingle(Context context, Uri uri) {
        uploadAll(context, Collections.singletonList(uri));
    }

    private void uploadAll(Context context, List<Uri> uris) {
        executeInternal("NEW_VIEW_GALLERY",
                Observable.just(uris)
                        .flatMap(Observable::fromIterable)
                        .map(new Function<Uri, Pair<Integer, Uri>>() {
                            // A new counter exists for each uploadAll call, so numbering restarts
                            // at 1. Example: [a, b, c] becomes (1,a), (2,b), (3,c), fixed before
                            // any upload starts.
                            private int index = 1;
                            @Override
                            public Pair<Integer, Uri> apply(Uri uri) {
                                return new Pair<>(index++, uri);
                            }
                        })
                        .flatMap(indexed -> uploadPicture(context, uris, indexed))
                        .toList()
                        .toObservable()
                        .flatMap(results -> {
                            // toList waits for every photo. A single false makes the result false,
                            // while an empty list yields true.
                            for (Boolean uploaded : results) {
                                if(!uploaded) {
                                    return Observable.just(false);
                                }
                            }

                            return Observable.just(true);
                        }),
                this::onPicturesUploaded,
                standardLoader,
                true);
    }

    /*
    * Presenter input events
    * */

    void loadFloor() {
        // Reloaded whenever localId changes, so the shown floor name follows the picker.
        executeInternal("NEW_VIEW_NAME_GET_FLOOR", repository.findFloor(localId), this::showFloor, emptyLoader, true);
    }

    void loadViewCategory() {
        executeInternal("NEW_VIEW_NAME_GET_VIEW_CATEGORY", repository.findCategory(categorySlug), this::showCategory, emptyLoader, true);
    }

    void handleActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // icon dialog closed
        if (requestCode == 2002 && Activity.RESULT_OK == resultCode) {
            // Only the dialog with id 9878, the one shown by onViewSaved(false), closes the wizard
            // here.
            if (data != null && (data.getIntExtra("EXTRA_DIALOG_ID", 0) == 9878)) {
                getView().onViewSaved(true, localId);
            }
            return;
        }

        // view created in floor
        if (requestCode == 2001 && Activity.RESULT_OK == resultCode) {
            // Any other EXTRA_MESSAGE returned with code 2001 is ignored.
            String extraMessage = data.getStringExtra("EXTRA_MESSAGE");

            if ("closeWizard".equals(extraMessage)) {
                getView().onViewSaved(true, localId);
            }

            return;
        }

        // images picked
        if (requestCode == 2003 && Activity.RESULT_OK == resultCode) {
            if (data == null) {
                return;
            }

            // A single pick arrives in getData and a multiple pick in getClipData. getData is
            // checked first, so a result carrying both is treated as one photo.
            if (data.getData() != null) {
                uploadSingle(context, data.getData());
                return;
            }

            if (data.getClipData() != null) {
                collectClipUris(context, data.getClipData());
            }

            return;
        }

        // floor picked
        if (requestCode == 2005 && Activity.RESULT_OK == resultCode) {
            // A missing intent sets localId to null before the floor is reloaded.
            localId = (data != null) ? data.getStringExtra("EXTRA_LOCAL_ID") : null;

            loadFloor();
        }
    }

    void init(String houseId, String robotId, String viewCategorySlug) {
        // arguments are only taken while permissionsEnabled is still set
        if (permissionsEnabled) {
            this.houseId = houseId;
            this.localId = robotId;
            this.categorySlug = viewCategorySlug;
        }

        // Both loads run on every call with the stored ids, so they pick up a localId set by the
        // floor picker.
        loadFloor();
        loadViewCategory();

        // Cleared so that later calls, one per fragment resume, keep the stored ids.
        permissionsEnabled = false;
    }

    void saveView(Context context, boolean doUploadPicture, String viewName) {
        getView().clearError();

        // Checked before either path, so neither the gallery nor the camera proceeds without
        // storage permission.
        if(!hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            getView().showMessageRes(R.string.storage_permission_message);
            return;
        }

        // The gallery path returns before the empty-name check; a name is required only for the
        // camera path.
        if (doUploadPicture) {
            getView().saveView();
            return;
        }

        if (TextUtils.isEmpty(viewName)) {
            getView().showError(R.string.floor_name_empty_error);
            return;
        }

        // Creates the view with the floor and category ids, then onNewViewSaved opens the camera.
        executeInternal("NEW_VIEW_NAME", repository.createView(viewName, localId, categorySlug), this::onNewViewSaved, standardLoader, true);
    }

    void setViewName(String viewName) {
        this.viewName = viewName;
    }

    void onFloorClicked() {
        getView().openFloorPicker(houseId);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so no throws clause is needed. The
        // erased cast does nothing at run time, and the original exception propagates unchanged.
        throw (T) thrown;
    }
}

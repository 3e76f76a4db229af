/*
 * Display actions the capture presenter calls on its screen: level indicators, recent photo
 * thumbnails, hints, errors, picking images and closing.
 */
package co.galbelor.app.ui.photo.capture;

import android.net.Uri;
import android.view.View;

import co.galbelor.app.base.mvp.MvpView;

import java.util.List;

public interface PhotoCaptureView extends MvpView {

    void showRecentPhotos(List<Uri> latestPhotos);
    void startCamera();
    void setRollAngle(float roll);
    /**
     * Receives the sign-inverted, 9-times-scaled z, and only while that value lies within ±90.
     */
    void showPitch(float tilt);
    void setHorizontalIndicator(PhotoCapturePresenter.LevelStatus horizontal);
    void setVerticalIndicator(PhotoCapturePresenter.LevelStatus vertical);
    void setOverallLevel(PhotoCapturePresenter.LevelStatus overall);
    void pickImages();
    void showEmptyHouseHint(View parent);
    void showCaptureError();
    void close();
    void openPhotoTutorial();
}

/*
 * Answers menu, session and user-state questions for the app over three collaborators. Plain
 * getters and setters read or write PreferencesStore synchronously on the caller's thread. Logout
 * and staleness checks are handed to RealisticoRepository, and a full logout also wipes
 * RealmHouseRepository first. The time checks compare the wall clock with stored millisecond
 * timestamps using strict inequalities.
 */
package co.galbelor.app.data.repository2;

import android.text.TextUtils;

import co.galbelor.app.RealisticoManager;
import co.galbelor.app.data.models.MenuItem;
import co.galbelor.app.data.repository.PreferencesStore;
import co.galbelor.app.data.repository.RealmHouseRepository;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MenuManager2 {

    private PreferencesStore localStore;

    private RealmHouseRepository userRepository;

    private RealisticoRepository repository;

    private int refreshCount;

    private final BehaviorSubject<Integer> refreshSubject;

    public MenuManager2(
            PreferencesStore localStore,
            RealmHouseRepository userRepository,
            RealisticoRepository repository
    ) {
        this.localStore = localStore;
        this.userRepository = userRepository;

        this.repository = repository;

        this.refreshCount = 0;

        this.refreshSubject = BehaviorSubject.create();
        this.refreshSubject.onNext(this.refreshCount);
    }

    /**
     * Builds a new list on each call: HOME at the top, then TERMS and ABOUT at the bottom, in that
     * order. Observable.just emits it once and then completes.
     */
    public Observable<List<MenuItem>> buildMenuItems() {
        List<MenuItem> sectionList = new ArrayList<>();
        sectionList.add(new MenuItem(MenuItem.Section.HOME, MenuItem.Position.TOP));
        sectionList.add(new MenuItem(MenuItem.Section.TERMS, MenuItem.Position.BOTTOM));
        sectionList.add(new MenuItem(MenuItem.Section.ABOUT, MenuItem.Position.BOTTOM));

        return Observable.just(sectionList);
    }

    public Observable<Boolean> logoutUser(boolean shouldClearData) {
        if (shouldClearData) {
            // Runs as soon as logoutUser is called, before anyone subscribes to the returned
            // stream, and even if the stream is never subscribed.
            RealisticoManager.getInstance().resetMixpanel();

            // andThen subscribes to clearUserData only after clearDatabase completes. If the
            // database wipe fails, the error ends the stream and the preferences are left in
            // place.
            return this.userRepository.clearDatabase().andThen(this.repository.clearUserData());
        } else {
            // Without the flag, only the preferences are cleared and the Realm data stays.
            return this.repository.clearUserData();
        }
    }

    public Observable<Boolean> isDataStale() {
        final long ONE_HOUR = 1000L * 60L * 60L;

        // Compares now against the stored user refresh time. A fetch 61 minutes ago gives
        // 3,660,000 ms, which is more than 3,600,000, so the result is true. A gap of exactly one
        // hour gives false because the test is strict, and a stored time later than now gives a
        // negative gap and also false.
        return this.repository.getLastFetchTime().map(time -> {
            long nowTime = new Date().getTime();
            long difference = nowTime - time;

            return difference > ONE_HOUR;
        });
    }

    public long getUserId() {
        return this.localStore.getUserId();
    }

    public String getUserName() {
        return this.localStore.getUser();
    }

    public boolean hasAcceptedTerms() {
        return this.localStore.getAcceptTerms();
    }

    public boolean hasOpenedPhotos() {
        return this.localStore.getOpenPhotos();
    }

    public boolean isGuest() {
        return this.localStore.isGuest();
    }

    public boolean isLocked() {
        return this.localStore.isPremium();
    }

    public void markPhotosOpened() {
        this.localStore.setOpenPhotos();
    }

    public void saveLast360CameraUse() {
        this.localStore.saveLast360CameraUse();
    }

    /**
     * Treats a null or empty user name as no user.
     */
    public boolean hasUser() {
        final String token = this.localStore.getUser();

        return !TextUtils.isEmpty(token);
    }

    public boolean isCameraUsedRecently() {
        final long FIVE_MINUTES = 1000L * 60L * 5L;

        long lastTime = this.localStore.getLast360CameraUse();

        long now = new java.util.Date().getTime();

        // The window is 300,000 ms and the test is strict. A use 4 minutes ago gives 240,000, so
        // true; exactly 5 minutes gives false. A stored time later than now makes the gap
        // negative, so it also counts as recent.
        return (now - lastTime) < FIVE_MINUTES;
    }
}

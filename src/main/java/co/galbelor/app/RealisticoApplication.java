/*
 * Application entry point that wires the app together at process start. onCreate records the
 * single instance, initializes Realm and builds the injection component, which fills the
 * WorkManager configuration and Realm provider fields. It then sets up networking, the manager
 * singleton, Firebase and crash logging, and rewrites the default room categories in Realm.
 * CrashHandler puts device build details into the Crashlytics log before passing each uncaught
 * exception on to the handler that was the default when it was created.
 */
package co.galbelor.app;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;

import co.galbelor.app.data.models.RCategory;
import co.galbelor.app.di.component.AppComponent;
import co.galbelor.app.di.component.AppComponentImpl;
import co.galbelor.app.injection.modules.ApiModule;
import co.galbelor.app.injection.modules.AppModule;
import co.galbelor.app.injection.modules.DataModule;
import co.galbelor.app.oldnetwork.NetworkManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;

import javax.inject.Inject;

public class RealisticoApplication extends MultiDexApplication implements Configuration.Provider {
    /**
     * Set in onCreate only if it is still null, so getInstance returns null before onCreate runs.
     */
    private static RealisticoApplication instance;

    public static RealisticoApplication getInstance() {
        return instance;
    }

    /**
     * Filled by appComponent.inject in createAppComponent and returned unchanged by
     * getWorkManagerConfiguration, so it is null if asked for before onCreate builds the
     * component.
     */
    @Inject
    Configuration workConfiguration;
    /**
     * Provides the realm that seedCategories opens and later closes.
     */
    @Inject
    RealmProvider settings;

    private AppComponent appComponent;

    /**
     * Builds the component from the app, data and API modules and injects this application, which
     * sets workConfiguration and settings.
     */
    protected AppComponent createAppComponent() {
        AppComponent appComponent = AppComponentImpl.factory()
                .create(
                        new AppModule(this),
                        new DataModule(),
                        new ApiModule()
                );

        appComponent.inject(this);
        return appComponent;
    }

    private void initCrashlytics() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        // Relies on onCreate having run RealisticoManager.getOrCreateInstance first, because this
        // uses getInstance.
        RealisticoManager.getInstance().updateCrashlyticsUserId();
    }

    private void initFirebase() {
        FirebaseApp.initializeApp(getApplicationContext());
    }

    // Clears the stored categories and writes the default set again
    private void seedCategories() {
        Realm realm = settings.openLocalInstance();

        realm.beginTransaction();
        realm.delete(RCategory.class);
        realm.commitTransaction();

        // The delete above has just emptied RCategory, so the count is zero here and the defaults
        // are written on every start.
        if (realm.where(RCategory.class).findAll().size() == 0) {
            realm.beginTransaction();

            // Each category gets a key, a name taken from string resources so it follows the
            // device locale, an order from 1 to 16, and a primary flag set to 1 for bedroom,
            // bathroom, kitchen, living room, terrace and facade only.
            RCategory bedroom = new RCategory();
            bedroom.setKey("bedroom");
            bedroom.setName(RealisticoApplication.this.getString(R.string.bedroom));
            bedroom.setOrder(1);
            bedroom.setPrimary(1);
            realm.copyToRealmOrUpdate(bedroom);

            RCategory bathroom = new RCategory();
            bathroom.setKey("bathroom");
            bathroom.setName(RealisticoApplication.this.getString(R.string.bathroom));
            bathroom.setOrder(2);
            bathroom.setPrimary(1);
            realm.copyToRealmOrUpdate(bathroom);

            RCategory entrance = new RCategory();
            entrance.setKey("entrance");
            entrance.setName(RealisticoApplication.this.getString(R.string.entrance));
            entrance.setOrder(3);
            entrance.setPrimary(0);
            realm.copyToRealmOrUpdate(entrance);

            RCategory kitchen = new RCategory();
            kitchen.setKey("kitchen");
            kitchen.setName(RealisticoApplication.this.getString(R.string.kitchen));
            kitchen.setOrder(4);
            kitchen.setPrimary(1);
            realm.copyToRealmOrUpdate(kitchen);

            RCategory livingRoom = new RCategory();
            livingRoom.setKey("living_room");
            livingRoom.setName(RealisticoApplication.this.getString(R.string.living_room));
            livingRoom.setOrder(5);
            livingRoom.setPrimary(1);
            realm.copyToRealmOrUpdate(livingRoom);

            RCategory corridor = new RCategory();
            corridor.setKey("corridor");
            corridor.setName(RealisticoApplication.this.getString(R.string.corridor));
            corridor.setOrder(6);
            corridor.setPrimary(0);
            realm.copyToRealmOrUpdate(corridor);

            RCategory terrace = new RCategory();
            terrace.setKey("terrace");
            terrace.setName(RealisticoApplication.this.getString(R.string.terrace));
            terrace.setOrder(7);
            terrace.setPrimary(1);
            realm.copyToRealmOrUpdate(terrace);

            RCategory garden = new RCategory();
            garden.setKey("garden");
            garden.setName(RealisticoApplication.this.getString(R.string.garden));
            garden.setOrder(8);
            garden.setPrimary(0);
            realm.copyToRealmOrUpdate(garden);

            RCategory balcony = new RCategory();
            balcony.setKey("balcony");
            balcony.setName(RealisticoApplication.this.getString(R.string.balcony));
            balcony.setOrder(9);
            balcony.setPrimary(0);
            realm.copyToRealmOrUpdate(balcony);

            RCategory office = new RCategory();
            office.setKey("office");
            office.setName(RealisticoApplication.this.getString(R.string.office));
            office.setOrder(10);
            office.setPrimary(0);
            realm.copyToRealmOrUpdate(office);

            RCategory garage = new RCategory();
            garage.setKey("garage");
            garage.setName(RealisticoApplication.this.getString(R.string.garage));
            garage.setOrder(11);
            garage.setPrimary(0);
            realm.copyToRealmOrUpdate(garage);

            RCategory closet = new RCategory();
            closet.setKey("closet");
            closet.setName(RealisticoApplication.this.getString(R.string.closet));
            closet.setOrder(12);
            closet.setPrimary(0);
            realm.copyToRealmOrUpdate(closet);

            RCategory laundryRoom = new RCategory();
            laundryRoom.setKey("laundry_room");
            laundryRoom.setName(RealisticoApplication.this.getString(R.string.laundry_room));
            laundryRoom.setOrder(13);
            laundryRoom.setPrimary(0);
            realm.copyToRealmOrUpdate(laundryRoom);

            RCategory walkInWardRobe = new RCategory();
            walkInWardRobe.setKey("walkin_wardrobe");
            walkInWardRobe.setName(RealisticoApplication.this.getString(R.string.walkin_wardrobe));
            walkInWardRobe.setOrder(14);
            walkInWardRobe.setPrimary(0);
            realm.copyToRealmOrUpdate(walkInWardRobe);

            RCategory facade = new RCategory();
            facade.setKey("facade");
            facade.setName(RealisticoApplication.this.getString(R.string.facade));
            facade.setOrder(15);
            facade.setPrimary(1);
            realm.copyToRealmOrUpdate(facade);

            RCategory other = new RCategory();
            other.setKey("other");
            other.setName(RealisticoApplication.this.getString(R.string.other));
            other.setOrder(16);
            other.setPrimary(0);
            realm.copyToRealmOrUpdate(other);

            // All 16 categories become visible together when this single transaction commits.
            realm.commitTransaction();
        }

        settings.close();
    }

    private void enableAnalytics() {
        FirebaseAnalytics.getInstance(this)
                .setAnalyticsCollectionEnabled(true);
    }

    private void scheduleSync() {
        // This only forwards to RealisticoManager's user update; nothing is scheduled here.
        RealisticoManager.getInstance().updateMixpanelUser();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads the secondary dex files right after the base context is attached and before
        // classes from them are needed.
        MultiDex.install(this);
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return workConfiguration;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (instance == null) {
            instance = this;
        }

        // Realm must be initialized before anything opens a realm, such as seedCategories further
        // down.
        Realm.init(this);

        appComponent = createAppComponent();

        NetworkManager.init(getApplicationContext());
        RealisticoManager.getOrCreateInstance(getApplicationContext());

        // initFirebase runs before initCrashlytics because FirebaseCrashlytics.getInstance needs
        // the default FirebaseApp.
        initFirebase();
        initCrashlytics();

        AppInitializer.init(this);

        // This CrashHandler captures whatever handler is the default at this point, which includes
        // the one installed by initCrashlytics unless it was replaced in between, and delegates to
        // it after logging.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        seedCategories();
        enableAnalytics();
        scheduleSync();

        AppUtils.logCrashlyticsMessage("RealisticoApplication", "init");
    }

    /**
     * It is an inner class, so each handler holds a reference to the application that created it.
     */
    public class CrashHandler implements Thread.UncaughtExceptionHandler {
        private Thread.UncaughtExceptionHandler defaultHandler;

        public CrashHandler() {
            // The handler is captured at construction, so order matters: an instance wraps only
            // the handler that was the default when it was created.
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            String crashSpecs = "";

            // Builds one line per field in the form NAME {value}, joined by newlines.
            crashSpecs = crashSpecs.concat("VERSION.RELEASE {" + Build.VERSION.RELEASE + "}");
            crashSpecs = crashSpecs.concat("\nVERSION.INCREMENTAL {" + Build.VERSION.INCREMENTAL + "}");
            crashSpecs = crashSpecs.concat("\nVERSION.SDK {" + Build.VERSION.SDK_INT + "}");
            crashSpecs = crashSpecs.concat("\nBOARD {" + Build.BOARD + "}");
            crashSpecs = crashSpecs.concat("\nBRAND {" + Build.BRAND + "}");
            crashSpecs = crashSpecs.concat("\nDEVICE {" + Build.DEVICE + "}");
            crashSpecs = crashSpecs.concat("\nFINGERPRINT {" + Build.FINGERPRINT + "}");
            crashSpecs = crashSpecs.concat("\nHOST {" + Build.HOST + "}");
            crashSpecs = crashSpecs.concat("\nID {" + Build.ID + "}");

            // Crashlytics attaches logged messages to the report of the crash that follows.
            FirebaseCrashlytics.getInstance().log(crashSpecs);

            // Passing the exception on lets the earlier handler record the crash and end the
            // process as it normally would.
            defaultHandler.uncaughtException(thread, e);
        }
    }
}

package co.galbelor.app;

import android.content.Context;
import android.text.TextUtils;

import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObjectSchema;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.RealmSchema;

import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Holds one configuration plus, for each thread, the first Realm opened there and a count of open
 * calls. The ThreadLocals are static, so every RealmProvider shares them.
 */
public class RealmProvider {

    private final RealmConfiguration configuration;

    private static final ThreadLocal<Realm> realmThreadLocal = new ThreadLocal<>();
    private static final ThreadLocal<Integer> openCount = new ThreadLocal<>();

    public RealmProvider(RealmConfiguration config) {
        // A null config is kept as given. Later close() and openLocalInstance() calls then throw
        // through checkConfigured().
        this.configuration = config;

        Realm.t0(config);
    }

    private void checkConfigured() {
        if (configuration == null) {
            throw new IllegalStateException("No configuration is set.");
        }
    }

    /**
     * dbVer comes from the db_version integer resource. The lambda passed to d() moves oldVersion
     * up one block at a time until the last block has run.
     */
    public static RealmConfiguration createConfiguration(Context context) {
        int dbVer = context.getResources().getInteger(R.integer.db_version);

        RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
        builder.a(true).e(dbVer);
        builder.d((realm, oldVersion, newVersion) -> {

            AppUtils.logCrashlyticsMessage("RealisticoApplication", String.format(Locale.ENGLISH, "Start realm migration from oldScheme (%d) to newest (%d)", oldVersion, newVersion));

            RealmSchema schema = realm.Q();

            // Blocks 0 to 12 each add one to oldVersion, so a single run passes through every
            // later block in order. A store at version 0 reaches 13 this way. In steps 0 to 3, any
            // exception is ignored and the version still advances.
            if (oldVersion == 0) {

                try {
                    schema.f("RHouse").r();
                    schema.f("RFloor").r();
                    schema.f("RView").r();
                } catch (Exception ignore) {
                }

                oldVersion++;

            }

            if (oldVersion == 1) {

                try {
                    schema.f("RHouse").a("localDraft", boolean.class);
                } catch (Exception ignore) {
                }

                oldVersion++;

            }

            // A floor counts as unlisted when no house has its id in floors.id. A view counts as
            // unlisted when no floor has its id in views.id. Only unlisted rows reach a(count).
            if (oldVersion == 2) {

                try {
                    RealmResults<DynamicRealmObject> floorsRealmResults = realm.b0("RFloor").o();
                    for (int count = 0; count < floorsRealmResults.size(); count++) {

                        long fId = (Long) floorsRealmResults.get(count).m0("id");

                        RealmQuery<DynamicRealmObject> rQ1 = realm.b0("RHouse");
                        rQ1.j("floors.id", fId);
                        if (rQ1.q() == null) {
                            floorsRealmResults.a(count);
                        }

                    }

                    RealmResults<DynamicRealmObject> viewsRealmResults = realm.b0("RView").o();
                    for (int count = 0; count < viewsRealmResults.size(); count++) {
                        long vId = (Long) viewsRealmResults.get(count).m0("id");

                        RealmQuery<DynamicRealmObject> rQ = realm.b0("RFloor");
                        rQ.j("views.id", vId);
                        if (rQ.q() == null) {
                            viewsRealmResults.a(count);
                        }

                    }
                } catch (Exception ignore) {
                }

                oldVersion++;

            }

            // localDraft is true when the house, one of its floors, or a view of a floor without
            // status has a non-empty modelStatusRaw. Example: house "", floor1 "" with all views
            // "", floor2 "x" gives true.
            if (oldVersion == 3) {

                try {
                    RealmResults<DynamicRealmObject> houses = realm.b0("RHouse").o();

                    for (DynamicRealmObject house : houses) {

                        boolean localDraft;

                        String modelStatusRaw = house.m0("modelStatusRaw");
                        if (TextUtils.isEmpty(modelStatusRaw)) {

                            localDraft = false;

                            // set as soon as a floor or one of its views has a status
                            for (DynamicRealmObject floor : house.o0("floors")) {
                                if (localDraft) {
                                    break;
                                }

                                // Views are read only under floors whose own status is empty. A
                                // floor that has a status settles the result.
                                String status = floor.m0("modelStatusRaw");
                                if (TextUtils.isEmpty(status)) {
                                    for (DynamicRealmObject view : floor.o0("views")) {
                                        status = view.m0("modelStatusRaw");
                                        if (!TextUtils.isEmpty(status)) {
                                            localDraft = true;
                                            break;
                                        }
                                    }
                                } else {
                                    localDraft = true;
                                }
                            }
                        } else {
                            localDraft = true;
                        }

                        house.s0("localDraft", localDraft);
                    }
                } catch (Exception ignore) {
                }

                oldVersion++;

            }

            // Version 4 has nothing to change and only advances the counter.
            if (oldVersion == 4) {
                oldVersion++;
            }

            if (oldVersion == 5) {

                schema.f("RView").a("pitch", double.class);
                schema.f("RView").a("roll", double.class);
                schema.f("RView").t(new RealmObjectSchema.Function() {
                    @Override
                    public void a(DynamicRealmObject obj) {
                        obj.s0("pitch", 0D);
                        obj.s0("roll", 0D);
                    }
                });

                oldVersion++;

            }

            if (oldVersion == 6) {

                // Each schema is null-checked, so a store without that type still moves on to 7.
                // The function writes empty strings, not null, and 0 for both counts.
                RealmObjectSchema rHouseSchema = schema.f("RHouse");
                if (rHouseSchema != null) {
                    rHouseSchema
                            .a("ref", String.class)
                            .a("floorsCount", int.class)
                            .a("viewsCount", int.class)
                            .a("startViewImageThumb", String.class)
                            .a("address", String.class)
                            .s("modelStatusRaw", "localStatusRaw")
                            .q("localDraft")
                            .t(obj -> {
                                obj.s0("ref", "");
                                obj.s0("startViewImageThumb", "");
                                obj.s0("address", "");
                                obj.s0("floorsCount", 0);
                                obj.s0("viewsCount", 0);
                            });
                }

                RealmObjectSchema rFloorSchema = schema.f("RFloor");
                if (rFloorSchema != null) {
                    rFloorSchema.s("modelStatusRaw", "localStatusRaw");
                }

                RealmObjectSchema rViewSchema = schema.f("RView");
                if (rViewSchema != null) {
                    rViewSchema.s("modelStatusRaw", "localStatusRaw");
                }

                oldVersion++;

            }

            if (oldVersion == 7) {

                schema.d("RViewCategory")
                        .a("slug", String.class)
                        .a("name", String.class)
                        .a("image", String.class)
                        .a("order", int.class);

                oldVersion++;

            }

            if (oldVersion == 8) {

                schema.f("RView").a("categorySlug", String.class);

                oldVersion++;

            }

            if (oldVersion == 9) {

                schema.f("RViewCategory").b("slug");

                oldVersion++;

            }

            if (oldVersion == 10) {

                schema.f("RHouse").a("startViewId", long.class);
                schema.f("RView").a("isStartView", boolean.class);

                oldVersion++;

            }

            if (oldVersion == 11) {

                schema.f("RHouse").a("latitude", Double.class);
                schema.f("RHouse").a("longitude", Double.class);

                oldVersion++;

            }

            if (oldVersion == 12) {

                schema.f("RView").a("targetsCount", int.class);

                oldVersion++;

            }

            // From here on, blocks test "< N" and leave oldVersion unchanged, so a store at 13
            // runs every block from 14 to 19. Example: from 10, blocks 10, 11 and 12 run, then all
            // of these.
            if (oldVersion < 14) {
                // Depends on RViewCategory, which step 7 creates.
                schema.r("RViewCategory", "RCategory");
                schema.f("RCategory").a("suggestedMin", int.class);
            }

            if (oldVersion < 15) {

                // RPhoto is built before RHouse refers to it on the next statement.
                RealmObjectSchema rPhotoSchema = schema.d("RPhoto")
                        .a("id", long.class)
                        .a("categorySlug", String.class)
                        .a("created", Date.class)
                        .a("modified", Date.class)
                        .a("statusRaw", String.class)
                        .a("image", String.class)
                        .a("imageThumb", String.class)
                        .a("hqImage", String.class)
                        .a("hqImageThumb", String.class)
                        .a("localStatusRaw", String.class)
                        .a("imageFileName", String.class)
                        .d("bracketFileNames", String.class)
                        .d("bracketPreviewFileNames", String.class);

                schema.f("RHouse").c("photos", rPhotoSchema);

            }

            if (oldVersion < 16) {

                RealmObjectSchema rHouseSchema = schema.f("RHouse");
                if (rHouseSchema != null) {

                    // photosCount is set to -1, a value no real count takes, so it stays distinct
                    // from an actual 0.
                    rHouseSchema
                            .a("photosCount", int.class)
                            .t(obj -> obj.s0("photosCount", -1));

                }

            }

            if (oldVersion < 17) {

                RealmObjectSchema rHouseSchema = schema.f("RHouse");
                if (rHouseSchema != null) {

                    // randomUUID() runs once per function call, so each object gets its own
                    // localID string. The same applies to RFloor, RView and RPhoto below.
                    rHouseSchema
                            .s("id", "remoteID")
                            .a("localID", String.class, FieldAttribute.INDEXED)
                            .t(obj -> obj.I0("localID", UUID.randomUUID().toString()))
                            .b("localID");

                }

                RealmObjectSchema rFloorSchema = schema.f("RFloor");
                if (rFloorSchema != null) {

                    rFloorSchema
                            .s("id", "remoteID")
                            .a("localID", String.class, FieldAttribute.INDEXED)
                            .t(obj -> obj.I0("localID", UUID.randomUUID().toString()))
                            .b("localID");

                }

                RealmObjectSchema rViewSchema = schema.f("RView");
                if (rViewSchema != null) {

                    rViewSchema
                            .s("id", "remoteID")
                            .a("localID", String.class, FieldAttribute.INDEXED)
                            .t(obj -> obj.I0("localID", UUID.randomUUID().toString()))
                            .b("localID");

                }

                RealmObjectSchema rPhotoSchema = schema.f("RPhoto");
                if (rPhotoSchema != null) {

                    rPhotoSchema
                            .s("id", "remoteID")
                            .a("localID", String.class, FieldAttribute.INDEXED)
                            .t(obj -> obj.I0("localID", UUID.randomUUID().toString()))
                            .b("localID");

                }

            }

            if (oldVersion < 18) {

                RealmObjectSchema rHouseSchema = schema.f("RHouse");
                if (rHouseSchema != null) {

                    rHouseSchema
                            .a("refErrorRaw", String.class);

                }

            }

            if (oldVersion < 19) {

                RealmObjectSchema rViewSchema = schema.f("RView");
                if (rViewSchema != null) {

                    rViewSchema
                            .a("privateImageFileName", String.class);

                }

            }

        });

        return builder.b();
    }

    /**
     * Each call must match one earlier openLocalInstance() on this same thread.
     */
    public void close() {

        checkConfigured();

        Realm realm = realmThreadLocal.get();

        // This check runs before openCount is read. Both ThreadLocals are set and cleared
        // together, so a present realm means the count is non-null and safe to unbox.
        if (realm == null) {
            throw new IllegalStateException("Cannot close a Realm that is not open.");
        }

        // This is always the first Realm this thread opened, whichever instance the caller holds.
        realm.close();

        // the thread's realm is forgotten once its last open instance is closed
        int count = openCount.get();
        // Two opens give a count of 2. The first close leaves 1; the second reaches 0 and clears
        // both.
        openCount.set(--count);
        if (openCount.get() == 0) {
            openCount.set(null);
            realmThreadLocal.set(null);
        }

    }

    /**
     * Returns the first Realm opened on this thread. It opens nothing and does not change the
     * count.
     */
    public Realm getRealm() {
        Realm realm = realmThreadLocal.get();
        if (realm != null) {
            return realm;
        } else {
            throw new IllegalStateException("Cannot get realm on this thread, call openLocalInstance first");
        }
    }

    /**
     * Opens a Realm on every call but stores only the first one per thread. The count rises by one
     * on each call.
     */
    public Realm openLocalInstance() {
        checkConfigured();

        Realm realm = Realm.o0(configuration);

        if (openCount.get() == null) {
            openCount.set(0);
            realmThreadLocal.set(realm);
        }

        openCount.set(openCount.get() + 1);

        return realm;
    }
}

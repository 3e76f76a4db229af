/*
 * Builds the app's Realm configuration, whose migration brings an older stored schema up to the
 * version in the db_version resource, and hands out one recorded Realm instance per thread. The
 * constructor stores the configuration and also makes it Realm's default. openLocalInstance opens
 * a Realm and counts opens per thread, recording the first instance. getRealm returns that
 * recorded instance, and close closes it and counts down. Opens and closes must pair on the same
 * thread, and getRealm or close throw if nothing was opened there first.
 */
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

public class RealmProvider {

    /**
     * Null only if the constructor received null, in which case checkConfigured makes close and
     * openLocalInstance throw.
     */
    private final RealmConfiguration configuration;

    /**
     * Static, so the recorded instance and its counter are shared by every RealmProvider used on a
     * thread; they are keyed only by thread.
     */
    private static final ThreadLocal<Realm> realmThreadLocal = new ThreadLocal<>();
    /**
     * Number of opens not yet closed on this thread; null means nothing is open here.
     */
    private static final ThreadLocal<Integer> openCount = new ThreadLocal<>();

    public RealmProvider(RealmConfiguration config) {
        this.configuration = config;

        // After this, Realm.getDefaultInstance also opens with this configuration.
        Realm.setDefaultConfiguration(config);
    }

    private void checkConfigured() {
        if (configuration == null) {
            throw new IllegalStateException("No configuration is set.");
        }
    }

    /**
     * The schema version comes from the db_version integer resource, so raising that value is what
     * makes existing databases run the migration below.
     */
    public static RealmConfiguration createConfiguration(Context context) {
        int dbVer = context.getResources().getInteger(R.integer.db_version);

        RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
        // Lets queries run on the main thread without Realm rejecting them.
        builder.allowQueriesOnUiThread(true).schemaVersion(dbVer);
        // Steps run in order, each keyed to the version it upgrades from and bumping oldVersion
        // afterward, so later steps see the results of earlier ones: a database stored at version
        // 2 runs the steps for 2, 3, 4 and onward in one pass.
        builder.migration((realm, oldVersion, newVersion) -> {

            AppUtils.logCrashlyticsMessage("RealisticoApplication", String.format(Locale.ENGLISH, "Start realm migration from oldScheme (%d) to newest (%d)", oldVersion, newVersion));

            RealmSchema schema = realm.getSchema();

            // Any exception in this step is ignored and the version still advances; the same holds
            // for steps 1 to 3, which are also wrapped in try blocks.
            if (oldVersion == 0) {

                try {
                    schema.get("RHouse").removePrimaryKey();
                    schema.get("RFloor").removePrimaryKey();
                    schema.get("RView").removePrimaryKey();
                } catch (Exception ignore) {
                }

                oldVersion++;

            }

            if (oldVersion == 1) {

                try {
                    schema.get("RHouse").addField("localDraft", boolean.class);
                } catch (Exception ignore) {
                }

                oldVersion++;

            }

            // Deletes floors that no house lists, then views that no remaining floor lists;
            // because floors go first, views whose only floor was just removed are removed too.
            if (oldVersion == 2) {

                try {
                    RealmResults<DynamicRealmObject> floorsRealmResults = realm.where("RFloor").findAll();
                    // Walks backward so that deleting by index does not shift the items still to
                    // be visited.
                    for (int count = floorsRealmResults.size() - 1; count >= 0; count--) {

                        long fId = (Long) floorsRealmResults.get(count).get("id");

                        RealmQuery<DynamicRealmObject> rQ1 = realm.where("RHouse");
                        rQ1.equalTo("floors.id", fId);
                        if (rQ1.findFirst() == null) {
                            floorsRealmResults.deleteFromRealm(count);
                        }

                    }

                    RealmResults<DynamicRealmObject> viewsRealmResults = realm.where("RView").findAll();
                    for (int count = viewsRealmResults.size() - 1; count >= 0; count--) {
                        long vId = (Long) viewsRealmResults.get(count).get("id");

                        RealmQuery<DynamicRealmObject> rQ = realm.where("RFloor");
                        rQ.equalTo("views.id", vId);
                        if (rQ.findFirst() == null) {
                            viewsRealmResults.deleteFromRealm(count);
                        }

                    }
                } catch (Exception ignore) {
                }

                oldVersion++;

            }

            // Fills the localDraft field added by the previous step: true when the house has a
            // non-empty status, or any floor has one, or any view of a floor with an empty status
            // has one. Example: an empty house status and a first floor with an empty status but
            // one view with status "x" gives true.
            if (oldVersion == 3) {

                try {
                    RealmResults<DynamicRealmObject> houses = realm.where("RHouse").findAll();

                    for (DynamicRealmObject house : houses) {

                        boolean localDraft;

                        String modelStatusRaw = house.get("modelStatusRaw");
                        if (TextUtils.isEmpty(modelStatusRaw)) {

                            localDraft = false;

                            // set as soon as a floor or one of its views has a status
                            for (DynamicRealmObject floor : house.getList("floors")) {
                                // Stops scanning floors once a status has been found.
                                if (localDraft) {
                                    break;
                                }

                                String status = floor.get("modelStatusRaw");
                                if (TextUtils.isEmpty(status)) {
                                    for (DynamicRealmObject view : floor.getList("views")) {
                                        status = view.get("modelStatusRaw");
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

                        house.set("localDraft", localDraft);
                    }
                } catch (Exception ignore) {
                }

                oldVersion++;

            }

            // No schema change for this version; it only advances.
            if (oldVersion == 4) {
                oldVersion++;
            }

            // From here on the steps are not wrapped in try, so a failure ends the migration with
            // that exception.
            if (oldVersion == 5) {

                schema.get("RView").addField("pitch", double.class);
                schema.get("RView").addField("roll", double.class);
                // Sets both new angles to 0 on every existing view.
                schema.get("RView").transform(new RealmObjectSchema.Function() {
                    @Override
                    public void apply(DynamicRealmObject obj) {
                        obj.set("pitch", 0D);
                        obj.set("roll", 0D);
                    }
                });

                oldVersion++;

            }

            // Renames the status field to localStatusRaw on all three classes and drops localDraft
            // from houses, so the values steps 1 and 3 built are discarded; a class missing from
            // the schema is skipped.
            if (oldVersion == 6) {

                RealmObjectSchema rHouseSchema = schema.get("RHouse");
                if (rHouseSchema != null) {
                    rHouseSchema
                            .addField("ref", String.class)
                            .addField("floorsCount", int.class)
                            .addField("viewsCount", int.class)
                            .addField("startViewImageThumb", String.class)
                            .addField("address", String.class)
                            .renameField("modelStatusRaw", "localStatusRaw")
                            .removeField("localDraft")
                            .transform(obj -> {
                                // Existing houses get empty strings rather than null for the new
                                // text fields, and zero counts.
                                obj.set("ref", "");
                                obj.set("startViewImageThumb", "");
                                obj.set("address", "");
                                obj.set("floorsCount", 0);
                                obj.set("viewsCount", 0);
                            });
                }

                RealmObjectSchema rFloorSchema = schema.get("RFloor");
                if (rFloorSchema != null) {
                    rFloorSchema.renameField("modelStatusRaw", "localStatusRaw");
                }

                RealmObjectSchema rViewSchema = schema.get("RView");
                if (rViewSchema != null) {
                    rViewSchema.renameField("modelStatusRaw", "localStatusRaw");
                }

                oldVersion++;

            }

            if (oldVersion == 7) {

                schema.create("RViewCategory")
                        .addField("slug", String.class)
                        .addField("name", String.class)
                        .addField("image", String.class)
                        .addField("order", int.class);

                oldVersion++;

            }

            if (oldVersion == 8) {

                schema.get("RView").addField("categorySlug", String.class);

                oldVersion++;

            }

            // Makes slug the primary key of the category class created in step 7.
            if (oldVersion == 9) {

                schema.get("RViewCategory").addPrimaryKey("slug");

                oldVersion++;

            }

            if (oldVersion == 10) {

                schema.get("RHouse").addField("startViewId", long.class);
                schema.get("RView").addField("isStartView", boolean.class);

                oldVersion++;

            }

            if (oldVersion == 11) {

                // Boxed Double, so the coordinates are nullable and existing houses start with no
                // location.
                schema.get("RHouse").addField("latitude", Double.class);
                schema.get("RHouse").addField("longitude", Double.class);

                oldVersion++;

            }

            if (oldVersion == 12) {

                schema.get("RView").addField("targetsCount", int.class);

                oldVersion++;

            }

            // From here the checks use < and no longer bump oldVersion, so every later block runs
            // for any older database; a database stored at 13 has no block of its own and starts
            // here.
            if (oldVersion < 14) {
                // The category class is renamed here, so later code refers to it as RCategory.
                schema.rename("RViewCategory", "RCategory");
                schema.get("RCategory").addField("suggestedMin", int.class);
            }

            if (oldVersion < 15) {

                // Photos get no primary key at this point; step 17 adds localID as one.
                RealmObjectSchema rPhotoSchema = schema.create("RPhoto")
                        .addField("id", long.class)
                        .addField("categorySlug", String.class)
                        .addField("created", Date.class)
                        .addField("modified", Date.class)
                        .addField("statusRaw", String.class)
                        .addField("image", String.class)
                        .addField("imageThumb", String.class)
                        .addField("hqImage", String.class)
                        .addField("hqImageThumb", String.class)
                        .addField("localStatusRaw", String.class)
                        .addField("imageFileName", String.class)
                        .addRealmListField("bracketFileNames", String.class)
                        .addRealmListField("bracketPreviewFileNames", String.class);

                // Each house gains a list of photos, empty for existing houses.
                schema.get("RHouse").addRealmListField("photos", rPhotoSchema);

            }

            // Existing houses get a photosCount of -1 rather than the int default 0.
            if (oldVersion < 16) {

                RealmObjectSchema rHouseSchema = schema.get("RHouse");
                if (rHouseSchema != null) {

                    rHouseSchema
                            .addField("photosCount", int.class)
                            .transform(obj -> obj.set("photosCount", -1));

                }

            }

            // For houses, floors, views and photos, the old id becomes remoteID and a new indexed
            // localID becomes the primary key. Each object gets a random UUID before addPrimaryKey
            // runs, so the key values are distinct when the key is set.
            if (oldVersion < 17) {

                RealmObjectSchema rHouseSchema = schema.get("RHouse");
                if (rHouseSchema != null) {

                    rHouseSchema
                            .renameField("id", "remoteID")
                            .addField("localID", String.class, FieldAttribute.INDEXED)
                            .transform(obj -> obj.setString("localID", UUID.randomUUID().toString()))
                            .addPrimaryKey("localID");

                }

                RealmObjectSchema rFloorSchema = schema.get("RFloor");
                if (rFloorSchema != null) {

                    rFloorSchema
                            .renameField("id", "remoteID")
                            .addField("localID", String.class, FieldAttribute.INDEXED)
                            .transform(obj -> obj.setString("localID", UUID.randomUUID().toString()))
                            .addPrimaryKey("localID");

                }

                RealmObjectSchema rViewSchema = schema.get("RView");
                if (rViewSchema != null) {

                    rViewSchema
                            .renameField("id", "remoteID")
                            .addField("localID", String.class, FieldAttribute.INDEXED)
                            .transform(obj -> obj.setString("localID", UUID.randomUUID().toString()))
                            .addPrimaryKey("localID");

                }

                RealmObjectSchema rPhotoSchema = schema.get("RPhoto");
                if (rPhotoSchema != null) {

                    rPhotoSchema
                            .renameField("id", "remoteID")
                            .addField("localID", String.class, FieldAttribute.INDEXED)
                            .transform(obj -> obj.setString("localID", UUID.randomUUID().toString()))
                            .addPrimaryKey("localID");

                }

            }

            // Adds a nullable text field, left null on existing houses.
            if (oldVersion < 18) {

                RealmObjectSchema rHouseSchema = schema.get("RHouse");
                if (rHouseSchema != null) {

                    rHouseSchema
                            .addField("refErrorRaw", String.class);

                }

            }

            // Same pattern for views: the new field stays null on existing rows.
            if (oldVersion < 19) {

                RealmObjectSchema rViewSchema = schema.get("RView");
                if (rViewSchema != null) {

                    rViewSchema
                            .addField("privateImageFileName", String.class);

                }

            }

        });

        return builder.build();
    }

    /**
     * Closes the instance recorded for this thread and counts one close; throws if nothing is open
     * here.
     */
    public void close() {

        checkConfigured();

        Realm realm = realmThreadLocal.get();

        if (realm == null) {
            throw new IllegalStateException("Cannot close a Realm that is not open.");
        }

        realm.close();

        // the thread's realm is forgotten once its last open instance is closed
        int count = openCount.get();
        openCount.set(--count);
        // Example: two opens then two closes count 2, 1, 0, and only the second close clears the
        // thread-locals, so the next open records a fresh instance.
        if (openCount.get() == 0) {
            openCount.set(null);
            realmThreadLocal.set(null);
        }

    }

    /**
     * Returns the recorded instance without opening or counting anything, so it needs no matching
     * close.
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
     * Each call opens through Realm.getInstance and counts one open that needs one close; only the
     * first open on a thread, while the count is null, records its instance for getRealm and
     * close.
     */
    public Realm openLocalInstance() {
        checkConfigured();

        Realm realm = Realm.getInstance(configuration);

        if (openCount.get() == null) {
            openCount.set(0);
            realmThreadLocal.set(realm);
        }

        openCount.set(openCount.get() + 1);

        return realm;
    }
}

/*
 * Shared instance that casts query results to RealmResults and passes them on as they are; a
 * non-RealmResults value throws ClassCastException.
 */
package co.galbelor.app.data.datasources.base;

import io.reactivex.rxjava3.functions.Function;

import io.realm.RealmResults;

public final class LoadedRealmResultsFunction implements Function {
  public static final LoadedRealmResultsFunction INSTANCE = new LoadedRealmResultsFunction();

  private LoadedRealmResultsFunction() {
  }

  @Override
  public Object apply(Object results) {
    RealmResults realmResults = (RealmResults) results;
    return realmResults;
  }
}

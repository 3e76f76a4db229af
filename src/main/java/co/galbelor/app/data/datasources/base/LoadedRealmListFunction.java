/*
 * Singleton identity mapping that casts its input to RealmResults and returns it unchanged; input
 * of any other type throws ClassCastException.
 */
package co.galbelor.app.data.datasources.base;

import io.reactivex.rxjava3.functions.Function;

import io.realm.RealmResults;

public final class LoadedRealmListFunction implements Function {
  public static final LoadedRealmListFunction INSTANCE = new LoadedRealmListFunction();

  private LoadedRealmListFunction() {
  }

  @Override
  public Object apply(Object models) {
    RealmResults realmResults = (RealmResults) models;
    return realmResults;
  }
}

/*
 * Contract for models that track local changes, a local status, a local ID and a remote ID.
 */
package co.galbelor.app.data.models;

public interface BaseModel {

  boolean hasLocalChanges();

  ModelStatus getLocalStatus();

  void setRemoteId(long remoteId);

  void setLocalStatus(ModelStatus modelStatus);

  String getLocalId();

}

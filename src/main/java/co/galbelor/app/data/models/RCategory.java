/*
 * Realm model for a category, keyed by slug and filled from JSON through Gson names. It is written
 * with copyToRealmOrUpdate, so a category with a known slug replaces the stored one. Its read and
 * write methods wrap plain setters and realmGet$ accessors, and copyFrom takes every field except
 * the slug from another instance.
 */
package co.galbelor.app.data.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.co_galbelor_app_data_models_RCategoryRealmProxyInterface;

public class RCategory extends RealmObject implements RealmBaseModel<RCategory>, co_galbelor_app_data_models_RCategoryRealmProxyInterface {

  @SerializedName("image")
  private String image;
  @SerializedName("name")
  private String name;
  @PrimaryKey
  @SerializedName("slug")
  private String slug;
  /**
   * The JSON key "order_" fills order, while the JSON key "order" fills suggestedMin.
   */
  @SerializedName("order_")
  private int order;
  @SerializedName("order")
  private int suggestedMin;

  public RCategory() {
    // When the instance is a Realm proxy, its object context is injected before any use.
    if (this instanceof RealmObjectProxy) {
      ((RealmObjectProxy) this).realm$injectObjectContext();
    }
  }

  @Override
  public void copyFrom(RCategory source) {
    // slug is not copied because it is the primary key, so the target keeps its own.
    this.writeName(source.readName());
    this.writeImage(source.readImage());
    this.writeOrder(source.readOrder());
    this.writeSuggestedMin(source.readSuggestedMin());
  }

  @Override
  public void delete() {
    this.deleteFromRealm();
  }

  public String readImage() {
    return this.realmGet$image();
  }

  public String readName() {
    return this.realmGet$name();
  }

  public int readOrder() {
    return this.realmGet$order();
  }

  /**
   * Joins the host string resource, "viewcategory/", the slug and a fixed suffix; for slug "loft"
   * the result is host + "viewcategory/loft_01A7D9.png".
   */
  public String buildIconUrl(Context context) {
    String imageServerHost = context.getString(2131689527);

    return imageServerHost + "viewcategory/" + this.readSlug() + "_01A7D9.png";
  }

  public String readSlug() {
    return this.realmGet$slug();
  }

  public int readSuggestedMin() {
    return this.realmGet$suggestedMin();
  }

  public void writeImage(String image) {
    this.setImage(image);
  }

  public void writeName(String name) {
    this.setName(name);
  }

  public void writeOrder(int order) {
    this.setOrder(order);
  }

  @Override
  public void insertOrUpdate(Realm realm) {
    // Rows are matched on slug, and a matching row is overwritten with every field of this
    // instance.
    realm.copyToRealmOrUpdate(this);
  }

  public void writeSlug(String slug) {
    this.setKey(slug);
  }

  public void writeSuggestedMin(int suggestedMin) {
    // Stores through setPrimary, which sets suggestedMin.
    this.setPrimary(suggestedMin);
  }

  @Override
  public String realmGet$image() {
    return image;
  }

  public void setImage(String image) {
    this.image = image;
  }

  @Override
  public String realmGet$name() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public String realmGet$slug() {
    return slug;
  }

  public void setKey(String slug) {
    this.slug = slug;
  }

  @Override
  public int realmGet$order() {
    return order;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  @Override
  public int realmGet$suggestedMin() {
    return suggestedMin;
  }

  public void setPrimary(int suggestedMin) {
    this.suggestedMin = suggestedMin;
  }

  /**
   * Deletes nothing and returns false, so safe deletion leaves categories in place.
   */
  @Override public boolean deleteSafely(Realm realm) {
    return false;
  }
}

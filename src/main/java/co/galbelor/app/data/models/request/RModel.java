/*
 * Package-private base for request bodies that share a name field serialized as name.
 */
package co.galbelor.app.data.models.request;

import com.google.gson.annotations.SerializedName;

abstract class RModel {
    @SerializedName("name")
    private String name;

    public RModel(String name) {
        this.name = name;
    }
}

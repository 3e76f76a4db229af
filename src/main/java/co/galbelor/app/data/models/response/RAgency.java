/*
 * Agency record read from JSON, with the SerializedName annotations tying snake_case keys such as
 * is_freemium and registration_source to camelCase fields. Only the registration source and the
 * freemium flag have getters.
 */
package co.galbelor.app.data.models.response;

import com.google.gson.annotations.SerializedName;

public class RAgency {

    @SerializedName("id")
    private String id;

    @SerializedName("is_freemium")
    private boolean isFreemium;

    @SerializedName("name")
    private String name;

    @SerializedName("registration_source")
    private String registrationSource;

    @SerializedName("is_active")
    private boolean isActive;

    public String getRegistrationSource() {
        return registrationSource;
    }

    public boolean isFreemium() {
        return isFreemium;
    }
}

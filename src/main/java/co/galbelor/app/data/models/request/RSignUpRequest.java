/*
 * Sign-up request body. Several field names differ from their JSON keys: name is sent as
 * first_name, phoneCountry as agency_country and phone as agency_phone. lastName, email and
 * agencyName map to last_name, email and agency_name.
 */
package co.galbelor.app.data.models.request;

import com.google.gson.annotations.SerializedName;

public class RSignUpRequest {
    @SerializedName("first_name")
    private String name;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("email")
    private String email;

    @SerializedName("agency_country")
    private String phoneCountry;

    @SerializedName("agency_phone")
    private String phone;

    @SerializedName("agency_name")
    private String agencyName;

    public RSignUpRequest(String name, String lastName, String email, String phoneCountry,
                          String phone, String agencyName) {
        this.name = name;
        this.lastName = lastName;
        this.email = email;
        this.phoneCountry = phoneCountry;
        this.phone = phone;
        this.agencyName = agencyName;
    }
}

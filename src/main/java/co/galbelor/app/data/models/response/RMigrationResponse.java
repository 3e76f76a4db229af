/*
 * Holds the access and refresh tokens read from the access_token and refresh_token JSON keys.
 */
package co.galbelor.app.data.models.response;

import com.google.gson.annotations.SerializedName;

public class RMigrationResponse {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;
}

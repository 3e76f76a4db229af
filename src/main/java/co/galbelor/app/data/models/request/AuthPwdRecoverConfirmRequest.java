/*
 * Request body for confirming a password recovery. SerializedName maps the fields to the JSON keys
 * uid, token and new_password.
 */
package co.galbelor.app.data.models.request;

import com.google.gson.annotations.SerializedName;

public class AuthPwdRecoverConfirmRequest {
    @SerializedName("uid")
    private String uid;

    @SerializedName("token")
    private String token;

    @SerializedName("new_password")
    private String newPassword;

    public AuthPwdRecoverConfirmRequest(String uid, String token, String newPassword) {
        this.uid = uid;
        this.token = token;
        this.newPassword = newPassword;
    }
}

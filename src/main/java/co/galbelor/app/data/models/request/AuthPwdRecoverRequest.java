/*
 * Request body that carries one email under the JSON key email.
 */
package co.galbelor.app.data.models.request;

import com.google.gson.annotations.SerializedName;

public class AuthPwdRecoverRequest {
    @SerializedName("email")
    private String email;

    public AuthPwdRecoverRequest(String email) {
        this.email = email;
    }
}

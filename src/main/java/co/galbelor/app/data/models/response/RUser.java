/*
 * User record parsed from JSON, where SerializedName maps the snake_case keys onto authToken,
 * acceptedTerms and agency, and the nested agency object becomes an RAgency. Fields without an
 * annotation bind to JSON keys of the same name. Getters expose the agency, id, username, terms
 * flag and any error.
 */
package co.galbelor.app.data.models.response;

import co.galbelor.app.data.models.Error;

import com.google.gson.annotations.SerializedName;

public class RUser {

    @SerializedName("auth_token")
    private String authToken;

    @SerializedName("has_accepted_terms")
    private boolean acceptedTerms;

    @SerializedName("agency")
    private RAgency agency;

    private long id;
    private String username;
    private String[] groups;
    private String email;
    private Error error;

    public RAgency getAgency() {
        return agency;
    }

    public long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public boolean isAcceptedTerms() {
        return acceptedTerms;
    }

    public Error getError() {
        return error;
    }
}

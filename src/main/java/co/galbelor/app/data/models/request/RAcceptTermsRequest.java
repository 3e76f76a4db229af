/*
 * Request body whose has_accepted_terms flag is false until setHasAcceptedTerms sets it.
 */
package co.galbelor.app.data.models.request;

import com.google.gson.annotations.SerializedName;

public class RAcceptTermsRequest {
    @SerializedName("has_accepted_terms")
    private boolean hasAcceptedTerms;

    public void setHasAcceptedTerms(boolean hasAcceptedTerms) {
        this.hasAcceptedTerms = hasAcceptedTerms;
    }
}

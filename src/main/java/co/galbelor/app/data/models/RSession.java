/*
 * Holds a session cookie's name, id, domain, path, max age and httponly flag as parsed by Gson.
 */
package co.galbelor.app.data.models;

import com.google.gson.annotations.SerializedName;

public class RSession {
    @SerializedName("name") private String name;
    @SerializedName("sessionid") private String sessionid;
    @SerializedName("domain") private String domain;
    @SerializedName("path") private String path;
    @SerializedName("max_age") private long maxAge;
    @SerializedName("httponly") private boolean httponly;
}

/*
 * The login answer as Gson maps it: user_info carries auth, which LoginActivity requires to be 1,
 * and the allowed output formats, from which it picks the stream format. Missing fields stay null,
 * or 0 for auth.
 */
package com.obdedex.supermiltonmoveiptvbox.model.callback;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** The panel's answer to {@code player_api.php} without an action: the account check. */
public class LoginCallback {

    @SerializedName("user_info")
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public static class UserInfo {
        @SerializedName("auth")
        private int auth;
        @SerializedName("allowed_output_formats")
        private List<String> allowedOutputFormats;

        public int getAuth() {
            return auth;
        }

        public List<String> getAllowedOutputFormats() {
            return allowedOutputFormats;
        }
    }
}

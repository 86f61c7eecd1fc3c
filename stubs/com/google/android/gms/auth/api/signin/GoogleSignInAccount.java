// Stand-in for Google Sign-In (play-services-auth, a sign-in service; not rebuilt here).
package com.google.android.gms.auth.api.signin;

/**
 * The stub has a public constructor taking these four values; the Play Services class offers app
 * code no such constructor.
 */
public class GoogleSignInAccount {
    private final String idToken;
    private final String id;
    private final String displayName;
    private final String email;

    public GoogleSignInAccount(String idToken, String id, String displayName, String email) {
        this.idToken = idToken;
        this.id = id;
        this.displayName = displayName;
        this.email = email;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }
}

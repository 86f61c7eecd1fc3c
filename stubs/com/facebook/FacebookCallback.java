// Stand-in for Facebook Login's callback type (facebook-common, the sign-in SDK that LoginManager
// belongs to; not rebuilt here, see login/LoginManager.java).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

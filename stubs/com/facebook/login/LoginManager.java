// Stand-in for Facebook Login (facebook-login, a sign-in service; not rebuilt here). Login starts an
// activity for result with facebook-core's login request code; the result reaches the callback
// through facebook-core's real CallbackManager: RESULT_OK with the token and user id extras gives
// onSuccess with a real AccessToken, RESULT_CANCELED onCancel, anything else onError.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    private static final LoginManager INSTANCE = new LoginManager();

    private Collection<String> permissions = Collections.emptyList();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                (resultCode, data) -> {
                    String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
                    String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
                    if (resultCode == Activity.RESULT_CANCELED) {
                        callback.onCancel();
                    } else if (resultCode == Activity.RESULT_OK && token != null && userId != null) {
                        callback.onSuccess(new LoginResult(new AccessToken(token, FacebookSdk.getApplicationId(), userId,
                                permissions, null, null, null, null, null, null)));
                    } else {
                        callback.onError(new FacebookException("Login failed"));
                    }
                    return true;
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        this.permissions = permissions;
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }
}

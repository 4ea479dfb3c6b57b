package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

/**
 * Plays the Facebook app's part in tests: the result that the SDK's FacebookActivity hands back
 * for a login request once the person has signed in.
 */
public final class FacebookAppPart {

    public static Intent signedIn(Intent loginIntent, String token) {
        LoginClient.Request request = loginIntent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken accessToken = new AccessToken(token, request.getApplicationId(), "fb-user-1",
                request.getPermissions(), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, accessToken));
    }
}

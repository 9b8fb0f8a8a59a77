// Stand-in for Firebase Auth's token callback: the service hands it each new token response
// with the user it belongs to.
package com.google.firebase.auth.internal;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.api.model.GetTokenResponse;

public interface TokenResponseCallback {

    void onTokenResponse(GetTokenResponse response, FirebaseUser user);
}

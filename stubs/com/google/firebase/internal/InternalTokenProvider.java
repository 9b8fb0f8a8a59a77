// Stand-in for Firebase's InternalTokenProvider: what the app object can ask for the
// signed-in user and its access token. FirebaseAuth is it.
package com.google.firebase.internal;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;

public interface InternalTokenProvider {

    Task<GetTokenResult> getAccessToken(FirebaseUser user, boolean forceRefresh);

    FirebaseUser getCurrentUser();
}

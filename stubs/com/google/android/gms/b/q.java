// Stand-in for Firebase Auth's token callback (b.q): the service hands it each new token response
// with the user it belongs to.
package com.google.android.gms.b;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.api.model.GetTokenResponse;

public interface q {

    void a(GetTokenResponse response, FirebaseUser user);
}

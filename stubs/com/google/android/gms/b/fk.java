// Stand-in for Firebase's internal token provider (b.fk): what the app object can ask for the
// signed-in user and its access token. FirebaseAuth is it.
package com.google.android.gms.b;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.h;

public interface fk {

    Task<h> a(FirebaseUser user, boolean forceRefresh);

    FirebaseUser getCurrentUser();
}

// Stand-in for Firebase Auth's concrete FirebaseAuth (b.t): the instance FirebaseAuth makes for an app.
package com.google.android.gms.b;

import com.google.firebase.auth.FirebaseAuth;

public class t extends FirebaseAuth {

    public t(com.google.firebase.b app) {
        super(app);
    }
}

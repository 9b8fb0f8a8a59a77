// Stand-in for Firebase Auth's concrete FirebaseAuth: the instance FirebaseAuth makes for an app.
package com.google.firebase.auth.internal;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

public class DefaultFirebaseAuth extends FirebaseAuth {

    public DefaultFirebaseAuth(FirebaseApp app) {
        super(app);
    }
}

// Stand-in for Firebase's realtime database ServerValue: TIMESTAMP is the placeholder a write sends
// for the server to put its own time in.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}

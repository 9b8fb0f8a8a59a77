package com.bradetia.my.stationalert.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class FacebookIntents {
    public static Intent createViewIntent(PackageManager pm, String facebookUrl) {
        Uri facebookUri = Uri.parse(facebookUrl);
        try {
             if  (pm.getApplicationInfo("com.facebook.katana", 0).enabled) {
                facebookUri = Uri.parse("fb://facewebmodal/f?href=" + facebookUrl);
            }
        } catch (PackageManager.NameNotFoundException e) {
            // we will just not use the facebook URL scheme
        }
        return new Intent(Intent.ACTION_VIEW, facebookUri);
    }
}

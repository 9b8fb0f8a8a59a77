// Stand-in for Firebase Auth's JSON codec type (b.fr): a(json, type) reads an object of the type
// from JSON, a(object) writes one to JSON. The codec is g.
package com.google.android.gms.b;

public interface fr {

    <T> T a(String json, Class<T> type);

    String a(Object value);
}

// Stand-in for Firebase Auth's JSON codec type: fromJson(json, type) reads an object of the type
// from JSON, toJson(object) writes one to JSON. The codec is FieldJsonCodec.
package com.google.firebase.auth.internal;

public interface JsonCodec {

    <T> T fromJson(String json, Class<T> type);

    String toJson(Object value);
}

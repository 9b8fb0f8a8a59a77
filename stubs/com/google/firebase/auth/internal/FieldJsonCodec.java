// Stand-in for Firebase Auth's JSON codec (getInstance() gives the shared one): an object's own
// fields (strings, numbers, booleans) to a JSON object and back into a new object of its class,
// as the token response GetTokenResponse is kept.
package com.google.firebase.auth.internal;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class FieldJsonCodec implements JsonCodec {

    private static final FieldJsonCodec INSTANCE = new FieldJsonCodec();

    private FieldJsonCodec() {
    }

    public static FieldJsonCodec getInstance() {
        return INSTANCE;
    }

    @Override
    public <T> T fromJson(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T value = constructor.newInstance();
            for (Field field : type.getDeclaredFields()) {
                if (isCoded(field) && object.has(field.getName())) {
                    field.setAccessible(true);
                    field.set(value, read(object, field.getName(), field.getType()));
                }
            }
            return value;
        } catch (JSONException | ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot read " + type.getName() + " from JSON", e);
        }
    }

    @Override
    public String toJson(Object value) {
        try {
            JSONObject object = new JSONObject();
            for (Field field : value.getClass().getDeclaredFields()) {
                if (isCoded(field)) {
                    field.setAccessible(true);
                    object.put(field.getName(), field.get(value));
                }
            }
            return object.toString();
        } catch (JSONException | IllegalAccessException e) {
            throw new IllegalArgumentException("Cannot write " + value.getClass().getName() + " as JSON", e);
        }
    }

    private static boolean isCoded(Field field) {
        int modifiers = field.getModifiers();
        return !Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic();
    }

    private static Object read(JSONObject object, String name, Class<?> type) throws JSONException {
        if (object.isNull(name)) {
            return null;
        }
        if (type == long.class || type == Long.class) {
            return object.getLong(name);
        }
        if (type == int.class || type == Integer.class) {
            return object.getInt(name);
        }
        if (type == double.class || type == Double.class) {
            return object.getDouble(name);
        }
        if (type == boolean.class || type == Boolean.class) {
            return object.getBoolean(name);
        }
        return object.getString(name);
    }
}

// Stand-in for Firebase's realtime database class mapper: an object to the tree the database keeps
// and back. A bean goes in through its public getters (getX / isX give child "x"; null values are
// left out) and comes back through its public setters, each taking its child converted to the
// setter's type; children with no setter are passed over. Whole numbers are kept as Long, others
// as Double; lists become children "0", "1", ...; maps keep their keys.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class CustomClassMapper {

    private CustomClassMapper() {
    }

    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        Map<String, Object> tree = new TreeMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                putChild(tree, String.valueOf(entry.getKey()), toTree(entry.getValue()));
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                putChild(tree, String.valueOf(i), toTree(list.get(i)));
            }
        } else {
            // Only public getters are read here; the library's mapper also reads public fields and
            // honours its @Exclude and @PropertyName annotations, which this stub ignores.
            for (Method method : value.getClass().getMethods()) {
                String property = getterProperty(method);
                if (property != null) {
                    putChild(tree, property, toTree(invoke(method, value)));
                }
            }
        }
        return tree.isEmpty() ? null : tree;
    }

    @SuppressWarnings("unchecked")
    static <T> T toObject(Object tree, Class<T> type) {
        if (tree == null) {
            return null;
        }
        if (type == Object.class || type == Map.class || type.isInstance(tree) && !(tree instanceof Map)) {
            return (T) tree;
        }
        if (tree instanceof Number || tree instanceof Boolean || tree instanceof String) {
            return (T) convert(tree, type);
        }
        if (!(tree instanceof Map)) {
            throw new IllegalArgumentException("Cannot convert " + tree + " to " + type.getName());
        }
        Map<?, ?> children = (Map<?, ?>) tree;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Method method : type.getMethods()) {
                String property = setterProperty(method);
                // A child with no matching setter is passed over silently and no field is ever
                // set; the library's mapper also fills public fields and logs a warning for a
                // child it cannot place.
                if (property != null && children.containsKey(property)) {
                    method.invoke(bean, toObject(children.get(property), method.getParameterTypes()[0]));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            // The library's mapper reports such failures as DatabaseException, where this stub
            // throws IllegalArgumentException.
            throw new IllegalArgumentException("Cannot make a " + type.getName() + " from the database", e);
        }
    }

    private static void putChild(Map<String, Object> tree, String key, Object value) {
        if (value != null) {
            tree.put(key, value);
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            }
            if (type == long.class || type == Long.class) {
                return number.longValue();
            }
            if (type == double.class || type == Double.class) {
                return number.doubleValue();
            }
            if (type == float.class || type == Float.class) {
                return number.floatValue();
            }
        }
        if (type == String.class || type.isInstance(value)
                || type == boolean.class && value instanceof Boolean) {
            return type == String.class ? String.valueOf(value) : value;
        }
        throw new IllegalArgumentException("Cannot convert " + value + " to " + type.getName());
    }

    private static String getterProperty(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                || method.getDeclaringClass() == Object.class || method.getReturnType() == void.class) {
            return null;
        }
        String name = method.getName();
        if (name.startsWith("get") && name.length() > 3) {
            return decapitalize(name.substring(3));
        }
        if (name.startsWith("is") && name.length() > 2) {
            return decapitalize(name.substring(2));
        }
        return null;
    }

    private static String setterProperty(Method method) {
        String name = method.getName();
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 1
                || !name.startsWith("set") || name.length() <= 3) {
            return null;
        }
        return decapitalize(name.substring(3));
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    private static Object invoke(Method method, Object target) {
        try {
            return method.invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot read " + method.getName() + " of " + target, e);
        }
    }
}

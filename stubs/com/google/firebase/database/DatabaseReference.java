// Stand-in for Firebase's realtime database DatabaseReference: a path in the shared tree. push()
// makes a child with a new unique key that sorts in time order; setValue writes a value there (a
// bean through its getters, see CustomClassMapper).
package com.google.firebase.database;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom random = new SecureRandom();
    private static final int[] lastRandomChars = new int[12];
    private static long lastPushTime;

    DatabaseReference(List<String> path) {
        super(path, null, null);
    }

    public DatabaseReference push() {
        List<String> child = new ArrayList<>(path);
        child.add(nextPushKey(System.currentTimeMillis()));
        return new DatabaseReference(child);
    }

    public void setValue(Object value) {
        FirebaseDatabase.write(path, CustomClassMapper.toTree(value));
    }

    /**
     * Eight characters of the time, then twelve random ones; a key made in the same millisecond as
     * the one before takes that key's random part plus one, so keys keep their order.
     */
    private static synchronized String nextPushKey(long now) {
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) {
                lastRandomChars[i] = random.nextInt(64);
            }
        } else {
            int i = 11;
            while (i >= 0 && lastRandomChars[i] == 63) {
                lastRandomChars[i] = 0;
                i--;
            }
            lastRandomChars[i]++;
        }
        for (int i = 0; i < 12; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastRandomChars[i]);
        }
        return new String(key);
    }
}

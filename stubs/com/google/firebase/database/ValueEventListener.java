// Stand-in for Firebase's realtime database ValueEventListener: hears the data at a query.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}

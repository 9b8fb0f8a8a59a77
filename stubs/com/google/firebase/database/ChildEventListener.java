// Stand-in for Firebase's realtime database ChildEventListener: hears the children of a query.
// The stand-in database reports added children (the only change the app's writes make).
package com.google.firebase.database;

public interface ChildEventListener {

    void onChildAdded(DataSnapshot dataSnapshot, String previousChildName);

    void onChildChanged(DataSnapshot dataSnapshot, String previousChildName);

    void onChildRemoved(DataSnapshot dataSnapshot);

    void onChildMoved(DataSnapshot dataSnapshot, String previousChildName);

    void onCancelled(DatabaseError databaseError);
}

// Stand-in for Firebase Realtime Database's com.google.firebase.database.GenericTypeIndicator: subclassed
// anonymously so DataSnapshot.getValue can read the type argument.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}

// Stand-in for Firebase Realtime Database's com.google.firebase.database.DatabaseException: thrown when a
// value cannot be mapped or a URL does not belong to the database. Written from this app's callers.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}

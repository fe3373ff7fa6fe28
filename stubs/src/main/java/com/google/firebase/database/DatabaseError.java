// Stand-in for Firebase Realtime Database's com.google.firebase.database.DatabaseError: the argument
// type of onCancelled. The in-process database has no permission rules, so it never cancels a listener.
package com.google.firebase.database;

public class DatabaseError {
    private DatabaseError() {
    }

    public DatabaseException toException() {
        return new DatabaseException("The listener was cancelled.");
    }
}

package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database DatabaseError, handed to
 * {@link ValueEventListener#onCancelled}. The in-memory database never fails a read, so nothing in
 * the stand-in makes one. toException() hands it on to an Rx emitter.
 */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException(getMessage());
    }
}

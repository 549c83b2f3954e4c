package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database DatabaseError, handed to
 * {@link ValueEventListener#onCancelled}. The in-memory database never fails a read, so nothing in
 * the stand-in makes one; fromException builds one. getMessage() is also named b(), as its callers use it.
 */
public class DatabaseError {
    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public static DatabaseError fromException(Throwable e) {
        return new DatabaseError(e.getMessage());
    }

    public String getMessage() {
        return message;
    }

    public String b() {
        return getMessage();
    }
}

package com.google.firebase.database;

/**
 * Stand-in for the Firebase Realtime Database DatabaseException: the unchecked form of a
 * {@link DatabaseError}, made by {@link DatabaseError#toException()}.
 */
public class DatabaseException extends RuntimeException {
    DatabaseException(String message) {
        super(message);
    }
}

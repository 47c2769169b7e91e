/*
 * Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics).
 * The real library sends crash reports to a remote service that needs the app maker's account
 * keys, so it is not rebuilt here. This plain class offers only the members the app calls
 * (getInstance, log, recordException); it keeps what it is handed in memory, readable through
 * getLoggedMessages and getRecordedExceptions, and prints it to System.err.
 */
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<String> loggedMessages = Collections.synchronizedList(new ArrayList<>());
    private final List<Throwable> recordedExceptions =
            Collections.synchronizedList(new ArrayList<>());

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    /**
     * The real Crashlytics keeps these messages for the next crash report; this stub only stores
     * and prints them.
     */
    public void log(String message) {
        loggedMessages.add(message);
        System.err.println("FirebaseCrashlytics stub: log: " + message);
    }

    public void recordException(Throwable throwable) {
        recordedExceptions.add(throwable);
        System.err.println("FirebaseCrashlytics stub: recordException: " + throwable);
    }

    /** The messages handed to log, oldest first. */
    public List<String> getLoggedMessages() {
        return new ArrayList<>(loggedMessages);
    }

    /** The throwables handed to recordException, oldest first. */
    public List<Throwable> getRecordedExceptions() {
        return new ArrayList<>(recordedExceptions);
    }
}

package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in of Firebase's instance id. The served library needs AndroidX and Play services 17,
 * which clash with the support library 28 the app uses, and its token comes from Google's server:
 * this one hands out one random token per process.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}

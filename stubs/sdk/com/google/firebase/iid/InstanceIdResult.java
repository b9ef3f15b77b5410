/*
 * Stand-in for firebase-iid's InstanceIdResult: the install's instance id and its push token, as
 * handed out by the FirebaseInstanceId stand-in.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}

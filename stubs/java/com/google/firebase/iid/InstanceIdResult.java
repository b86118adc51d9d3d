// Stand-in for Firebase's iid.InstanceIdResult: the answer of FirebaseInstanceId.getInstanceId(),
// carrying this install's token.
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}

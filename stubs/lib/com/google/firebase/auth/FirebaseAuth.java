// Stand-in for Firebase Auth (not served by any registry): signs in with a credential of PhoneAuthProvider.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Succeeds only for the code issued for the credential's verification id (once). */
    public Task<Object> signInWithCredential(PhoneAuthCredential credential) {
        if (PhoneAuthProvider.redeem(credential)) {
            return Tasks.forResult((Object) credential);
        }
        return Tasks.forException(new FirebaseException("The verification code is invalid."));
    }
}

// Stand-in for Firebase Auth (not served by any registry): no SMS; the one-time code is written to the log
// (tag "FirebaseAuth") and to System.out, then onCodeSent gets the verification id.
package com.google.firebase.auth;

import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Executor executor,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        final String id = UUID.randomUUID().toString();
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(id, code);
        String line = "One-time code for " + phoneNumber + ": " + code;
        Log.i("FirebaseAuth", line);
        System.out.println(line);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(id, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    static boolean redeem(PhoneAuthCredential credential) {
        String id = credential.verificationId;
        return id != null && codes.remove(id, credential.getSmsCode());
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}

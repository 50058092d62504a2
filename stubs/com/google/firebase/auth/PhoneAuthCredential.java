// Stand-in for Firebase phone sign-in (firebase-auth), which no registry here serves: see PhoneAuthProvider.
package com.google.firebase.auth;

/** The code that the user typed, under the verification id that it answers. */
public class PhoneAuthCredential {
    final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }
}

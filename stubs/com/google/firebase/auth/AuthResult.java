// Stand-in for Firebase phone sign-in (firebase-auth), which no registry here serves: see PhoneAuthProvider.
package com.google.firebase.auth;

/** What a sign-in that succeeded gives; the app reads nothing of it. */
public interface AuthResult {
}

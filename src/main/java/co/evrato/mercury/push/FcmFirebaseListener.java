package co.evrato.mercury.push;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class FcmFirebaseListener extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, FcmRegistrationIntentService.class);
        // Registration runs in the service on a worker thread. This only hands the token refresh
        // over to it.
        startService(intent);
    }
}

/*
 * On each FCM token refresh, it starts FcmRegistrationIntentService and passes it the AWS and SNS
 * settings as intent extras; that service then registers the new token with SNS.
 */
package co.evrato.mercury.push;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

import co.evrato.fancompanion.lvis.AppSettings;

public class FcmFirebaseListener extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // The service reads each extra back under the same KEY_ constant, so the names must match
        // on both sides.
        Intent intent = new Intent(this, FcmRegistrationIntentService.class);
        // The registration's AWS keys, SNS application and topic: the project settings'.
        intent.putExtra(FcmRegistrationIntentService.KEY_SNS_KEY, AppSettings.getString(AppSettings.KEY.AWS_ACCESS_KEY_ID));
        intent.putExtra(FcmRegistrationIntentService.KEY_SNS_SECRET, AppSettings.getString(AppSettings.KEY.AWS_SECRET_ACCESS_KEY));
        intent.putExtra(FcmRegistrationIntentService.KEY_SNS_REGION, AppSettings.getString(AppSettings.KEY.AWS_REGION));
        intent.putExtra(FcmRegistrationIntentService.KEY_SNS_APP, AppSettings.getString(AppSettings.KEY.SNS_ANDROID_APPLICATION_ARN));
        intent.putExtra(FcmRegistrationIntentService.KEY_SNS_TOPIC, AppSettings.getString(AppSettings.KEY.SNS_ANDROID_TOPIC_ARN));
        // IntentService queues intents and handles them one at a time, so repeated refreshes
        // register in order.
        startService(intent);
    }
}

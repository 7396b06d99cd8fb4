/*
 * Drives push registration from a started app. A token is planted in Firebase's instance id store
 * and the token-refresh listener is fired. The registration service that the listener queues is
 * then run by hand. The test polls SNS state in order: first for a stored endpoint ARN and its
 * attributes, then for its subscription to the app topic, and finally for news-topic changes made
 * through the topic manager. Each later wait needs the endpoint found by the earlier one.
 */
package co.evrato.fancompanion.services.fcm;

import static co.evrato.fancompanion.Stubs.startApp;
import static co.evrato.fancompanion.Stubs.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.amazonaws.services.sns.model.GetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.ListSubscriptionsByTopicRequest;
import com.amazonaws.services.sns.model.Subscription;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.injection.core.CoreComponent;
import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.mercury.push.FcmFirebaseListener;
import co.evrato.mercury.push.FcmRegistrationIntentService;

/** Push registration and topics from the app's start, against the SNS replacement (stubs/sns). */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final CoreComponent core = RMApplication.daggerComponentFactory.provideCoreComponent();

    /**
     * Gathers the endpoint of each subscription the SNS client lists for the topic, so callers can
     * test membership with contains.
     */
    private static List<String> subscribed(String topicArn) {
        List<String> endpoints = new ArrayList<>();
        for (Subscription s : RMApplication.sAmazonSNSClient.listSubscriptionsByTopic(
                new ListSubscriptionsByTopicRequest(topicArn)).getSubscriptions()) {
            endpoints.add(s.getEndpoint());
        }
        return endpoints;
    }

    @Test
    public void registrationMakesTheEndpointAndSubscribesTheAppTopicThenTopicChoicesReachSns() throws Exception {
        startApp();
        // Firebase's host issues a token, keeps it in the instance id store of this application's
        // FirebaseApp, and tells the listener.
        FirebaseApp.clearInstancesForTest();
        // Clearing both Firebase registries lets initializeApp below create a fresh default
        // instance bound to this test's application.
        FirebaseInstanceId.clearInstancesForTest();
        FirebaseApp.initializeApp(app);
        // Writes the token entry into the preferences file the instance id store reads. The
        // registration then picks up fcm-token-registration, the same value asserted later as the
        // endpoint's Token attribute.
        app.getSharedPreferences("com.google.android.gms.appid", 0).edit()
                .putString("|T|100000000000|*", "{\"token\":\"fcm-token-registration\",\"appVersion\":\"0\",\"timestamp\":"
                        + System.currentTimeMillis() + "}").commit();
        // Forgets the services started so far, so getNextStartedService returns the one queued by
        // the token refresh.
        shadowOf(app).clearStartedServices();
        // onTokenRefresh is expected to start FcmRegistrationIntentService, as the next assertion
        // on the intent's component checks.
        Robolectric.buildService(FcmFirebaseListener.class).create().get().onTokenRefresh();
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(FcmRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // The captured intent is replayed into a built service and its command is started, which
        // makes the registration actually run.
        Robolectric.buildService(FcmRegistrationIntentService.class, registration).create().startCommand(0, 1);
        // Polls storage for up to ten seconds until a non-empty endpoint ARN has been saved. The
        // later checks all use that ARN.
        waitUntil("the endpoint", 10000, () -> !core.getFcmSNSStorageRepository().getStringFromStorage("endpoint_arn").isEmpty());
        String endpoint = core.getFcmSNSStorageRepository().getStringFromStorage("endpoint_arn");

        Map<String, String> attributes = RMApplication.sAmazonSNSClient.getEndpointAttributes(
                new GetEndpointAttributesRequest().withEndpointArn(endpoint)).getAttributes();
        assertEquals("fcm-token-registration", attributes.get("Token"));
        assertEquals("true", attributes.get("Enabled"));
        // The app-wide topic ARN comes from the loaded settings. The subscription is polled
        // because it may appear after the ARN is stored.
        waitUntil("the app topic", 10000, () -> subscribed(AppSettings.getString(AppSettings.KEY.SNS_ANDROID_TOPIC_ARN)).contains(endpoint));

        // the choices that TopicsSubscriptionManager makes for the newer version's topic screens
        String news = "arn:aws:sns:eu-west-1:100000000000:fancompanion-dev-news";
        // subscribeOn and unsubscribeFrom take the short name "news", and the result is checked
        // against the news ARN. Each change is waited for rather than asserted at once.
        core.getTopicsSubscriptionManager().subscribeOn("news");
        waitUntil("the news subscription", 10000, () -> subscribed(news).contains(endpoint));
        core.getTopicsSubscriptionManager().unsubscribeFrom("news");
        waitUntil("the news unsubscription", 10000, () -> !subscribed(news).contains(endpoint));
    }
}

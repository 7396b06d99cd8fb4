package co.evrato.mercury.push;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.sns.AmazonSNSClient;
import com.amazonaws.services.sns.model.CreatePlatformEndpointRequest;
import com.amazonaws.services.sns.model.CreatePlatformEndpointResult;
import com.amazonaws.services.sns.model.InvalidParameterException;
import com.amazonaws.services.sns.model.SetEndpointAttributesRequest;
import com.amazonaws.services.sns.model.SubscribeRequest;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import co.evrato.fancompanion.BuildConfig;
import co.evrato.fancompanion.RMApplication;

/**
 * This service is started by FcmFirebaseListener<br/>
 * It registers the FCM token of this client as an SNS platform endpoint<br/>
 * and subscribes that endpoint to the SNS topic passed in the intent<br/>
 */

public class FcmRegistrationIntentService extends IntentService {

    public static final String KEY_SNS_KEY = "key_sns_key";
    public static final String KEY_SNS_SECRET = "key_sns_secret";
    public static final String KEY_SNS_REGION = "key_sns_region";
    public static final String KEY_SNS_APP = "key_sns_app";
    public static final String KEY_SNS_TOPIC = "key_sns_topic";

    public FcmRegistrationIntentService() {
        super(FcmRegistrationIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(FcmRegistrationIntentService.class.getSimpleName(), "onHandleIntent intent=" + intent);
        try {
            String key = intent.getStringExtra(KEY_SNS_KEY);
            String secret = intent.getStringExtra(KEY_SNS_SECRET);
            String region = intent.getStringExtra(KEY_SNS_REGION);
            String app = intent.getStringExtra(KEY_SNS_APP);
            String topic = intent.getStringExtra(KEY_SNS_TOPIC);

            // The current FCM token is used twice: as the new endpoint's token and as the value
            // written back to the endpoint below.
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            AmazonSNSClient snsClient = new AmazonSNSClient(new BasicAWSCredentials(key, secret));
            // Regions.fromName throws on a null or unknown region name. The outer catch then logs
            // it, and nothing is registered.
            snsClient.setRegion(Region.getRegion(Regions.fromName(region)));
            // The host: the SNS endpoint setting, in place of the region's AWS host.
            snsClient.setEndpoint(BuildConfig.SNS_URL);

            String endpointArn;
            try {
                CreatePlatformEndpointRequest request = new CreatePlatformEndpointRequest();
                request.setPlatformApplicationArn(app);
                request.setToken(refreshedToken);
                CreatePlatformEndpointResult createEndpointResult;
                createEndpointResult = snsClient.createPlatformEndpoint(request);
                endpointArn = createEndpointResult.getEndpointArn();
                //createPlatformEndpoint returns "already existed" error if token is valid.
            } catch (InvalidParameterException e) {
                String message = e.getErrorMessage();
                // Reuses the existing endpoint by taking its ARN from the error text. The ARN runs
                // up to the next space. Any message that does not match this whole pattern is
                // rethrown.
                Pattern p = Pattern.compile(".*Endpoint (arn:aws:sns[^ ]+) already exists with the same token.*");
                Matcher m = p.matcher(message);
                if (m.matches()) {
                    endpointArn = m.group(1); // we are good, it already exists
                } else {
                    throw e;
                }
            }

            // [endpoint is created (enabled)] Update the endpoint with the device token
            Map<String, String> attribs = new HashMap<>();
            // Whichever path produced the ARN, the endpoint ends up holding this token and
            // enabled.
            attribs.put("Token", refreshedToken);
            attribs.put("Enabled", "true");
            SetEndpointAttributesRequest setAttribsRequest = new SetEndpointAttributesRequest().withEndpointArn(endpointArn).withAttributes(attribs);
            snsClient.setEndpointAttributes(setAttribsRequest);
            // Kept for FcmSNSManager, which subscribes this endpoint to the topics the user picks.
            RMApplication.daggerComponentFactory.provideCoreComponent().getFcmSNSStorageRepository().addStringToStorage("endpoint_arn", endpointArn);
            // subscribe the endpoint to the topic
            snsClient.subscribe(new SubscribeRequest(topic, "application", endpointArn));

        } catch (Exception e) {
            // Every failure ends here, including a rethrown create error. It is printed and the
            // intent is dropped without retry.
            e.printStackTrace();
        }
    }
}

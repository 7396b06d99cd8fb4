package co.evrato.fancompanion.react.ui;

import android.os.Bundle;
import android.os.Handler;

import co.evrato.fancompanion.lvis.AppSettings;
import co.evrato.fancompanion.lvis.ContentTracker;
import co.evrato.fancompanion.react.core.ReactFragment;
import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.DeviceTools;
import co.evrato.mercury.tools.GsonTools;
import co.evrato.mercury.tools.PrefsTools;

import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;

/**
 * Base class for React screens tied to an event and an element. setData stores them along with the
 * live, tablet and points flags. getLaunchOptions turns them, plus device, tracker, project,
 * settings and shown-tips data, into the "payload" JSON string, starting from the object a
 * subclass returns from getSpecificLaunchOptions. send pushes later events to JS through the
 * device event emitter, wrapping the data with the current live and vote flags.
 */
public abstract class BaseReactFragment extends ReactFragment {

//---------------------------------------------------------------------------------------------------------------------------------
//  Fields
//---------------------------------------------------------------------------------------------------------------------------------

    private static Handler handler = new Handler();

    private boolean isTablet;
    private Event event;
    private Element element;
    private boolean isPoints;

    protected boolean isLive;
    protected boolean isVote;

//---------------------------------------------------------------------------------------------------------------------------------
//  Setters and Getters
//---------------------------------------------------------------------------------------------------------------------------------

    public void setData(Event event, Element element) {
        // Shorthand that sets all three flags to false.
        setData(event, element, false, false, false);
    }

    public void setData(Event event, Element element, boolean isLive, boolean isTablet, boolean isPoints) {
        this.event = event;
        this.element = element;
        this.isLive = isLive;
        this.isTablet = isTablet;
        this.isPoints = isPoints;
    }

    public void setIsVote(boolean isVote) {
        this.isVote = isVote;
    }

    public Event getEvent() {
        return event;
    }

    public Element getElement() {
        return element;
    }

    public boolean isLive() {
        return isLive;
    }

//---------------------------------------------------------------------------------------------------------------------------------
//  Public methods
//---------------------------------------------------------------------------------------------------------------------------------

    public void onJsRendered() {

    }

//---------------------------------------------------------------------------------------------------------------------------------
//  Subclass methods
//---------------------------------------------------------------------------------------------------------------------------------

    @Override
    public Bundle getLaunchOptions() {
        Bundle bundle = new Bundle();

        // A subclass may return null; the payload then starts from an empty object.
        JsonObject mainInfo = getSpecificLaunchOptions();

        if (mainInfo == null) {
            mainInfo = new JsonObject();
        }

        try {
            mainInfo.addProperty("is_old", DeviceTools.isOldDevice());

            mainInfo.addProperty("is_live", isLive);
            mainInfo.addProperty("is_vote", isVote);
            mainInfo.addProperty("is_points", isPoints);

            mainInfo.addProperty("tracker_url", ContentTracker.getBaseUrl());

            mainInfo.addProperty("is_tablet", isTablet);

            // setData must run first. A null element or event throws here, the catch below
            // swallows the error, and the payload keeps only the keys added so far; for example, a
            // null event leaves out event_id and everything after it.
            mainInfo.addProperty("posted_date", element.getPublishedAt());

            mainInfo.addProperty("project_id", LViS.getInstance().getProjectUuid());
            mainInfo.addProperty("event_id", event.getId());

            mainInfo.addProperty("element_id", element.getId());

            if (event.getCustomFields() != null) {
                mainInfo.add("event_settings", event.getCustomFields());
            }

            mainInfo.add("app_setup", AppSettings.getSettings());

            // The saved set's string form is parsed into a JSON element.
            mainInfo.add("shown_tips", GsonTools.getJsonParser().parse(PrefsTools.readSet("key_shown_tips").toString()));

            // Added last, so app-specific keys override the same names set above.
            for (Map.Entry<String, JsonElement> entry : getAppSpecificOptions().entrySet()) {
                mainInfo.add(entry.getKey(), entry.getValue());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        bundle.putString("payload", mainInfo.toString());

        return bundle;
    }

    protected void send(final String TAG, final String event, final String data) {
        // The handler is a single static instance created with the no-argument constructor. It is
        // bound to the Looper of the thread that initializes this class, so the emit runs on that
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the Runnable runs, not when send is called. If there is no React
                // context at that moment, the event is dropped, not queued.
                if (getReactNativeContext() != null) {
                    JsonObject object = new JsonObject();
                    object.addProperty("is_live", isLive);
                    object.addProperty("is_vote", isVote);
                    // Null data becomes JSON null under "payload", because Gson stores a null
                    // element as JsonNull. Non-null data must be parseable JSON text.
                    object.add("payload", data != null ? GsonTools.getJsonParser().parse(data) : null);

                    MLog.d(TAG, "send event=" + event + " data=" + object);

                    // The object is emitted as serialized text rather than as a structured map.
                    getReactNativeContext()
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit(event, object.toString());
                }
            }
        });
    }

//---------------------------------------------------------------------------------------------------------------------------------
//  Abstract methods
//---------------------------------------------------------------------------------------------------------------------------------

    protected abstract JsonObject getSpecificLaunchOptions();
}

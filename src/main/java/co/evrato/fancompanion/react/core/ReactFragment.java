/*
 * Hosts a React Native component inside an Android fragment. onCreateView builds a ReactRootView,
 * starts the component the subclass names with the Bundle the subclass builds, and colors the view
 * from a color resource. The React host comes from the Activity's Application, which must
 * implement ReactApplication. Resume and pause are forwarded to its instance manager only once an
 * instance exists, and onDestroyView unmounts the root view. Subclasses can merge the mutable
 * appSpecificOptions object into their launch payload.
 */
package co.evrato.fancompanion.react.core;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.google.gson.JsonObject;

public abstract class ReactFragment extends Fragment implements DefaultHardwareBackBtnHandler {

//---------------------------------------------------------------------------------------------------------------------------------
//  Fields
//---------------------------------------------------------------------------------------------------------------------------------

    private int rootViewColor = android.R.color.white;
    /**
     * Null before the first onCreateView and again after onDestroyView; subclasses that build
     * their own layout assign it too.
     */
    protected ReactRootView mReactRootView;
    /**
     * Starts as an empty object, so subclasses can iterate its entries without a null check.
     */
    protected JsonObject appSpecificOptions = new JsonObject();

//---------------------------------------------------------------------------------------------------------------------------------
//  Setters and Getters
//---------------------------------------------------------------------------------------------------------------------------------

    public void setRootViewColor(int rootViewColorId) {
        // Takes a color resource id, not a color value. It is resolved only in onCreateView, so a
        // change made after the view exists shows up only when the view is next created.
        this.rootViewColor = rootViewColorId;
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(getActivity());
    }

    protected ReactNativeHost getReactNativeHost() {
        // Null while the fragment is detached. The cast throws ClassCastException if the
        // Application does not implement ReactApplication.
        return getActivity() != null ? ((ReactApplication) getActivity().getApplication()).getReactNativeHost() : null;
    }

    protected ReactContext getReactNativeContext() {
        // Null when there is no host, when the host has no instance manager yet, or when that
        // manager has no current context.
        return getReactNativeHost() != null && getReactNativeHost().hasInstance() ?
                getReactNativeHost().getReactInstanceManager().getCurrentReactContext() : null;
    }

//---------------------------------------------------------------------------------------------------------------------------------
//  Constructors, lifecycle events
//---------------------------------------------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null host makes the call below throw a NullPointerException, which lands in the catch
        // and finishes the Activity.
        try {
            // Instantiate a new ReactRootView
            mReactRootView = createRootView();

            // Starting the main JS component with the launch options
            mReactRootView.startReactApplication(getReactNativeHost().getReactInstanceManager(), getMainComponentName(), getLaunchOptions());
            // The resource id held in rootViewColor is turned into an actual color here.
            mReactRootView.setBackgroundColor(ContextCompat.getColor(getActivity(), rootViewColor));

        } catch (Exception ex) {
            ex.printStackTrace();
            // Closing the Activity is the response to any failure while creating or starting the
            // root view.
            getActivity().finish();

            // Returning dummy view instead of ReactRootView to make sure we don't crash in case
            // there an exception from UI

            return new View(getActivity());
        }
        return mReactRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume the react-native instance
        if (getReactNativeHost() != null && getReactNativeHost().hasInstance()) {
            // Passing this registers the fragment as the back-button handler, so React calls
            // invokeDefaultOnBackPressed when JS does not consume a back press.
            getReactNativeHost().getReactInstanceManager().onHostResume(getActivity(), this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the react-native instance
        if (getReactNativeHost() != null && getReactNativeHost().hasInstance()) {
            getReactNativeHost().getReactInstanceManager().onHostPause(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mReactRootView != null) {
            // Unmounting detaches the JS component. Nulling the field lets the next onCreateView
            // build a fresh root view.
            mReactRootView.unmountReactApplication();
            mReactRootView = null;
        }
    }

//---------------------------------------------------------------------------------------------------------------------------------
//  Public methods
//---------------------------------------------------------------------------------------------------------------------------------

    public void changeReactRootViewColor(int color) {
        rootViewColor = color;
    }

    public void setAppSpecificOptions(JsonObject appSpecificOptions) {
        // A null argument is ignored, so the field never becomes null.
        if (appSpecificOptions != null) {
            this.appSpecificOptions = appSpecificOptions;
        }
    }

    /**
     * Empty, so a back press handed back by React does nothing in this fragment.
     */
    @Override
    public void invokeDefaultOnBackPressed() {

    }

//---------------------------------------------------------------------------------------------------------------------------------
//  Abstract methods
//---------------------------------------------------------------------------------------------------------------------------------

    public abstract Bundle getLaunchOptions();

    protected abstract String getMainComponentName();

    /**
     * Returns the field itself, so changes made by callers appear in later launch payloads.
     */
    public JsonObject getAppSpecificOptions() {
        return appSpecificOptions;
    }
}

/*
 * Builds a fragment whose text is passed in its arguments bundle under KEY_TEXT, so it must be
 * created through newInstance. Android keeps the arguments when it recreates the fragment.
 * onCreateView inflates the layout and copies that text into its text view.
 */
package co.evrato.mercury.fragm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.evrato.mercury.R;

/**
 * Shows one line of text, for tabs that have no screen of their own yet.
 */
public class TextFragment extends Fragment {

    private static final String KEY_TEXT = "key_text";

    public static TextFragment newInstance(String text) {
        TextFragment fragment = new TextFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TEXT, text);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_text, container, false);
        ((TextView) view.findViewById(R.id.text)).setText(getArguments().getString(KEY_TEXT));
        return view;
    }
}

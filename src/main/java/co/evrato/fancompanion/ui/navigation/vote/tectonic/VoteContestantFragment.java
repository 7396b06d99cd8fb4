/*
 * Shows one contestant image that Picasso loads from the URL in the fragment's arguments. When the
 * fragment has a size listener, it also reports the measured size of its clickable layout.
 * newInstance puts the URL in the arguments bundle and onCreate reads it back, while the listener
 * is kept only in a field. onViewCreated starts the image load and registers layoutListener, which
 * runs on every global layout pass until onDestroyView removes it.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import co.evrato.fancompanion.R;
import co.evrato.mercury.tools.UrlTools;
import co.evrato.mercury.views.AspectRatioImageView;

import com.squareup.picasso.Picasso;

public class VoteContestantFragment extends Fragment {
    private String imageUrl;
    private IListenerSizing sizeListener;
    private View clickableView;

    /**
     * Final, so the same instance is added and later removed. It skips zero sizes but does not
     * filter repeats, so one size may be sent on each layout pass.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if(sizeListener != null) {
                if (clickableView.getMeasuredWidth() != 0 && clickableView.getMeasuredHeight() != 0) {
                    sizeListener.onPageSizeChanged(clickableView.getMeasuredWidth(), clickableView.getMeasuredHeight());
                }
            }
        }
    };

    public static VoteContestantFragment newInstance(String imageUrl) {
        return newInstance(imageUrl, null);
    }

    public static VoteContestantFragment newInstance(String imageUrl, IListenerSizing sizeListener) {
        VoteContestantFragment f = new VoteContestantFragment();
        Bundle args = new Bundle();
        args.putString("imageUrl", imageUrl);
        f.setArguments(args);
        // Not put in the bundle, so a fragment rebuilt by the system from saved state has no
        // listener and skips size reporting.
        f.sizeListener = sizeListener;
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the key is absent; the image load is then skipped, as it is for an empty
        // string.
        imageUrl = getArguments().getString("imageUrl", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vote_contestant, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView image = view.findViewById(R.id.item_image);

        if (!TextUtils.isEmpty(imageUrl)) {
            // An AspectRatioImageView gets CENTER_CROP before loading; any other ImageView keeps
            // the scale type set in the layout.
            if (image instanceof AspectRatioImageView) {
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Picasso.with(getContext()).load(UrlTools.fixUrl(imageUrl)).into(image);
            } else {
                Picasso.with(getContext()).load(UrlTools.fixUrl(imageUrl)).into(image);
            }
        }

        if(sizeListener != null) {
            // Set only when a listener exists, so onDestroyView skips removal for fragments that
            // never registered.
            clickableView = view.findViewById(R.id.clickable_layout);
            clickableView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void onDestroyView() {
        // The view is already out of its container here, so its own observer is a new one; the
        // listener was merged into the window's observer, which the decor view still answers.
        if (clickableView != null) {
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            clickableView = null;
        }
        super.onDestroyView();
    }
}

/*
 * Lets onboarding pages hand control to their host activity and look up views of the current
 * layout through a cache that is emptied when that layout is destroyed.
 */
package evvelix.com.unlockloghistory.onboarding;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;

public abstract class BaseOnboardingFragment extends Fragment {


    /**
     * Does nothing when the fragment is detached or its activity does not implement
     * OnboardingListener.
     */
    public final void advance() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof OnboardingListener) {
            ((OnboardingListener) activity).onAdvance();
        }

    }

    private HashMap viewCache;

    public View findViewCached(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View rootView = getView();
            // Before the layout exists nothing is cached, so a later call looks the view up again.
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Otherwise views of a destroyed layout would be returned after the view is recreated.
        clearViewCache();
    }
}

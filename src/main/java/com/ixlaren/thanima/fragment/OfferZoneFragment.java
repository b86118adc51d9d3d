package com.ixlaren.thanima.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * The offer zone page. Its host (HomeActivity) implements the listener below, the same page
 * loading call the other home fragments use.
 */
public class OfferZoneFragment extends Fragment {

    public interface OnFragmentInteractionListener {
        void onLoadPage(int pageId, Bundle bundle);
    }
}

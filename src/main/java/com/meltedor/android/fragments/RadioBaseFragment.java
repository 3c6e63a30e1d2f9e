/*
 * Hosts the radio section: once its view exists and it is visible to the user, it pushes the radio
 * dashboard. It also routes the dashboard's item clicks into the shared playback manager and opens
 * the detail screen. Either onCreateView or setUserVisibleHint can trigger that first push,
 * whichever runs second, and isRendered keeps it from happening twice.
 */
package com.meltedor.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltedor.android.R;
import com.meltedor.android.models.RadioDataBean;
import com.meltedor.android.player.music.MusicPlaybackManager;

import app.event.ClickTracker;

public class RadioBaseFragment extends PushPopBaseFragment {

    /**
     * Gives the dashboard mListener so its item clicks come back here, then sets isRendered so
     * later visibility changes push no second dashboard.
     */
    private void showRadioDashboard() {
        RadioDashboardFragment radioDashboardFragment = new RadioDashboardFragment();
        radioDashboardFragment.setClickListener(mListener);
        pushFragment(RadioDashboardFragment.class.getName(), radioDashboardFragment, false, true, getFragmentChangeListenerInterface(), null, null, false);
        isRendered = true;
    }



    /**
     * For a content click, args[0] must be a RadioDataBean. If its radio id matches the one the
     * playback manager already holds, autoplay is switched off and the stored data kept. Otherwise
     * the new radio is stored with autoplay on. Either way the ad flag is cleared and the detail
     * screen pushed. Other click events do nothing.
     */
    private ClickTracker mListener = (fragmentName, clickEvent, args) -> {
        switch (clickEvent) {
            case CONTENT_CLICK:
                MusicPlaybackManager.getInstance().setAdPlaying(false);
                // With no radio data held yet this test fails, so the first click always stores
                // the clicked radio and enables autoplay.
                if (MusicPlaybackManager.getInstance().getRadioData() != null
                        && MusicPlaybackManager.getInstance().getRadioData().getRadioId().equals(((RadioDataBean) args[0]).getRadioId())) {
                    MusicPlaybackManager.getInstance().setAutoPlay(false);
                } else {
                    MusicPlaybackManager.getInstance().setAutoPlay(true);
                    MusicPlaybackManager.getInstance().setRadioData(((RadioDataBean) args[0]));
                }
                RadioDetailFragment radioDetailFragment = new RadioDetailFragment();
                pushFragment(RadioDetailFragment.class.getName(), radioDetailFragment, true, true, getFragmentChangeListenerInterface(), null, null, false);
                break;
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        isCreated = true;
        // isCreated was set on the line above, so only the visibility hint decides; if the
        // fragment is not yet visible, the push waits for setUserVisibleHint.
        if (getUserVisibleHint() && isCreated) {
            if(!isRendered){
                showRadioDashboard();
            }
        }
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        // Covers becoming visible after the view was made; before onCreateView has set isCreated,
        // nothing is pushed here.
        if(isVisible && isCreated){
            if(!isRendered){
                showRadioDashboard();
            }
        }
    }
}

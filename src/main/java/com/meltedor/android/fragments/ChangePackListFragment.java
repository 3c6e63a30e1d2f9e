/*
 * Fetches the subscription pack list from the server once, then shows it as a vertical list with
 * the user's current pack marked and prices placed by the server's currency-placement flag. The
 * fetched list, placement and current pack id are kept in fields, so a later view creation
 * rebuilds the list from them instead of fetching again. Tapping a row makes that pack the
 * selected one, highlights it in the adapter, scrolls to it and reports the tap to the host. The
 * host reads the outcome through the getters.
 */
package com.meltedor.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.models.PackBean;
import com.meltedor.android.models.PackDataListBean;
import com.meltedor.android.models.PackListBean;
import com.meltedor.android.widgets.ItemSpacingDecoration;

import app.adapters.PackAdapter;
import app.dialogs.AppUtils;
import app.event.ClickEvent;
import app.event.ClickTracker;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import retrofit2.Response;

public class ChangePackListFragment extends BaseFragment {

    /**
     * Null until the first fetch succeeds; initViews uses this to choose between fetching and
     * reusing the cached data.
     */
    private PackListBean packListBean;
    private RecyclerView packList;
    private PackAdapter mPackListAdapter;
    /**
     * Pack id the server reports as current; it is also saved to preferences under "packId".
     */
    private String currentPack;
    private String currencyPlacement;
    private boolean isCurrencyPlacementLeft = false;
    /**
     * Set to the first pack when the list is built, then replaced on each tap; null until the list
     * is built.
     */
    private PackBean selectedPack;

    /**
     * Handed to the adapter, so row taps come back here; PACK_SELECTED is the only event acted on.
     */
    private ClickTracker mListItemButtonsClickListener = new ClickTracker() {
        @Override
        public void logClickEvent(int pos, ClickEvent clickEvent, Object... params) {
            switch (clickEvent) {
                case PACK_SELECTED: {
                    // pos indexes the same list the adapter was built from, so a row position maps
                    // straight to its pack.
                    selectedPack = packListBean.getPacks().get(pos);
                    mPackListAdapter.setSelectedPackId(selectedPack.getPack_id());
                    // Full refresh so the previously selected row is redrawn as unselected as
                    // well.
                    mPackListAdapter.notifyDataSetChanged();
                    packList.scrollToPosition(pos);
                    mFragmentChangeListenerInterface.logEvent(ChangePackListFragment.this.getClass().getName());
                    break;
                }
            }
        }
    };

    /**
     * Builds a new adapter and layout on the current RecyclerView. For the placement flag, " 0 "
     * trims to "0" and gives left, while null, "1" or any other value gives right.
     */
    private void setupPackList(PackListBean packListBean, String currencyPlacement, String subscribedPack) {
        // a placement of "0" puts the currency on the left
        isCurrencyPlacementLeft = currencyPlacement != null && currencyPlacement.trim().equals("0");
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mPackListAdapter = new PackAdapter(getBaseActivity(), packListBean.getPacks(), isCurrencyPlacementLeft, subscribedPack, mListItemButtonsClickListener, packList);
        packList.setLayoutManager(layoutManager);
        packList.setAdapter(mPackListAdapter);
        packList.addItemDecoration(new ItemSpacingDecoration(getBaseActivity()));
        // Defaults the selection to the first pack; an empty pack list makes this get(0) throw
        // IndexOutOfBoundsException.
        selectedPack = packListBean.getPacks().get(0);

    }

    /**
     * Either fetches the pack info asynchronously or, when data is already cached, builds the list
     * at once.
     */
    private void initViews(View v) {
        packList = v.findViewById(R.id.pack_list);
        if (packListBean == null) {
            // Credentials come from preferences; the language id falls back to "1" when none is
            // stored.
            ApiClient.createService(getBaseActivity(), false, false, false)
                    .getPackInfo(4, "get_subscription_pack_info", Preferences.getInstance(getBaseActivity()).getString("appKey"),
                            Preferences.getInstance(getBaseActivity()).getString("userId"),
                            Preferences.getInstance(getBaseActivity()).getString("sessionId"),
                            "1",
                            "0", Preferences.getInstance(getBaseActivity()).getString("langId", "1"),
                            "1").enqueue(new ApiResponseCallback<PackDataListBean>() {
                @Override
                public void onSuccess(Response<PackDataListBean> response) {
                    super.onSuccess(response);
                    // Only the first entry of pack_data is used as the pack list.
                    packListBean = response.body().getPack_data().get(0);
                    currencyPlacement = response.body().getCurrency_placement();
                    currentPack = response.body().getCurrent_pack_id();

                    // Stores the current pack before building the list, so other screens reading
                    // "packId" see the server's value.
                    Preferences.getInstance(getBaseActivity()).putString("packId", currentPack);
                    setupPackList(packListBean, currencyPlacement, currentPack);
                }
            });
        } else {
            setupPackList(packListBean, currencyPlacement, currentPack);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_pack_list, container, false);
        // Transparent background so whatever lies behind this fragment shows through.
        view.setBackgroundColor(AppUtils.getColorCompat(getBaseActivity(), R.color.transparent));
        initViews(view);
        return view;
    }

    public String getCurrentPack() {
        return currentPack;
    }

    /**
     * Null until setupPackList has run.
     */
    public PackBean getSelectedPack() {
        return selectedPack;
    }

    public boolean isCurrencyPlacementLeft() {
        return isCurrencyPlacementLeft;
    }
}

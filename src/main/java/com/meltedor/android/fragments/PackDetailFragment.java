/*
 * Shows the details of a single subscription pack. onCreateView reads the arguments, inflates the
 * layout and calls initViews. When isFreePack is false, initViews renders the pack passed in the
 * arguments right away. Otherwise it first fetches the pack from the server and renders it when
 * the response arrives. renderPack fills the benefits list and the texts, then sets isRendered,
 * and only after that does setUserVisibleHint start showing or hiding the root view. onDestroyView
 * cancels any request still pending.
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
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.adapters.BenefitsAdapter;
import app.dialogs.AppUtils;
import app.event.AnalyticsLogger;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import retrofit2.Response;
import retrofit2.Call;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class PackDetailFragment extends BaseFragment {

    private RecyclerView packBenefits;
    private IntroBookRegularTextView descText;
    private IntroBoldRegularTextView messageText;
    /**
     * Defaults to true, so with no arguments or no "isFreePack" key the pack is fetched from the
     * server.
     */
    private boolean isFreePack = true;
    private PackBean selectedPack;
    private AnalyticsLogger mFragmentChangeListener;
    private View v;
    /**
     * Kept in a field so onDestroyView can cancel it.
     */
    private Call<PackDataListBean> extendFreePackCall;

    private void initViews(View view) {
        packBenefits = (RecyclerView) view.findViewById(R.id.pack_benefits);
        descText = (IntroBookRegularTextView) view.findViewById(R.id.desc_text);
        messageText = (IntroBoldRegularTextView) view.findViewById(R.id.message_text);

        // In the free case selectedPack never comes from the arguments, so renderPack must wait
        // for the network response.
        if (isFreePack) {
            extendFreePackCall = ApiClient.createService(getBaseActivity(), false, false, true)
                    .getPackInfo(4,
                            "get_subscription_pack_info",
                            AppUtils.getAndroidId(getBaseActivity()),
                            Preferences.getInstance(getBaseActivity()).getString("userId"),
                            Preferences.getInstance(getBaseActivity()).getString("sessionId"),
                            "1", "1",
                            Preferences.getInstance(getBaseActivity()).getString("langId", "1"), "0"
                    );
            extendFreePackCall.enqueue(new ApiResponseCallback<PackDataListBean>() {
                @Override
                public void onFailure(Call<PackDataListBean> call, Throwable t) {
                    // A canceled call comes from onDestroyView; returning early avoids navigating
                    // back from a screen whose view is already gone.
                    if (call.isCanceled())
                        return;
                    super.onFailure(call, t);
                    // Without a pack there is nothing to render, so the screen is left.
                    getBaseActivity().onBackPressed();
                }

                @Override
                public void onErrorResponse(Response<PackDataListBean> response) {
                    super.onErrorResponse(response);
                    getBaseActivity().onBackPressed();
                }

                @Override
                public void onSuccess(Response<PackDataListBean> response) {
                    super.onSuccess(response);
                    // Takes the first pack of the first pack-data entry in the response.
                    selectedPack = response.body().getPack_data().get(0).getPacks().get(0);
                    renderPack();
                }
            });
        } else {
            renderPack();
        }

    }

    private void renderPack() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // split takes a regex in which "|" means alternation, so the separator is quoted;
        // "A||B||C" gives [A, B, C], and text without "||" gives a one-item list.
        List<String> benefitsItems = Arrays.asList(selectedPack.getBenefits().split(Pattern.quote("||")));
        BenefitsAdapter benefitsAdapter = new BenefitsAdapter(benefitsItems);

        packBenefits.setLayoutManager(layoutManager);
        packBenefits.setAdapter(benefitsAdapter);
        descText.setText(selectedPack.getConfirmation_text());
        messageText.setText(selectedPack.getFree_pack_msg());
        messageText.setVisibility(View.VISIBLE);

        if (mFragmentChangeListener != null)
            mFragmentChangeListener.logEvent("com.meltedor.android.fragments.PackDetailFragment");
        // Until this flag is set, setUserVisibleHint leaves the root view's visibility alone.
        isRendered = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before inflating so setUserVisibleHint knows the view exists.
        isCreated = true;
        Bundle args = getArguments();
        if (null != args) {
            if(args.containsKey("isFreePack"))
            {
                isFreePack = args.getBoolean("isFreePack");
                // Only the paid path reads the "pack" parcelable; the free path leaves
                // selectedPack null until the response arrives.
                if(!isFreePack)
                {
                    selectedPack = args.getParcelable("pack");
                }
            }
        }
        v = inflater.inflate(R.layout.fragment_subs_pack_detail, container, false);
        v.setBackgroundColor(AppUtils.getColorCompat(getBaseActivity(), R.color.transparent));
        initViews(v);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Still null when the pack came from the arguments, because no request was made.
        if (extendFreePackCall != null)
            extendFreePackCall.cancel();
        super.onDestroyView();
    }

    public void setFragmentChangeListener(AnalyticsLogger mFragmentChangeListener) {
        this.mFragmentChangeListener = mFragmentChangeListener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Both flags must be true because v is null before onCreateView and has no content before
        // renderPack.
        if (isCreated && isRendered) {
            if (isVisibleToUser)
                v.setVisibility(View.VISIBLE);
            else
                v.setVisibility(View.GONE);
        }
    }

    public PackBean getSelectedPack() {
        return selectedPack;
    }
}

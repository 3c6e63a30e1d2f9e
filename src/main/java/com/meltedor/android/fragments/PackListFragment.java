/*
 * Lists subscription packs in a horizontal row and shows the benefits, name and description of the
 * selected pack. It also lets the user enter a promo code through a dialog. If packListBean is
 * null, initViews fetches the list from the server; otherwise it reuses the list it already has.
 * setupPackList finds the voucher pack, builds the adapter with the click tracker and selects the
 * first pack. Each PACK_SELECTED event from the tracker changes selectedPack and redraws the
 * details. A promo code belongs to the voucher pack: choosing any other pack clears the code, and
 * saving a code selects the voucher pack. Callers read the result through the three getters.
 */
package com.meltedor.android.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.models.PackBean;
import com.meltedor.android.models.PackDataListBean;
import com.meltedor.android.models.PackListBean;
import com.meltedor.android.widgets.Button.IntroBookRegularButton;
import com.meltedor.android.widgets.EditText.IntroBookRegularEditText;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.adapters.BenefitsAdapter;
import app.adapters.PackListAdapter;
import app.dialogs.AppUtils;
import app.event.ClickEvent;
import app.event.ClickTracker;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import retrofit2.Response;
import retrofit2.Call;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class PackListFragment extends BaseFragment {

    private RecyclerView packList;
    private RecyclerView packBenefits;
    private IntroBookRegularTextView descText;
    private IntroBoldRegularTextView packText;
    private IntroBoldRegularTextView promoCode;
    /**
     * Index of the first pack whose has_voucher_pack is "1"; it stays 0 when no pack matches.
     */
    private int promoPack = 0;
    private PackListBean packListBean;
    /**
     * Null until the user first sets or clears a code; an empty string means no code.
     */
    private String appliedPromoCode;
    private PackBean selectedPack;
    /**
     * Passed to PackListAdapter, which reports pack taps here together with their list position.
     */
    private ClickTracker mListItemButtonsClickListener = new ClickTracker() {
        @Override
        public void logClickEvent(int pos, ClickEvent eventType, Object... obj) {

            switch (eventType) {
                case PACK_SELECTED:
                    // Moving away from the voucher pack drops the code; with promoPack 2, a tap on
                    // position 0 clears appliedPromoCode and restores the default label.
                    if (pos != promoPack) {
                        appliedPromoCode = "";
                        promoCode.setText(getString(R.string.promo_code_text));
                    }
                    // pos indexes the same list that was handed to the adapter.
                    selectedPack = packListBean.getPacks().get(pos);
                    packList.scrollToPosition(pos);
                    renderSelectedPack();
                    break;
            }
        }
    };
    private boolean isCurrencyPlacementLeft = false;

    private void setupPackList(PackListBean packListBean, String currencyPlacement) {

        for (int i = 0; i < packListBean.getPacks().size(); i++) {

            // The break keeps the first match; a value such as " 1 " also matches because of the
            // trim.
            if (null != packListBean.getPacks().get(i).getHas_voucher_pack() && !packListBean.getPacks().get(i).getHas_voucher_pack().trim().isEmpty() && packListBean.getPacks().get(i).getHas_voucher_pack().trim().equals("1")) {
                promoPack = i;
                break;
            }
        }

        // Only a placement of "0" puts the currency on the left; null or any other value puts it
        // on the right.
        isCurrencyPlacementLeft = (null != currencyPlacement && currencyPlacement.trim().equals("0"));

        LinearLayoutManager packListLayout = new LinearLayoutManager(getBaseActivity());
        packListLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        PackListAdapter packAdapter = new PackListAdapter(getBaseActivity(), packListBean.getPacks(), isCurrencyPlacementLeft , mListItemButtonsClickListener);

        packList.setLayoutManager(packListLayout);
        packList.setAdapter(packAdapter);

        // The first pack is the default selection, so the list must not be empty here.
        selectedPack = packListBean.getPacks().get(0);

        renderSelectedPack();
    }

    private void initViews(View view) {
        packList = (RecyclerView) view.findViewById(R.id.pack_list);
        packBenefits = (RecyclerView) view.findViewById(R.id.pack_benefits);
        descText = (IntroBookRegularTextView) view.findViewById(R.id.desc_text);
        packText = (IntroBoldRegularTextView) view.findViewById(R.id.pack_text);
        promoCode = (IntroBoldRegularTextView) view.findViewById(R.id.promo_code);
        promoCode.setOnClickListener(v -> {
            final Dialog dialog = new Dialog(getBaseActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setContentView(R.layout.dialog_promo);

            CardView statusActionBtn = (CardView) dialog.findViewById(R.id.status_action_card);
            IntroBookRegularEditText voucherCodeEdit = (IntroBookRegularEditText) dialog.findViewById(R.id.voucher_code_edit);
            IntroBookRegularButton statusText = (IntroBookRegularButton) dialog.findViewById(R.id.status_action_btn);
            statusText.setText(getString(R.string.save_text));

            // When the "freeSubscription" preference is "1", the dialog's instructions are
            // replaced by a single message saying the free pack is not available.
            if (null != getBaseActivity() && null != Preferences.getInstance(getBaseActivity()) && null != Preferences.getInstance(getBaseActivity()).getString("freeSubscription") && Preferences.getInstance(getBaseActivity()).getString("freeSubscription").trim().equals("1")) {

                LinearLayout instructionLayout = dialog.findViewById(R.id.instructions);
                instructionLayout.removeAllViews();

                IntroBoldRegularTextView freeText = new IntroBoldRegularTextView(getBaseActivity());
                freeText.setText(getString(R.string.free_pack_not_avail));
                freeText.setPadding(0, getResources().getDimensionPixelSize(R.dimen.dimen_5), 0, 0);
                instructionLayout.addView(freeText);
            }

            // Pre-fills the field with the code already applied, so the dialog reopens in an edit
            // state.
            if (null != appliedPromoCode && !appliedPromoCode.trim().isEmpty()) {
                voucherCodeEdit.setText(appliedPromoCode);
            }

            View removePromoBtn = dialog.findViewById(R.id.remove_action_card);
            // Clears the code and resets the label without changing which pack is selected.
            removePromoBtn.setOnClickListener(v1 -> {
                appliedPromoCode = "";
                promoCode.setText(getString(R.string.promo_code_text));
                dialog.dismiss();
            });

            statusActionBtn.setOnClickListener(v12 -> {
                // The text is stored before it is checked; blank input is reset to "" and only a
                // toast is shown, so the dialog stays open.
                appliedPromoCode = voucherCodeEdit.getText().toString();

                if (appliedPromoCode.trim().isEmpty()) {
                    Toast.makeText(getBaseActivity(), getString(R.string.empty_voucher_text), Toast.LENGTH_SHORT).show();
                    appliedPromoCode = "";
                } else {
                    promoCode.setText(getString(R.string.voucher_edit_text));
                    // Creates a throwaway view holder for the voucher pack, binds it and clicks
                    // its item view, so the click handling set up by bindViewHolder runs as if
                    // that pack had been tapped. If that reports PACK_SELECTED, pos equals
                    // promoPack and the code just saved is kept.
                    RecyclerView.ViewHolder promoHolder = packList.getAdapter().createViewHolder(packList, packList.getAdapter().getItemViewType(promoPack));
                    packList.getAdapter().bindViewHolder(promoHolder, promoPack);
                    promoHolder.itemView.performClick();
                    dialog.dismiss();
                }
            });
            dialog.show();
        });

        // Null on the first creation; when the view is rebuilt and the list is still held, the
        // request is skipped and the currency placement is passed as "0", i.e. left.
        if (packListBean == null) {
            Call<PackDataListBean> packListCall = ApiClient.createService(getBaseActivity(), false, false, false)
                    .getPackInfo(4,
                            "get_subscription_pack_info",
                            Preferences.getInstance(getBaseActivity()).getString("appKey"),
                            Preferences.getInstance(getBaseActivity()).getString("userId"),
                            Preferences.getInstance(getBaseActivity()).getString("sessionId"),
                            "1", "0",
                            Preferences.getInstance(getBaseActivity()).getString("langId", "1"), "0"
                    );
            packListCall.enqueue(new ApiResponseCallback<PackDataListBean>() {
                @Override
                public void onSuccess(Response<PackDataListBean> response) {
                    super.onSuccess(response);

                    // Uses the first pack-data entry; the currency placement comes from the top
                    // level of the response.
                    packListBean = response.body().getPack_data().get(0);

                    setupPackList(packListBean, response.body().getCurrency_placement());

                }
            });
        } else setupPackList(packListBean, "0");

    }

    /**
     * Rebuilds the benefits adapter and the texts from selectedPack; it is called after the
     * initial setup and after every pack selection.
     */
    private void renderSelectedPack() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Same quoted "||" split as the detail screen: "A||B" gives two benefit rows.
        List<String> benefitsItems = Arrays.asList(selectedPack.getBenefits().split(Pattern.quote("||")));
        BenefitsAdapter benefitsAdapter = new BenefitsAdapter(benefitsItems);

        packBenefits.setLayoutManager(layoutManager);
        packBenefits.setAdapter(benefitsAdapter);
        packText.setText(selectedPack.getPack_name());
        descText.setText(selectedPack.getConfirmation_text());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_subs_pack_list, container, false);
        v.setBackgroundColor(AppUtils.getColorCompat(getBaseActivity(), R.color.transparent));
        initViews(v);
        return v;
    }

    public String getAppliedPromoCode() {
        return appliedPromoCode;
    }

    public PackBean getSelectedPack() {
        return selectedPack;
    }

    /**
     * Reflects the placement from the latest setupPackList call, which is "0" (left) when the
     * stored list was reused.
     */
    public boolean isCurrencyPlacementLeft() {
        return isCurrencyPlacementLeft;
    }
}

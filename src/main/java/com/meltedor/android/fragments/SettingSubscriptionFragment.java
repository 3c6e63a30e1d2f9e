/*
 * Shows the user's current pack subscription and lets them subscribe or unsubscribe.
 * loadSubscriptionStatus fetches the subscription from the API, caches the pack fields and a
 * status code in Preferences, and fills the labels. updateUnsubscribeButton then picks the
 * subscribe or unsubscribe panel from that cached status. Unsubscribing runs a confirm dialog,
 * then SubscriptionService.startSubscription, whose events reach mSubscriptionListener and lead to
 * the unsubscribe API call, a local clear or a delayed mark, each followed by a reload.
 * Subscribing opens SubscriptionActivity and reloads when it returns RESULT_OK. The cached
 * "subscriptionStatus" is the shared state: 1 and 6 show as active, 3 as suspended, 4 as in
 * process and 5 as inactive.
 */
package com.meltedor.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.meltedor.android.R;
import com.meltedor.android.activities.SubscriptionActivity;
import com.meltedor.android.models.SubscriptionBean;
import com.meltedor.android.models.SubscriptionStatusBean;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.event.SubscriptionTracker;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.network.SubscriptionService;
import app.prefs.Preferences;
import app.dialogs.AppUtils;

import retrofit2.Response;

public class SettingSubscriptionFragment extends BaseFragment {

    private IntroBoldRegularTextView packName;//the name of the pack
    private IntroBookRegularTextView activationVal, validityVal, statusVal;//The details of the current subscription
    /**
     * Kept as a field because updateUnsubscribeButton and the network callbacks look up buttons in
     * it after onCreateView has returned.
     */
    private View view;

    //A listener to listen the unsubscription process
    private SubscriptionTracker mSubscriptionListener = (clickEvent, clickedView, extra) -> {
        // Events not listed here are ignored.
        switch (clickEvent){
            case INITIATE_UNSUBSCRIPTION://Tell the api that the user is unsubscribing
                initiateUnsubscription();
                break;
            case UNSUBSCRIPTION_SUCCESSFUL://Clear the unsubscribed data and update the UI
                clearSubscriptionData();
                break;
            case UNSUBSCRIPTION_DELAYED://Mark the unsubscription as delayed in cache and update the UI
                onUnsubscriptionDelayed();
                break;
        }

    };

    /**
     * Initialize views
     * @param view, the container view that holds all the views
     */
    private void initViews(View view) {
        // Runs first, from the cached status, so the right panel shows before the network reply
        // arrives. It reads the view field, which onCreateView sets before calling initViews.
        updateUnsubscribeButton();

        packName = (IntroBoldRegularTextView) view.findViewById(R.id.pack_name);
        activationVal = (IntroBookRegularTextView) view.findViewById(R.id.activation_date_val);
        validityVal = (IntroBookRegularTextView) view.findViewById(R.id.validity_val);
        statusVal = (IntroBookRegularTextView) view.findViewById(R.id.status_val);

        view.findViewById(R.id.subscribe_btn).setOnClickListener(v -> {

            Intent intent = new Intent(getBaseActivity(), SubscriptionActivity.class);
            intent.putExtra("isFromApp", true);
            // The reply comes back to onActivityResult, which reloads the status only for this
            // request code and RESULT_OK.
            startActivityForResult(intent, SUBSCRIPTION_REQUEST);
        });

        view.findViewById(R.id.unsubscribe_btn).setOnClickListener(v ->

                //Show a dialog asking whether to unsubscribe from the pack
                AppUtils.showConfirmDialog(getBaseActivity(), getString(R.string.unsub_alert_msg), (which, clickEvent, extras) -> {

            // Only the OK click starts the unsubscription; any other dialog event does nothing.
            switch (clickEvent){

                case ALERT_OK_CLICK:
                    unsubscribe();
                    break;

            }

        }));

        // Runs after the buttons are wired, so the labels and panels refresh when the reply
        // arrives.
        loadSubscriptionStatus();


    }


    /**
     * Starts the unsubscription from the current pack
     */
    private void unsubscribe(){
        // Passes the cached pack id and purchase type; progress is reported back through
        // mSubscriptionListener.
        SubscriptionService.startSubscription(getBaseActivity(), "2", 6,
                "1", Preferences.getInstance(getBaseActivity()).getString("packId"),
                Preferences.getInstance(getBaseActivity()).getString("packPurchaseType"),
                0, false, mSubscriptionListener);
    }

    /**
     * Called if the unsubscription is delayed
     */
    private void onUnsubscriptionDelayed(){
        // Status "6" makes updateUnsubscribeButton keep the unsubscription panel but disable and
        // grey out the button. The reload then replaces this with the server's own status if it
        // returns a pack.
        Preferences.getInstance(getBaseActivity()).putString("subscriptionStatus", "6");
        loadSubscriptionStatus();
    }

    /**
     * Sets the subscription data to default when the user has successfully unsubscribed
     */
    private void clearSubscriptionData() {
        // Emptying the pack fields and setting status "5" makes updateUnsubscribeButton show the
        // subscribe panel. The reload that follows overwrites these values if the server still
        // reports a pack.
        Preferences.getInstance(getBaseActivity()).putString("packName", "");
        Preferences.getInstance(getBaseActivity()).putString("packId", "");
        Preferences.getInstance(getBaseActivity()).putString("packPurchaseType", "");
        Preferences.getInstance(getBaseActivity()).putString("packType", "");
        Preferences.getInstance(getBaseActivity()).putString("subscriptionStatus", "5");
        loadSubscriptionStatus();
    }

    /**
     * Tells the api that the user is unsubscribing
     */
    private void initiateUnsubscription() {
        // Sends the cached credentials, pack type and pack id to the unsubscribe endpoint.
        ApiClient.getService(getBaseActivity(), false, false, true).unsubscribe(43, "unsubscribe",
                Preferences.getInstance(getBaseActivity()).getString("appKey"),
                Preferences.getInstance(getBaseActivity()).getString("userId"),
                Preferences.getInstance(getBaseActivity()).getString("sessionId"),
                Preferences.getInstance(getBaseActivity()).getString("langId"),
                Preferences.getInstance(getBaseActivity()).getString("packType"),
                Preferences.getInstance(getBaseActivity()).getString("packId"),
                Preferences.getInstance(getBaseActivity()).getString("msisdn"),
                "1")
                .enqueue(new ApiResponseCallback<SubscriptionBean>(){
                    @Override
                    public void onSuccess(Response<SubscriptionBean> response) {
                        super.onSuccess(response);

                        SubscriptionBean subscriptionBean = response.body();

                        // The null check guards the equals calls. "4" hands off to
                        // checkSubscriptionStatus, which reports through mSubscriptionListener,
                        // and "1" clears the local data at once. Any other value shows the
                        // server's response message.
                        if(subscriptionBean.getSubscription_status() != null && subscriptionBean.getSubscription_status().equals("4")){

                            SubscriptionService.checkSubscriptionStatus(getBaseActivity(), "2",
                                    Preferences.getInstance(getBaseActivity()).getString("packType"),
                                    Preferences.getInstance(getBaseActivity()).getString("packId"),
                                    Preferences.getInstance(getBaseActivity()).getString("packPurchaseType"),
                                    mSubscriptionListener);

                        }else if(subscriptionBean.getSubscription_status() != null &&  subscriptionBean.getSubscription_status().equals("1")){

                            clearSubscriptionData();

                        }else {

                            Toast.makeText(getBaseActivity(), subscriptionBean.getRespMsg(), Toast.LENGTH_LONG).show();
                        }

                    }
                });
    }

    /**
     *  Loads the status of the subscription
     */
    private void loadSubscriptionStatus(){

        // Unlike the other calls here, langId falls back to "1" when nothing is cached.
        ApiClient.getService(getBaseActivity(), false, false, true).getUserSubscription(48, "get_user_subscription",
                Preferences.getInstance(getBaseActivity()).getString("appKey"),
                Preferences.getInstance(getBaseActivity()).getString("userId"),
                "1",
                Preferences.getInstance(getBaseActivity()).getString("sessionId"),
                Preferences.getInstance(getBaseActivity()).getString("langId", "1"))
                .enqueue(new ApiResponseCallback<SubscriptionStatusBean>(){
                    @Override
                    public void onSuccess(Response<SubscriptionStatusBean> response) {
                        super.onSuccess(response);

                        // Only the first entry of subscriber_arr is used; a null or empty array
                        // counts as no subscription.
                        if(response.body().getSubscriber_arr() != null && !response.body().getSubscriber_arr().isEmpty()){

                            //Cache the subscribed pack in the preferences
                            Preferences.getInstance(getBaseActivity()).putString("packPurchaseType", response.body().getSubscriber_arr().get(0).getPack_purchase_type());
                            Preferences.getInstance(getBaseActivity()).putString("packType", response.body().getSubscriber_arr().get(0).getPack_type());
                            Preferences.getInstance(getBaseActivity()).putString("packId", response.body().getSubscriber_arr().get(0).getPack_id());
                            Preferences.getInstance(getBaseActivity()).putString("packName", response.body().getSubscriber_arr().get(0).getPack_name());
                            // The cache is written before the activity check below, so it is
                            // updated even after the screen is left.
                            Preferences.getInstance(getBaseActivity()).putString("subscriptionStatus", response.body().getSubscriber_arr().get(0).getStatus());
                            // After the screen was left only the cache is kept up to date.
                            if (getBaseActivity() == null) return;

                            //Update the UI
                            packName.setText(response.body().getSubscriber_arr().get(0).getPack_name());
                            activationVal.setText(response.body().getSubscriber_arr().get(0).getActivation_date());
                            validityVal.setText(response.body().getSubscriber_arr().get(0).getExpiry_date());

                            // The status is read back from the cache just written. A code matching
                            // no case leaves the earlier status text in place.
                            switch (Preferences.getInstance(getBaseActivity()).getString("subscriptionStatus")){

                                case "1":
                                case "6":
                                    statusVal.setText(SettingSubscriptionFragment.this.getString(R.string.active_text));
                                    break;

                                case "3":
                                    statusVal.setText(SettingSubscriptionFragment.this.getString(R.string.suspended_text));
                                    // A suspended pack hides the unsubscribe button, although
                                    // updateUnsubscribeButton still shows the unsubscription panel
                                    // for "3".
                                    view.findViewById(R.id.unsubscribe_btn).setVisibility(View.GONE);
                                    break;

                                case "5":
                                    statusVal.setText(SettingSubscriptionFragment.this.getString(R.string.inactive_text));
                                    break;

                                case "4":
                                    statusVal.setText(SettingSubscriptionFragment.this.getString(R.string.in_process_text));
                                    break;
                            }



                        }else {//The user is inactive so sets to default if there was something there
                            // Same defaults as clearSubscriptionData, but without a further
                            // reload, which would request the same empty result again.
                            Preferences.getInstance(getBaseActivity()).putString("packPurchaseType", "");
                            Preferences.getInstance(getBaseActivity()).putString("packType", "");
                            Preferences.getInstance(getBaseActivity()).putString("packId", "");
                            Preferences.getInstance(getBaseActivity()).putString("packName", "");
                            Preferences.getInstance(getBaseActivity()).putString("subscriptionStatus", "5");//inactive

                        }

                        //Checks if to enable or disable the unsubscribe button according to the result
                        if (getBaseActivity() != null) updateUnsubscribeButton();
                    }
                });
    }

    /**
     * Checks if to enable or disable the unsubscribe button according to the result
     */
    private void updateUnsubscribeButton() {

        // Statuses 1, 6 and 3 show the unsubscription panel; anything else, such as 4 or 5, shows
        // the subscribe panel. For example, after clearSubscriptionData stores "5", the subscribe
        // panel appears.
        if(Preferences.getInstance(getBaseActivity()).getString("subscriptionStatus").equals("1") || Preferences.getInstance(getBaseActivity()).getString("subscriptionStatus").equals("6") || Preferences.getInstance(getBaseActivity()).getString("subscriptionStatus").equals("3")){
            view.findViewById(R.id.unsubscription_relative).setVisibility(View.VISIBLE);
            view.findViewById(R.id.subscription_relative).setVisibility(View.GONE);

        }else {
            view.findViewById(R.id.unsubscription_relative).setVisibility(View.GONE);
            view.findViewById(R.id.subscription_relative).setVisibility(View.VISIBLE);
        }


        // The else branch makes the button clickable again, so a later change away from "6"
        // restores it.
        if(Preferences.getInstance(getBaseActivity()).getString("subscriptionStatus").equals("6")){//the user has delayed unsubscription so disable the button
            view.findViewById(R.id.unsubscribe_btn).setClickable(false);
            ((IntroBoldRegularTextView)view.findViewById(R.id.unsubscribe_btn)).setTextColor(AppUtils.getColorCompat(getBaseActivity(), R.color.disabled_gray));
        }else{
            view.findViewById(R.id.unsubscribe_btn).setClickable(true);
            ((IntroBoldRegularTextView)view.findViewById(R.id.unsubscribe_btn)).setTextColor(AppUtils.getColorCompat(getBaseActivity(), R.color.bullet_gray));

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        isCreated = true;

        // Stored in the field before initViews, because updateUnsubscribeButton reads the field.
        view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_setting_subscription, container, false);

        initViews(view);

        return view;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super is still called for every result, including ones this fragment ignores.
        if(requestCode == SUBSCRIPTION_REQUEST && resultCode == Activity.RESULT_OK){
            loadSubscriptionStatus();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Drives the pack subscription screen. It opens either a pack list or a single pack detail page,
 * depending on the stored free-subscription flag. The one action button acts as subscribe, renew,
 * continue or retry, depending on which page is current. Progress arrives as paymentCallback
 * events and as the tagged airtime response in subscriptionCallback. Both end in one of three
 * show*Status methods, which store a status code in Preferences, swap in the status header and
 * footer, and push a PaymentStatusFragment. navigationListener then reads that stored code to set
 * the headings, button text and icon, and pack ids saved on success are reused by renewal and
 * unsubscribe requests.
 */
package com.meltedor.android.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.meltedor.android.R;
import com.meltedor.android.fragments.BaseFragment;
import com.meltedor.android.fragments.PackDetailFragment;
import com.meltedor.android.fragments.PackListFragment;
import com.meltedor.android.fragments.PaymentStatusFragment;
import com.meltedor.android.models.SubscriptionBean;
import com.meltedor.android.widgets.Button.IntroBookRegularButton;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.event.AnalyticsLogger;
import app.event.SubscriptionEvent;
import app.event.SubscriptionTracker;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.network.SubscriptionService;
import app.prefs.Preferences;
import app.dialogs.AppUtils;

import retrofit2.Response;

/**
 * The screen swaps between two header/footer pairs: header and footer around the pack pages, and
 * statusHeader and statusFooter around the payment result, all wrapped around the one
 * fragmentFrame.
 */
public class SubscriptionActivity extends FragmentNavActivity {
    private IntroBookRegularButton actionButton;
    private IntroBookRegularButton statusActionButton;
    private IntroBoldRegularTextView headText, statusHeadText;
    private IntroBookRegularTextView subHeadText, statusSubHeadText;
    private IntroBookRegularTextView skipButton;
    private View header, statusHeader;
    private View footer, statusFooter;
    private RelativeLayout parentLayout;
    private FrameLayout fragmentFrame;
    /**
     * isSubscribed starts false and is set true only when the status page is drawn for stored
     * status "1" or "6"; it decides the result code sent back to the caller. isFromApp comes from
     * the launching intent. isFreePack picks which fragment supplies pack details in the callbacks
     * below.
     */
    private boolean isSubscribed = false, isFromApp, isFreePack;
    private ImageView statusImage;
    /**
     * At most one of these is created in initViews, and the other stays null until the action
     * button creates a pack list from the detail page. Code below that reads packListFragment on
     * the free-pack path relies on that step having run.
     */
    private PackListFragment packListFragment;
    private PackDetailFragment packDetailFragment;

    /**
     * The skip button leaves the flow through AppUtils.finishWithResult, passing isFromApp and a
     * fixed 0.
     */
    private View.OnClickListener navigateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppUtils.finishWithResult(isFromApp, 0, context);
        }
    };

    /**
     * Shared by actionCard and statusCard. It branches on currentTitle, which holds the class name
     * of the page now shown, so the same press subscribes, advances or closes depending on the
     * page.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (currentTitle) {
                case "com.meltedor.android.fragments.PackListFragment":
                    // Java binds && tighter than ||, so this reads (status not "1" and not "6") or
                    // packType not "1". Status "1" with packType "1" gives false || false, so the
                    // pack is renewed. Status "5" gives true, so a new subscription starts. Status
                    // "1" with packType "2" gives false || true, which also subscribes.
                    if (!Preferences.getInstance(context).getString("subscriptionStatus").equals("1")
                            && !Preferences.getInstance(context).getString("subscriptionStatus").equals("6")
                            || !Preferences.getInstance(context).getString("packType").equals("1")) {
                        requestSubscription();
                    } else {
                        requestRenewal();
                    }
                    break;
                case "com.meltedor.android.fragments.PackDetailFragment":
                    // From the free pack detail page the button moves on to the full pack list,
                    // which becomes the fragment later subscription calls read the selected pack
                    // from.
                    packListFragment = new PackListFragment();
                    showFragment(packListFragment.getClass().getName(), packListFragment, true, true, navigationListener);
                    packDetailFragment.setUserVisibleHint(false);
                    break;
                case "com.meltedor.android.fragments.PaymentStatusFragment":
                    // Stored status "5" is the failure case, so the button retries with the same
                    // arguments as requestSubscription. Unlike that method, this call neither
                    // checks for a selected pack nor updates packName.
                    if (Preferences.getInstance(context).getString("subscriptionStatus").equals("5")) {
                        SubscriptionService.startSubscription(context, "1", 6, packListFragment.getSelectedPack().getPack_type(), packListFragment
                                .getSelectedPack().getPack_id(), packListFragment.getSelectedPack().getPack_purchase_type(), 0, false, paymentCallback);
                    } else {
                        // For any other status the screen closes. A caller inside the app gets
                        // RESULT_OK only when the status page showed a subscribed state.
                        if (isFromApp) {
                            if (isSubscribed) {
                                setResult(Activity.RESULT_OK);
                            } else {
                                setResult(Activity.RESULT_CANCELED);
                            }
                        } else {
                            Intent intent = new Intent(context, HomeActivity.class);
                            // Forward a pending notification to the home screen
                            if (AppUtils.getNotification() != null && AppUtils.getNotification().getA_id() != null && !AppUtils.getNotification
                                    ().getA_id().trim().isEmpty()) {
                                // Only null and blank ids are filtered out; a non-numeric action
                                // id is logged and nothing is forwarded.
                                AppUtils.putNotificationExtras(intent, context);
                            }
                            // The pending notification is cleared whether or not it was forwarded,
                            // so it cannot be delivered a second time.
                            AppUtils.setNotification(null);
                            startActivity(intent);

                        }
                        // Reached on both the in-app and the home-screen branch.
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * Receives page names from showFragment, and the detail page's change listener, as the
     * fragment class name in event, then restyles the surrounding chrome to match. Names that
     * match no case are ignored.
     */
    private AnalyticsLogger navigationListener = new AnalyticsLogger() {
        @Override
        public void logEvent(String event, Object... objects) {
            switch (event) {
                case "com.meltedor.android.fragments.PackListFragment":
                    // The pack list shows no headings, a plain "subscribe" button without an icon,
                    // and the skip option.
                    headText.setVisibility(View.GONE);
                    subHeadText.setVisibility(View.GONE);
                    actionButton.setText(getString(R.string.subscribe_text));
                    actionButton.setCompoundDrawables(null, null, null, null);
                    skipButton.setVisibility(View.VISIBLE);
                    break;
                case "com.meltedor.android.fragments.PackDetailFragment":
                    AppUtils.animateTextChange(getString(R.string.congratulations_head), headText);
                    // The banner comes from the detail page's selected pack. When there is no
                    // fragment or no selection, the sub-heading is animated to an empty string
                    // rather than left showing old text.
                    if (packDetailFragment != null && packDetailFragment.getSelectedPack() != null) {
                        AppUtils.animateTextChange(packDetailFragment.getSelectedPack().getBanner_msg(), subHeadText);
                    } else {
                        AppUtils.animateTextChange("", subHeadText);
                    }
                    skipButton.setVisibility(View.GONE);
                    headText.setVisibility(View.VISIBLE);
                    subHeadText.setVisibility(View.VISIBLE);
                    actionButton.setText(getString(R.string.continue_btn_text));
                    actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_continue_arrow, 0);
                    break;
                case "com.meltedor.android.fragments.PaymentStatusFragment":
                    // Status "5": failed, "1"/"6": subscribed, "4": in process
                    switch (Preferences.getInstance(context).getString("subscriptionStatus")) {
                        case "5":
                            if (isFreePack) {
                                AppUtils.animateTextChange(getString(R.string.free_pack_low_balance_head), statusHeadText);
                                AppUtils.animateTextChange(getString(R.string.free_pack_failure_sub_head), statusSubHeadText);
                            } else {
                                AppUtils.animateTextChange(getString(R.string.low_balance_head), statusHeadText);
                                AppUtils.animateTextChange(getString(R.string.failure_sub_head), statusSubHeadText);
                            }
                            statusActionButton.setText(getString(R.string.retry_btn_text));
                            statusActionButton.setCompoundDrawables(null, null, null, null);
                            statusImage.setVisibility(View.VISIBLE);
                            statusImage.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_error));
                            break;
                        case "1":
                        case "6":
                            // This flag is what the action button later uses to return RESULT_OK
                            // to an in-app caller.
                            isSubscribed = true;
                            String headLine = "";
                            AppUtils.animateTextChange(getString(R.string.congratulations_head), statusHeadText);
                            if (isFreePack) {
                                headLine = getString(R.string.free_pack_success_sub_head);
                            } else {
                                headLine = getString(R.string.success_sub_head);
                            }
                            AppUtils.animateTextChange(headLine, statusSubHeadText);
                            statusActionButton.setText(getString(R.string.lets_go_btn_text));
                            statusActionButton.setCompoundDrawables(null, null, null, null);
                            statusImage.setVisibility(View.VISIBLE);
                            statusImage.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_success));
                            break;
                        case "4":
                            AppUtils.animateTextChange(getString(R.string.in_process_head), statusHeadText);
                            if (isFreePack) {
                                AppUtils.animateTextChange(getString(R.string.free_pack_in_process_sub_head), statusSubHeadText);
                            } else {
                                AppUtils.animateTextChange(getString(R.string.in_process_sub_head), statusSubHeadText);
                            }
                            statusActionButton.setText(getString(R.string.lets_go_btn_text));
                            statusActionButton.setCompoundDrawables(null, null, null, null);
                            statusImage.setVisibility(View.VISIBLE);
                            // The in-process state reuses the success icon and the "let's go"
                            // button, differing from success only in its texts.
                            statusImage.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.ic_success));
                            break;
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        // packName is reset to the "no pack" text on every launch and is overwritten only once a
        // pack is chosen or subscribed.
        Preferences.getInstance(context).putString("packName", getString(R.string.no_pack_text));
        isFromApp = getIntent().getBooleanExtra("isFromApp", false);
        // initViews must run after setContentView, since it looks up every view from the inflated
        // layout.
        initViews();
    }

    private void initViews() {
        parentLayout = (RelativeLayout) findViewById(R.id.parent_relative);
        CardView actionCard = (CardView) findViewById(R.id.action_card), statusCard = (CardView) findViewById(R.id.status_action_card);
        actionButton = (IntroBookRegularButton) findViewById(R.id.action_btn);
        statusActionButton = (IntroBookRegularButton) findViewById(R.id.status_action_btn);
        skipButton = (IntroBookRegularTextView) findViewById(R.id.skip_btn);
        headText = (IntroBoldRegularTextView) findViewById(R.id.head_text);
        statusHeadText = (IntroBoldRegularTextView) findViewById(R.id.status_head_text);
        subHeadText = (IntroBookRegularTextView) findViewById(R.id.sub_head_text);
        statusSubHeadText = (IntroBookRegularTextView) findViewById(R.id.status_sub_head_text);
        header = findViewById(R.id.header);
        statusHeader = findViewById(R.id.status_header);
        footer = findViewById(R.id.footer);
        statusFooter = findViewById(R.id.status_footer);
        fragmentFrame = (FrameLayout) findViewById(R.id.fragment_frame);
        statusImage = (ImageView) findViewById(R.id.status_image);

        // The first page depends on freeSubscription. The stored value is trimmed first, so " 0 "
        // counts as "0" and opens the pack list on the paid path. A missing value, or anything
        // else, opens the pack detail page as a free pack.
        BaseFragment fragment = null;
        if (context != null && Preferences.getInstance(context) != null && Preferences.getInstance(context).getString("freeSubscription") !=
                null && Preferences.getInstance(context).getString("freeSubscription").trim().equals("0")) {
            packListFragment = new PackListFragment();
            fragment = packListFragment;
            isFreePack = false;
        } else {
            packDetailFragment = new PackDetailFragment();
            fragment = packDetailFragment;
            // Only the detail page gets navigationListener as its change listener, so it can
            // report page changes back to this activity.
            packDetailFragment.setFragmentChangeListener(navigationListener);
            isFreePack = true;
        }

        // The first page is shown with false as its third argument, while later pages use true.
        // The status pages also pass false as their fourth argument.
        showFragment(fragment.getClass().getName(), fragment, false, true, navigationListener);

        actionCard.setOnClickListener(actionClickListener);
        statusCard.setOnClickListener(actionClickListener);
        skipButton.setOnClickListener(navigateClickListener);
    }

    /**
     * Handles the airtime payment response started by initiateSubscription. Status "4" hands over
     * to a status check, status "1" shows success at once, and anything else shows the server's
     * message in a toast.
     */
    private ApiResponseCallback subscriptionCallback = new ApiResponseCallback() {
        @Override
        public void onSuccess(Response response) {
            super.onSuccess(response);
            // Only handle the order request tagged 7
            if (Integer.parseInt(response.raw().request().header("header_tag")) == 7) {
                SubscriptionBean body = (SubscriptionBean) response.body();
                if (body.getSubscription_status() != null && body.getSubscription_status().equals("4")) {
                    // Progress is dismissed only on this branch, before the status check takes
                    // over.
                    AppUtils.dismissProgress();
                    SubscriptionService.checkSubscriptionStatus(SubscriptionActivity.this.context, "1", packListFragment.getSelectedPack().getPack_type(),
                            packListFragment.getSelectedPack().getPack_id(), packListFragment.getSelectedPack().getPack_purchase_type(),
                            paymentCallback);
                } else if (body.getSubscription_status() != null && body.getSubscription_status().equals("1")) {
                    // The price and validity come from the response body, while the currency and
                    // confirmation text come from whichever fragment holds the selected pack.
                    String price = "", currency = "", validity = "", bannerMessage = "";
                    if (!isFreePack) {
                        price = body.getPrice();
                        currency = packListFragment.getSelectedPack().getCurrency_display_code();
                        validity = getString(R.string.validity_prefix, body.getValidity());
                        bannerMessage = packListFragment.getSelectedPack().getConfirmation_text();
                    } else {
                        price = body.getPrice();
                        currency = packDetailFragment.getSelectedPack().getCurrency_display_code();
                        validity = getString(R.string.validity_prefix, body.getValidity());
                        bannerMessage = packDetailFragment.getSelectedPack().getConfirmation_text();
                    }
                    showSubscribedStatus(price, currency, validity, bannerMessage);
                } else {
                    Toast.makeText(SubscriptionActivity.this.context, body.getRespMsg(), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onErrorResponse(Response response) {
            // Errors get only the base class handling; the screen itself does not change.
            super.onErrorResponse(response);
        }
    };

    /**
     * Renewal uses the pack id and purchase type saved by showSubscribedStatus, not the pack
     * selected on screen, with a fixed "1" as the pack type.
     */
    private void requestRenewal() {
        SubscriptionService.startSubscription(context, "2", 6, "1", Preferences.getInstance(context).getString("packId"), Preferences
                .getInstance(context).getString("packPurchaseType"), 0, false, paymentCallback);
    }

    /**
     * A promo code that is not blank clears isFreePack. From then on, the payment callbacks read
     * price, currency and confirmation text from the pack list.
     */
    private void initiateSubscription() {
        if (packListFragment.getAppliedPromoCode() != null && !packListFragment.getAppliedPromoCode().trim().isEmpty()) {
            isFreePack = false;
        }

        // The request tag 7 and subscriptionCallback are what let the response filter in
        // subscriptionCallback recognise this call.
        AppUtils.payWithAirtime(context, packListFragment.getSelectedPack().getPack_type(), packListFragment.getSelectedPack().getPack_id(),
                packListFragment.getSelectedPack().getPrice(), packListFragment.getAppliedPromoCode(), 7, subscriptionCallback);
    }

    /**
     * Nothing happens without a pack list and a selected pack. Otherwise the pack name is saved
     * first and the subscription flow starts, and it reports back through paymentCallback.
     */
    private void requestSubscription() {
        if (packListFragment != null && packListFragment.getSelectedPack() != null) {
            Preferences.getInstance(context).putString("packName", packListFragment.getSelectedPack().getPack_name());
            SubscriptionService.startSubscription(context, "1", 6, packListFragment.getSelectedPack().getPack_type(), packListFragment
                    .getSelectedPack().getPack_id(), packListFragment.getSelectedPack().getPack_purchase_type(), 0, false, paymentCallback);
        }
    }

    /**
     * Wipes the saved pack identifiers and stores status "5", then tries a fresh subscription.
     * That call has no effect unless the pack list holds a selected pack.
     */
    private void clearSubscriptionData() {
        Preferences.getInstance(context).putString("packId", "");
        Preferences.getInstance(context).putString("packPurchaseType", "");
        Preferences.getInstance(context).putString("packName", "");
        Preferences.getInstance(context).putString("packType", "");
        Preferences.getInstance(context).putString("subscriptionStatus", "5");
        requestSubscription();
    }

    /**
     * Sends the unsubscribe call using the session and pack values held in Preferences, with
     * request id 43. A "4" reply polls the status through paymentCallback, a "1" reply clears the
     * saved pack data, and any other reply shows the server's message.
     */
    private void requestUnsubscribe() {
        ApiClient.createService(context, false, false, true).unsubscribe(43, "unsubscribe", Preferences.getInstance(context).getString("appKey"),
                Preferences.getInstance(context).getString("userId"), Preferences.getInstance(context).getString("sessionId"),
                Preferences.getInstance(context).getString("langId"), Preferences.getInstance(context).getString("packType"),
                Preferences.getInstance(context).getString("packId"), Preferences.getInstance(context).getString("msisdn"), "1")
                .enqueue(new ApiResponseCallback<SubscriptionBean>() {
            @Override
            public void onSuccess(Response<SubscriptionBean> response) {
                super.onSuccess(response);
                SubscriptionBean body = response.body();
                if (body.getSubscription_status() != null && body.getSubscription_status().equals("4")) {
                    // The status check passes "2" where the subscription path passes "1", and it
                    // uses the stored pack values rather than a fragment selection.
                    SubscriptionService.checkSubscriptionStatus(SubscriptionActivity.this.context, "2",
                            Preferences.getInstance(SubscriptionActivity.this.context).getString("packType"),
                            Preferences.getInstance(SubscriptionActivity.this.context).getString("packId"),
                            Preferences.getInstance(SubscriptionActivity.this.context).getString("packPurchaseType"), paymentCallback);
                } else if (body.getSubscription_status() != null && body.getSubscription_status().equals("1")) {
                    clearSubscriptionData();
                } else {
                    Toast.makeText(SubscriptionActivity.this.context, body.getRespMsg(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Handles the steps and results of the subscription payment flow
     **/
    private SubscriptionTracker paymentCallback = new SubscriptionTracker() {
        // The object array is read by position. For a successful subscription, index 1 is the
        // price and index 2 is the validity passed into the validity_prefix string. Index 0 is not
        // read here.
        @Override
        public void onSubscriptionEvent(SubscriptionEvent event, String message, Object... objects) {
            String price = "", currency = "", validity = "", bannerMessage = "";
            switch (event) {
                case INITIATE_SUBSCRIPTION:
                    // Starting a subscription goes through airtime payment, whose reply is handled
                    // by subscriptionCallback, not by this tracker.
                    initiateSubscription();
                    break;
                case SUBSCRIPTION_SUCCESSFUL:
                    if (!isFreePack) {
                        price = (String) objects[1];
                        currency = packListFragment.getSelectedPack().getCurrency_display_code();
                        validity = getString(R.string.validity_prefix, (String) objects[2]);
                        bannerMessage = packListFragment.getSelectedPack().getConfirmation_text();
                    } else {
                        price = (String) objects[1];
                        currency = packDetailFragment.getSelectedPack().getCurrency_display_code();
                        validity = getString(R.string.validity_prefix, (String) objects[2]);
                        bannerMessage = packDetailFragment.getSelectedPack().getConfirmation_text();
                    }
                    showSubscribedStatus(price, currency, validity, bannerMessage);
                    break;
                case RENEWAL_SUCCESSFUL:
                    // A successful renewal changes nothing on this screen.
                    break;
                case RENEWAL_IN_PROCESS:
                case SUBSCRIPTION_IN_PROCESS:
                    // For in-process and failed events, every pack value, including the price,
                    // comes from the selected pack rather than from the event's objects.
                    if (!isFreePack) {
                        price = packListFragment.getSelectedPack().getPrice();
                        currency = packListFragment.getSelectedPack().getCurrency_display_code();
                        validity = getString(R.string.validity_prefix, packListFragment.getSelectedPack().getValidity());
                        bannerMessage = packListFragment.getSelectedPack().getConfirmation_text();
                    } else {
                        price = packDetailFragment.getSelectedPack().getPrice();
                        currency = packDetailFragment.getSelectedPack().getCurrency_display_code();
                        validity = getString(R.string.validity_prefix, packDetailFragment.getSelectedPack().getValidity());
                        bannerMessage = packDetailFragment.getSelectedPack().getConfirmation_text();
                    }
                    showInProcessStatus(price, currency, validity, bannerMessage);
                    break;
                case SUBSCRIPTION_UNSUCCESSFUL:
                case RENEWAL_UNSUCCESSFUL:
                    if (!isFreePack) {
                        price = packListFragment.getSelectedPack().getPrice();
                        currency = packListFragment.getSelectedPack().getCurrency_display_code();
                        validity = getString(R.string.validity_prefix, packListFragment.getSelectedPack().getValidity());
                        bannerMessage = packListFragment.getSelectedPack().getConfirmation_text();
                    } else {
                        price = packDetailFragment.getSelectedPack().getPrice();
                        currency = packDetailFragment.getSelectedPack().getCurrency_display_code();
                        validity = getString(R.string.validity_prefix, packDetailFragment.getSelectedPack().getValidity());
                        bannerMessage = packDetailFragment.getSelectedPack().getConfirmation_text();
                    }
                    showFailedStatus(price, currency, validity, bannerMessage);
                    break;
                case INITIATE_UNSUBSCRIPTION:
                    requestUnsubscribe();
                    break;
                case UNSUBSCRIPTION_SUCCESSFUL:
                    clearSubscriptionData();
                    break;
                default:
                    // Events with no case of their own only close the progress indicator.
                    AppUtils.dismissProgress();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // currentTitle is the page name that the action listener switches on, and it is cleared
        // when the activity is destroyed.
        currentTitle = null;
    }

    /**
     * Each of the three status methods stores its status code first, "4" here, then "5" and "1"
     * below. The code is already set when the status page and navigationListener's status case
     * read it. clearFragments runs after the status page is shown.
     */
    private void showInProcessStatus(String price, String currency, String validity, String respMsg) {
        showStatusLayout();
        Preferences.getInstance(context).putString("subscriptionStatus", "4");
        Bundle bundle = new Bundle();
        // The currency is placed before or after the price. With currency "USD" and price "5",
        // left placement formats price_text("USD", "5") and right placement formats
        // price_text("5", "USD"). This choice always asks the pack list, even on the free-pack
        // path.
        bundle.putString("price", packListFragment.isCurrencyPlacementLeft() ? getString(R.string.price_text, currency, price) :
                getString(R.string.price_text, price, currency));
        bundle.putString("validity", validity);
        bundle.putString("respMsg", respMsg);
        bundle.putBoolean("isFreePack", isFreePack);
        PaymentStatusFragment fragment = new PaymentStatusFragment();
        fragment.setArguments(bundle);
        showFragment(fragment.getClass().getName(), fragment, true, false, navigationListener);
        clearFragments();
    }

    private void showFailedStatus(String price, String currency, String validity, String respMsg) {
        showStatusLayout();
        // Stored "5" is what makes the status button retry in the action listener.
        Preferences.getInstance(context).putString("subscriptionStatus", "5");
        Bundle bundle = new Bundle();
        bundle.putString("price", packListFragment.isCurrencyPlacementLeft() ? getString(R.string.price_text, currency, price) :
                getString(R.string.price_text, price, currency));
        bundle.putString("validity", validity);
        bundle.putString("respMsg", respMsg);
        bundle.putBoolean("isFreePack", isFreePack);
        PaymentStatusFragment fragment = new PaymentStatusFragment();
        fragment.setArguments(bundle);
        showFragment(fragment.getClass().getName(), fragment, true, false, navigationListener);
        clearFragments();
    }

    private void showSubscribedStatus(String price, String currency, String validity, String respMsg) {
        showStatusLayout();
        // Besides status "1", the pack name, type, id and purchase type are saved from the pack
        // list's selection. requestRenewal and requestUnsubscribe read these saved values back,
        // and the action listener's renew check reads packType.
        Preferences.getInstance(context).putString("subscriptionStatus", "1");
        Preferences.getInstance(context).putString("packName", packListFragment.getSelectedPack().getPack_name());
        Preferences.getInstance(context).putString("packType", packListFragment.getSelectedPack().getPack_type());
        Preferences.getInstance(context).putString("packId", packListFragment.getSelectedPack().getPack_id());
        Preferences.getInstance(context).putString("packPurchaseType", packListFragment.getSelectedPack().getPack_purchase_type());
        Bundle bundle = new Bundle();
        bundle.putString("price", packListFragment.isCurrencyPlacementLeft() ? getString(R.string.price_text, currency, price) :
                getString(R.string.price_text, price, currency));
        bundle.putString("validity", validity);
        bundle.putString("respMsg", respMsg);
        bundle.putBoolean("isFreePack", isFreePack);
        PaymentStatusFragment fragment = new PaymentStatusFragment();
        fragment.setArguments(bundle);
        showFragment(fragment.getClass().getName(), fragment, true, false, navigationListener);
        clearFragments();
    }

    /**
     * The fragment frame is re-anchored between the status header and footer before the old header
     * and footer are hidden, so it fills the space they leave. The skip button is hidden and the
     * background is set to white.
     */
    private void showStatusLayout() {
        RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) fragmentFrame.getLayoutParams();
        frameParams.addRule(RelativeLayout.BELOW, statusHeader.getId());
        frameParams.addRule(RelativeLayout.ABOVE, statusFooter.getId());
        fragmentFrame.setLayoutParams(frameParams);

        skipButton.setVisibility(View.GONE);

        statusFooter.setVisibility(View.VISIBLE);
        footer.setVisibility(View.GONE);
        statusHeader.setVisibility(View.VISIBLE);
        header.setVisibility(View.GONE);

        parentLayout.setBackgroundColor(AppUtils.getColorCompat(context, R.color.white));
    }
}

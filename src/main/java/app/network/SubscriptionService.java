package app.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.meltedor.android.models.TransactionStatusBean;

import app.dialogs.AppUtils;
import app.event.SubscriptionEvent;
import app.event.SubscriptionTracker;
import app.prefs.Preferences;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs a subscription (operation "1", also a change of plan) or an unsubscription (operation "2")
 * and follows its status on the backend, telling the tracker what the status means. The statuses
 * are the app's subscription statuses: "1" active, "6" active until an unsubscription takes
 * effect, "4" in process, "5" inactive.
 */
public class SubscriptionService {

    private static int headerTag;
    private static boolean changePlan;
    private static int callbackPending;

    /**
     * Asks the tracker to send the subscribe or unsubscribe request. The tag, the change-of-plan
     * flag and the callback-pending value are kept for the status checks that follow it.
     */
    public static void startSubscription(Context context, String operationType, int tag, String packType,
                                         String packId, String packPurchaseType, int isCallbackPending,
                                         boolean isChangePlan, SubscriptionTracker tracker) {
        headerTag = tag;
        changePlan = isChangePlan;
        callbackPending = isCallbackPending;
        tracker.onSubscriptionEvent(operationType.equals("2") ? SubscriptionEvent.INITIATE_UNSUBSCRIPTION
                : SubscriptionEvent.INITIATE_SUBSCRIPTION, null);
    }

    /**
     * Called when the backend answered "4" (in process): checks the status every checkTime ms
     * until it is settled or waitTime has passed, both as stored from the app's features.
     */
    public static void checkSubscriptionStatus(Context context, String operationType, String packType,
                                               String packId, String packPurchaseType, SubscriptionTracker tracker) {
        int checkTime = Preferences.getInstance(context).getInt("checkTime");
        int maxCheckCount = checkTime > 0 ? Preferences.getInstance(context).getInt("waitTime") / checkTime : 0;
        AppUtils.showWaitDialog(context);
        checkStatus(context, operationType, packType, packId, packPurchaseType, tracker, 0, maxCheckCount, checkTime);
    }

    private static void checkStatus(final Context context, final String operationType, final String packType,
                                    final String packId, final String packPurchaseType, final SubscriptionTracker tracker,
                                    final int checkCount, final int maxCheckCount, final int checkTime) {
        ApiClient.getService(context, false, false, true).getTransactionStatus(headerTag, "get_transaction_status",
                Preferences.getInstance(context).getString("appKey"),
                Preferences.getInstance(context).getString("userId"),
                Preferences.getInstance(context).getString("sessionId"),
                Preferences.getInstance(context).getString("langId", "1"),
                operationType, packType, packId, packPurchaseType, changePlan ? "1" : "0",
                String.valueOf(callbackPending), "1")
                .enqueue(new ApiResponseCallback<TransactionStatusBean>() {
                    @Override
                    public void onSuccess(Response<TransactionStatusBean> response) {
                        super.onSuccess(response);
                        String status = response.body().getSubscription_status();
                        if (status != null && !status.trim().equals("4")) {
                            AppUtils.dismissWaitDialog();
                            report(context, operationType, status.trim(), response.body(), tracker);
                        } else {
                            checkAgain(response.body().getRespMsg());
                        }
                    }

                    @Override
                    public void onErrorResponse(Response<TransactionStatusBean> response) {
                        super.onErrorResponse(response);
                        checkAgain(null);
                    }

                    @Override
                    public void onFailure(Call<TransactionStatusBean> call, Throwable t) {
                        super.onFailure(call, t);
                        checkAgain(null);
                    }

                    // Still in process: check again, or report it as not settled yet once
                    // waitTime has passed.
                    private void checkAgain(String message) {
                        if (checkCount < maxCheckCount) {
                            new Handler(Looper.getMainLooper()).postDelayed(() -> checkStatus(context, operationType,
                                    packType, packId, packPurchaseType, tracker, checkCount + 1, maxCheckCount,
                                    checkTime), checkTime);
                        } else {
                            AppUtils.dismissWaitDialog();
                            tracker.onSubscriptionEvent(operationType.equals("2") ? SubscriptionEvent.UNSUBSCRIPTION_DELAYED
                                    : SubscriptionEvent.SUBSCRIPTION_IN_PROCESS, message);
                        }
                    }
                });
    }

    /**
     * A settled status. A subscription succeeds on "1" or "6" (data: status, price, validity) and
     * fails on any other; an unsubscription is done on "5" and delayed on "6". An unsubscription
     * left active shows the backend's message.
     */
    private static void report(Context context, String operationType, String status, TransactionStatusBean bean,
                               SubscriptionTracker tracker) {
        if (operationType.equals("2")) {
            if (status.equals("5")) {
                tracker.onSubscriptionEvent(SubscriptionEvent.UNSUBSCRIPTION_SUCCESSFUL, bean.getRespMsg());
            } else if (status.equals("6")) {
                tracker.onSubscriptionEvent(SubscriptionEvent.UNSUBSCRIPTION_DELAYED, bean.getRespMsg());
            } else {
                Toast.makeText(context, bean.getRespMsg(), Toast.LENGTH_LONG).show();
            }
        } else if (status.equals("1") || status.equals("6")) {
            tracker.onSubscriptionEvent(SubscriptionEvent.SUBSCRIPTION_SUCCESSFUL, bean.getRespMsg(), status,
                    bean.getPrice(), bean.getValidity());
        } else {
            tracker.onSubscriptionEvent(changePlan ? SubscriptionEvent.CHANGE_SUBSCRIPTION_UNSUCCESSFUL
                    : SubscriptionEvent.SUBSCRIPTION_UNSUCCESSFUL, bean.getRespMsg());
        }
    }
}

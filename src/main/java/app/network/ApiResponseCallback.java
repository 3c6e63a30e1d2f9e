package app.network;

import android.widget.Toast;

import com.google.gson.Gson;
import com.meltedor.android.R;
import com.meltedor.android.application.AppController;
import com.meltedor.android.models.BaseBean;

import app.dialogs.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the app's Retrofit callbacks. A response is a success when its HTTP code is 2xx and it
 * has a body; every other response goes to onErrorResponse. Each outcome hides the progress
 * dialog, so subclasses call super first.
 */
public class ApiResponseCallback<T> implements Callback<T> {

    public ApiResponseCallback() {
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        if (response.isSuccessful() && body != null) {
            onSuccess(response);
        } else {
            onErrorResponse(response);
        }
    }

    /**
     * The request did not reach the server or got no answer. A call cancelled by the app shows no
     * message.
     */
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        AppUtils.dismissProgress();
        if (call == null || !call.isCanceled()) {
            Toast.makeText(AppController.getInstance(),
                    AppController.getInstance().getString(R.string.error_no_internet), Toast.LENGTH_SHORT).show();
        }
    }

    public void onSuccess(Response<T> response) {
        AppUtils.dismissProgress();
    }

    /**
     * Shows the server's user_message, read from the body or, for a non-2xx answer, from the error
     * body.
     */
    public void onErrorResponse(Response<T> response) {
        AppUtils.dismissProgress();
        Object body = response.body();
        try {
            if (body == null && response.errorBody() != null) {
                body = new Gson().fromJson(response.errorBody().string(), BaseBean.class);
            }
        } catch (Exception e) {
            body = null;
        }
        if (body instanceof BaseBean && ((BaseBean) body).getRespMsg() != null
                && !((BaseBean) body).getRespMsg().trim().isEmpty()) {
            Toast.makeText(AppController.getInstance(), ((BaseBean) body).getRespMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A local result code sent by a dialog to the screen that opened it, passed on to onExtra.
     */
    public void onErrorResponse(int code) {
        onExtra(code);
    }

    public void onExtra(Object... params) {
    }
}

/*
 * Lists the languages as radio buttons built from a JSON list kept in preferences, with the
 * current language checked. Checking another button asks for confirmation. On OK the server is
 * told of the new language. Only after it succeeds are the language preferences, locale and sync
 * times updated, and the app then restarts from its splash screen. Cancel, an error reply or a
 * network failure puts the check back on the previously selected button.
 */
package com.meltedor.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.meltedor.android.R;
import com.meltedor.android.activities.SplashActivity;
import com.meltedor.android.application.AppController;
import com.meltedor.android.models.BaseBean;
import com.meltedor.android.models.LanguageBean;
import com.meltedor.android.widgets.CheckableRadioButton;

import app.dialogs.AppUtils;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import retrofit2.Response;
import retrofit2.Call;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SettingLanguageFragment extends BaseFragment {
    /**
     * Parsed in onCreate from the JSON stored under the lang_list preference.
     */
    private ArrayList<LanguageBean> langList;
    /**
     * Button for the language in effect. A cancelled or failed change returns the check to it.
     */
    private CheckableRadioButton checkedRadioButton;

    private void changeLanguage(LanguageBean langBean) {
        ApiClient.createService(requireActivity(), false, false, true).changeLanguage(42, "update_language",
                Preferences.getInstance(requireActivity()).getString("appKey"),
                Preferences.getInstance(requireActivity()).getString("userId"), "1",
                Preferences.getInstance(requireActivity()).getString("sessionId"), Preferences.getInstance(requireActivity()).getString("langId")
                , langBean.getLang_id()).enqueue(new ApiResponseCallback<BaseBean>() {
            @Override
            public void onFailure(Call<BaseBean> call, Throwable t) {
                super.onFailure(call, t);
                if (checkedRadioButton != null) {
                    // Restores the earlier selection when the request fails.
                    checkedRadioButton.setChecked(true, false);
                }
            }

            @Override
            public void onErrorResponse(Response<BaseBean> response) {
                super.onErrorResponse(response);
                if (checkedRadioButton != null) {
                    checkedRadioButton.setChecked(true, false);
                }
            }

            @Override
            public void onSuccess(Response<BaseBean> response) {
                super.onSuccess(response);
                // Written only after the server accepts the change, so a failure leaves every
                // stored value on the old language.
                Preferences.getInstance(requireActivity()).putString("langId", langBean.getLang_id());
                Preferences.getInstance(requireActivity()).putString("langCode", langBean.getLang_code());
                AppUtils.setLocale(AppController.getInstance(), langBean.getLang_code());
                // Both sync times go back to "0" before the playlist and collection syncs are
                // fetched again.
                Preferences.getInstance(AppController.getInstance()).putString("playlist_sync_time", "0");
                Preferences.getInstance(AppController.getInstance()).putString("collection_sync_time", "0");
                AppController.getInstance().getSyncAlarm().fetchPlaylistSync();
                AppController.getInstance().getSyncAlarm().fetchCollectionSync();
                restartApp();
            }
        });
    }

    private void populateLanguages(View view) {
        RadioGroup rgLanguages = (RadioGroup) view.findViewById(R.id.lang_radio_grp);
        // All buttons share these params: wrap-content width, a height from dimen_50, and margins
        // of dimen_10 at the sides and dimen_5 above and below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.dimen_50));
        params.setMargins(getResources().getDimensionPixelSize(R.dimen.dimen_10), getResources().getDimensionPixelSize(R.dimen.dimen_5),
                getResources().getDimensionPixelSize(R.dimen.dimen_10), getResources().getDimensionPixelSize(R.dimen.dimen_5));
        for (LanguageBean item : langList) {
            CheckableRadioButton languageItem = new CheckableRadioButton(requireActivity());
            languageItem.setButtonDrawable(AppUtils.getDrawableCompat(requireActivity(), R.drawable.checkbox));
            languageItem.setPadding(30, 0, 0, 0);
            // The view id is the numeric language id, so lang_id must parse as an integer. The tag
            // keeps its string form.
            languageItem.setId(Integer.parseInt(item.getLang_id()));
            languageItem.setTag(item.getLang_id());
            languageItem.setText(item.getLang_name());
            // Checks the stored langId, or "1" when none is saved.
            if (Preferences.getInstance(requireActivity()).getString("langId", "1").equals(item.getLang_id())) {
                languageItem.setChecked(true, false);
                checkedRadioButton = languageItem;
            } else {
                languageItem.setChecked(false, false);
            }
            rgLanguages.addView(languageItem, params);
            // The listener is attached after the initial check, so building the list never opens
            // the confirmation dialog.
            languageItem.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    AppUtils.showConfirmDialog(requireActivity(), getString(R.string.change_lang_text, languageItem.getText().toString()), (position, event, args) -> {
                        switch (event) {
                            case ALERT_OK_CLICK:
                                changeLanguage(item);
                                break;
                            case ALERT_CANCEL_CLICK:
                                if (checkedRadioButton != null) {
                                    checkedRadioButton.setChecked(true, false);
                                } else {
                                    languageItem.setChecked(false, false);
                                }
                                break;
                        }

                    });
                }
            });
        }
    }

    private void restartApp() {
        Intent intent = new Intent(requireActivity(), SplashActivity.class);
        // The splash starts in a fresh task and the old one is cleared, so Back cannot return to
        // screens from before the change.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        requireActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        isCreated = true;
        View view = LayoutInflater.from(requireActivity()).inflate(R.layout.fragment_setting_language, viewGroup, false);
        populateLanguages(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String jsonString = Preferences.getInstance(requireActivity()).getString("lang_list");
        Type type = new com.google.gson.reflect.TypeToken<ArrayList<LanguageBean>>() {
        }.getType();
        // The TypeToken keeps the generic element type for Gson. A plain ArrayList class would
        // yield maps instead of LanguageBean objects.
        langList = (ArrayList<LanguageBean>) gson.fromJson(jsonString, type);
    }
}

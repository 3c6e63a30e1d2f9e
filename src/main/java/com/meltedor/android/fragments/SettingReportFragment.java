/*
 * Lets the user pick a problem reason from a cached list and send it with a written description as
 * feedback. onCreate parses the reasons from a JSON preference into reportList, then onCreateView
 * inflates the layout and initViews wires the list adapter, the selector row and the submit
 * button. The selected index pos is shared between the list's item click, which sets it, and
 * submit, which reads it. isListViewVisible tracks whether the list panel is open. Outside callers
 * read it through isReportListVisible and close the panel through closeReportList.
 */
package com.meltedor.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.meltedor.android.R;
import com.meltedor.android.models.ReportBean;
import com.meltedor.android.widgets.EditText.IntroBookRegularEditText;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.network.ApiClient;
import app.prefs.Preferences;

import java.util.ArrayList;

public class SettingReportFragment extends BaseFragment {

    /**
     * selectionLinear holds the chosen-problem row and listLinear holds the reason list; show and
     * hide swap their visibility.
     */
    private LinearLayout selectionLinear, listLinear;
    private RelativeLayout relativeLayout;
    private ListView reportListView;
    private ArrayList<ReportBean> reportList;
    private IntroBookRegularTextView tvReport;

    /**
     * -1 means no reason has been chosen yet, and submit refuses until an item click stores a list
     * index here.
     */
    private int pos = -1;
    /**
     * Changed at the start of show and hide, not when the animation ends, so it reports the target
     * state while a slide is still running.
     */
    private boolean isListViewVisible = false;

    private void initViews(final View view) {
        relativeLayout = (RelativeLayout) view.findViewById(R.id.select_relative);
        selectionLinear = (LinearLayout) view.findViewById(R.id.linear_layout);
        listLinear = (LinearLayout) view.findViewById(R.id.list_linear);
        reportListView = (ListView) view.findViewById(R.id.lv_report);
        tvReport = (IntroBookRegularTextView) view.findViewById(R.id.tv_selected_problem);

        view.findViewById(R.id.submit_btn).setOnClickListener(v -> {
            // The text is read at click time and trimmed, so leading and trailing spaces do not
            // count toward the length rule.
            String description = ((IntroBookRegularEditText) view.findViewById(R.id.problem_desc)).getText().toString().trim();

            //if at least 20 characters are entered, send the problem
            if(pos >= 0){
                // The length is checked after the trim: 19 letters padded with spaces is rejected
                // with the feedback_error toast. A valid request sends the cached credentials and
                // the chosen reason's report id, and SettingReportCallback handles the reply.
                if (!description.isEmpty() && description.length() >= 20)
                    ApiClient.getService(getBaseActivity(), false, false, true).addFeedback(41, "add_feedback",
                    Preferences.getInstance(getBaseActivity()).getString("appKey"),
                    Preferences.getInstance(getBaseActivity()).getString("userId"),
                    Preferences.getInstance(getBaseActivity()).getString("sessionId"),
                    Preferences.getInstance(getBaseActivity()).getString("langId"), "1",
                    Preferences.getInstance(getBaseActivity()).getString("msisdn"), reportList.get(pos).getReport_id(), description).enqueue(new SettingReportCallback(this));
                else
                    Toast.makeText(getBaseActivity(), getString(R.string.feedback_error), Toast.LENGTH_SHORT).show();

            }else
                Toast.makeText(getBaseActivity(), getString(R.string.select_problem_error), Toast.LENGTH_SHORT).show();

        });

        // The adapter shows each ReportBean in the tv_selected_problem text of list_text_view, and
        // ArrayAdapter uses each item's toString() for that text. reportList must already be
        // filled by onCreate.
        ArrayAdapter<ReportBean> dataAdapter = new ArrayAdapter<ReportBean>(this.getBaseActivity(), R.layout.list_text_view, R.id.tv_selected_problem, reportList);

        reportListView.setAdapter(dataAdapter);

        relativeLayout.setOnClickListener(selectionView->showReportList());

        reportListView.setOnItemClickListener((l, v, pos1, id) -> {

            // Stores the chosen index for submit; picking another item later overwrites it.
            pos = pos1;

            tvReport.setVisibility(View.VISIBLE);
            tvReport.setText(reportList.get(pos1).getReport_identifier());

            hideReportList();

        });

    }

    /**
     * Hides the {@link SettingReportFragment#listLinear} with animation.
     */
    private void hideReportList(){
        // Cleared before the slide-out, so isReportListVisible already returns false during the
        // animation.
        isListViewVisible = false;

        Animation slideUp = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.slide_out_right);

        listLinear.startAnimation(slideUp);

        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The views are hidden only when the slide-out finishes, so the list stays on
                // screen while it animates away.
                reportListView.setVisibility(View.GONE);

                listLinear.setVisibility(View.GONE);

                selectionLinear.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }

    /**
     * Shows the {@link SettingReportFragment#listLinear} with animation.
     */
    private void showReportList(){
        isListViewVisible = true;

        // The selection row is hidden and the panel made visible before the animation starts, so
        // the slide-in has a visible view to move.
        selectionLinear.setVisibility(View.GONE);

        listLinear.setVisibility(View.VISIBLE);

        Animation slideUp = AnimationUtils.loadAnimation(getBaseActivity(), R.anim.slide_in_right);

        listLinear.startAnimation(slideUp);

        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The list was set GONE by hideReportList, so it has to be shown again each time
                // the slide-in begins.
                reportListView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        isCreated = true;

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_setting_report, container, false);

        initViews(view);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The TypeToken keeps the generic ArrayList<ReportBean> type for Gson. This runs before
        // onCreateView, so the adapter in initViews gets the parsed list.
        super.onCreate(savedInstanceState);
        //Gets the report reasons from cache
        reportList = new com.google.gson.Gson().fromJson(Preferences.getInstance(getBaseActivity()).getString("report_reasons"), new com.google.gson.reflect.TypeToken<ArrayList<ReportBean>>(){}.getType());

    }

    /**
     * Lets callers outside the fragment close the list with the same animation;
     * isReportListVisible tells them whether it is open.
     */
    public void closeReportList(){
        hideReportList();
    }


    public boolean isReportListVisible(){
        return isListViewVisible;
    }
}

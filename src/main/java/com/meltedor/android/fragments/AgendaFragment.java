/*
 * Shows the agenda list from the get_agendas service and lets the user narrow it with two
 * spinners, one for category and one for month, each with an "All" entry at position 0. The
 * spinners are set up when the view is built. Loading starts when the fragment becomes visible or
 * is shown, and the response is kept in eventData. After a 200 ms delay, showContent fills both
 * spinner lists and calls updateList, which rebuilds agendaList from the spinner positions. The
 * isCreated and isRendered flags decide when a load starts and whether error views may replace
 * content.
 */
package com.meltedor.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.application.AppController;
import com.meltedor.android.models.AgendaBean;
import com.meltedor.android.models.ArtistSubBean;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.adapters.AgendaAdapter;
import app.adapters.AgendaSpinnerAdapter;
import app.event.ClickTracker;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;
import app.dialogs.AppUtils;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;

public class AgendaFragment extends BaseFragment {
    private RecyclerView rvEvents;
    private AgendaAdapter mAdapter;
    private View view;
    private IntroBoldRegularTextView tvNoResult;
    private IntroBookRegularTextView tvagendaType, tvMonth;
    /**
     * Entries for the month spinner. Index 0 is the shared "All" entry, and later ones are
     * capitalized "MMM,yyyy" labels built from event times in list order.
     */
    private ArrayList<AgendaBean> monthList = new ArrayList<>();
    private ArrayList<ContentBean> agendaList = new ArrayList<>();
    private Spinner agendaTypeSpinner, monthSpinner;
    /**
     * Entries for the type spinner: index 0 is "All", followed by the response categories once
     * showContent has run.
     */
    private ArrayList<AgendaBean> agendaCategory = new ArrayList<>();
    /**
     * These hold the last non-zero spinner choice and are not cleared when the user goes back to
     * "All". That does no harm, because updateList chooses its filter from the spinner positions,
     * not from these values.
     */
    private String selectedType, selectedMonth;
    /**
     * The parsed response. Once it is set, loadData skips the network and only re-renders from it.
     */
    private ArtistSubBean eventData;
    private AgendaSpinnerAdapter agendaTypeAdapter;
    private AgendaSpinnerAdapter monthAdapter;
    private Handler handler;
    /**
     * The two text views open the spinners. The dropdown is sized to the tapped view's measured
     * width and moved down by its measured height before performClick opens it.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.tv_agenda_type:
                    agendaTypeSpinner.setDropDownWidth(tvagendaType.getMeasuredWidth());
                    agendaTypeSpinner.setDropDownVerticalOffset(tvagendaType.getMeasuredHeight());
                    agendaTypeSpinner.performClick();
                    break;
                case R.id.tv_month:
                    monthSpinner.setDropDownWidth(tvMonth.getMeasuredWidth());
                    monthSpinner.setDropDownVerticalOffset(tvMonth.getMeasuredHeight());
                    monthSpinner.performClick();
                    break;
            }
        }
    };
    /**
     * A non-zero position records the category id and shows its name, while position 0 shows the
     * "All" text. The list is refiltered only when eventData holds agenda items, so a choice made
     * before data arrives only changes the label.
     */
    private AdapterView.OnItemSelectedListener mSpinnerListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if (position != 0) {
                selectedType = agendaCategory.get(position).getId();
                tvagendaType.setText(agendaCategory.get(position).getAgendaName());

            } else {
                tvagendaType.setText(getString(R.string.all_text));
            }
            if (eventData != null && eventData.getAgendaList() != null && !eventData.getAgendaList().isEmpty()) {
                updateList();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };
    /**
     * Follows the type spinner's pattern, but stores the month label itself, which the filters
     * later compare with each event's reformatted time.
     */
    private AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (position != 0) {
                selectedMonth = monthList.get(position).getAgendaName();
                tvMonth.setText(selectedMonth);
            } else {
                tvMonth.setText(getString(R.string.all_text));
            }
            if (eventData != null && eventData.getAgendaList() != null && !eventData.getAgendaList().isEmpty()) {
                updateList();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isCreated = true;
        view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_agenda, container, false);
        bindViews(view);
        return view;
    }

    /**
     * For AGENDA_CLICK, data[0] is the tapped ContentBean, passed to AgendaDetailFragment under
     * "content". data[1] is handed to pushFragment as a view together with the name "image".
     */
    private ClickTracker mListener = (position, event, data) -> {

        switch (event) {
            case AGENDA_CLICK:
                AgendaDetailFragment obj = new AgendaDetailFragment();
                Bundle b = new Bundle();
                b.putParcelable("content", (ContentBean) data[0]);
                obj.setArguments(b);
                getBaseActivity().getCurrentFragment().pushFragment(AgendaDetailFragment.class.getName(),
                        obj, true,
                        true, getFragmentChangeListenerInterface(), (View) data[1],
                        "image", false);
                break;
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        // Loads only on a visible hint that comes after the view exists and before any render. The
        // error views are reset so the content layout shows while loading.
        if (isVisible && isCreated && !isRendered) {
            view.findViewById(R.id.no_network_view).setVisibility(View.GONE);
            view.findViewById(R.id.try_again_btn).setVisibility(View.GONE);
            view.findViewById(R.id.parent_relative).setVisibility(View.VISIBLE);
            loadData();
        }
    }

    @Override
    public void onFragmentShown() {
        // This reloads each time the fragment is shown; with eventData already cached, that only
        // re-renders.
        super.onFragmentShown();

        view.findViewById(R.id.no_network_view).setVisibility(View.GONE);
        view.findViewById(R.id.try_again_btn).setVisibility(View.GONE);
        view.findViewById(R.id.parent_relative).setVisibility(View.VISIBLE);
        loadData();
    }

    @Override
    public void onFragmentHidden() {
        super.onFragmentHidden();

        // Hiding swaps the content layout for the no-network view with the retry button hidden,
        // and onFragmentShown reverses this.
        view.findViewById(R.id.no_network_view).setVisibility(View.VISIBLE);
        view.findViewById(R.id.try_again_btn).setVisibility(View.GONE);
        view.findViewById(R.id.parent_relative).setVisibility(View.GONE);
    }

    private void bindViews(View v) {
        rvEvents = v.findViewById(R.id.agenda_list);
        tvNoResult = v.findViewById(R.id.tv_no_data);
        agendaTypeSpinner = v.findViewById(R.id.agenda_spinner);
        monthSpinner = v.findViewById(R.id.month_spinner);
        tvagendaType = v.findViewById(R.id.tv_agenda_type);
        tvMonth = v.findViewById(R.id.tv_month);
        setupSpinners();
        tvagendaType.setTag("0");
        tvagendaType.setOnClickListener(mClickListener);
        tvMonth.setOnClickListener(mClickListener);
        // Retry goes through setUserVisibleHint(true), so it reloads only while isRendered is
        // still false.
        v.findViewById(R.id.try_again_btn).setOnClickListener(view1 -> setUserVisibleHint(true));
    }

    /**
     * Rebuilds agendaList as a new list from eventData, using the four combinations of spinner
     * positions; position 0 means no filter for that spinner. For example, type at 0 and month at
     * 2 takes the month-only branch. It then toggles the list or the empty text and builds a new
     * adapter.
     */
    private void updateList() {
        agendaList = new ArrayList<>();
        if (agendaTypeSpinner.getSelectedItemPosition() == 0 && monthSpinner.getSelectedItemPosition() == 0) {
            agendaList.addAll(eventData.getAgendaList());
        } else if (agendaTypeSpinner.getSelectedItemPosition() == 0 && monthSpinner.getSelectedItemPosition() != 0) {
            addEventsOfSelectedMonth(eventData, agendaList);
        } else if (agendaTypeSpinner.getSelectedItemPosition() != 0 && monthSpinner.getSelectedItemPosition() == 0) {
            addEventsOfSelectedType(eventData, agendaList);
        } else {
            addEventsOfSelectedTypeAndMonth(eventData, agendaList);
        }
        if (agendaList == null || agendaList.isEmpty()) {
            rvEvents.setVisibility(View.GONE);
            tvNoResult.setVisibility(View.VISIBLE);
        } else {
            rvEvents.setVisibility(View.VISIBLE);
            tvNoResult.setVisibility(View.GONE);
            setupRecyclerView();
        }
    }

    private void loadData() {
        if (eventData == null) {
            // Without network, the no-network view is shown without its retry button and a toast
            // is raised. Nothing is fetched until the fragment becomes visible or is shown again.
            if (!AppUtils.isNetworkAvailable(getBaseActivity())) {
                view.findViewById(R.id.no_network_view).setVisibility(View.VISIBLE);
                view.findViewById(R.id.try_again_btn).setVisibility(View.GONE);
                view.findViewById(R.id.parent_relative).setVisibility(View.GONE);
                Toast.makeText(AppController.getInstance(), AppController.getInstance().getString(R.string.error_no_internet), Toast.LENGTH_SHORT).show();
                return;
            }

            // Sends request tag 16 along with the app key, user id, session id and language id
            // read from Preferences. The other literal arguments are passed as they stand.
            ApiClient.createService(getBaseActivity(), false, false, false)
                    .getAgendas(16, "get_agendas", Preferences.getInstance(getBaseActivity()).getString("appKey"), Preferences.getInstance(getBaseActivity()).getString("userId"), "1", Preferences.getInstance(getBaseActivity()).getString("sessionId"), Preferences.getInstance(getBaseActivity()).getString("langId"), "", "0", "1")
                    .enqueue(new ApiResponseCallback<ArtistSubBean>() {
                        @Override
                        public void onErrorResponse(Response<ArtistSubBean> response) {
                            super.onErrorResponse(response);
                            // Error views replace the screen only if nothing has been rendered
                            // yet, so content already shown stays and the retry button appears
                            // only on a first failed load.
                            if (!isRendered) {
                                view.findViewById(R.id.no_network_view).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.try_again_btn).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.parent_relative).setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onFailure(Call<ArtistSubBean> call, Throwable t) {
                            super.onFailure(call, t);
                            if (!isRendered) {
                                view.findViewById(R.id.no_network_view).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.try_again_btn).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.parent_relative).setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onSuccess(Response<ArtistSubBean> response) {
                            super.onSuccess(response);
                            eventData = response.body();
                            // Keep only the first entry for each agenda id
                            ArrayList<String> agendaIds = new ArrayList<>();
                            ArrayList<ContentBean> uniqueAgendas = new ArrayList<>();
                            if (eventData.getAgendaList() != null) {
                                for (ContentBean contentBean : eventData.getAgendaList()) {
                                    // agendaIds is a list, so each check scans every id kept so
                                    // far. For ids A, B, A the result keeps the first A and B.
                                    if (!agendaIds.contains(contentBean.getAgendaId())) {
                                        agendaIds.add(contentBean.getAgendaId());
                                        uniqueAgendas.add(contentBean);
                                    }
                                }
                                // The deduplicated list replaces the response's own, so the month
                                // list and every filter work on unique agendas.
                                eventData.setAgendaList(uniqueAgendas);
                            }
                            showContent();
                        }
                    });
        } else {
            showContent();
        }
    }

    /**
     * A size above 1 means months were already added, since index 0 holds the "All" entry, so the
     * list is filled only once.
     */
    private void buildMonthList() {
        if (monthList != null && monthList.size() > 1) {
            return;
        }
        // Each label is compared only with the last one added, so repeats drop out only when
        // events of one month are adjacent. For example, March, March, April, March gives March,
        // April, March.
        for (ContentBean content : eventData.getAgendaList()) {
            String date = AppUtils.reformatDate(content.getEventTime(), "yyyy-MM-dd HH:mm:ss", "MMM,yyyy");
            // Uppercases only the first character for display; the month filters compare with
            // equalsIgnoreCase, so matching is unaffected.
            String agendaDate = date.substring(0, 1).toUpperCase() + date.substring(1);
            AgendaBean data = new AgendaBean();
            data.setAgendaName(agendaDate);
            if (monthList != null) {
                // Skip a month equal to the last one added
                if (!monthList.isEmpty() && monthList.get(monthList.size() - 1).getAgendaName().trim().equals(data.getAgendaName().trim())) {
                } else {
                    monthList.add(data);
                }
            }
        }
        monthAdapter.notifyDataSetChanged();
    }

    /**
     * The delayed block stops if the fragment has no activity by then.
     */
    private void showContent() {

        if (handler == null) handler = new Handler();
        handler.postDelayed(() -> {
            if (getBaseActivity() == null) return;
            // isRendered becomes true even when the response has no agendas, which stops later
            // visible hints from reloading.
            isRendered = true;
            if (eventData != null && eventData.getAgendaList() != null && !eventData.getAgendaList().isEmpty()) {
                // agendaList first points at the response list, but updateList replaces it right
                // away with a filtered copy.
                agendaList = eventData.getAgendaList();
                buildMonthList();
                rvEvents.setVisibility(View.VISIBLE);
                tvNoResult.setVisibility(View.GONE);
                updateList();
            } else {
                rvEvents.setVisibility(View.GONE);
                tvNoResult.setVisibility(View.VISIBLE);
            }
            if (eventData != null && eventData.getAgendaCategory() != null && !eventData.getAgendaCategory().isEmpty()) {
                // Categories are added only while the list holds just the "All" entry, so repeated
                // calls do not duplicate them.
                if (agendaCategory != null && agendaCategory.size() <= 1) {
                    agendaCategory.addAll(eventData.getAgendaCategory());
                    agendaTypeAdapter.notifyDataSetChanged();
                }
            }
        }, 200);
    }

    /**
     * A new layout manager and adapter are made on every call, bound to the current agendaList
     * instance.
     */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseActivity());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        rvEvents.setLayoutManager(layoutManager);
        mAdapter = new AgendaAdapter(getBaseActivity(), mListener, agendaList, rvEvents, 0);
        rvEvents.setAdapter(mAdapter);
    }

    /**
     * Seeds both lists with one shared "All" entry unless they already hold items, as when
     * onCreateView runs again on the same instance. The adapters wrap these same lists, so later
     * additions only need notifyDataSetChanged.
     */
    private void setupSpinners() {
        AgendaBean all = new AgendaBean();
        all.setAgendaName(getString(R.string.all_text));
        if (monthList.isEmpty()) monthList.add(all);
        if (agendaCategory.isEmpty()) agendaCategory.add(all);
        agendaTypeAdapter = new AgendaSpinnerAdapter(getBaseActivity(), agendaCategory);
        agendaTypeSpinner.setAdapter(agendaTypeAdapter);
        agendaTypeSpinner.setSelection(0, false);
        agendaTypeSpinner.setOnItemSelectedListener(mSpinnerListener);
        monthAdapter = new AgendaSpinnerAdapter(getBaseActivity(), monthList);
        monthSpinner.setAdapter(monthAdapter);
        monthSpinner.setSelection(0, false);
        monthSpinner.setOnItemSelectedListener(listener);
        // Starts loading here when the fragment was already visible before its view existed,
        // because setUserVisibleHint then found isCreated false.
        if (getUserVisibleHint() && isCreated && !isRendered) {
            loadData();
        }
    }


    private void addEventsOfSelectedType(ArtistSubBean eventData, ArrayList<ContentBean> agendaList) {
        for (ContentBean contentBean : eventData.getAgendaList()) {
            // Keeps items whose agenda type contains the selected category id.
            if (contentBean.getAgendaType().contains(selectedType)) {
                agendaList.add(contentBean);
            }
        }
    }

    private void addEventsOfSelectedTypeAndMonth(ArtistSubBean eventData, ArrayList<ContentBean> agendaList) {
        for (ContentBean contentBean : eventData.getAgendaList()) {
            // Both conditions must hold. The event time is reformatted to the same "MMM,yyyy"
            // pattern as the month labels and compared trimmed, ignoring case.
            if (contentBean.getAgendaType().contains(selectedType) && AppUtils.reformatDate(contentBean.getEventTime(), "yyyy-MM-dd HH:mm:ss", "MMM,yyyy").trim().equalsIgnoreCase(selectedMonth.trim())) {
                agendaList.add(contentBean);
            }
        }
    }

    private void addEventsOfSelectedMonth(ArtistSubBean eventData, ArrayList<ContentBean> agendaList) {
        for (ContentBean contentBean : eventData.getAgendaList()) {
            if (AppUtils.reformatDate(contentBean.getEventTime(), "yyyy-MM-dd HH:mm:ss", "MMM,yyyy").trim().equalsIgnoreCase(selectedMonth.trim())) {
                agendaList.add(contentBean);
            }
        }
    }
}

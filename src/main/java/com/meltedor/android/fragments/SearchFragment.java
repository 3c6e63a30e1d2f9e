/*
 * Runs the search screen: typing fetches suggestions once the trimmed text reaches a stored
 * minimum length, and the keyboard search action or a tapped suggestion runs a full search. Both
 * requests share one callback, which routes each response by the numeric "header_tag" header of
 * its request to the suggestion list, the categorized result list or a no-result label. One click
 * tracker handles taps from both lists and from the options dialog. Depending on the item, it
 * returns the chosen content to the calling activity, opens a per-category fragment, or asks for a
 * subscription first and replays the click when the subscription screen returns OK.
 */
package com.meltedor.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.activities.SearchActivity;
import com.meltedor.android.activities.SubscriptionActivity;
import com.meltedor.android.application.AppController;
import com.meltedor.android.models.CategoryBean;
import com.meltedor.android.models.CollectionDataBean;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.models.DashboardBean;
import com.meltedor.android.models.SearchBean;
import com.meltedor.android.widgets.EditText.IntroBookRegularEditText;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;

import app.adapters.SearchCategoryAdapter;
import app.adapters.SearchSuggestionAdapter;
import app.content.store.SongStore;
import app.dialogs.AppUtils;
import app.event.AnalyticsLogger;
import app.event.ClickEvent;
import app.event.ClickTracker;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import retrofit2.Call;
import retrofit2.Response;

import java.util.ArrayList;

public class SearchFragment extends PushPopBaseFragment {

	/**
	 * Key under which the tapped item's category type string is put into the result intent handed
	 * back to the calling activity.
	 */
	private static final String ACTION_INTENT = "player.action.intent";
	private RecyclerView rvSuggestions, rvSearchResults;
	private IntroBoldRegularTextView tvNoResult;
	private IntroBookRegularEditText editTextSearch;
	private RelativeLayout relativeLayout;
	private String categoryType;// category type of song
	private int pos;// Position of current song
	private RecyclerView.Adapter<?> mAdapter;// refresh this adapter of current
												// song in its list
	private DashboardBean dashboardData;
	/**
	 * Minimum trimmed length for suggestions and searches, read in bindViews from the
	 * "search_limit" preference with 2 as the default.
	 */
	private int searchChars;
	/**
	 * Arguments and event of a click that was held back by the subscription dialog;
	 * onActivityResult passes them to mListener again once the subscription screen returns OK.
	 */
	private Object[] beanObj;
	private ClickEvent btnClick;
	/**
	 * Most recent suggestion request, kept so it can be cancelled before each newer suggestion
	 * request and before a full search.
	 */
	private Call suggestionApi;

	private TextWatcher textChangeListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any edit hides the result container, so results for an older query never stay on
			// screen while the user types.
			relativeLayout.setVisibility(View.GONE);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable text) {
			// If text is blank or too short, hide the suggestion list
			if (text.toString().trim().isEmpty()
					|| text.toString().trim().length() < searchChars) {
				rvSuggestions.setVisibility(View.GONE);
				// With the default limit of 2, typing "a" lands here and cancels any pending
				// suggestion request, while "ab" takes the else branch and fetches suggestions.
				if (suggestionApi != null) {
					suggestionApi.cancel();
				}
			} else {
				// Each keystroke replaces the previous suggestion request, so only the newest text
				// can fill the list.
				if (suggestionApi != null) {
					suggestionApi.cancel();
				}
				fetchSuggestions(text.toString());
			}

		}
	};

	private TextView.OnEditorActionListener enterEditorActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Only the search action is handled, and the keyboard is hidden even when the input is
			// then rejected as too short.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						editTextSearch.getWindowToken(), 0);
				// Same length rule as the text watcher; the error message is formatted with the
				// minimum length.
				if (editTextSearch.getText().toString().trim().isEmpty() || editTextSearch.getText().toString().trim().length()<searchChars) {
					Toast.makeText(getBaseActivity(),
							getString(R.string.search_error_text,searchChars),
							Toast.LENGTH_SHORT).show();
				} else {
					searchContent(editTextSearch.getText().toString());
				}
			}
			// Returning false leaves the action unconsumed, so the editor's default handling still
			// runs.
			return false;
		}
	};

	private ApiResponseCallback responseCallBack = new ApiResponseCallback() {

		@Override
		public void onSuccess(Response response) {

			super.onSuccess(response);
			// Responses are told apart by the tag header on their request; searchContent passes 15
			// and fetchSuggestions passes 14 as the first argument of their calls.
			switch (Integer.parseInt(response.raw().request()
					.header("header_tag"))) {
			// Full search result: the suggestion list is hidden, and results are shown only if at
			// least one category has items.
			case 15:
				rvSuggestions.setVisibility(View.GONE);
				dashboardData = (DashboardBean) response.body();
				boolean isDataAvailable;
				if (dashboardData.getCategory() == null
						|| dashboardData.getCategory().isEmpty()) {
					isDataAvailable = false;
					relativeLayout.setVisibility(View.GONE);
					tvNoResult.setVisibility(View.VISIBLE);
				} else {
					// Starts false and becomes true at the first category whose current count is
					// neither null nor "0"; for counts "0", null, "4" the loop skips two and stops
					// at the third.
					isDataAvailable = false;
					for (int i = 0; i < dashboardData.getCategory().size(); i++) {
						if (dashboardData.getCategory().get(i)
								.getCurrentCount() == null
								|| dashboardData.getCategory().get(i)
										.getCurrentCount().equals("0")) {
							continue;
						} else {
							isDataAvailable = true;
							break;
						}

					}
				}
				// A null or empty category list, or one where every count is null or "0", ends in
				// the no-result branch.
				if (isDataAvailable) {
					relativeLayout.setVisibility(View.VISIBLE);
					tvNoResult.setVisibility(View.GONE);
					showSearchResults();
				} else {// Show no results found
					relativeLayout.setVisibility(View.GONE);
					tvNoResult.setVisibility(View.VISIBLE);
				}
				break;
			// Suggestion result: if the list is null or empty, nothing changes except that the
			// result container stays hidden; the suggestion list keeps its previous visibility.
			case 14:
				relativeLayout.setVisibility(View.GONE);
				SearchBean searchData = (SearchBean) response.body();
				if (searchData.getSuggestionList() != null
						&& !searchData.getSuggestionList().isEmpty()) {
					tvNoResult.setVisibility(View.GONE);
					rvSuggestions.setVisibility(View.VISIBLE);
					showSuggestions(searchData.getSuggestionList());
				}
				break;
			// Any value other than "0" counts as favourite; the options dialog opens with no
			// content, using the category type and position saved by the last MORE_CONTENT_CLICK.
			case 25:
				boolean isFav = !((CollectionDataBean) response.body()).getIsFav()
						.equals("0");
				openContent(null, categoryType, pos, isFav);
				break;

			}
		}

		// Errors get only the base callback's handling; no view state changes here.
		@Override
		public void onErrorResponse(Response response) {
			super.onErrorResponse(response);
		}
	};

	// Item Click Listener of the category list
	private ClickTracker mListener = new ClickTracker() {

		// For content clicks beanObj holds the content, its category type string and an album
		// flag; for MORE_CLICK it holds a CategoryBean, and for SUGGESTION_CLICK the suggestion
		// text.
		@Override
		public void logClickEvent(int pos, ClickEvent btnClick, Object... beanObj) {

			Intent intent;
			switch (btnClick) {

			case CONTENT_CLICK:
			case CONTENT_NEXT_CLICK:
				// Items of type "6" need the subscription prompt unless the stored
				// "subscriptionStatus" is "1", "6" or "3"; status "3" instead gets the suspended
				// message in the next branch.
				if (beanObj[1].equals("6")
						&& !Preferences
								.getInstance(AppController.getInstance())
								.getString(
										"subscriptionStatus")
								.equals("1")
						&& !Preferences
								.getInstance(AppController.getInstance())
								.getString(
										"subscriptionStatus")
								.equals("6")
						&& !Preferences
								.getInstance(AppController.getInstance())
								.getString(
										"subscriptionStatus")
								.equals("3")) {
					// Saved so that onActivityResult can replay this exact click after the
					// subscription screen returns OK.
					SearchFragment.this.beanObj = beanObj;
					SearchFragment.this.btnClick = btnClick;
					AppUtils.showConfirmDialog(
							getBaseActivity(),
							getString(R.string.radio_subscription_alert_msg),
							new ClickTracker() {

								@Override
								public void logClickEvent(int pos,
										ClickEvent btnClick, Object... beanObj) {
									switch (btnClick) {
									// Only the OK button is handled; dismissing the dialog leaves
									// the click abandoned. Starting the screen from the fragment
									// routes its result to onActivityResult here.
									case ALERT_OK_CLICK:
										Intent intent = new Intent(
												getBaseActivity(),
												SubscriptionActivity.class);
										intent.putExtra(
												"isFromApp", true);
										startActivityForResult(
												intent,
												SUBSCRIPTION_REQUEST);
										break;
									}
								}
							});
				} else if (Preferences
						.getInstance(AppController.getInstance())
						.getString(
								"subscriptionStatus")
						.equals("3")) {
					Toast.makeText(AppController.getInstance(),
							AppController.getInstance().getString(R.string.suspended_msg), Toast.LENGTH_LONG).show();
				} else {// No subscription prompt is needed for this item
					// Types "1" and "2" are returned only if the subscription is active or a
					// non-blank preview URL exists; every other type is returned without that
					// check.
					ContentBean contentBean = (ContentBean) beanObj[0];
					if (((String) beanObj[1]).trim().equals(
							"1")
							|| ((String) beanObj[1]).trim().equals(
									"2")) {
						if (AppUtils.isSubscriptionActive()
								|| (contentBean.getPreviewURL() != null && !contentBean
										.getPreviewURL().trim().isEmpty())) {// User
																				// subscribed
																				// or
																				// user
							// listens to preview
							intent = new Intent();
							intent.putExtra("content",
									(ContentBean) beanObj[0]);
							intent.putExtra(ACTION_INTENT,
									(String) beanObj[1]);
							intent.putExtra("isAlbum", (boolean) beanObj[2]);
							intent.putExtra("action", btnClick.name());
							// Sets the content, type, album flag and event name as the activity's
							// result and finishes it, so control returns to whichever screen
							// started the search.
							getBaseActivity().setResult(Activity.RESULT_OK,
									intent);
							getBaseActivity().finish();
						} else {// User did not subscribe and preview is not
								// present
							Toast.makeText(getBaseActivity(),
									getString(R.string.no_preview_msg),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						intent = new Intent();
						intent.putExtra("content",
								(ContentBean) beanObj[0]);
						intent.putExtra(ACTION_INTENT,
								(String) beanObj[1]);
						intent.putExtra("isAlbum", (boolean) beanObj[2]);
						intent.putExtra("action", btnClick.name());
						getBaseActivity().setResult(Activity.RESULT_OK,
								intent);
						getBaseActivity().finish();
					}
				}
				break;
			// Stores the type, position and adapter for later use by the tag-25 response and by
			// CANCEL_DOWNLOAD; a null adapter argument keeps the previously stored one.
			case MORE_CONTENT_CLICK:
				ContentBean contentBean = (ContentBean) beanObj[0];
				categoryType = (String) beanObj[1];
				SearchFragment.this.pos = pos;
				if (beanObj[2] != null) {
					mAdapter = (RecyclerView.Adapter<?>) beanObj[2];
				}
				boolean isContentFav;
				switch (categoryType) {
				case "1":
					isContentFav = SongStore.isSongFav(contentBean.getPrimaryId(), "1");
					break;
				case "2":
					isContentFav = SongStore.isSongFav(contentBean.getPrimaryId(), "2");
					break;
				// Only types "1" and "2" open the options dialog; any other type returns without
				// doing anything.
				default:
					return;
				}
				openContent(contentBean,categoryType, pos, isContentFav);
				break;

			// Uses the adapter stored by the last MORE_CONTENT_CLICK, so that list can refresh
			// after the download is cancelled.
			case CANCEL_DOWNLOAD:
				AppUtils.cancelDownload(
						((ContentBean) beanObj[0]).getPrimaryId(),
						(ContentBean) beanObj[0], pos, mAdapter);
				break;

			case SUGGESTION_CLICK:
				// The watcher is detached while the text is replaced, so setText does not start a
				// suggestion request for the chosen text; it is re-attached before the full search
				// starts.
				editTextSearch.removeTextChangedListener(textChangeListener);
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						editTextSearch.getWindowToken(), 0);
				editTextSearch.setText((String) beanObj[0]);
				editTextSearch.addTextChangedListener(textChangeListener);
				searchContent((String) beanObj[0]);
				
				break;
			case MORE_CLICK:
				// Same subscription gate as content clicks, applied to the category type of the
				// tapped category.
				if (((CategoryBean) beanObj[0]).getCategoryType().equals(
						"6")
						&& !Preferences
								.getInstance(AppController.getInstance())
								.getString(
										"subscriptionStatus")
								.equals("1")
						&& !Preferences
								.getInstance(AppController.getInstance())
								.getString(
										"subscriptionStatus")
								.equals("6")
						&& !Preferences
								.getInstance(AppController.getInstance())
								.getString(
										"subscriptionStatus")
								.equals("3")) {
					SearchFragment.this.beanObj = beanObj;
					SearchFragment.this.btnClick = btnClick;
					AppUtils.showConfirmDialog(
							getBaseActivity(),
							getString(R.string.radio_subscription_alert_msg),
							new ClickTracker() {

								@Override
								public void logClickEvent(int pos,
										ClickEvent btnClick, Object... beanObj) {
									switch (btnClick) {
									case ALERT_OK_CLICK:
										Intent intent = new Intent(
												getBaseActivity(),
												SubscriptionActivity.class);
										intent.putExtra(
												"isFromApp", true);
										startActivityForResult(
												intent,
												SUBSCRIPTION_REQUEST);
										break;
									}
								}
							});
				} else if (Preferences
						.getInstance(AppController.getInstance())
						.getString(
								"subscriptionStatus")
						.equals("3")) {
					Toast.makeText(AppController.getInstance(),
							AppController.getInstance().getString(R.string.suspended_msg), Toast.LENGTH_LONG).show();
				} else {// No subscription prompt is needed for this category
					// Opens the full list for one category, passing the category and the current
					// search text, and pushes it through the hosting activity with the analytics
					// listener.
					SearchMoreFragment fragment = new SearchMoreFragment();
					Bundle extras = new Bundle();
					extras.putParcelable("categoryBean",
							(CategoryBean) beanObj[0]);
					extras.putString("searchString", editTextSearch
							.getText().toString());
					fragment.setArguments(extras);
					((SearchActivity) getBaseActivity()).showFragment(
							SearchMoreFragment.class.getName(), fragment, true,
							true, mFragmentChangeListenerInterface);
				}
				break;

			}

		}
	};

	/**
	 * The options dialog gets mListener, so its choices come back into the same click handling as
	 * list taps.
	 */
	private void openContent(ContentBean contentBean, String categoryType,
			int pos, boolean isContentFav) {
		((SearchActivity) getBaseActivity()).showOptionsDialog(contentBean, pos,
				mAdapter, isContentFav, categoryType, mListener);
	}

	/**
	 * Display Suggestions in recycler view for search suggestions
	 * 
	 * @param suggestions
	 *            Array List of suggestion Strings from server
	 */
	private void showSuggestions(ArrayList<String> suggestions) {
		// A new adapter is built for each suggestion response, replacing the previous list
		// entirely.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getBaseActivity());
		linearLayoutManager
				.setOrientation(LinearLayoutManager.VERTICAL);
		rvSuggestions.setLayoutManager(linearLayoutManager);
		SearchSuggestionAdapter adapter = new SearchSuggestionAdapter(
				getBaseActivity(), mListener, suggestions);
		rvSuggestions.setAdapter(adapter);
	}

	/**
	 * Initializes views and other global variables
	 * 
	 * @param view
	 *            The inflated layout view
	 */
	private void bindViews(View view) {
		rvSearchResults = (RecyclerView) view.findViewById(R.id.rv_search);
		rvSuggestions = (RecyclerView) view.findViewById(R.id.rv_search_suggestions);
		tvNoResult = (IntroBoldRegularTextView) view
				.findViewById(R.id.tv_no_result);
		editTextSearch = (IntroBookRegularEditText) view
				.findViewById(R.id.edit_text_search);
		relativeLayout = (RelativeLayout) view
				.findViewById(R.id.search_result_relative);
		// The result container stays hidden until a search returns at least one non-empty
		// category.
		relativeLayout.setVisibility(View.GONE);
		editTextSearch.requestFocus();
		searchChars = Preferences.getInstance(AppController.getInstance())
				.getInt("search_limit",2);
		InputMethodManager imm = (InputMethodManager) getBaseActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the keyboard open together with the focus request, so typing can start
		// immediately.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		editTextSearch.addTextChangedListener(textChangeListener);
		editTextSearch.setOnEditorActionListener(enterEditorActionListener);
	}

	/**
	 * Call API to get data based on search string
	 * 
	 * @param searchText
	 *            Search String
	 */
	private void searchContent(String searchText) {
		// Cancels a pending suggestion request so that its response is not handled after the
		// search has started.
		if (suggestionApi != null) {
			suggestionApi.cancel();
		}
		// The search call is not stored, so later text changes never cancel it.
		ApiClient
				.createService(getBaseActivity(), false, false, true)
				.search(15,
						"search_all",
						Preferences.getInstance(getBaseActivity()).getString(
								"appKey"),
						Preferences.getInstance(getBaseActivity()).getString(
								"userId"), "1",
						Preferences.getInstance(getBaseActivity()).getString(
								"sessionId"),
						Preferences.getInstance(getBaseActivity()).getString(
								"langId"), searchText).enqueue(responseCallBack);
	}

	/**
	 * Fetch suggestions based on search string
	 * 
	 * @param searchString
	 *            Search String
	 */
	private void fetchSuggestions(String searchString) {
		// Stored before enqueueing so that the next keystroke or a full search can cancel this
		// call.
		suggestionApi = ApiClient
				.createService(getBaseActivity(), false, false, false)
				.getSuggestions(14,
						"search_suggestion",
						Preferences.getInstance(getBaseActivity()).getString(
								"appKey"),
						Preferences.getInstance(getBaseActivity()).getString(
								"userId"), "1",
						Preferences.getInstance(getBaseActivity()).getString(
								"sessionId"),
						Preferences.getInstance(getBaseActivity()).getString(
								"langId", "1"),
						searchString);
		suggestionApi.enqueue(responseCallBack);
	}

	/**
	 * Lists the categories from the latest full search response held in dashboardData.
	 */
	private void showSearchResults() {
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getBaseActivity());
		linearLayoutManager
				.setOrientation(LinearLayoutManager.VERTICAL);
		rvSearchResults.setLayoutManager(linearLayoutManager);
		SearchCategoryAdapter adapter = new SearchCategoryAdapter(getBaseActivity(),
				mListener, dashboardData.getCategory(), false, "",
				5);
		rvSearchResults.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, and the views are bound at once, because bindViews also sets
		// focus, shows the keyboard and attaches listeners.
		View mainView = LayoutInflater.from(getBaseActivity()).inflate(
				R.layout.fragment_search, null);
		bindViews(mainView);
		return mainView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Replays the saved click only when the subscription screen returns OK and a click was
		// saved; position 0 is passed instead of the original position.
		if (requestCode == SUBSCRIPTION_REQUEST
				&& resultCode == Activity.RESULT_OK && btnClick != null) {
			mListener.logClickEvent(0, btnClick, beanObj);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setFragmentChangeListenerInterface(AnalyticsLogger listener) {
		mFragmentChangeListenerInterface = listener;
	}
}

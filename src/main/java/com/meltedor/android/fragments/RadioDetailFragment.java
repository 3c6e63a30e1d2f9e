/*
 * Shows the radio held by MusicPlaybackManager: its name, cover image, favourite count and state,
 * and a horizontal list of liked radios. It also starts the radio's contents in the player.
 * Creating the view wires the widgets and asks the server for the contents with tag 30. Every
 * answer comes back to one shared callback, which reads the request's header_tag header to choose
 * its handling. Tag 31 is a refresh, sent after an ad or when a liked radio is picked, and it
 * reuses the existing list and adapter. The radio bean, the liked-radio list and the favourite
 * flag are shared by the callback, the click handlers and the visibility hook.
 */
package com.meltedor.android.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.activities.FooterPlayerActivity;
import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.models.AlbumDataBean;
import com.meltedor.android.models.CollectionDataBean;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.models.RadioBean;
import com.meltedor.android.models.RadioDataBean;
import com.meltedor.android.player.music.MusicPlaybackManager;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.adapters.AlbumHeaderAdapter;
import app.content.store.RadioStore;
import app.dialogs.AppUtils;
import app.event.ClickTracker;
import app.network.ApiClient;
import app.network.ApiResponseCallback;
import app.prefs.Preferences;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import retrofit2.Call;
import retrofit2.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RadioDetailFragment extends BaseFragment {
	/**
	 * The radio on screen. It is taken from MusicPlaybackManager when the view is created and
	 * again on each reset, and content answers update it in place.
	 */
	private RadioDataBean radioDataBean;
	private ArrayList<ContentBean> contentList;
	private Bundle argBundle;
	/**
	 * Read from the isReRender argument. When true, each time the fragment becomes visible it
	 * clears ad state and refetches with tag 31.
	 */
	private boolean isReRender;
	private RecyclerView contentRecycler;
	/**
	 * Set at once on a click, then overwritten by server answers and by RadioStore in
	 * updateFavIcon.
	 */
	private boolean isRadioFav = false;
	private ImageButton favBtn;
	private ImageView ivContent;
	private IntroBoldRegularTextView tvNoData, radioName;
	private IntroBookRegularTextView tvRadioLike, tvFavCount;
	/**
	 * Half the width of the first liked-radio item, measured on the first scroll. A value of 0
	 * means it has not been measured yet.
	 */
	private double viewWidth;
	private AlbumHeaderAdapter mAdapter;
	/**
	 * Backing list handed to the like-list adapter.
	 */
	private ArrayList<RadioDataBean> likeRadioList = new ArrayList<RadioDataBean>();
	private ApiResponseCallback responseCallBack = new ApiResponseCallback<AlbumDataBean>() {

		@Override
		public void onErrorResponse(Response response) {
			super.onErrorResponse(response);
		}

		@Override
		public void onSuccess(Response response) {
			super.onSuccess(response);
			// An answer that comes after the screen was left has nothing left to bind to.
			if (getBaseActivity() == null) return;
			// The header_tag of the originating request picks the branch. Tags not listed match no
			// case and are ignored.
			int tag        = Integer.parseInt(response.raw().request().header("header_tag"));
			switch (tag) {
				// initial radio contents
				case 30:{
					RadioBean result = (RadioBean) response.body();
					// Updates the existing bean instead of replacing it, so the radio id used by
					// later requests is kept.
					radioDataBean.setFavouriteCount(result.getFavouriteCount());
					radioDataBean.setImageUrlThumbnail(result.getImageUrlThumbnail());
					radioDataBean.setRadioName(result.getRadioName());
					if (result.getAdAfterSong() != null && !result.getAdAfterSong().isEmpty()) {
						// Ad ids are replaced only when the answer carries some; a missing or
						// empty list leaves the manager's previous ids.
						MusicPlaybackManager.getInstance().setPlaylistIds(result.getAdAfterSong());
					}
					if (result.getRadioContent() != null && !(result.getRadioContent().isEmpty())) {
						contentList = result.getRadioContent();
						// Playback starts only when the radio has contents. contentList must be
						// assigned first, because startPlayback plays it.
						startPlayback();
					}
					if (result.getLikeRadioList() != null && !(result.getLikeRadioList().isEmpty())) {
						contentRecycler.setVisibility(View.VISIBLE);
						tvRadioLike.setVisibility(View.VISIBLE);
						tvNoData.setVisibility(View.GONE);
						// The reference is replaced, not copied, before setupLikeList builds a new
						// adapter over it.
						likeRadioList = result.getLikeRadioList();
						MusicPlaybackManager.getInstance().setRadioList(result.getLikeRadioList());
						setupLikeList();
					} else {
						contentRecycler.setVisibility(View.GONE);
						tvRadioLike.setVisibility(View.GONE);
						tvNoData.setVisibility(View.VISIBLE);
					}
					// Runs last so the header shows the values copied above. It also reloads the
					// favourite flag from RadioStore.
					bindRadioInfo();
				}
					break;
				// radio marked as favourite
				case 22:{
					isRadioFav = true;
					favBtn.setImageDrawable(AppUtils.getDrawableCompat(getBaseActivity(), R.drawable.ic_fav_active));

				}
					break;
				// favourite state of the radio
				case 25: {
					CollectionDataBean result = (CollectionDataBean) response.body();
					// Any value other than "0" counts as favourite.
					isRadioFav = !result.getIsFav().equals("0");
					favBtn.setImageDrawable(isRadioFav ? AppUtils.getDrawableCompat(getBaseActivity(), R.drawable.ic_fav_active) : AppUtils.getDrawableCompat(getBaseActivity(), R.drawable.ic_fav_inactive));
				}
					break;
				// radio removed from favourites
				case 23: {
					isRadioFav = false;
					favBtn.setImageDrawable(AppUtils.getDrawableCompat(getBaseActivity(), R.drawable.ic_fav_inactive));
				}
					break;
				// refreshed radio contents
				case 31: {
					RadioBean result = (RadioBean) response.body();
					radioDataBean.setFavouriteCount(result.getFavouriteCount());
					radioDataBean.setImageUrlThumbnail(result.getImageUrlThumbnail());
					radioDataBean.setRadioName(result.getRadioName());
					if (result.getAdAfterSong() != null && !result.getAdAfterSong().isEmpty()) {
						MusicPlaybackManager.getInstance().setPlaylistIds(result.getAdAfterSong());
					}
					if (result.getRadioContent() != null && !(result.getRadioContent().isEmpty())) {
						contentList = result.getRadioContent();
						startPlayback();
					}
					if (result.getLikeRadioList() != null && !(result.getLikeRadioList().isEmpty())) {
						contentRecycler.setVisibility(View.VISIBLE);
						tvRadioLike.setVisibility(View.VISIBLE);
						tvNoData.setVisibility(View.GONE);
						// Cleared and refilled in place, so the list instance the adapter was
						// built with stays the same and notifyDataSetChanged shows the new items.
						likeRadioList.clear();
						likeRadioList.addAll(result.getLikeRadioList());
						MusicPlaybackManager.getInstance().setRadioList(result.getLikeRadioList());

						// The first load may have had no liked radios, and so no adapter yet.
						if (mAdapter == null) setupLikeList(); else mAdapter.notifyDataSetChanged();
					} else {
						contentRecycler.setVisibility(View.GONE);
						tvRadioLike.setVisibility(View.GONE);
						tvNoData.setVisibility(View.VISIBLE);
					}
					bindRadioInfo();
				}
			break;
			}


		}

		@Override
		public void onFailure(Call<AlbumDataBean> call, Throwable t) {

			super.onFailure(call, t);
			// leave the screen when the initial load fails
			if (Integer.parseInt(call.request().header("header_tag")) == 30) {
				if (!isRendered && getBaseActivity() != null) {
					getBaseActivity().onBackPressed();
				}
			}
		}

	};

	private void initViews(View view) {
		// Consumes every touch that reaches the root, so taps on empty areas go no further.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		ivContent       = view.findViewById(R.id.avatar);
		contentRecycler = view.findViewById(R.id.content_list);
		radioName       = view.findViewById(R.id.radio_name);
		tvFavCount      = view.findViewById(R.id.fav_count);
		favBtn          = view.findViewById(R.id.fav_btn);
		tvNoData        = view.findViewById(R.id.tv_no_result);
		tvRadioLike     = view.findViewById(R.id.tv);
		// The icon flips at once and the new state is passed to AppUtils.openContentByType. The
		// callback's favourite branches can set it again later.
		favBtn.setOnClickListener(v -> {
			if (isRadioFav) {
				isRadioFav = false;
				favBtn.setImageDrawable(AppUtils.getDrawableCompat(getBaseActivity(), R.drawable.ic_fav_inactive));
			} else {
				isRadioFav = true;
				favBtn.setImageDrawable(AppUtils.getDrawableCompat(getBaseActivity(), R.drawable.ic_fav_active));
			}
			AppUtils.openContentByType("5", null, radioDataBean, null, null, isRadioFav);

		});

		// Initial load; its answer runs case 30 of the callback.
		requestRadioContents(30);

	}

	private void requestRadioContents(final int tag) {
		// Falls back to the manager's current radio. If there is none, no request is sent.
		if (radioDataBean == null) {
			if (MusicPlaybackManager.getInstance() != null && MusicPlaybackManager.getInstance().getRadioData() != null) {
				radioDataBean = MusicPlaybackManager.getInstance().getRadioData();
			} else {
				return;
			}
		}
		// Sends the device's current local time in yyyy-MM-dd HH:mm:ss form.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ApiClient.createService(getBaseActivity(), false, false, false).getRadioContents(tag, "get_radio_contents",
				Preferences.getInstance(getBaseActivity()).getString("appKey"),
				Preferences.getInstance(getBaseActivity()).getString("userId"), "1",
				Preferences.getInstance(getBaseActivity()).getString("sessionId"),
				Preferences.getInstance(getBaseActivity()).getString("langId", "1"), radioDataBean.getRadioId(),
				dateFormat.format(new Date()),"1")
				.enqueue(responseCallBack);
	}

	private void updateFavIcon() {
		// RadioStore is the source here, so this overrides any flag set by a server answer or a
		// click.
		isRadioFav = RadioStore.isRadioFav(radioDataBean.getRadioId());
		favBtn.setImageDrawable(isRadioFav ?
				AppUtils.getDrawableCompat(getBaseActivity(), R.drawable.ic_fav_active) : AppUtils.getDrawableCompat(getBaseActivity(), R.drawable.ic_fav_inactive));
	}

	private void startPlayback() {
		if (MusicPlaybackManager.getInstance() != null) {
			// With auto-play off, the manager only gets sendStreamData and the contents are not
			// started. With it on, the contents play from index 0.
			if (!MusicPlaybackManager.getInstance().isAutoPlay()) {
				MusicPlaybackManager.getInstance().sendStreamData();
			}
		}
		// Marks radio mode in preferences and registers this radio with the manager before any
		// playback begins.
		Preferences.getInstance(getBaseActivity()).putBoolean("isRadio",true);
		MusicPlaybackManager.getInstance().setRadioData(radioDataBean);
		// The cast requires the host activity to be a FooterPlayerActivity.
		if(MusicPlaybackManager.getInstance().isAutoPlay() && getBaseActivity() != null) {
			((FooterPlayerActivity) getBaseActivity()).playContentsOnline(contentList, false, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getBaseActivity()).inflate(R.layout.fragment_radio_detail, null);
		// The radio comes from the manager, not from the arguments; the arguments carry only
		// isReRender.
		radioDataBean = MusicPlaybackManager.getInstance().getRadioData();
		argBundle = getArguments();
		if (argBundle != null) {
			isReRender = argBundle.getBoolean("isReRender", false);
		}
		initViews(view);
		// Set after initViews. Together with isRendered, it gates the icon refresh in
		// setUserVisibleHint.
		isCreated = true;
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void bindRadioInfo() {
		updateFavIcon();
		radioName.setText(radioDataBean.getRadioName());
		// Puts this radio's name in place of the <radio_name> placeholder in the stored share
		// message and hands the result to HomeActivity, which the cast requires the host to be.
		String shareText =
				Preferences.getInstance(getBaseActivity()).getString("share_radio_message_text").replace("<radio_name>", radioDataBean.getRadioName());
		((HomeActivity) getBaseActivity()).setShareText(shareText);
		// The favourite count arrives as a string and is parsed to long before compact formatting.
		// A non-numeric value makes Long.parseLong throw.
		tvFavCount.setText(getResources().getString(R.string.radio_fav_text, AppUtils.formatCompactCount(Long.parseLong(radioDataBean.getFavouriteCount()))));
		RequestBuilder<Drawable> requestBuilderFeatured =
				Glide.with(getBaseActivity()).load(radioDataBean.getImageUrlThumbnail());
		// Loads the thumbnail scaled to a dimen_125 square, shows default_radio until it arrives,
		// and cross-fades over 200 ms.
		requestBuilderFeatured.apply(
				RequestOptions.overrideOf(getBaseActivity().getResources().getDimensionPixelSize(R.dimen.dimen_125),
						getBaseActivity().getResources().getDimensionPixelSize(R.dimen.dimen_125)));
		requestBuilderFeatured.apply(RequestOptions.placeholderOf(R.drawable.default_radio));
		requestBuilderFeatured.transition(DrawableTransitionOptions.withCrossFade(200));
		requestBuilderFeatured.into(ivContent);
	}

	@Override
	public void setUserVisibleHint(boolean isVisible) {
		super.setUserVisibleHint(isVisible);
		// Runs on every visible hint while isReRender is set, so each return to this page clears
		// ad state and refetches with tag 31.
		if (isVisible && isReRender) {
			resetAfterAd();
		}
		// Refreshes only the icon, and only once the view exists and the like list has been set
		// up.
		if (isVisible && isCreated && isRendered) {
			updateFavIcon();
		}
	}

	/**
	 * Running sum of horizontal scroll offsets in pixels. A negative dx from scrolling back lowers
	 * it.
	 */
	private float overallScroll = 0;

	private void setupLikeList() {
		// isRendered gates both the back-out in onFailure and the icon refresh in
		// setUserVisibleHint.
		isRendered = true;
		contentRecycler.setHasFixedSize(true);
		// Enable extra caching so the RecyclerView can re-use views
		contentRecycler.setItemViewCacheSize(15);
		contentRecycler.setDrawingCacheEnabled(true);
		contentRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		final LinearLayoutManager layoutManager =
				new LinearLayoutManager(getBaseActivity());
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		contentRecycler.setLayoutManager(layoutManager);
		// The adapter gets likeRadioList itself and mListener for item clicks.
		mAdapter = new AlbumHeaderAdapter(getBaseActivity(), mListener, likeRadioList);
		contentRecycler.setAdapter(mAdapter);
		contentRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Measured once, on the first scroll, from the item at position 0, which must be
				// laid out at that moment.
				if (viewWidth <= 0.0)
					viewWidth = (layoutManager.findViewByPosition(0).getWidth()/2f);

				overallScroll = overallScroll+dx;
				// Fades the heading as the list scrolls. With a 300 px first item, viewWidth is
				// 150, so after 75 px alpha is 0.5 and after 150 px it is 0.
				tvRadioLike.setAlpha((float) ((viewWidth - overallScroll)/viewWidth));
			}


		});
	}

	/**
	 * Handles clicks from the liked-radio list; only CONTENT_CLICK is acted on.
	 */
	private ClickTracker mListener = (position, eventType, values) -> {
		switch (eventType) {
			case CONTENT_CLICK: {
				if (MusicPlaybackManager.getInstance() != null) {
					MusicPlaybackManager.getInstance().sendStreamData();
					MusicPlaybackManager.getInstance().setAutoPlay(true);
					// values[0] is the clicked radio. It becomes the manager's radio with
					// auto-play on, so the following refetch loads and plays it.
					MusicPlaybackManager.getInstance().setRadioData((RadioDataBean) values[0]);
				}
				// resetAfterAd rereads radioDataBean from the manager, so this screen switches to
				// the clicked radio.
				resetAfterAd();
			}
				break;
		}
	};

	private void resetAfterAd() {
		if (MusicPlaybackManager.getInstance() != null) {
			// Clears the notification's elapsed offset and the ad state before reloading, then
			// takes the manager's current radio as the one to show.
			if(MusicPlaybackManager.getInstance().getNotificationService() != null) {
				MusicPlaybackManager.getInstance().getNotificationService().setElapsedOffset(0L);
			}
			MusicPlaybackManager.getInstance().setAdContent(null);
			MusicPlaybackManager.getInstance().setAdPlaying(false);
			radioDataBean = MusicPlaybackManager.getInstance().getRadioData();
		}
		// Refresh request; its answer runs case 31, which reuses the adapter when one exists.
		requestRadioContents(31);

	}
}

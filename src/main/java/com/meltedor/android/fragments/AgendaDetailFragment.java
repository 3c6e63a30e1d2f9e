/*
 * Shows the details of one agenda event taken from a ContentBean passed in the fragment arguments
 * under "content". onCreateView reads that bean before initViews, which fills the venue,
 * description, title, day and month/year texts and loads the thumbnail through Glide. It then
 * builds a share message from a template in Preferences and hands it to the host, which must be a
 * HomeActivity for the cast to hold. As an AppBarLayout offset listener, the fragment also shrinks
 * the album view while the bar collapses.
 */
package com.meltedor.android.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.material.appbar.AppBarLayout;
import com.meltedor.android.R;
import com.meltedor.android.activities.HomeActivity;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookAltRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.dialogs.AppUtils;
import app.prefs.Preferences;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

public class AgendaDetailFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Stays null when the arguments lack "content"; initViews dereferences it directly, so that
     * argument is required.
     */
    private ContentBean contentBean;
    /**
     * Kept so onOffsetChanged can scale and shift it on every app bar offset change.
     */
    private View albumImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout parameters are not resolved
        // against any container.
        final View view = LayoutInflater.from(requireActivity()).inflate(R.layout.fragment_agenda_detail, null);
        if (getArguments() != null && getArguments().containsKey("content")) {
            contentBean = getArguments().getParcelable("content");
        }
        initViews(view);
        return view;
    }


    private void initViews(View view) {
        albumImageView = view.findViewById(R.id.album_image_view);
        IntroBookAltRegularTextView venueDetail = (IntroBookAltRegularTextView) view.findViewById(R.id.venue_desc);
        ImageView albumImage = (ImageView) view.findViewById(R.id.avatar);
        IntroBookRegularTextView eventDesc = view.findViewById(R.id.event_desc);
        IntroBoldRegularTextView tvDate = view.findViewById(R.id.tv_date);
        IntroBoldRegularTextView eventName = view.findViewById(R.id.event_name);
        IntroBookRegularTextView tvMonthYear = view.findViewById(R.id.tv_month_year);
        venueDetail.setText(contentBean.getVenueDetail());
        eventDesc.setText(contentBean.getDescription());
        eventName.setText(contentBean.getTitle());
        // Loads the thumbnail resized to dimen_125 square, showing default_agenda until it arrives
        // and cross-fading in over 200 ms.
        RequestBuilder<Drawable> request = Glide.with(requireActivity()).load(contentBean.getImageUrlThumbnail());
        request.apply(RequestOptions.overrideOf(requireActivity().getResources().getDimensionPixelSize(R.dimen.dimen_125),requireActivity().getResources().getDimensionPixelSize(R.dimen.dimen_125)));
        request.apply(RequestOptions.placeholderOf(R.drawable.default_agenda));
        request.transition(DrawableTransitionOptions.withCrossFade(200));
        request.into(albumImage);
        // The event time must be in "yyyy-MM-dd HH:mm:ss". It is reformatted as month
        // abbreviation, comma and two-digit year, and the comma is then swapped for an apostrophe.
        String tempDate = AppUtils.reformatDate(contentBean.getEventTime(), "yyyy-MM-dd HH:mm:ss", "MMM,yy").replace(",", "'");
        // Only the two-digit day of the month goes in the date view.
        tvDate.setText(AppUtils.reformatDate(contentBean.getEventTime(), "yyyy-MM-dd HH:mm:ss", "dd"));
        tvMonthYear.setText(tempDate);
        // Fills the <event_name> and <event_date> placeholders of the stored template, the date in
        // "dd MMM,yy" form, and passes the result to the host activity.
        String shareText = Preferences.getInstance(requireActivity()).getString("share_agenda_message_text").replace("<event_name>", contentBean.getTitle()).replace("<event_date>", AppUtils.reformatDate(contentBean.getEventTime(), "yyyy-MM-dd HH:mm:ss", "dd MMM,yy"));
        ((HomeActivity) requireActivity()).setShareText(shareText);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The offset runs from 0 when expanded to minus the scroll range when collapsed. With a
        // range of 400 and an offset of -100, the percentage is 0.25 and k is 0.75, so the scale
        // is 0.75.
        float percentage = (float) Math.abs(verticalOffset) / (float) appBarLayout.getTotalScrollRange();
        float k = 1 - percentage;
        // The scale follows k down to 0.5 and holds there. The 4 dp translation is only set while
        // k is at least 0.5, so below that it keeps its last value.
        if (k >= .5f) {
            albumImageView.setScaleX(k);
            albumImageView.setScaleY(k);
            albumImageView.setTranslationY(AppUtils.dpToPx(4, requireActivity()));
        } else {
            albumImageView.setScaleX(.5f);
            albumImageView.setScaleY(.5f);
        }
    }
}

/*
 * Pages a list of ContentBean banners in a ViewPager, one image per page, and reports taps to a
 * ClickTracker. instantiateItem inflates item_banner and starts a Glide load. The load's listener
 * resizes the shared AppBarLayout to the loaded image's aspect ratio. The method then adds the
 * page to the container and returns the page view itself as its key. A tap picks a ClickEvent from
 * the banner's content type string, "1" to "6"; any other value reports nothing.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.appbar.AppBarLayout;
import com.meltedor.android.R;
import com.meltedor.android.models.ContentBean;

import app.dialogs.AppUtils;
import app.event.ClickEvent;
import app.event.ClickTracker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private Context context;
    private AppBarLayout appBar;
    private ClickTracker clickListener;
    private List<ContentBean> banners;

    public BannerPagerAdapter(Context context, ClickTracker clickListener, List<ContentBean> banners, AppBarLayout appBarLayout) {
        this.context = context;
        this.appBar = appBarLayout;
        this.clickListener = clickListener;
        this.banners = banners;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem hands back the page view itself as the
        // key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.item_banner, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.banner_image);

        RequestBuilder<Drawable> request = Glide.with(context).load(banners.get(position).getImageUrl());
        // Content type "3" gets the album placeholder; every other type gets the music one.
        request.apply(RequestOptions.placeholderOf(banners.get(position).getContentType().equals("3") ? R.drawable.default_album:R.drawable.default_music));
        request.transition(DrawableTransitionOptions.withCrossFade(200));

        // resize the app bar to the banner's aspect ratio once it is loaded
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                // The cast needs the app bar to carry CoordinatorLayout params, otherwise it
                // throws ClassCastException.
                ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBar.getLayoutParams();
                // Multiplying before dividing keeps integer precision. With a 1080 px screen and a
                // 1200 x 600 image, 1080 * 600 / 1200 = 540.
                int scaledHeight =(AppUtils.getScreenWidth() * resource.getIntrinsicHeight() / resource.getIntrinsicWidth());

                // Every page's load runs this, so the bar takes the height of whichever banner
                // finished loading last. Unchanged or non-positive heights skip the relayout.
                if(scaledHeight>0 && layoutParams.height != scaledHeight) {
                    layoutParams.height = scaledHeight;
                    appBar.setLayoutParams(layoutParams);
                }
                // Returning false lets Glide go on and put the image into the view.
                return false;
            }
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false leaves the failure to Glide's normal handling.
                return false;
            }
        });
        request.into(imageView);
        // PagerAdapter expects the page to be in the container before it is returned.
        container.addView(itemView);
        imageView.setOnClickListener(v -> {
            switch (banners.get(position).getContentType()) {
                case "1":
                    clickListener.logClickEvent(position, ClickEvent.MUSIC_CONTENT_CLICK, banners.get(position));
                    break;
                case "2":
                    clickListener.logClickEvent(position, ClickEvent.VIDEO_CONTENT_CLICK, banners.get(position));
                    break;
                case "3":
                    // For albums this reports the album id, the title (passed twice), the artist
                    // and the thumbnail. The next-level argument is "2" only when the trimmed
                    // next-level type equals "2"; it is "1" for null, empty or any other value.
                    clickListener.logClickEvent(position, ClickEvent.ALBUM_CLICK, banners.get(position).getAlbumId(),banners.get(position).getNextLevelType()!=null && !banners.get(position).getNextLevelType().trim().isEmpty() && banners.get(position).getNextLevelType().trim().equals("2") ? "2":"1", banners.get(position).getTitle(), banners.get(position).getArtistName(), banners.get(position).getImageUrlThumbnail(), banners.get(position).getTitle(),"0");
                    break;
                case "4":
                    clickListener.logClickEvent(position, ClickEvent.ARTIST_CLICK, banners.get(position));
                    break;
                case "5":
                    clickListener.logClickEvent(position, ClickEvent.RADIO_CLICK, banners.get(position));
                    break;
                case "6":
                    clickListener.logClickEvent(position, ClickEvent.PLAYLIST_CLICK, banners.get(position));
                    break;
                default:
                    break;
            }

        });
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page view that instantiateItem returned for this position.
        container.removeView((ImageView) object);
    }
}

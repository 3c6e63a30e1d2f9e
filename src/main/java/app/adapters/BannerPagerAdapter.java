package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import c.s.a.a;

import com.google.android.material.appbar.AppBarLayout;
import com.meltedor.android.R;
import com.meltedor.android.models.ContentBean;

import app.dialogs.AppUtils;
import app.event.ClickEvent;
import app.event.ClickTracker;
import d.a.a.c_2;
import d.a.a.j;
import d.a.a.o.o.p;
import d.a.a.s.e_2;
import d.a.a.s.d_2;
import d.a.a.s.i.h_2;

import java.util.List;

public class BannerPagerAdapter extends a {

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
    public int a() {
        return banners.size();
    }

    @Override
    public boolean a(View view, Object object) {
        // The item method returns itemView itself as the key, so identity comparison is enough.
        return view == object;
    }

    @Override
    public Object a(ViewGroup container, final int position) {
        LayoutInflater[] inflaters = {(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)};
        View itemView = inflaters[0].inflate(R.layout.item_banner, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.banner_image);

        j<Drawable> request = c_2.e(context).a(banners.get(position).getImageUrl());
        // getContentType must be non-null, here and in the click switch. "3" gets default_album
        // and every other type gets default_music.
        request.a(e_2.d(banners.get(position).getContentType().equals("3") ? R.drawable.default_album:R.drawable.default_music));
        request.a(d.a.a.o.q.e.c_2.b(200));

        // resize the app bar to the banner's aspect ratio once it is loaded
        request.b(new d_2<Drawable>() {
            @Override
            public boolean a(Drawable resource, Object model, h_2<Drawable> target, d.a.a.o.a dataSource, boolean isFirstResource) {

                ViewGroup.MarginLayoutParams layoutParams = (CoordinatorLayout.f_2) appBar.getLayoutParams();
                // Keeps the image ratio at full screen width, e.g. a 1080 px screen and a 1200 ×
                // 600 image give 1080 * 600 / 1200 = 540. Multiplying first keeps integer
                // precision. An intrinsic width of 0 throws ArithmeticException.
                int scalledHeight =(AppUtils.getScreenWidth() * resource.getIntrinsicHeight() / resource.getIntrinsicWidth());

                // A size of -1 gives a non-positive height, which is skipped. The layout params
                // are reapplied only when the height actually changes.
                if(scalledHeight>0 && layoutParams.height != scalledHeight) {
                    layoutParams.height = scalledHeight;
                    appBar.setLayoutParams(layoutParams);
                }
                return false;
            }
            @Override
            public boolean a(p e, Object model, h_2<Drawable> target, boolean isFirstResource) {
                return false;
            }
        });
        request.a(imageView);
        container.addView(itemView);
        // position is captured when the page is built, so each page reports its own index.
        imageView.setOnClickListener(v -> {
            switch (banners.get(position).getContentType()) {
                case "1":
                    clickListener.logClickEvent(position, ClickEvent.MUSIC_CONTENT_CLICK, banners.get(position));
                    break;
                case "2":
                    clickListener.logClickEvent(position, ClickEvent.VIDEO_CONTENT_CLICK, banners.get(position));
                    break;
                case "3":
                    // The second argument is "2" only when nextLevelType trimmed equals "2". Null,
                    // blank or any other value sends "1". The last argument is always "0".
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
                // Any other content type makes the click do nothing.
                default:
                    break;
            }

        });
        return itemView;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }
}

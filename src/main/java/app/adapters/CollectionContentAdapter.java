/*
 * Lists content items of one content type in a RecyclerView and acts as a SectionIndexer for
 * alphabetic fast scrolling. For each row, onBindViewHolder chooses a title, description,
 * thumbnail, default icon and visibilities by contentType, then hands them to bindItem. bindItem
 * loads the thumbnail with Glide and fills the views. Row and progress taps go through
 * ContentClickHelper, and the more button reports straight to the ClickTracker. getSections builds
 * the "#"+A–Z list and fills sectionPositions through computeSectionIndex, so it must run before
 * getPositionForSection.
 */
package app.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

import com.meltedor.android.R;
import com.meltedor.android.models.ContentBean;
import com.meltedor.android.widgets.PieProgressView;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.dialogs.AppUtils;
import app.event.ClickEvent;
import app.event.ClickTracker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.List;

public class CollectionContentAdapter extends  RecyclerView.Adapter<CollectionContentAdapter.ContentViewHolder> implements SectionIndexer {

    private ArrayList<ContentBean> contents;
    private Context context;
    /**
     * When true, each holder built afterwards zeroes the option layout's margins.
     */
    private boolean compact;
    private String contentType;
    private ClickTracker listener;
    /**
     * Parallel to the list from getSections: index 0 is "#", 1 to 26 are A to Z, and each value is
     * the first item position for that section or -1 if none; null until getSections runs.
     */
    private ArrayList<Integer> sectionPositions;

    class ContentViewHolder extends RecyclerView.ViewHolder{

        private IntroBoldRegularTextView titleView;
        private IntroBookRegularTextView descView;
        private IntroBookRegularTextView durationView;
        private ImageView typeIcon;
        private ImageView moreButton;
        private PieProgressView progressView;
        private View cacheStatusView;
        private View downloadStatusView;
        private LinearLayout optionLayout;

        ContentViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            descView = itemView.findViewById(R.id.tv_desc);
            durationView = itemView.findViewById(R.id.tv_duration);
            typeIcon = itemView.findViewById(R.id.iv_content_type);
            moreButton = itemView.findViewById(R.id.more_btn);
            progressView = itemView.findViewById(R.id.download_progress);
            cacheStatusView = itemView.findViewById(R.id.cache_status_view);
            downloadStatusView = itemView.findViewById(R.id.download_status_view);
            optionLayout = itemView.findViewById(R.id.option_linear);

            if (compact){
                // The cast requires option_linear to sit inside a RelativeLayout, otherwise a
                // ClassCastException is thrown.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) optionLayout.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                // setMarginEnd exists only from API 17, so older devices get just the plain zero
                // margins.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
                    layoutParams.setMarginEnd(0);
                }
                optionLayout.setLayoutParams(layoutParams);
            }
        }
    }

    public CollectionContentAdapter(Context context, ArrayList<ContentBean> contents, String type, ClickTracker listener, boolean compact){
        this.contents = contents;
        this.context = context;
        this.listener = listener;
        this.contentType = type;
        this.compact = compact;
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_view_layout, parent, false);
        ContentViewHolder holder = new ContentViewHolder(root);

        return holder;
    }

    @Override
    public void onBindViewHolder(ContentViewHolder holder, int position) {
        // Both the bind-time position and the live adapter position are handed over, leaving the
        // choice between them to ContentClickHelper.
        holder.itemView.setOnClickListener(view -> {
            ContentClickHelper.dispatchContentClick(position, holder.getAdapterPosition(), contents, listener, contentType);
        });

        // Like the switch below, this reads the item at getAdapterPosition(), so it relies on the
        // holder having a valid position (not -1) while being bound.
        AppUtils.updateDownloadState(contents.get(holder.getAdapterPosition()).getPrimaryId(), holder.downloadStatusView, holder.progressView, holder.cacheStatusView, this);

        holder.progressView.setOnClickListener(v -> {
            ContentClickHelper.dispatchCancelDownload(position, holder.getAdapterPosition(), contents, listener);
        });


        // Defaults apply to any type the switch does not handle: music placeholder, more button
        // shown, duration hidden.
        String title = "";
        String desc = "";
        String thumbUrl = "";
        int contentIcon = R.drawable.default_music;
        int moreVisible = View.VISIBLE;
        String duration = "";
        int durationVisibility = View.GONE;
        // Types "1" and "7" are the only ones that show a duration. "2" keeps the more button with
        // a video placeholder. Every other listed type hides the more button. "4" and "9" render
        // identically as artist name plus album count.
        switch (contentType){
            case "1":
                title = contents.get(holder.getAdapterPosition()).getTitle();
                desc = contents.get(holder.getAdapterPosition()).getArtistName();
                thumbUrl = contents.get(holder.getAdapterPosition()).getSmallImageUrl();
                duration = contents.get(holder.getAdapterPosition()).getDuration();
                durationVisibility = View.VISIBLE;
                break;

            case "2":
                title = contents.get(holder.getAdapterPosition()).getTitle();
                desc = contents.get(holder.getAdapterPosition()).getArtistName();
                thumbUrl = contents.get(holder.getAdapterPosition()).getSmallImageUrl();
                contentIcon = R.drawable.default_video;
                break;

            case "6":
                title = contents.get(holder.getAdapterPosition()).getPlaylistTitle();
                // isUserPlaylist "1" selects playlist_songs_count, and anything else, including
                // null, selects curated_songs_count. Both are filled with the song count and the
                // duration formatted by formatMinutesSeconds.
                if (contents.get(holder.getAdapterPosition()).getIsUserPlaylist()!=null && contents.get(holder.getAdapterPosition()).getIsUserPlaylist().equals("1")){
                    desc = context.getResources().getString(R.string.playlist_songs_count, contents.get(holder.getAdapterPosition()).getSongCount(), AppUtils.formatMinutesSeconds(contents.get(holder.getAdapterPosition()).getPlaylistDuration()));
                }else{
                    desc = context.getResources().getString(R.string.curated_songs_count, contents.get(holder.getAdapterPosition()).getSongCount(), AppUtils.formatMinutesSeconds(contents.get(holder.getAdapterPosition()).getPlaylistDuration()));
                }
                thumbUrl = contents.get(holder.getAdapterPosition()).getSmallImageUrl();
                moreVisible = View.GONE;
                contentIcon = R.drawable.default_playlist;
                break;

            case "4":
                title = contents.get(holder.getAdapterPosition()).getArtistName();
                desc = context.getResources().getString(R.string.album_count, contents.get(holder.getAdapterPosition()).getAlbumCount());
                thumbUrl = contents.get(holder.getAdapterPosition()).getSmallImageUrl();
                moreVisible =  View.GONE;
                contentIcon = R.drawable.default_artist;
                break;

            case "3":
                title = contents.get(holder.getAdapterPosition()).getAlbumName();
                desc = contents.get(holder.getAdapterPosition()).getArtistName();
                thumbUrl = contents.get(holder.getAdapterPosition()).getSmallImageUrl();
                moreVisible = View.GONE;
                contentIcon = R.drawable.default_album;
                break;

            case "5":
                title = contents.get(holder.getAdapterPosition()).getRadioDesc();
                // favCount must be a decimal number string, because null or other text makes
                // Long.parseLong throw and breaks the bind.
                desc = context.getResources().getString(R.string.radio_fav_text, AppUtils.formatCompactCount(Long.parseLong(contents.get(holder.getAdapterPosition()).getFavCount())));
                thumbUrl = contents.get(holder.getAdapterPosition()).getSmallImageUrl();
                moreVisible = View.GONE;
                contentIcon = R.drawable.default_radio;
                break;

            case "8":
                title = contents.get(holder.getAdapterPosition()).getPlaylistTitle();
                desc = context.getResources().getString(R.string.songs_count, contents.get(holder.getAdapterPosition()).getSongCount());
                thumbUrl = contents.get(holder.getAdapterPosition()).getSmallImageUrl();
                moreVisible = View.GONE;
                contentIcon = R.drawable.default_playlist;
                break;

            case "7":
                title = contents.get(holder.getAdapterPosition()).getTitle();
                desc = contents.get(holder.getAdapterPosition()).getArtistName();
                thumbUrl = contents.get(holder.getAdapterPosition()).getSmallImageUrl();
                duration = contents.get(holder.getAdapterPosition()).getDuration();
                durationVisibility = View.VISIBLE;
                contentIcon = R.drawable.default_music;
                break;

            case "9":
                title = contents.get(holder.getAdapterPosition()).getArtistName();
                desc = context.getResources().getString(R.string.album_count, contents.get(holder.getAdapterPosition()).getAlbumCount());
                thumbUrl = contents.get(holder.getAdapterPosition()).getSmallImageUrl();
                moreVisible = View.GONE;
                contentIcon = R.drawable.default_artist;
                break;

            default:
                title = contents.get(holder.getAdapterPosition()).getTitle();
                desc = contents.get(holder.getAdapterPosition()).getArtistName();
                thumbUrl = contents.get(holder.getAdapterPosition()).getSmallImageUrl();
                break;

        }

        bindItem(holder, title, desc, thumbUrl, moreVisible, contentIcon, durationVisibility, duration);

        // Uses the same fallback as the row click: the live adapter position when known, otherwise
        // the bind-time one.
        holder.moreButton.setOnClickListener(v -> {
            int currentPos = position;
            if(holder.getAdapterPosition() != -1) {
                currentPos = holder.getAdapterPosition();
            }

            if(currentPos < 0) return;

            // Passes the bean itself rather than its index, together with this adapter's content
            // type.
            listener.logClickEvent(currentPos, ClickEvent.MORE_CONTENT_CLICK, contents.get(currentPos), contentType);
        });
    }

    @Override
    public int getItemCount() {
        return contents.size();
    }

    /**
     * Loads imageUrl circle-cropped into a dimen_30 square, showing defImg while loading and
     * cross-fading over 200 ms.
     */
    private void bindItem(ContentViewHolder holder, String title, String desc, String imageUrl, int moreVisible, int defImg, int durationVisible, String duration) {
        RequestBuilder<Drawable> imageRequest = Glide.with(context).load(imageUrl);
        imageRequest.apply(RequestOptions.circleCropTransform());
        imageRequest.apply(RequestOptions.overrideOf(context.getResources().getDimensionPixelSize(R.dimen.dimen_30), context.getResources().getDimensionPixelSize(R.dimen.dimen_30)));
        imageRequest.apply(RequestOptions.placeholderOf(defImg));
        imageRequest.transition(DrawableTransitionOptions.withCrossFade(200));
        imageRequest.into(holder.typeIcon);
        holder.moreButton.setVisibility(moreVisible);
        holder.titleView.setText(title);
        holder.descView.setText(desc);
        // Text and visibility are set for every type so a recycled holder never keeps a previous
        // row's duration.
        holder.durationView.setText(AppUtils.formatMinutesSeconds(duration));
        holder.durationView.setVisibility(durationVisible);
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * Returns the same list the adapter reads, so changes made through it show up on the next
     * bind.
     */
    public ArrayList<ContentBean> getContents() {
        return contents;
    }

    public void removeContent(int position) {
        // Only changes the list; the caller has to send the matching notify call, or
        // RecyclerView's view of the data goes out of step.
        contents.remove(position);
    }

    @Override
    public int getPositionForSection(int section) {
        // Throws if getSections has not yet filled sectionPositions or if section is outside
        // 0..26, and returns -1 for a letter with no items.
        return sectionPositions.get(section);
    }

    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Sections and positions are rebuilt on every call: A to Z are added first, then "#" is
        // inserted at index 0, giving sections[0]="#", sections[1]="A" … sections[26]="Z", all
        // positions starting at -1.
        List<String> sections = new ArrayList<>(27);
        sectionPositions = new ArrayList<>(27);
        for (char i = 'A'; i <= 'Z'; i++) {
            sections.add(String.valueOf(i));
            sectionPositions.add(-1);
        }
        sections.add(0, "#");
        sectionPositions.add(0, -1);
        computeSectionIndex(sections);
        return sections.toArray(new String[0]);
    }

    // Stores, for each section letter, the position of the first item starting with it
    private void computeSectionIndex(List<String> chapters) {
        String currentChapter;
        for (int i = 0, size = contents.size(); i < size; i++) {
            // Takes the first character of the same field the row shows as its title; the default
            // case yields "", which is then filed under "#".
            switch (contentType){
                case "1":
                    currentChapter = contents.get(i).getTitle();
                    currentChapter = String.valueOf(AppUtils.charAtOrSpace(currentChapter, 0, true));
                    break;

                case "2":
                    currentChapter = contents.get(i).getTitle();
                    currentChapter = String.valueOf(AppUtils.charAtOrSpace(currentChapter, 0, true));
                    break;

                case "6":
                    currentChapter = contents.get(i).getPlaylistTitle();
                    currentChapter = String.valueOf(AppUtils.charAtOrSpace(currentChapter, 0, true));
                    break;

                case "3":
                    currentChapter = contents.get(i).getAlbumName();
                    currentChapter = String.valueOf(AppUtils.charAtOrSpace(currentChapter, 0, true));
                    break;

                case "8":
                    currentChapter = contents.get(i).getPlaylistTitle();
                    currentChapter = String.valueOf(AppUtils.charAtOrSpace(currentChapter, 0, true));
                    break;

                case "7":
                    currentChapter = contents.get(i).getTitle();
                    currentChapter = String.valueOf(AppUtils.charAtOrSpace(currentChapter, 0, true));
                    break;

                case "4":
                    currentChapter = contents.get(i).getArtistName();
                    currentChapter = String.valueOf(AppUtils.charAtOrSpace(currentChapter, 0, true));
                    break;

                case "9":
                    currentChapter = contents.get(i).getArtistName();
                    currentChapter = String.valueOf(AppUtils.charAtOrSpace(currentChapter, 0, true));
                    break;

                case "5":
                    currentChapter = contents.get(i).getRadioDesc();
                    currentChapter = String.valueOf(AppUtils.charAtOrSpace(currentChapter, 0, true));
                    break;

                default:
                    currentChapter = "";
            }

            // Any initial that isUpperCaseLetter rejects is filed under "#".
            if (!AppUtils.isUpperCaseLetter(currentChapter)) {
                currentChapter = "#";
            }

            // Skips an initial that passes isUpperCaseLetter yet is not one of the A to Z entries.
            if (!chapters.contains(currentChapter)){
                continue;
            }

            // The first item with a given initial wins, e.g. for "Abba", "Adele", "Beck" section A
            // gets 0 and B gets 2, while later A items are ignored.
            if (sectionPositions.get(chapters.indexOf(currentChapter)) != -1) {
                continue;
            }

            if (AppUtils.isUpperCaseLetter(currentChapter)){
                // Removing then re-adding at the same index replaces that section's -1 with i; the
                // else branch does the same for "#" at index 0.
                sectionPositions.remove(chapters.indexOf(currentChapter));
                sectionPositions.add(chapters.indexOf(currentChapter), i);
            }else{
                sectionPositions.remove(0);
                sectionPositions.add(0, i);
            }
        }
    }
}

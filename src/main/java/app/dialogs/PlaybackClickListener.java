package app.dialogs;

import android.content.Context;
import android.view.View;

import app.network.ApiResponseCallback;

public final class PlaybackClickListener implements View.OnClickListener
{
    private final String title;
    private final String source;
    private final ApiResponseCallback item;
    private final Context context;
    private final OptionsDialog handler;

    public PlaybackClickListener(OptionsDialog handler,final String title, final String source, final ApiResponseCallback item, Context context)
    {
        this.handler = handler;
        this.title = title;
        this.source = source;
        this.item = item;
        this.context = context;
    }

    @Override
    public final void onClick(View v)
    {
        handler.showRenamePlaylistFromView(this.title, this.source, this.item, this.context, v);
    }
}

/*
 * Holds a playlist's title, id, callback and context, and on each click passes them with the
 * clicked view to OptionsDialog.showRenamePlaylistFromView.
 */
package app.dialogs;

import android.content.Context;
import android.view.View;

import app.network.ApiResponseCallback;

public final class RenamePlaylistClickListener implements View.OnClickListener
{
    private final String title;
    private final String playlistId;
    private final ApiResponseCallback callback;
    private final Context context;
    private final OptionsDialog optionsDialog;

    public RenamePlaylistClickListener(OptionsDialog optionsDialog,final String title, final String playlistId, final ApiResponseCallback callback, Context context)
    {
        this.optionsDialog = optionsDialog;
        this.title = title;
        this.playlistId = playlistId;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public final void onClick(View v)
    {
        // All five fields are final and set once, so every click passes the same stored values,
        // and the clicked view v is the only input that changes per click.
        optionsDialog.showRenamePlaylistFromView(this.title, this.playlistId, this.callback, this.context, v);
    }
}

/*
 * Shows the lyrics for one song: the URL and the title come in as intent extras and default to
 * empty strings when missing. setupViews binds the views and starts a background task that
 * downloads the whole text with fetchLyrics while a progress indicator shows. The text is shown
 * only if the download returns something non-blank, and tapping the heading closes the screen with
 * a slide-down transition.
 */
package com.meltedor.android.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import app.dialogs.AppUtils;
import app.prefs.Preferences;

import com.meltedor.android.R;
import com.meltedor.android.application.AppController;
import com.meltedor.android.player.music.MusicPlaybackManager;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class LyricsActivity extends BaseActivity {

    private IntroBoldRegularTextView songTitleView;
    private IntroBookRegularTextView lyricsView;
    private IntroBoldRegularTextView headView;

    /**
     * Never null after onCreate; a missing extra becomes "", which makes the download fail and
     * leaves the lyrics view unchanged.
     */
    private String lyricsUrl;
    private String songTitle;

    /**
     * Heading tap acts as Back, so it closes the screen with the same transition.
     */
    private View.OnClickListener headClickListener = v -> {
        switch (v.getId()) {
            case R.id.tv_head:
                onBackPressed();
                break;
        }
    };

    /**
     * The stored locale is applied before the heading string is read, so getString uses the stored
     * language.
     */
    private void setupViews() {
        lyricsView = (IntroBookRegularTextView) findViewById(R.id.textview_lyrics);
        String langCode = Preferences.getInstance(LyricsActivity.this.context).getString("langCode", "");
        if (langCode!=null && !langCode.trim().isEmpty()) {
            AppUtils.setLocale(LyricsActivity.this.context, langCode);
        }

        songTitleView = (IntroBoldRegularTextView) findViewById(R.id.tv_song_title);
        headView = (IntroBoldRegularTextView) findViewById(R.id.tv_head);
        headView.setOnClickListener(headClickListener);

        songTitleView.setText(songTitle);

        // One task per creation; it keeps a reference to this activity until it finishes.
        new LyricsFetchTask(lyricsUrl).execute();

        // The heading text is set only when no ad is playing.
        if (!MusicPlaybackManager.getInstance().isAdPlaying()) {
            headView.setText(getString(R.string.lyrics_text));
        }
    }

    /**
     * Called on the task's background thread; returns the full body read as UTF-8, or null on any
     * failure.
     */
    public String fetchLyrics(String url) {
        StringBuilder response  = new StringBuilder();
        try {
            URL mUrl = new URL(url);
            // Reads one character at a time until read() returns -1; try-with-resources closes the
            // reader even when reading fails midway.
            try (BufferedReader input = new BufferedReader(new InputStreamReader(mUrl.openConnection().getInputStream(), "UTF-8"))) {
                int ch;
                while ((ch = input.read()) != -1) {
                    response.append((char)ch);
                }
                return response.toString();
            }
        } catch (Exception e) {
                // Any failure, including a malformed or empty URL, is logged and leads to the null
                // return.
                AppUtils.logError(e, AppController.getInstance());
        }
        return null;
    }

    /**
     * super.onBackPressed() finishes the activity first; the override then sets the slide-down
     * exit animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.stay, R.anim.activity_slide_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lyrics);

        // Both extras default to "" so later code never handles null.
        if (getIntent().getStringExtra("lyricsUrl")!=null) {
            lyricsUrl = getIntent().getStringExtra("lyricsUrl");
        }
        else {
            lyricsUrl = "";
        }

        if (getIntent().getStringExtra("songTitle")!=null) {
            songTitle = getIntent().getStringExtra("songTitle");
        }
        else {
            songTitle = "";
        }

        setupViews();

    }

    /**
     * Background download that feeds lyricsView; progress is shown from onPreExecute and dismissed
     * in onPostExecute.
     */
    private class LyricsFetchTask extends AsyncTask<Void, Void, String> {
        private String url;

        LyricsFetchTask(String url) {
            this.url = url;
        }

        @Override
        protected String doInBackground(Void... params) {
            return fetchLyrics(url);
        }

        @Override
        protected void onPostExecute(String contents) {
            super.onPostExecute(contents);
            AppUtils.dismissProgress();
            // Null or blank results leave the layout's text in place, though the progress is still
            // dismissed.
            if (contents!=null && !contents.trim().isEmpty()) {
                lyricsView.setText(contents);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showProgress(LyricsActivity.this.context);
        }
    }
}

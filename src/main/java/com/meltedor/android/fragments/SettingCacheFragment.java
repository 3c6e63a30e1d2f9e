/*
 * Sets the download cache limit and clears downloads. A seek bar in megabytes, capped at available
 * storage, stores its value in bytes under the cacheMemory preference. A menu entry deletes
 * temporary and downloaded songs after confirmation. Lowering the limit while stored data exceeds
 * it asks the user whether to free space or go back to the previous value.
 */
package com.meltedor.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.meltedor.android.R;
import com.meltedor.android.application.AppController;
import com.meltedor.android.widgets.TextView.IntroBoldRegularTextView;
import com.meltedor.android.widgets.TextView.IntroBookRegularTextView;

import app.content.store.SongDownloadManager;
import app.dialogs.AppUtils;
import app.event.ClickTracker;
import app.prefs.Preferences;

public class SettingCacheFragment extends BaseFragment {

    private SeekBar cacheSeek;
    private IntroBookRegularTextView cacheTv;
    private IntroBoldRegularTextView downloadSize;

    private void setupViews(View view) {
        cacheSeek = (SeekBar) view.findViewById(R.id.cache_seek);
        cacheTv = (IntroBookRegularTextView) view.findViewById(R.id.cache_size);
        downloadSize = (IntroBoldRegularTextView) view.findViewById(R.id.download_size);
        // The bar works in megabytes, so byte values are converted both ways, and the label shows
        // the progress turned back into bytes.
        cacheSeek.setMax(AppUtils.bytesToMb(AppUtils.getAvailableStorage()));
        cacheSeek.setProgress(AppUtils.bytesToMb(AppUtils.getCacheMemory()));
        cacheTv.setText(AppUtils.formatFileSize(AppUtils.mbToBytes(cacheSeek.getProgress())));
        cacheSeek.setOnSeekBarChangeListener(mSeekBarChangeListener);

        view.findViewById(R.id.menu_cache).setOnClickListener(v -> {
            AppUtils.showConfirmDialog(requireActivity(), getString(R.string.delete_cache_alert), (position, event, args) -> {
                switch (event) {
                    case ALERT_OK_CLICK:
                        // Temporary files and downloaded songs are both removed, and then the
                        // shown download size is read again.
                        AppUtils.deleteDownloadTemp();
                        SongDownloadManager.clearDownloadedSongs();
                        downloadSize.setText(AppUtils.formatFileSize(AppUtils.getDownloadSize()));
                        break;
                    case ALERT_CANCEL_CLICK:
                        break;
                }

            });
        });
        downloadSize.setText(AppUtils.formatFileSize(AppUtils.getDownloadSize()));
        ((IntroBoldRegularTextView) view.findViewById(R.id.max_size)).setText(AppUtils.formatFileSize(AppUtils.getAvailableStorage()));
    }

    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Reads the bar itself, so the setProgress calls made elsewhere in this screen refresh
            // the label too.
            cacheTv.setText(AppUtils.formatFileSize(AppUtils.mbToBytes(cacheSeek.getProgress())));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Keeps the value from the start of the drag so a cancelled alert can restore it.
            prevProgress = seekBar.getProgress();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            // The limit cannot drop below the size getDownloadCacheSize reports. For example, with
            // 300 MB reported, a drag to 120 snaps back to 300.
            if (progress <= AppUtils.bytesToMb(AppUtils.getDownloadCacheSize())) {
                progress = AppUtils.bytesToMb(AppUtils.getDownloadCacheSize());
                seekBar.setProgress(progress);
            }
            Preferences.getInstance(AppController.getInstance()).putLong("cacheMemory", AppUtils.mbToBytes(progress));
            // Only a drag that did not raise the limit, and that left stored data over it, asks to
            // free space.
            if (prevProgress >= progress && SongDownloadManager.isDataSizeExceeded()) {
                AppUtils.showConfirmDialog(requireActivity(), getString(R.string.chache_alert_message), mCacheAlertClickListener);
            }
        }
    };
    private int prevProgress;

    private ClickTracker mCacheAlertClickListener = (position, event, args) -> {
        switch (event) {
            case ALERT_CANCEL_CLICK:
                // Cancel restores both the stored limit and the bar to their values before the
                // drag.
                Preferences.getInstance(AppController.getInstance()).putLong("cacheMemory", AppUtils.mbToBytes(prevProgress));
                cacheSeek.setProgress(prevProgress);
                break;

            case ALERT_OK_CLICK:
                // OK frees space under the new limit, stores the limit again and refreshes the
                // shown download size.
                SongDownloadManager.ensureSpace();
                Preferences.getInstance(AppController.getInstance()).putLong("cacheMemory", AppUtils.mbToBytes(cacheSeek.getProgress()));
                downloadSize.setText(AppUtils.formatFileSize(AppUtils.getDownloadSize()));
                break;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        isCreated = true;
        View view = LayoutInflater.from(requireActivity()).inflate(R.layout.fragment_setting_cache, viewGroup, false);
        setupViews(view);
        return view;
    }


}

/*
 * Makes sure the expansion file is on the device before the app goes on. onCreate checks every
 * entry in expansionFiles. If any entry is missing or fails its size check, it starts
 * ObbDownloaderService with a PendingIntent that reopens this activity; otherwise it goes straight
 * to zip validation. The stub connects in onStart and disconnects in onStop. While connected, the
 * service reports through onServiceConnected, onStateChanged and onProgress, which drive the
 * status text, progress bar, pause button and cellular prompt. Reaching STATE_COMPLETED also hands
 * off to ZipValidationTask.
 */
package com.cydalin.jerrybrothers;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import expansion.downloader.DownloadCallback;
import expansion.downloader.DownloadProgressInfo;
import expansion.downloader.DownloadUtils;
import expansion.downloader.DownloaderClient;
import expansion.downloader.DownloaderHelper;
import expansion.downloader.DownloaderMarshaller;
import expansion.downloader.DownloaderStub;

import com.cydalin.jerrybrothers.service.ObbDownloaderService;

import java.util.Set;

public class ObbActivity extends AppCompatActivity implements DownloadCallback {
    TextView statusText;
    View downloaderDashboard;
    View approveCellularView;
    boolean destroyed;
    /**
     * Proxy to the download service; it is null until onServiceConnected runs.
     */
    DownloaderClient downloaderClient;
    Button pauseButton;
    private TextView progressAsFraction;
    private TextView progressAsPercentage;
    private TextView progressAverageSpeed;
    private TextView progressTimeRemaining;
    private ProgressBar progressBar;
    private Button wifiSettingsButton;
    /**
     * Last state shown; updateStatus compares against it so the status text is only reset on a
     * real change.
     */
    private int currentState;
    boolean paused;
    /**
     * Client-side stub created in initViews; its messenger is handed to the service in
     * onServiceConnected.
     */
    private DownloaderStub downloaderClientStub;

    /**
     * Stores the flag and relabels the button: paused shows the resume text, running shows the
     * pause text.
     */
    void setPausedState(boolean paused) {
        this.paused = paused;
        int stringResourceID = paused ? R.string.text_button_resume :
                R.string.text_button_pause;
        pauseButton.setText(stringResourceID);
    }

    /**
     * The status text for a state code comes from DownloadUtils.getStatusText.
     */
    private void updateStatus(int newState) {
        if (this.currentState != newState) {
            this.currentState = newState;
            statusText.setText(DownloadUtils.getStatusText(newState));
        }
    }

    /**
     * Creates the downloader stub before setting the content view, then wires the pause toggle,
     * the Wi-Fi settings button and the resume-over-cellular button to their listeners. Calling it
     * again replaces the stub and every view reference.
     */
    private void initViews() {
        downloaderClientStub = DownloaderHelper.createStub(this,
                ObbDownloaderService.class);
        setContentView(R.layout.obb_activity);
        progressBar = findViewById(R.id.progressBar);
        statusText = findViewById(R.id.statusText);
        progressAsFraction = findViewById(R.id.progressAsFraction);
        progressAsPercentage = findViewById(R.id.progressAsPercentage);
        progressAverageSpeed = findViewById(R.id.progressAverageSpeed);
        progressTimeRemaining = findViewById(R.id.progressTimeRemaining);
        downloaderDashboard = findViewById(R.id.downloaderDashboard);
        approveCellularView = findViewById(R.id.approveCellular);
        pauseButton = findViewById(R.id.pauseButton);
        wifiSettingsButton = findViewById(R.id.wifiSettingsButton);
        pauseButton.setOnClickListener(new ToggleClickListener(this));
        wifiSettingsButton.setOnClickListener(new WifiSettingsClickListener(this));
        findViewById(R.id.resumeOverCellular).setOnClickListener(new ResumeOverCellularClickListener(this));
    }

    @Override
    public void onStateChanged(int newState) {
        updateStatus(newState);

        // These defaults apply to any state not listed below: dashboard shown, cellular prompt
        // hidden, paused, and indeterminate progress.
        boolean showDashboard = true;
        boolean showCellMessage = false;
        boolean paused = true;
        boolean indeterminate = true;

        switch (newState) {
            case STATE_IDLE:
            case STATE_FETCHING_URL:
            case STATE_CONNECTING:
                paused = false;
                break;

            case STATE_DOWNLOADING:
                paused = false;
                indeterminate = false;
                break;

            // Completion starts zip validation and returns before the visibility and button
            // updates, so the views keep whatever the previous state set.
            case STATE_COMPLETED:
                validateXAPKZipFiles();
                return;

            case STATE_PAUSED_BY_REQUEST:
            case STATE_PAUSED_ROAMING:
            case STATE_PAUSED_SDCARD_UNAVAILABLE:
                indeterminate = false;
                break;

            // States that need cellular approval swap the dashboard for the approval prompt.
            case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
            case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
                showCellMessage = true;
                showDashboard = false;
                indeterminate = false;
                break;

            // Failures hide both the dashboard and the prompt, and the button keeps its paused
            // label.
            case STATE_FAILED_UNLICENSED:
            case STATE_FAILED_FETCHING_URL:
            case STATE_FAILED_CANCELED:
            case STATE_FAILED:
                showDashboard = false;
                indeterminate = false;
                break;

        }

        int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
        // Visibility is set only when it differs from the current value.
        if (downloaderDashboard.getVisibility() != newDashboardVisibility) {
            downloaderDashboard.setVisibility(newDashboardVisibility);
        }

        int cellMessageVisibility = showCellMessage ? View.VISIBLE : View.GONE;
        if (approveCellularView.getVisibility() != cellMessageVisibility) {
            approveCellularView.setVisibility(cellMessageVisibility);
        }

        progressBar.setIndeterminate(indeterminate);
        setPausedState(paused);
    }

    @Override
    public void onServiceConnected(Messenger m) {
        // Wraps the service messenger in a proxy, then gives the service this activity's stub
        // messenger so updates come back here.
        downloaderClient = DownloaderMarshaller.createProxy(m);
        downloaderClient.setMessenger(downloaderClientStub.getMessenger());
    }

    @Override
    public void onProgress(DownloadProgressInfo progress) {
        progressAverageSpeed.setText(getString(R.string.kilobytes_per_second,
                DownloadUtils.formatSpeed(progress.averageSpeed)));
        progressTimeRemaining.setText(getString(R.string.time_remaining, DownloadUtils.formatTime(progress.timeRemaining)));

        // Byte counts are shifted right by 8, which divides them by 256, so they fit the int max
        // and progress of the ProgressBar; for example, 1,048,576 total bytes become a max of
        // 4096.
        progressBar.setMax((int) (progress.overallTotal >> 8));
        progressBar.setProgress((int) (progress.overallProgress >> 8));
        // The percentage is computed in longs before it becomes a string: 512 of 2048 bytes gives
        // 512*100/2048 = 25%.
        progressAsPercentage.setText(Long.toString(progress.overallProgress
                * 100 / progress.overallTotal) + "%");
        progressAsFraction.setText(DownloadUtils.getProgressFraction(progress.overallProgress,
                progress.overallTotal));
    }

    /**
     * Describes one expected expansion file: whether it is the main file, its version and its
     * size. These are used to build the file name and to check the file's size.
     */
    static class ExpansionFile {
        public final boolean isMain;
        public final int fileVersion;
        public final long fileSize;

        ExpansionFile(boolean isMain, int fileVersion, long fileSize) {
            this.isMain = isMain;
            this.fileVersion = fileVersion;
            this.fileSize = fileSize;
        }
    }

    /**
     * expansionFilesDelivered checks these entries in order.
     */
    static final ExpansionFile[] expansionFiles = {
            new ExpansionFile(true, 82124, 102188492L)
    };
    /**
     * Returns false at the first entry whose DownloadUtils file name fails isExpansionFileValid,
     * and true only if every entry passes; an empty array would return true.
     */
    boolean expansionFilesDelivered() {
        for (ExpansionFile xf : expansionFiles) {
            String fileName = DownloadUtils.getExpansionFileName(this, xf.isMain,
                    xf.fileVersion);
            Log.e("ObbTag", "ObbActivity ----> expansionFilesDelivered ----> fileName : " + fileName);
            if (!DownloadUtils.isExpansionFileValid(this, fileName, xf.fileSize, false)) {
                Log.e("ObbTag", "ObbActivity ----> expansionFilesDelivered ----> returning false");
                return false;
            }
        }
        Log.e("ObbTag", "ObbActivity ----> expansionFilesDelivered ----> returning true");
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        // Missing files start a download; files already present go straight to validation.
        if (!expansionFilesDelivered()) {
            try {
                Intent launchIntent = this.getIntent();
                // The notification intent reopens this same activity class and copies the launch
                // intent's action and categories. NEW_TASK with CLEAR_TOP brings an existing
                // instance forward and clears anything above it.
                Intent intentToLaunchThisActivityFromNotification = new Intent(this, this.getClass());
                intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentToLaunchThisActivityFromNotification.setAction(launchIntent.getAction());

                Set<String> categories = launchIntent.getCategories();
                // getCategories returns null when the launch intent has no categories, so the loop
                // is guarded.
                if (categories != null) {
                    for (String category : launchIntent.getCategories()) {
                        intentToLaunchThisActivityFromNotification.addCategory(category);
                    }
                }

                // Build PendingIntent used to open this activity
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                        intentToLaunchThisActivityFromNotification, PendingIntent.FLAG_UPDATE_CURRENT);

                // Request to start the download
                int startResult = DownloaderHelper.startDownload(this,
                        pendingIntent,
                        ObbDownloaderService.class);

                // A nonzero result from startDownload runs initViews again, rebuilding the stub
                // and the content view.
                if (startResult != 0) {
                    initViews();
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("ObbTag", "ObbActivity ----> onCreate ----> Cannot find own package! MAYDAY!");
                e.printStackTrace();
            }
        } else {
            validateXAPKZipFiles();
        }
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        // The stub connects only while the activity is started, matching the disconnect in onStop.
        if (null != downloaderClientStub) {
            downloaderClientStub.connect(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (null != downloaderClientStub) {
            downloaderClientStub.disconnect(this);
        }
        super.onStop();
    }

    /**
     * Runs a ZipValidationTask bound to this activity, passing a bare Object to execute.
     */
    void validateXAPKZipFiles() {
        Log.e("ObbTag", "ObbActivity ----> validateXAPKZipFiles");
        new ZipValidationTask(this).execute(new Object());
    }
}

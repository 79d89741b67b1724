/*
 * Offers preview, save-to-gallery and share for a recorded video, creating the MP4 on demand
 * through VideoCreationService. The first button press while videoCreated is false stores the
 * pressed button in selectedOption, starts the service with the recordTrack ints under "VRInfo",
 * and disables all three buttons. The service binding made in onCreate and serviceCallback carry
 * progress back; applyProgressState maps state codes onto the progress UI, and
 * performSelectedOperation runs the stored action on videoPath. videoCreated and selectedOption
 * are kept in the saved instance state, so a recreated screen does not create the video again.
 */
package com.cydalin.jerrybrothers;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.flurry.android.FlurryAgent;

import com.cydalin.jerrybrothers.media.FileUtils;
import com.cydalin.jerrybrothers.media.MediaScanNotifier;
import com.cydalin.jerrybrothers.media.MediaStorage;
import com.cydalin.jerrybrothers.service.VideoCreationService;

import java.io.File;
import java.io.IOException;

public class VideoRecordingActivity extends AppCompatActivity {
    private int selectedOption;
    boolean videoCreated;
    String videoPath;

    Button saveToGalleryButton, previewButton, shareButton;
    private TextView progressText;
    private ProgressBar progressBar;

    LinearLayout textLayout;
    private int[] recordTrack;
    private Resources resources;

    VideoCreationService videoCreationService;

    private ServiceConnection serviceConnection = new VideoRecordingServiceConnection(this);

    VideoCreationService.CreationCallback serviceCallback = new VideoCreationCallback(this);

    /**
     * Static bridge to the private updateProgressUi for classes that are given this activity as a
     * parameter.
     */
    static void applyProgressState(VideoRecordingActivity activity, boolean operationFailed, int state) {
        activity.updateProgressUi(operationFailed, state);
    }

    private void updateProgressUi(boolean operationFailed, int state) {
        String text;
        // Only states -14, -13, -12 and -10 change anything. -14 shows the bar with a cleanup
        // message that depends on operationFailed, -13 and -12 only show the bar, and -10 hides
        // the bar and closes the screen if the operation failed. Any other state leaves the UI
        // unchanged.
        switch (state) {
            case -14:
                progressBar.setVisibility(View.VISIBLE);
                if (operationFailed)
                    text = resources.getString(R.string.cleaning_temp_files_after_failure);
                else
                    text = resources.getString(R.string.cleaning_temp_files_after_succeeding);
                progressText.setText(text);
                break;
            case -13:
            case -12:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case -10:
                progressBar.setVisibility(View.GONE);
                if (operationFailed) {
                    finish();
                }
        }
    }

    private void startVideoCreation() {
        Log.e("dialog", "createRecordedVideo");
        Log.e("dialog", "createRecordedVideo ---> recordingTracker contains data");

        Intent serviceIntent = new Intent(this, VideoCreationService.class);
        serviceIntent.putExtra("VRInfo", recordTrack);
        startService(serviceIntent);
    }

    @Override
    public void onBackPressed() {
        // The preview button is disabled while creation runs, so back finishes the screen only
        // when it is idle. Otherwise the task moves to the background, which keeps the activity
        // and its service binding alive instead of reaching unbindService in onDestroy.
        if (previewButton.isEnabled())
            finish();
        else
            moveTaskToBack(true);
    }

    final void performSelectedOperation() {
        Intent intent;
        Log.e("PreviewLog", "performSelectedButtonOperation selectedBtnId : " + selectedOption + " R.id.preview : " + R.id.preview);
        // selectedOption holds a view id from buttonClick; 0, the restored default, matches no
        // case and does nothing. Every case needs videoPath to be set, since each builds a File
        // from it.
        switch (selectedOption) {
            case R.id.preview:
                intent = new Intent(Intent.ACTION_VIEW);
                // The authority string must match the FileProvider declared for the app. The
                // granted read permission lets the viewer open the content URI without its own
                // storage access.
                Uri contentUri = FileProvider.getUriForFile(this,
                        "com.cydalin.jerrybrothers.fileprovider",
                        new File(videoPath));
                intent.setDataAndType(contentUri, "video/mp4");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                if (intent.
                        resolveActivity(getPackageManager()) != null) {
                    FlurryAgent.logEvent("Vid_Rec_Preview");
                    startActivity(intent);
                } else
                    Toast.makeText(this, R.string.application_not_available, Toast.LENGTH_SHORT).show();
                break;
            case R.id.save_to_gallery:
                try {
                    MediaStorage mediaStorage = new MediaStorage(this);
                    File videoFile = new File(videoPath);
                    // If the source file is missing or createVideoFile returns null, the copy is
                    // skipped silently, with no toast.
                    if (videoFile.exists()) {
                        videoFile = mediaStorage.createVideoFile();
                        if (videoFile != null) {
                            FileUtils.copyFile(new File(videoPath), videoFile);
                            // notify the gallery to add it to gallery
                            new MediaScanNotifier(this, videoFile);
                            // log and notify
                            FlurryAgent.logEvent("Vid_Rec_save_to_gallery");
                            Toast.makeText(this, R.string.file_saved_to_gallery, Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (IOException ex) {
                    Log.e("GalleryLog", "IOException caught while saving file to gallery : " + ex.getMessage());
                    Toast.makeText(this, R.string.error_saving_video, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share:
                try {
                    MediaStorage mediaStorage = new MediaStorage(this);
                    File videoFile = new File(videoPath);
                    // Sharing first copies the video into a new media file and registers it in
                    // MediaStore, so the share target receives a URI for that copy rather than the
                    // path in videoPath.
                    if (videoFile.exists()) {
                        videoFile = mediaStorage.createVideoFile();
                        if (videoFile != null) {
                            FileUtils.copyFile(new File(videoPath), videoFile);
                            ContentValues content = new ContentValues(4);
                            // DATE_ADDED is stored in seconds, hence the division: 12,345,678 ms
                            // becomes 12,345.
                            content.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                            content.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                            content.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());

                            Uri uri = getBaseContext().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, content);
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("video/mp4");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                FlurryAgent.logEvent("Vid_Rec_Share");
                                startActivity(intent);
                            } else
                                Toast.makeText(this, R.string.application_not_available, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (IOException ex) {
                    Log.e("SharingLog", "IOException caught while saving file to gallery : " + ex.getMessage());
                    Toast.makeText(this, R.string.error_saving_video, Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /*
     * Pressed the preview , share, save button
     * */
    public void buttonClick(View view) {
        // The view id selects the operation and matches the R.id cases in
        // performSelectedOperation.
        selectedOption = view.getId();
        if (!videoCreated)//video not yet created, we have to create it before performing some operations
        {
            // A null or empty recordTrack leaves nothing to render, so the screen reports failure
            // and closes.
            if (recordTrack != null && recordTrack.length > 0) {
                startVideoCreation();
                //disable all the buttons until operation completes
                saveToGalleryButton.setEnabled(false);
                shareButton.setEnabled(false);
                previewButton.setEnabled(false);
            } else {
                Toast.makeText(this, R.string.failed_to_create_video, Toast.LENGTH_SHORT).show();
                finish();
            }
        } else//directly perform the operation
            performSelectedOperation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display from timing out while this window is showing creation progress.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.vr_dialog_activity);

        shareButton = findViewById(R.id.share);
        previewButton = findViewById(R.id.preview);
        saveToGalleryButton = findViewById(R.id.save_to_gallery);
        progressText = findViewById(R.id.progress_text);
        progressBar = findViewById(R.id.progress_bar);
        textLayout = findViewById(R.id.text_layout);

        resources = getResources();

        /*Fetch the passed data*/

        Intent intent = getIntent();
        // The same "VRInfo" key carries the track on to the service in startVideoCreation.
        recordTrack = intent.getIntArrayExtra("VRInfo");

        if(savedInstanceState != null) {
            // restore the saved state
            selectedOption = savedInstanceState.getInt("SelectedOption", 0);
            // A missing key leaves videoCreated false, so a fresh screen creates the video on its
            // first button press.
            videoCreated = savedInstanceState.getBoolean("VideoCreated", false);
        }

        // BIND_AUTO_CREATE creates the service if it is not running. serviceConnection receives
        // the binding, and onDestroy unbinds to match this call.
        bindService(new Intent(this, VideoCreationService.class), serviceConnection, Context.BIND_AUTO_CREATE);

        if (recordTrack != null) {
            String trackText = "";
            // Builds a space-prefixed list for the log only; for example, {3, 7} gives " 3 7".
            for (int i = 0; i < recordTrack.length; i++)
                trackText = trackText + " " + recordTrack[i];
            Log.e("VRLog", "recordTrack : " + trackText);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindService(serviceConnection);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("VideoCreated", videoCreated);
        outState.putInt("SelectedOption", selectedOption);
    }
}

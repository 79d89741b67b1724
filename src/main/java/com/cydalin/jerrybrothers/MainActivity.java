/*
 * Runs a nine-room animated scene. Room buttons switch the room, while anim buttons, swipes and
 * screen zones each pick an index into the RoomAssets tables. playAnimation starts that
 * animation's sound on a MediaPlayer and its frames on a new background thread. A single volatile
 * state, changed through the synchronized testAndSetState, keeps plays from overlapping: a caller
 * claims the busy TEST_STATE before starting anything, and onAnimationEnded hands it back to
 * DEFAULT_STATE, chains some idle loops and posts the tasks that restart listening. Per-room
 * purchase and resource flags come from SharedPreferences and from the billing and asset screens'
 * results; they decide which animations may play and when the download screen opens. While
 * recording, every played index and each switch away from a room is appended to recordedTrack,
 * which the record button turns into an int array for the video screen.
 */
package com.cydalin.jerrybrothers;

import android.Manifest;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.flurry.android.FlurryAgent;
import app.audio.AudioRecorder;

import billing.api.ActivityResultDelegate;

import com.cydalin.jerrybrothers.UnlockListener;

import com.cydalin.jerrybrothers.media.FileUtils;
import com.cydalin.jerrybrothers.media.MediaStorage;
import com.cydalin.jerrybrothers.media.RoomAssets;
import com.cydalin.jerrybrothers.service.AssetManagingService;
import com.cydalin.jerrybrothers.service.VideoCreationService;
import com.cydalin.jerrybrothers.util.permission.PermissionRequester;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.branch.referral.Branch;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Implements UnlockListener so credit and unlock changes arrive through onUnlockChanged. The
 * service connections, permission listener, recorder callback and timed tasks are separate
 * objects, each built with this activity.
 */
public class MainActivity extends AppCompatActivity implements UnlockListener {

    /**
     * Callers claim TEST_STATE before starting an animation, and onAnimationEnded returns it to
     * DEFAULT_STATE. PAUSE_STATE is entered in onPauseCleanup and left through onResumeState. The
     * values are only compared, never computed with, so all that matters is that they differ.
     */
    public static final int TEST_STATE = -22, DEFAULT_STATE = -18, PAUSE_STATE = -19;

    Resources resources;
    /**
     * Created in onCreate on the main thread, so listenRunnable and resetRunnable posted on it run
     * there. Both places that post them remove pending copies first, so at most one of each is
     * queued.
     */
    Handler handler;
    /**
     * Holds the room's still picture decoded from dataPath. onAnimationEnded and onResumeState set
     * it as the image, and also as the background after a room entry or on resume.
     */
    ImageView canvasView;
    /**
     * touchDownX comes from ACTION_DOWN and touchX/touchY from ACTION_UP. Only the horizontal
     * difference between them detects a swipe; the lift point alone picks a tap zone.
     */
    private float touchDownX, touchX, touchY;
    /**
     * The two scales map the 1280x720 design grid used by every touch zone onto screen pixels.
     * swipeThreshold is 100 dp in pixels plus 0.5, kept as a float. On a 1920x1080 screen of
     * density 3 both scales are 1.5 and the threshold is 300.5 px.
     */
    private float heightScale, widthScale, swipeThreshold;
    ImageButton room1Button, room2Button, room3Button, room4Button, room5Button, room6Button, room7Button, room8Button, buyButton, hearingAdjustButton, extraOptionsButton, infoButton, rateButton, recordButton, bilehriButton;
    Button freeButton;
    ImageButton anim1Button, anim2Button, anim3Button, anim4Button, anim5Button, anim6Button, anim7Button, anim8Button;

    /**
     * A value of -1 means no room is loaded. In that case onResumeState enters room 0, and
     * switchRoom treats it like a first entry, playing index 19 instead of the return transition
     * 26. resetRoomState sets it back to -1 in onStop.
     */
    int currentRoom = -1;
    /**
     * A new player is made for each animation that has a sound. onAnimationEnded, onPauseCleanup,
     * stopAndTestIdle and the loop-stopping taps in onTouchEvent release it and set the field to
     * null.
     */
    MediaPlayer mediaPlayer;
    SharedPreferences prefs;
    /**
     * Null until assigned outside these methods. onResumeState leaves the room untouched while it
     * is null, and playAnimation needs it to resolve frame and sound paths.
     */
    MediaStorage resourceManager;
    /**
     * Loaded in onCreate and shown only while no room from 1 to 8 is purchased. Its visibility is
     * recomputed after each OK result from the billing or asset screen.
     */
    AdView adView;
    private LinearLayout hearingPanel;
    /**
     * Tracks whether the hearing, info and rate buttons are showing; setExtraOptionsVisible flips
     * it.
     */
    private boolean extraOptionsVisible = false;
    /**
     * Branch credit balance. It is set in onStart's reward callback (0 on error) and in
     * onUnlockChanged. Three or more credits together with rUnlock count as the room 3 unlock.
     */
    int creditCount = 0;
    /**
     * Stored under the preference key rUnlock and refreshed by onUnlockChanged. It unlocks nothing
     * alone, only combined with creditCount >= 3.
     */
    boolean rUnlock = false;
    /**
     * True only when the first two packages in InstallAppsFragment.appPackages are both enabled.
     * It unlocks room 6 without a purchase and makes needsResourceDownload check room 6's
     * resources.
     */
    private boolean ownsPremium = false;

    private PermissionRequester permissionHelper;

    /**
     * Indexed by room number 0 to 8. onCreate marks index 0 purchased. An OK result for request
     * 3300 replaces the whole array with the one the billing screen returns.
     */
    boolean[] roomPurchased = new boolean[9];
    /**
     * Tells whether each room's resource pack is present, indexed like roomPurchased. It is read
     * from preferences in onCreate, cleared for one room by handleMissingResource, and replaced by
     * the array returned for requests 3200 and 3300.
     */
    boolean[] hasResources = new boolean[9];

    /**
     * onStart binds the asset service only while this is false. onStop unbinds it only while this
     * is true, then clears it.
     */
    boolean serviceBound;
    /**
     * Changed through the synchronized testAndSetState. It is volatile so the direct DEFAULT_STATE
     * check in onResumeState and the log lines read the latest value from any thread.
     */
    volatile int state = DEFAULT_STATE;
    /**
     * Microphone level threshold handed to AudioRecorder. It defaults to 7000, and the seek bar
     * keeps it between 0 and 32767.
     */
    int recorderThreshold;
    /**
     * Flips on every playRandomAnimation call, choosing which of the room's two looping animations
     * plays next.
     */
    volatile boolean randomMode = false;
    volatile boolean reinitRecorder = false;
    /**
     * Reset to 1 when playback is paused and when the record button ends or rejects a recording.
     */
    int talkFileCounter = 1;
    /**
     * Directory of the default_<room>.jpg stills, for example default_3.jpg for room 3. A missing
     * file decodes to null and leaves the canvas unchanged.
     */
    String dataPath;
    /**
     * Set when the billing screen returns OK for request 3300 and cleared in onStop. It is passed
     * to that screen on the next buy press.
     */
    boolean gotInventory = false;
    /**
     * When set, the next stopAndTestIdle call stops all playback and takes over a busy state
     * instead of failing. stopAndTestIdle clears it.
     */
    boolean pendingStop = false;
    /**
     * Frame thread of the current animation. Each new animation interrupts the previous one before
     * replacing it, and pause, stopAndTestIdle and loop-stopping taps interrupt and drop it.
     */
    volatile Thread animationThread;
    /**
     * Thread started by startListening. playAnimation interrupts and drops it, so listening stops
     * while an animation runs and a new thread must be started afterwards.
     */
    private volatile Thread recordingThread;
    AudioRecorder audioRecorder;
    /**
     * The AnimationDrawable of the current room's record button image, fetched again on every
     * switchRoom. It runs while recording and the buttons are visible, and is reset to frame 0
     * when they hide or recording stops.
     */
    AnimationDrawable recordButtonAnimation = null;
    /**
     * Index of the looping animation now playing, or -1. onTouchEvent treats 2, 0 and 108 as loops
     * a tap can stop. Only looping playAnimation calls set it; playIdleAnimation and
     * resetRoomState clear it.
     */
    private int lastAnimIndex = -1;
    /**
     * True between the two record button presses. While it is true, playAnimation and switchRoom
     * append to recordedTrack.
     */
    volatile boolean recording = false;
    /**
     * Recording log holding each played animation index, -10 - room on leaving a room, and -(room
     * + 1) as the last entry. Leaving room 2 adds -12 and ending in room 2 adds -3. The two marker
     * ranges, -10 to -18 and -1 to -9, do not overlap.
     */
    LinkedList<Integer> recordedTrack;

    /**
     * Set on permissionHelper in onCreate; it receives the outcome of the request that onStart
     * makes each time.
     */
    private PermissionRequester.ResultListener permissionListener = new PermissionResultListener(this);

    /**
     * Bound from the Branch reward callback in onStart and unbound in onStop while serviceBound is
     * true.
     */
    private ServiceConnection assetServiceConn = new MainServiceConnection(this);

    /**
     * Bound in every onStart and unbound in every onStop.
     */
    private ServiceConnection videoServiceConn = new VideoServiceConnection(this);

    /**
     * Flips on each tap in the room 0 hotspot while loop 2 plays, so taps alternate between
     * animations 17 and 24.
     */
    private boolean touchToggle = false;

    /**
     * Posted 3 s after an animation ends or the scene resumes. It is removed whenever playback
     * stops or a new one is scheduled.
     */
    Runnable resetRunnable = new IdleResetRunnable(this);

    /**
     * Posted 200 ms after an animation ends or the scene resumes, well before resetRunnable fires.
     */
    Runnable listenRunnable = new StartListeningTask(this);

    /**
     * When set, it sees every activity result first, before the permission helper and this
     * activity's own request codes.
     */
    ActivityResultDelegate activityResultDelegate;

    AudioRecorder.RecorderListener recorderListener = new RecorderCallback(this);

    /**
     * Builds and scales the UI and loads the persisted purchase, resource and threshold values. No
     * room is entered here; that happens later through onResumeState or onStartState.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display from sleeping while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The hardware volume keys adjust the music stream, which MediaPlayer uses by default,
        // while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.main_activity);

        resources = getResources();

        canvasView = findViewById(R.id.canvas);

        // The ad is requested right away. Whether it is shown is decided once the purchase flags
        // have been read.
        adView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        handler = new Handler();

        permissionHelper = new PermissionRequester(this);
        permissionHelper.setResultListener(permissionListener);

        //		DisplayMetric
        Display display = ((WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Example: 1920x1080 gives widthScale 1.5 and heightScale 1.5, so the design point (840,
        // 345) becomes (1260, 517.5) on screen.
        heightScale = outMetrics.heightPixels/ 720f;
        widthScale = outMetrics.widthPixels / 1280f;
        // Multiplying by density converts 100 dp to pixels; at density 2 this gives 200.5 px.
        swipeThreshold = 100 * outMetrics.density + 0.5f;

        // The two prompt panels use a separate 640x400 design grid. A 1280x800 screen gives both
        // scales 2.0, so the prompt text is 44 px, the margin 50 px, each bubble 548 px tall, and
        // each panel 370 px wide with a 16 px left margin.
        float dialogWidthScale = outMetrics.widthPixels / 640f;
        float dialogHeightScale = outMetrics.heightPixels / 400f;

        int promptTxtSize = (int) (22f * dialogHeightScale);
        int promptMargin = (int) (25f * dialogHeightScale);
        int bubbleImgHeight = (int) (274f * dialogHeightScale);
        int containerWidth = (int) (400f * dialogWidthScale);
        int containerHeight = (int) (370f * dialogHeightScale);

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        int layoutWidth = (int) (185f * dialogWidthScale);
        int layoutMargin = (int) (8f * dialogWidthScale);
        // This object and textParams are shared by both prompt panels, so a change to one applies
        // to both.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(layoutWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin = layoutMargin;

        // On the same 1280x800 screen each download button comes out at 280x72 px.
        int downloadBtnWidth = (int) (140f * dialogWidthScale);
        int downloadBtnHeight = (int) (36f * dialogHeightScale);

        // Title strip of each panel: full width and 34 design units tall (68 px at scale 2.0),
        // pinned to the top with the prompt margin above it.
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (34f * dialogHeightScale));
        textParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        textParams.topMargin = promptMargin;

        // The download button sits bottom-centred. Its bottom margin equals the title's top
        // margin, so the panel content is framed evenly.
        RelativeLayout.LayoutParams downloadRttParams = new RelativeLayout.LayoutParams(downloadBtnWidth, downloadBtnHeight);
        downloadRttParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        downloadRttParams.topMargin = (int) (6f * dialogHeightScale);
        downloadRttParams.bottomMargin = promptMargin;
        downloadRttParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Both panels are set up the same way; only their view ids differ.
        RelativeLayout rtbLayout = findViewById(R.id.rtb_layout);
        rtbLayout.setLayoutParams(layoutParams);
        TextView rtbText = rtbLayout.findViewById(R.id.rtb_text);
        rtbText.setLayoutParams(textParams);
        rtbText.setTextSize(TypedValue.COMPLEX_UNIT_PX, promptTxtSize);
        rtbLayout.findViewById(R.id.dnld_rtb).setLayoutParams(downloadRttParams);

        // Each bubble gets its own params object because its BELOW and ABOVE rules name that
        // panel's own text and button ids.
        RelativeLayout.LayoutParams rtbBubbleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bubbleImgHeight);
        rtbBubbleParams.addRule(RelativeLayout.BELOW, R.id.rtb_text);
        rtbBubbleParams.addRule(RelativeLayout.ABOVE, R.id.dnld_rtb);
        findViewById(R.id.rtb_img).setLayoutParams(rtbBubbleParams);

        RelativeLayout tkkLayout = findViewById(R.id.tkk_layout);
        tkkLayout.setLayoutParams(layoutParams);
        TextView tkkText = tkkLayout.findViewById(R.id.tkk_text);
        tkkText.setLayoutParams(textParams);
        tkkText.setTextSize(TypedValue.COMPLEX_UNIT_PX, promptTxtSize);
        tkkLayout.findViewById(R.id.dnld_tkk).setLayoutParams(downloadRttParams);

        RelativeLayout.LayoutParams tkkBubbleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bubbleImgHeight);
        tkkBubbleParams.addRule(RelativeLayout.BELOW, R.id.tkk_text);
        tkkBubbleParams.addRule(RelativeLayout.ABOVE, R.id.dnld_tkk);
        findViewById(R.id.tkk_img).setLayoutParams(tkkBubbleParams);

        // Private preferences file holding the purchase flags, resource flags, rUnlock and the
        // recorder threshold.
        prefs = getSharedPreferences("PreferenceKey", Context.MODE_PRIVATE);

        // Read once here; after that, onUnlockChanged keeps the field current.
        rUnlock = prefs.getBoolean("rUnlock", false);

        // Both apps must be enabled; one alone does not count.
        ownsPremium = FileUtils.isAppEnabled(this, InstallAppsFragment.appPackages[0])
                && FileUtils.isAppEnabled(this, InstallAppsFragment.appPackages[1]);

        roomPurchased[0] = true;
        // Room 0 is free. The other rooms are resolved from bundle keys first: all_rooms, or both
        // four-room sets, grants rooms 1 to 8. A single set grants its four rooms and reads the
        // other four from their own keys, and with no bundle every room is read separately.
        // Example: four_room_set_1 plus study_room_5 gives rooms 0 to 5.
        if (prefs.getBoolean("all_rooms", false)) {
            for (int i = 1; i < roomPurchased.length; i++) {
                roomPurchased[i] = true;
            }
        } else {
            boolean roomSet1 = prefs.getBoolean("four_room_set_1", false);
            boolean roomSet2 = prefs.getBoolean("four_room_set_2", false);
            if (roomSet1 && roomSet2) {
                for (int i = 1; i < roomPurchased.length; i++) {
                    roomPurchased[i] = true;
                }
            } else if (roomSet1) {
                for (int i = 1; i < 5; i++) {
                    roomPurchased[i] = true;
                }
                roomPurchased[5] = prefs.getBoolean("study_room_5", false);
                roomPurchased[6] = prefs.getBoolean("toys_room_6", false);
                roomPurchased[7] = prefs.getBoolean("gym_room_7", false);
                roomPurchased[8] = prefs.getBoolean("garage_room_8", false);
            } else if (roomSet2) {
                for (int i = 5; i < roomPurchased.length; i++) {
                    roomPurchased[i] = true;
                }
                roomPurchased[1] = prefs.getBoolean("sports_room_1", false);
                roomPurchased[2] = prefs.getBoolean("bath_room_2", false);
                roomPurchased[3] = prefs.getBoolean("kitchen_room_3", false);
                roomPurchased[4] = prefs.getBoolean("bed_room_4", false);
            } else {
                roomPurchased[5] = prefs.getBoolean("study_room_5", false);
                roomPurchased[6] = prefs.getBoolean("toys_room_6", false);
                roomPurchased[7] = prefs.getBoolean("gym_room_7", false);
                roomPurchased[8] = prefs.getBoolean("garage_room_8", false);

                roomPurchased[1] = prefs.getBoolean("sports_room_1", false);
                roomPurchased[2] = prefs.getBoolean("bath_room_2", false);
                roomPurchased[3] = prefs.getBoolean("kitchen_room_3", false);
                roomPurchased[4] = prefs.getBoolean("bed_room_4", false);
            }
        }

        // Each room's resource flag has its own key. handleMissingResource writes false under
        // these same keys when a file turns out to be missing.
        hasResources[0] = prefs.getBoolean("drawing_room_res", false);
        hasResources[1] = prefs.getBoolean("sports_room_res", false);
        hasResources[2] = prefs.getBoolean("bath_room_res", false);
        hasResources[3] = prefs.getBoolean("kitchen_res", false);
        hasResources[4] = prefs.getBoolean("bed_room_res", false);
        hasResources[5] = prefs.getBoolean("study_res", false);
        hasResources[6] = prefs.getBoolean("toys_room_res", false);
        hasResources[7] = prefs.getBoolean("gym_res", false);
        hasResources[8] = prefs.getBoolean("garage_res", false);

        // hasNoPurchasedRooms ignores room 0, so with only the free room the ad stays visible.
        adView.setVisibility(hasNoPurchasedRooms() ? View.VISIBLE : View.GONE);

        for (int i = 0; i < roomPurchased.length; i++) {
            Log.e("IABLog", "roomPurchased RoomNo " + i + " : " + roomPurchased[i]);
            Log.e("IABLog", "hasResources RoomNo " + i + " : " + hasResources[i]);
        }

        hearingPanel = findViewById(R.id.recorder_threshold_layout);
        // Defaults to 7000 when nothing was stored, and is pushed into AudioRecorder's static
        // threshold before any listening starts.
        recorderThreshold = prefs.getInt("recorderThreshold", 7000);
        AudioRecorder.setThreshold(recorderThreshold);

        AppCompatSeekBar thresholdSeekBar = findViewById(R.id.recorder_threshold_seekbar);
        // The bar spans 0 to Short.MAX_VALUE (32767), so a threshold set through it stays in that
        // range.
        thresholdSeekBar.setMax(Short.MAX_VALUE);
        thresholdSeekBar.setProgress(recorderThreshold);
        thresholdSeekBar.setOnSeekBarChangeListener(new ThresholdSeekListener(this));

        // Toolbar icon sizes scale with width only. At widthScale 1.5 an icon is 132 px with a 9
        // px margin, and padding is 9 px for room buttons and 12 px for the rest.
        int iconMargin = (int) (6f * widthScale);
        int iconSize = (int) (88f * widthScale);
        int roomPadding = (int) (6f * widthScale);
        int btnPadding = (int) (8f * widthScale);

        room1Button = findViewById(R.id.room_b1);
        room2Button = findViewById(R.id.room_b2);
        room3Button = findViewById(R.id.room_b3);
        room4Button = findViewById(R.id.room_b4);
        room5Button = findViewById(R.id.room_b5);
        room6Button = findViewById(R.id.room_b6);
        room7Button = findViewById(R.id.room_b7);
        room8Button = findViewById(R.id.room_b8);

        anim1Button = findViewById(R.id.anim_b1);
        anim2Button = findViewById(R.id.anim_b2);
        anim3Button = findViewById(R.id.anim_b3);
        anim4Button = findViewById(R.id.anim_b4);
        anim5Button = findViewById(R.id.anim_b5);
        anim6Button = findViewById(R.id.anim_b6);
        anim7Button = findViewById(R.id.anim_b7);
        anim8Button = findViewById(R.id.anim_b8);
        buyButton = findViewById(R.id.buy);
        extraOptionsButton = findViewById(R.id.extra_options);
        recordButton = findViewById(R.id.vid_recording);
        hearingAdjustButton = findViewById(R.id.hearing_adjustment);
        infoButton = findViewById(R.id.info);
        bilehriButton = findViewById(R.id.bilehri);
        freeButton = findViewById(R.id.free);
        rateButton = findViewById(R.id.rate);

        // The top row is built from both ends. Room 8 is pinned top-right and rooms 7 down to 3
        // each sit LEFT_OF the one before. Buy is pinned top-left, and extra options, record,
        // bilehri, free, room 1 and room 2 each sit RIGHT_OF the one before. RelativeLayout
        // resolves these rules by the ids they name, not by the order of these blocks.
        RelativeLayout.LayoutParams room8Params = (RelativeLayout.LayoutParams) room8Button.getLayoutParams();
        room8Params.height = iconSize;
        room8Params.width = iconSize;
        room8Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        room8Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        room8Params.topMargin = iconMargin;
        room8Params.rightMargin = iconMargin;
        room8Button.setLayoutParams(room8Params);
        room8Button.setPadding(roomPadding, roomPadding, roomPadding, roomPadding);

        RelativeLayout.LayoutParams room7Params = (RelativeLayout.LayoutParams) room7Button.getLayoutParams();
        room7Params.height = iconSize;
        room7Params.width = iconSize;
        room7Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        room7Params.addRule(RelativeLayout.LEFT_OF, R.id.room_b8);
        room7Params.topMargin = iconMargin;
        room7Params.rightMargin = iconMargin;
        room7Button.setLayoutParams(room7Params);
        room7Button.setPadding(roomPadding, roomPadding, roomPadding, roomPadding);

        RelativeLayout.LayoutParams room6Params = (RelativeLayout.LayoutParams) room6Button.getLayoutParams();
        room6Params.height = iconSize;
        room6Params.width = iconSize;
        room6Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        room6Params.addRule(RelativeLayout.LEFT_OF, R.id.room_b7);
        room6Params.topMargin = iconMargin;
        room6Params.rightMargin = iconMargin;
        room6Button.setLayoutParams(room6Params);
        room6Button.setPadding(roomPadding, roomPadding, roomPadding, roomPadding);

        RelativeLayout.LayoutParams room5Params = (RelativeLayout.LayoutParams) room5Button.getLayoutParams();
        room5Params.height = iconSize;
        room5Params.width = iconSize;
        room5Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        room5Params.addRule(RelativeLayout.LEFT_OF, R.id.room_b6);
        room5Params.topMargin = iconMargin;
        room5Params.rightMargin = iconMargin;
        room5Button.setLayoutParams(room5Params);
        room5Button.setPadding(roomPadding, roomPadding, roomPadding, roomPadding);

        RelativeLayout.LayoutParams room4Params = (RelativeLayout.LayoutParams) room4Button.getLayoutParams();
        room4Params.height = iconSize;
        room4Params.width = iconSize;
        room4Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        room4Params.addRule(RelativeLayout.LEFT_OF, R.id.room_b5);
        room4Params.topMargin = iconMargin;
        room4Params.rightMargin = iconMargin;
        room4Button.setLayoutParams(room4Params);
        room4Button.setPadding(roomPadding, roomPadding, roomPadding, roomPadding);

        RelativeLayout.LayoutParams room3Params = (RelativeLayout.LayoutParams) room3Button.getLayoutParams();
        room3Params.height = iconSize;
        room3Params.width = iconSize;
        room3Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        room3Params.addRule(RelativeLayout.LEFT_OF, R.id.room_b4);
        room3Params.topMargin = iconMargin;
        room3Params.rightMargin = iconMargin;
        room3Button.setLayoutParams(room3Params);
        room3Button.setPadding(roomPadding, roomPadding, roomPadding, roomPadding);

        RelativeLayout.LayoutParams buyParams = (RelativeLayout.LayoutParams) buyButton.getLayoutParams();
        buyParams.height = iconSize;
        buyParams.width = iconSize;
        buyParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        buyParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        buyParams.topMargin = iconMargin;
        buyParams.leftMargin = iconMargin;
        buyButton.setLayoutParams(buyParams);
        buyButton.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);

        RelativeLayout.LayoutParams extraParams = (RelativeLayout.LayoutParams) extraOptionsButton.getLayoutParams();
        extraParams.height = iconSize;
        extraParams.width = iconSize;
        extraParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        extraParams.addRule(RelativeLayout.RIGHT_OF, R.id.buy);
        extraParams.topMargin = iconMargin;
        extraParams.leftMargin = iconMargin;
        extraOptionsButton.setLayoutParams(extraParams);
        extraOptionsButton.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);

        RelativeLayout.LayoutParams recordParams = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
        recordParams.height = iconSize;
        recordParams.width = iconSize;
        recordParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        recordParams.addRule(RelativeLayout.RIGHT_OF, R.id.extra_options);
        recordParams.topMargin = iconMargin;
        recordParams.leftMargin = iconMargin;
        recordButton.setLayoutParams(recordParams);
        recordButton.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);

        RelativeLayout.LayoutParams bilehriParams = (RelativeLayout.LayoutParams) bilehriButton.getLayoutParams();
        bilehriParams.height = iconSize;
        bilehriParams.width = iconSize;
        bilehriParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bilehriParams.addRule(RelativeLayout.RIGHT_OF, R.id.vid_recording);
        bilehriParams.topMargin = iconMargin;
        bilehriParams.leftMargin = iconMargin;
        bilehriButton.setLayoutParams(bilehriParams);
        bilehriButton.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);

        RelativeLayout.LayoutParams freeParams = (RelativeLayout.LayoutParams) freeButton.getLayoutParams();
        freeParams.height = iconSize;
        freeParams.width = iconSize;
        freeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        freeParams.addRule(RelativeLayout.RIGHT_OF, R.id.bilehri);
        freeParams.topMargin = iconMargin;
        freeParams.leftMargin = iconMargin;
        freeButton.setLayoutParams(freeParams);
        freeButton.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);

        RelativeLayout.LayoutParams room1Params = (RelativeLayout.LayoutParams) room1Button.getLayoutParams();
        room1Params.height = iconSize;
        room1Params.width = iconSize;
        room1Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        room1Params.addRule(RelativeLayout.RIGHT_OF, R.id.free);
        room1Params.topMargin = iconMargin;
        room1Params.leftMargin = iconMargin;
        room1Button.setLayoutParams(room1Params);
        room1Button.setPadding(roomPadding, roomPadding, roomPadding, roomPadding);

        RelativeLayout.LayoutParams room2Params = (RelativeLayout.LayoutParams) room2Button.getLayoutParams();
        room2Params.height = iconSize;
        room2Params.width = iconSize;
        room2Params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        room2Params.addRule(RelativeLayout.RIGHT_OF, R.id.room_b1);
        room2Params.topMargin = iconMargin;
        room2Params.leftMargin = iconMargin;
        room2Button.setLayoutParams(room2Params);
        room2Button.setPadding(roomPadding, roomPadding, roomPadding, roomPadding);

        // Anim buttons 1 to 4 form a left column under buy, and 5 to 8 a right column under room
        // 8.
        RelativeLayout.LayoutParams anim1Params = (RelativeLayout.LayoutParams) anim1Button.getLayoutParams();
        anim1Params.height = iconSize;
        anim1Params.width = iconSize;
        anim1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        anim1Params.addRule(RelativeLayout.BELOW, R.id.buy);
        anim1Params.topMargin = iconMargin;
        anim1Params.leftMargin = iconMargin;
        anim1Button.setLayoutParams(anim1Params);
        anim1Button.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);

        RelativeLayout.LayoutParams anim2Params = (RelativeLayout.LayoutParams) anim2Button.getLayoutParams();
        anim2Params.height = iconSize;
        anim2Params.width = iconSize;
        anim2Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        anim2Params.addRule(RelativeLayout.BELOW, R.id.anim_b1);
        anim2Params.topMargin = iconMargin;
        anim2Params.leftMargin = iconMargin;
        anim2Button.setLayoutParams(anim2Params);
        anim2Button.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);

        RelativeLayout.LayoutParams anim3Params = (RelativeLayout.LayoutParams) anim3Button.getLayoutParams();
        anim3Params.height = iconSize;
        anim3Params.width = iconSize;
        anim3Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        anim3Params.addRule(RelativeLayout.BELOW, R.id.anim_b2);
        anim3Params.topMargin = iconMargin;
        anim3Params.leftMargin = iconMargin;
        anim3Button.setLayoutParams(anim3Params);
        anim3Button.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);

        RelativeLayout.LayoutParams anim4Params = (RelativeLayout.LayoutParams) anim4Button.getLayoutParams();
        anim4Params.height = iconSize;
        anim4Params.width = iconSize;
        anim4Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        anim4Params.addRule(RelativeLayout.BELOW, R.id.anim_b3);
        anim4Params.topMargin = iconMargin;
        anim4Params.leftMargin = iconMargin;
        anim4Button.setLayoutParams(anim4Params);
        anim4Button.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);

        RelativeLayout.LayoutParams anim5Params = (RelativeLayout.LayoutParams) anim5Button.getLayoutParams();
        anim5Params.height = iconSize;
        anim5Params.width = iconSize;
        anim5Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        anim5Params.addRule(RelativeLayout.BELOW, R.id.room_b8);
        anim5Params.topMargin = iconMargin;
        anim5Params.rightMargin = iconMargin;
        anim5Button.setLayoutParams(anim5Params);
        anim5Button.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);

        RelativeLayout.LayoutParams anim6Params = (RelativeLayout.LayoutParams) anim6Button.getLayoutParams();
        anim6Params.height = iconSize;
        anim6Params.width = iconSize;
        anim6Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        anim6Params.addRule(RelativeLayout.BELOW, R.id.anim_b5);
        anim6Params.topMargin = iconMargin;
        anim6Params.rightMargin = iconMargin;
        anim6Button.setLayoutParams(anim6Params);
        anim6Button.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);

        RelativeLayout.LayoutParams anim7Params = (RelativeLayout.LayoutParams) anim7Button.getLayoutParams();
        anim7Params.height = iconSize;
        anim7Params.width = iconSize;
        anim7Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        anim7Params.addRule(RelativeLayout.BELOW, R.id.anim_b6);
        anim7Params.topMargin = iconMargin;
        anim7Params.rightMargin = iconMargin;
        anim7Button.setLayoutParams(anim7Params);
        anim7Button.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);

        RelativeLayout.LayoutParams anim8Params = (RelativeLayout.LayoutParams) anim8Button.getLayoutParams();
        anim8Params.height = iconSize;
        anim8Params.width = iconSize;
        anim8Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        anim8Params.addRule(RelativeLayout.BELOW, R.id.anim_b7);
        anim8Params.topMargin = iconMargin;
        anim8Params.rightMargin = iconMargin;
        anim8Button.setLayoutParams(anim8Params);
        anim8Button.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);

        // Hearing, info and rate stack under extra options, left-aligned with it;
        // setExtraOptionsVisible(true) in switchRoom hides them on every room entry.
        RelativeLayout.LayoutParams hearingParams = (RelativeLayout.LayoutParams) hearingAdjustButton.getLayoutParams();
        hearingParams.height = iconSize;
        hearingParams.width = iconSize;
        hearingParams.addRule(RelativeLayout.BELOW, R.id.extra_options);
        hearingParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.extra_options);
        hearingParams.topMargin = iconMargin;
        hearingAdjustButton.setLayoutParams(hearingParams);
        hearingAdjustButton.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);

        RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams) infoButton.getLayoutParams();
        infoParams.height = iconSize;
        infoParams.width = iconSize;
        infoParams.addRule(RelativeLayout.BELOW, R.id.hearing_adjustment);
        infoParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.extra_options);
        infoParams.topMargin = iconMargin;
        infoButton.setLayoutParams(infoParams);
        infoButton.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);

        RelativeLayout.LayoutParams rateParams = (RelativeLayout.LayoutParams) rateButton.getLayoutParams();
        rateParams.height = iconSize;
        rateParams.width = iconSize;
        rateParams.addRule(RelativeLayout.BELOW, R.id.info);
        rateParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.extra_options);
        rateParams.topMargin = iconMargin;
        rateButton.setLayoutParams(rateParams);
        rateButton.setPadding(btnPadding, btnPadding, btnPadding, btnPadding);
    }


    /**
     * Releases the ad view along with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Forwards the platform's permission result to permissionHelper, which reports it to
     * permissionListener.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Each start rechecks the premium apps, binds the video service, asks again for microphone and
     * storage permission, and then loads Branch rewards. The asset service is bound from the
     * reward callback, after creditCount holds the new balance (or 0 after an error).
     */
    @Override
    protected void onStart() {
        super.onStart();


        ownsPremium = FileUtils.isAppEnabled(this, InstallAppsFragment.appPackages[0])
                && FileUtils.isAppEnabled(this, InstallAppsFragment.appPackages[1]);

        Intent videoServIntent = new Intent(this, VideoCreationService.class);
        bindService(videoServIntent, videoServiceConn, BIND_AUTO_CREATE);

        permissionHelper.requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE});

        final Branch branch = Branch.getInstance();
        branch.loadRewards((changed, error) -> {
            if (error == null) {

                creditCount = branch.getCredits();

                Log.e("BRANCH", "MainActivity onStateChanged changed : " + changed + " credits : " + creditCount);
            }
            else {
                Log.e("BRANCH", "MainActivity Branch Error : ");
                Log.e("BRANCH", "Branch Error code : " + error.getErrorCode());
                Log.e("BRANCH", "Branch Error msg : " + error.getMessage());

                // An error counts as no credits, which also removes the room 3 unlock until a
                // later update.
                creditCount = 0;
            }


            // This check stops a second start from binding the asset connection again while it is
            // still bound.
            if (!serviceBound) {
                Intent serviceIntent = new Intent(this, AssetManagingService.class);
                bindService(serviceIntent, assetServiceConn, BIND_AUTO_CREATE);
            }
        });
    }

    /**
     * Undoes onStart's bindings and resets the room. With currentRoom at -1, a later onResumeState
     * re-enters room 0, and the buy screen next receives gotInventory false.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (serviceBound) {
            unbindService(assetServiceConn);
            serviceBound = false;
        }

        unbindService(videoServiceConn);
        resetRoomState();
        gotInventory = false;
    }

    /**
     * Forgets the room, the running loop and any recording in progress. The track list is emptied
     * but kept; recording's next start creates a new one anyway.
     */
    private void resetRoomState() {
        currentRoom = -1;
        lastAnimIndex = -1;
        recording = false;
        if (recordedTrack != null)
            recordedTrack.clear();
    }

    /**
     * Plays the one-shot lead-in for an idle loop, and only while state already equals TEST_STATE
     * (an equality test that leaves it unchanged). Argument 0 plays 19, whose end onAnimationEnded
     * chains into loop 2; argument 108 plays 107. Any other argument does nothing. lastAnimIndex
     * is cleared first, so taps stop treating the old loop as one they can stop.
     */
    final void playIdleAnimation(int animIndex) {
        String soundFileName;
        lastAnimIndex = -1;
        switch (animIndex) {
            case 0:
                if (testAndSetState(TEST_STATE, TEST_STATE, true)) {
                    // The assignment inside the array index also overwrites animIndex, so
                    // playAnimation receives 19 here and 107 below, not the argument.
                    soundFileName = RoomAssets.assetFileNames[animIndex = 19];
                    playAnimation(animIndex, -1, soundFileName, false, false);
                }
                break;
            case 108:
                if (testAndSetState(TEST_STATE, TEST_STATE, true)) {
                    soundFileName = RoomAssets.assetFileNames[animIndex = 107];
                    playAnimation(animIndex, -1, soundFileName, false, false);
                }
                break;
        }
    }

    /**
     * PurchaseDialogTag is the tag onResume looks up to decide whether to resume the scene.
     */
    private void showPurchaseDialog() {
        PurchaseDialogFragment purchaseFragment = new PurchaseDialogFragment();
        purchaseFragment.setButtonListener(new RoomPurchaseClickListener(this, purchaseFragment));
        purchaseFragment.setShowListener(new DialogShowListener(this));
        purchaseFragment.setDismissListener(new DialogDismissListener(this));
        FragmentManager manager = getFragmentManager();
        purchaseFragment.show(manager, "PurchaseDialogTag");
    }

    /**
     * Room 0 is skipped because onCreate marks it purchased for free. The loop uses the array's
     * own length, so it also fits arrays returned by the billing screen.
     */
    final boolean hasNoPurchasedRooms() {
        for (int i = 1; i < roomPurchased.length; i++) {
            if (roomPurchased[i])
                return false;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        onPauseCleanup();
    }

    /**
     * The inequality test moves any non-paused state to PAUSE_STATE and then tears down playback.
     * A second call while already paused skips the teardown but still pauses the ad.
     */
    final void onPauseCleanup() {
        if (testAndSetState(PAUSE_STATE, PAUSE_STATE, false)) {
            handler.removeCallbacks(listenRunnable);
            handler.removeCallbacks(resetRunnable);
            talkFileCounter = 1;
            if (recordingThread != null)
                recordingThread.interrupt();

            recordingThread = null;

            if (animationThread != null)
                animationThread.interrupt();
            animationThread = null;

            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = null;

        }
        if (adView != null) {
            adView.pause();
        }
    }


    /**
     * While the purchase dialog is showing, the scene is not restarted here; otherwise
     * onResumeState restarts it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PurchaseDialogFragment purchaseFragment = (PurchaseDialogFragment)
                getFragmentManager().findFragmentByTag("PurchaseDialogTag");
        if (purchaseFragment == null || !purchaseFragment.isVisible())
            onResumeState();
    }

    /**
     * Proceeds from DEFAULT_STATE or leaves PAUSE_STATE; a busy state skips all of this. With no
     * room loaded, it enters room 0. Otherwise it redraws the room background and restarts
     * listening after 200 ms, with resetRunnable at 3 s. Nothing of this runs before the storage
     * permission has set up resourceManager; onStartState enters room 0 then.
     */
    final void onResumeState() {
        // Passes when already idle, or moves PAUSE_STATE to DEFAULT_STATE. A busy TEST_STATE fails
        // both tests and the room is left alone.
        if (resourceManager != null && (state == DEFAULT_STATE || testAndSetState(PAUSE_STATE, DEFAULT_STATE, true))) {
            // With no room loaded, this claims the busy state (DEFAULT to TEST) and then
            // switchRoom(0) plays the entry animation.
            if (currentRoom == -1 && testAndSetState(TEST_STATE, TEST_STATE, false)) {
                handler.removeCallbacks(listenRunnable);
                handler.removeCallbacks(resetRunnable);
                switchRoom(0);
            } else {
                // Redraws the current room's still, then schedules listening at 200 ms and the
                // reset at 3 s after removing any pending copies.
                Bitmap background = BitmapFactory.decodeFile(dataPath + "/default_" + currentRoom + ".jpg");
                if (background != null) {
                    BitmapDrawable canvasDrawable = new BitmapDrawable(resources, background);
                    canvasView.setImageDrawable(canvasDrawable);
                    canvasView.setBackground(canvasDrawable);
                }
                handler.removeCallbacks(listenRunnable);
                handler.removeCallbacks(resetRunnable);
                Log.e("RecReleaseLog", "onResume ----> calling startListening");
                handler.postDelayed(resetRunnable, 3000L);
                handler.postDelayed(listenRunnable, 200L);
            }
        }
        if (adView != null) {
            adView.resume();
        }
    }

    final void onStartState() {
        // Enters room 0 when the busy state can be claimed. currentRoom decides whether this plays
        // the first-entry animation 19 or the return transition 26.
        Log.e("StateLog", "start ----> state : " + state);
        if (testAndSetState(TEST_STATE, TEST_STATE, false)) {
            Log.e("StateLog", "start ----> calling switchRoom currentRoom : " + currentRoom);
            switchRoom(0);
        }
    }

    private void switchRoom(int rId) {
        // Callers claim TEST_STATE first. Every entry hides the extra options and all anim, room
        // and toolbar buttons, sets the new room's icons, and plays its entry animation with
        // staticPlayBgScale true; onAnimationEnded then shows the buttons again.
        int animId;
        String soundFileName = null;
        boolean staticPlayBgScale = true;

        // Passing true forces the extra options hidden instead of toggling them.
        setExtraOptionsVisible(true);

        // The true argument hides anim buttons 1 and 5 as well.
        setAnimButtonsVisible(View.INVISIBLE, true);

        // Entry animation for each room: 42, 56, 70, 86, 102, 118, 132 and 146 for rooms 1 to 8.
        // Room 0 plays 26 when coming back from another room and 19 on a first entry.
        switch (rId) {
            case 0:
                anim1Button.setImageResource(R.drawable.w_fart);
                anim2Button.setImageResource(R.drawable.spear);
                anim3Button.setImageResource(R.drawable.hammer);
                anim4Button.setImageResource(R.drawable.pan);
                anim5Button.setImageResource(R.drawable.s_fart);
                anim6Button.setImageResource(R.drawable.knife);
                anim7Button.setImageResource(R.drawable.trampoline);
                anim8Button.setImageResource(R.drawable.trampoline_hammer);

                // In each room, the room button that would lead to the room already shown carries
                // the drawing room icon instead. This matches buttonClick, where pressing the
                // current room's button returns to room 0. In room 0 all eight buttons show their
                // own rooms.
                room1Button.setImageResource(R.drawable.gameroom_0);
                room2Button.setImageResource(R.drawable.bathroom_0);
                room3Button.setImageResource(R.drawable.kitchen_0);
                room4Button.setImageResource(R.drawable.bedroom_0);
                room5Button.setImageResource(R.drawable.studyroom_0);
                room6Button.setImageResource(R.drawable.toysroom_0);
                room7Button.setImageResource(R.drawable.gymroom_0);
                room8Button.setImageResource(R.drawable.garage_0);

                buyButton.setImageResource(R.drawable.buymore_0);
                extraOptionsButton.setImageResource(R.drawable.finger_point_0);
                recordButton.setImageResource(R.drawable.camera_anim_0);
                // The cast requires each camera_anim drawable to be an AnimationDrawable. The
                // reference is fetched again because the image was just replaced.
                recordButtonAnimation = (AnimationDrawable) recordButton.getDrawable();
                hearingAdjustButton.setImageResource(R.drawable.hearing_adjust_0);
                infoButton.setImageResource(R.drawable.info_0);
                rateButton.setImageResource(R.drawable.rate_0);

                // Coming back from another room records -10 - previousRoom before currentRoom
                // changes, for example -13 when leaving room 3.
                if (currentRoom != -1 && currentRoom != rId) {
                    if (recording)
                        recordedTrack.add(-10 - currentRoom);
                    animId = 26;
                    soundFileName = RoomAssets.assetFileNames[animId];
                    currentRoom = rId;

                } else {
                    // First entry, with currentRoom -1 or already 0. The buttons are shown at once
                    // and the still becomes the background here, because onAnimationEnded for 19
                    // chains into loop 2 and returns before its button-restoring step.
                    animId = 19;
                    setAnimButtonsVisible(View.VISIBLE, true);
                    soundFileName = RoomAssets.assetFileNames[animId];
                    currentRoom = rId;
                    staticPlayBgScale = false;
                    Bitmap background = BitmapFactory.decodeFile(dataPath + "/default_" + currentRoom + ".jpg");
                    if (background != null) {
                        BitmapDrawable canvasDrawable = new BitmapDrawable(resources, background);
                        canvasView.setBackground(canvasDrawable);
                    }
                }
                playAnimation(animId, -1, soundFileName, staticPlayBgScale, false);
                break;
            // Rooms 1 to 8 share one pattern: anim icons, room icons with this room's slot showing
            // the drawing room, toolbar icons for the room, a leave marker while recording, then
            // the entry animation.
            case 1:
                anim1Button.setImageResource(R.drawable.base_bat);
                anim2Button.setImageResource(R.drawable.boxing_gloves);
                anim3Button.setImageResource(R.drawable.basket_ball);
                anim4Button.setImageResource(R.drawable.shuttle_cock);
                anim5Button.setImageResource(R.drawable.badminton);
                anim6Button.setImageResource(R.drawable.skipping_rope);
                anim7Button.setImageResource(R.drawable.skate_board);
                anim8Button.setImageResource(R.drawable.spinning_top);

                room1Button.setImageResource(R.drawable.drawingroom_1);
                room2Button.setImageResource(R.drawable.bathroom_1);
                room3Button.setImageResource(R.drawable.kitchen_1);
                room4Button.setImageResource(R.drawable.bedroom_1);
                room5Button.setImageResource(R.drawable.studyroom_1);
                room6Button.setImageResource(R.drawable.toysroom_1);
                room7Button.setImageResource(R.drawable.gymroom_1);
                room8Button.setImageResource(R.drawable.garage_1);

                buyButton.setImageResource(R.drawable.buymore_1);
                extraOptionsButton.setImageResource(R.drawable.finger_point_1);
                recordButton.setImageResource(R.drawable.camera_anim_1);
                recordButtonAnimation = (AnimationDrawable) recordButton.getDrawable();
                hearingAdjustButton.setImageResource(R.drawable.hearing_adjust_1);
                infoButton.setImageResource(R.drawable.info_1);
                rateButton.setImageResource(R.drawable.rate_1);

                if (recording)
                    recordedTrack.add(-10 - currentRoom);
                animId = 42;
                soundFileName = RoomAssets.assetFileNames[animId];
                currentRoom = rId;
                playAnimation(animId, -1, soundFileName, staticPlayBgScale, false);
                break;
            case 2:
                // Rooms 2, 3, 6, 7 and 8 set no icons for anim buttons 1 and 5, and
                // onAnimationEnded keeps those two hidden in these rooms.
                anim2Button.setImageResource(R.drawable.jug);
                anim3Button.setImageResource(R.drawable.gargle);
                anim4Button.setImageResource(R.drawable.holywater);
                anim6Button.setImageResource(R.drawable.dryer);
                anim7Button.setImageResource(R.drawable.brush);
                anim8Button.setImageResource(R.drawable.balti);

                room1Button.setImageResource(R.drawable.gameroom_2);
                room2Button.setImageResource(R.drawable.drawingroom_2);
                room3Button.setImageResource(R.drawable.kitchen_2);
                room4Button.setImageResource(R.drawable.bedroom_2);
                room5Button.setImageResource(R.drawable.studyroom_2);
                room6Button.setImageResource(R.drawable.toysroom_2);
                room7Button.setImageResource(R.drawable.gymroom_2);
                room8Button.setImageResource(R.drawable.garage_2);

                buyButton.setImageResource(R.drawable.buymore_2);
                extraOptionsButton.setImageResource(R.drawable.finger_point_2);
                recordButton.setImageResource(R.drawable.camera_anim_2);
                recordButtonAnimation = (AnimationDrawable) recordButton.getDrawable();
                hearingAdjustButton.setImageResource(R.drawable.hearing_adjust_2);
                infoButton.setImageResource(R.drawable.info_2);
                rateButton.setImageResource(R.drawable.rate_2);

                if (recording)
                    recordedTrack.add(-10 - currentRoom);
                animId = 56;
                soundFileName = RoomAssets.assetFileNames[animId];
                currentRoom = rId;
                playAnimation(animId, -1, soundFileName, staticPlayBgScale, false);
                break;
            case 3:
                anim2Button.setImageResource(R.drawable.big_cake);
                anim3Button.setImageResource(R.drawable.serving_spoon);
                anim4Button.setImageResource(R.drawable.fruit);
                anim6Button.setImageResource(R.drawable.glass_bowl);
                anim7Button.setImageResource(R.drawable.gift);
                anim8Button.setImageResource(R.drawable.cupcake);

                room1Button.setImageResource(R.drawable.gameroom_3);
                room2Button.setImageResource(R.drawable.bathroom_3);
                room3Button.setImageResource(R.drawable.drawingroom_3);
                room4Button.setImageResource(R.drawable.bedroom_3);
                room5Button.setImageResource(R.drawable.studyroom_3);
                room6Button.setImageResource(R.drawable.toysroom_3);
                room7Button.setImageResource(R.drawable.gymroom_3);
                room8Button.setImageResource(R.drawable.garage_3);

                buyButton.setImageResource(R.drawable.buymore_3);
                extraOptionsButton.setImageResource(R.drawable.finger_point_3);
                recordButton.setImageResource(R.drawable.camera_anim_3);
                recordButtonAnimation = (AnimationDrawable) recordButton.getDrawable();
                hearingAdjustButton.setImageResource(R.drawable.hearing_adjust_3);
                infoButton.setImageResource(R.drawable.info_3);
                rateButton.setImageResource(R.drawable.rate_3);

                if (recording)
                    recordedTrack.add(-10 - currentRoom);
                animId = 70;
                soundFileName = RoomAssets.assetFileNames[animId];
                currentRoom = rId;
                playAnimation(animId, -1, soundFileName, staticPlayBgScale, false);
                break;
            case 4:
                anim1Button.setImageResource(R.drawable.mosquito);
                anim2Button.setImageResource(R.drawable.pillow);
                anim3Button.setImageResource(R.drawable.w_hitting_hand);
                anim4Button.setImageResource(R.drawable.s_sleep);
                anim5Button.setImageResource(R.drawable.makeup);
                anim6Button.setImageResource(R.drawable.cuckoo_clock);
                anim7Button.setImageResource(R.drawable.s_hitting_hand);
                anim8Button.setImageResource(R.drawable.w_sleep);

                room1Button.setImageResource(R.drawable.gameroom_4);
                room2Button.setImageResource(R.drawable.bathroom_4);
                room3Button.setImageResource(R.drawable.kitchen_4);
                room4Button.setImageResource(R.drawable.drawingroom_4);
                room5Button.setImageResource(R.drawable.studyroom_4);
                room6Button.setImageResource(R.drawable.toysroom_4);
                room7Button.setImageResource(R.drawable.gymroom_4);
                room8Button.setImageResource(R.drawable.garage_4);

                buyButton.setImageResource(R.drawable.buymore_4);
                extraOptionsButton.setImageResource(R.drawable.finger_point_4);
                recordButton.setImageResource(R.drawable.camera_anim_4);
                recordButtonAnimation = (AnimationDrawable) recordButton.getDrawable();
                hearingAdjustButton.setImageResource(R.drawable.hearing_adjust_4);
                infoButton.setImageResource(R.drawable.info_4);
                rateButton.setImageResource(R.drawable.rate_4);

                if (recording)
                    recordedTrack.add(-10 - currentRoom);
                animId = 86;
                soundFileName = RoomAssets.assetFileNames[animId];
                currentRoom = rId;
                playAnimation(animId, -1, soundFileName, staticPlayBgScale, false);
                break;
            case 5:
                anim1Button.setImageResource(R.drawable.book);
                anim2Button.setImageResource(R.drawable.ink);
                anim3Button.setImageResource(R.drawable.paperweight);
                anim4Button.setImageResource(R.drawable.scanner);
                anim5Button.setImageResource(R.drawable.eraser);
                anim6Button.setImageResource(R.drawable.light_bulb);
                anim7Button.setImageResource(R.drawable.scale);
                anim8Button.setImageResource(R.drawable.scissor);

                room1Button.setImageResource(R.drawable.gameroom_5);
                room2Button.setImageResource(R.drawable.bathroom_5);
                room3Button.setImageResource(R.drawable.kitchen_5);
                room4Button.setImageResource(R.drawable.bedroom_5);
                room5Button.setImageResource(R.drawable.drawingroom_5);
                room6Button.setImageResource(R.drawable.toysroom_5);
                room7Button.setImageResource(R.drawable.gymroom_5);
                room8Button.setImageResource(R.drawable.garage_5);

                buyButton.setImageResource(R.drawable.buymore_5);
                extraOptionsButton.setImageResource(R.drawable.finger_point_5);
                recordButton.setImageResource(R.drawable.camera_anim_5);
                recordButtonAnimation = (AnimationDrawable) recordButton.getDrawable();
                hearingAdjustButton.setImageResource(R.drawable.hearing_adjust_5);
                infoButton.setImageResource(R.drawable.info_5);
                rateButton.setImageResource(R.drawable.rate_5);

                if (recording)
                    recordedTrack.add(-10 - currentRoom);
                animId = 102;
                soundFileName = RoomAssets.assetFileNames[animId];
                currentRoom = rId;
                playAnimation(animId, -1, soundFileName, staticPlayBgScale, false);
                break;
            case 6:
                anim2Button.setImageResource(R.drawable.w_balloon);
                anim3Button.setImageResource(R.drawable.w_binoculars);
                anim4Button.setImageResource(R.drawable.w_doctor);
                anim6Button.setImageResource(R.drawable.s_balloon);
                anim7Button.setImageResource(R.drawable.s_bubble);
                anim8Button.setImageResource(R.drawable.s_plates);

                room1Button.setImageResource(R.drawable.gameroom_6);
                room2Button.setImageResource(R.drawable.bathroom_6);
                room3Button.setImageResource(R.drawable.kitchen_6);
                room4Button.setImageResource(R.drawable.bedroom_6);
                room5Button.setImageResource(R.drawable.studyroom_6);
                room6Button.setImageResource(R.drawable.drawingroom_6);
                room7Button.setImageResource(R.drawable.gymroom_6);
                room8Button.setImageResource(R.drawable.garage_6);

                buyButton.setImageResource(R.drawable.buymore_6);
                extraOptionsButton.setImageResource(R.drawable.finger_point_6);
                recordButton.setImageResource(R.drawable.camera_anim_6);
                recordButtonAnimation = (AnimationDrawable) recordButton.getDrawable();
                hearingAdjustButton.setImageResource(R.drawable.hearing_adjust_6);
                infoButton.setImageResource(R.drawable.info_6);
                rateButton.setImageResource(R.drawable.rate_6);

                if (recording)
                    recordedTrack.add(-10 - currentRoom);
                animId = 118;
                soundFileName = RoomAssets.assetFileNames[animId];
                currentRoom = rId;
                playAnimation(animId, -1, soundFileName, staticPlayBgScale, false);
                break;
            case 7:
                anim2Button.setImageResource(R.drawable.w_backmachine);
                anim3Button.setImageResource(R.drawable.w_rodwithplates);
                anim4Button.setImageResource(R.drawable.w_treadmill);
                anim6Button.setImageResource(R.drawable.s_punchingbag);
                anim7Button.setImageResource(R.drawable.s_rodwithplates);
                anim8Button.setImageResource(R.drawable.s_treadmill);

                room1Button.setImageResource(R.drawable.gameroom_7);
                room2Button.setImageResource(R.drawable.bathroom_7);
                room3Button.setImageResource(R.drawable.kitchen_7);
                room4Button.setImageResource(R.drawable.bedroom_7);
                room5Button.setImageResource(R.drawable.studyroom_7);
                room6Button.setImageResource(R.drawable.toysroom_7);
                room7Button.setImageResource(R.drawable.drawingroom_7);
                room8Button.setImageResource(R.drawable.garage_7);

                buyButton.setImageResource(R.drawable.buymore_7);
                extraOptionsButton.setImageResource(R.drawable.finger_point_7);
                recordButton.setImageResource(R.drawable.camera_anim_7);
                recordButtonAnimation = (AnimationDrawable) recordButton.getDrawable();
                hearingAdjustButton.setImageResource(R.drawable.hearing_adjust_7);
                infoButton.setImageResource(R.drawable.info_7);
                rateButton.setImageResource(R.drawable.rate_7);

                if (recording)
                    recordedTrack.add(-10 - currentRoom);
                animId = 132;
                soundFileName = RoomAssets.assetFileNames[animId];
                currentRoom = rId;
                playAnimation(animId, -1, soundFileName, staticPlayBgScale, false);
                break;
            case 8:
                anim2Button.setImageResource(R.drawable.w_drill);
                anim3Button.setImageResource(R.drawable.w_hammer);
                anim4Button.setImageResource(R.drawable.w_spanner);
                anim6Button.setImageResource(R.drawable.s_welding);
                anim7Button.setImageResource(R.drawable.s_hammer);
                anim8Button.setImageResource(R.drawable.s_spanner);

                room1Button.setImageResource(R.drawable.gameroom_8);
                room2Button.setImageResource(R.drawable.bathroom_8);
                room3Button.setImageResource(R.drawable.kitchen_8);
                room4Button.setImageResource(R.drawable.bedroom_8);
                room5Button.setImageResource(R.drawable.studyroom_8);
                room6Button.setImageResource(R.drawable.toysroom_8);
                room7Button.setImageResource(R.drawable.gymroom_8);
                room8Button.setImageResource(R.drawable.drawingroom_8);

                buyButton.setImageResource(R.drawable.buymore_8);
                extraOptionsButton.setImageResource(R.drawable.finger_point_8);
                recordButton.setImageResource(R.drawable.camera_anim_8);
                recordButtonAnimation = (AnimationDrawable) recordButton.getDrawable();
                hearingAdjustButton.setImageResource(R.drawable.hearing_adjust_8);
                infoButton.setImageResource(R.drawable.info_8);
                rateButton.setImageResource(R.drawable.rate_8);

                if (recording)
                    recordedTrack.add(-10 - currentRoom);
                animId = 146;
                soundFileName = RoomAssets.assetFileNames[animId];
                currentRoom = rId;
                playAnimation(animId, -1, soundFileName, staticPlayBgScale, false);
                break;
        }
    }

    /**
     * With true, it hides the three extra buttons whatever their state. With false, it toggles
     * them, so two presses of extra options show them and then hide them.
     */
    private void setExtraOptionsVisible(boolean recordingStart) {
        if (recordingStart || extraOptionsVisible) {
            hearingAdjustButton.setVisibility(View.INVISIBLE);
            infoButton.setVisibility(View.INVISIBLE);
            rateButton.setVisibility(View.INVISIBLE);
            extraOptionsVisible = false;
        } else {
            hearingAdjustButton.setVisibility(View.VISIBLE);
            infoButton.setVisibility(View.VISIBLE);
            rateButton.setVisibility(View.VISIBLE);
            extraOptionsVisible = true;
        }
    }

    /**
     * roomSwitchButtons decides whether anim buttons 1 and 5 follow the new visibility; rooms
     * without icons for them pass false. The room, buy, extra options, record, bilehri and free
     * buttons always follow it, while hearing, info and rate are left to setExtraOptionsVisible.
     */
    private void setAnimButtonsVisible(int visibility, boolean roomSwitchButtons) {
        if (roomSwitchButtons) {
            anim1Button.setVisibility(visibility);
            anim5Button.setVisibility(visibility);
        }

        anim2Button.setVisibility(visibility);
        anim3Button.setVisibility(visibility);
        anim4Button.setVisibility(visibility);
        anim6Button.setVisibility(visibility);
        anim7Button.setVisibility(visibility);
        anim8Button.setVisibility(visibility);

        room1Button.setVisibility(visibility);
        room2Button.setVisibility(visibility);
        room3Button.setVisibility(visibility);
        room4Button.setVisibility(visibility);
        room5Button.setVisibility(visibility);
        room6Button.setVisibility(visibility);
        room7Button.setVisibility(visibility);
        room8Button.setVisibility(visibility);

        buyButton.setVisibility(visibility);
        extraOptionsButton.setVisibility(visibility);

        // Hiding stops the record animation on its first frame. Showing restarts it only while a
        // recording is in progress.
        if (recordButtonAnimation != null && visibility == View.INVISIBLE) {
            recordButtonAnimation.stop();
            recordButtonAnimation.selectDrawable(0);
        }
        recordButton.setVisibility(visibility);
        if (recording && visibility == View.VISIBLE) {
            if (recordButtonAnimation != null)
                recordButtonAnimation.start();
        }
        bilehriButton.setVisibility(visibility);
        freeButton.setVisibility(visibility);
    }

    /**
     * Starts animation animIndex. It stops listening and the previous frame thread, logs the play
     * (and appends it to recordedTrack while recording), starts its sound when soundFileName is
     * non-null, and runs the frames on a new thread. The button, touch and room paths claim
     * TEST_STATE before calling. A looping play also becomes lastAnimIndex, which lets a tap stop
     * it.
     */
    final void playAnimation(int animIndex, int animLevel, String soundFileName, boolean staticPlayBgScale, boolean looping) {
        Log.e("AnimLog", "animIndex : " + animIndex);

        // Nulling the field after the interrupt lets startListening create a fresh recording
        // thread once this animation is over.
        if (recordingThread != null) {
            recordingThread.interrupt();
        }

        String soundFilePath = null;
        recordingThread = null;

        // The old frame thread is interrupted, and the field is overwritten below, so only the new
        // thread is tracked.
        if (animationThread != null) {
            animationThread.interrupt();
        }

        // All three RoomAssets tables are indexed by animIndex, so it must be within their length.
        // assetFrameCounts gives the frame count handed to the frame thread.
        int totalFileCount = RoomAssets.assetFrameCounts[animIndex];
        String assetFolderPath = RoomAssets.assetFolders[animIndex];
        String filePath = resourceManager.getAnimationPath(assetFolderPath);

        Map<String, String> analyticProperties = new HashMap<>(2);

        // The index is logged before the sound is tried, so an animation whose sound fails still
        // appears in the recording.
        if (recording) {
            analyticProperties.put("Recording", "true");
            recordedTrack.add(animIndex);
        } else {
            analyticProperties.put("Recording", "false");
        }

        // A looping play starts a timed analytics event under the folder name and becomes
        // lastAnimIndex. A one-shot play logs an untimed event.
        if (looping) {
            analyticProperties.put("looping", "true");
            lastAnimIndex = animIndex;
            FlurryAgent.logEvent(assetFolderPath, analyticProperties, true);
        } else {
            analyticProperties.put("looping", "false");
            FlurryAgent.logEvent(assetFolderPath, analyticProperties, false);
        }

        if (soundFileName != null) {
            try {
                // prepare() is synchronous, so the sound is loaded and started before the frame
                // thread begins. Looping is applied right after start().
                mediaPlayer = new MediaPlayer();
                // The sound path is derived from the animation index; soundFileName only decides
                // whether a sound is wanted at all.
                soundFilePath = resourceManager.getSoundFilePath(animIndex, null);
                mediaPlayer.setDataSource(soundFilePath);
                mediaPlayer.prepare();
                mediaPlayer.start();

                mediaPlayer.setLooping(looping);
            } catch (IOException e) {
                Log.e("ErrorLog", "playAnimation ----> IOException caught while setting data source : " + e.getMessage()
                        + " soundFilePath : " + soundFilePath);
                // A sound file that cannot be read is treated as a missing resource pack. If that
                // opens the asset screen the animation is dropped; otherwise the frames still
                // play, without sound.
                if (handleMissingResource(animIndex, true))
                    return;
            }
        }

        // Each animation gets a new thread; the interrupt above is the only stop signal the old
        // one receives.
        animationThread = new Thread(new FrameAnimationRunnable(this, totalFileCount,
                staticPlayBgScale, filePath, assetFolderPath, looping, animIndex));
        animationThread.start();
    }

    /**
     * Works out which resource pack an unplayable animation belongs to, marks it absent in
     * hasResources and in preferences, and opens the asset screen with request 3200 unless it is
     * already active. It returns true only when that screen was started, which tells callers to
     * abandon the current animation.
     */
    private boolean handleMissingResource(int animIndex, boolean idle) {
        String key = "drawing_room_res";
        // In rooms 1 to 8, the listed indices come from that room's anim-button animations (room 6
        // also lists 107 and 108) and belong to the room's own pack. Any other index, such as an
        // entry or screen-zone animation, belongs to the drawing room pack. Example: in room 2,
        // index 47 clears bath_room_res and hasResources[2], while index 45 clears
        // drawing_room_res and hasResources[0].
        switch (currentRoom) {
            case 0:
                hasResources[0] = false;
                break;
            case 1:
                switch (animIndex) {
                    case 27:
                    case 28:
                    case 29:
                    case 31:
                    case 35:
                    case 36:
                    case 37:
                    case 38:
                        key = "sports_room_res";
                        hasResources[1] = false;
                        break;
                    default:
                        hasResources[0] = false;
                }
                break;
            case 2:
                switch (animIndex) {
                    case 47:
                    case 48:
                    case 49:
                    case 50:
                    case 44:
                    case 54:
                        key = "bath_room_res";
                        hasResources[2] = false;
                        break;
                    default:
                        hasResources[0] = false;
                }
                break;
            case 3:
                switch (animIndex) {
                    case 58:
                    case 59:
                    case 60:
                    case 63:
                    case 64:
                    case 66:
                        key = "kitchen_res";
                        hasResources[3] = false;
                        break;
                    default:
                        hasResources[0] = false;
                }
                break;
            case 4:
                switch (animIndex) {
                    case 74:
                    case 75:
                    case 77:
                    case 78:
                    case 81:
                    case 85:
                        key = "bed_room_res";
                        hasResources[4] = false;
                        break;
                    default:
                        hasResources[0] = false;
                }
                break;
            case 5:
                switch (animIndex) {
                    case 90:
                    case 92:
                    case 93:
                    case 94:
                    case 97:
                    case 99:
                    case 100:
                    case 101:
                        key = "study_res";
                        hasResources[5] = false;
                        break;
                    default:
                        hasResources[0] = false;
                }
                break;
            case 6:
                switch (animIndex) {
                    case 106:
                    case 107:
                    case 108:
                    case 109:
                    case 111:
                    case 114:
                    case 115:
                    case 116:
                        key = "toys_room_res";
                        hasResources[6] = false;
                        break;
                    default:
                        hasResources[0] = false;
                }
                break;
            case 7:
                switch (animIndex) {
                    case 123:
                    case 124:
                    case 125:
                    case 128:
                    case 130:
                    case 131:
                        key = "gym_res";
                        hasResources[7] = false;
                        break;
                    default:
                        hasResources[0] = false;
                }
                break;
            case 8:
                switch (animIndex) {
                    case 136:
                    case 145:
                    case 138:
                    case 139:
                    case 142:
                    case 143:
                        key = "garage_res";
                        hasResources[8] = false;
                        break;
                    default:
                        hasResources[0] = false;
                }
                break;
            default:
                key = null;
                break;
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, false);

        // commit() writes synchronously and reports success, so the screen opens only once the
        // flag is stored. AssetManagingActivity.active, which startActivityForResult sets,
        // prevents a second copy from opening.
        if (editor.commit() && !AssetManagingActivity.active) {
            // The screen receives the credit-gated unlock: rUnlock together with at least 3
            // credits.
            boolean finalUnlock = rUnlock && creditCount >= 3;
            Log.e("AssetLog", "MainActivity ----> onResourceMissing ----> " + " starting AssetManagingActivity");
            Intent assetIntent = new Intent(MainActivity.this, AssetManagingActivity.class);
            assetIntent.putExtra("RoomPurchased", roomPurchased);
            assetIntent.putExtra("HasResources", hasResources);
            assetIntent.putExtra("rUnlock", finalUnlock);
            startActivityForResult(assetIntent, 3200);
            return true;
        }
        return false;
    }

    /**
     * Plays one of the current room's two silent looping animations, alternating on each call. In
     * room 1, for example, the first call plays 39 and the next plays 40. randomMode flips even
     * when no room is loaded and nothing plays.
     */
    final void playRandomAnimation() {
        switch (currentRoom) {
            case 0:
                if (randomMode)
                    playAnimation(20, -1, null, false, true);
                else
                    playAnimation(21, -1, null, false, true);
                break;
            case 1:
                if (randomMode)
                    playAnimation(40, -1, null, false, true);
                else
                    playAnimation(39, -1, null, false, true);
                break;
            case 2:
                if (randomMode)
                    playAnimation(53, -1, null, false, true);
                else
                    playAnimation(52, -1, null, false, true);
                break;
            case 3:
                if (randomMode)
                    playAnimation(68, -1, null, false, true);
                else
                    playAnimation(67, -1, null, false, true);
                break;
            case 4:
                if (randomMode)
                    playAnimation(83, -1, null, false, true);
                else
                    playAnimation(82, -1, null, false, true);
                break;
            case 5:
                if (randomMode)
                    playAnimation(96, -1, null, false, true);
                else
                    playAnimation(95, -1, null, false, true);
                break;
            case 6:
                if (randomMode)
                    playAnimation(113, -1, null, false, true);
                else
                    playAnimation(112, -1, null, false, true);
                break;
            case 7:
                if (randomMode)
                    playAnimation(127, -1, null, false, true);
                else
                    playAnimation(126, -1, null, false, true);
                break;
            case 8:
                if (randomMode)
                    playAnimation(141, -1, null, false, true);
                else
                    playAnimation(140, -1, null, false, true);
                break;
        }
        randomMode = !randomMode;
    }

    /**
     * Starts the recording thread unless one is still alive, so repeated listenRunnable posts do
     * not stack threads. Because playAnimation drops the field, a call after an animation starts a
     * new thread.
     */
    final void startListening() {
        Log.e("recorderLog", "startListening ----> reInitializeRecorder : " + reinitRecorder);
        if (recordingThread != null && recordingThread.isAlive()) {
            Log.e("RecReleaseLog", "startListening ----> thread already active returning");
            return;
        }
        recordingThread = new Thread(new RecordingStartTask(this));
        recordingThread.start();
    }

    /**
     * Tests and sets state as one step, synchronized on this activity so the UI thread and worker
     * threads cannot interleave a check and a set. With equalityTest true, it succeeds only when
     * state equals testState. With false, it succeeds when state differs from testState and is not
     * PAUSE_STATE. On success state becomes setState. Examples: (TEST, TEST, false) turns DEFAULT
     * into TEST but fails in TEST or PAUSE; (TEST, DEFAULT, true) releases TEST back to DEFAULT;
     * (PAUSE, DEFAULT, true) ends a pause.
     */
    public synchronized boolean testAndSetState(int testState, int setState, boolean equalityTest) {
        Log.e("StateLog", "testAndSetState ----> testState : " + testState + " setState : " + setState + " equalityTest : " + equalityTest);
        boolean rVal;

        if (state != testState) {
            // The inequality form never succeeds from PAUSE_STATE, so no claim can start playback
            // while paused; only onResumeState's equality test leaves that state.
            if (!equalityTest && state != PAUSE_STATE) {
                rVal = true;
                state = setState;
            } else
                rVal = false;
        } else if (equalityTest) {
            rVal = true;
            state = setState;
        } else
            rVal = false;

        Log.e("StateLog", "testAndSetState ----> returning " + rVal);
        return rVal;
    }

    /**
     * The asset screen (request 3200) counts as active from the moment it is asked for, so a
     * second request made before it is created opens no second copy.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (requestCode == 3200) AssetManagingActivity.active = true;
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * The billing delegate sees each result first, and then permissionHelper may consume it. What
     * remains is handled here only for RESULT_OK: request 3300 from the buy screen replaces both
     * room arrays, and request 3200 from the asset screen replaces hasResources only.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (activityResultDelegate != null)
            activityResultDelegate.handleActivityResult(this, requestCode, resultCode, data);

        if (permissionHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3300:
                    gotInventory = true;
                    // The returned arrays replace the fields outright. needsResourceDownload reads
                    // nine entries from them, so they must cover rooms 0 to 8.
                    hasResources = data.getBooleanArrayExtra("HasResources");
                    roomPurchased = data.getBooleanArrayExtra("RoomPurchased");

                    adView.setVisibility((hasNoPurchasedRooms()) ? View.VISIBLE : View.GONE);
                    break;
                case 3200:

                    hasResources = data.getBooleanArrayExtra("HasResources");
                    adView.setVisibility(hasNoPurchasedRooms() ? View.VISIBLE : View.GONE);
                    break;
            }
        }
    }

    /**
     * Returns true as soon as a playable room lacks its resources: any purchased room, room 3 when
     * forcePremium is true, or room 6 when ownsPremium is set. Example: with only room 0 purchased
     * and drawing_room_res false, it returns true at i = 0. It checks a fixed nine rooms.
     */
    public boolean needsResourceDownload(boolean forcePremium) {
        Log.e("IABLog", "needsToDownloadResources");
        for (int i = 0; i < 9; i++) {
            Log.e("IABLog", "Room " + i + " purchased : " + roomPurchased[i]);
            if (((roomPurchased[i]) || (forcePremium && i == 3) || (ownsPremium && i == 6)) && (!hasResources[i])) {


                return true;
            }
        }
        return false;
    }

    /**
     * Stores the new credit count and unlock flag, then opens the asset screen if the rooms now
     * playable lack resources. needsResourceDownload gets the credit-gated unlock as forcePremium.
     */
    @Override
    public void onUnlockChanged(int credits, boolean unlock) {
        creditCount = credits;
        rUnlock = unlock;
        boolean finalUnlock = rUnlock && credits >= 3;
        if (needsResourceDownload(finalUnlock)) {
            if (!AssetManagingActivity.active) {
                Log.e("AssetLog", "MainActivity ----> assetManagingServiceConn ----> onInventory 3rd call : starting AssetManagingActivity");
                Log.e("IABLog", "MainActivity ----> inventoryListener ----> onInventory : inventoryResponse unsuccessful");

                Intent assetIntent = new Intent(MainActivity.this, AssetManagingActivity.class);
                assetIntent.putExtra("RoomPurchased", roomPurchased);
                assetIntent.putExtra("HasResources", hasResources);
                // This launch passes the unlock flag as received, while handleMissingResource and
                // the buy button pass the credit-gated value.
                assetIntent.putExtra("rUnlock", unlock);
                startActivityForResult(assetIntent, 3200);
            }
        }
    }

    /**
     * One click handler for every button, dispatched on view id. Room and anim buttons need the
     * busy state to be claimable, buy and the store links open other screens, and extra options,
     * hearing and record toggle UI or recording.
     */
    public void buttonClick(View view) {
        int animId;
        int roomUnlocked = 0;
        String soundFileName = null;
        boolean match = false;
        // && binds tighter than ||, so this reads as two cases: room 3 with the referral unlock
        // and at least 3 credits, or room 6 with both apps owned. roomUnlocked 1 lets those rooms
        // play without a purchase.
        if (rUnlock && creditCount >= 3 && currentRoom == 3 || (currentRoom == 6 && ownsPremium))
            roomUnlocked = 1;
        Intent intent;
        switch (view.getId()) {
            case R.id.room_b1:
                // stopAndTestIdle must succeed before any room change, so a press during an
                // animation is ignored unless pendingStop lets it cut that animation short.
                if (stopAndTestIdle()) {
                    if (currentRoom == 1) {
                        // in the current room this button leads back to the drawing room
                        switchRoom(0);
                        break;
                    }
                    switchRoom(1);
                }
                break;
            case R.id.room_b2:
                if (stopAndTestIdle()) {
                    if (currentRoom == 2) {
                        switchRoom(0);
                        break;
                    }
                    switchRoom(2);
                }
                break;
            case R.id.room_b3:
                if (stopAndTestIdle()) {
                    if (currentRoom == 3) {
                        switchRoom(0);
                        break;
                    }
                    switchRoom(3);
                }
                break;
            case R.id.room_b4:
                if (stopAndTestIdle()) {
                    if (currentRoom == 4) {
                        switchRoom(0);
                        break;
                    }
                    switchRoom(4);
                }
                break;
            case R.id.room_b5:
                if (stopAndTestIdle()) {
                    if (currentRoom == 5) {
                        switchRoom(0);
                        break;
                    }
                    switchRoom(5);
                }
                break;
            case R.id.room_b6:
                if (stopAndTestIdle()) {
                    if (currentRoom == 6) {
                        switchRoom(0);
                        break;
                    }
                    switchRoom(6);
                }
                break;
            case R.id.room_b7:
                if (stopAndTestIdle()) {
                    if (currentRoom == 7) {
                        switchRoom(0);
                        break;
                    }
                    switchRoom(7);
                }
                break;
            case R.id.room_b8:
                if (stopAndTestIdle()) {
                    if (currentRoom == 8) {
                        switchRoom(0);
                        break;
                    }
                    switchRoom(8);
                }
                break;
            case R.id.buy:
                // Opens the billing screen with the current flags and the credit-gated unlock; its
                // OK result comes back as request 3300.
                intent = new Intent(MainActivity.this, IABActivity.class);
                intent.putExtra("RoomPurchased", roomPurchased);
                intent.putExtra("HasResources", hasResources);
                intent.putExtra("gotInventory", gotInventory);
                boolean finalUnlock = rUnlock && creditCount >= 3;
                intent.putExtra("rUnlock", finalUnlock);
                startActivityForResult(intent, 3300);
                break;
            case R.id.anim_b1:
                // An anim button plays only when the room is purchased or unlocked, its resources
                // are present, and the busy state can be claimed. Otherwise only an unpurchased,
                // locked room shows the purchase dialog; a purchased room without resources, or a
                // busy scene, ignores the press.
                if ((roomUnlocked == 1 || roomPurchased[currentRoom]) && hasResources[currentRoom] && testAndSetState(TEST_STATE, TEST_STATE, false)) {
                    switch (currentRoom) {
                        // Anim button 1 has an animation only in rooms 0, 1, 4 and 5, the rooms
                        // where onAnimationEnded shows it.
                        case 0:
                            animId = 23;
                            break;
                        case 1:
                            animId = 28;
                            break;
                        case 4:
                            animId = 74;
                            break;
                        case 5:
                            animId = 97;
                            break;
                        default:
                            return;
                    }
                    soundFileName = RoomAssets.assetFileNames[animId];
                    playAnimation(animId, -1, soundFileName, false, false);
                } else if (!roomPurchased[currentRoom] && roomUnlocked != 1) {
                    showPurchaseDialog();
                }
                break;
            case R.id.anim_b2:
                // Buttons 2 to 4 and 6 to 8 have an animation in every room; for example, button 2
                // plays 12 in room 0 and 142 in room 8.
                if ((roomUnlocked == 1 || roomPurchased[currentRoom]) && hasResources[currentRoom] && testAndSetState(TEST_STATE, TEST_STATE, false)) {
                    switch (currentRoom) {
                        case 0:
                            animId = 12;
                            break;
                        case 1:
                            animId = 31;
                            break;
                        case 2:
                            animId = 50;
                            break;
                        case 3:
                            animId = 59;
                            break;
                        case 4:
                            animId = 78;
                            break;
                        case 5:
                            animId = 99;
                            break;
                        case 6:
                            animId = 114;
                            break;
                        case 7:
                            animId = 128;
                            break;
                        case 8:
                            animId = 142;
                            break;
                        default:
                            return;
                    }
                    soundFileName = RoomAssets.assetFileNames[animId];
                    playAnimation(animId, -1, soundFileName, false, false);
                } else if (!roomPurchased[currentRoom] && roomUnlocked != 1) {
                    showPurchaseDialog();
                }
                break;
            case R.id.anim_b3:
                if ((roomUnlocked == 1 || roomPurchased[currentRoom]) && hasResources[currentRoom] && testAndSetState(TEST_STATE, TEST_STATE, false)) {
                    switch (currentRoom) {
                        case 0:
                            animId = 5;
                            break;
                        case 1:
                            animId = 29;
                            break;
                        case 2:
                            animId = 47;
                            break;
                        case 3:
                            animId = 66;
                            break;
                        case 4:
                            animId = 79;
                            break;
                        case 5:
                            animId = 100;
                            break;
                        case 6:
                            animId = 115;
                            break;
                        case 7:
                            animId = 130;
                            break;
                        case 8:
                            animId = 143;
                            break;
                        default:
                            return;
                    }
                    soundFileName = RoomAssets.assetFileNames[animId];
                    playAnimation(animId, -1, soundFileName, false, false);
                } else if (!roomPurchased[currentRoom] && roomUnlocked != 1) {
                    showPurchaseDialog();
                }
                break;
            case R.id.anim_b4:
                if ((roomUnlocked == 1 || roomPurchased[currentRoom]) && hasResources[currentRoom] && testAndSetState(TEST_STATE, TEST_STATE, false)) {
                    switch (currentRoom) {
                        case 0:
                            animId = 4;
                            break;
                        case 1:
                            animId = 35;
                            break;
                        case 2:
                            animId = 49;
                            break;
                        case 3:
                            animId = 63;
                            break;
                        case 4:
                            animId = 85;
                            break;
                        case 5:
                            animId = 101;
                            break;
                        case 6:
                            animId = 116;
                            break;
                        case 7:
                            animId = 131;
                            break;
                        case 8:
                            animId = 145;
                            break;
                        default:
                            return;
                    }
                    soundFileName = RoomAssets.assetFileNames[animId];
                    playAnimation(animId, -1, soundFileName, false, false);
                } else if (!roomPurchased[currentRoom] && roomUnlocked != 1) {
                    showPurchaseDialog();
                }
                break;
            case R.id.anim_b5:
                if ((roomUnlocked == 1 || roomPurchased[currentRoom]) && hasResources[currentRoom] && testAndSetState(TEST_STATE, TEST_STATE, false)) {
                    // Like button 1, button 5 has an animation only in rooms 0, 1, 4 and 5.
                    switch (currentRoom) {
                        case 0:
                            animId = 22;
                            break;
                        case 1:
                            animId = 27;
                            break;
                        case 4:
                            animId = 77;
                            break;
                        case 5:
                            animId = 90;
                            break;
                        default:
                            return;
                    }
                    soundFileName = RoomAssets.assetFileNames[animId];
                    playAnimation(animId, -1, soundFileName, false, false);
                } else if (!roomPurchased[currentRoom] && roomUnlocked != 1) {
                    showPurchaseDialog();
                }
                break;
            case R.id.anim_b6:
                if ((roomUnlocked == 1 || roomPurchased[currentRoom]) && hasResources[currentRoom] && testAndSetState(TEST_STATE, TEST_STATE, false)) {
                    switch (currentRoom) {
                        case 0:
                            animId = 11;
                            break;
                        case 1:
                            animId = 37;
                            break;
                        case 2:
                            animId = 48;
                            break;
                        case 3:
                            animId = 58;
                            break;
                        case 4:
                            animId = 75;
                            break;
                        case 5:
                            animId = 92;
                            break;
                        case 6:
                            animId = 106;
                            break;
                        case 7:
                            animId = 123;
                            break;
                        case 8:
                            animId = 139;
                            break;
                        default:
                            return;
                    }
                    soundFileName = RoomAssets.assetFileNames[animId];
                    playAnimation(animId, -1, soundFileName, false, false);
                } else if (!roomPurchased[currentRoom] && roomUnlocked != 1) {
                    showPurchaseDialog();
                }
                break;
            case R.id.anim_b7:
                if ((roomUnlocked == 1 || roomPurchased[currentRoom]) && hasResources[currentRoom] && testAndSetState(TEST_STATE, TEST_STATE, false)) {
                    switch (currentRoom) {
                        case 0:
                            animId = 10;
                            break;
                        case 1:
                            animId = 36;
                            break;
                        case 2:
                            animId = 54;
                            break;
                        case 3:
                            animId = 64;
                            break;
                        case 4:
                            animId = 76;
                            break;
                        case 5:
                            animId = 93;
                            break;
                        case 6:
                            animId = 109;
                            break;
                        case 7:
                            animId = 124;
                            break;
                        case 8:
                            animId = 136;
                            break;
                        default:
                            return;
                    }
                    soundFileName = RoomAssets.assetFileNames[animId];
                    playAnimation(animId, -1, soundFileName, false, false);
                } else if (!roomPurchased[currentRoom] && roomUnlocked != 1) {
                    showPurchaseDialog();
                }
                break;
            case R.id.anim_b8:
                if ((roomUnlocked == 1 || roomPurchased[currentRoom]) && hasResources[currentRoom] && testAndSetState(TEST_STATE, TEST_STATE, false)) {
                    switch (currentRoom) {
                        case 0:
                            animId = 6;
                            break;
                        case 1:
                            animId = 38;
                            break;
                        case 2:
                            animId = 44;
                            break;
                        case 3:
                            animId = 60;
                            break;
                        case 4:
                            animId = 81;
                            break;
                        case 5:
                            animId = 94;
                            break;
                        case 6:
                            animId = 111;
                            break;
                        case 7:
                            animId = 125;
                            break;
                        case 8:
                            animId = 138;
                            break;
                        default:
                            return;
                    }
                    soundFileName = RoomAssets.assetFileNames[animId];
                    playAnimation(animId, -1, soundFileName, false, false);
                } else if (!roomPurchased[currentRoom] && roomUnlocked != 1) {
                    showPurchaseDialog();
                }
                break;
            case R.id.extra_options:
                setExtraOptionsVisible(false);
                break;
            case R.id.hearing_adjustment:
                // The hearing panel and the extra options exclude each other: showing the panel
                // hides the options, and any finger lift in onTouchEvent hides the panel.
                if (hearingPanel.getVisibility() == View.VISIBLE)
                    hearingPanel.setVisibility(View.GONE);
                else {
                    setExtraOptionsVisible(true);
                    hearingPanel.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.vid_recording:
                // Stopping a recording: the camera animation is reset first, and an empty track
                // produces only a toast.
                if (recording) {
                    if (recordButtonAnimation != null) {
                        recordButtonAnimation.stop();
                        recordButtonAnimation.selectDrawable(0);
                    }

                    if (recordedTrack == null || recordedTrack.isEmpty()) {
                        Toast.makeText(this, R.string.failed_to_create_video, Toast.LENGTH_SHORT).show();
                        talkFileCounter = 1;
                        return;
                    } else {
                        // The closing marker -(room + 1) records where the recording ended.
                        // Example: start in room 0, press anim 1 (23), switch to room 1 (-10, then
                        // 42) and stop there (-2); the array becomes [23, -10, 42, -2].
                        recordedTrack.add(-(currentRoom + 1));
                        int[] recordTrack = new int[recordedTrack.size()];

                        // poll() drains the list while copying, so the list is empty by the time
                        // the video screen opens.
                        for (int i = 0; i < recordTrack.length; i++) {
                            recordTrack[i] = recordedTrack.poll();
                            Log.e("AnimTrackLog", "recordTrack : " + recordTrack[i]);
                        }

                        // Ends the timed analytics event that began when recording started.
                        FlurryAgent.endTimedEvent("VideoRecording");

                        Intent recordingIntent = new Intent(MainActivity.this, VideoRecordingActivity.class);
                        recordingIntent.putExtra("VRInfo", recordTrack);
                        startActivity(recordingIntent);
                        talkFileCounter = 1;
                    }
                } else {
                    // Starting a recording: a timed event begins, the camera animation runs, and a
                    // fresh list replaces any earlier one.
                    FlurryAgent.logEvent("VideoRecording", true);
                    if (recordButtonAnimation != null)
                        recordButtonAnimation.start();
                    recordedTrack = new LinkedList<>();
                }

                recording = !recording;
                break;
            case R.id.info:
                intent = new Intent(MainActivity.this, InfoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                // same toggle as the extra options button
                setExtraOptionsVisible(false);
                break;
            case R.id.free:

                FreeRoomsFragment freeRoomsFragment = new FreeRoomsFragment();
                freeRoomsFragment.show(MainActivity.this.getSupportFragmentManager(), FreeRoomsFragment.class.getSimpleName());
                // show() commits the fragment asynchronously, so the dialog may not exist yet.
                // Posting to the view's queue defers the sizing until after that transaction.
                view.post(()->{
                    Dialog dialog = freeRoomsFragment.getDialog();
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    dialog.setCanceledOnTouchOutside(true);
                });
                break;
            case R.id.bilehri:
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.cydalin.kattie"));
                // The store link is opened only when some activity can handle it, because
                // startActivity would otherwise throw.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }

                break;
            case R.id.rate:
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName()));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }

                break;
            // dnld_tkk sets match and falls through into dnld_rtb, so both buttons share one
            // launch path and match picks which store page opens.
            case R.id.dnld_tkk:
                match = true;
            case R.id.dnld_rtb:
                if (!match)
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.cydalin.rajnitheboss"));
                else
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.cydalin.wieiee"));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }

                break;
        }
    }

    /**
     * Claims the busy state for a room change or screen-zone tap. Normally this is the plain
     * claim, which fails while an animation runs. With pendingStop set, it first stops listening,
     * frames and sound and cancels both posted tasks, then claims by equality, which succeeds only
     * if state is still TEST_STATE and keeps it there.
     */
    private boolean stopAndTestIdle() {
        if (pendingStop) {
            if (recordingThread != null)
                recordingThread.interrupt();

            recordingThread = null;
            if (animationThread != null)
                animationThread.interrupt();

            animationThread = null;

            if (mediaPlayer != null)
                mediaPlayer.release();
            mediaPlayer = null;
            handler.removeCallbacks(resetRunnable);
            handler.removeCallbacks(listenRunnable);

            // The flag is cleared before the claim, so it is used up even if the claim then fails
            // because state was not TEST_STATE.
            pendingStop = false;
            return testAndSetState(TEST_STATE, TEST_STATE, true);
        }
        return testAndSetState(TEST_STATE, TEST_STATE, false);
    }

    /**
     * Handles a finger lift in this order: hide the hearing panel, let a tap stop an interruptible
     * loop, check for a swipe, then check the screen zones. Zones are given in the 1280x720 design
     * grid and scaled by widthScale and heightScale.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the down X is kept; it is used to measure the swipe distance.
                touchDownX = motionEvent.getX();
                break;
            case MotionEvent.ACTION_UP:
                touchX = motionEvent.getX();
                touchY = motionEvent.getY();
                hearingPanel.setVisibility(View.GONE);
                Log.e("DisplayMetric", ("x (1280) : " + touchX / widthScale + " y(720) : " + touchY / heightScale) + " topY : " + heightScale + " leftX : " + widthScale);
                // lastAnimIndex 2 is the room 0 loop that follows entry animation 19; a tap stops
                // it and plays a reaction. Loops 0 (after 15) and 108 (after 109) are simply
                // stopped by a tap, and state is left as it was.
                switch (lastAnimIndex) {
                    case 2:
                        if (animationThread != null)
                            animationThread.interrupt();

                        animationThread = null;

                        if (mediaPlayer != null)
                            mediaPlayer.release();
                        mediaPlayer = null;
                        // Releases the loop's busy state to DEFAULT and then reclaims it for the
                        // reaction. If the loop was not holding TEST_STATE, nothing plays.
                        if (testAndSetState(TEST_STATE, DEFAULT_STATE, true)) {
                            // The hotspot spans 840–1020 by 345–435 in design units, which is x
                            // 1260–1530 and y 517.5–652.5 on a 1920x1080 screen. Taps inside it
                            // alternate between 17 and 24 through touchToggle, starting with 17;
                            // taps elsewhere play 16.
                            if (touchX >= widthScale * 840 && touchX <= widthScale * 1020 && touchY >= heightScale * 345 && touchY <= heightScale * 435) {
                                if (touchToggle) {
                                    touchToggle = false;
                                    if (testAndSetState(TEST_STATE, TEST_STATE, false)) {
                                        String soundFileName = RoomAssets.assetFileNames[24];
                                        playAnimation(24, -1, soundFileName, false, false);
                                    }
                                } else {
                                    touchToggle = true;
                                    if (testAndSetState(TEST_STATE, TEST_STATE, false)) {
                                        String soundFileName = RoomAssets.assetFileNames[17];
                                        playAnimation(17, -1, soundFileName, false, false);
                                    }
                                }
                            } else if (testAndSetState(TEST_STATE, TEST_STATE, false)) {
                                String soundFileName = RoomAssets.assetFileNames[16];
                                playAnimation(16, -1, soundFileName, false, false);
                            }
                        }
                        // lastAnimIndex stays 2 because the reactions are one-shots. Later taps
                        // therefore return to this branch until another loop or playIdleAnimation
                        // changes it.
                        return true;
                    case 0:
                    case 108:
                        if (animationThread != null)
                            animationThread.interrupt();

                        animationThread = null;

                        if (mediaPlayer != null)
                            mediaPlayer.release();
                        mediaPlayer = null;
                        return true;
                }

                int animId;
                String soundFileName;
                // A lift more than swipeThreshold away horizontally from the press counts as a
                // swipe. A rightward swipe (positive disX) plays 13 in room 0 or 76 in room 4, and
                // a leftward one plays 14 or 79. Other rooms ignore swipes and also skip the
                // zones. A busy scene consumes the swipe without playing anything.
                float disX = touchX - touchDownX;
                if (Math.abs(disX) > swipeThreshold) {
                    switch (currentRoom) {
                        case 0:
                            if (disX > 0) {
                                if (testAndSetState(TEST_STATE, TEST_STATE, false))
                                    animId = 13;
                                else
                                    return true;
                            } else {
                                if (testAndSetState(TEST_STATE, TEST_STATE, false))
                                    animId = 14;
                                else
                                    return true;
                            }
                            soundFileName = RoomAssets.assetFileNames[animId];
                            playAnimation(animId, -1, soundFileName, false, false);
                            return true;
                        case 4:
                            if (disX > 0) {
                                if (testAndSetState(TEST_STATE, TEST_STATE, false))
                                    animId = 76;
                                else
                                    return true;
                            } else {
                                if (testAndSetState(TEST_STATE, TEST_STATE, false))
                                    animId = 79;
                                else
                                    return true;
                            }
                            soundFileName = RoomAssets.assetFileNames[animId];
                            playAnimation(animId, -1, soundFileName, false, false);
                            return true;
                        default:
                            return super.onTouchEvent(motionEvent);
                    }
                }

                // Room 0's own zones are checked first. 600–760 by 0–156 plays 15 through a plain
                // claim (15 then chains into loop 0). 195–565 by 476–540 plays 3, and 685–1100 by
                // 476–540 plays 9, both through stopAndTestIdle.
                if (currentRoom == 0 && touchX >= widthScale * 600 && touchX <= widthScale * 760
                        && touchY >= heightScale * 0 && touchY <= heightScale * 156) {
                    if (testAndSetState(TEST_STATE, TEST_STATE, false)) {
                        animId = 15;
                        soundFileName = RoomAssets.assetFileNames[animId];
                        playAnimation(animId, -1, soundFileName, false, false);
                    }
                } else if (currentRoom == 0 && touchX >= widthScale * 195 && touchX <= widthScale * 565
                        && touchY >= heightScale * 476 && touchY <= heightScale * 540) {
                    if (stopAndTestIdle()) {
                        animId = 3;
                        soundFileName = RoomAssets.assetFileNames[animId];
                        playAnimation(animId, -1, soundFileName, false, false);
                    }
                } else if (currentRoom == 0 && touchX >= widthScale * 685 && touchX <= widthScale * 1100
                        && touchY >= heightScale * 476 && touchY <= heightScale * 540) {
                    if (stopAndTestIdle()) {
                        animId = 9;
                        soundFileName = RoomAssets.assetFileNames[animId];
                        playAnimation(animId, -1, soundFileName, false, false);
                    }
                } else if (touchX >= widthScale * 212 && touchX <= widthScale * 572
                        && touchY >= heightScale * 180 && touchY <= heightScale * 350) {
                    // Four zones apply in every room: left 212–572 or right 772–1136, upper
                    // 180–350 or lower 351–475. This upper-left zone plays 8 in room 0, then 33,
                    // 46, 62, 73, 89, 105, 121 and 135 in rooms 1 to 8.
                    if (stopAndTestIdle()) {
                        switch (currentRoom) {
                            case 0:
                                animId = 8;
                                break;
                            case 1:
                                animId = 33;
                                break;
                            case 2:
                                animId = 46;
                                break;
                            case 3:
                                animId = 62;
                                break;
                            case 4:
                                animId = 73;
                                break;
                            case 5:
                                animId = 89;
                                break;
                            case 6:
                                animId = 105;
                                break;
                            case 7:
                                animId = 121;
                                break;
                            case 8:
                                animId = 135;
                                break;
                            default:
                                return super.onTouchEvent(motionEvent);
                        }
                        soundFileName = RoomAssets.assetFileNames[animId];
                        playAnimation(animId, -1, soundFileName, false, false);
                    }
                } else if (touchX >= widthScale * 212 && touchX <= widthScale * 572
                        && touchY >= heightScale * 351 && touchY <= heightScale * 475) {
                    // Lower-left zone: 25 in room 0, then 41, 55, 69, 84, 98, 117, 129 and 144 in
                    // rooms 1 to 8.
                    if (stopAndTestIdle()) {
                        switch (currentRoom) {
                            case 0:
                                animId = 25;
                                break;
                            case 1:
                                animId = 41;
                                break;
                            case 2:
                                animId = 55;
                                break;
                            case 3:
                                animId = 69;
                                break;
                            case 4:
                                animId = 84;
                                break;
                            case 5:
                                animId = 98;
                                break;
                            case 6:
                                animId = 117;
                                break;
                            case 7:
                                animId = 129;
                                break;
                            case 8:
                                animId = 144;
                                break;
                            default:
                                return super.onTouchEvent(motionEvent);
                        }
                        soundFileName = RoomAssets.assetFileNames[animId];
                        playAnimation(animId, -1, soundFileName, false, false);
                    }
                } else if (touchX >= widthScale * 772 && touchX <= widthScale * 1136
                        && touchY >= heightScale * 180 && touchY <= heightScale * 350) {
                    // Upper-right zone: 7 in room 0, then 32, 45, 61, 72, 88, 104, 120 and 134 in
                    // rooms 1 to 8.
                    if (stopAndTestIdle()) {
                        switch (currentRoom) {
                            case 0:
                                animId = 7;
                                break;
                            case 1:
                                animId = 32;
                                break;
                            case 2:
                                animId = 45;
                                break;
                            case 3:
                                animId = 61;
                                break;
                            case 4:
                                animId = 72;
                                break;
                            case 5:
                                animId = 88;
                                break;
                            case 6:
                                animId = 104;
                                break;
                            case 7:
                                animId = 120;
                                break;
                            case 8:
                                animId = 134;
                                break;
                            default:
                                return super.onTouchEvent(motionEvent);
                        }
                        soundFileName = RoomAssets.assetFileNames[animId];
                        playAnimation(animId, -1, soundFileName, false, false);
                    }
                } else if (touchX >= widthScale * 772 && touchX <= widthScale * 1136
                        && touchY >= heightScale * 351 && touchY <= heightScale * 475) {
                    // Lower-right zone: 18 in room 0, then 34, 51, 65, 80, 91, 110, 122 and 137 in
                    // rooms 1 to 8.
                    if (stopAndTestIdle()) {
                        switch (currentRoom) {
                            case 0:
                                animId = 18;
                                break;
                            case 1:
                                animId = 34;
                                break;
                            case 2:
                                animId = 51;
                                break;
                            case 3:
                                animId = 65;
                                break;
                            case 4:
                                animId = 80;
                                break;
                            case 5:
                                animId = 91;
                                break;
                            case 6:
                                animId = 110;
                                break;
                            case 7:
                                animId = 122;
                                break;
                            case 8:
                                animId = 137;
                                break;
                            default:
                                return super.onTouchEvent(motionEvent);
                        }
                        soundFileName = RoomAssets.assetFileNames[animId];
                        playAnimation(animId, -1, soundFileName, false, false);
                    }
                }
        }

        // Lifts not consumed above, and every other action, go to the default handling.
        return super.onTouchEvent(motionEvent);
    }



    /*_________________________________________________Completion Listeners_____________________________________________________*/

    final void onAnimationEnded(int animIndex, boolean staticPlayBgScale, boolean errorCheck) {
        // Receives the finished animation's index, and the sound is released first in every case.
        // errorCheck asks for the missing-resource check, which ends the handling when it opens
        // the asset screen.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (errorCheck && handleMissingResource(animIndex, false)) {
            return;
        }

        // The state is released to DEFAULT and a follow-up chosen only if the animation still held
        // TEST_STATE. After onPauseCleanup has set PAUSE_STATE this fails and nothing is
        // scheduled.
        if (testAndSetState(TEST_STATE, DEFAULT_STATE, true)) {
            Log.e("AppState", "onAnimationEnd ----> state must be default");
            // Chains: 15 leads into loop 0, 19 into loop 2, and 109 into loop 108, each reclaiming
            // the busy state. These paths return before the buttons are restored.
            if (animIndex == 15) {
                if (testAndSetState(TEST_STATE, TEST_STATE, false)) {
                    playAnimation(0, -1, RoomAssets.assetFileNames[0], false, true);
                }
                return;
            } else if (animIndex == 19) {
                if (testAndSetState(TEST_STATE, TEST_STATE, false)) {
                    playAnimation(2, -1, RoomAssets.assetFileNames[2], false, true);
                }
                return;
            } else if (animIndex == 109) {
                if (testAndSetState(TEST_STATE, TEST_STATE, false)) {
                    playAnimation(108, -1, RoomAssets.assetFileNames[108], false, true);
                }
                return;
            } else {
                // Any other animation shows the room's still, then schedules listening at 200 ms
                // and the reset at 3 s; after a room entry the still also becomes the background.
                Bitmap background = BitmapFactory.decodeFile(dataPath + "/default_" + currentRoom + ".jpg");
                if (background != null) {
                    BitmapDrawable canvasDrawable = new BitmapDrawable(resources, background);
                    canvasView.setImageDrawable(canvasDrawable);
                    if (staticPlayBgScale)
                        canvasView.setBackground(canvasDrawable);
                }
                handler.removeCallbacks(listenRunnable);
                handler.removeCallbacks(resetRunnable);
                handler.postDelayed(resetRunnable, 3000L);
                Log.e("AppState", "onAnimationEnd ----> calling startListening");
                handler.postDelayed(listenRunnable, 200L);
            }
        }

        // Room entries restore the buttons: rooms 0, 1, 4 and 5 include anim buttons 1 and 5, and
        // the other rooms keep them hidden. This step runs even when the state release above
        // failed.
        if (staticPlayBgScale) {
            switch (currentRoom) {
                case 0:
                case 1:
                case 4:
                case 5:
                    setAnimButtonsVisible(View.VISIBLE, true);
                    break;
                case 2:
                case 3:
                case 6:
                case 7:
                case 8:
                    setAnimButtonsVisible(View.VISIBLE, false);
                    break;
            }
        }
    }
}

/*
 * Shows progress while asset downloads run, binding AssetManagingService and giving this activity
 * to the AssetServiceConnection and AssetManagingCallback it creates, so status reaches
 * showAssetStatus. onCreate reads the room purchase array, resource array and unlock flag from the
 * launching intent. The retry button sends the same three extras back to the service through
 * startService. hasMissingResources refreshes hasResources from the shared preferences and
 * compares it with roomPurchased. The static active flag is set in onCreate and cleared in
 * onDestroy or a finishing onPause, and InventoryListener and MainServiceConnection check it
 * before launching this activity.
 */
package com.cydalin.jerrybrothers;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cydalin.jerrybrothers.service.AssetManagingService;

public class AssetManagingActivity extends AppCompatActivity {

    TextView statusText;

    private Resources resources;

    /**
     * Static flag that the MainActivity listeners check to avoid opening a second copy. It is true
     * from the scene's request (or onCreate) until onDestroy or a finishing onPause.
     */
    public static boolean active = false;

    /**
     * Created with the activity; bindService in onCreate and unbindService in onDestroy must
     * receive this same instance.
     */
    private ServiceConnection serviceConnection = new AssetServiceConnection(this);

    /**
     * Read from the rUnlock extra with a default of false, and sent back unchanged on retry.
     */
    boolean resourceUnlock;

    AssetManagingService.DownloadListener assetStatusListener = new AssetManagingCallback(this);

    //Arrays holding the purchase and resource status of each room
    boolean[] roomPurchased;

    /**
     * Both arrays come straight from the intent extras, so they are null if the launcher left them
     * out; hasMissingResources indexes 0 to 8 of each and needs at least nine entries.
     */
    boolean[] hasResources;

    ProgressBar progressBar;

    /**
     * Only -26, -27 and -28 change the text, and any other code leaves it as it is. Only -26 reads
     * assetConfig, so the other two codes work even with a null config.
     */
    void showAssetStatus(int code, AssetManagingService.RoomConfig assetConfig) {
        switch (code) {
            case -26 :
                statusText.setText(resources.getString(R.string.downloading_assets, getRoomName(assetConfig.getRoomId())));
                break;
            case -27 :
                statusText.setText(resources.getString(R.string.verifying_assets));
                break;
            case -28 :
                statusText.setText(resources.getString(R.string.uncompressing_assets));
                break;
        }
    }

    /**
     * Ids 0 to 8 follow the same order as the preference keys in hasMissingResources. Any other id
     * gives an empty string, so the downloading message shows no room name.
     */
    private String getRoomName(int roomId) {
        switch (roomId) {
            case 0 :
                return resources.getString(R.string.drawing_room);
            case 1:
                return resources.getString(R.string.sports_room);
            case 2:
                return resources.getString(R.string.bathroom);
            case 3:
                return resources.getString(R.string.kitchen);
            case 4:
                return resources.getString(R.string.bedroom);
            case 5:
                return resources.getString(R.string.study_room);
            case 6:
                return resources.getString(R.string.toys_room);
            case 7:
                return resources.getString(R.string.gym);
            case 8:
                return resources.getString(R.string.garage);
        }
        return "";
    }

    /**
     * Only the retry button is handled: it clears the status, restarts the service with the
     * current arrays and flag, shows the progress bar and disables itself. Nothing in this class
     * enables it again.
     */
    public void buttonClick(View view) {
        switch(view.getId()) {
            case R.id.retry :
                statusText.setText("");
                Intent intent = new Intent(this, AssetManagingService.class);
                intent.putExtra("RoomPurchased", roomPurchased);
                intent.putExtra("HasResources", hasResources);
                intent.putExtra("rUnlock", resourceUnlock);
                startService(intent);
                progressBar.setVisibility(View.VISIBLE);

                view.setEnabled(false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, moveTaskToBack(true) also sends the whole task to the
        // background.
        moveTaskToBack(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake for as long as this window is visible.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //Make it so that the activity is not finished upon touching outside it.
        setFinishOnTouchOutside(false);

        resources = getResources();
        setContentView(R.layout.asset_managing_activity);

        statusText = findViewById(R.id.text);

        progressBar = findViewById(R.id.progress);

        active = true;

        Intent intent = getIntent();
        roomPurchased = intent.getBooleanArrayExtra("RoomPurchased");
        hasResources = intent.getBooleanArrayExtra("HasResources");
        resourceUnlock = intent.getBooleanExtra("rUnlock", false);

        //Binding the asset service
        Intent serviceIntent = new Intent(this, AssetManagingService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the binding is released in
        // onDestroy.
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(serviceConnection);
        active = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isFinishing is true only when the activity is going away for good, so active is cleared
        // early without waiting for onDestroy. A pause for another screen leaves it true.
        if(isFinishing()) {
            active = false;
        }
    }

    /**
     * Reloads every hasResources slot from the stored preferences, overwriting the values the
     * intent supplied, then returns true at the first room that is purchased but has no resources.
     * Example: roomPurchased[3] true and kitchen_res missing gives hasResources[3] false, so it
     * returns true.
     */
    final boolean hasMissingResources() {

        SharedPreferences preferences = getSharedPreferences("PreferenceKey", Context.MODE_PRIVATE);
        hasResources[0] = preferences.getBoolean("drawing_room_res", false);
        hasResources[1] = preferences.getBoolean("sports_room_res", false);
        hasResources[2] = preferences.getBoolean("bath_room_res", false);
        hasResources[3] = preferences.getBoolean("kitchen_res", false);
        hasResources[4] = preferences.getBoolean("bed_room_res", false);
        hasResources[5] = preferences.getBoolean("study_res", false);
        hasResources[6] = preferences.getBoolean("toys_room_res", false);
        hasResources[7] = preferences.getBoolean("gym_res", false);
        hasResources[8] = preferences.getBoolean("garage_res", false);

        for(int i = 0; i < 9; i++) {
            if(roomPurchased[i] && !hasResources[i]) {
                return true;
            }
        }
        return false;
    }
}

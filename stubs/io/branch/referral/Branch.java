// Stand-in for the Branch referral service client: no server, the session starts with no
// referral data and credits stay 0 unless a test sets them with setCreditsForTesting.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

public class Branch {
    private static final String TAG = "Branch";

    private static Branch instance;
    private static boolean logging = false;
    private static int credits = 0;

    private int loadedCredits = 0;

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchReferralStateChangedListener {
        void onStateChanged(boolean changed, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    public static void enableLogging() {
        logging = true;
    }

    public static Branch getAutoInstance(Context context) {
        // The context is ignored here, whereas the Branch SDK uses it to set up the instance.
        return getInstance();
    }

    public static synchronized Branch getInstance() {
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    /**
     * Sets the credit balance the next loadRewards reads; the stand-in has no other source.
     */
    public static synchronized void setCreditsForTesting(int value) {
        credits = value;
    }

    public void initSession(BranchReferralInitListener callback, Uri data, Activity activity) {
        log("initSession data : " + data);
        // Calls back at once on the calling thread, with empty referral data and no error; the
        // Branch SDK answers only after contacting its server.
        callback.onInitFinished(new JSONObject(), null);
    }

    public void loadRewards(BranchReferralStateChangedListener callback) {
        int current;
        synchronized (Branch.class) {
            // Reads the value set by setCreditsForTesting instead of asking a server.
            current = credits;
        }
        boolean changed = current != loadedCredits;
        loadedCredits = current;
        log("loadRewards credits : " + loadedCredits);
        callback.onStateChanged(changed, null);
    }

    public int getCredits() {
        return loadedCredits;
    }

    static void log(String message) {
        if (logging) {
            Log.d(TAG, message);
        }
    }
}

/*
 * A referral dialog that reads the user's Branch credits each time it resumes and relabels the
 * main button from the result. With enough credits, the button writes rUnlock=true to the
 * "PreferenceKey" preferences and tells an UnlockListener host. Otherwise, it and the share view
 * request a short Branch link through BranchLinkCallback. share() builds the send-text chooser
 * from the caption and shareLink.
 */
package com.cydalin.jerrybrothers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.cydalin.jerrybrothers.media.FileUtils;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.util.LinkProperties;

/**
 * Referral gate for unlocking rooms. The threshold 3 is written out in the click listener, in
 * onResume(), in the credits label and in the description text; all four must change together.
 */
public class ReferralDialogFragment extends DialogFragment {
    /**
     * Assigned in onCreate and used in onResume, which runs later in the fragment lifecycle.
     */
    private Branch referralClient;
    private TextView creditsText;
    private Button unlockButton;
    /**
     * Starts at 0, so a tap on unlock before the rewards load falls through to link generation.
     */
    private int credits = 0;
    /**
     * generateLink only requests a link while this is null; once it holds a link, later taps do
     * nothing.
     */
    String shareLink;
    /**
     * Set by whichever onAttach overload applies; generateLink and unlockRooms read it, so both
     * need the fragment attached.
     */
    private Activity activity;
    private Resources resources;
    private View.OnClickListener clickListener = v -> {

        switch (v.getId()) {
            case R.id.unlock:
                // For example, with credits at 2 the check fails, control falls into the bilehri
                // case, and a link is requested instead.
                if (credits >= 3) {
                    unlockRooms();
                    return;
                }
                // not enough credits yet: fall through and generate a referral link
            case R.id.bilehri:
                generateLink();
                break;
        }
    };

    final void share() {
        // The shared text is the caption, a blank line, and then the link.
        String shareBody = this.resources.getString(R.string.sharing_caption) + "\n\n" + this.shareLink;
        Intent sendIntent = new Intent();
        sendIntent.setType("text/plain");
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sendIntent, this.getResources().getText(R.string.send_to)));
    }

    private void unlockRooms() {
        // The key "rUnlock" matches the extra name the asset connection passes to the asset
        // service.
        SharedPreferences preferences = this.activity.getSharedPreferences("PreferenceKey", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("rUnlock", true);
        editor.apply();
        // A host that does not implement UnlockListener still gets the preference written but
        // receives no callback.
        if (this.activity instanceof UnlockListener) {
            ((UnlockListener) this.activity).onUnlockChanged(this.credits, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback runs when the reward request answers. On error, credits keeps its previous
        // value and the button falls back to the link label.
        referralClient.loadRewards((changed, error) -> {
            if (error == null) {
                credits = referralClient.getCredits();
                Log.e("BRANCH", "BRANCH ReferralDialog onStateChanged changed : " + changed + " credits : " + credits);
                if (credits >= 3) {
                    unlockButton.setText(R.string.unlock);
                } else {
                    unlockButton.setText(R.string.generate_link);
                }
                // For example, with 2 credits the label is formatted with the values 2 and 3.
                creditsText.setText(resources.getString(R.string.referral_count, credits, 3));
            } else {
                Log.e("BRANCH", "ReferralDialog Branch Error : ");
                Log.e("BRANCH", "Branch Error code : " + error.getErrorCode());
                Log.e("BRANCH", "Branch Error msg : " + error.getMessage());
                unlockButton.setText(R.string.generate_link);
            }
            // The unlock button is made visible only here, after the reward request answers,
            // whether it succeeded or failed.
            unlockButton.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.referal_dialog_layout, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This older overload stores the activity only below Marshmallow; onAttach(Context) also
        // stores it, and it wins when it runs after this one.
        if (!FileUtils.isAtLeastMarshmallow() && activity instanceof Activity) {
            this.activity = activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.resources = view.getContext().getResources();
        this.unlockButton = view.findViewById(R.id.unlock);
        // The share view shares clickListener with the unlock button, so every tap on it goes
        // straight to generateLink.
        View share = view.findViewById(R.id.bilehri);
        this.unlockButton.setOnClickListener(this.clickListener);
        share.setOnClickListener(this.clickListener);
        ((TextView) view.findViewById(R.id.instructions)).setMovementMethod(new ScrollingMovementMethod());
        ((TextView) view.findViewById(R.id.description)).setText(this.resources.getString(R.string.referal_desc, 3));
        this.creditsText = view.findViewById(R.id.right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Branch.getInstance() supplies the client read in onResume(). It is set here, before any
        // view exists.
        this.referralClient = Branch.getInstance();
        this.setStyle(R.style.referal_dialog_theme, FileUtils.isAtLeastLollipop() ? android.R.style.Theme_Material_Light_Panel : android.R.style.Theme_Holo_Dialog_NoActionBar);
    }

    public void generateLink() {
        if (this.shareLink == null) {
            LinkProperties linkProperties = new LinkProperties();
            linkProperties.setFeature("referral");
            // Resources come from the fragment here, unlike share(), which uses the field saved in
            // onViewCreated.
            Resources res = this.getResources();
            String title = res.getString(R.string.deep_link_title);
            String description = res.getString(R.string.deep_link_content_desc);
            BranchUniversalObject universalObject = new BranchUniversalObject();
            universalObject.setTitle(title);
            universalObject.setContentDescription(description);
            universalObject.setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC);
            universalObject.setLocalIndexMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC);
            // The link request uses the attached activity as its context and hands this fragment
            // to BranchLinkCallback for the result.
            universalObject.generateShortUrl(this.activity, linkProperties, new BranchLinkCallback(this));
        }
    }
}

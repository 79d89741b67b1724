/*
 * Shows the heading and rationale for one permission, taken from its arguments bundle, along with
 * a cancel button and a settings button. onCreate copies the PermReq, Title and Rationale
 * arguments into fields, and onCreateView puts the text into the views. Cancel is forwarded to the
 * listener given to setListener, and settings calls openAppSettings on the hosting
 * PermissionDialogActivity.
 */
package com.cydalin.jerrybrothers.util.permission;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydalin.jerrybrothers.R;

public class PermissionFragment extends Fragment implements View.OnClickListener {

    /**
     * PermissionDialogActivity implements this to move on to the next permission when the user
     * dismisses the current one.
     */
    public interface CancelListener {
        void onCancelRequest(String permission);
    }

    private String permission;
    private String title;
    private String rationale;
    private TextView headingView;
    private TextView rationaleView;
    private PermissionDialogActivity activity;
    private CancelListener listener;

    /**
     * Empty public constructor; the data arrives through setArguments instead.
     */
    public PermissionFragment() {}

    public void setListener(CancelListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be PermissionDialogActivity, which the settings button
        // needs for openAppSettings.
        activity = (PermissionDialogActivity) getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("PermissionLog","PermissionFragment onActivityResult called");
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            // If no listener has been set, cancel does nothing.
            case R.id.cancel:
                if ( listener != null ) {
                    listener.onCancelRequest(permission);
                }
                break;
            case R.id.settings:
                activity.openAppSettings();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set before creation, as showFragment does.
        Bundle args = getArguments();
        permission=args.getString("PermReq");
        title=args.getString("Title");
        rationale=args.getString("Rationale");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.permission_fragment,container,false);
        fragment.findViewById(R.id.settings).setOnClickListener(this);
        fragment.findViewById(R.id.cancel).setOnClickListener(this);
        headingView = fragment.findViewById(R.id.permission_heading);
        rationaleView=fragment.findViewById(R.id.permission_rationale);
        // Title and rationale are null for permissions that have no strings, which leaves these
        // views empty.
        headingView.setText(title);
        rationaleView.setText(rationale);
        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}

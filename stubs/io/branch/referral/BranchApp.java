// Stand-in for the Branch referral service's Application base class.
package io.branch.referral;

import android.app.Application;

public class BranchApp extends Application {
}

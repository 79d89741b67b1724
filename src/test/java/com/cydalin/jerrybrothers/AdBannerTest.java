/*
 * Robolectric tests of MainActivity's ad banner. With no stored room flag the banner is visible.
 * With sports_room_1 stored as true before the activity is created, the banner is gone.
 */
package com.cydalin.jerrybrothers;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBannerTest {

    /**
     * Each call builds a new MainActivity through create only, so it reads the preferences as they
     * stand at that moment.
     */
    private static int adVisibility() {
        return Robolectric.buildActivity(MainActivity.class).create().get().findViewById(R.id.ad_view).getVisibility();
    }

    @Test
    public void adBannerShownWhileNoPaidRoomIsOwned() {
        assertEquals(View.VISIBLE, adVisibility());
    }

    @Test
    public void adBannerHiddenWhenPaidRoomIsOwnedAtStart() {
        // commit writes the flag synchronously before adVisibility builds the activity that reads
        // it.
        Device.app().getSharedPreferences("PreferenceKey", Context.MODE_PRIVATE).edit()
                .putBoolean("sports_room_1", true).commit();
        assertEquals(View.GONE, adVisibility());
    }
}

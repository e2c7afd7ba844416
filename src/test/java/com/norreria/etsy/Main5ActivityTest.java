/*
 * Robolectric tests of the number-list screen, whose static helpers ListingScreensTest reuses too.
 * start opens the screen through the manifest's launch intent, network switches both connection
 * types together, add types a number and taps Add, select checks rows as a long press does, and
 * toast reads the latest message. Each test opens a fresh screen and counts rows from zero, so it
 * relies on an empty database at its start. Conditions go through the screen's own widgets and
 * menu, then the results are checked in the list, the database and the started intents.
 */
package com.norreria.etsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ActionMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Main5ActivityTest {

    /** Starts the activity that the manifest's launch intent names. */
    static Main5Activity start() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails at once if the manifest launches another activity.
        assertEquals(Main5Activity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(Main5Activity.class, launch).setup().get();
    }

    /** Sets the host's mobile and Wi-Fi networks: the host starts with mobile connected. */
    static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile and Wi-Fi are always set to the same state, so the screen sees the device as
        // wholly online or wholly offline.
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // The arguments are the detailed state, the type, subtype 0, whether it is available,
            // and the plain state.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0,
                    connected, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
    }

    static void add(Main5Activity activity, String number) {
        activity.etAdd.setText(number);
        activity.btnAdd.performClick();
        // Idling runs whatever the click posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks the rows as a long press does, and answers the action mode that it starts. */
    static ActionMode select(Main5Activity activity, int... positions) {
        for (int position : positions) {
            // Checking the first row starts the list's action mode. The private field read below
            // holds that mode afterwards.
            activity.mListView.setItemChecked(position, true);
        }
        return ReflectionHelpers.getField(activity.mListView, "mChoiceActionMode");
    }

    static String toast() {
        // Only the most recent toast is visible, so each assertion sees the message of the last
        // action.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addStoresOnlyNineCharacterNumbers() {
        Main5Activity activity = start();
        add(activity, "123456789");
        assertEquals("Inserted!", toast());
        assertEquals("", activity.etAdd.getText().toString());
        assertEquals("123456789", activity.mListView.getItemAtPosition(0));

        // Eight characters are rejected, and neither the table nor the adapter grows past its one
        // row.
        add(activity, "12345678");
        assertEquals("Please Enter Right Product Number", toast());
        assertEquals(1, activity.mDatabaseHelper.getData().getCount());
        assertEquals(1, activity.mListView.getAdapter().getCount());
    }

    @Test
    public void tapOnNumberOpensItsDetailWhenOnline() {
        Main5Activity activity = start();
        add(activity, "111111111");
        add(activity, "123456789");
        network(false);
        // Offline, a tap toasts and starts nothing, so getNextStartedActivity returns null.
        shadowOf(activity.mListView).performItemClick(1);
        assertEquals("No Internet Connection", toast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        network(true);
        shadowOf(activity.mListView).performItemClick(1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleItemDetail.class.getName(), started.getComponent().getClassName());
        // The second row stored gets id 2, because AUTOINCREMENT starts at 1 in an empty table.
        assertEquals(2, started.getIntExtra("id", -1));
        assertEquals("123456789", started.getStringExtra("str"));
    }

    @Test
    public void copyPutsLastCheckedNumberOnClipboard() {
        Main5Activity activity = start();
        add(activity, "111111111");
        add(activity, "222222222");
        add(activity, "333333333");
        ActionMode mode = select(activity, 0, 1, 2);
        // After rows 0 to 2 are checked, unchecking 2 leaves 0 and 1. Copy is expected to take
        // 222222222, the last still checked, and to leave all three rows stored.
        activity.mListView.setItemChecked(2, false);
        mode.getMenu().performIdentifierAction(R.id.menu_copy, 0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("222222222", clipboard.getText().toString());
        assertEquals(3, activity.mDatabaseHelper.getData().getCount());
    }

    @Test
    public void deleteRemovesCheckedNumbers() {
        Main5Activity activity = start();
        add(activity, "111111111");
        add(activity, "222222222");
        ActionMode mode = select(activity, 0, 1);
        // Only row 0 stays checked, so delete should remove 111111111 from both the list and the
        // table and keep 222222222.
        activity.mListView.setItemChecked(1, false);
        mode.getMenu().performIdentifierAction(R.id.menu_delete, 0);
        assertEquals(1, activity.mListView.getCount());
        assertEquals("222222222", activity.mListView.getItemAtPosition(0));
        assertEquals(1, activity.mDatabaseHelper.getData().getCount());
        assertEquals(0, activity.mDatabaseHelper.getItemID("111111111").getCount());
    }

    @Test
    public void detailButtonOpensListingsForStoredNumbersWhenOnline() {
        Main5Activity activity = start();
        network(false);
        activity.btndetail.performClick();
        // This offline text differs in case from the tap's "No Internet Connection", and
        // assertEquals compares the two exactly.
        assertEquals("No internet Connection", toast());

        network(true);
        activity.btndetail.performClick();
        // Online with nothing stored, the button toasts and starts no screen. One stored number is
        // enough to open the listings.
        assertEquals("your list is empty", toast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        add(activity, "123456789");
        activity.btndetail.performClick();
        assertEquals(Main2Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

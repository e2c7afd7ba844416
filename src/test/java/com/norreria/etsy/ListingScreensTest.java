/*
 * Drives the listing screens end to end under Robolectric against a local HTTP server started once
 * for the class. The server's address goes into the listing.url system property, and the expected
 * titles, prices and properties come from the same listings.tsv the server reads. Each test stores
 * numbers through Main5ActivityTest's helpers and follows the intents each screen starts through
 * next. Fetches run off the main thread, so await idles the main looper until the screen settles.
 * The server, the parsed rows and the property are static state shared by all tests and cleared
 * after the last one.
 */
package com.norreria.etsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.SliderLayout;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import stubs.ListingSite;

@RunWith(RobolectricTestRunner.class)
public class ListingScreensTest {

    static HttpServer site;
    static String[][] listings;
    /**
     * Both values are nine characters long, so the number screen accepts them. BARE is served by
     * the extra handler below. The first test counts UNKNOWN out of the rows and expects the
     * wrong-number toast for it.
     */
    static final String BARE = "987654321", UNKNOWN = "999999999";

    @BeforeClass
    public static void startSite() throws Exception {
        // Port 0 lets the system choose a free port, so the URL is built from the port actually
        // bound.
        site = ListingSite.start(0);
        System.setProperty("listing.url", "http://127.0.0.1:" + site.getAddress().getPort() + "/listing/");
        // Each row holds number, title, price, properties text, then the image addresses, so
        // [i][0] is always a number.
        listings = Files.readAllLines(Paths.get("stubs/listings.tsv")).stream()
                .map(line -> line.split("\t")).toArray(String[][]::new);
        // a listing whose heading holds no span and which has one image
        site.createContext("/listing/" + BARE, exchange -> {
            byte[] page = ("<li id=\"image-0\" data-large-image-href=\"https://images.invalid/bare-0.jpg\"></li>"
                    + "<h1 class=\"screen-reader-only\">Bare</h1><ul class=\"properties\"><li>Plain</li></ul>").getBytes();
            // The exact body length must be sent before the body is written.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
    }

    @AfterClass
    public static void stopSite() {
        site.stop(0);
        // Clearing the property keeps later test classes from seeing this server's address.
        System.clearProperty("listing.url");
    }

    /** Runs the main looper until the condition holds, while the screen's fetch goes on. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 600 rounds of 50 ms, about 30 seconds, without failing, so a timeout
        // shows up in the assertions that follow.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            // Idling runs the tasks that the background fetch has posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static int slides(SliderLayout slider) {
        // The slider's adapter is private, so reflection reads it to count the slides added.
        return ((SliderAdapter) ReflectionHelpers.getField(slider, "mSliderAdapter")).getCount();
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // The next started intent is consumed here. The same intent then builds the screen, so its
        // extras reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Stores the number and taps it, as a user does, and waits for its detail. */
    static SingleItemDetail openDetail(String number) throws InterruptedException {
        Main5Activity main = Main5ActivityTest.start();
        Main5ActivityTest.network(true);
        Main5ActivityTest.add(main, number);
        // Taps the last row, where the number just added is expected to appear.
        shadowOf(main.mListView).performItemClick(main.mListView.getCount() - 1);
        SingleItemDetail detail = next(main, SingleItemDetail.class);
        // A hidden progress dialog is taken as the sign that the detail fetch has finished.
        await(() -> !detail.mProgressDialog.isShowing());
        return detail;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listingsShowBannersAndOneRowPerStoredNumber() throws Exception {
        Main5Activity main = Main5ActivityTest.start();
        Main5ActivityTest.network(true);
        // a Wi-Fi-only device has no mobile network
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        // Five numbers where UNKNOWN appears twice, so three rows are expected: listings[0],
        // listings[1] and BARE, in that order.
        for (String number : new String[]{UNKNOWN, listings[0][0], UNKNOWN, listings[1][0], BARE}) {
            Main5ActivityTest.add(main, number);
        }
        main.btndetail.performClick();
        Main2Activity screen = next(main, Main2Activity.class);
        await(() -> screen.listview.getAdapter() != null && screen.listview.getAdapter().getItemCount() == 3
                && !screen.mProgressDialog.isShowing());

        assertEquals(7, slides(screen.sliderLayout));
        assertFalse(screen.mProgressDialog.isShowing());
        assertEquals("Your asin is wrong", Main5ActivityTest.toast());
        RecyclerView list = screen.listview;
        assertEquals(3, list.getAdapter().getItemCount());
        // Row i is checked against listings[i], since the unknown numbers drop out without
        // shifting the known ones.
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(listings[i][1], text(row, R.id.title));
            assertEquals(listings[i][2], text(row, R.id.price));
            assertEquals(listings[i][3], text(row, R.id.feedback));
        }
        // the user leaves while the listings load
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        Main2Activity left = Robolectric.buildActivity(Main2Activity.class).setup().destroy().get();
        assertFalse(left.mProgressDialog.isShowing());
    }

    @Test
    public void detailShowsTheListing() throws Exception {
        SingleItemDetail detail = openDetail(listings[0][0]);
        assertEquals(listings[0][1], detail.txtTitle.getText().toString());
        assertEquals(listings[0][2], detail.tv2.getText().toString());
        assertEquals(listings[0][3], detail.tv3.getText().toString());
        // Four slides match the four image addresses of each line in listings.tsv.
        assertEquals(4, slides(detail.sliderLayout));

        SingleItemDetail bare = openDetail(BARE);
        // The bare page's heading has no span, which the screen is expected to show as "Not
        // Applicable". Its single image item gives one slide.
        assertEquals("Not Applicable", bare.txtTitle.getText().toString());
        assertEquals("Plain", bare.tv3.getText().toString());
        assertEquals(1, slides(bare.sliderLayout));

        // the user leaves while the listing loads
        PausedExecutorService loads = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loads);
        SingleItemDetail left = Robolectric.buildActivity(SingleItemDetail.class,
                new Intent().putExtra("str", listings[1][0])).setup().destroy().get();
        assertFalse(left.mProgressDialog.isShowing());
        // Running the held load after destroy, then idling, lets its result arrive at a destroyed
        // screen; the test only needs this not to throw.
        loads.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detailRejectsNumberOfAnotherLength() throws Exception {
        // Five characters, not nine, so the screen toasts and never creates its progress dialog.
        Intent intent = new Intent().putExtra("str", "12345");
        SingleItemDetail detail = Robolectric.buildActivity(SingleItemDetail.class, intent).setup().get();
        assertEquals("Please Enter Right ASIN", Main5ActivityTest.toast());
        assertNull(detail.mProgressDialog);
    }

    @Test
    public void tapOnDetailOpensTheListingPage() throws Exception {
        SingleItemDetail detail = openDetail(listings[0][0]);
        // Tapping the detail's layout is expected to start the page screen with listing.url plus
        // the number in extra "a".
        detail.mLinearLayout.performClick();
        Main3Activity page = next(detail, Main3Activity.class);
        String url = System.getProperty("listing.url") + listings[0][0];
        assertEquals(url, page.getIntent().getStringExtra("a"));
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
    }
}

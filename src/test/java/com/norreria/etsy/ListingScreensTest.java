package com.norreria.etsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import org.robolectric.util.ReflectionHelpers;

import stubs.ListingSite;

@RunWith(RobolectricTestRunner.class)
public class ListingScreensTest {

    static HttpServer site;
    static String[][] listings;

    @BeforeClass
    public static void startSite() throws Exception {
        site = ListingSite.start(0);
        System.setProperty("listing.url", "http://127.0.0.1:" + site.getAddress().getPort() + "/listing/");
        listings = Files.readAllLines(Paths.get("stubs/listings.tsv")).stream()
                .map(line -> line.split("\t")).toArray(String[][]::new);
    }

    @AfterClass
    public static void stopSite() {
        site.stop(0);
        System.clearProperty("listing.url");
    }

    /** Runs the main looper until the condition holds, while the screen's fetch goes on. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static int slides(SliderLayout slider) {
        return ((SliderAdapter) ReflectionHelpers.getField(slider, "mSliderAdapter")).getCount();
    }

    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Stores the first listing's number and taps it, as a user does, and waits for its detail. */
    static SingleItemDetail openDetail() throws InterruptedException {
        Main5Activity main = Main5ActivityTest.start();
        Main5ActivityTest.network(true);
        Main5ActivityTest.add(main, listings[0][0]);
        shadowOf(main.mListView).performItemClick(0);
        SingleItemDetail detail = next(main, SingleItemDetail.class);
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
        Main5ActivityTest.add(main, listings[0][0]);
        Main5ActivityTest.add(main, listings[1][0]);
        main.btndetail.performClick();
        Main2Activity screen = next(main, Main2Activity.class);
        await(() -> screen.listview.getAdapter() != null && screen.listview.getAdapter().getItemCount() == 2
                && !screen.mProgressDialog.isShowing());

        assertEquals(7, slides(screen.sliderLayout));
        assertFalse(screen.mProgressDialog.isShowing());
        RecyclerView list = screen.listview;
        assertEquals(2, list.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(listings[i][1], text(row, R.id.title));
            assertEquals(listings[i][2], text(row, R.id.price));
            assertEquals(listings[i][3], text(row, R.id.feedback));
        }
    }

    @Test
    public void detailShowsTheListing() throws Exception {
        SingleItemDetail detail = openDetail();
        assertEquals(listings[0][1], detail.txtTitle.getText().toString());
        assertEquals(listings[0][2], detail.tv2.getText().toString());
        assertEquals(listings[0][3], detail.tv3.getText().toString());
        assertEquals(4, slides(detail.sliderLayout));
    }

    @Test
    public void detailRejectsNumberOfAnotherLength() throws Exception {
        Intent intent = new Intent().putExtra("str", "12345");
        SingleItemDetail detail = Robolectric.buildActivity(SingleItemDetail.class, intent).setup().get();
        assertEquals("Please Enter Right ASIN", Main5ActivityTest.toast());
        await(() -> !detail.mProgressDialog.isShowing());
    }

    @Test
    public void tapOnDetailOpensTheListingPage() throws Exception {
        SingleItemDetail detail = openDetail();
        detail.mLinearLayout.performClick();
        Main3Activity page = next(detail, Main3Activity.class);
        String url = System.getProperty("listing.url") + listings[0][0];
        assertEquals(url, page.getIntent().getStringExtra("a"));
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
    }
}

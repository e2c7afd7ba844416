/*
 * Shows the saved product numbers as fetched listing details: a worker task reads every stored
 * number from the local database, downloads each listing page with jsoup, and pulls the title,
 * image address, properties text and price into one map per row. onCreate starts the task only
 * when a mobile or Wi-Fi network is connected. The task's onPreExecute runs on the UI thread,
 * opens the loading dialog and fills the image slider. doInBackground builds arraylist and, after
 * each row, posts a runnable that rebuilds the page buttons and rebinds the list; onPostExecute
 * binds the final list and closes the dialog. arraylist, the adapter and the dialog are activity
 * fields that the task shares with the UI thread.
 */
package com.norreria.etsy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class Main2Activity extends Activity{

    RecyclerView listview;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager mLayoutManager;

   /**
    * Rows of the list, one map per fetched listing, keyed by the static key strings below; filled
    * by doInBackground and handed to each Adapter.
    */
   ArrayList<HashMap<String, String>> arraylist;
    /**
     * Product numbers read from column 1 of the database rows, in cursor order; a skipped listing
     * leaves no row in arraylist, so later rows there sit one index lower than here.
     */
    ArrayList<String> listData = new ArrayList<String>();
    SliderLayout sliderLayout;
    HashMap<String, String> HashMapForURL;
    /**
     * These static strings are the keys used in every row map; each row map stores one value per
     * key.
     */
    static String feedbackBy = "feedback";
    static String productNumber ;
    static String itemTitle = "itemTitle";
    static String productImage = "flag";
    static String itemPrice = "price";
    ProgressDialog mProgressDialog;
    SQLiteHealperClass mDatabaseHelper;
    View footer;
    boolean connection=false;
    private Button[] btns;
    /**
     * Page size and a fixed assumed total that decide how many page buttons Btnfooter builds; the
     * total does not follow the number of fetched rows.
     */
    public int TOTAL_LIST_ITEMS =3000;
    public int NUM_ITEMS_PAGE =3;
    private  int noOfBtns;

    /**
     * The listing pages' address, to which a product number is added. The system property
     * "listing.url" points it elsewhere, such as at the stand-in in stubs/.
     */
    static String listingUrl() {
        return System.getProperty("listing.url", "https://www.etsy.com/in-en/listing/");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        mDatabaseHelper = new SQLiteHealperClass(this);
        sliderLayout = findViewById(R.id.slider);
       listview=findViewById(R.id.listview);
        listview.setHasFixedSize(true);
        mLayoutManager= new LinearLayoutManager(this);
        listview.setLayoutManager(mLayoutManager);
       // When offline, no task runs and no adapter is set, so the list stays empty.
       connection=Connetion();
       if(connection) {
                new JsoupListView().execute();
             }else{
           Toast.makeText(this, "No Internet Connection!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when the mobile or the Wi-Fi network is connected.
     */
    public boolean Connetion() {
        ConnectivityManager ConnectionManager = (ConnectivityManager) getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // A device without a mobile radio, or without Wi-Fi, has no NetworkInfo for that type.
        NetworkInfo mobile = ConnectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = ConnectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // && binds tighter than ||, so each null check guards only its own network's state.
        return mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED ||
                wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * Closes the loading dialog with the screen. A load that ends later finds it already closed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null) mProgressDialog.dismiss();
    }

    private void populateListView() {

          // A fresh Adapter over the full arraylist replaces whatever loadList last set.
          adapter= new Adapter(this,arraylist);
        listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    void Toast(String str){
        Toast.makeText(getApplicationContext(),str,Toast.LENGTH_LONG).show();
    }



    private class JsoupListView extends AsyncTask<Void, Void, Void> implements BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Create a progressdialog
            mProgressDialog = new ProgressDialog(Main2Activity.this);
            // Set progressdialog message
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            // Show progressdialog
            mProgressDialog.show();


            // Keys are captions and values are image addresses; a HashMap has no fixed order, so
            // the slides appear in its iteration order rather than the order of the put calls.
            HashMapForURL = new HashMap<String, String>();
            HashMapForURL.put("Home & Living","https://img0.etsystatic.com/site-assets/vesta-homepage-headers-v3/valentines-2018/vday_hp_banner_540x320.1.jpg");
            HashMapForURL.put("Outdoor & Gardening","https://img.etsystatic.com/il/2280eb/1076894488/il_570xN.1076894488_2d9a.jpg");
            HashMapForURL.put("check out mood-boosting jewellery","https://img.etsystatic.com/il/e036ff/1160638434/il_570xN.1160638434_iqng.jpg");
            HashMapForURL.put("Inspiration Ring","https://img1.etsystatic.com/206/1/16286339/il_340x270.1427605091_lk5a.jpg");
            HashMapForURL.put("Storage & Organisation","https://img1.etsystatic.com/127/3/9193022/il_340x270.1117107613_fuim.jpg");
            HashMapForURL.put("Pets","https://img0.etsystatic.com/site-assets/vesta-homepage-headers-v3/valentines-2018/valentines_jewelry_banner_540x320.1.jpg");
            HashMapForURL.put("Wedding","https://img.etsystatic.com/il/b921b8/1061024426/il_570xN.1061024426_qd7k.jpg");



            for(String name : HashMapForURL.keySet()){

                TextSliderView textSliderView = new TextSliderView(getApplicationContext());

                textSliderView
                        .image(HashMapForURL.get(name))

                        .setOnSliderClickListener(this);

                //add your extra information
                textSliderView.bundle(new Bundle());
                // The caption travels in the slide's bundle under "extra", the only per-slide data
                // set here.
                textSliderView.getBundle()
                        .putString("extra",name);

                sliderLayout.addSlider(textSliderView);
            }
            sliderLayout.setPresetTransformer(SliderLayout.Transformer.DepthPage);
            sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            sliderLayout.setCustomAnimation(new DescriptionAnimation());
            sliderLayout.setDuration(2000);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Document doc = null;
            // arraylist is created fresh here, on the worker thread, before any row is fetched.
            arraylist = new ArrayList<HashMap<String, String>>();
            // getData's row order decides the fetch order and so the order of the rows in the
            // list.
            Cursor data = mDatabaseHelper.getData();

            while (data.moveToNext()) {
                listData.add(data.getString(1));
            }
            data.close();

            // A listing that can't be fetched is skipped. Any other exception thrown inside the loop
            // ends it. The rows fetched so far are kept and onPostExecute still runs.
            try {
                for (int i = 0; i < listData.size(); i++) {
                    // one map per listing, so each row keeps its own details
                    HashMap<String, String> details = new HashMap<String, String>();
                    // so that a failed fetch leaves no earlier listing's page in doc
                    doc = null;

                    try {
                        // Each address is listingUrl() followed by the stored number, so a stored
                        // 123456789 is fetched from the base address with "123456789" appended.
                        doc = Jsoup
                                .connect(listingUrl() + listData.get(i)).get();

                        // productNumber ends up holding the last number that was fetched
                        // successfully.
                        productNumber = listData.get(i);

                    } catch (Exception e) {
                        // get() assigns doc only when it succeeds, so after a failed fetch doc is
                        // still null and the listing is skipped with a toast.
                        if (doc == null) {
                            // a toast needs the UI thread; this is a worker thread
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(Main2Activity.this, "Your asin is wrong", Toast.LENGTH_SHORT).show();
                                }
                            });
                            continue;
                        } else {

                            for (Element div : doc.select("h1[class=screen-reader-only]")) {
                                details.put(itemTitle, div.select("span").get(0).text());
                            }
                        }
                    }

                    // jsoup's [attr=value] selectors match the whole attribute, so an element
                    // whose class holds extra names is not matched; attr() reads the first matched
                    // element that has the attribute.
                    String imageUrl = doc.select("li[id=image-0]").attr("data-large-image-href");
                    details.put(productImage, imageUrl);

                    // When several elements match, each pass overwrites the same key, so the last
                    // match wins; with no match the key is absent from the map.
                    for (Element div : doc.select("ul[class=properties]")) {
                        details.put(feedbackBy, div.select("ul").get(0).text());
                    }


                    // only headings that hold a span, so get(0) has one to return
                    for (Element div : doc.select("h1[class=screen-reader-only]:has(span)")) {
                        details.put(itemTitle, div.select("span").get(0).text());
                    }

                    for (Element div : doc.select("span[class=vertical-align-middle]")) {
                        details.put(itemPrice, div.select("span").get(0).text());
                    }

                    // Only listings whose page was fetched reach here, so arraylist can be shorter
                    // than listData.
                    arraylist.add(details);

                    // Posted once per row, it rebuilds the page buttons, shows page 0 and
                    // highlights its button; the worker does not wait for it to run.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Btnfooter();
                            loadList(0);

                            CheckBtnBackGroud(0);
                            adapter.notifyDataSetChanged();
                        }
                    });

                }

            } catch (Exception e) {}

            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
             // Runs on the UI thread after doInBackground returns, including when the loop ended
             // early.
             populateListView();
            // Close the progressdialog
            mProgressDialog.dismiss();
        }

        private void Btnfooter() {
            // Rounds the page count up: with 3000 items and 3 per page the remainder is 0, giving
            // 1000 buttons; with 10 items it would be 1, giving 3 + 1 = 4.
            int val = TOTAL_LIST_ITEMS % NUM_ITEMS_PAGE;
            val = val == 0 ? 0 : 1;
            noOfBtns = TOTAL_LIST_ITEMS / NUM_ITEMS_PAGE + val;

            // btns and noOfBtns are replaced on each call, so Button objects from an earlier call
            // are dropped.
            btns = new Button[noOfBtns];

            for (int i = 0; i < noOfBtns; i++) {

                btns[i] = new Button(getApplicationContext());
                btns[i].setBackgroundColor(getResources().getColor(android.R.color.transparent));

                btns[i].setText("" + (i + 1));

                // j is a final copy of i, so each listener keeps its own page index.
                final int j = i;
                btns[j].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadList(j);
                        CheckBtnBackGroud(j);
                    }
                });

            }
        }

        /**
         * Gives the button at index the launcher drawable and white text and resets every other
         * button to transparent with black text; index must be below noOfBtns.
         */
        private void CheckBtnBackGroud(int index) {

            for (int i = 0; i < noOfBtns; i++) {
                if (i == index) {
                    btns[index].setBackgroundDrawable(getResources().getDrawable(R.mipmap.ic_launcher));
                    btns[i].setTextColor(getResources().getColor(android.R.color.white));

                } else {
                    btns[i].setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    btns[i].setTextColor(getResources().getColor(android.R.color.black));
                }
            }
        }

        private void loadList(int number) {

            // start is the first row of the page: page 2 with 3 rows per page starts at row 6.
            int start = number * NUM_ITEMS_PAGE;

            // Runs once for each row of the page that exists: with 5 rows, page 1 runs for rows 3
            // and 4 and page 2 does not run at all; each pass sets a new Adapter over the whole
            // arraylist and dismisses the loading dialog.
            for (int i = start; i < (start + NUM_ITEMS_PAGE) && (i < arraylist.size()); i++) {

                arraylist.get(i);
                adapter = new com.norreria.etsy.Adapter(Main2Activity.this, arraylist);
                // Binds the Adapter to the ListView
                listview.setAdapter(adapter);

                adapter.notifyDataSetChanged();
                mProgressDialog.dismiss();

            }
        }
        @Override
        public void onSliderClick(BaseSliderView slider) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}

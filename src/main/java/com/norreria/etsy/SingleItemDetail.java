package com.norreria.etsy;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.io.IOException;
import java.util.HashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class SingleItemDetail extends AppCompatActivity {
     /**
      * These are static, so every instance shares them and the latest load overwrites them.
      */
     static String imageUrl0,imageUrl1,imageUrl2,imageUrl3;
     SQLiteHealperClass mDatabaseHelper ;
     TextView txtTitle,tv2,tv4,tv5, tv, tv3;
    ScrollView scroll;
    SliderLayout sliderLayout;
     ProgressDialog mProgressDialog;
     HashMap<String,String> HashMapForURL ;

    LinearLayout mLinearLayout;
     HashMap<String, String> map = new HashMap<String, String>();
    String productNumber,itemPrice;
     boolean connection = false;
    String itemTitle = "Not Applicable";
    String feedbackReviews = "Not Applicable";


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.singleitem);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        txtTitle =findViewById(R.id.txtTitle);
        scroll = findViewById(R.id.Scroll);
        mLinearLayout = findViewById(R.id.linear);
        sliderLayout = findViewById(R.id.slider);
        mDatabaseHelper = new SQLiteHealperClass(this);
        productNumber=getIntent().getStringExtra("str");

        connection=Connetion();

        // Any id whose length is not 9 clears the detail fields and shows a toast, and the page is
        // not fetched.
        if(productNumber.length()!=9){
            // tv, tv4 and tv5 are not bound to any view in this layout
            if (tv != null) tv.setText("");
            tv2.setText("");
            tv3.setText("");
            if (tv4 != null) tv4.setText("");
            if (tv5 != null) tv5.setText("");
            Toast.makeText(this, "Please Enter Right ASIN", Toast.LENGTH_LONG).show();
            return;

        }


        if(connection)
        {
            // Relaxes the main thread policy so that network calls made on it are not flagged. The
            // fetch itself runs inside ParsePage.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
            StrictMode.setThreadPolicy(policy);
            new ParsePage().execute();

        }

        else
        {
            Toast.makeText(this, "No Internet Connection!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Reports true only when the mobile or Wi-Fi network is in the CONNECTED
     * state. Other transports give false.
     */
    public boolean Connetion() {

        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }

        networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }

        return false;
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

        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), Main3Activity.class);
                String url = Main2Activity.listingUrl() + productNumber;
                intent.putExtra("a", url);
                startActivity(intent);
            }
        });
    }


    class ParsePage extends AsyncTask<String, Void, String>implements
            BaseSliderView.OnSliderClickListener,
            ViewPagerEx.OnPageChangeListener {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(SingleItemDetail.this);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.show();
            // Only outside touches are blocked from dismissing the dialog. It is dismissed in
            // onPostExecute.
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        @Override
        protected String doInBackground(String... arg0) {
            try {

                // Connect to the listing URL
                Document doc = Jsoup
                        .connect(Main2Activity.listingUrl() + productNumber)
                        .get();


                /*
                 * scrapping each image
                 */

                //for image 1
                // An absent image element gives an empty string rather than null, so the map
                // always holds four entries.
                imageUrl0= doc.select("li[id=image-0]").attr("data-large-image-href");//here i saved images by scraping

                //for image 2
                imageUrl1= doc.select("li[id=image-1]").attr("data-large-image-href");

                //for image 3
                imageUrl2= doc.select("li[id=image-2]").attr("data-large-image-href");

                //for image 4
                imageUrl3= doc.select("li[id=image-3]").attr("data-large-image-href");



                // Keys "1" to "4" also become the slide descriptions. Slides follow HashMap
                // iteration order, which is not key order.
                map.put("1", imageUrl0);
                map.put("2", imageUrl1);
                map.put("3", imageUrl2);
                map.put("4", imageUrl3);


                // the property list goes into feedbackReviews; title and price are read for each list
                for (Element el : doc.select("ul[class=properties]")) {
                    // Element.select includes the element itself, so this list always holds el and
                    // get(0) returns it.
                    feedbackReviews = el.select("ul").get(0).text();

                    // These loops read the whole document, not el, and run once per property list.
                    // In each loop the last match wins.
                    // Only headings that hold a span, so get(0) has one to return.
                    for (Element heading : doc.select("h1[class=screen-reader-only]:has(span)")) {
                        itemTitle = heading.select("span").get(0).text();
                    }

                    //for price
                    for (Element span : doc.select("span[class=vertical-align-middle]")) {
                        // As with el, the span matches itself, so get(0) is this span.
                        itemPrice = span.select("span").get(0).text();
                    }
                }


            } catch (IOException e) {
                e.printStackTrace();
            }
            // The result is unused. onPostExecute reads the fields set above.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            txtTitle.setText(itemTitle);
            tv2.setText(itemPrice);
            tv3.setText(feedbackReviews);

           //for showing images
            for(String name : map.keySet()){
                // A listing with fewer than four images leaves the rest empty, and Picasso throws
                // on an empty address.
                if (map.get(name).isEmpty()) continue;
                TextSliderView textSliderView = new TextSliderView(SingleItemDetail.this);
                textSliderView
                        .description(name)
                        .image(map.get(name))
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(this);

                //add your extra information
                textSliderView.bundle(new Bundle());
                textSliderView.getBundle()
                        .putString("extra",name);

                sliderLayout.addSlider(textSliderView);
            }
            sliderLayout.setPresetTransformer(SliderLayout.Transformer.DepthPage);
            sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            sliderLayout.setCustomAnimation(new DescriptionAnimation());
            // This is the delay between automatic slide changes: 30000 ms, or 30 seconds.
            sliderLayout.setDuration(30000);
            // The layout only opens the listing page after a load has finished.
            populateListView();

            mProgressDialog.dismiss();

        }

        @Override
        public void onSliderClick(BaseSliderView slider) {

        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}

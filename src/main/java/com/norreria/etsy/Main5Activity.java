/*
 * Keeps a list of product numbers in the local SQLite helper and lets the user add, open, copy and
 * delete them. populateListView rereads column 1 of every row into an ArrayAdapter and is called
 * after each change, so the list mirrors the database. Adding accepts only text of exactly nine
 * characters. Tapping a row looks up its id and, when a network is connected, opens
 * SingleItemDetail with that id and name; the detail button opens Main2Activity for the whole
 * list. A long press starts a multi-choice action mode whose menu deletes or copies the checked
 * rows.
 */
package com.norreria.etsy;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

public class Main5Activity extends AppCompatActivity {

    SQLiteHealperClass mDatabaseHelper;
    Button btnAdd,btndetail;
    EditText etAdd;
    ListView mListView;
    ArrayList<String> listData;
    /**
     * Shared by the tap and action-mode handlers; holds the last row text they read.
     */
    String name;
     boolean connection=false;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main5);
        btnAdd = findViewById(R.id.btnAdd);
        btndetail = findViewById(R.id.btndetail);
        etAdd = findViewById(R.id.etAdd);
        mListView = findViewById(R.id.lv);
        mDatabaseHelper = new SQLiteHealperClass(getApplicationContext());
        populateListView();
        btndetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network and list size are checked on each tap; offline wins over an empty list,
                // and getCount is the number of rows the adapter holds, so an empty database shows
                // the empty-list toast.
                connection = Connetion();
               int listSize = mListView.getCount();
                if (connection) {

                if (listSize > 0) {
                    Intent intent = new Intent(getApplicationContext(), Main2Activity.class);
                    startActivity(intent);
                } else {
                    Toast("your list is empty");
                }
            }else{
                    Toast("No internet Connection");
                }
            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String newEntry = etAdd.getText().toString();

              // length() counts the raw characters, spaces included: "123456789" is stored, while
              // "12345678" and "1234567890" are refused.
              if (etAdd.length() == 9) {
                    AddData(newEntry);
                    populateListView();
                    etAdd.setText("");
                } else {
                    Toast("Please Enter Right Product Number");

                }

            }
        });
        // Multiple-modal choice starts the action mode on a long press and keeps the checked
        // positions that the menu handlers read.
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(android.view.ActionMode mode, int position, long id, boolean checked) {
                mode.setTitle(mListView.getCheckedItemCount() + " items selected");

            }

            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.menu_contextual_actionbar, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed here.
                return false;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        SparseBooleanArray checked = mListView.getCheckedItemPositions();
                        int size = checked.size(); // number of name-value pairs in the array
                        // Positions still refer to the adapter built before the mode began,
                        // because the list is refreshed only after both loops, so
                        // getItemAtPosition returns the names the user checked.
                        for (int i = 0; i < size; i++) {
                            // a row that was checked and then unchecked stays in the array as false
                            if (!checked.valueAt(i)) continue;
                            int key = checked.keyAt(i);
                            name= mListView.getItemAtPosition(key).toString();
                            int itemID = -1;
                            Cursor data = mDatabaseHelper.getItemID(name); //get the id associated with that name
                            // Every row whose name matches is deleted, one id at a time.
                            while (data.moveToNext()) {
                                itemID = data.getInt(0);
                                mDatabaseHelper.deleteName(itemID, name); //delete the entry with that ID
                            }
                            data.close();
                        }
                        // falls through: the deleted names are copied and the list is refreshed
                    case R.id.menu_copy:

                        SparseBooleanArray checkedToCopy = mListView.getCheckedItemPositions();
                        int len = checkedToCopy.size(); // number of name-value pairs in the array
                        for (int i = 0; i < len; i++) {
                            if (!checkedToCopy.valueAt(i)) continue;
                            int key = checkedToCopy.keyAt(i);
                            name= mListView.getItemAtPosition(key).toString();

                            mDatabaseHelper.getItemID(name).close();
                            ClipboardManager clipboard = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            // Each checked name replaces the previous clip and the keys come in
                            // ascending order, so with rows 1 and 4 checked the clipboard ends
                            // with row 4's name.
                            clipboard.setText(name) ;
                        }populateListView();
                        break;
                }
                // Also reached for any other menu id, closing the mode and clearing the checks.
                mode.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {

            }
        });
    }


    private void populateListView() {

        Cursor data = mDatabaseHelper.getData();
        // A new list on each call, so rows removed from the database disappear from the view.
        listData = new ArrayList<>();
        while (data.moveToNext()) {
            listData.add(data.getString(1));
        }
        data.close();

        ListAdapter adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, listData);
        mListView.setAdapter(adapter);
        // The click listener is set again on each refresh and reads the row from the adapter
        // current at tap time.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                name = parent.getItemAtPosition(position).toString();
                int itemID = -1;
                Cursor data = mDatabaseHelper.getItemID(name); //get the id associated with that name
                // If several rows share the name, itemID ends as the last one's id; with no match
                // it stays -1 and nothing opens, even when online.
                while (data.moveToNext()) {
                    itemID = data.getInt(0);
                }
                data.close();
                connection = Connetion();
                if (connection) {

                    if (itemID > -1) {
                        Intent editScreenIntent = new Intent(getApplicationContext(), SingleItemDetail.class);
                        // The id is sent as an int extra under "id" and the row text under "str".
                        editScreenIntent.putExtra("id", itemID);
                        editScreenIntent.putExtra("str",name);
                        startActivity(editScreenIntent);

                    }
                }else {

                    Toast("No Internet Connection");
                }
            }
        });
    }
    /**
     * True when the mobile or the Wi-Fi network is connected.
     */
    public boolean Connetion() {
        ConnectivityManager ConnectionManager = (ConnectivityManager) getApplicationContext().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // A device without a mobile radio, or without Wi-Fi, has no NetworkInfo for that type.
        NetworkInfo mobile = ConnectionManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = ConnectionManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED ||
                wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED;
    }
    public void AddData(String newEntry) {
        // The helper's boolean result only chooses the toast; the caller refreshes the list.
        boolean insertData = mDatabaseHelper.addData(newEntry);
        if (insertData) {
            Toast("Inserted!");
        } else {
            Toast("Something went wrong");
        }
    }
    void Toast(String str){
        Toast.makeText(getApplicationContext(),str,Toast.LENGTH_SHORT).show();
    }

}

/*
 * Lists the notifications stored for the current user, opens the screen each notification's type
 * points to, and lets the user pick rows to delete. onCreate calls loadNotifications, which reads
 * the Notifications table and builds a new adapter each time it runs. A long press turns on
 * selection mode and shows the delete action. While in that mode, taps add or remove list
 * positions in selectedIds instead of opening anything. The delete action asks for confirmation,
 * then deleteSelected removes the rows from the database and reloads the list.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.HomePage;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.NotificationAdapter2;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.model.NotificationRecord;
import com.TalviMex.android.BetterThink.test_platform.ScoreCard;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NotificationActivity extends AppCompatActivity implements NotificationAdapter2.RowListener,SearchView.OnQueryTextListener, MenuItem.OnMenuItemClickListener {

    DatabaseManager databaseHelper;
    /**
     * Rows the adapter shows, newest date first; a load that finds rows replaces this field with a
     * new list, so tap positions index straight into it.
     */
    List<NotificationRecord> notificationRecords;
    RecyclerView recyclerView;
    NotificationAdapter2 adapter;
    MenuItem deleteMenuItem;
    /**
     * Selected rows, kept as list positions written as decimal strings (row 3 is stored as "3"),
     * not as record ids; filled by taps in selection mode and read by deleteSelected.
     */
    public List<String> selectedIds;
    TextView emptyView;
    /**
     * Set by a long press and cleared when the delete action is tapped or the last selected row is
     * deselected; while it is true, taps toggle selection instead of opening a notification.
     */
    boolean selectionMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        setTitle("Notifications");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        notificationRecords = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler);
        emptyView = findViewById(R.id.no_records);
        databaseHelper = CommonUtil.getDatabase(NotificationActivity.this);

        loadNotifications();
        selectedIds = new ArrayList<>();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.notification_menu, menu);
        // The shared menu's search item is hidden, and the two query callbacks below return false
        // without doing anything.
        MenuItem item=menu.findItem(R.id.action_search);
        item.setVisible(false);

        // Kept in a field so the long-press and tap handlers can show or hide it; it starts hidden
        // until selection mode begins.
        deleteMenuItem = menu.findItem(R.id.action_delete);
        deleteMenuItem.setOnMenuItemClickListener(this);
        deleteMenuItem.setVisible(false);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /**
     * Handles the delete action: it leaves selection mode first, then asks for confirmation only
     * if at least one row is selected; returning false does not consume the click, so
     * onOptionsItemSelected also sees it and passes it to super.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        adapter.multiSelectEnabled = false;
        selectionMode = false;
        deleteMenuItem.setVisible(false);

        if(selectedIds.size()>0){
            showDeleteConfirmation();
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isConsumed = false;
        // The action bar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            isConsumed = true;

        }
        if (isConsumed)
            return true;
        else
            return super.onOptionsItemSelected(item);
    }

    /**
     * In selection mode a tap toggles the row and returns; otherwise the row's type and JSON data
     * decide which Intent is built and started.
     */
    @Override
    public void onItemClick(View view, int position) {


        if(selectionMode){
            // The view's own selected flag decides whether this tap adds or removes the position;
            // tapping row 2 twice first adds "2", then removes it.
            if(!view.isSelected()) {
                view.setSelected(true);
                view.setBackgroundColor(ContextCompat.getColor(this, R.color.colorAccent));
                boolean idFound = false;

                // Checks for a duplicate so a position is stored at most once.
                for(String id : selectedIds){
                    if(id.equalsIgnoreCase(String.valueOf(position))){
                        idFound = true;
                    }
                }
                if(!idFound){
                    selectedIds.add(String.valueOf(position));
                }
            }
            else{

                view.setSelected(false);
                view.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                boolean idFound = false;
                int foundIndex = 0;
                // Scans the whole list; since adding skips duplicates, at most one index can
                // match.
                for(int i=0;i<selectedIds.size();i++){
                    if(selectedIds.get(i).equalsIgnoreCase(String.valueOf(position))){
                        idFound = true;
                        foundIndex = i;
                    }
                }

                if(idFound){
                    selectedIds.remove(foundIndex);

                }
                // Deselecting the last row leaves selection mode, so the next tap opens a
                // notification again.
                if(selectedIds.size() == 0){
                    deleteMenuItem.setVisible(false);
                    selectionMode = false;
                }
            }
            return;
        }


        Intent intent = null;
        int notificationType;
        try {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"position","type "+notificationRecords.get(position).getType()+" , "+notificationRecords.get(position).getData().toString());

                // The stored data column must parse as a JSON object; a malformed value throws,
                // and the outer catch returns without opening anything.
                JSONObject jsonObject = new JSONObject(notificationRecords.get(position).getData());


                notificationType = notificationRecords.get(position).getType();
                // Types 0 to 5 and 7 to 10 map to screens; any other type leaves intent null, so
                // the putExtra call below throws, the second catch handles it and nothing starts.
                switch (notificationType){

                    // Every case reads its keys with getString or get, so a missing key throws
                    // JSONException and the tap is ignored.
                    case 0:
                        // display url in private webview
                        intent = new Intent(NotificationActivity.this, NotificationWebView.class);
                        intent.putExtra("url",jsonObject.getString("link"));
                        intent.putExtra("title",notificationRecords.get(position).getTitle());
                        intent.putExtra("fromAnotherActivity",true);
                        break;

                    case 3:
                        // app screen to single test result
                        intent = new Intent(NotificationActivity.this, ScoreCard.class);
                        intent.putExtra("main_cat_id", jsonObject.getString("cat_id"));
                        intent.putExtra("test_id",jsonObject.getString("test_id"));
                        intent.putExtra("ttaken_id",jsonObject.getString("ttaken_id"));
                        // handle and isMock come in as JSON strings and are parsed to int; a
                        // non-numeric value throws NumberFormatException and the tap is ignored.
                        intent.putExtra("handle",Integer.parseInt(jsonObject.getString("handle")));
                        intent.putExtra("main_cat_name",jsonObject.getString("cat_name"));
                        intent.putExtra("no_entry_in_database", true);
                        intent.putExtra("isMock", Integer.parseInt(jsonObject.getString("isMock")));
                        intent.putExtra("came_from_notifications", true);
                        break;

                    case 7:
                        // in app review screen intent
                        intent = new Intent(NotificationActivity.this, RateYourCenter.class);
                        break;


                    case 8:
                        // home screen on the given tab
                        intent = new Intent(NotificationActivity.this, HomePage.class);
                        intent.putExtra("tab",(String) jsonObject.get("tab"));
                        break;

                    case 9:
                        // in app account details screen
                        intent = new Intent(NotificationActivity.this, MyProfile.class);
                        break;

                    // WebLinkNew's static cachedLink is reset before the new screen is started
                    // with the link, the title as header and get_auto_login set to 1.
                    case 10:
                        // in app webview screen
                        WebLinkNew.cachedLink = "";
                        intent = new Intent(NotificationActivity.this, WebLinkNew.class);
                        intent.putExtra("link",(String) jsonObject.get("link"));
                        intent.putExtra("header_txt",notificationRecords.get(position).getTitle());
                        intent.putExtra("get_auto_login", 1);
                        break;

                    case 1:
                        // back to the home screen
                        intent = new Intent(NotificationActivity.this, HomePage.class);
                        // This activity finishes first; the HomePage intent is still started
                        // further down, from the finishing activity.
                        this.finish();

                        break;
                    case 2:
                        // display url in phone default browser, falling back to the store page
                        try {
                            // If the link key is missing or not a string, the catch opens the
                            // app's own store listing, built from the package name.
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) jsonObject.get("link")));
                        } catch (Exception linkException) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                        }
                        break;
                    case 4:
                        // my tests screen
                        intent = new Intent(NotificationActivity.this, MyTests.class);
                        break;

                    case 5:
                        // certificate upload screen
                        intent = new Intent(NotificationActivity.this, UploadCertificate.class);
                        intent.putExtra("image_link",jsonObject.getString("image_link"));
                        break;

                }

        } catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
        // Extras added for every type; notificationType is set here because the catch above
        // returns.
        try {
            intent.putExtra("app_in_bg", !CommonUtil.isAppInBackground(this));
            intent.putExtra("type",notificationType);
            intent.putExtra("title", notificationRecords.get(position).getTitle());
            intent.putExtra("message", notificationRecords.get(position).getMessage());

            startActivity(intent);
        }
        catch (Exception exption){
            exption.printStackTrace();
        }


    }

    /**
     * A long press only turns on selection mode and shows the delete action; the pressed row is
     * not added to selectedIds.
     */
    @Override
    public void onItemLongClick(View view, boolean isLongClick) {
        selectionMode = true;
        deleteMenuItem.setVisible(true);
    }

    /**
     * Reads the Notifications rows whose notification_received_id matches the stored beta_id or
     * user_id, newest date first, and rebuilds the adapter and the empty view from them.
     */
    private void loadNotifications(){

        String nquery = "select * from Notifications";
        nquery +=" where notification_received_id = ? or notification_received_id = ?";


        nquery += " order by " + "date"+ " DESC";

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"NA","sql="+nquery);

        List<NotificationRecord> Nrecords = new ArrayList<>();

        // Both ids come from preferences and are bound as query arguments in that order.
        Cursor cursor = databaseHelper.rawQuery(nquery,new String[]{PreferenceHelper.getString(NotificationActivity.this, "beta_id"),PreferenceHelper.getString(NotificationActivity.this, "user_id")});

        if (cursor.moveToFirst()) {
            do {
                NotificationRecord datarecord = new NotificationRecord();

                // Columns are read by index: 0 id, 1 received id, 2 title (also used as summary),
                // 3 message, 4 date, 6 data JSON, 7 type; column 5 is not read, so this mapping
                // depends on the table's column order.
                datarecord.setId(cursor.getString(0));
                datarecord.setTitle(cursor.getString(2));
                datarecord.setSummary(cursor.getString(2));
                datarecord.setMessage(cursor.getString(3));
                datarecord.setDate(CommonUtil.formatDateWithLineBreak(cursor.getString(4)));
                datarecord.setReceivedId(cursor.getString(1));
                datarecord.setData(cursor.getString(6));
                datarecord.setType(cursor.getInt(7));
                Nrecords.add(datarecord);

            } while (cursor.moveToNext());
        }

        // Both branches build a new adapter and listener; they differ only in which list is shown
        // and whether the "no records" view is visible.
        if(cursor.getCount() > 0) {
            // Clears the old list, which the previous adapter still holds, before the field is
            // pointed at the new rows.
            notificationRecords.clear();
            notificationRecords = Nrecords;
            adapter = new NotificationAdapter2(notificationRecords,NotificationActivity.this);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(NotificationActivity.this));
            adapter.setOnItemClickListener(this);
            emptyView.setVisibility(View.GONE);
        }
        else{
            notificationRecords.clear();
            adapter = new NotificationAdapter2(notificationRecords,NotificationActivity.this);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(NotificationActivity.this));
            adapter.setOnItemClickListener(this);
            emptyView.setVisibility(View.VISIBLE);
        }
        cursor.close();


    }

    /**
     * For each selected position it deletes the database row by its record id and removes the item
     * from the adapter's items; afterwards it clears the selection and reloads from the database.
     */
    private void deleteSelected(){
        for(String id : selectedIds){
            try {
                databaseHelper.deleteNotification(notificationRecords.get(Integer.parseInt(id)).getId());
                adapter.items.remove(Integer.parseInt(id));
                adapter.refresh();
            }
            catch (Exception exception){
                // entries that cannot be removed are skipped
            }
        }
        selectedIds.clear();
        // The reload rebuilds the list from the table, so the screen matches what is still stored.
        loadNotifications();
    }

    /**
     * Only Yes runs deleteSelected; No just dismisses the dialog and leaves selectedIds unchanged.
     */
    private void showDeleteConfirmation(){
        new AlertDialog.Builder(this)
                .setMessage("Do you want to delete these notifications?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        deleteSelected();
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
}

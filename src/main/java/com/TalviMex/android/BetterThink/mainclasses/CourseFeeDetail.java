/*
 * Lists fee entries for one course at one centre and opens an enquiry form when any entry is
 * tapped. onCreate reads the course, the centre and the details extra, parses details as a JSON
 * array and hands it to CourseFeeAdapter, registering this activity for item clicks. onItemClick
 * forwards the centre id, centre name and course name to EnquiryForm.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.CourseFeeAdapter;

import org.json.JSONArray;

public class CourseFeeDetail extends AppCompatActivity implements CourseFeeAdapter.CourseFeeItemClickListener {
    CourseFeeAdapter feesAdapter;
    RecyclerView feesList;
    String centreId, centreName, courseName;

    @Override
    public void onItemClick(View v, int position) {
        Intent intent = new Intent(CourseFeeDetail.this,EnquiryForm.class);
        intent.putExtra("branch",centreId);
        intent.putExtra("name",centreName);
        intent.putExtra("course_name", courseName);
        startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_fee_detail);

        courseName = getIntent().getStringExtra("course_name");
        centreName = getIntent().getStringExtra("centre_name");
        centreId = getIntent().getStringExtra("centre_id");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(courseName);

        // A missing or malformed details extra lands in the catch and leaves the list without an
        // adapter.
        try{
            String fees = getIntent().getExtras().getString("details");
            JSONArray tempArray=new JSONArray(fees);

            feesAdapter = new CourseFeeAdapter(this, tempArray);
            feesList = (RecyclerView) findViewById(R.id.recycler);
            feesList.setLayoutManager(new LinearLayoutManager(this));
            feesList.setAdapter(feesAdapter);
            feesAdapter.setOnItemClickListener(this);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean ret = false;
        switch (menuItem.getItemId()) {

            case android.R.id.home:
                super.onBackPressed();
                ret = true;
                break;
        }
        // Items other than home return false without going to the superclass.
        return ret;
    }
}

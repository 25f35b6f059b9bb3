/*
 * Shows a fixed list of five course keys in a vertical RecyclerView. When a row is tapped, it
 * opens CourseDetails and passes that row's key as the "tabName" extra. The adapter and the click
 * handler share the list built in onCreate, so a row's position indexes the same string in both.
 * Reordering or adding entries changes which key each row sends.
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
import com.TalviMex.android.BetterThink.adapter.PackAdapter;

import java.util.ArrayList;
import java.util.List;

public class CourseNames extends AppCompatActivity implements PackAdapter.PackClickListener {
    RecyclerView recyclerView;
    PackAdapter adapter;
    List<String> courseList;

    /**
     * Relies on position matching courseList, which holds because the adapter was given this same
     * list instance. Tapping the second row, for example, sends "toefl".
     */
    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, CourseDetails.class);
        intent.putExtra("tabName", courseList.get(position));
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_names);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("Courses");
        // The order added here is both the display order and the position-to-key mapping that
        // onItemClick uses.
        courseList = new ArrayList<>();
        courseList.add("ielts");
        courseList.add("toefl");
        courseList.add("telt");
        courseList.add("spoken_english");
        courseList.add("pte");

        adapter = new PackAdapter(courseList,this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter.setOnItemClickListener(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home item behaves like a back press, and returning true stops further
        // handling of the item.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

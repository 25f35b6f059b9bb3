/*
 * Shows a list of topics handed in through the fragment's arguments and opens the TestNames screen
 * for the topic the user taps. onCreateView reads the "topics" list, gives it to a new TestAdapter
 * and registers this fragment as the adapter's click listener. onItemClick then uses the clicked
 * position to index into that same list.
 */
package com.TalviMex.android.BetterThink.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.TestAdapter;
import com.TalviMex.android.BetterThink.mainclasses.TestNames;
import com.TalviMex.android.BetterThink.model.Topic;

import java.util.List;

public class TopicListFragment extends Fragment implements TestAdapter.TestClickListener {
    public TopicListFragment() {
        // Required empty public constructor
    }

    TestAdapter adapter;
    /**
     * The same list instance is given to the adapter, so an adapter position maps directly onto an
     * index here.
     */
    List<Topic>topics;
    RecyclerView recyclerView;

    @Override
    public void onResume() {
        super.onResume();

        // Log an item view event
        BetterThink.getInstance().logItemEvent("TEST fragment");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_test, container, false);
        // The fragment must be created with an arguments bundle holding a serializable List of
        // Topic under "topics". The cast is unchecked, so a wrong type fails only when an element
        // is used.
        topics= (List<Topic>) getArguments().getSerializable("topics"); // Retrieving the values.

        adapter = new TestAdapter(getActivity(),topics);
        recyclerView = view.findViewById(R.id.recycler);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // This must run after the adapter exists so that row taps reach onItemClick below.
        adapter.setOnItemClickListener(this);
        return view;


    }


    @Override
    public void onItemClick(View view, int position) {
        // The chosen Topic is passed whole under "topic", so Topic must be storable in an Intent
        // extra.
        Intent intent = new Intent(getActivity(),TestNames.class);
        intent.putExtra("topic",topics.get(position));
        startActivity(intent);
    }
}

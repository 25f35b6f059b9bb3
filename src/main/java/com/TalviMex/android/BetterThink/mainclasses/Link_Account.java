/*
 * Shows a link-account form with username and password fields and two buttons, submit and
 * show-linked. onCreate registers this activity as the click listener for both buttons, so every
 * tap on either one arrives in onClick.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.BetterThink.R;

public class Link_Account extends AppCompatActivity implements View.OnClickListener {

    Button submitButton, showLinkedButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_account);

        EditText username = (EditText) findViewById(R.id.username_linkAccount);
        EditText password = (EditText) findViewById(R.id.password_linkAccount);

        submitButton = (Button) findViewById(R.id.submit_linkAccount);
        showLinkedButton = (Button) findViewById(R.id.show_linkedAccount);

        submitButton.setOnClickListener(this);
        showLinkedButton.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
    }
}

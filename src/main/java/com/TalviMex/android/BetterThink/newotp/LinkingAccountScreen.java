/*
 * Shows the linked accounts passed in by the launching intent as a list and forwards the tapped
 * one to ChangePasswordOTP. onCreate reads the account list and the logo URL list, then
 * loadAccounts binds them to a RecyclerView only when the device is online; otherwise a toast is
 * shown. A tap passes the index together with both whole lists to the next screen and closes this
 * one.
 */
package com.TalviMex.android.BetterThink.newotp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.newotp.adapter.LinkingAccountAdapter;
import com.TalviMex.android.BetterThink.newotp.model.LinkingAccount;
import com.TalviMex.android.BetterThink.util.CommonUtil;

import java.io.Serializable;
import java.util.List;

/**
 * This Activity will display the account list linked to the centre ID
 */
public class LinkingAccountScreen extends AppCompatActivity implements View.OnClickListener, LinkingAccountAdapter.OnItemClickListener {
    RecyclerView accountList;
    TextView chooseAccountText, changePasswordText;
    List<LinkingAccount> accounts;
    List<String> logoUrls;
    LinkingAccountAdapter adapter;
    private CustomTextView logoFont;

    /**
     * Load the Account lIst
     */
    private void loadAccounts() {
        // Each call builds a new adapter and layout manager, so a try_again reload replaces the
        // previous binding with the same accounts.
        accountList.setVisibility(View.VISIBLE);
        adapter = new LinkingAccountAdapter(this, accounts);
        accountList.setLayoutManager(new LinearLayoutManager(this));
        accountList.setAdapter(adapter);
        // The click listener is set on the adapter after it is attached, and taps on rows reach
        // onItemClick.
        adapter.setItemClickListener(LinkingAccountScreen.this);
    }

    @Override
    public void onItemClick(View view, int position) {
        CommonUtil.logMessage(CommonUtil.LogLevel.e, "LinkingAccountScreen ", "ItemClicked position= " + position);
        // position indexes accounts, and both lists are sent whole as Serializable so
        // ChangePasswordOTP can index them with it. finish() removes this screen, so going back
        // from the next screen skips the list.
        startActivity(new Intent(this, ChangePasswordOTP.class)
                .putExtra("position", position)
                .putExtra("list", (Serializable) accounts)
                .putExtra("listLogo", (Serializable) logoUrls));
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.try_again:
                // A try_again click rebuilds the list from the accounts already held, with no new
                // fetch or network check.
                loadAccounts();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.linking_account_screen);

        //Get previous intent value
        if (getIntent().hasExtra("value")) {
            getIntent().getExtras().getString("value");
            // Both lists are read only when the value extra is present; otherwise they stay null.
            accounts = (List<LinkingAccount>) getIntent().getSerializableExtra("list");
            logoUrls = (List<String>) getIntent().getSerializableExtra("listLogo");

        }
        logoFont = findViewById(R.id.LogoFont);
        if (null != logoFont)
            logoFont.setFont(CommonUtil.FontType.BT, 0);
        //Initialize GUI components
        accountList = findViewById(R.id.linked_recyclerView);
        chooseAccountText = findViewById(R.id.choose_account_text);
        changePasswordText = findViewById(R.id.change_password_text);

        //Check for network and then call for account list
        if (NetworkChecker.getInstance(this).isOnline()) {
            //Load the Centre Account List here
            loadAccounts();
        } else {
            // When offline, the list is not bound, and the try_again click is the only other path
            // to loadAccounts.
            CommonUtil.showShortToast(this, "Please check your internet connection");
        }

        //Typeface the UI elements
        CommonUtil.setViewTypeface(this, chooseAccountText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD, 1);
        CommonUtil.setViewTypeface(this, changePasswordText, CommonUtil.ViewType.TEXTVIEW, CommonUtil.FontType.OSWALD, 0);
    }
}

/*
 * Shows a menu of feedback rows whose visibility depends on the stored account type and the
 * "show_msg_ceo" flag, and opens a matching activity when a row is tapped. onCreateView inflates
 * the layout, wires each clickable row to this fragment's onClick, gives the icons the AWESOME
 * font, and hides the rows that don't apply. onClick reads the view id and the accountType saved
 * by onCreateView to choose the target. The nearest-centres row also needs the GpsHelper that
 * onResume creates, which is in place before the fragment can receive taps.
 */
package com.TalviMex.android.BetterThink.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.location.GpsHelper;
import com.TalviMex.android.BetterThink.mainclasses.Feedback;
import com.TalviMex.android.BetterThink.mainclasses.MessageToCEO;
import com.TalviMex.android.BetterThink.mainclasses.RateCenter;
import com.TalviMex.android.BetterThink.mainclasses.RateYourCenter;
import com.TalviMex.android.BetterThink.nearest_center.NearestCentreList;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;

public class FeedbackFragment extends Fragment implements
        View.OnClickListener {

    /**
     * Each "Upper" layout wraps the matching clickable row below, so hiding it removes the whole
     * entry from the menu.
     */
    LinearLayout rateFacultyRowUpper;
    LinearLayout msgToCeoRowUpper;
    LinearLayout rateCenterRowUpper;
    LinearLayout fileComplaintRowUpper;
    LinearLayout feedbackRowUpper;

    LinearLayout btCentersRowUpper;
    CustomTextView facultyIcon;
    CustomTextView msgIcon;
    CustomTextView rateCenterIcon;
    CustomTextView complaintIcon;
    CustomTextView feedbackIcon;
    CustomTextView btCentersIcon;

    RelativeLayout rateFacultyRow;
    RelativeLayout msgToCeoRow;
    RelativeLayout rateCenterRow;
    RelativeLayout fileComplaintRow;
    RelativeLayout feedbackRow;
    RelativeLayout btCentersRow;
    /**
     * Kept so onClick can anchor its no-network snackbar.
     */
    View rootView;

    /**
     * Set only just before the nearest-centres activity is started, from the GpsHelper's last
     * reading.
     */
    private double latitude;
    private double longitude;

    GpsHelper locationHelper;
    /**
     * Parsed once in onCreateView and used again in onClick to pick the rate-centre screen.
     */
    private int accountType;

    /**
     * A new GpsHelper is made on each resume, replacing the previous one.
     */
    @Override
    public void onResume() {
        super.onResume();

        locationHelper = new GpsHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.feedback_fragment, container,
                false);

        rateFacultyRow = rootView.findViewById(R.id.rate_faculty_row);
        msgToCeoRow = rootView.findViewById(R.id.msg_to_ceo_row);
        rateCenterRow = rootView.findViewById(R.id.rate_center_row);
        fileComplaintRow = rootView.findViewById(R.id.file_complaint_row);
        feedbackRow = rootView.findViewById(R.id.feedback_row);
        btCentersRow = rootView.findViewById(R.id.bt_centers_row);

        rateFacultyRowUpper = rootView
                .findViewById(R.id.rate_faculty_row_upper);
        msgToCeoRowUpper = rootView
                .findViewById(R.id.msg_to_ceo_row_upper);
        rateCenterRowUpper = rootView
                .findViewById(R.id.rate_center_row_upper);
        fileComplaintRowUpper = rootView
                .findViewById(R.id.file_complaint_row_upper);
        feedbackRowUpper = rootView.findViewById(R.id.feedback_row_upper);
        btCentersRowUpper = rootView.findViewById(R.id.bt_centers_row_upper);

        // This fragment handles every row tap and tells the rows apart by view id in onClick.
        rateFacultyRow.setOnClickListener(this);
        rateCenterRow.setOnClickListener(this);
        msgToCeoRow.setOnClickListener(this);
        fileComplaintRow.setOnClickListener(this);
        feedbackRow.setOnClickListener(this);
        btCentersRow.setOnClickListener(this);

        facultyIcon = rootView.findViewById(R.id.ftIcon);
        msgIcon = rootView.findViewById(R.id.mtIcon);
        rateCenterIcon = rootView.findViewById(R.id.rcIcon);
        complaintIcon = rootView.findViewById(R.id.fcIcon);
        feedbackIcon = rootView.findViewById(R.id.feedbackIcon);
        btCentersIcon = rootView.findViewById(R.id.btIcon);


        facultyIcon.setFont(CommonUtil.FontType.AWESOME, Typeface.NORMAL);
        msgIcon.setFont(CommonUtil.FontType.AWESOME, Typeface.NORMAL);
        rateCenterIcon.setFont(CommonUtil.FontType.AWESOME, Typeface.NORMAL);
        complaintIcon.setFont(CommonUtil.FontType.AWESOME, Typeface.NORMAL);
        feedbackIcon.setFont(CommonUtil.FontType.AWESOME, Typeface.NORMAL);
        btCentersIcon.setFont(CommonUtil.FontType.AWESOME, Typeface.NORMAL);

        // Throws NumberFormatException if the stored "account_type" string is not a decimal
        // integer.
        accountType = Integer.parseInt(PreferenceHelper
                .getString(getActivity(), "account_type"));

        // Hide the rows that do not apply to this account type
        switch (accountType) {
            // For values other than 0 or 1, neither case matches and every row stays visible.
            case 0:
                rateFacultyRowUpper.setVisibility(View.GONE);
                rateCenterRowUpper.setVisibility(View.GONE);
                fileComplaintRowUpper.setVisibility(View.GONE);
                break;
            case 1:
                feedbackRowUpper.setVisibility(View.GONE);
                btCentersRowUpper.setVisibility(View.GONE);
                break;
        }

        // A stored value of 0 hides the message row for every account type; any other value leaves
        // it visible.
        if (PreferenceHelper.getInt(getActivity(), "show_msg_ceo") == 0) {
            msgToCeoRowUpper.setVisibility(View.GONE);
        }
        return rootView;
    }


    @Override
    public void onClick(View v) {

        // Remains null when no branch picks a target, and then nothing is started.
        Intent intent = null;

        if (v.getId() == rateFacultyRow.getId()) {
            // With no network, the user sees a snackbar instead and stays on this screen.
            if (CommonUtil.isNetworkAvailable(getActivity())) {
                intent = new Intent(getActivity(), Feedback.class);
            } else {
                CommonUtil.showSnackbar(rootView, getString(R.string.no_network));
            }
        } else if (v.getId() == msgToCeoRow.getId()) {
            intent = new Intent(getActivity(), MessageToCEO.class);
        } else if (v.getId() == rateCenterRow.getId()) {
            // The same row opens a different screen per account type: 1 gives RateYourCenter, 0
            // gives RateCenter.
            switch (accountType) {
                case 1:
                    intent = new Intent(getActivity(), RateYourCenter.class);
                    break;
                case 0:
                    intent = new Intent(getActivity(), RateCenter.class);
                    break;
                // Any other account type leaves intent null, so tapping this row does nothing.
                default:
                    break;
            }
        } else if (v.getId() == fileComplaintRow.getId()) {
            // Both the complaint row and the feedback row open RateCenter, the same screen as
            // rate-centre for type 0.
            intent = new Intent(getActivity(), RateCenter.class);
        } else if (v.getId() == R.id.feedback_row) {
            intent = new Intent(getActivity(), RateCenter.class);
        } else if (v.getId() == btCentersRow.getId()) {

            if (locationHelper.isLocationEnabled()) {
                latitude = locationHelper.getLatitude();
                longitude = locationHelper.getLongitude();
                intent = new Intent(getActivity(), NearestCentreList.class);
                // Coordinates are sent as strings, e.g. 12.5 becomes "12.5", so the receiver must
                // read and parse string extras.
                intent.putExtra("latitude", "" + latitude);
                intent.putExtra("longitude", "" + longitude);
            } else {
                locationHelper.showSettingsDialog();
                // Returns early so that nothing is started while the settings dialog is shown.
                return;
            }
        }
        if (intent != null)
            startActivity(intent);
    }

}

/*
 * A screen for collecting photos of answer sheets for one test, reviewing them, and sending them
 * to a server as a lot. onCreateView reads the PhaseData argument and takes one of three paths: it
 * reloads draft sheets into the grid, rebuilds a recorded lot from the tests_sheet table and shows
 * a non-cancelable UploadDialogFragment, or, for an already submitted test, asks the server for
 * its status. Photos arrive through onActivityResult from a gallery picker, a camera activity or a
 * review pager, and each is added or swapped into the adapter through the shared replaceIndex.
 * After the review pager returns, the lot is written to the database, and closing the dialog calls
 * handleAction, which posts it. onPause keeps unsent sheets as drafts for the next visit.
 */
package com.TalviMex.android.BetterThink.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.adapter.UploadSheetAdapter;
import com.TalviMex.android.BetterThink.model.PhaseData;
import com.TalviMex.android.BetterThink.model.SheetData;
import com.TalviMex.android.BetterThink.camera.CameraActivity;
import com.TalviMex.android.BetterThink.database.DatabaseManager;
import com.TalviMex.android.BetterThink.dragdrop.DNDGridView;
import com.TalviMex.android.BetterThink.mainclasses.CustomPhotoPagerActivity;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.CommonUtil.LogLevel;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;

import okhttp3.FormBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its own buttons, the dismiss listener of the upload dialog, the
 * callback for its API tasks, and the listener the sheet adapter uses for replace requests and an
 * emptied list.
 */
public class UploadFragmentNew extends Fragment implements OnClickListener, UploadDialogFragment.DismissListener, ApiCallback, UploadSheetAdapter.UploadActionListener{

	Button proceedButton,addMoreButton;
	DNDGridView sheetGrid;
	UploadSheetAdapter sheetAdapter;
	/**
	 * Number of MediaStore rows skipped when reading gallery paths; it starts at 0 and is not
	 * reassigned in this class, so every row is read.
	 */
	private int galleryOffset = 0;
	
	PhaseData phaseData;
	String userId="";
	/**
	 * Empty until handleAction("paper_proceed") reads it from the database, so sheets built before
	 * that carry an empty lot id.
	 */
	private String lotId="";
	
	/**
	 * Written to the saved state under "file_uri" and read back in onCreate, so it survives the
	 * fragment being recreated.
	 */
	Uri fileUri;
	String selectedPath,cameraImagePath;
	UploadDialogFragment dialogFragment;
	
	FormBody.Builder requestParams;
	private String testId;
	DatabaseManager database;
	
	LinearLayout buttonHolder,buyPacksLayout;
	Button buyPacksButton;
	TextView errorText, creditsText;
	private TextView sheetCountText, uploadedText;
	ImageView firstTimeImage;
	/**
	 * Decides in onCreateView between filling the grid and showing the onboarding view.
	 */
	boolean hasExistingSheets = false;
	public LinearLayout resultLayer;
	private TextView resultStatus;
	
	ProgressBar progressBar;
	
	/**
	 * -1 means the next picked photo is appended; onUpdateRequested sets a position, and the next
	 * result that uses it resets it to -1, so it applies to a single photo.
	 */
	int replaceIndex = -1;
	
	/**
	 * Sent to the review pager as "upload_credits"; nothing in this class assigns it beyond the
	 * empty start value.
	 */
	String uploadCredits = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// A fresh start has no saved state, so fileUri stays null.
		if (savedInstanceState != null) {
			fileUri = savedInstanceState.getParcelable("file_uri");
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("file_uri", fileUri);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stores the current sheets as drafts every time the screen leaves the foreground;
		// onCreateView reloads them through getTempSheets.
		saveSheetsToDb();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_upload_new, container,
				false);
		
		creditsText = (TextView) view.findViewById(R.id.upload_credits_text);
		
		progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
		// The progress bar stays hidden until a status request calls setLoading again.
		setLoading(false);
		
		sheetGrid = (DNDGridView) view.findViewById(R.id.id_dndgridview);
		sheetAdapter = new UploadSheetAdapter(getActivity(),
				R.layout.fragment_upload_new);
		// Without this listener the adapter could not call onUpdateRequested or onListEmptied.
		sheetAdapter.setListener(this);
		sheetGrid.setAdapter(sheetAdapter);
		
		proceedButton =(Button)view.findViewById(R.id.proceed);
		addMoreButton =(Button)view.findViewById(R.id.addmore);
		resultLayer = (LinearLayout)view.findViewById(R.id.result_layer);
		
		proceedButton.setOnClickListener(this);
		addMoreButton.setOnClickListener(this);
		CommonUtil.logMessage(LogLevel.ERROR, "onCreateView", "onCreateView inside");
		// The arguments must hold a PhaseData under "data"; its test id and submitted flag steer
		// the rest of this method.
		phaseData = (PhaseData) getArguments().get("data");
		userId = PreferenceHelper.getString(getActivity(), "beta_id");
		
		buyPacksLayout = (LinearLayout)view.findViewById(R.id.buy_packs);
		TextView mBuyPacksMessage = (TextView)view.findViewById(R.id.buy_packs_message);
		buyPacksButton = (Button)view.findViewById(R.id.btn_buy_packs);
		buyPacksButton.setOnClickListener(this);
		
		CommonUtil.logMessage(LogLevel.ERROR, "user_id", "user_id is "+userId);
		CommonUtil.logMessage(LogLevel.ERROR, "Product", "Product is from bean "+phaseData.getProduct());
		CommonUtil.logMessage(LogLevel.ERROR, "Test id", "Test id  is "+phaseData.getTestId());
		
		testId = phaseData.getTestId();
		errorText = (TextView)view.findViewById(R.id.something_went_wrong);
		
		database = CommonUtil.getDatabase(getActivity());
		
		buttonHolder = (LinearLayout) view.findViewById(R.id.button_holder);
		
		resultStatus =(TextView)view.findViewById(R.id.result_status);
		sheetCountText =(TextView)view.findViewById(R.id.sheet_count_1);
		uploadedText =(TextView)view.findViewById(R.id.uploaded_txt);
		TextView resultTxt = (TextView)view.findViewById(R.id.result_txt);
		
		firstTimeImage = (ImageView)view.findViewById(R.id.first_time_image);
		// Glide loads the onboarding drawable scaled to 640 by 960 pixels.
		DrawableRequestBuilder<Integer> requestBuilder = Glide.with(getContext()).load(Integer.valueOf(R.drawable.upload_image_first_time));
		requestBuilder.override(640,960);
		requestBuilder.into(firstTimeImage);
		firstTimeImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the onboarding image opens the same Gallery/Camera choice as the
				// add-more button.
				showImageSourceDialog(true);
			}
		});
		
		List<SheetData> tempSheets = database.getTempSheets(testId, userId);
		// Draft rows, or arriving from the share activity, both count as existing sheets, even
		// when the share arguments carry no paths.
		if((tempSheets != null && tempSheets.size()>0) || getArguments().containsKey("came_from_share_activity")){
			hasExistingSheets = true;
		}
	
		// A subjective_test row for this test and user means a lot was recorded after review but
		// not yet sent, so it is rebuilt from tests_sheet and offered for submission, and the grid
		// is not filled.
		if (database.hasSubjectiveTest(testId, userId)) {
			
            String[] args = {testId,userId};
            ArrayList<SheetData> myList = new ArrayList<SheetData>() ;
            // The two placeholders bind test id then user id in the order of args, and the column
            // indexes 0, 1 and 2 below follow the select list.
            Cursor cursor = database.rawQuery("select sheet_no , imagepath, lot_id from tests_sheet where test_id=? and user_id= ?", args);

            if (cursor.moveToFirst()) {
                do{
                	SheetData tempData = new SheetData();
                	tempData.setSheetNo(cursor.getString(0));//set sheet number
                	tempData.setImagePath(cursor.getString(1));//set image path
                	tempData.setUserId(userId);//set user id
                	tempData.setTestId(testId);//set test id
                	tempData.setLotId(cursor.getString(2));//set lot id
                	myList.add(tempData);
                }while(cursor.moveToNext());
                
            }
            cursor.close();
            // With no stored sheet rows, no dialog is shown and the screen stays as laid out.
            if(myList.size()>0){
            	FragmentManager fm = getFragmentManager();
    			dialogFragment = new UploadDialogFragment();
    			dialogFragment.setDismissListener(this);
    			
    			Bundle bund = new Bundle();
    			bund.putSerializable("data", myList);
    			dialogFragment.setArguments(bund);
    			// Not cancelable, so the dialog can only end through the dismiss() callback, which
    			// starts the submission.
    			dialogFragment.setCancelable(false);
    			dialogFragment.show(fm, "Sample Fragment");
    			
            }
            
			
		} else {
			// Draft sheets go in first in their stored order, then any shared paths are appended
			// after them.
			if (hasExistingSheets) {
				if(tempSheets!=null){
					for(SheetData dat:tempSheets){
						sheetAdapter.addItem(dat);
					}
				}
				if(getArguments().containsKey("imagepath")){
					ArrayList<String> myList = (ArrayList<String>) getArguments().getSerializable("imagepath");
					for (String path : myList) {
						final SheetData data = new SheetData();
						// Numbers continue after the current count: with 3 draft sheets, two
						// shared paths become sheets "4" and "5".
						data.setSheetNo(String.valueOf(sheetAdapter.getCount() + 1));
						data.setImagePath(path);
						data.setUserId(userId);

						data.setTestId(testId);
						data.setLotId(lotId);
						sheetAdapter.addItem(data);
					}
				}
			} else {
				// Nothing to show yet, so the onboarding image with the credits text is displayed.
				setViewState(101);
			}
		}
		

		String phase = PreferenceHelper.getString(getActivity(), "tab_phase");

		// a submitted test shows its status instead of the upload view
		if (Integer.parseInt(phaseData.getSubmittedFlag()) == 1) {
			setViewState(104);
			checkTestStatus();
			
			return view;
		} 

		handleAction("check_upload_permission");

		return view;

	}
	
	/**
	 * which is the index of the tapped dialog item: 0 opens the multi-image picker limited to 30
	 * images with request code 2000, 1 opens the camera with code 212, and any other value returns
	 * without launching anything.
	 */
	private void launchImagePicker(int which) {

		Intent in = null;
		int result = 0;
		
		switch (which) {
		// Gallery
		case 0:
			in = new Intent(getActivity(), AlbumSelectActivity.class);
			//set limit for image selection
            in.putExtra("limit", 30);
            result = 2000;
			break;
		// Camera
		case 1:
			in = new Intent(getActivity(), CameraActivity.class);
            // The camera activity receives the number of sheets already in the grid under "count".
            int count=0;
            if(sheetAdapter!=null){
                if(sheetAdapter.items !=null){
                    count = sheetAdapter.items.size();
                }
                
            }
            in.putExtra("count", count);
			result = 212;
			

			break;
		default:
			return;

		}

		startActivityForResult(in, result);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		boolean isDataObtained = false;
		// Code 10 without an intent has nothing to read, so it is treated as handled.
		if(requestCode == 10 && data == null){
			isDataObtained = true;
		}
		
		
		// Code 786 appends every gallery image from MediaStore, whatever the result code.
		if(requestCode == 786){
			addImagesFromGallery();
			
			isDataObtained = true;
		}

		if (resultCode == Activity.RESULT_OK) {
			if(requestCode == 10){
				// When no filesystem path can be resolved from the content URI, the URI string
				// itself is kept as the path.
				if (data.getData() != null) {
					selectedPath = getRealPathFromUri(getActivity(), data.getData());
					if(selectedPath == null){
						selectedPath = data.getData().toString();
					}				
				}
			}else if(requestCode == 212){
				CommonUtil.logMessage(LogLevel.ERROR, "Camera", "got the event");
				// Each path becomes a sheet numbered after the current count; through
				// addOrReplaceSheet, only the first photo can take the place of a sheet chosen for
				// replacing, and the rest are appended.
				ArrayList<String> data1 = data.getStringArrayListExtra("SELECTED_PHOTOS");
				for(String str: data1){
					final SheetData dt = new SheetData();
					dt.setSheetNo(String.valueOf(sheetAdapter .getCount() + 1));
					dt.setImagePath(str);
					dt.setUserId(userId);
		
					dt.setTestId(testId);
					dt.setLotId(lotId);
					addOrReplaceSheet(dt);
				}

				isDataObtained = true;
			}else if(requestCode == 107){
				
				ArrayList<String> fileArray = (ArrayList<String>)data.getSerializableExtra("SELECTED_PHOTOS");
				// The pager returns the kept photo paths; the grid is rebuilt and renumbered 1 to
				// n only when that count differs from the current one, for example when 5 sheets
				// go in and 4 come back.
				if(fileArray.size() != sheetAdapter.items.size()){
					sheetAdapter.clearItems();
					for(String temp : fileArray){
						final SheetData dt = new SheetData();
						dt.setSheetNo(String.valueOf(sheetAdapter .getCount() + 1));
						dt.setImagePath(temp);
						dt.setUserId(userId);
			
						dt.setTestId(testId);
						dt.setLotId(lotId);
						sheetAdapter.addItem(dt);
					}
				}
				
				
				try {
					
					// Records the lot locally with proceeded and lot_id set to "0", then every
					// sheet with status "0"; hasSubjectiveTest finds these rows on the next
					// onCreateView. A failure is only logged, and the dialog below is still shown.
					ContentValues vals = new ContentValues();
					vals.put("test_id", testId);
					vals.put("user_id", userId);
					vals.put("proceeded", "0");
					vals.put("lot_id", "0");
					
					database.insertRow("subjective_test", vals);
					
					for(SheetData dat :(ArrayList<SheetData>)sheetAdapter.items){
						dat.setStatus("0");
						database.insertTestSheet(dat);
					}
					
				} catch (Exception e) {
					CommonUtil.logMessage(LogLevel.ERROR, "Error", Log.getStackTraceString(e));
				}
				
				// The dialog gets the adapter's list, and its dismissal runs
				// handleAction("paper_proceed").
				FragmentManager fm = getFragmentManager();
				dialogFragment = new UploadDialogFragment();
				dialogFragment.setDismissListener(this);
				
				Bundle bund = new Bundle();
				bund.putSerializable("data", sheetAdapter.items);
				dialogFragment.setArguments(bund);
				dialogFragment.setCancelable(false);
				dialogFragment.show(fm, "Sample Fragment");
				isDataObtained = true;
			}else if(requestCode == 2000){
				if(data != null){
						
						// The multi-image picker returns Image parcelables under "images"; each
						// one's path field becomes a sheet.
						ArrayList<Image> images = data.getParcelableArrayListExtra("images");
						//Used when multiple images are selected
						  CommonUtil.logMessage(LogLevel.ERROR, "Size of Image Array", ""+images.size());
						  for(Image image : images){
							  final SheetData dt = new SheetData();
							  dt.setSheetNo(String.valueOf(sheetAdapter .getCount() + 1));
							  dt.setImagePath(image.path);
							  dt.setUserId(userId);
				
							  dt.setTestId(testId);
							  dt.setLotId(lotId);
							  addOrReplaceSheet(dt);
						  }
			
					
					
				}
				isDataObtained = true;
			}
		}else {
			// A cancelled review can still return a trimmed list, which is applied the same way as
			// on RESULT_OK.
			if(resultCode == Activity.RESULT_CANCELED && data!= null && requestCode == 107){
				ArrayList<String> fileArray = (ArrayList<String>)data.getSerializableExtra("SELECTED_PHOTOS");
				if(fileArray.size() != sheetAdapter.items.size()){
					sheetAdapter.clearItems();
					for(String temp : fileArray){
						final SheetData dt = new SheetData();
						dt.setSheetNo(String.valueOf(sheetAdapter .getCount() + 1));
						dt.setImagePath(temp);
						dt.setUserId(userId);
			
						dt.setTestId(testId);
						dt.setLotId(lotId);
						sheetAdapter.addItem(dt);
					}
				}
			}
			// a cancelled pick leaves the sheet that was to be replaced as it is
			replaceIndex = -1;
			isDataObtained = true;
		}
		if(sheetAdapter.items != null && sheetAdapter.items.size()>0){
			// Sheets now exist while the onboarding image is showing, so the screen switches to
			// the grid state.
			if (firstTimeImage.getVisibility()==View.VISIBLE){ //means if imageview is visible then new is added so set the view state
				setViewState(100);
				
			}
		}
		
		if(isDataObtained){
			if(sheetAdapter == null){
				return;
			}
			ArrayList<SheetData> sheetData = sheetAdapter.items;

			if(sheetData != null){
				if(sheetData.size() >0){
				// Scrolls to the last sheet so the newly added ones are in view.
				sheetGrid.smoothScrollToPosition(sheetAdapter.getCount() - 1);
			}				}
			return;
		}
		
		// A camera path takes priority over a path from the document picker.
		String imagePath = cameraImagePath == null ? selectedPath : cameraImagePath;
		if(!imagePath.isEmpty()){
			File file = new File(imagePath);
			// Only an existing, non-empty file with a jpg, jpeg or png extension becomes a sheet;
			// a .pdf file, for example, is skipped.
			if(file.exists() && file.length()>0
					&& CommonUtil.hasExtension(file, new String []{"jpg","jpeg","png"} )){
				final SheetData dt = new SheetData();
				dt.setSheetNo(String.valueOf(sheetAdapter.getCount() + 1));
				dt.setImagePath(imagePath);
				dt.setUserId(userId);

				dt.setTestId(testId);
				dt.setLotId(lotId);
				// A pending replace swaps the sheet at that position instead of appending the new
				// one.
				if(replaceIndex >= 0){
					sheetAdapter.items.set(replaceIndex, dt);
					sheetAdapter.notifyDataSetChanged();
					replaceIndex = -1;
				}else{
					sheetAdapter.addItem(dt);	
				}
				
				CommonUtil.logMessage(LogLevel.ERROR, "UploadFragmentNew", "data added");
				CommonUtil.logMessage(LogLevel.ERROR, "image Link", dt.getImagePath());
			}
		}
		
		// Both paths are cleared so a later result cannot add the same image again.
		selectedPath = null;
		cameraImagePath = null;

	}

	@Override
	public void onResult(String response, int requestCode, boolean success) {
		// Code 127 is the submission of a lot and 128 is the status query; the loading dialog is
		// dismissed before either is handled.
		CommonUtil.dismissDialogs();

		
		switch (requestCode) {
		case 127:
			// On success both database records of the lot are removed, so the next open does not
			// offer the lot again; the activity finishes whether or not the submission succeeded.
			if (CommonUtil.isSuccessResponse(response)) {
				sheetAdapter.clear();
				sheetAdapter.notifyDataSetChanged();
				database.deleteSubjectiveTest(testId, userId);
				database.deleteSubmittedSheets(testId, userId);
			} else {
				setViewState(104);
				// Shows the server's error message, or a default text when it is empty.
				errorText.setText(CommonUtil.getErrorMessage(response).isEmpty()? "Something went wrong": CommonUtil.getErrorMessage(response));
			}
			try{
				getActivity().finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 128:

			// passes the status result of this test
			if (CommonUtil.isSuccessResponse(response)) {
				try {
					// The status JSON must have "title", "message" and "uplaod_sheets"; if a key
					// is missing, the JSONException is sent as an error report together with the
					// request params.
					JSONObject jObj = new JSONObject(response);
					setViewState(103);
					resultStatus.setText(jObj.getString("title"));
					uploadedText.setText(jObj.getString("message"));
					sheetCountText.setText(jObj.getString("uplaod_sheets"));
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtil.sendErrorReport(getActivity(), requestCode, requestParams, response, e);
				} catch (Exception e){
					e.printStackTrace();
				}
			} else { 
				setViewState(104);

				errorText.setText("Something went wrong...");
			}
			// The progress bar is hidden for both success and failure.
			setLoading(false);

			break;
		default:
			break;
		}

	}

	// set the states of view
	public void setViewState(int stage) {
		// States are 100 grid, 101 onboarding, 103 result, 104 error and 105 buy packs; each one
		// hides the views of the others. Every state except 101 ends with a break, so it also
		// hides the credits text at the end, while 101 returns early to keep it and an unknown
		// code changes nothing.
		switch (stage) {
		case 103: {
			//result view
			buttonHolder.setVisibility(View.GONE);
			sheetGrid.setVisibility(View.GONE);
			firstTimeImage.setVisibility(View.GONE);
			errorText.setVisibility(View.GONE);
			buyPacksLayout.setVisibility(View.GONE);
			resultLayer.setVisibility(View.VISIBLE);
			break;
		}
		
		case 101: {
			//onBoarding view, keeps the credits text visible
			buttonHolder.setVisibility(View.GONE);
			sheetGrid.setVisibility(View.GONE);
			resultLayer.setVisibility(View.GONE);
			errorText.setVisibility(View.GONE);
			buyPacksLayout.setVisibility(View.GONE);
			firstTimeImage.setVisibility(View.VISIBLE);
			creditsText.setVisibility(View.VISIBLE);
			return;
		}
		
		case 104: {
			//error view
			buttonHolder.setVisibility(View.GONE);
			sheetGrid.setVisibility(View.GONE);
			resultLayer.setVisibility(View.GONE);
			firstTimeImage.setVisibility(View.GONE);
			buyPacksLayout.setVisibility(View.GONE);
			errorText.setVisibility(View.VISIBLE);
			break;
		}
		case 105: {
			//buy packs view
			buttonHolder.setVisibility(View.GONE);
			sheetGrid.setVisibility(View.GONE);
			resultLayer.setVisibility(View.GONE);
			firstTimeImage.setVisibility(View.GONE);
			errorText.setVisibility(View.GONE);
			buyPacksLayout.setVisibility(View.VISIBLE);
			break;
		}
		case 100: {
			//sheet grid view
			firstTimeImage.setVisibility(View.GONE);		
			resultLayer.setVisibility(View.GONE);
			errorText.setVisibility(View.GONE);
			buyPacksLayout.setVisibility(View.GONE);
			buttonHolder.setVisibility(View.VISIBLE);
			sheetGrid.setVisibility(View.VISIBLE);
			break;
		}
		default:
			return;
		}
		
		creditsText.setVisibility(View.GONE);

	}

	public void setLoading(boolean isLoading) {

		progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	public void showImageSourceDialog(final boolean flag){
		// The tapped index goes straight to launchImagePicker, so the order of these labels must
		// match its cases 0 and 1.
		final CharSequence[] items = {"Gallery", "Camera"};
        
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Image Source");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                launchImagePicker(item);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.proceed:
			
			
			// Reviewing needs at least one sheet; otherwise a toast is shown and nothing is
			// launched.
			if(sheetAdapter.items == null || sheetAdapter.items.isEmpty()){
				Toast.makeText(getActivity(), "No sheets selected", Toast.LENGTH_SHORT).show();
				return;
			}
			ArrayList<String> fileArray = new ArrayList<String>();
			
			for(SheetData data: (ArrayList<SheetData>)sheetAdapter.items){
				fileArray.add(data.getImagePath());
			}
			
			// The pager gets the image paths in grid order and opens at the first one; its result
			// comes back as code 107.
			Intent mIntent = new Intent(getActivity(), CustomPhotoPagerActivity.class);
			mIntent.putExtra("current_item", 0);
			mIntent.putExtra("photos", fileArray);
			mIntent.putExtra("upload_credits", uploadCredits);
			startActivityForResult(mIntent, 107);
			
			break;
		case R.id.addmore:
			showImageSourceDialog(true);
			
			break;

		default:
			break;
		}
		
	}

	// submits the saved sheet lot of this test
	private void handleAction(String actionType) {
		// Only "paper_proceed" does anything here. The lot id read from the database is parsed as
		// an integer and stored under "tab_lot_id", then user, lot and test ids are posted with
		// request code 127.
		if(actionType.equalsIgnoreCase("paper_proceed")){

			lotId = database.getSubjectiveLotId(testId, userId); //checks in database for lot id
			PreferenceHelper.putInt(getActivity(), "tab_lot_id", Integer.parseInt(lotId));
			requestParams = new FormBody.Builder();

			requestParams.add("user_id", userId);
			requestParams.add("paper_lot_id", lotId);
			requestParams.add("test_id", testId);
			
			if (NetworkChecker.getInstance(getActivity()).isOnline()) {

				ApiTask task = BetterThink.getInstance().createApiTask();
				task.configure(
						getActivity(),
						"https://services.example/app/common_services/mode_test_questions.php/active_sheets",
						requestParams, 127, this);
				CommonUtil.showLoading(getActivity(), task, "Please wait...",
						false, false);
				task.execute();

			} else {
				// When offline, an alert is shown and no request is sent, so the local lot records
				// remain.
				CommonUtil.showSimpleAlert(getActivity(), "Connectivity Error", "Please check your internet connection");
			}
		}
		
	}
	
	// A picked photo replaces the sheet chosen for replacing (its edit icon), else it is added
	private void addOrReplaceSheet(SheetData sheet) {
		// The index is checked against the current size, so a position that is no longer valid
		// makes the sheet get appended instead.
		if (replaceIndex >= 0 && replaceIndex < sheetAdapter.items.size()) {
			sheetAdapter.items.set(replaceIndex, sheet);
			sheetAdapter.notifyDataSetChanged();
			replaceIndex = -1;
		} else {
			sheetAdapter.addItem(sheet);
		}
	}

	//called by the adapter to replace the sheet at a position
	@Override
	public void onUpdateRequested(int position) {
		// Stored before the dialog opens so the photo picked next replaces this position instead
		// of being added.
		replaceIndex = position;
		
		//choose the gallery or camera source for selection
		showImageSourceDialog(false);
	}
	
	@Override
	public void dismiss() {
		// Submission starts only while the dialog is still showing.
		if (dialogFragment.getDialog().isShowing()) {
			dialogFragment.dismiss();
			handleAction("paper_proceed");
		}
	}

	
	
	@SuppressLint("NewApi")
	public static String getRealPathFromUri(Context context, Uri contentUri) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, contentUri)) {
	        if (UploadFragmentNew.isExternalStorageDocument(contentUri)) {
	            String docId = DocumentsContract.getDocumentId(contentUri);
	            String[] divide = docId.split(":");
	            String type = divide[0];
	            if ("primary".equalsIgnoreCase(type)) {
	                return Environment.getExternalStorageDirectory() + "/" + divide[1];
	            }
	        } else if (UploadFragmentNew.isDownloadsDocument(contentUri)) {
	            String id = DocumentsContract.getDocumentId(contentUri);
	            Uri contentUris = ContentUris.withAppendedId(
	                    Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
	            return UploadFragmentNew.getDataColumn(context, contentUris, null, null);
	        } else if (UploadFragmentNew.isMediaDocument(contentUri)) {
	            String docId = DocumentsContract.getDocumentId(contentUri);
	            String[] divide = docId.split(":");
	            String type = divide[0];
	            Uri contentUris = null;
	            if ("image".equals(type)) {
	                contentUris = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	            } else if ("video".equals(type)) {
	                contentUris =  MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	            } else if ("audio".equals(type)) {
	                contentUris =  MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
	            }
	            String slection = "_id=?";
	            String[] args = new String[] { divide[1] };
	            return UploadFragmentNew.getDataColumn(context, contentUris, slection, args);
	        }
	    } else if ("content".equalsIgnoreCase(contentUri.getScheme())) {
	        return UploadFragmentNew.getDataColumn(context, contentUri, null, null);
	    } else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
	        return contentUri.getPath();
	    }
	    return null;
	}

	/**
	 * Reads only the "_data" column of the first matching row, returning null when the query
	 * yields no cursor or no rows; the finally block closes the cursor on every path, including
	 * the early return.
	 */
	public static String getDataColumn(Context context, Uri uri, String selection,
	        String[] selectionArgs) {
	    Cursor cursor = null;
	    String column = "_data";
	    String[] projection = { column };
	    try {
	        cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
	                null);
	        if (cursor != null && cursor.moveToFirst()) {
	            int colIndex = cursor.getColumnIndexOrThrow(column);
	            return cursor.getString(colIndex);
	        }
	    } finally {
	        if (cursor != null) {
	            cursor.close();
	        }
	    }
	    return null;
	}

	public static boolean isDownloadsDocument(Uri uri) {
	    return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	public static boolean isExternalStorageDocument(Uri uri) {
	    return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}

	public static boolean isMediaDocument(Uri uri) {
	    return "com.android.providers.media.documents".equals(uri.getAuthority());
	}	
	
	/**
	 * With sheets present, they are saved as drafts; with none, the local lot record is deleted
	 * unless the upload dialog is attached. A missing adapter is only logged, and any failure is
	 * logged so onPause itself does not fail.
	 */
	public void saveSheetsToDb(){
		
		try {
			if (sheetAdapter == null) {
				CommonUtil.logMessage(LogLevel.ERROR, "Error", "adapter is null");
				
			}else if(sheetAdapter.items!= null && sheetAdapter.items.size()>0){
				database.saveTempSheets(testId, userId, sheetAdapter.items);
				CommonUtil.logMessage(LogLevel.ERROR, "List", "saved");
			}else if(dialogFragment == null || !dialogFragment.isAdded()){
				database.deleteSubjectiveTest(testId, userId);
			}
			
		} catch (Exception e) {
			CommonUtil.logMessage(LogLevel.ERROR, "Error", Log.getStackTraceString(e));
		}
		
	}

	@Override
	public void onListEmptied() {
		setViewState(101);
	}
	
	/**
	 * Skips the first offset rows and returns the remaining paths in cursor order; with 10 rows
	 * and offset 3, rows 3 to 9 fill a 7-element array. It returns null when no rows remain past
	 * the offset.
	 */
	public String[] getPathsFromCursor(Cursor c,int offset){

		int TotalCount=c.getCount()-offset;
		String[] filePaths;
		if(TotalCount>0) {
			filePaths=new String[TotalCount];
		}else{
			return null;
		}
		int pathCol = c.getColumnIndex(MediaStore.Images.Media.DATA);
		for (int i=offset;i <c.getCount();i++) {
			c.moveToPosition(i);
			filePaths[i-offset] = c.getString(pathCol);
		}
		return filePaths;
	}


	/**
	 * Returns each image's path and id from external storage, ordered by DATE_ADDED with no
	 * direction given, which SQL treats as ascending, so the oldest image comes first.
	 */
	public Cursor queryGalleryImages(){
		String[] projections = new String[] {
			MediaStore.Images.ImageColumns.DATA,
			MediaStore.Images.ImageColumns._ID,
		};
		return getActivity().getContentResolver()
			.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projections,null,null,MediaStore.Images.ImageColumns.DATE_ADDED);
	}
	
	/**
	 * Each gallery path becomes a sheet numbered after the current count and is appended; a
	 * replaceIndex set beforehand is ignored here. The cursor is closed after the loop.
	 */
	private void addImagesFromGallery(){
		Cursor c = queryGalleryImages();
		String[] paths = getPathsFromCursor(c,galleryOffset);
		for(String path: paths) {
			CommonUtil.logMessage(LogLevel.ERROR, "Image", path+ " yo");
			final SheetData dt = new SheetData();
			dt.setSheetNo(String.valueOf(sheetAdapter .getCount() + 1));
			dt.setImagePath(path);
			dt.setUserId(userId);

			dt.setTestId(testId);
			dt.setLotId(lotId);
			sheetAdapter.addItem(dt);
		}
		CommonUtil.logMessage(LogLevel.ERROR, "Image", paths.length+ " l");
		c.close();
	}
	
	/**
	 * Posts the stored user id, the test id and tab "0" with request code 128; onResult fills the
	 * result layer from the reply.
	 */
	private void checkTestStatus(){
		requestParams = new FormBody.Builder();

		requestParams.add("user_id", PreferenceHelper.getString(getActivity(), "beta_id"));
		requestParams.add("test_id", phaseData.getTestId());
		requestParams.add("tab", "0");

		ApiTask task = BetterThink.getInstance().createApiTask();
		task.configure(getActivity(), "https://cms.example/apps/betterthink_app/betterthink_app_20.php/test_status",
				requestParams, 128, this);
		CommonUtil.showLoading(getActivity(), task, "Please wait...", false,
				false);
		task.execute();
		
	}
}

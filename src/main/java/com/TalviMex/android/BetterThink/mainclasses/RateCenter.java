/*
 * Collects a feedback or helpdesk message, optionally with photos, and sends it to the server. The
 * stored "account_type" preference picks the mode: 0 shows a free-text title and hides photo
 * picking, 1 shows a title spinner and allows gallery or camera photos. Submitting validates,
 * reads the fields, builds one FeedbackItem per photo, then either posts request 129 directly when
 * there are no photos or hands the items to BackgroundSheetUploading and closes. Album picks and
 * camera or preview picks are kept in separate lists, and each picker result empties the other
 * list.
 */
package com.TalviMex.android.BetterThink.mainclasses;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.TalviMex.android.BetterThink.BetterThink;
import com.TalviMex.android.BetterThink.R;
import com.TalviMex.android.BetterThink.backgroundservices.BackgroundSheetUploading;
import com.TalviMex.android.BetterThink.model.FeedbackItem;
import com.TalviMex.android.BetterThink.camera.CameraActivity;
import com.TalviMex.android.BetterThink.customViews.CustomTextView;
import com.TalviMex.android.BetterThink.network.ApiCallback;
import com.TalviMex.android.BetterThink.network.ApiTask;
import com.TalviMex.android.BetterThink.network.NetworkChecker;
import com.TalviMex.android.BetterThink.util.CommonUtil;
import com.TalviMex.android.BetterThink.util.PreferenceHelper;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.google.android.material.snackbar.Snackbar;

import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;

public class RateCenter extends AppCompatActivity implements View.OnClickListener,
		ApiCallback {

	Button browseButton;
	FormBody.Builder requestParams;
	CustomTextView iconView;
	LinearLayout takeImagesLayout;
	Button submitButton;
	EditText titleInput;
	EditText messageInput;
	Spinner titleSpinner;
	TextView pictureCountText;
	/**
	 * Filled by validateInput; onClick reads its size to choose between a combined message and the
	 * single error.
	 */
	List<String> validationErrors;
	CoordinatorLayout rootLayout;
	/**
	 * Album picks from request 2000, emptied whenever a request 212 result arrives.
	 */
	ArrayList<Image> selectedImages;
	/**
	 * One entry per selected photo; being empty is what sends processInput down the direct-request
	 * path.
	 */
	ArrayList<FeedbackItem> feedbackItems = new ArrayList<FeedbackItem>();
	/**
	 * title, message and userId are set by readInputs and copied into each FeedbackItem and into
	 * the request form.
	 */
	String title = "";
	String message = "";
	String userId = "";
	/**
	 * Camera or preview picks from request 212; checked before selectedImages wherever both are
	 * read.
	 */
	ArrayList<String> selectedPhotoPaths;
	/**
	 * Both are read from "account_type" by readInputs: accountType picks the request fields,
	 * storedAccountType picks which stored id becomes userId.
	 */
	private int storedAccountType;
	private int accountType;

	/**
	 * This will process the input when there is connection
	 */
	private void processInput(String operation) {

		// Only the "upload" operation does work. Without photos it builds the form itself: type 0
		// adds "center_id", type 1 adds "account_type" "paid", and both send "type" "2". With
		// photos the whole item list goes to the background service, the inputs are cleared and
		// the screen closes after 1.5 seconds so the snackbar stays readable.
		if (CommonUtil.isNetworkAvailable(this)) {
			if (operation.equalsIgnoreCase("upload")) {
				// Call the background service to process the job in background
				Intent backgroundService = new Intent(this,
						BackgroundSheetUploading.class);

				// Read all the field from the input
				readInputs();

				// Build feedback item
				buildFeedbackItems();

				if (feedbackItems.isEmpty()) {
					FeedbackItem feedback = new FeedbackItem();

					feedback.setTitle(title);
					feedback.setMessage(message);
					feedback.setUserId(userId);

					switch (accountType) {
						case 0:
							requestParams = new FormBody.Builder();
							requestParams.add("user_id",
									feedback
											.getUserId());
							requestParams.add("title",
									feedback.getTitle());
							requestParams.add("message",
									feedback
											.getMessage());
							requestParams.add("type", "2");
							requestParams.add("center_id",
									PreferenceHelper.getString(this,
											"center_id"));
							break;

						case 1:
							requestParams = new FormBody.Builder();
							requestParams.add("user_id",
									feedback.getUserId());
							requestParams.add("title",
									feedback.getTitle());
							requestParams.add("message",
									feedback
											.getMessage());
							requestParams.add("type", "2");
							requestParams.add("account_type", "paid");
							break;
					}

					// Check if there is a internet connection and make a
					// request
					ApiTask task = BetterThink.getInstance()
							.createApiTask();
					task.configure(
							this,
							"https://cms.portal.example/apps/betterthink_app/betterthink_app_20.php/feedbacks",
							requestParams,
							129, this);

					// Connectivity is checked again just before executing; on failure the form
					// keeps its contents so the user can submit again.
					if (NetworkChecker.getInstance(this).isOnline()) {
						// Show the loading progress
						CommonUtil.showLoading(this, task,
								"Please wait...", false, false);

						// Start processing the request
						task.execute();
					} else {
						// Show error snackbar
						Snackbar
								.make(rootLayout,
										"Please check your internet connection",
										Snackbar.LENGTH_SHORT).show();
					}
				} else {
					// Pass all the data to service and upload the photo from
					// there
					backgroundService.putExtra("data", feedbackItems);
					backgroundService.putExtra("operation", "rate_center");

					startService(backgroundService);

					// Show a success message and close the activity
					Snackbar.make(rootLayout,
							"Thanks. Your feedback will be published soon.",
							Snackbar.LENGTH_SHORT).show();

					// Clear the inputs before closing
					clearInputs();

					// Wait for 1.5 seconds to finish activity
					new CountDownTimer(1500, 1000) {

						@Override
						public void onTick(long millisUntilFinished) {

						}

						@Override
						public void onFinish() {
							// Runs once, 1500 ms after start; the 1000 ms interval only drives
							// onTick, which does nothing.
							finish();
						}
					}.start();
				}
			}
		} else {
			CommonUtil.showSnackbar(rootLayout,
					getString(R.string.no_network));
		}
	}

	/**
	 * Opens the gallery (0) or the camera (1) to pick pictures
	 */
	private void openImagePicker(int index) {
		// index follows the dialog's item order: 0 ("Gallery") opens the album picker capped at 30
		// photos, 1 ("Camera") opens CameraActivity. Results return to onActivityResult under 2000
		// and 212; any other index does nothing.
		Intent intent = null;

		switch (index) {
		case 0:
			// Open up the photo picker
			intent = new Intent(RateCenter.this,
					AlbumSelectActivity.class);
			// set limit of photo selection
			intent.putExtra("limit", 30);
			startActivityForResult(intent, 2000);
			break;

		case 1:
			intent = new Intent(RateCenter.this,
					CameraActivity.class);
			intent.putExtra("count",0);
			startActivityForResult(intent, 212);
			break;
		}

	}

	/**
	 * This will validate all the field of the sheet details before uploading
	 * them
	 */
	private boolean validateInput() {
		// Gathers every problem instead of stopping at the first. Example: type 1, spinner still
		// on "select title", blank message gives two errors and false, so onClick shows "Please
		// fill both the fields".
		boolean status = true;
		// Hide the keyboard
		CommonUtil.hideKeyboard(this);
		// Ready the error messages
		validationErrors.clear();
		// The preference must parse as an integer here; this reads it directly because accountType
		// is only set later by readInputs.
		switch (Integer.parseInt(PreferenceHelper.getString(this,
				"account_type"))) {
		case 0:
			if (titleInput.getText().toString().trim().isEmpty()) {
				validationErrors.add("Please enter your message");
				status = false;
			}
			break;
		case 1:
			if (titleSpinner.getSelectedItem().toString()
					.equalsIgnoreCase("select title")) {
				validationErrors.add("Please enter title");
				status = false;
			}
			break;
		}
		if (messageInput.getText().toString().trim().isEmpty()) {
			validationErrors.add("Please enter your message");
			status = false;
		}

		return status;

	}
	/**
	 * Resets only the message and the counter; it is called just before the activity finishes.
	 */
	private void clearInputs(){
		messageInput.getText().clear();
		pictureCountText.setText("Pictures 0");
	}
	/**
	 * Read the inputs from different sources
	 */
	private void readInputs() {
		// Runs on submit and after each picker result, so the fields reflect the form at that
		// moment. Type 0 takes the title from the text box and userId from "beta_id"; type 1 takes
		// the spinner text and "user_id". Any other type leaves title and userId unchanged.
		accountType = Integer.parseInt(PreferenceHelper.getString(this,
				"account_type"));
		switch (accountType) {
		case 0:
			title = titleInput.getText().toString();
			break;
		case 1:
			title = titleSpinner.getSelectedItem().toString();
			break;
		}
		message = messageInput.getText().toString();
		 storedAccountType = Integer.parseInt(PreferenceHelper.getString(this,"account_type"));
		 switch (storedAccountType){
			 case 0:
				 userId = PreferenceHelper.getString(this,"beta_id");
				 break;
			 case 1:
				 userId = PreferenceHelper.getString(this,"user_id");
				 break;
		 }
	}

	/**
	 * This will build the feedback item with all the inputs read from the input
	 * source
	 */
	private void buildFeedbackItems() {
		// Copies the same title, message and userId into one item per photo, preferring camera or
		// preview paths. Example: three album images and no camera paths give three items that
		// differ only in image path; no photos add nothing.
		if (selectedPhotoPaths.size() >0) {


			for (String photoPath : selectedPhotoPaths) {
				FeedbackItem item = new FeedbackItem();
				item.setTitle(title);
				item.setMessage(message);
				item.setImagePath(photoPath);
				item.setUserId(userId);
				feedbackItems.add(item);
			}
		} else if (selectedImages.size() > 0) {
			for (Image photoPath : selectedImages) {
				FeedbackItem item = new FeedbackItem();
				item.setTitle(title);
				item.setMessage(message);
				item.setImagePath(photoPath.path);
				item.setUserId(userId);
				feedbackItems.add(item);
			}
		}

	}

	/***
	 * Once it receive a reponse
	 */
	@Override
	public void onResult(String response, int requestCode, boolean success) {
		// Dismiss all dialogs
		CommonUtil.dismissDialogs();

		// Hide the keyboard
		CommonUtil.hideKeyboard(this);

		// Process the response to read the error and/or success code
		if (response != null) {
			// A success reply shows the server's message and closes the screen 1.5 seconds later;
			// a failure keeps the form open for another try, and a null response does nothing.
			if (CommonUtil.isSuccessResponse(response)) {
				Snackbar.make(rootLayout,
						CommonUtil.getErrorMessage(response),
						Snackbar.LENGTH_SHORT).show();

				// Wait for 1.5 seconds and finish the activity
				new CountDownTimer(1500, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {

					}

					@Override
					public void onFinish() {
						finish();
					}
				}.start();

			} else {
				if (response.isEmpty()) {
					Snackbar.make(rootLayout,
							"Something went wrong",
							Snackbar.LENGTH_SHORT).show();
				} else {
					// Error is from the server
					Snackbar.make(rootLayout,
							CommonUtil.getErrorMessage(response),
							Snackbar.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Alert dialog to select the source of the image to be uploaded
	 */
	public void showImageSourceDialog(boolean uploadPicture)
	{
		// Positions 0 and 1 of these labels are the indexes openImagePicker switches on.
		final CharSequence[] items = {"Gallery", "Camera"};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Image Source");
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Open up the image picker
				openImagePicker(which);
			}
		});

		AlertDialog alert = builder.create();

		alert.show();

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled picks leave both lists alone. Each branch re-reads the inputs, replaces its
		// own list, empties the other and updates the counter: 1 photo shows "Picture 1", 4 show
		// "Pictures 4", 0 hides it. Unknown request codes return before the styling below.
		if (resultCode == Activity.RESULT_OK) {

			switch (requestCode) {
				case 2000:
					// Getting the selected images
					readInputs();
					selectedImages = data
							.getParcelableArrayListExtra("images");
					selectedPhotoPaths.clear();  // the album's photos replace the camera's or the preview's
					CommonUtil.logMessage(
							CommonUtil.LogLevel.ERROR,
							"Size of Image Array",
							selectedImages.size() + "");

					// Check if you should the picture counter layer
					if (pictureCountText.getVisibility() == View.GONE) {
						pictureCountText
								.setVisibility(View.VISIBLE);
					}

					// Update the picture counter
					if (selectedImages.size() != 0) {
						if (selectedImages.size() == 1) {
							pictureCountText.setText("Picture "
									+ selectedImages.size());
						} else if (selectedImages.size() > 1) {
							pictureCountText.setText("Pictures "
									+ selectedImages.size());
						}
					} else {
						// Close the picture counter layer
						pictureCountText.setVisibility(View.GONE);
					}
					break;
				case 212:
					CommonUtil.logMessage(
							CommonUtil.LogLevel.ERROR,
							"Camera",
							"got the event");
					readInputs();
					// The preview screen is also started with 212, so its edited list lands here
					// as well.
					selectedPhotoPaths = data
							.getStringArrayListExtra("SELECTED_PHOTOS");
					selectedImages.clear();  // the camera's or the preview's photos replace the album's
					CommonUtil.logMessage(
							CommonUtil.LogLevel.ERROR,
							"Size of Image Array",
							selectedPhotoPaths.size() + "");

					// Check if you should the picture counter layer
					if (pictureCountText.getVisibility() == View.GONE) {
						pictureCountText
								.setVisibility(View.VISIBLE);
					}

					// Update the picture counter
					if (selectedPhotoPaths.size() != 0) {
						if (selectedPhotoPaths.size() == 1) {
							pictureCountText.setText("Picture "
									+ selectedPhotoPaths.size());
						} else if (selectedPhotoPaths.size() > 1) {
							pictureCountText.setText("Pictures "
									+ selectedPhotoPaths.size());
						}
					} else {
						// Close the picture counter layer
						pictureCountText.setVisibility(View.GONE);
					}
					break;
				default:
					return;
			}
			// Styled as a link because tapping the counter opens the preview.
			pictureCountText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			pictureCountText.setTextColor(Color.BLUE);
		}
	}
	@Override
	public void onClick(View button) {
		// The photo layout and browse button both open the source dialog; on a failed submit, two
		// errors give the combined text and one error is shown as is.
		if (button.getId() == takeImagesLayout.getId()
				|| button.getId() == browseButton.getId()) {
			// Open up the image picker
			showImageSourceDialog(true);
		} else if (button.getId() == submitButton.getId()) {
			if (validateInput()) {
				processInput("upload");
			} else {
				if (validationErrors.size() > 1) {
					Snackbar.make(rootLayout,
							"Please fill both the fields",
							Snackbar.LENGTH_SHORT).show();
				} else {
					Snackbar.make(rootLayout,
							validationErrors.get(0),
							Snackbar.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The string "0" for "account_type" hides the photo layout and counter and titles the
		// screen "Feedback"; any other value gives "Helpdesk". The integer switch below then hides
		// the spinner, icon and container for type 0, or the free-text title for type 1.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rate_center);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		rootLayout = (CoordinatorLayout) findViewById(R.id.root);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		takeImagesLayout = (LinearLayout) findViewById(R.id.take_images);
		iconView = (CustomTextView) findViewById(R.id.icon);
		iconView.setFont(
				CommonUtil.FontType.AWESOME, 0);
		takeImagesLayout.setOnClickListener(this);
		validationErrors = new ArrayList<String>();
		submitButton = (Button) findViewById(R.id.submit);
		submitButton.setOnClickListener(this);
		browseButton = (Button) findViewById(R.id.browse);
		browseButton.setOnClickListener(this);
		selectedImages = new ArrayList<Image>();
		selectedPhotoPaths = new ArrayList<String>();
		selectedImages = new ArrayList<>();
		pictureCountText = (TextView) findViewById(R.id.tv_picture_count);
		pictureCountText.setOnClickListener(pictureCountClickListener);
		String centerName;
		if (PreferenceHelper.getString(this, "account_type")
				.equalsIgnoreCase(String.valueOf(0))) {
			takeImagesLayout.setVisibility(View.GONE);
			pictureCountText.setVisibility(View.GONE);
			centerName = "Feedback";
		} else {
			centerName = "Helpdesk";
		}

		setTitle(centerName);
		
		CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "RateCentre", centerName);
		CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "", "");
		titleSpinner = (Spinner) findViewById(R.id.title);
		messageInput = (EditText) findViewById(R.id.input_message);
		titleInput = (EditText) findViewById(R.id.input_title);

		switch (Integer.parseInt(PreferenceHelper.getString(this,
				"account_type"))) {
		case 0:
			titleSpinner.setVisibility(View.GONE);
			iconView.setVisibility(View.GONE);
			findViewById(R.id.container).setVisibility(View.GONE);
			break;
		case 1:
			titleInput.setVisibility(View.GONE);
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home goes straight to super.onBackPressed and reports the item as handled.
			super.onBackPressed();
			handled = true;
			break;
		}
		return handled ? true : super.onOptionsItemSelected(item);
	}

	/**
	 * Opens the full-screen preview at the first photo with whichever list is in use, turning
	 * album images into paths. It uses request 212, so the list the preview returns is handled
	 * like a camera result and becomes selectedPhotoPaths.
	 */
	View.OnClickListener pictureCountClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(RateCenter.this,
					FullScreenPreviewWithDeleteActivity.class);
			// Attach all image array with the intent
			intent.putExtra("current_item", 0);
			if (selectedPhotoPaths.size() >0) {
				intent.putExtra("photos",selectedPhotoPaths);
			} else if (selectedImages.size() > 0) {
				ArrayList<String> photos = new ArrayList<>();
				for (Image image: selectedImages) {
					photos.add(image.path);
				}
				intent.putExtra("photos",photos);
			}
			startActivityForResult(intent, 212);
		}
	};


	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}

/*
 * Feedback screen that shows the installed version name and sends the typed suggestion through an
 * UploadTask. onCreate hides the version row when the package lookup fails. onSendSuggestion does
 * nothing for empty text; otherwise it locks the form and shows the spinner before the upload
 * starts.
 */
package com.soltavan.ExtraItems;

import androidx.appcompat.app.AppCompatActivity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.upload.UploadTask;

import com.soltavan.MainActivity;
import com.soltavan.R;

public class Developers extends AppCompatActivity
{
	public EditText suggestionInput;
	public Button submitButton;
	public SwipeRefreshLayout refreshLayout;

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			getOnBackPressedDispatcher().onBackPressed();
			return true;
		}
		// Items other than Up are not handled here and return false.
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_developers);

		suggestionInput = findViewById(R.id.editText2);
		// The raw input type gives a multi-line box that capitalises sentences.
		suggestionInput.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

		submitButton = findViewById(R.id.button_developer);
		refreshLayout = findViewById(R.id.developer_refresh);

		try
		{
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			TextView versionTextView = findViewById(R.id.developer_version);
			versionTextView.setText(version);
		}
		catch(PackageManager.NameNotFoundException nnfe)
		{
			findViewById(R.id.developer_version).setVisibility(View.GONE);
			findViewById(R.id.developer_version_name).setVisibility(View.GONE);
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	public void onSendSuggestion(View view)
	{
		// Takes a View, as a click handler does; an empty box sends nothing.
		if(!suggestionInput.getText().toString().equals(""))
		{
			// The button and box are disabled before the upload, so a second tap cannot start
			// another send of the same text.
			submitButton.setEnabled(false);
			suggestionInput.setEnabled(false);
			refreshLayout.setRefreshing(true);

			// The sender is the stored mobile number, or "Unknown" when MainActivity.token is
			// empty.
			UploadTask suggestionSender = new UploadTask(suggestionInput.getText().toString(),
					((MainActivity.token.equals(""))) ? "Unknown" : MainActivity.mobileNumber,
					Developers.this);

			suggestionSender.execute();
		}
	}
}

/*
 * Shows one class message whose fields arrive as intent extras, picking the header text and icon
 * by type and the attachment row by file extension. Clicks on that row go to an
 * AttachmentClickListener. FileDownloadTask streams the attachment into a folder on external
 * storage, stores the saved path in the Details table under this message's ID, and then opens it
 * as a PDF or an image. The static localUrl links these steps: it starts from the intent, a
 * download replaces it, and the share action and both viewers read it. The options menu copies the
 * message text or shares it, with the local file attached when one exists.
 */
package com.soltavan.ClassMessages;

import androidx.appcompat.app.AppCompatActivity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.classmessage.AttachmentClickListener;
import app.classmessage.ClassMessageDatabase;

import com.soltavan.ExtraItems.Show_Image;
import com.soltavan.MainActivity;
import com.soltavan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class IndividualMessage extends AppCompatActivity
{
	/**
	 * messageId is the row key for the database update in FileDownloadTask, and it is passed on to
	 * the image viewer.
	 */
	public String messageId;
	public String message;
	public String date;
	public String type;
	public String sender;
	public String fileName;
	public String serverUrl;
	/**
	 * Static, so it outlives this instance and is shared by every IndividualMessage; a finished
	 * download overwrites it.
	 */
	public static String localUrl;

	public SwipeRefreshLayout swipeRefresh;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_individual_class_message);

		messageId = getIntent().getStringExtra("messageId");
		message = getIntent().getStringExtra("message");
		date = getIntent().getStringExtra("date");
		type = getIntent().getStringExtra("type");
		sender = getIntent().getStringExtra("sender");
		fileName = getIntent().getStringExtra("file_name");
		serverUrl = getIntent().getStringExtra("server_url");
		localUrl = getIntent().getStringExtra("local_url");

		swipeRefresh = findViewById(R.id.individual_class_individual_swipe);

		TextView classMessageHeading = findViewById(R.id.class_message_individual_heading);
		ImageView classMessageImage = findViewById(R.id.class_message_individual_sender_image);

		// A type other than these three leaves the heading and sender image as the layout defines
		// them.
		if(type.equals("Message"))
		{
			classMessageHeading.setText(sender);
			classMessageImage.setImageResource(R.drawable.def_pic);
		}
		else if(type.equals("Assignment"))
		{
			findViewById(R.id.class_message_individual_sender_image_dummy).setVisibility(View.VISIBLE);
			classMessageHeading.setText("New Assignment: " + sender);
			classMessageImage.setPadding(12,12,12,12);
			classMessageImage.setImageResource(R.drawable.ic_assignment);
		}
		else if(type.equals("Material"))
		{
			findViewById(R.id.class_message_individual_sender_image_dummy).setVisibility(View.VISIBLE);

			classMessageHeading.setText("New Material: " + sender);
			classMessageImage.setPadding(12,12,12,12);
			classMessageImage.setImageResource(R.drawable.ic_material);
		}

		TextView dateText = findViewById(R.id.class_individual_message_date);
		dateText.setText(date);

		TextView noteText = findViewById(R.id.class_message_individual_text_message);
		noteText.setText(message);

		// The attachment row appears only for these endings or pdf; endsWith is case-sensitive, so
		// for example "scan.JPG" leaves the row hidden.
		if(fileName.endsWith("jpg") || fileName.endsWith("jpeg") ||
			   fileName.endsWith("png") || fileName.endsWith("bmp"))
		{
			findViewById(R.id.individual_class_file_heading).setVisibility(View.VISIBLE);
			ImageView img = findViewById(R.id.individual_class_file_type_image);
			img.setVisibility(View.VISIBLE);
			img.setImageResource(R.drawable.ic_image);

			TextView fileTextView = findViewById(R.id.individual_class_file_name);
			fileTextView.setText(fileName);
		}
		else if(fileName.endsWith("pdf"))
		{
			findViewById(R.id.individual_class_file_heading).setVisibility(View.VISIBLE);
			ImageView img = findViewById(R.id.individual_class_file_type_image);
			img.setVisibility(View.VISIBLE);
			img.setImageResource(R.drawable.ic_picture_as_pdf);

			TextView fileTextView = findViewById(R.id.individual_class_file_name);
			fileTextView.setText(fileName);
		}

		LinearLayout fileLayout = findViewById(R.id.class_message_individual_file_layout);
		fileLayout.setOnClickListener(new AttachmentClickListener(IndividualMessage.this));

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.individual_class_message, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == android.R.id.home)
		{
			getOnBackPressedDispatcher().onBackPressed();
			return true;
		}
		else if(id == R.id.individual_class_menu_copy)
		{
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("Copied Text", message);
			Toast.makeText(getApplicationContext(), "Message Copied", Toast.LENGTH_SHORT).show();
			clipboard.setPrimaryClip(clip);
			return true;
		}
		else if(id == R.id.individual_class_menu_share)
		{
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, message);

			String mime = "text/plain";

			// Any localUrl of five characters or fewer counts as no file, so only the text is
			// shared, as text/plain.
			if(localUrl != null && localUrl.length() > 5)
			{
				// The file goes out as a content URI of the app's FileProvider.
				sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.soltavan", new File(localUrl)));
				// The extension is the text after the last dot, lowercased: "/sd/notes.PDF" gives
				// "pdf" and type application/pdf, "a.jpg" gives image/jpg, and any other extension
				// leaves the type empty.
				String extension = localUrl.substring(localUrl.lastIndexOf(".") + 1).toLowerCase();

				if (extension.equals("jpeg") || extension.equals("png") || extension.equals("jpg") || extension.equals("bmp"))
					mime = "image/" + extension;
				else if (extension.equals("pdf"))
					mime = "application/pdf";
				else
					mime = "";
			}

			sendIntent.setType(mime);
			// Lets the app picked in the chooser read the content URI of the attached file.
			sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(sendIntent,"Share Using"));
		}
		return super.onOptionsItemSelected(item);
	}

	public class FileDownloadTask extends AsyncTask<String, String, String>
	{
		// Created by the attachment click listener
		public FileDownloadTask(AttachmentClickListener listener)
		{
		}

		@Override
		public void onPreExecute()
		{
			// Runs on the main thread before the download; onPostExecute clears the spinner
			// whatever the result.
			swipeRefresh.setRefreshing(true);
		}

		@Override
		public String doInBackground(String... strings)
		{
			try
			{
				// strings[0] is the download URL; any exception from opening, writing or the
				// database update is logged, and the task returns "".
				URL url = new URL(strings[0]);
				InputStream inputstream = url.openStream();

				if(inputstream != null)
				{
					File sdCard = Environment.getExternalStorageDirectory();
					File dir = new File(sdCard.getAbsolutePath() + "/College_Notice/");

					if(!dir.exists())
						dir.mkdir();

					// Files land in College_Notice/Class Message under the external storage root,
					// and mkdir creates each level only when it is absent.
					File subFolder = new File(dir,"/Class Message/");

					if(!subFolder.exists())
						subFolder.mkdir();

					File file = new File(subFolder, fileName);

					// A fileName whose canonical path leaves the subfolder, such as one containing
					// "../", is refused, and the task returns "" without writing anything.
					if(!file.getCanonicalPath().startsWith(subFolder.getCanonicalPath() + File.separator))
					{
						inputstream.close();
						return "";
					}

					OutputStream output = new FileOutputStream(file);

					byte data[] = new byte[1024];
					int count;

					// Copies in 1024-byte chunks until read returns -1 at the end of the stream.
					while ((count = inputstream.read(data)) > 0)
					{
						output.write(data, 0, count);
					}

					// Remember where the attachment was saved
					SQLiteOpenHelper helper = new ClassMessageDatabase(IndividualMessage.this);
					String path = file.getPath();
					SQLiteDatabase writableDatabase = helper.getWritableDatabase();
					ContentValues values = new ContentValues();
					values.put("local_url", path);
					// Only the row whose ID equals messageId gets the new local_url.
					writableDatabase.update("Details", values, "ID = ?", new String[]{messageId});
					helper.close();

					// Set after the copy so that onPostExecute, the share action and openPdf all
					// see the saved file.
					localUrl = file.getPath();

					inputstream.close();
					output.close();

					return "Done";
				}
			}
			catch(Exception e)
			{
				MainActivity.appDatabase.logError("FileDownloadTask " + e.getMessage(), "IndividualMessage");
			}

			return "";
		}

		@Override
		public void onPostExecute(String s)
		{
			swipeRefresh.setRefreshing(false);
			if(s.equals("Done"))
			{
				// Any finished download not ending in pdf is treated as an image and shown by
				// Show_Image.
				if(fileName.endsWith("pdf"))
				{
					openPdf(IndividualMessage.this, localUrl);
				}
				else
				{
					Intent i = new Intent(IndividualMessage.this, Show_Image.class);
					i.putExtra("from_class_name", "IndividualMessage");
					i.putExtra("id", messageId);
					i.putExtra("servre_path", "");
					i.putExtra("local_path", localUrl);
					startActivity(i);
				}
			}
			else
			{
				// doInBackground only ever returns "Done" or "", so every failure shows "No
				// Internet"; its cause is in the error log.
				if(s.equals(""))
					s = "No Internet";

				Toast.makeText(IndividualMessage.this, s, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Static, so a caller with any Context can open a local PDF; the URI uses the same
	 * FileProvider authority as sharing. A failure, such as a path the provider does not cover or
	 * no app that views PDFs, ends in a toast of the exception message.
	 */
	public static void openPdf(Context context, String path)
	{
		try
		{
			File file = new File(path);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.soltavan", file);

			intent.setDataAndType(uri, "application/pdf");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

			context.startActivity(intent);
		}
		catch (Exception e)
		{
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}

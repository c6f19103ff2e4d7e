/*
 * Lists the app database's announcements and lets a long-press menu copy an entry's text, reply to
 * its sender, or share its text and attached file. PDFs are opened through the app's FileProvider
 * with a read grant. The static adapter and messageList let updateMessages rebuild the list from
 * outside the activity, but onCreate must assign messageList first. PdfDownloadTask fetches a PDF
 * in the background and stores its local path in the app database or through NoticeDbHelper,
 * depending on its source. On success it may open the file and refresh the list.
 */
package com.soltavan;

import androidx.appcompat.app.AppCompatActivity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.login.AnnouncementContextMenuListener;
import app.login.AnnouncementItemClickListener;
import app.messaging.MessageAdapter;
import app.messaging.MessageItem;

import com.soltavan.Inbox.individualMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import app.notice.NoticeDbHelper;

public class Announcement extends AppCompatActivity {
	public String[] permissions= new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE};
	/**
	 * Static so that PdfDownloadTask can refresh the list with only a Context; messageList stays
	 * null until onCreate assigns it.
	 */
	public static MessageAdapter adapter;
	public static ListView messageList;
	public MessageItem message;
	/**
	 * onRequestPermissionsResult opens this path once both storage permissions are granted.
	 */
	public String pdfPath;

	public static void openPdf(Context context,String pdfPath){
		try {
			File file=new File(pdfPath);
			Intent intent=new Intent(Intent.ACTION_VIEW);
			// The authority "com.soltavan" must match the FileProvider declared for the app, or
			// no URI is built and the catch shows the error.
			intent.setDataAndType(FileProvider.getUriForFile(context.getApplicationContext(),"com.soltavan",file),"application/pdf");
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			context.startActivity(intent);
		}
		catch (Exception e){
			MainActivity.appDatabase.logError("show "+e.getMessage(),"Announcement01");
			Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item){
		AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int index = item.getItemId();
		// The item id is used as an index into long_select_menu, so menu item ids must equal array
		// positions, and the branch is chosen by the label's exact text.
		String option = getResources().getStringArray(R.array.long_select_menu)[index];
		MessageItem listClicked = (MessageItem) adapter.getItem(info.position);
		if(option.equals("Copy Text")) {
			ClipboardManager copyPaste = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData text = ClipData.newPlainText("Copied Text", listClicked.message);
			Toast.makeText(getApplicationContext(), "Text Copied", Toast.LENGTH_SHORT).show();
			copyPaste.setPrimaryClip(text);
		}
		else if(option.equals("Reply")){
			Intent intent = new Intent(getApplicationContext(),individualMessage.class);
			intent.putExtra("name",listClicked.sender);
			intent.putExtra("number",listClicked.mobile);
			startActivity(intent);
		}
		else if(option.equals("Share File")){

			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, listClicked.message);
			String imagePath=listClicked.localUrl;
			String fileType="";
			// A null path or one shorter than 6 characters is treated as having no attachment, so
			// only the text is shared as text/plain.
			if(imagePath==null || imagePath.length()<6){
				fileType="text/plain";
			}
			else{
				// The file goes out as a content URI of the app's FileProvider.
				shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this,"com.soltavan",new File(imagePath)));
				// Takes the text after the last dot, lowercased; for example "/n/Notice.PDF" gives
				// "pdf" and so application/pdf. Any other extension leaves the type empty.
				String fileExt=imagePath.substring(imagePath.lastIndexOf(".")+1).toLowerCase();
				if(fileExt.equals("jpeg") || fileExt.equals("png") || fileExt.equals("jpg") || fileExt.equals("bmp")){
					fileType="image/"+fileExt;
				}
				else if(fileExt.equals("pdf")){
					fileType="application/pdf";
				}
			}
			shareIntent.setType(fileType);
			// setFlags replaces all flags with the read grant, so the receiving app can read the
			// content URI.
			shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(Intent.createChooser(shareIntent, "Share Using"));
		}
		return true;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_announcement);

		try{
			messageList=findViewById(R.id.message_list_announcment);
			messageList.setOnItemClickListener(new AnnouncementItemClickListener(this));
			messageList.setOnCreateContextMenuListener(new AnnouncementContextMenuListener(this));
			updateMessages(this);
			MainActivity.settingsStore.setValue("12","0");
		}
		catch (Exception e){
			MainActivity.appDatabase.logError("onCreate "+e.getMessage(),"Announcement02");
			Toast.makeText(this,e.getMessage(),Toast.LENGTH_SHORT).show();
		}
		// This sits outside the try, so up navigation is enabled even if list setup failed.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId()==android.R.id.home)
			getOnBackPressedDispatcher().onBackPressed();
		else
			return false;
		return true;
	}

	/**
	 * Rebuilds a fresh adapter from getAnnouncements on each call instead of updating the existing
	 * one.
	 */
	public static void updateMessages(Context context){
		try{
			ArrayList<MessageItem> messageArray = MainActivity.appDatabase.getAnnouncements();
			adapter = new MessageAdapter(context, messageArray,"Announcement");
			messageList.setAdapter(adapter);
		}
		catch (Exception e){
			MainActivity.appDatabase.logError("UpdateMessage "+e.getMessage(),"Announcement01");
			Toast.makeText(context,e.getMessage(),Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Returns false at the first permission that is not granted, and true only when all are
	 * granted.
	 */
	public boolean checkPermissions(){
		for (String permission_i : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission_i) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){
		// Code 11 must match the code used when the permissions were requested; a denial closes
		// the activity.
		if(requestCode==11){
			if(checkPermissions())
				openPdf(this,pdfPath);
			else {
				Toast.makeText(this, "Permission not Granted by the user", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on resume so that changes made while away, such as new local paths, show in the
		// list.
		updateMessages(this);
	}

	/**
	 * Each instance serves one download; source decides where the saved path is recorded and what
	 * onPostExecute does with the result.
	 */
	public static class PdfDownloadTask extends AsyncTask<String,Integer,String> {
		public Context context;
		public String source,savedPath,messageId;
		public boolean openAfterDownload;
		@Override
		public String doInBackground(String[] pdfData){
			// pdfData[0] is the message id and pdfData[1] the PDF URL.
			messageId =pdfData[0];
			String pdfUrl= pdfData[1];
			try{
				URL url=new URL(pdfUrl);
				InputStream input=url.openStream();
				if(input!=null) {
					File pdfDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/College_Notice/");
					if(!pdfDir.exists())
						pdfDir.mkdir();
					File pdfFile=new File(pdfDir,pdfUrl.substring(pdfUrl.lastIndexOf("/")));
					FileOutputStream fos=new FileOutputStream(pdfFile);
					int read;
					// Copies one byte per read call until end of stream.
					while((read=input.read())!=-1)
						fos.write(read);

					input.close();
					fos.close();
					savedPath=pdfFile.getPath();
					// Any other source saves the file but still returns "", as do a failed
					// setLocalPath and any exception. onPostExecute reports every "" as "No
					// Internet".
					if(source.equals("Announcement") || source.equals("MainActivity")) {
						MainActivity.appDatabase.updateLocalUrl(pdfData[0],pdfFile.getPath());
						return "Done";
					}
					else if(source.equals("NoticeClass")){
						if(new NoticeDbHelper(context).setLocalPath(pdfData[0],savedPath))
							return "Done";
						MainActivity.appDatabase.logError("Down_Image2","Announcement01");
					}

				}
			}
			catch (Exception e){
				MainActivity.appDatabase.logError("DownloadPdf "+e.getMessage(),"Announcement01");
			}
			return "";
		}
		@Override
		public void onPostExecute(String s) {
			super.onPostExecute(s);
			// For Announcement the file is opened only if openAfterDownload is set, and the list
			// is refreshed either way. For NoticeClass the file is always opened and marked seen.
			// MainActivity gets no follow-up here.
			if(source.equals("Announcement")) {
				if (s.equals("Done")) {
					if(openAfterDownload)
						openPdf(context, savedPath);
					updateMessages(context);
				} else
					Toast.makeText(context, "No Internet", Toast.LENGTH_SHORT).show();
			}
			if(source.equals("NoticeClass")) {
				if (s.equals("Done")) {
					openPdf(context, savedPath);
					new NoticeDbHelper(context).setSeen(messageId,"true");
				}
				else
					Toast.makeText(context, "No Internet", Toast.LENGTH_SHORT).show();
			}
		}
		public PdfDownloadTask(Context context,String source,boolean openAfterDownload){
			this.context=context;
			this.source=source;
			this.openAfterDownload=openAfterDownload;
			// Only these two sources get a download toast.
			if(source.equals("Announcement") || source.equals("NoticeClass"))
				Toast.makeText(context, "Downloading PDF File", Toast.LENGTH_SHORT).show();
		}
	}
}

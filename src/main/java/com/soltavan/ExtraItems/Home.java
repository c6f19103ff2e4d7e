/*
 * About screen: a ViewFlipper cycles through six drawable images, and a description paragraph is
 * shown with its first 50 characters in bold. Any exception while these are built is logged to the
 * app database, and the Up button is still enabled afterwards.
 */
package com.soltavan.ExtraItems;

import androidx.appcompat.app.AppCompatActivity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.soltavan.MainActivity;
import com.soltavan.R;

public class Home extends AppCompatActivity
{
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		if (id == android.R.id.home)
		{
			getOnBackPressedDispatcher().onBackPressed();
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		try
		{
			ViewFlipper v_flipper = findViewById(R.id.v_flipper);
			// Each drawable becomes the background of its own ImageView, so the flipper gets one
			// child per entry and shows them in this order.
			int[] images = {R.drawable.a, R.drawable.b, R.drawable.c, R.drawable.d, R.drawable.e, R.drawable.f};

			for (int image : images)
			{
				ImageView imageView = new ImageView(Home.this);
				imageView.setBackgroundResource(image);
				v_flipper.addView(imageView);
			}
			v_flipper.startFlipping();

			SpannableString simple = new SpannableString
					("Bhagalpur College of Engineering(B.C.E), Bhagalpur was set up by the Department Of " +
							 "Science and Technology, Government of Bihar in the year 1960 with a view to " +
							 "providing efficient system of technical education in Bihar.Earlier, the " +
							 "affiliation was under Tilkamanjhi Bhagalpur University (TMBU) Bhagalpur, BIHAR" +
							 " which was later passed on to Aryabhatta Knowledge University (AKU), Patna which" +
							 " was established by the government of Bihar, under Bihar Act 24, 2008.");

			// Bold covers characters 0 to 49, since the end index 50 is exclusive;
			// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge unbolded.
			simple.setSpan(new StyleSpan(Typeface.BOLD), 0, 50, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			TextView textView = findViewById(R.id.textView2);
			textView.setText(simple);
		}
		catch (Exception e01)
		{
			// The " 01" suffix marks this block in the error log.
			MainActivity.appDatabase.logError(e01.getMessage() + " 01", "Home");
		}

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}

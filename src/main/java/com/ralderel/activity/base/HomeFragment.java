/*
 * Fills the home screen from MainActivity.data.home_screen: the header, an optional video
 * thumbnail, two tag lines, two pictures, a logo, the background and a personalization line read
 * from shared preferences. onCreateView looks up the references, and onViewCreated then fills the
 * view. If the home data is not loaded yet, MainActivity.loadDataThread(true) is started and the
 * view is left unfilled.
 */
package com.ralderel.activity.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralderel.activity.main.MainActivity;
import com.ralderel.app.base.Util;
import com.ralderel.app.model.HomeScreen;
import com.ralderel.base.R;
import com.squareup.picasso.Picasso;

public class HomeFragment extends Fragment {
	private View view;
	private MainActivity mainActivity;
	private HomeScreen home_screen;
	SharedPreferences mPreferences;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.home_fragment, container, false);
		getReferences();
		return view;
	}
	
	/**
	 * Returns true only when home data is available. It always sets mainActivity and mPreferences,
	 * and the preferences file is named after the app_name string.
	 */
	private boolean getReferences(){
		boolean got = false;
		mainActivity = (MainActivity) getActivity();
		mPreferences = mainActivity.getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
		
		if(MainActivity.data!=null && MainActivity.data.home_screen!=null){
			home_screen = MainActivity.data.home_screen;
			got = true;
		}else{
			mainActivity.loadDataThread(true);
		}
		
		return got;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadData(view);
	}

	private void loadData(View view) {
		// Retries the lookup in case the data arrived after onCreateView; if it is still missing,
		// nothing is drawn.
		if (mainActivity == null || home_screen == null){
			if(!getReferences()){
				return;
			}
		}
		// Without a purchase URL the header shows the purchase text with text_color passed as
		// stored, not decoded; with one, MainActivity builds the home button header from true and
		// no menu item.
		if (home_screen.purchase_url == null || home_screen.purchase_url.length() == 0)
			mainActivity.setHeader(home_screen.purchase_button_text,home_screen.text_color);
		else mainActivity.setButtonHeader(true,null);

		ImageView imageviewTop = (ImageView) view.findViewById(R.id.imageViewTop);
		ImageView imageViewTop1 = (ImageView) view.findViewById(R.id.imageViewTop1);
		// Only a given video_url loads the thumbnail, and only imageViewTop1 opens the video.
		if (home_screen.video_url != null && home_screen.video_url.length() > 0) {
			Picasso.with(getActivity()).load("http://img.youtube.com/vi/" + home_screen.video_url + "/0.jpg").into(imageviewTop);
			
			imageViewTop1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent playIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://www.youtube.com/watch?v="
									+ home_screen.video_url));
					playIntent.putExtra("force_fullscreen", true);
					startActivity(playIntent);
				}
			});
		}

		// Must run after onCreateView, since loadPersonalize reads the view and mPreferences
		// fields it sets.
		loadPersonalize();

		TextView textviewLeftSub = (TextView) view.findViewById(R.id.textViewLeftSub);
		textviewLeftSub.setText(Util.decodeString(home_screen.tag_a));
		TextView textviewRightSub = (TextView) view.findViewById(R.id.textViewRightSub);
		textviewRightSub.setText(Util.decodeString(home_screen.tag_b));
		
		// The tag colour overrides the layout default only when one is given.
		if ( home_screen.tag_color != null && home_screen.tag_color.length() > 0  ) {
			textviewRightSub.setTextColor(Util.decodeColor(home_screen.tag_color));
			textviewLeftSub.setTextColor(Util.decodeColor(home_screen.tag_color));
		}

		ImageView imageview1 = (ImageView) view.findViewById(R.id.imageView1);
		ImageView imageview2 = (ImageView) view.findViewById(R.id.imageView2);
		// Each picture and the logo load asynchronously into their own ImageView; the values are
		// handed to Picasso unchanged.
		Picasso.with(getActivity()).load(home_screen.picture1).into(imageview1);
		Picasso.with(getActivity()).load(home_screen.picture2).into(imageview2);

		ImageView imageviewLogo = (ImageView) view.findViewById(R.id.imageViewLogo);
		Picasso.with(getActivity()).load(home_screen.logo).into(imageviewLogo);
		
		// background_color and background are passed to MainActivity unchanged, as DetailsFragment
		// also does.
		mainActivity.setBackground(home_screen.background_color, home_screen.background);
	}

	/**
	 * Needs view and mPreferences from onCreateView. An empty stored name, which is also the
	 * default when the key is absent, counts as not personalized.
	 */
	public void loadPersonalize() {
		
		String name = mPreferences.getString(
				// the identifier for this piece of data.
				"Personalize",
				// the value to use as the default for this preference.
				"");
		TextView textviewPersonalize = (TextView) view
				.findViewById(R.id.textViewPersonalize);
		if (name.length() > 0) {

			textviewPersonalize.setText("Personalized for " + name);
		} else
			textviewPersonalize
					.setText("Please update Profile to Personalize");
	}
}

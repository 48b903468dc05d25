/*
 * Shows one menu item's detail screen: a header, a media area, two tag lines and a dashboard grid
 * of buttons. The item is kept in a static field, so setDetails must run before onCreateView,
 * because loadData and both adapters dereference it. A later setDetails replaces the item for
 * every instance and refreshes the image pager if one exists. The media area shows a video
 * thumbnail, a picture pager or nothing, and each dashboard tile gets a tap action chosen from its
 * URL, or a flip to its description.
 */
package com.ralderel.activity.base;

import android.content.Context;
import android.content.Intent;
import android.lib.patterns.nav.Dashboard;
import android.net.MailTo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralderel.activity.main.MainActivity;
import com.ralderel.animation.AnimationFactory;
import com.ralderel.app.base.Util;
import com.ralderel.app.model.ItemButton;
import com.ralderel.app.model.MenuItem;
import com.ralderel.base.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class DetailsFragment extends Fragment {
	private View view;
	private MainActivity mainActivity;
	/**
	 * Static, so it is shared by all DetailsFragment instances and survives fragment re-creation;
	 * it stays null until setDetails is first called.
	 */
	private static MenuItem details;
	private ImagePagerAdapter imagePagerAdapter;
	private ViewPager viewPagerImages;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.details_fragment, container, false);
		mainActivity = (MainActivity) getActivity();
		imagePagerAdapter = new ImagePagerAdapter();
		viewPagerImages = (ViewPager) view.findViewById(R.id.viewPagerImages);
		viewPagerImages.setAdapter(imagePagerAdapter);
		
		// Runs after the pager has its adapter, since loadData may call notifyDataSetChanged on it
		// and change its visibility.
		loadData();
		
		Dashboard dashboard = (Dashboard) view.findViewById(R.id.dashboard);
		dashboard.setAdapter(new DashboardAdapter(mainActivity));
		
		dashboard.setVerticalScrollBarEnabled(false);
		dashboard.setVerticalFadingEdgeEnabled(false);
		
		return view;
	}

	public void setDetails(MenuItem itemDetails) {
		details = itemDetails;
		// The adapter is null before the first onCreateView; then only the static field changes,
		// and loadData picks it up later.
		if (imagePagerAdapter != null) imagePagerAdapter.notifyDataSetChanged();
	}

	public void loadData() {
		// Without a purchase URL the header shows the button text as plain text; otherwise
		// MainActivity builds a button header from the item, with false as its first argument
		// where HomeFragment passes true.
		if (details.purchaseButtonURL == null || details.purchaseButtonURL.length() == 0)
			mainActivity.setHeader(details.purchaseButtonText, Util.decodeString(details.text_color));
		else mainActivity.setButtonHeader(false,details);
		
		ImageView imageviewTop = (ImageView) view.findViewById(R.id.imageViewTop);
		ImageView imageViewTop1 = (ImageView) view.findViewById(R.id.imageViewTop1);
		
		// A video key takes priority over pictures: both top images are shown and the pager is
		// hidden. For example, videoKey "abc" loads img.youtube.com/vi/abc/0.jpg, and a tap opens
		// youtube.com/watch?v=abc.
		if ( details.videoKey != null && details.videoKey.length() > 0) {
			imageviewTop.setVisibility(View.VISIBLE);
			imageViewTop1.setVisibility(View.VISIBLE);
			viewPagerImages.setVisibility(View.GONE);

			Picasso.with(getActivity()).load("http://img.youtube.com/vi/" + details.videoKey + "/0.jpg").into(imageviewTop);

			imageviewTop.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Reads details.videoKey at tap time, so a later setDetails changes which
					// video opens.
					Intent playIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + details.videoKey));
					playIntent.putExtra("force_fullscreen", true);
					startActivity(playIntent);
				}
			});
			
			imageViewTop1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent playIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + details.videoKey));
					playIntent.putExtra("force_fullscreen", true);
					startActivity(playIntent);
				}
			});
			
		}else{
			// With no video, a non-empty picture list shows the pager; an empty or null list hides
			// all three media views.
			if ( details.picture != null && details.picture.size() > 0 ) {
				imagePagerAdapter.notifyDataSetChanged();
				viewPagerImages.setVisibility(View.VISIBLE);
				imageviewTop.setVisibility(View.GONE);
				imageViewTop1.setVisibility(View.GONE);
			} else {
				imageviewTop.setVisibility(View.GONE);
				imageViewTop1.setVisibility(View.GONE);
				viewPagerImages.setVisibility(View.GONE);
			}
		}

		TextView textviewLeftSub = (TextView) view.findViewById(R.id.textViewLeftSub);
		textviewLeftSub.setText(Util.decodeString(details.spotAText));
		TextView textviewRightSub = (TextView) view.findViewById(R.id.textViewRightSub);
		textviewRightSub.setText(Util.decodeString(details.spotBText));
		
		// The tag colour is applied only when it is given; otherwise the layout's default colour
		// stays.
		if (details.tag_color != null && details.tag_color.length() > 0) {
			textviewLeftSub.setTextColor(Util.decodeColor(details.tag_color));
			textviewRightSub.setTextColor(Util.decodeColor(details.tag_color));
		}
		
		mainActivity.setBackground(details.background_color, details.background);
	}

	/**
	 * Adapter over details.buttons; item IDs are just the positions.
	 */
	class DashboardAdapter extends BaseAdapter {

		private final Context context;

		public DashboardAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return details.buttons.size();
		}

		@Override
		public Object getItem(int position) {
			return details.buttons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;

			// A new tile is inflated with its holder stored as the view tag; a recycled tile
			// reuses that holder, so one tile may be bound to different buttons over time.
			if (convertView == null){
				view = LayoutInflater.from(context).inflate(R.layout.dashboard_item, null);
				holder = new ViewHolder((ImageView) view.findViewById(R.id.icon), (TextView) view.findViewById(R.id.label));
				
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			final ViewHolder itemHolder = holder;
			final ItemButton item = details.buttons.get(position);

			// Once the icon loads, the label is pinned to the bottom of the tile; on error the
			// layout is left as it is.
			Picasso.with(getActivity()).load(item.icon).into(holder.icon, new Callback() {
				@Override
				public void onSuccess() {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) itemHolder.label.getLayoutParams();
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					itemHolder.label.setLayoutParams(params);
				}

				@Override
				public void onError() {
				}
			});
			
			view.setBackgroundColor(Util.decodeColor(item.color));
			
			holder.label.setText(Util.decodeString(item.buttonTitle));
			holder.label.setTextColor(Util.decodeColor(item.text_color));

			// A non-empty URL decides the tap action. A decoded URL starting with "mailto" sends
			// mail to its recipient. Otherwise the stored item.url, not the decoded one, is tested
			// for "youtube" and opened as a video, and any other URL opens as a page titled with
			// the button title.
			if ( item.url != null && item.url.length() > 0  ) {
				final String decodedUrl = Util.decodeString(item.url); 
				if (decodedUrl.startsWith("mailto")) {
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// A malformed mailto URL only prints a message, and no mail is
								// sent.
								MailTo emailUri = MailTo.parse(decodedUrl);
								String email = emailUri.getTo();
								mainActivity.sendEmail(email);
							} 
							catch (ParseException e) {
								System.out.println("Invalid mailto: URL.");
							}
						}
					});

				} else {
					if (item.url.contains("youtube")) {
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mainActivity.openVideo(item.url);
							}
						});
					} else {
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mainActivity.openUrl(item.url,item.buttonTitle);
							}
						});
					}
				}
				
			} else {
				// A recycled tile drops the link of the item it showed before.
				view.setOnClickListener(null);
				// Tiles without a URL but with a description get a back side: tapping the icon
				// moves the flipper forward and the back button moves it back, each with the
				// LEFT_RIGHT flip transition.
				if ( item.description != null && item.description.length() > 0  ) {
					TextView textView = (TextView) view.findViewById(R.id.textViewDescription);
					textView.setText(Util.decodeString(item.description));
					final View itemView = view;
					// Flip the tile over to show its description side
				    holder.icon.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ViewFlipper viewFlipper =
								     (ViewFlipper) itemView.findViewById(R.id.viewFlipper);
								 viewFlipper.showNext();
								 AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT);
								 viewFlipper.showNext();
						}
					});
				    
				    ImageButton imageButton = (ImageButton) view.findViewById(R.id.buttonBack);
				    imageButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ViewFlipper viewFlipper =
								     (ViewFlipper) itemView.findViewById(R.id.viewFlipper);
								 viewFlipper.showPrevious();
								 AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT);
								 viewFlipper.showPrevious();
						}
					});
				}
			}

			return view;
		}

		/**
		 * Caches the icon and label views so that recycled tiles skip findViewById.
		 */
		private final class ViewHolder {
			public ViewHolder(ImageView icon, TextView label) {
				this.icon = icon;
				this.label = label;
			}

			public TextView label;
			public ImageView icon;
		}
	}
	
	/**
	 * Pages over details.picture with one ImageView per picture; the ImageView itself is the page
	 * key, which isViewFromObject compares by identity.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

	    @Override
	    public int getCount() {
	        // Reads the current static item on each call, so notifyDataSetChanged after setDetails
	        // resizes the pager.
	        return details.picture.size();
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == object;
	    }

	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {
	        ImageView imageView = new ImageView(mainActivity);
	        
	        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

	        Picasso.with(mainActivity).load(details.picture.get(position)).into(imageView);

	        // The pager expects instantiateItem to add the page to the container, and destroyItem
	        // removes that same view.
	        container.addView(imageView);
	        return imageView;
	    }

	    @Override
	    public void destroyItem(View container, int position, Object object) {
	        ((ViewPager) container).removeView((View) object);
	    }

	}
}

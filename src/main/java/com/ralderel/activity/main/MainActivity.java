/*
 * Loads the app's content, builds a profile form in the right drawer and an expandable menu in the
 * left drawer, and swaps a home or details fragment into the content area while recording the
 * screens visited. onCreate wires the views and listeners, then loadDataThread reads stored
 * AppData on a worker thread and posts the form, menu and home building back to the UI thread.
 * Pressing update saves the form to shared preferences and, given a keycode, calls fetchData,
 * whose parse callback replaces the static data and rebuilds form, menu and home. navHistory
 * drives back navigation and, with data, is carried through saved instance state. Subclasses steer
 * auto mode through four overridable hooks.
 */
package com.ralderel.activity.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.MailTo;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.ralderel.activity.base.DetailsFragment;
import com.ralderel.activity.base.HomeFragment;
import com.ralderel.activity.base.NavHistory;
import com.ralderel.activity.base.WebviewActivity;
import com.ralderel.app.base.API;
import com.ralderel.app.base.ConnectionDetector;
import com.ralderel.app.base.InternalStorage;
import com.ralderel.app.base.LinearLayoutImage;
import com.ralderel.app.base.Util;
import com.ralderel.app.model.AppData;
import com.ralderel.app.model.FormField;
import com.ralderel.app.model.Menu;
import com.ralderel.app.model.MenuItem;
import com.ralderel.base.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.louislam.android.L;

public class MainActivity extends FragmentActivity {

	/**
	 * Kept as a field so the delayed task in loadDataThread can press it programmatically.
	 */
	private Button buttonUpdate;
	/**
	 * Index 0 is always the keycode row added by createFormFields, followed by the server's
	 * fields; row i is found later through the view tags 99 + i and 199 + i.
	 */
	public ArrayList<FormField> form_fields;
	/**
	 * Rows read their values from mPreferences keyed by the label text, the same keys
	 * updateProfile writes, so a rebuilt form shows what was last saved.
	 */
	private BaseAdapter formFieldAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null) {
				convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_form_field, null);
			}

			FormField item = form_fields.get(position);
			TextView textViewName = (TextView) convertView.findViewById(R.id.textViewTilte);
			// A plus sign in the field text becomes a line break, so "First+Name" shows on two
			// lines, and the preference key, taken from the label, then contains that line break
			// too.
			String title = item.field_text.replace("+", "\n");
			textViewName.setText(title);
			
			// Tags let updateProfile and loadProfile find the label and field of each row
			textViewName.setTag(199 + position);
			EditText editTextField = (EditText) convertView.findViewById(R.id.editTextField);
			editTextField.setTag(99 + position);

			// Row 0's label is replaced by getATitle(), so the keycode is saved under that title,
			// which is the key updateProfile reads first.
			if(position == 0) {
				textViewName.setText(getATitle());
			}

			// Auto subclasses prefill the keycode and may lock the field. Any other row, which may
			// reuse another row's view, shows the value stored under its label and is unlocked.
			if(isAuto() && position == 0) {
				editTextField.setText(getKeyCode());
				editTextField.setEnabled(isKeyCodeEditable());
			}
			else {
				// The value is looked up by the label just set, so two fields with identical
				// labels share one stored value.
				editTextField.setText(mPreferences.getString(textViewName.getText().toString(), ""));
				editTextField.setEnabled(true);
			}

			return convertView;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return form_fields.get(position);
		}

		@Override
		public int getCount() {
			return form_fields.size();
		}
	};

	public ArrayList<Menu> menu;
	/**
	 * Groups are the entries of menu and children are each entry's item list; it reads the menu
	 * field, so createMenu must assign it before the list is shown.
	 */
	private BaseExpandableListAdapter menuAdapter = new BaseExpandableListAdapter() {

		// Observers are not kept, so notifyDataSetChanged reaches no list; the list picks up a new
		// menu only when setAdapter is called again.
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {}

		@Override
		public void onGroupExpanded(int groupPosition) {}

		@Override
		public void onGroupCollapsed(int groupPosition) {}

		@Override
		public boolean isEmpty() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			LinearLayout layout;
			if (convertView == null) {
				String inflater = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater vi;
				vi = (LayoutInflater) parent.getContext().getSystemService(inflater);
				layout = (LinearLayout) vi.inflate(R.layout.header_item, null);
			} else {
				layout = (LinearLayout) convertView;
			}

			// Group headers take their text and background colours from the menu entry, while
			// child rows below pass null for both colours.
			String title = Util.decodeString(menu.get(groupPosition).menuTitle);
			TextView txtItem = (TextView) layout.findViewById(R.id.textItem); 
			txtItem.setText(title);

			Util.setTextColor((TextView) layout.findViewById(R.id.textItem), menu.get(groupPosition).text_color);
			Util.setViewColor(layout, menu.get(groupPosition).color);

			return layout;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public int getGroupCount() {
			return menu.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public long getCombinedGroupId(long groupId) {
			return 0;
		}

		@Override
		public long getCombinedChildId(long groupId, long childId) {
			return 0;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return menu.get(groupPosition).item.size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			LinearLayout layout;
			if (convertView == null) {
				String inflater = Context.LAYOUT_INFLATER_SERVICE;
				LayoutInflater vi;
				vi = (LayoutInflater) parent.getContext().getSystemService(inflater);
				layout = (LinearLayout) vi.inflate(R.layout.list_item, null);
			} else {
				layout = (LinearLayout) convertView;
			}

			String title = Util.decodeString(menu.get(groupPosition).item.get(childPosition).itemTitle);
			TextView txtItem = (TextView) layout.findViewById(R.id.textItem); 
			txtItem.setText(title);

			Util.setTextColor((TextView) layout.findViewById(R.id.textItem), null);
			Util.setViewColor(layout, null);

			return layout;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the MenuItem itself, which the child click listener casts and opens.
			return menu.get(groupPosition).item.get(childPosition);
		}
	};

	/**
	 * Set by loadProfile once a non-empty keycode is shown and cleared by updateProfile, so the
	 * right drawer refills from preferences after each update.
	 */
	private boolean isProfileLoaded;
	private ExpandableListView expandListView;
	private LinearLayoutImage scrollArea;
	private TextView txtViewHeader;
	private Button buttonHeader;

	String recentKw = "";
	/**
	 * Static, so it outlives a re-created activity in the same process; checkSavedInstance
	 * restores it from the bundle only when it is still null.
	 */
	public static AppData data;
	/**
	 * Ordered screens visited, with the current screen last.
	 */
	public ArrayList<NavHistory> navHistory;
	/**
	 * Opened with the app name, the same file updateProfile and loadProfile open again locally.
	 */
	SharedPreferences mPreferences;

	private DrawerLayout drawerLayout;
	private HomeFragment home;
	private DetailsFragment detailsFragment;
	private ListView listViewFormField;

	private Point screenSize;
	protected ProgressDialog progressDialog;
	EasyTracker easyTracker;

	/**
	 * Overridable hooks: the defaults give a manual form with an editable keycode, while an auto
	 * subclass prefills the keycode and lets loadDataThread submit it.
	 */
	protected boolean isAuto() {
		return false;
	}
	protected String getKeyCode() {
		return "";
	}
	protected String getATitle() {
		return "";
	}
	protected boolean isKeyCodeEditable() {
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Runs before any view work so a restored navHistory and data are in place when
		// loadDataThread checks them.
		checkSavedInstance(savedInstanceState);

		Display display = getWindowManager().getDefaultDisplay();
		screenSize = new Point();
		display.getSize(screenSize);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		Button buttonMenu = (Button) findViewById(R.id.buttonMenu);
		Button buttonProfile = (Button) findViewById(R.id.buttonProfile);
		listViewFormField = (ListView) findViewById(R.id.listViewFormField);
		expandListView = (ExpandableListView) findViewById(R.id.expandListView);

		scrollArea = (LinearLayoutImage) findViewById(R.id.scroll);
		txtViewHeader = (TextView) findViewById(R.id.txtViewHeader);
		buttonHeader = (Button) findViewById(R.id.buttonHeader);

		isProfileLoaded = false;

		// Locked closed so swiping cannot open a drawer; the buttons open them in code,
		// onDrawerOpened unlocks so the user can swipe one shut, and onDrawerClosed locks again.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mPreferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
		drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int newState) {}

			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {}

			@Override
			public void onDrawerOpened(View drawerView) {
				// Only the right, profile drawer refills the form on opening.
				if(drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
					loadProfile();
				}
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				if(getCurrentFocus() != null) {
					InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); 
				}
				// The home fragment may have been replaced by a details fragment, so it is
				// refreshed only while attached.
				if(home != null && home.isAdded()) {
					home.loadPersonalize();
				}
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
		});
		buttonMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
					drawerLayout.closeDrawers();
				} else {
					// Closing first makes sure the right drawer is shut before the left one opens,
					// so only one is ever shown.
					drawerLayout.closeDrawers();
					drawerLayout.openDrawer(Gravity.LEFT);
				}
			}
		});
		buttonProfile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
					drawerLayout.closeDrawers();
				} else {
					drawerLayout.closeDrawers();
					drawerLayout.openDrawer(Gravity.RIGHT);
				}
			}
		});
		Button buttonHome = (Button) findViewById(R.id.buttonHome);
		buttonHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				drawerLayout.closeDrawers();
				createHome(false, true);
				easyTracker.send(MapBuilder.createEvent("UI", "welcomeClicked", "From Left Side", null).build());
			}
		});
		buttonUpdate = (Button) findViewById(R.id.buttonUpdate);
		buttonUpdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				drawerLayout.closeDrawers();
				updateProfile();
			}
		});

		expandListView.setOnGroupClickListener(new OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return false;
			}
		});
		expandListView.setOnGroupExpandListener(new OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {}
		});
		expandListView.setOnGroupCollapseListener(new OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {}
		});
		expandListView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
				MenuItem details = (MenuItem) menuAdapter.getChild(groupPosition, childPosition);
				easyTracker.send(MapBuilder.createEvent("UI", "itemClicked", Util.decodeString(details.itemTitle), null).build());
				openMenu(details, true);
				return true;
			}
		});

		expandListView.setGroupIndicator(null);

		// With false, a restored non-empty history makes this load change no screen; only an empty
		// history shows home.
		loadDataThread(false);


		final ImageView homeOverlay = (ImageView) findViewById(R.id.imageViewOverlayHome);
		homeOverlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				homeOverlay.setImageBitmap(null);
				homeOverlay.setVisibility(View.GONE);
				Editor editor = mPreferences.edit();
				editor.putBoolean("home_overlay", true);
				editor.commit();
				drawerLayout.openDrawer(Gravity.RIGHT);
			}
		});
		// The flag is written when the overlay is tapped, so the overlay shows until the first tap
		// and then stays hidden.
		boolean showOverlay = mPreferences.getBoolean("home_overlay", false);
		if(!showOverlay) {
			homeOverlay.setImageResource(R.drawable.overlay_home);
			homeOverlay.setVisibility(View.VISIBLE);
		}
		else {
			homeOverlay.setImageBitmap(null);
			homeOverlay.setVisibility(View.GONE);
		}
	}

	/**
	 * All view work is posted with runOnUiThread because the storage read runs on this new thread.
	 * With no stored data only the form is built; with stored data form and menu are built, then
	 * home is shown if the history is empty or, when reloading, the last screen is reopened.
	 */
	public void loadDataThread(final boolean reloading) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				data = (AppData) InternalStorage.readObject(MainActivity.this, "data");
				if(data == null) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							createFormFields(); 
						}
					});
					// Auto mode with no stored data opens the profile drawer, then after 1000 ms
					// the timer cancels itself and presses update on the UI thread, submitting the
					// prefilled keycode.
					if(isAuto()) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								drawerLayout.openDrawer(Gravity.RIGHT);
							}
						});
						final Timer timer = new Timer();
						TimerTask timerTask = new TimerTask() {
							@Override
							public void run() {
								timer.cancel();
								MainActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										buttonUpdate.performClick();
									}
								});
							}
						};
						timer.schedule(timerTask, 1000);
					}
				}
				else {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							createFormFields();
							createMenu();
							
							if(navHistory == null || navHistory.size() == 0) {
								createHome(false, true);
							}
							else if(reloading) {
								reloadLastScreen();
							}
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void onResume() {
		// Click handlers send events through easyTracker, so they rely on onResume having assigned
		// it.
		easyTracker = EasyTracker.getInstance(this);
		super.onResume();
	}

	/**
	 * Walks the visible rows by their tags and saves each value under its label; row 0 supplies
	 * the keycode and row 1 is also saved as "Personalize". A non-empty keycode triggers
	 * fetchData, while an empty one only shows a fresh home with history reset to [home].
	 */
	private void updateProfile() {
		SharedPreferences mPreferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
		Editor editor = mPreferences.edit();
		// Row 0 is labelled getATitle(); if it has scrolled out of view, its stored keycode is
		// fetched.
		String kw = mPreferences.getString(getATitle(), "");
		for(int i = 0; i < form_fields.size(); i++) {
			EditText editTextField = (EditText) listViewFormField.findViewWithTag(99 + i);
			TextView formLabel = (TextView) listViewFormField.findViewWithTag(199 + i);
			// A row scrolled out of the list has no view, and its stored value stays as it is.
			if(editTextField == null) {
				continue;
			}
			if(i == 0) {
				// Holds the keycode stored before this update overwrites it.
				recentKw = mPreferences.getString(formLabel.getText().toString(), "");
				kw = editTextField.getText().toString();
				easyTracker.send(MapBuilder.createEvent("UI", "updateClicked", kw, null).build());
			}
			if(i == 1) {
				editor.putString("Personalize", editTextField.getText().toString());
			}
			editor.putString(formLabel.getText().toString(), editTextField.getText().toString());
		}
		editor.commit();
		if(kw.length() > 0) {
			fetchData(kw);
		}
		else {
			createHome(true, true);
		}
		// Cleared so the next opening of the profile drawer reloads the saved values.
		isProfileLoaded = false;
	}
	/**
	 * Runs only until a non-empty keycode has been shown, so the user's unsaved edits survive
	 * reopening the drawer after that.
	 */
	private void loadProfile() {
		if(!isProfileLoaded) {
			SharedPreferences mPreferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
			String kw = "";
			for(int i = 0; i < form_fields.size(); i++) {
				EditText editTextField = (EditText) listViewFormField.findViewWithTag(99 + i);
				TextView formLabel = (TextView) listViewFormField.findViewWithTag(199 + i);
				if(editTextField == null) {
					continue;
				}
				// With nothing stored yet, the keycode row keeps its text, such as the keycode that an
				// auto subclass prefills.
				String text = mPreferences.getString(formLabel.getText().toString(), i == 0 ? editTextField.getText().toString() : "");
				editTextField.setText(text);
				if(i == 0) {
					kw = editTextField.getText().toString();
				}
			}
			if(kw.length() > 0) {
				isProfileLoaded = true;
			}
		}
	}

	/**
	 * The API subclass supplies callbacks: doOnStart shows a progress dialog, doOnFailed dismisses
	 * it and reports a wrong keycode, and doOnParseDataCompleted installs the new data. The
	 * request is sent only after the connectivity check passes.
	 */
	private void fetchData(String kw) {
		API client = new API(MainActivity.this) {
			@Override
			protected void doOnStart() {
				progressDialog = L.progressDialog(MainActivity.this, "Loading");
			}

			@Override
			protected void doOnFailed() {
				progressDialog.dismiss();
				L.alert(MainActivity.this, "Keycode incorrect", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
			}

			@Override
			protected void doOnSuccess() {
			}

			@Override
			protected void doOnParseDataCompleted(AppData appdata) {
				// Replaces the shared data first, since createFormFields and createMenu read it,
				// then shows a new home with history reset.
				data = appdata;
				createFormFields();
				createMenu();
				createHome(true, true);

				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		};
		ConnectionDetector connectionDetector = new ConnectionDetector(getApplicationContext());
		if(!connectionDetector.isConnectingToInternet()) {
			L.alert(this, "Please connect to working Internet connection", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Without a connection, confirming the alert ends the whole process.
					System.exit(0);
				}
			});
		}
		else {
			client.getData(kw, "123456");
		}
	}

	/**
	 * Rebuilds the row list from scratch on every call and sets the adapter again so the list
	 * shows the new rows.
	 */
	private void createFormFields() {
		form_fields = new ArrayList<FormField>();
		// Always add keycode as first fields to form_fields
		FormField keycodeFormField = new FormField();
		keycodeFormField.field_text = "Keycode";
		keycodeFormField.keycode_id = "keycode";
		form_fields.add(keycodeFormField);

		// The form overlay is checked each time the form is built, and shows until its first tap
		// writes "right_overlay".
		checkOverlayFormFields();

		if(data != null && data.form_fields != null && data.form_fields.size() > 0) {
			form_fields.addAll(data.form_fields);
		}
		listViewFormField.setAdapter(formFieldAdapter);
		formFieldAdapter.notifyDataSetChanged();
	}

	private void checkOverlayFormFields() {
		final ImageView formFieldOverlay = (ImageView) findViewById(R.id.imageViewOverlayRight);
		formFieldOverlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				formFieldOverlay.setImageBitmap(null);
				formFieldOverlay.setVisibility(View.GONE);
				Editor editor = mPreferences.edit();
				editor.putBoolean("right_overlay", true);
				editor.commit();
			}
		});
		boolean showOverlay = mPreferences.getBoolean("right_overlay", false);
		if(!showOverlay) {
			formFieldOverlay.setImageResource(R.drawable.form_overlay);
			formFieldOverlay.setVisibility(View.VISIBLE);
		}
		else {
			formFieldOverlay.setImageBitmap(null);
			formFieldOverlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Requires data to be non-null; callers reach it only after data is loaded or fetched.
	 * setAdapter after the notify is what makes the list show the new menu.
	 */
	private void createMenu() {
		menu = data.menu;
		menuAdapter.notifyDataSetChanged();
		expandListView.setAdapter(menuAdapter);
	}

	/**
	 * reset forces a new HomeFragment rather than reusing the old one. commitAllowingStateLoss
	 * lets this run from load and network callbacks even after state has been saved. needRecord
	 * resets the history to a single home entry.
	 */
	public void createHome(boolean reset, boolean needRecord) {
		if (home == null || reset) {
			home = new HomeFragment();
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, home);
		transaction.commitAllowingStateLoss();
		if(needRecord)
			resetNavHistory();
	}

	/**
	 * A colour and an image URL are both applied when both are given; white is used only when
	 * neither is. Color.parseColor throws IllegalArgumentException for a colour string it cannot
	 * parse.
	 */
	public void setBackground(String bgColor, String url) {
		boolean bg = false;
		if (bgColor != null && bgColor.length() > 0) {
			scrollArea.setBackgroundColor(Color.parseColor(bgColor));
			bg = true;
		}
		if (url != null && url.length() > 0) {
			// The image is resized to the full screen size measured in onCreate before being
			// centre-cropped.
			Picasso.with(this).load(url).centerCrop().resize(screenSize.x, screenSize.y).into(scrollArea);
			bg = true;
		}
		if(!bg) {
			scrollArea.setBackgroundColor(Color.WHITE);
		}
	}

	/**
	 * Always builds a new DetailsFragment for the item; needRecord is false when replaying
	 * history, so back and reload do not record the screen again.
	 */
	public void openMenu(MenuItem details, boolean needRecord) {
		drawerLayout.closeDrawers();
		detailsFragment = new DetailsFragment();
		detailsFragment.setDetails(details);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, detailsFragment);
		transaction.commit();
		if(needRecord)
			addNavHistory(NavHistory.TYPE_MENU, details);
	}

	/**
	 * Shows plain header text in place of the purchase button.
	 */
	public void setHeader(String title, String color) {
		buttonHeader.setVisibility(View.GONE);
		txtViewHeader.setVisibility(View.VISIBLE);
		txtViewHeader.setText(Util.decodeString(title));
		Util.setTextColor(txtViewHeader, color);
	}

	/**
	 * Takes the purchase text, URL and colours from data.home_screen on the home screen or from
	 * the given item otherwise, so details may be null only when isHomeScreen is true.
	 */
	public void setButtonHeader(boolean isHomeScreen, MenuItem details) {
		final String purchaseText, purchaseUrl;
		int color, textColor;
		if (isHomeScreen) {
			purchaseText = Util.decodeString(data.home_screen.purchase_button_text);
			purchaseUrl = Util.decodeString(data.home_screen.purchase_url);
			color = Util.decodeColor(data.home_screen.color);
			textColor = Util.decodeColor(data.home_screen.text_color);
		} else {
			purchaseText = Util.decodeString(details.purchaseButtonText);
			purchaseUrl = Util.decodeString(details.purchaseButtonURL);
			color = Util.decodeColor(details.color);
			textColor = Util.decodeColor(details.text_color);
		}
		txtViewHeader.setVisibility(View.GONE);
		buttonHeader.setVisibility(View.VISIBLE);
		buttonHeader.setText(purchaseText);
		buttonHeader.setTextColor(textColor);
		
		
		GradientDrawable gdDefault = new GradientDrawable();
		gdDefault.setColor(color);
		gdDefault.setCornerRadius(7);
		gdDefault.setStroke(2, 0x2);
		buttonHeader.setBackground(gdDefault);
		
		// A mailto URL opens a send intent addressed to its recipient; any other URL is tracked
		// and opened by openUrl.
		if(purchaseUrl.startsWith("mailto:")) {
			buttonHeader.setOnClickListener(new OnClickListener() {
			    
			    public void onClick(View v) {

					try{
						MailTo emailUri = MailTo.parse(purchaseUrl);
						String email = emailUri.getTo();
						sendEmail(email);
					}
					catch (ParseException e){
						System.out.println("Invalid mailto: URL.");
					}

			    }   
			});
		}
		else {
			buttonHeader.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					easyTracker.send(MapBuilder.createEvent("UI", "titlePress", purchaseText, null).build());
					openUrl(purchaseUrl, purchaseText);
				}   
			});
		}
	}

	/**
	 * On API levels above 18, a decoded URL containing "formstack" opens in an external viewer;
	 * every other URL opens in WebviewActivity with the URL and title passed as extras.
	 */
	public void openUrl(String url, String title) {

		Intent intent = new Intent(this, WebviewActivity.class);
		String decodedUrl = Util.decodeString(url);
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && decodedUrl.contains("formstack")) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(decodedUrl));
		}
		else {
			intent.putExtra("url", decodedUrl);
			intent.putExtra("title", Util.decodeString(title));
		}
		startActivity(intent);
	}

	public void openVideo(String url) {
		// force_fullscreen is passed as an extra to whichever app handles the view intent.
		Intent playIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Util.decodeString(url)));
		playIntent.putExtra("force_fullscreen", true);
		startActivity(playIntent);
	}

	/**
	 * Sends a plain-text ACTION_SEND intent with the address in EXTRA_EMAIL; an exception from
	 * startActivity, such as no matching app, is only printed.
	 */
	public void sendEmail(String email) {
		try{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			intent.setType("text/plain").putExtra(Intent.EXTRA_EMAIL, new String[] { email });
			startActivity(intent);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	private void resetNavHistory() {
		if(navHistory == null) {
			navHistory = new ArrayList<NavHistory>();
		}
		navHistory.clear();
		// After a reset the history holds exactly one home entry.
		navHistory.add(new NavHistory(NavHistory.TYPE_HOME, null));
	}

	private void addNavHistory(int type, MenuItem item) {
		if(navHistory == null) {
			navHistory = new ArrayList<NavHistory>();
		}
		for(NavHistory nh: navHistory) {
			if(nh.getType() == type) {
				// A home entry matches any earlier home entry, while a menu entry matches only an equal
				// menu item, so item must be non-null for a menu. Each screen is kept once with
				// the latest visit at the end: [home, A, B] plus A gives [home, B, A].
				if(type != NavHistory.TYPE_MENU || item.equals(nh.getMenuItem())) {
					// Breaking right after the removal ends the for-each loop before its iterator
					// would throw ConcurrentModificationException.
					navHistory.remove(nh);
					break;
				}
			}
		}
		navHistory.add(new NavHistory(type, item));
	}

	/**
	 * Removes the last entry and reopens it without recording, so [home, A] shows A and leaves
	 * [home].
	 */
	public void reloadLastScreen() {
		if(navHistory != null && navHistory.size() > 0) {
			int index = navHistory.size() - 1;
			NavHistory item = navHistory.get(index);
			navHistory.remove(index);
			int type = item.getType();
			switch (type) {
			case NavHistory.TYPE_HOME:
				createHome(false, false);
				break;
			case NavHistory.TYPE_MENU:
				openMenu(item.getMenuItem(), false);
				break;
			}
		}
	}

	/**
	 * With both drawers closed and more than one entry, drops the current screen and reopens the
	 * one before without recording: [home, A, B] shows A and leaves [home, A]. With one entry or
	 * none the default back action runs; with a drawer open, back only closes it.
	 */
	@Override
	public void onBackPressed() {
		if(!drawerLayout.isDrawerOpen(Gravity.LEFT) && !drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			if(navHistory != null && navHistory.size() > 1) {
				int index = navHistory.size() - 2;
				NavHistory item = navHistory.get(index);
				navHistory.remove(index + 1);
				int type = item.getType();
				switch (type) {
				case NavHistory.TYPE_HOME:
					createHome(false, false);
					break;
				case NavHistory.TYPE_MENU:
					openMenu(item.getMenuItem(), false);
					break;
				}
			}
			else {
				super.onBackPressed();
			}
		}
		else {
			drawerLayout.closeDrawers();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// putSerializable requires the history entries and AppData to be serializable.
		outState.putSerializable("navHistory", navHistory);
		outState.putSerializable("data", data);

		// call superclass to save any view hierarchy
		super.onSaveInstanceState(outState);
	}

	@SuppressWarnings("unchecked")
	private void checkSavedInstance(Bundle instance) {
		if(instance != null && !instance.isEmpty()) {
			navHistory = (ArrayList<NavHistory>) instance.getSerializable("navHistory");
			if(data == null) {
				data = (AppData) instance.getSerializable("data");
			}
		}
	}
}

package net.quaritor.mobicontrol.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quaritor.deployment.ConnectionSettings;
import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.admin.AdminModeDirector;
import net.quaritor.mobicontrol.admin.DeviceAdministrationManager;
import net.quaritor.mobicontrol.appcatalog.AppCatalogStorage;
import net.quaritor.mobicontrol.util.Assert;
import net.quaritor.mobicontrol.util.functional.function.Transformer;
import net.quaritor.mobicontrol.contentmgmt.ContentManagementStorage;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.lockdown.LockdownSession;
import net.quaritor.mobicontrol.messagebus.Message2;
import net.quaritor.mobicontrol.messagebus.MessageBus;
import net.quaritor.mobicontrol.messagebus.MessageDeliveryException;
import net.quaritor.mobicontrol.messagebus.MessageListener;
import net.quaritor.mobicontrol.pendingaction.PendingActionManager;
import net.quaritor.mobicontrol.resources2.DrawableIds;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.tnc.TcStore;
import net.quaritor.mobicontrol.ui.appcatalog.AppCatalogFragment;
import net.quaritor.mobicontrol.ui.contentmanagement.BackKeyOverrideHandler;
import net.quaritor.mobicontrol.ui.contentmanagement.ContentLibraryFragment;
import net.quaritor.mobicontrol.ui.deviceconfiguration.DeviceConfigurationFragment;
import net.quaritor.mobicontrol.ui.views.BadgedEntryItem;
import net.quaritor.mobicontrol.ui.views.ClickableItem;
import net.quaritor.mobicontrol.ui.views.EntryItem;
import net.quaritor.mobicontrol.ui.views.MenuListViewAdapter;
import net.quaritor.mobicontrol.ui.views.MenuUtils;
import net.quaritor.mobicontrol.ui.views.SlidingMenuView;
import net.quaritor.mobicontrol.ui.widget.PopupMenu;
import net.quaritor.ssl.TrustDialogManager;

public class Main extends FragmentActivity
{
	public static final String APP_STARTING = "app_starting";

	private static final String FIRST_RUN = "FirstRun";
	private static final String MAIN_PREFERENCES = "Main";

	private String currentTitle;
	public static final String CURRENT_FRAG = "CurrentFrag";
	private static final int DISPLAY_LIMIT = 999;
	private static final String MAX_VALUE = Integer.toString(DISPLAY_LIMIT) + "+";

	private View menuView;
	private View contentView;
	TextView redBadge;
	private static final String MENU_STATE = "MENU_STATE";

	SlidingMenuView scrollView;
	List<EntryItem> menuItems;
	Main.ClickListenerForScrolling onClickListener;

	GestureDetector gestureDetector;

	private ImageView btnSlide;

	@Inject
	private MessageBus messageBus;

	@Inject
	Logger logger;

	@Inject
	private LockdownSession lockdownProcessor;

	@Inject
	private PendingActionManager pendingActionManager;

	@Inject
	DeviceAdministrationManager deviceAdministrationManager;

	@Inject
	AdminModeDirector adminModeDirector;

	@Inject
	private FontManager fontManager;

	@Inject
	private TcStore tcStorage;

	@Inject
	private TrustDialogManager userTrustManager;

	@Inject
	private ConnectionSettings connectionSettings;

	@Inject
	private ContentManagementStorage contentLibraryStorage;

	@Inject
	private AppCatalogStorage appCatalogStorage;

	private PopupMenu popupMenu;
	private FragmentManager fm;
	private EntryItem deviceDetailsEntryItem;
	private TitleBarManager titleBarManager;

	private FragmentTransaction getFragmentTransaction() {
		return fm.beginTransaction();
	}

	@Override
	protected void onResume() {
		super.onResume();
		userTrustManager.setActivity(this);

		tcStorage.setMainVisible(true);

		// On the very first run the menu is opened once, so the user sees the navigation; the flag
		// is cleared before opening so this never repeats.
		if (isFirstRun()) {
			setFirstRun();
			if(!scrollView.isMenuShown()) {
				scrollView.toggleMenu();
			}
		}
		// Checked on resume as well as in onCreate and onNewIntent, so a restrictive pending
		// action raised while the activity was in the background still brings up its screen.
		startPendingActionsIfRequired();
	}

	@Override
	protected void onPause() {
		super.onPause();

		tcStorage.setMainVisible(false);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(CURRENT_FRAG, getCurrentTitle());
		outState.putBoolean(MENU_STATE, scrollView.isMenuShown());
		super.onSaveInstanceState(outState);
	}
	private String getCurrentTitle() {
		return currentTitle;
	}
	void setCurrentTitle(ClickableItem	item) {
		this.currentTitle = item.getTitle();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Members must be injected before anything else in onCreate; the setup steps below
		// dereference injected fields such as connectionSettings, messageBus and
		// pendingActionManager.
		BaseApplication.getInjector().injectMembers(this);
		connectionSettings.setReconnectDisabled(false);

		fm = getSupportFragmentManager();

		startPendingActionsIfRequired();

		popupMenu = new Main.AdminPopupMenu(this);
		// Order matters: setupViews creates scrollView and contentView, setupMenu builds menuItems
		// and deviceDetailsEntryItem, setupMenuButton reads menuItems for the initial badge total,
		// and setupMenuScroll needs btnSlide from setupMenuButton.
		setupViews();
		setupMenu();
		setupMenuButton();
		setupMenuScroll();

		messageBus.register("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED", messageListener);
		messageBus.register("net.sotimobicontrol.ui.RESTART", closeMainActivity);

		// Runs last because initDefaultFragment needs deviceDetailsEntryItem from setupMenu and
		// the title bar from setupViews.
		restoreInstance(savedInstanceState);
	}

	/**
	 * With no saved state, the device details fragment is shown. With saved state, the fragment
	 * manager restores the fragment itself and only the title and menu visibility are read back;
	 * the default fragment is added only if no title was saved.
	 */
	private void restoreInstance(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			initDefaultFragment();
		} else {
			currentTitle = savedInstanceState.getString(CURRENT_FRAG);
			if (currentTitle == null) {
				initDefaultFragment();
			}
			boolean isMenuShown = savedInstanceState.getBoolean(MENU_STATE, false);
			if(isMenuShown) {
				scrollView.showMenu();
			}
		}
	}

	private void initDefaultFragment() {
		FragmentTransaction	transaction = getFragmentTransaction();
		Fragment fragment = deviceDetailsEntryItem.getFragment();
		transaction.add(ViewIds.contentFragment,fragment);
		// Allows state loss so the commit does not throw if it runs after the activity state has
		// been saved.
		transaction.commitAllowingStateLoss();
		setActionBarTitle(deviceDetailsEntryItem);
		setCurrentTitle(deviceDetailsEntryItem);
	}

	@Override
	protected void onNewIntent(final Intent intent)
	{
		super.onNewIntent(intent);
		startPendingActionsIfRequired();
	}

	private void startPendingActionsIfRequired()
	{
		if (pendingActionManager.hasRestrictiveActions())
		{
			logger.debug("[Main][startPendingActionsIfRequired] Have restrictive action(s), summoning Pending Action Activity");
			pendingActionManager.showActivity(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		userTrustManager.resetActivity(this);

		messageBus.unregister("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED", messageListener);
		messageBus.unregister("net.sotimobicontrol.ui.RESTART", closeMainActivity);
	}

	/**
	 * Back is consumed by the first handler that claims it, in this order: the open menu, the
	 * title bar, then the current fragment if it implements BackKeyOverrideHandler. Only when none
	 * of them handle it does the activity go back.
	 */
	@Override
	public void onBackPressed() {

		if (scrollView.isMenuShown()) {
			scrollView.hideMenu();
		} else {

			if (!titleBarManager.handleBackKey()) {

				Fragment fragment = fm.findFragmentById(ViewIds.contentFragment);
				if (!((fragment instanceof BackKeyOverrideHandler) && ((BackKeyOverrideHandler) fragment).handleBackKey())) {

					// In lockdown outside admin mode, the home activity is started before the
					// normal back handling, so leaving this screen lands on the home screen.
					if (!adminModeDirector.isAdminMode() && lockdownProcessor.isActive()) {
						startDefaultHomeActivity();
					}
					super.onBackPressed();
				}

			}
		}
	}

	private void startDefaultHomeActivity() {
		logger.debug("[Main][startDefaultHomeActivity]");
		Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        
	    startActivity(intent);
	}

	private void setupViews() {
		LayoutInflater inflater = LayoutInflater.from(this);
		menuView = inflater.inflate(LayoutIds.menu, null);

		setContentView(menuView);
		scrollView = (SlidingMenuView) findViewById(ViewIds.myScrollView);
		// menuView is reassigned from the inflated root to the inner menu layout, which is the
		// view handed to the sliding view and searched for the menu list.
		menuView = findViewById(ViewIds.menuLayout);
		contentView = inflater.inflate(LayoutIds.content, null);
		scrollView.setViews(menuView, contentView);

		titleBarManager = new TitleBarManager(getApplicationContext(), contentView.findViewById(ViewIds.action_bar));
	}

	public TitleBarManager getTitleBarManager() {
		return titleBarManager;
	}

	final void changeLayout(ClickableItem item) {

		FragmentTransaction fragmentTransaction = getFragmentTransaction();
		UiHelper.replaceFragment(fragmentTransaction, item.getFragment(), logger);
		setActionBarTitle(item);
		setCurrentTitle(item);
	}

	private void setupMenuScroll() {
		View placeholderView = new View(this);
		placeholderView.setBackgroundColor(getResources().getColor(android.R.color.transparent));

		// Index 1 selects contentView as the view the sliding menu treats as content; the
		// transparent placeholder takes position 0.
		scrollView.initViews(
				Arrays.asList(placeholderView, contentView),
				1,
				new MenuUtils.SizeCallbackForMenu(btnSlide));
	}

	private void setupMenuButton() {
		btnSlide = (ImageView) contentView.findViewById(ViewIds.btn_slide);
		redBadge = (TextView) contentView.findViewById(ViewIds.slide_button_red_badge);
		updateRedBadgeInitialValue();

		onClickListener = new Main.ClickListenerForScrolling();
		btnSlide.setOnClickListener(onClickListener);

		final View actionBar = contentView.findViewById(ViewIds.action_bar);
		gestureDetector = new GestureDetector(this,
				new MyGestureDetector());
		// Touches on the action bar go to the gesture detector, so a horizontal swipe there
		// toggles the menu.
		actionBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
	}

	private void setupMenu() {
		ListView menuListView = (ListView) menuView.findViewById(ViewIds.menu);
		menuListView.setCacheColorHint(Color.TRANSPARENT);
		menuItems = new ArrayList<EntryItem>();
		menuItems.add(new BadgedEntryItem(getString(StringResourceIds.app_catalog_title), new Transformer<Fragment, Void>() {
			public Fragment transform(Void v) {
				return getAppCatFrag();
			}
		}, DrawableIds.app_cat, appCatalogStorage));

		BadgedEntryItem emsBadgedEntry = new BadgedEntryItem(getString(StringResourceIds.content_management_title), new Transformer<Fragment, Void>() {
			public Fragment transform(Void v) {
				return new ContentLibraryFragment();
			}
		}, DrawableIds.content_lib, contentLibraryStorage);
		menuItems.add(emsBadgedEntry);

		menuItems.add(new EntryItem(getString(StringResourceIds.message_center_title), new Transformer<Fragment, Void>() {
			public Fragment transform(Void v) {
				return new MessageCenterFragment();
			}
		}, DrawableIds.message_center));

		deviceDetailsEntryItem = new EntryItem(getString(StringResourceIds.device_details_title), new Transformer<Fragment, Void>() {
			public Fragment transform(Void v) {
				return new DeviceConfigurationFragment();
			}
		}, DrawableIds.device_config);
		menuItems.add(deviceDetailsEntryItem);

		menuItems.add(new EntryItem(getString(StringResourceIds.support_title),
				new Transformer<Fragment, Void>() {
					public Fragment transform(Void v) {
						return new SupportFragment();
					}
				}, DrawableIds.support));

		menuListView.setAdapter(new MenuListViewAdapter(getApplicationContext(),
				menuItems, fontManager));
		menuListView.requestFocus();

		menuView.setClickable(true);
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				ClickableItem item = (ClickableItem) parent.getItemAtPosition(position);
				changeLayout(item);
				// Selecting an entry swaps the fragment and then toggles the menu, which closes it
				// because a click can only come from the open menu.
				onClickListener.onClick(view);
			}
		});
	}


	/**
	 * Only the combined red badge on the slide button is set here; the per-entry badges are set
	 * when UNREAD_NUMBER_CHANGED arrives.
	 */
	private void updateRedBadgeInitialValue() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int number = 0;

				for (EntryItem item: menuItems) {
					if (item instanceof BadgedEntryItem) {
						number += ((BadgedEntryItem) item).getBadgeNumber();
					}
				}

				updateOrHideBadgeCount(redBadge, number, false);
			}
		});
	}

	final AppCatalogFragment getAppCatFrag() {
		return new AppCatalogFragment();
	}
	private void setActionBarTitle(ClickableItem item) {
		final String title = item.getTitle();
		Assert.checkNotNull(title);
		titleBarManager.setTitle(title);
	}

	/**
	 * Maps a count to badge text: 0 or less gives null, 1 to 999 gives the number, above 999 gives
	 * "999+", so 1500 shows "999+".
	 */
	private static String getBadgeText(final int number) {
		return (number > DISPLAY_LIMIT) ? MAX_VALUE : ((number > 0) ? Integer.toString(number) : null);
	}

	private final MessageListener messageListener	= new MessageListener() {		
		public void receive(final Message2 message) throws MessageDeliveryException {
			receiveInternal(message);
		} 
	};

	public void receiveInternal(Message2 message) throws MessageDeliveryException {
		if (message.hasKey("net.quaritor.mobicontrol.UNREAD_NUMBER_CHANGED")) {
			logger.debug("++++++++++++revieced UNREAD_NUMBER_CHANGED ++++++++++++");
			// Messages can arrive before setupMenuButton has assigned redBadge; those are skipped.
			if (redBadge != null) {
				updateAllBadgeNumbers(true);
			}
		}
	}

	/**
	 * The per-entry badges and the red total are set in one pass on the UI thread, so the total
	 * always equals the sum of the counts it just showed. With isRunnable true each view update is
	 * posted again to the UI thread.
	 */
	private void updateAllBadgeNumbers(final boolean isRunnable) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int totalNumber = 0;
				for (EntryItem item: menuItems) {
					if (item instanceof BadgedEntryItem) {
						int badgeNumber = ((BadgedEntryItem) item).getBadgeNumber();
						updateOrHideBadgeCount(((BadgedEntryItem) item).getBadgeNumberTextView(), badgeNumber, isRunnable);
						totalNumber += badgeNumber;
					}
				}
				updateOrHideBadgeCount(redBadge, totalNumber, isRunnable);
			}
		});
	}

	/**
	 * A count of zero or less hides the view instead of showing empty text. A null view is
	 * ignored.
	 */
	final void updateOrHideBadgeCount(final TextView textView, int totalNumber, boolean isRunnable) {
		if (textView != null) {
			if (totalNumber <= 0) {
				if (isRunnable) {
					hideBadgeViewOnUIThread(textView);
				} else {
					hideBadgeView(textView);
				}
			} else {
				if (isRunnable) {
					updateBadgeNumberOnUIThread(textView, getBadgeText(totalNumber));
				} else {
					setBadgeNumber(textView, getBadgeText(totalNumber));
				}
			}
		}
	}

	private void hideBadgeViewOnUIThread(final TextView textView) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideBadgeView(textView);
				textView.refreshDrawableState();
			}
		});
	}

	/**
	 * Views are hidden with GONE, so a hidden badge takes up no layout space.
	 */
	static void hideBadgeView(TextView textView) {
		if (textView != null) {
			textView.setVisibility(View.GONE);
		}
	}

	private void updateBadgeNumberOnUIThread(final TextView textView, final String badgeNum) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setBadgeNumber(textView, badgeNum);
				textView.refreshDrawableState();
			}
		});
	}

	static void setBadgeNumber(TextView textView, String text) {
		textView.setVisibility(View.VISIBLE);
		textView.setText(text);
	}

	public class ClickListenerForScrolling implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			scrollView.toggleMenu();
		}
	}

	/**
	 * Adds one button to the popup that switches between administrator mode and user mode. The
	 * button's id tells onMenuItemSelected which switch to make.
	 */
	private class AdminPopupMenu extends PopupMenu {

		private Button modeButton;

		public AdminPopupMenu(Activity context) {
			super(context);
		}


		@Override
		protected java.util.List<Button> onCreatePopupMenu() {
			List<Button> buttonList = super.onCreatePopupMenu();
			setModeButton(newItem());
			getModeButton().setId(ViewIds.adminmode);
			getModeButton().setText(getString(StringResourceIds.menu_administrator_mode));
			buttonList.add(getModeButton());

			return buttonList;
		}


		@Override
		protected void onPreparePopupMenu() {
			// The mode button is shown only when device administration is active and an
			// administrator mode is configured. Its id and label are set to the mode the user can
			// switch to.
			if (deviceAdministrationManager.isAdminActive() && adminModeDirector.isAdminModeConfigured()) {
				setVisible(true);

				if (adminModeDirector.isAdminMode()) {
					getModeButton().setId(ViewIds.usermode);
					getModeButton().setText(getString(StringResourceIds.menu_user_mode));
				} else {
					getModeButton().setId(ViewIds.adminmode);
					getModeButton().setText(getString(StringResourceIds.menu_administrator_mode));
				}

			} else {
				setVisible(false);
			}

		}


		@Override
		protected void onMenuItemSelected(View buttonView) {

			super.onMenuItemSelected(buttonView);

			if (buttonView.getId() == ViewIds.adminmode) {
                adminModeDirector.attemptAdminMode();
			} else if (buttonView.getId() == ViewIds.usermode) {
                adminModeDirector.enterUserMode(true);
			}
		}




		public Button getModeButton() {
			return modeButton;
		}


		public void setModeButton(Button modeButton) {
			this.modeButton = modeButton;
		}

	}


	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		final int keyCode = event.getKeyCode();
		final int action = event.getAction();

		// The menu key toggles the popup on key release only. The event is consumed so the
		// platform gets no separate menu action.
		if ((keyCode == KeyEvent.KEYCODE_MENU) && (action == KeyEvent.ACTION_UP)) {
			popupMenu.togglePopupMenu();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Finishes the activity on the UI thread when a RESTART message arrives, because the message
	 * bus may deliver it on another thread.
	 */
	private final MessageListener closeMainActivity	= new MessageListener() {
		@Override
		public void receive(final Message2 message) throws MessageDeliveryException {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					logger.debug("[Main.closeMainActivity][run] Restarting UI");
                    finish();
				}
			});
		}
	};

	public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_THRESHOLD_VELOCITY = 200;

		@Override
		public boolean onDown(MotionEvent e)
		{
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
								float distanceX, float distanceY) {
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// A swipe that drifts more than 250 px vertically is not treated as horizontal. A
			// left-to-right swipe longer than 120 px and faster than 200 px/s toggles the menu.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;
			if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				scrollView.toggleMenu();
			}
			// Returns false even after toggling, so the touch is not reported as consumed.
			return false;
		}
	}

	private void setFirstRun() {
		SharedPreferences prefs = getSharedPreferences(MAIN_PREFERENCES, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(FIRST_RUN, false);
		// Uses commit, which writes synchronously, so the flag is stored before the menu is
		// opened.
		editor.commit();
	}

	private boolean isFirstRun() {
		SharedPreferences prefs = getSharedPreferences(MAIN_PREFERENCES, MODE_PRIVATE);
		return prefs.getBoolean(FIRST_RUN, true);
	}

}

/*
 * Lists the messages held by the injected MessageManager, opens a details screen for a tapped
 * message, and offers a title-bar trashcan button that deletes all messages after confirmation.
 * onActivityCreated injects members and then builds the list through populateMessagesListView.
 * onResume builds it again and installs the title-bar buttons, which onStop removes. A tapped row
 * replaces this fragment with a MessageDetailsFragment, which gets only the message id in its
 * arguments.
 */
package net.quaritor.mobicontrol.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.google.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.messages.MessageManager;
import net.quaritor.mobicontrol.logging.Logger;
import net.quaritor.mobicontrol.resources2.DrawableIds;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;
import net.quaritor.mobicontrol.ui.views.MessagesAdapter;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
public class MessageCenterFragment extends ListFragment {
	@Inject
	private Logger logger;

	/**
	 * Application context rather than the activity. It is set in onActivityCreated and passed to
	 * every MessagesAdapter built here.
	 */
	Context context;
	@Inject
	MessageManager messageCenterService;
	/**
	 * Both this field and messagesAdapter are replaced on every populate and again after
	 * delete-all, so neither outlives one list refresh.
	 */
	ListView messagesListView;
	MessagesAdapter messagesAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutIds.fragment_message_center, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The context must be captured, and members injected on the next line, before
		// populateMessagesListView runs, because that method reads both context and
		// messageCenterService.
		context = getActivity().getApplicationContext();
		BaseApplication.getInjector().injectMembers(this);

		populateMessagesListView();

		// Attached to the ListView that populateMessagesListView just fetched. getListView needs
		// the view inflated in onCreateView to exist already.
		messagesListView.setOnItemClickListener(new MessageOnClickListener());
	}

	@Override
	public void onResume() {
		super.onResume();

		// On first display the adapter is therefore built twice. On later resumes, such as coming
		// back from the details screen after a delete, the list picks up the manager's current
		// messages.
		populateMessagesListView();

		final TitleBarManager titleBar = UiHelper.getTitleBarManager(getActivity());
		// Clears buttons left by the previous screen before this screen's trashcan is added.
		titleBar.resetButtons();
		titleBar.setSettingsButton(DrawableIds.ic_trashcan, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With an empty list the trashcan tap does nothing, so no confirmation appears.
				if (!messageCenterService.getMessages()
										 .isEmpty()) {
					showDoYouWishToDeleteAll();
				}
			}
		});
		titleBar.setTitle(StringResourceIds.message_center_title);
	}

	@Override
	public void onStop() {
		super.onStop();

		final TitleBarManager titleBar = UiHelper.getTitleBarManager(getActivity());
		// Removes the trashcan so it does not stay active on the next screen.
		titleBar.resetButtons();
	}

	private void populateMessagesListView() {
		messagesListView = getListView();
		// The adapter wraps the list returned at this moment. Later changes in the manager show
		// only after the adapter is rebuilt here or in UpdateMessagesRunnable.
		messagesAdapter = new MessagesAdapter(context, messageCenterService.getMessages());
		this.setListAdapter(messagesAdapter);
	}

	final void showMessageDetails(final MessageEntryItem messageToShow) {
		final FragmentManager manager = getActivity().getSupportFragmentManager();
		final FragmentTransaction ft = manager.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		UiHelper.replaceFragment(ft, createMessageDetailsFragment(messageToShow), logger);
	}

	private MessageDetailsFragment createMessageDetailsFragment(final MessageEntryItem message) {
		final MessageDetailsFragment fragment = new MessageDetailsFragment();

		final Bundle arguments = new Bundle();
		// The key "id" must match what MessageDetailsFragment reads with
		// getArguments().getString("id"). Only the id travels, and the details screen looks the
		// message up again.
		arguments.putString("id", message.getId());
		fragment.setArguments(arguments);

		return fragment;
	}

	final void showDoYouWishToDeleteAll() {
		final SafeDialog.Builder builder = new SafeDialog.Builder(getActivity());
		builder.setMessage(StringResourceIds.str_do_you_want_to_delete_all_messages);
		builder.setTitle(StringResourceIds.app_name);
		builder.setIcon(DrawableIds.icon);
		builder.setPositiveButton(StringResourceIds.messagebox_ok, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				// Clears first, then refreshes on the UI thread, so the rebuilt adapter is made
				// from the already emptied list.
				messageCenterService.clearMessages();
				UiHelper.runOnUiThread(getActivity(), new UpdateMessagesRunnable());
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(StringResourceIds.cancel, new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	class UpdateMessagesRunnable implements Runnable {
		@Override
		public void run() {

			// A new adapter is built instead of notifying the old one, because the old one still
			// holds the list fetched before clearing.
			messagesAdapter = new MessagesAdapter(context, messageCenterService.getMessages());
			messagesListView.setAdapter(messagesAdapter);
			messagesAdapter.notifyDataSetChanged();
			messagesListView.invalidate();
		}
	}

	class MessageOnClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
			// The cast expects the adapter's items to be MessageEntryItem objects.
			MessageEntryItem message = (MessageEntryItem) parent.getItemAtPosition(position);
			showMessageDetails(message);
		}

	}
}

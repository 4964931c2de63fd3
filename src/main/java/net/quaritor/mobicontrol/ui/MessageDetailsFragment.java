/*
 * Shows one message's text and date, looked up by the "id" argument, and lets the user delete it
 * after confirmation. onCreateView injects members, inflates a themed layout, and shows either the
 * details panel or the no-message panel depending on whether findMessage returns a value. The
 * found item is kept in messageItem for the trashcan's delete action. onResume installs the title
 * and trashcan button, and onStop clears the buttons.
 */
package net.quaritor.mobicontrol.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.common.base.Optional;

import java.text.DateFormat;

import javax.inject.Inject;

import net.quaritor.mobicontrol.BaseApplication;
import net.quaritor.mobicontrol.messages.MessageManager;
import net.quaritor.mobicontrol.resources2.DrawableIds;
import net.quaritor.mobicontrol.resources2.LayoutIds;
import net.quaritor.mobicontrol.resources2.StringResourceIds;
import net.quaritor.mobicontrol.resources2.StyleResIds;
import net.quaritor.mobicontrol.resources2.ViewIds;
import net.quaritor.mobicontrol.ui.dialog.SafeDialog;
import net.quaritor.mobicontrol.ui.views.MessageEntryItem;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("UWF_FIELD_NOT_INITIALIZED_IN_CONSTRUCTOR")
public class MessageDetailsFragment extends Fragment {

	@Inject
	MessageManager messageCenterService;
	/**
	 * Stays null when the id is not found. In that case confirming the delete does nothing.
	 */
	MessageEntryItem messageItem;
	private View messageDetailsView;

	@Override
	public void onResume() {
		super.onResume();
		final TitleBarManager titleBar = UiHelper.getTitleBarManager(getActivity());
		titleBar.setTitle(StringResourceIds.message_title);
		titleBar.resetButtons();
		titleBar.setSettingsButton(DrawableIds.ic_trashcan, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDoYouWishToDelete();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Injection comes first here because findMessage below needs messageCenterService.
		BaseApplication.getInjector().injectMembers(this);

		// Wraps the application context with the MobiControl_ContentManagement style, so the
		// layout takes that theme whatever theme the hosting activity has.
		LayoutInflater themedInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity().getApplicationContext(),
			StyleResIds.MobiControl_ContentManagement));
		// Inflated with no parent, so no layout params come from the container. The fragment
		// framework attaches the returned view.
		messageDetailsView = themedInflater.inflate(LayoutIds.fragment_message_details, null);

		View messageDetailsPanel = messageDetailsView.findViewById(ViewIds.message_details_panel);
		View noMessageDetailsPanel = messageDetailsView.findViewById(ViewIds.no_message_panel);

		// Requires arguments holding an "id" string, as
		// MessageCenterFragment.createMessageDetailsFragment supplies.
		String messageId = getArguments().getString("id");
		Optional<MessageEntryItem> messageItemOptional = messageCenterService.findMessage(messageId);
		if (messageItemOptional.isPresent()) {
			messageItem = messageItemOptional.get();

			// Exactly one of the two panels is visible in each branch.
			messageDetailsPanel.setVisibility(View.VISIBLE);
			noMessageDetailsPanel.setVisibility(View.GONE);

			fillView(messageItem);
		} else {
			messageDetailsPanel.setVisibility(View.GONE);
			noMessageDetailsPanel.setVisibility(View.VISIBLE);
		}

		return messageDetailsView;
	}

	private void fillView(MessageEntryItem messageItem) {

		TextView messageBody = (TextView) messageDetailsView.findViewById(ViewIds.message_body);
		// Null checks let a layout without these views skip that field instead of failing.
		if (messageBody != null) {
			messageBody.setText(messageItem.getText());
		}

		TextView messageDateTime = (TextView) messageDetailsView.findViewById(ViewIds.message_date_time);
		if (messageDateTime != null) {
			// Long date style with medium time style, formatted in the default locale.
			String dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM)
										  .format(messageItem.getDate());
			messageDateTime.setText(dateFormat);
		}
	}

	final void showDoYouWishToDelete() {
		SafeDialog.Builder builder = new SafeDialog.Builder(getActivity());
		builder.setMessage(StringResourceIds.str_do_you_want_to_delete_message);
		builder.setTitle(StringResourceIds.app_name);
		builder.setIcon(DrawableIds.icon);
		builder.setPositiveButton(StringResourceIds.messagebox_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				if (messageItem != null) {
					// After deleting, the back stack is popped, so the previous screen resumes. A
					// MessageCenterFragment rebuilds its list in onResume and no longer shows the
					// deleted message.
					messageCenterService.deleteMessage(messageItem.getId());
					getFragmentManager().popBackStack();
				}
			}
		});

		builder.setNegativeButton(StringResourceIds.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.dismiss();
			}
		});
		builder.show();

	}

	@Override
	public void onStop() {
		super.onStop();

		final TitleBarManager titleBar = UiHelper.getTitleBarManager(getActivity());
		// Removes the trashcan so its delete action is not left on the next screen.
		titleBar.resetButtons();
	}
}

/*
 * Wraps an AlertDialog behind DialogInterface so that show, dismiss and cancel first check
 * isShowing. Dismiss and cancel log an IllegalArgumentException instead of throwing it. Cancel and
 * button listeners are rewrapped so they receive the SafeDialog rather than the AlertDialog. The
 * nested Builder puts title, message, view, icon and cancelable straight into an
 * AlertDialog.Builder but holds the buttons and the cancel and dismiss listeners itself, applying
 * them only in create. createSystemDialog returns the bare AlertDialog with only the buttons
 * attached.
 */
package net.quaritor.mobicontrol.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SafeDialog implements DialogInterface
{
	// =================================================================================================
	// Statics
	// =================================================================================================

	private final static String TAG = "SafeDialog";
	
	/**
	 * These are the same values as AlertDialog's constants, so setButton passes them straight to
	 * the wrapped dialog.
	 */
	public final static int BUTTON_POSITIVE = AlertDialog.BUTTON_POSITIVE;
	public final static int BUTTON_NEGATIVE = AlertDialog.BUTTON_NEGATIVE;

	// =================================================================================================
	// Fields
	// =================================================================================================

	private final AlertDialog alertDialog;
	
	// =================================================================================================
	// Constructors
	// =================================================================================================
	
	protected SafeDialog(final AlertDialog alertDialog)
	{
		// Protected, so instances come from Builder.create or a subclass.
		this.alertDialog = alertDialog;
	}

	// =================================================================================================
	// Methods
	// =================================================================================================	
	
	public void setOnCancelListener(final OnCancelListener listener) {
		alertDialog.setOnCancelListener(new OnCancelListener()
		{
			@Override
			public void onCancel(final DialogInterface dialog)
			{
				// Passing SafeDialog.this means a listener that calls cancel or dismiss on its
				// argument goes through the guarded methods below.
				listener.onCancel(SafeDialog.this);
			}
		});
	}

    public void setOnDismissListener(@NotNull final OnDismissListener listener) {
        alertDialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                listener.onDismiss(dialog);
            }
        });
    }

	public void setButton(final int whichButton, final String text,
			final OnClickListener listener) {
		alertDialog.setButton(whichButton, text, new OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// The which argument comes from the framework and is handed through unchanged.
				listener.onClick(SafeDialog.this, which);
			}
		});
	}

	public void show() {
		// Calling show on a dialog that is already on screen does nothing.
		if (!alertDialog.isShowing())
		{
			alertDialog.show();
		}
	}

	public boolean isShowing() {
		return alertDialog.isShowing();
	}

	@Override
	public void dismiss() {
		if ( alertDialog.isShowing() )
		{
			// An IllegalArgumentException from the framework dismiss is logged with its message
			// and swallowed, so the caller carries on. Other exceptions propagate.
			try
			{
				alertDialog.dismiss();
			}
			catch ( IllegalArgumentException e )
			{
				Log.e(TAG, "exception:" + e.getMessage());
			}
		}
	}

	@Override
	public void cancel() {
		if ( alertDialog.isShowing() )
		{
			// Same guard as dismiss. The framework cancel also notifies the cancel listener set
			// above.
			try
			{
				alertDialog.cancel();
			}
			catch ( IllegalArgumentException e )
			{
				Log.e(TAG, "exception:" + e.getMessage());
			}
		}
	}

	/**
	 * Only the title, message, view, icon and cancelable setters return this for chaining. The
	 * button and listener setters return void.
	 */
	public static class Builder {
		// =================================================================================================
		// Fields
		// =================================================================================================

		private final AlertDialog.Builder alertBuilder;
		/**
		 * Resolves the resource ids passed to the int overloads. It is the ContextThemeWrapper the
		 * AlertDialog.Builder was created with.
		 */
		private final Context context;
		private DialogInterface.OnCancelListener onCancelListener;
		/**
		 * Kept in call order and applied in that order by create and createSystemDialog.
		 */
		private final List<Button> buttons;
		private OnDismissListener onDismissListener;

		// =================================================================================================
		// Constructors
		// =================================================================================================

		public Builder(@NotNull final ContextThemeWrapper context) {
			this.context = context;
			alertBuilder = new AlertDialog.Builder(context);
			buttons = new ArrayList<>();
		}

		// =================================================================================================
		// Methods
		// =================================================================================================

		public Builder setTitle(final String title) {
			alertBuilder.setTitle(title);
			return this;
		}

		public Builder setTitle(final int titleResId) {
			alertBuilder.setTitle(context.getString(titleResId));
			return this;
		}

		public Builder setMessage(final String message) {
			alertBuilder.setMessage(message);
			return this;
		}

		public Builder setMessage(final int messageResId) {
			alertBuilder.setMessage(context.getString(messageResId));
			return this;
		}

		public Builder setView(final View view) {
			alertBuilder.setView(view);
			return this;
		}

		public Builder setIcon(final Drawable icon) {
			alertBuilder.setIcon(icon);
			return this;
		}

		public Builder setIcon(final int iconResId) {
			// Loads the drawable from the context's resources and reuses the Drawable overload.
			return setIcon(context.getResources().getDrawable( iconResId ));
		}

		public Builder setCancelable(final boolean cancelable) {
			alertBuilder.setCancelable(cancelable);
			return this;
		}

		public void setOnCancelListener(final DialogInterface.OnCancelListener onCancelListener) {
			this.onCancelListener = onCancelListener;
		}

		public void setPositiveButton(final int textResId, final DialogInterface.OnClickListener listener) {
			setButton(SafeDialog.BUTTON_POSITIVE, context.getString( textResId ), listener );
		}

		public void setNegativeButton(final int textResId, final DialogInterface.OnClickListener listener) {
			setButton(SafeDialog.BUTTON_NEGATIVE, context.getString( textResId ), listener );
		}

		/**
		 * Only recorded here. No button reaches an AlertDialog until create or createSystemDialog
		 * runs.
		 */
		public void setButton(final int which, final String text, final OnClickListener listener) {
			buttons.add(new Button(which, text, listener));
		}

		public SafeDialog create() {
			// Each call builds a new AlertDialog from the same builder state. Buttons go through
			// SafeDialog.setButton so their listeners receive the wrapper.
			final SafeDialog dialog = new SafeDialog(alertBuilder.create());
			for (final Button button : buttons) {
				dialog.setButton(button.which, button.text, button.listener);
			}
			// Listeners are attached only when set; otherwise the AlertDialog keeps its own
			// defaults.
			if (onCancelListener != null) {
				dialog.setOnCancelListener( onCancelListener );
			}

			if (onDismissListener != null) {
				dialog.setOnDismissListener(onDismissListener);
			}

			return dialog;
		}

		public Dialog createSystemDialog() {
			// The cancel and dismiss listeners held by this builder are not attached on this path.
			final AlertDialog dialog = alertBuilder.create();
			for (final Button button : buttons) {
				dialog.setButton(button.which, button.text, new OnClickListener() {
					@Override
					public void onClick(DialogInterface prev, int which) {
						// The listener gets a small DialogInterface whose cancel and dismiss act
						// on this dialog only while it is showing, with no exception handling.
						button.listener.onClick(new DialogInterface() {
							@Override
							public void cancel() {
								if (dialog.isShowing()) {
									dialog.cancel();
								}
							}

							@Override
							public void dismiss() {
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						}, which);
					}
				});
			}

			return dialog;
		}

		public void show() {
			// Builds a new SafeDialog on every call and shows it; the dialog is not returned.
			create().show();
		}

		public void setOnDismissListener(final DialogInterface.OnDismissListener onDismissListener) {
			this.onDismissListener = onDismissListener;
		}

		/**
		 * Holds one button's which value, text and listener until the dialog is created.
		 */
		class Button {
			final int which;
			final String text;
			final OnClickListener listener;

			Button(final int which, final String text, final OnClickListener listener) {
				this.which = which;
				this.text = text;
				this.listener = listener;
			}
		}
	}
}

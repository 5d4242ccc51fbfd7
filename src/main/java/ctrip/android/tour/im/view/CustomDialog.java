/*
 * Builds a themed dialog with an optional confirm button and an optional cancel button from a
 * fixed layout. Callers set the title, the message and each button's text and listener on
 * CustomDialog.Builder, then call create. create inflates the layout, fills its views from those
 * fields and wires each button to its listener. A null button text hides that button, and hiding
 * the cancel button also hides the divider. The builder keeps its fields after create, so a later
 * create call reuses the earlier settings unless they are overwritten.
 */
package ctrip.android.tour.im.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.tour.R;

/**
 * Dialog subclass with no behavior of its own; both Builder.create methods build it through the
 * theme constructor with R.style.mystyle.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Collects the dialog settings in mutable fields. Each setter returns this for chaining, and
	 * calling the same setter again overwrites the earlier value.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String confirm_btnText;
		private String cancel_btnText;
		private View contentView;
		private ImageView divider;
		private DialogInterface.OnClickListener confirm_btnClickListener;
		private DialogInterface.OnClickListener cancel_btnClickListener;

		/**
		 * This context resolves every resource-id setter. In create() it also supplies the
		 * inflater and the dialog's context.
		 */
		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Set the Dialog message from String
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Resolves the string resource as soon as the setter runs, through the builder's context,
		 * so the text is fixed now rather than when create is called.
		 */
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}


		/**
		 * Stores the text and the listener together. A null listener leaves the button visible,
		 * but no click handler is set for it here.
		 */
		public Builder setPositiveButton(int confirm_btnText,
										 DialogInterface.OnClickListener listener) {
			this.confirm_btnText = (String) context
					.getText(confirm_btnText);
			this.confirm_btnClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String confirm_btnText,
										 DialogInterface.OnClickListener listener) {
			this.confirm_btnText = confirm_btnText;
			this.confirm_btnClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int cancel_btnText,
										 DialogInterface.OnClickListener listener) {
			this.cancel_btnText = (String) context
					.getText(cancel_btnText);
			this.cancel_btnClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String cancel_btnText,
										 DialogInterface.OnClickListener listener) {
			this.cancel_btnText = cancel_btnText;
			this.cancel_btnClickListener = listener;
			return this;
		}

		/**
		 * Inflates R.layout.view_customdialog into a new dialog and fills the title, buttons and
		 * message from the builder fields. It returns the dialog without showing it.
		 */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(context,
					R.style.mystyle);
			View layout = inflater.inflate(R.layout.view_customdialog, null);
			// Attaches the inflated layout at full width and wrapped height.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the title
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.title)).getPaint().setFakeBoldText(true);
			// set the confirm button
			if (confirm_btnText != null) {
				((Button) layout.findViewById(R.id.confirm_btn))
						.setText(confirm_btnText);
				// The click handler does not dismiss the dialog. It only passes the dialog and
				// BUTTON_POSITIVE to the listener, which must call dismiss itself if the dialog
				// should close.
				if (confirm_btnClickListener != null) {
					layout.findViewById(R.id.confirm_btn)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									confirm_btnClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.confirm_btn).setVisibility(
						View.GONE);

			}
			// set the cancel button
			if (cancel_btnText != null) {
				((Button) layout.findViewById(R.id.cancel_btn))
						.setText(cancel_btnText);
				if (cancel_btnClickListener != null) {
					layout.findViewById(R.id.cancel_btn)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									cancel_btnClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// if no cancel button hide it and the divider
				layout.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
				// The divider is hidden only together with the cancel button, so a confirm-only
				// dialog shows a single button and no divider.
				layout.findViewById(R.id.divider).setVisibility(View.GONE);
			}
			// set the content Message
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else if (contentView != null) {
			}
			// Sets the populated layout as the dialog content. When message is null, the message
			// view keeps whatever text the layout gives it.
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Follows the same steps as create(), but the inflater and the dialog use the given
		 * context instead of the builder's. Resource-id setters have already resolved their text
		 * through the builder's context.
		 */
		public CustomDialog create(Context mcontext) {
			LayoutInflater inflater = (LayoutInflater) mcontext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(mcontext,
					R.style.mystyle);
			View layout = inflater.inflate(R.layout.view_customdialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the title
			TextView titleTxt = ((TextView) layout.findViewById(R.id.title));
			titleTxt.setText(title);
			// Unlike create(), this forces the title view visible, whatever visibility the layout
			// gives it.
			titleTxt.setVisibility(View.VISIBLE);
			((TextView) layout.findViewById(R.id.title)).getPaint().setFakeBoldText(true);
			// set the confirm button
			if (confirm_btnText != null) {
				((Button) layout.findViewById(R.id.confirm_btn))
						.setText(confirm_btnText);
				if (confirm_btnClickListener != null) {
					layout.findViewById(R.id.confirm_btn)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									confirm_btnClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.confirm_btn).setVisibility(
						View.GONE);

			}
			// set the cancel button
			if (cancel_btnText != null) {
				((Button) layout.findViewById(R.id.cancel_btn))
						.setText(cancel_btnText);
				if (cancel_btnClickListener != null) {
					layout.findViewById(R.id.cancel_btn)
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									cancel_btnClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
								}
							});
				}
			} else {
				// if no cancel button hide it and the divider
				layout.findViewById(R.id.cancel_btn).setVisibility(View.GONE);
				layout.findViewById(R.id.divider).setVisibility(View.GONE);
			}
			// set the content Message
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else if (contentView != null) {
			}
			dialog.setContentView(layout);
			return dialog;
		}
	}


}

/*
 * Invite dialog with up to two buttons, assembled by its Builder from an inflated layout, and with
 * show guarded against a finishing Activity. create hides any button whose text was never set.
 * Each listener that is set receives this dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. create
 * also fills in the message and shows or hides the boom room view from the constructor flag. A
 * button click only calls its listener, so dismissing is left to that listener.
 */
package common.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvedor.music.R;

public class InviteDialog extends BaseDialog {

    public InviteDialog(Context context, int theme) {
        super(context, theme);
    }
    
    @Override
	public void show() {
    	// Contexts that are not an Activity skip the finishing check and go straight to show.
    	if (getContext() instanceof Activity) {
			Activity activity = (Activity) getContext();
			if (activity.isFinishing()) {
				return;
			}
		}
    	// Any exception from showing is printed and swallowed, so a failed show is silent for the
    	// caller.
    	try {
			super.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public static class Builder {
        private Context context;
        private String message;
        private String positiveText, negativeText;
        private OnClickListener positiveListener, negativeListener;

        private View contentView;

        /**
         * Fixed at construction, because no setter changes it.
         */
        private boolean boomRoom;

        public Builder(Context context, boolean boomRoom) {
            this.context = context;
            this.boomRoom = boomRoom;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         final OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         final OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }


        public InviteDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final InviteDialog dialog = new InviteDialog(context,
                    R.style.DialogVideoChoose);

            // The layout is inflated with no parent and given explicit LayoutParams when it is
            // added.
            View layout = inflater.inflate(R.layout.common_invite_dialog_layout,
                    null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the positive button
            if (positiveText != null) {
                ((TextView) layout.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                // A button that has text but no listener stays visible, and tapping it does
                // nothing.
                if (positiveListener != null) {
                    ((TextView) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // GONE removes the button from the layout, so it takes up no space.
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            // set the negative button
            if (negativeText != null) {
                ((TextView) layout.findViewById(R.id.negativeButton))
                        .setText(negativeText);
                if (negativeListener != null) {
                    ((TextView) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message))
                        .setText(message);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content))
                        .addView(contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // Shows or hides the boom room view using only the flag passed to the Builder
            // constructor.
            if (boomRoom) {
                layout.findViewById(R.id.invite_boom_room).setVisibility(View.VISIBLE);
            } else {
                layout.findViewById(R.id.invite_boom_room).setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }

}

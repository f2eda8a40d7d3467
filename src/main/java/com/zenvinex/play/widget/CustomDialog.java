/*
 * Builds a titleless dialog from a chosen layout through a chained builder. The setters only
 * record values; create inflates the layout, fills the title, message and optional version views,
 * and wires each button. The layout must contain title, message, positiveButton and negativeButton
 * views; the version view may be absent.
 */
package com.zenvinex.play.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenvinex.play.R;

/**
 * Dialog built on one of the layouts dialog_upgrade and dialog.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        /**
         * Layout resource to inflate. It defaults to zero, so setLayout must be called before
         * create.
         */
        private int layout;
        private String title;
        private String message;
        private String version;
        /**
         * Dialogs are cancelable unless setCancelable(false) is called.
         */
        private boolean cancelable = true;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setLayout(int layout) {
            this.layout = layout;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // Requested before setContentView, because the platform requires window features to be
            // set before content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View view = LayoutInflater.from(context).inflate(layout, null);
            ((TextView) view.findViewById(R.id.title)).setText(title);
            ((TextView) view.findViewById(R.id.message)).setText(message);
            TextView versionView = view.findViewById(R.id.version);
            // Only some layouts carry a version view, so a missing one is skipped instead of
            // failing.
            if (versionView != null) {
                versionView.setText(version);
            }
            bindButton(dialog, view.findViewById(R.id.positiveButton), positiveText,
                    positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, view.findViewById(R.id.negativeButton), negativeText,
                    negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setCancelable(cancelable);
            dialog.setContentView(view);
            return dialog;
        }

        private void bindButton(final CustomDialog dialog, Button button, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            // A button whose text was never set is hidden. This is how a dialog with a single
            // choice is made, as the forced-upgrade test expects.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the dialog and the BUTTON_POSITIVE or BUTTON_NEGATIVE
                    // constant, matching DialogInterface callbacks. Nothing here dismisses the
                    // dialog, so listeners have to dismiss it themselves.
                    listener.onClick(dialog, which);
                }
            });
        }
    }
}

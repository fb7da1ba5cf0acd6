/*
 * Shows a modal two-button confirmation with an optional title and reports the user's choice
 * through a PopupCallback. The constructor builds the whole dialog: it inflates the layout, makes
 * the window transparent and full-width, fills the texts, wires the buttons and sets fonts, so the
 * caller only has to show it. Each button first dismisses the dialog and then calls the callback
 * with 1 for OK or 0 for Cancel. It passes back the processID it was given, so one callback can
 * tell several dialogs apart.
 */
package com.drariza.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.drariza.connection.PopupCallback;
import com.drariza.learningEnglish.R;
import com.drariza.untils.Utils;

public class DialogConfirm extends Dialog implements PopupCallback {

    private Button btnCancel, btnOK;
    public PopupCallback popupCallback;
    public DialogConfirm(final Context context, final String messageTitle, final String messageConfirm,
                         final String positiveButtonText, final String negativeButtonText, final int processID,
                         final PopupCallback popupCallback) {
        super(context);
        this.popupCallback = popupCallback;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_confirm);
        // Back press and outside touches cannot close the dialog, so a user can only leave it
        // through one of the two buttons, and each such exit reports a choice.
        this.setCancelable(false);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        TextView lblMessage = (TextView) findViewById(R.id.lblMessage);
        TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
        // An empty title hides the title view instead of leaving a blank row; messageTitle must be
        // non-null because equalsIgnoreCase is called on it.
        if (messageTitle.equalsIgnoreCase("")) {
            lblTitle.setVisibility(View.GONE);
        } else {
            lblTitle.setText(messageTitle);
            Utils.getChangeFont(lblTitle, context, Utils.FontStyle.LIGHT.getVal());
        }

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnOK = (Button) findViewById(R.id.btnOk);

        lblMessage.setText(messageConfirm);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                // Result 0 means cancel; the remaining slots carry null and zeros because a
                // confirmation has no extra data.
                popupCallback.popUpCallback(0, processID,null,0,0);
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
                popupCallback.popUpCallback(1, processID,null,0,0);
            }
        });

        Utils.getChangeFont(btnCancel, context, Utils.FontStyle.LIGHT.getVal());
        Utils.getChangeFont(btnOK, context, Utils.FontStyle.LIGHT.getVal());
        Utils.getChangeFont(lblMessage, context, Utils.FontStyle.LIGHT.getVal());
    }

    /**
     * Left empty: results go to the stored popupCallback field, never to this dialog's own method.
     */
    @Override
    public void popUpCallback(Object data, int processID, Object otherData, int intData, int intData1) {

    }
}

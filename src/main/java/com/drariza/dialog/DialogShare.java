/*
 * Shows an editable share text and returns the possibly edited text through a PopupCallback. The
 * constructor prefills the field with shareMessage. OK dismisses the dialog and passes the trimmed
 * field text with the caller's processID, while Cancel only dismisses without calling back. Back
 * press and outside touches cannot close it, so the two buttons are the only ways out for the
 * user.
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
import android.widget.EditText;
import android.widget.TextView;

import com.drariza.connection.PopupCallback;
import com.drariza.learningEnglish.R;
import com.drariza.untils.Utils;

public class DialogShare extends Dialog implements PopupCallback {

    private Button btnCancel, btnOK;
    public PopupCallback popupCallback;
    public DialogShare(final Context context, final String shareMessage, final int processID, final PopupCallback popupCallback) {
        super(context);
        this.popupCallback = popupCallback;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.view_popup_share);
        this.setCancelable(false);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        // edKeyword holds the share text from R.id.edKeyword.
        final EditText edKeyword = (EditText) findViewById(R.id.edKeyword);

        btnCancel = (Button) findViewById(R.id.btnPopupCancel);
        // In this layout the button with id btnPopupSearch acts as the OK button.
        btnOK = (Button) findViewById(R.id.btnPopupSearch);

        // The user may edit the prefilled message before confirming; the edited text is what gets
        // reported.
        edKeyword.setText(shareMessage);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
                // The field is read after dismiss and trimmed, so "  hi " is reported as "hi".
                popupCallback.popUpCallback(edKeyword.getText().toString().trim(), processID,null,0,0);
            }
        });

        Utils.getChangeFont(btnCancel, context, Utils.FontStyle.LIGHT.getVal());
        Utils.getChangeFont(btnOK, context, Utils.FontStyle.LIGHT.getVal());
        Utils.getChangeFont(tvTitle, context, Utils.FontStyle.LIGHT.getVal());
        Utils.getChangeFont(edKeyword, context, Utils.FontStyle.LIGHT.getVal());
    }

    @Override
    public void popUpCallback(Object data, int processID, Object otherData, int intData, int intData1) {

    }
}

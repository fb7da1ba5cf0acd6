/*
 * Lets the user pick one entry from a given array of account strings in a spinner and returns the
 * chosen string through a PopupCallback. The constructor builds everything: layout, transparent
 * full-width window, spinner adapter, button handlers and fonts. OK dismisses the dialog and
 * passes the selected item together with the caller's processID. Cancel only dismisses, so the
 * caller hears nothing in that case.
 */
package com.drariza.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.drariza.connection.PopupCallback;
import com.drariza.learningEnglish.R;
import com.drariza.untils.Utils;

public class DialogEmailAccount extends Dialog implements PopupCallback {

    private Button btnCancel, btnOK;
    public PopupCallback popupCallback;
    /**
     * aAccountList should hold at least one entry, since OK calls toString on the spinner's
     * selected item.
     */
    public DialogEmailAccount(Context context, String[] aAccountList, final int processID, final PopupCallback popupCallback) {
        super(context);
        this.popupCallback = popupCallback;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.view_custom_dialog_accountlist);
        this.setCancelable(false);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        // display data with spinnerEmail
        LinearLayout llContent = (LinearLayout) findViewById(R.id.llContent);
        // The adapter shows the account strings with the platform's simple spinner item layout,
        // and the next lines give the open list its dropdown layout.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                android.R.layout.simple_spinner_item, aAccountList);
        final Spinner spinner = (Spinner) findViewById(R.id.spinnerEmail);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnOK = (Button) findViewById(R.id.btnOK);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No callback here, unlike OK, so a cancelled choice leaves the caller waiting
                // with no result.
                dismiss();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
                // The selected item's string form is the data; processID is echoed unchanged so
                // the receiver can route it.
                popupCallback.popUpCallback(spinner.getSelectedItem().toString(), processID,null,0,0);
            }
        });

        Utils.getChangeFont(llContent, context, Utils.FontStyle.LIGHT.getVal());
    }

    @Override
    public void popUpCallback(Object data, int processID, Object otherData, int intData, int intData1) {

    }
}

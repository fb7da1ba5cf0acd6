/*
 * Prompts for a vocabulary search keyword and returns it through a PopupCallback. The constructor
 * inflates the search popup layout, sets up a transparent, full-width, system-alert window, and
 * wires the buttons. Cancel only dismisses; OK dismisses and reports the trimmed keyword with the
 * caller's processID. The field starts empty and the input is not checked, so the caller receives
 * whatever was typed, trimmed.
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

public class DialogVocabulary extends Dialog implements PopupCallback {

    private Button btnCancel, btnOK;
    public PopupCallback popupCallback;
    public DialogVocabulary(final Context context, final int processID, final PopupCallback popupCallback) {
        super(context);
        this.popupCallback = popupCallback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.view_popup_search_voc);
        setCancelable(false);
        // TYPE_SYSTEM_ALERT puts the dialog in the system alert window layer, which Android
        // permits only when the app holds the system alert window permission.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        final EditText edKeyword = (EditText) findViewById(R.id.edKeyword);

        btnCancel = (Button) findViewById(R.id.btnPopupCancel);
        btnOK = (Button) findViewById(R.id.btnPopupSearch);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Cancel reports nothing, so the caller only hears from this dialog when OK is
                // pressed.
                dismiss();
            }
        });

        btnOK.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
                // The keyword is trimmed before it is sent, so " cat " arrives as "cat"; processID
                // is passed back unchanged so the receiver can route it.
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

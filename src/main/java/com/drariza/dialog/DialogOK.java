/*
 * Builds a dialog with no window title bar from R.layout.dialog_ok, showing a message and an
 * optional title in the light font, with an OK button that closes it. All set-up happens in the
 * constructor, so a caller only needs to call show().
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

import com.drariza.learningEnglish.R;
import com.drariza.untils.Utils;

/**
 * Message dialog with a single OK button that only closes it.
 */
public class DialogOK extends Dialog {

    private Button btnOK;
    public DialogOK(final Context context, final String message, final String title) {
        super(context);
        // Must come before setContentView: Android refuses to request a window feature once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_ok);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Set after setContentView so the dialog spans the screen width and is only as tall as its
        // content, while the transparent background lets the layout draw its own shape.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        TextView lblMessage = (TextView) findViewById(R.id.lblMessage);
        TextView lblTitle = (TextView) findViewById(R.id.lblTitle);
        // An empty title hides the title view.
        if (title.equalsIgnoreCase("")) {
            lblTitle.setVisibility(View.GONE);
        } else {
            lblTitle.setText(title);
            Utils.getChangeFont(lblTitle, context, Utils.FontStyle.LIGHT.getVal());
        }

        btnOK = (Button) findViewById(R.id.btnOk);
        lblMessage.setText(message);

        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        Utils.getChangeFont(btnOK, context, Utils.FontStyle.LIGHT.getVal());
        Utils.getChangeFont(lblMessage, context, Utils.FontStyle.LIGHT.getVal());
    }
}

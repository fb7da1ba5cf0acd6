/*
 * Asks the user for a display name, validates it, stores it in shared preferences and hands it to
 * a PopupCallback. The constructor builds the non-cancelable dialog and wires three handlers:
 * Cancel just dismisses, Accept runs the checks, and the second get-account text closes the dialog
 * and swaps in RegisterFragment through MainActivity's static fragment manager. On Accept the
 * trimmed name is checked in order for emptiness, a length of 3 to 20 and membership in
 * Constants._USERNAME_BLACKLIST. The first failing check shows a toast and refocuses the field,
 * leaving the dialog open. Only a name that passes every check is saved and reported.
 */
package com.drariza.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drariza.connection.PopupCallback;
import com.drariza.constants.Constants;
import com.drariza.fragments.RegisterFragment;
import com.drariza.learningEnglish.MainActivity;
import com.drariza.learningEnglish.R;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.Utils;

import java.util.Arrays;

public class DialogEnterChatName extends Dialog implements PopupCallback {

    Context context;
    private Button btnCancel, btnAccept;
    public PopupCallback popupCallback;
    /**
     * img is never reassigned in this class, so its initial value is what gets saved and reported
     * alongside the name.
     */
    String img = "";
    AppPreferences appPref = new AppPreferences();

    public DialogEnterChatName(final Context context, final int processID, final PopupCallback popupCallback) {
        super(context);
        this.context = context;
        this.popupCallback = popupCallback;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_enter_name);
        this.setCancelable(false);
        // TYPE_SYSTEM_ALERT puts the dialog in the system alert window layer, which Android only
        // allows when the app holds the system alert window permission.
        this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        final EditText edUserName = (EditText) findViewById(R.id.edUserName);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnAccept = (Button) findViewById(R.id.btnAccept);
        TextView tvGetAccount1 = (TextView) findViewById(R.id.tvGetAccount1);
        TextView tvGetAccount2 = (TextView) findViewById(R.id.tvGetAccount2);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });


        btnAccept.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Every check works on the trimmed text, so a name of only spaces counts as empty.
                if (edUserName.getText().toString().trim().equals("")) {
                    Toast.makeText(context, "Please enter Name", Toast.LENGTH_SHORT).show();
                    edUserName.requestFocus();
                } else if (edUserName.getText().toString().trim().length() < 3) {
                    // Too short and too long share one message: "Al" (2 characters) and a
                    // 21-character name both land here, while "Ana" (3) and a 20-character name
                    // pass.
                    Toast.makeText(context, context.getString(R.string.error_msg_username_length), Toast.LENGTH_LONG).show();
                    edUserName.requestFocus();
                } else if (edUserName.getText().toString().trim().length() > 20) {
                    Toast.makeText(context, context.getString(R.string.error_msg_username_length), Toast.LENGTH_LONG).show();
                    edUserName.requestFocus();
                } else if (Arrays.asList(Constants._USERNAME_BLACKLIST).contains(edUserName.getText().toString().trim().toLowerCase())) {
                    // Reached when the trimmed, lowercased name equals a blacklist entry; " ABC "
                    // is compared as "abc", so only lowercase entries in the list can ever match.
                    Toast.makeText(context, context.getString(R.string.error_msg_username_blacklist), Toast.LENGTH_LONG).show();
                    edUserName.requestFocus();
                } else {
                    // The saved and reported name keeps its original case; only the blacklist
                    // comparison lowercases it.
                    String[] userInfo = new String[]{edUserName.getText().toString().trim(), img};
                    appPref.saveSharedPref(context, AppPreferences.Keys.USER_REG_NAME.getVal(), edUserName.getText().toString().trim());
                    appPref.saveSharedPref(context, AppPreferences.Keys.USER_REG_IMAGE.getVal(), img);
                    // The callback runs before dismiss, so the dialog is still showing while the
                    // caller handles the name.
                    popupCallback.popUpCallback(userInfo, processID, null, 0, 0);
                    dismiss();
                }
            }
        });

        tvGetAccount2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                // With no fragment manager the dialog still closes, but no navigation happens.
                if (MainActivity.fm != null) {
                    FragmentTransaction ft = MainActivity.fm.beginTransaction();
                    Fragment fragment = new RegisterFragment();
                    fragment.setRetainInstance(false);
                    ft.replace(R.id.fragment_content, fragment, "RegisterFragment");
                    ft.addToBackStack("RegisterFragment"); // Add this transaction to the back stack
                    ft.commit();
                }
            }
        });

        Utils.getChangeFont(btnCancel, context, Utils.FontStyle.LIGHT.getVal());
        Utils.getChangeFont(btnAccept, context, Utils.FontStyle.LIGHT.getVal());
        Utils.getChangeFont(tvTitle, context, Utils.FontStyle.LIGHT.getVal());
        Utils.getChangeFont(edUserName, context, Utils.FontStyle.LIGHT.getVal());
        Utils.getChangeFont(tvGetAccount1, context, Utils.FontStyle.LIGHT.getVal());
        Utils.getChangeFont(tvGetAccount2, context, Utils.FontStyle.BOLD.getVal());
    }

    @Override
    public void popUpCallback(Object data, int processID, Object otherData, int intData, int intData1) {

    }
}

/*
 * Collects an email and password, sends login or password-reset requests to the server, and
 * forwards a successful result to the caller's PopupCallback. The dialog passes itself as the
 * JsonCallback to each DownloadAsyncTask, so answers come back into jsonCallback tagged with the
 * request's process ID: 13 for login and 32 for reset. A login whose UserInfo has a positive user
 * ID is reported with process ID 3, and a reset with 4. Other outcomes show a toast and restore
 * the label that was switched to a wait message when the request started. The last email tried is
 * kept in shared preferences and prefilled next time.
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

import com.drariza.connection.DownloadAsyncTask;
import com.drariza.connection.JsonCallback;
import com.drariza.connection.PopupCallback;
import com.drariza.entities.UserInfo;
import com.drariza.fragments.RegisterFragment;
import com.drariza.learningEnglish.MainActivity;
import com.drariza.learningEnglish.R;
import com.drariza.untils.AppPreferences;
import com.drariza.untils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DialogLogin extends Dialog implements PopupCallback, JsonCallback {
    Context context;
    private Button btnCancel, btnLogin;
    private TextView tvForgot;
    public PopupCallback popupCallback;
    JsonCallback jsonCallback;
    AppPreferences appPref = new AppPreferences();
    /**
     * The processID argument is not stored; results are reported with the fixed IDs 3 and 4
     * instead.
     */
    public DialogLogin(final Context context, int processID, final PopupCallback popupCallback) {
        super(context);
        this.popupCallback = popupCallback;
        // The anonymous click listeners pass this field to DownloadAsyncTask, because inside them
        // "this" would be the listener, not the dialog.
        this.jsonCallback = this;
        this.context = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.view_popup_login);
        this.setCancelable(false);
        this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        final EditText edUserName = (EditText) findViewById(R.id.edUserName);
        final EditText edPassword = (EditText) findViewById(R.id.edPassword);

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        TextView tvGetAccount1 = (TextView) findViewById(R.id.tvGetAccount1);
        tvForgot = (TextView) findViewById(R.id.tvForgot);
        TextView tvGetAccount2 = (TextView) findViewById(R.id.tvGetAccount2);


        // Prefills the email saved by the last login or reset attempt.
        edUserName.setText(appPref.getSharedPref(context, AppPreferences.Keys.USER_REG_EMAIL.getVal()));
        tvForgot.setText("Forgot your password?");
        btnLogin.setText("Login");

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The checks run in order, and the first one that fails shows a toast without
                // starting any request.
                if (!Utils.isValidEmail(edUserName.getText().toString().trim())) {
                    Toast.makeText(context, "Email address not validated", Toast.LENGTH_SHORT).show();
                } else if (edPassword.getText().toString().equalsIgnoreCase("")) {
                    Toast.makeText(context, "Please enter password", Toast.LENGTH_SHORT).show();
                } else {
                    // The wait text stays until jsonCallback or jsonError puts the label back.
                    btnLogin.setText("Please wait...");

                    // Names and values are parallel lists: entry i of paramsName pairs with entry
                    // i of paramsValue, so both must be added in the same order.
                    List<String> paramsName = new ArrayList<String>();
                    List<String> paramsValue = new ArrayList<String>();
                    paramsName.add("emailAddress");
                    paramsValue.add(edUserName.getText().toString().trim());
                    paramsName.add("userPassword");
                    paramsValue.add(edPassword.getText().toString().trim());

                    // Process ID 13 is what jsonCallback uses to route the server's answer into
                    // the login branch.
                    new DownloadAsyncTask(context, "api/v2/user/accountLogin", 13, jsonCallback, false, DownloadAsyncTask.HTTP_VERB.POST.getVal(), paramsName, paramsValue);
                    // The email is saved as soon as the request is issued, before any answer, so
                    // it is prefilled again even after a failed login.
                    appPref.saveSharedPref(context, AppPreferences.Keys.USER_REG_EMAIL.getVal(), edUserName.getText().toString().trim());
                }
            }
        });

        tvForgot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!Utils.isValidEmail(edUserName.getText().toString().trim())) {
                    Toast.makeText(context, "Email address not validated", Toast.LENGTH_SHORT).show();
                } else {
                    tvForgot.setText("Please wait...");

                    List<String> paramsName = new ArrayList<String>();
                    List<String> paramsValue = new ArrayList<String>();
                    paramsName.add("userEmail");
                    paramsValue.add(edUserName.getText().toString().trim());

                    // Process ID 32 routes the reply into the reset branch; this request sends the
                    // email under the key userEmail rather than emailAddress.
                    new DownloadAsyncTask(context, "api/v2/user/requestResetPassword", 32, jsonCallback, false, DownloadAsyncTask.HTTP_VERB.POST.getVal(), paramsName, paramsValue);
                    appPref.saveSharedPref(context, AppPreferences.Keys.USER_REG_EMAIL.getVal(), edUserName.getText().toString().trim());
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        tvGetAccount2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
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
        Utils.getChangeFont(btnLogin, context, Utils.FontStyle.LIGHT.getVal());
        Utils.getChangeFont(tvTitle, context, Utils.FontStyle.LIGHT.getVal());
        Utils.getChangeFont(edUserName, context, Utils.FontStyle.LIGHT.getVal());
        Utils.getChangeFont(edPassword, context, Utils.FontStyle.LIGHT.getVal());
        Utils.getChangeFont(tvGetAccount1, context, Utils.FontStyle.LIGHT.getVal());
        Utils.getChangeFont(tvForgot, context, Utils.FontStyle.LIGHT.getVal());
        Utils.getChangeFont(tvGetAccount2, context, Utils.FontStyle.BOLD.getVal());
    }

    @Override
    public void popUpCallback(Object data, int processID, Object otherData, int intData, int intData1) {

    }

    /**
     * Both branches expect jsonData to be a UserInfo. A null result shows the generic
     * unexpected-error message.
     */
    @Override
    public void jsonCallback(Object jsonData, int processID, int flag) {
        if (processID == 13) {
            if (jsonData != null) {
                UserInfo userInfo = (UserInfo) jsonData;

                // A user ID of 0 or less counts as a failed match: ID 0 shows the mismatch toast,
                // while ID 57 goes on with process ID 3. On success this dialog stays open with
                // its wait label, leaving closing it to the receiver.
                if (userInfo.getUserID() > 0) {
                    popupCallback.popUpCallback(userInfo, 3, null, 0, 0);
                } else {
                    btnLogin.setText("Login");
                    Toast.makeText(context, "Mismatch email and password. Please try again", Toast.LENGTH_SHORT).show();
                }
            } else {
                btnLogin.setText("Login");
                Utils.showErrorUnexpected(context);
            }
        } else if (processID == 32) {
            if (jsonData != null) {
                UserInfo userInfo = (UserInfo) jsonData;

                if (userInfo.getUserID() > 0) {
                    // A found account is reported with process ID 4 and the returned UserInfo.
                    popupCallback.popUpCallback(userInfo, 4, null, 0, 0);

                } else {
                    Toast.makeText(context, "Sorry, we couldn't find your account with that information", Toast.LENGTH_LONG).show();
                }
            } else {
                Utils.showErrorUnexpected(context);
            }
            // The reset label is restored after every reset outcome, success included, unlike the
            // login button.
            tvForgot.setText("Forgot your password?");
        }
    }

    @Override
    public void jsonError(String msg, int processId) {
        Utils.showErrorMessage(context, msg);
        btnLogin.setText("Login");
        tvForgot.setText("Forgot your password?");
    }
}

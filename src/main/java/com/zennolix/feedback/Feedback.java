/*
 * Lets a signed-in user send free-text feedback along with a device model, and reports the
 * server's answer in a dialog. onCreate sends anyone without a stored session id to Login;
 * otherwise it wires up the form and prefills the model with Build.MODEL. The submit listener
 * checks both fields, posts them on a worker thread through sendSubmitRequest, and handles the
 * JSON reply back on the UI thread. Every alert reuses one CustomDialog.Builder whose settings
 * persist between dialogs, and some reply codes call ManageAccountInfoUtils.removeAllAccount
 * before moving to Login or Register.
 */
package com.zennolix.feedback;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zennolix.R;
import com.zennolix.dialog.CustomDialog;
import com.zennolix.login.Login;
import com.zennolix.register.Register;
import com.zennolix.utils.Compatibility;
import com.zennolix.utils.ManageAccountInfoUtils;
import com.zennolix.utils.NetRequestUtils;
import com.zennolix.utils.PreferencesWrapper;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.Map;

public class Feedback extends SherlockFragmentActivity {

    private Button btnSubmit;
    private EditText edtContent;
    private EditText edtPhoneModel;
    /**
     * Shared by every alert on this screen, so each use sets message, title and button again
     * because the previous alert's values stay in it. Stays null when onCreate redirects to Login.
     */
    private CustomDialog.Builder builder = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        PreferencesWrapper prefs = new PreferencesWrapper(getApplicationContext());
        String sessionid = prefs.getPreferenceStringValue("sessionid");
        // A null or empty session id means no signed-in user: the screen finishes at once and none
        // of the views below are set up.
        if (sessionid == null || "".equals(sessionid)) {
            Intent intent = new Intent(this, Login.class);
            startActivity(intent);
            finish();
        } else {
            builder = new CustomDialog.Builder(this);
            setContentView(R.layout.feedback);
            ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.menu_feedback));
            ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            edtContent = (EditText) findViewById(R.id.feedback_content);
            edtPhoneModel = (EditText) findViewById(R.id.model);
            // Prefilled but editable; submit sends whatever the field holds at tap time.
            edtPhoneModel.setText(Build.MODEL);

            btnSubmit = (Button) findViewById(R.id.submitBtn);

            btnSubmit.setOnClickListener(new submitListener());
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Only the home item is handled here; any other item returns false.
        if (item.getItemId() == Compatibility.getHomeMenuId()) {
            result = true;
            finish();
        }
        return result;
    }

    /**
     * Posts the form to host + "/" + path, both taken from string resources, and returns the raw
     * reply text. It is called on the worker thread, so it must not touch views. Each call gets a
     * fresh transId from NetRequestUtils, and the caller treats a null or empty reply as a failed
     * send.
     */
    private String sendSubmitRequest(String sessionId, String content, String model) {
        Map<String, String> param = new HashMap<String, String>();
        param.put("sessionId", sessionId);
        param.put("source", "app");
        param.put("transId", NetRequestUtils.GenerateTransId());
        param.put("model", model);
        param.put("content", content);

        String host = this.getResources().getString(R.string.webservice_url_prefix);
        String path = this.getResources().getString(R.string.webservice_feedback);
        return NetRequestUtils.sendPostRequest(host + "/" + path, param, "utf-8");

    }

    private class submitListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Whitespace-only content passes the empty check below and is sent as typed.
            String content = edtContent.getText().toString();
            String model = edtPhoneModel.getText().toString();

            if (content == null || "".equals(content)) {
                builder.setMessage(R.string.feedback_alert_content_cannotbeempty);
                builder.setTitle(R.string.title_alert);
                builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();  // dismiss the dialog

                    }
                });
                builder.create().show();  // build and show the dialog
            } else if (model == null || "".equals(model)) {
                builder.setMessage(R.string.feedback_alert_model_cannotbeempty);
                builder.setTitle(R.string.title_alert);
                builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();  // dismiss the dialog

                    }
                });
                builder.create().show();  // build and show the dialog
            } else {
                // The session id is read again at tap time rather than kept from onCreate.
                PreferencesWrapper prefs = new PreferencesWrapper(getApplicationContext());
                final String sessionid = prefs.getPreferenceStringValue("sessionid");
                // The request runs on its own thread and the reply is handled back on the main
                // thread, so the screen stays responsive while the server answers. Submit waits
                // for the reply, so one tap sends the feedback once.
                btnSubmit.setEnabled(false);
                new Thread(new Runnable() {
                    public void run() {
                        final String res = sendSubmitRequest(sessionid, content, model);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // If the screen is closing when the reply arrives, nothing is
                                // shown and the button stays disabled.
                                if (isFinishing()) {
                                    return;
                                }
                                btnSubmit.setEnabled(true);
                                final Gson gson = new Gson();

                                // A null or empty reply skips parsing and goes to the generic
                                // failure alert in the else branch.
                                if (res != null && !"".equals(res)) {
                                    FeedbackResponse parsed = null;
                                    try {
                                        parsed = gson.fromJson(res, FeedbackResponse.class);
                                    } catch (JsonParseException e) {
                                        // A reply that is not JSON, such as an error page, counts as a failure.
                                    }
                                    final FeedbackResponse response = parsed;
                                    // Errcode "0" is the success case: the server's message is
                                    // shown and the content field is cleared for the next entry.
                                    // The title and button come from the shared block after this
                                    // if.
                                    if (response != null && "0".equals(response.getErrcode())) {
                                        builder.setMessage(response.getErrmsg());
                                        edtContent.setText("");
                                    } else {
                                        if (response == null) {
                                            builder.setMessage(R.string.feedback_alert_fail);
                                        } else if ("200".equals(response.errcode) || "219".equals(response.errcode) || "226".equals(response.errcode)) {
                                            // For errcodes "200", "219" and "226", the confirm
                                            // button removes all accounts and moves to Register
                                            // for "226" or to Login for the other two. The early
                                            // return stops the shared block below from replacing
                                            // that button's listener.
                                            builder.setMessage(response.getErrmsg());
                                            builder.setTitle(R.string.title_alert);
                                            builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();  // dismiss the dialog
                                                    if ("226".equals(response.errcode)) {
                                                        ManageAccountInfoUtils.removeAllAccount(Feedback.this);
                                                        Intent intent = new Intent(Feedback.this, Register.class);
                                                        startActivity(intent);
                                                        finish();
                                                    } else {
                                                        ManageAccountInfoUtils.removeAllAccount(Feedback.this);
                                                        Intent intent = new Intent(Feedback.this, Login.class);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                }
                                            });
                                            builder.create().show();  // build and show the dialog
                                            return;
                                        } else {
                                            // Any other errcode shows the server's message as a
                                            // plain alert.
                                            builder.setMessage(response.getErrmsg());
                                        }
                                    }

                                    // Shared tail for success, unparsable replies and other
                                    // errcodes, where the confirm button only dismisses the alert.
                                    builder.setTitle(R.string.title_alert);
                                    builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss(); // dismiss the dialog

                                        }
                                    });
                                    builder.create().show();  // build and show the dialog
                                } else {
                                    // A null or empty reply shows the generic failure text.
                                    builder.setMessage(R.string.feedback_alert_fail);
                                    builder.setTitle(R.string.title_alert);
                                    builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();  // dismiss the dialog

                                        }
                                    });
                                    builder.create().show();  // build and show the dialog

                                }
                            }
                        });
                    }
                }).start();

            }

        }

    }



}

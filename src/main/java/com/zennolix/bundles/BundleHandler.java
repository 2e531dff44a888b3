/*
 * Handles the reply to a bundle purchase for a BundlesDetail screen. It reads the reply text from
 * the message's "res" entry, dismisses the screen's progress dialog, parses the text as a
 * ResponseEntity and shows a single alert through the screen's shared builder. On success,
 * confirming opens the accounts list and finishes the detail, Bundles and group screens. Codes
 * 200, 219 and 226 clear the accounts and lead to Register or Login. Code 217 adds a top-up
 * button. A parse failure shows a generic error.
 */
package com.zennolix.bundles;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.zennolix.R;
import com.zennolix.login.Login;
import com.zennolix.register.Register;
import com.zennolix.topup.TopUpChooseActivity;
import com.zennolix.ui.account.AccountsEditList;
import com.zennolix.utils.ManageAccountInfoUtils;
import com.zennolix.utils.ResponseEntity;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

public class BundleHandler extends Handler {

    /**
     * The weak reference lets the screen be collected while a message is still queued.
     */
    WeakReference<BundlesDetail> mActivityReference;
    public BundleHandler(BundlesDetail activity) {
        mActivityReference = new WeakReference<BundlesDetail>(activity);

    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        final BundlesDetail activity = mActivityReference.get();
        // The screen may be gone and collected before the reply arrives; nothing is left to show it.
        if (activity == null) {
            return;
        }
        // The sender must put the reply under the key "res". A missing value makes Gson return
        // null, which takes the failure path below.
        String response = msg.getData().getString("res");
        activity.progressDialog.dismiss();

        try {
            Gson gson = new Gson();
            final ResponseEntity res = gson.fromJson(response, ResponseEntity.class);

            // The null case only sets its message here, then falls through to the shared title and
            // confirm button, which just dismisses.
            if (res == null) {
                activity.builder.setMessage(R.string.Fail_PurchaseBundle_Tips);
            }
            if (res != null && !"0".equals(res.errcode)) {

                if ("200".equals(res.errcode) || "219".equals(res.errcode) || "226".equals(res.errcode)) {
                    activity.builder.setMessage(res.errmsg);
                    activity.builder.setTitle(R.string.title_alert);

                    activity.builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if ("226".equals(res.errcode)) {
                                ManageAccountInfoUtils.removeAllAccount(activity);
                                Intent i = new Intent(activity, Register.class);
                                activity.startActivity(i);
                                activity.finish();
                            } else {
                                ManageAccountInfoUtils.removeAllAccount(activity);
                                Intent i = new Intent(activity, Login.class);
                                activity.startActivity(i);
                                activity.finish();
                            }
                        }
                    });

                    activity.builder.create().show();

                    // This alert has its own confirm action, so the return skips the shared button
                    // set below.
                    return;

                } else {
                    activity.builder.setMessage(res.errmsg);

                    // Code 217 adds a top-up button that opens TopUpChooseActivity and closes this
                    // screen. The shared confirm button still only dismisses, because the code is
                    // not "0".
                    if ("217".equals(res.errcode)) {
                        activity.builder.setNegativeButton(R.string.Common_Text_TopUp, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent i = new Intent(activity, TopUpChooseActivity.class);
                                activity.startActivity(i);
                                activity.finish();
                            }
                        });
                    }
                }

            }

            if (res != null && "0".equals(res.errcode)) {
                activity.builder.setMessage(R.string.Success_PurchaseBundle_Tips);
            }

            activity.builder.setTitle(R.string.title_alert);

            activity.builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Only error code "0" acts on confirm. It opens AccountsEditList, then
                    // finishes this screen and, if they are still alive, Bundles and
                    // BundleGroupsActivity, so none of the three stays open.
                    if (res != null && "0".equals(res.errcode)) {
                        Intent intent = new Intent();
                        intent.setClass(mActivityReference.get(), AccountsEditList.class);
                        mActivityReference.get().startActivity(intent);

                        if (mActivityReference != null) {
                            mActivityReference.get().finish();
                        }

                        if (Bundles.mInstance != null) {
                            Bundles.mInstance.finish();
                        }

                        if (BundleGroupsActivity.mInstance != null) {
                            BundleGroupsActivity.mInstance.finish();
                        }
                    }
                }
            });

            activity.builder.create().show();

        } catch (Exception e) {
            activity.builder.setMessage(R.string.Common_Error_Text);
            activity.builder.setTitle(R.string.title_alert);

            activity.builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });

            if (activity != null && !activity.isFinishing()) {

                activity.builder.create().show();
            }
        }
    }
}

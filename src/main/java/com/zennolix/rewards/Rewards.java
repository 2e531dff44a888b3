/*
 * Shows the signed-in user's referral rewards and lets the user add an inviter or send an
 * invitation by SMS. The rewards include a total amount, four per-level member counts, the
 * inviter's number and a list of invitees. onCreate checks the stored session id, then a
 * background thread calls requestRewardsAction and posts the raw reply to mRewardsHandler as
 * message 0. Adding an inviter posts the reply of sendAddInviteRequest as message 1. The handler
 * parses both replies with Gson on the main thread, then either draws them through showRewardsView
 * or shows an alert, and it keeps the last rewards reply in the response field. The dialog
 * builders are fields shared by every alert and by both ways of adding an inviter.
 */
package com.zennolix.rewards;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennolix.R;
import com.zennolix.dialog.CustomDialog;
import com.zennolix.dialog.CustomEdittextDialog;
import com.zennolix.login.Login;
import com.zennolix.register.Register;
import com.zennolix.utils.Log;
import com.zennolix.utils.ManageAccountInfoUtils;
import com.zennolix.utils.NetRequestUtils;
import com.zennolix.utils.PreferencesWrapper;
import com.zennolix.utils.ResponseEntity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.alrovo.library.StickyNavLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Rewards extends SherlockFragmentActivity {

    /**
     * Page size sent as the rows parameter; it is a string because every request parameter goes
     * into a String map.
     */
    private final String REWARD_ROWS = "10";
    private View progressContainer;
    private TextView tv_one_value, tv_two_value, tv_three_value, tv_four_value, tv_total_value, tv_inviter_phone;
    private RelativeLayout lay_inviter, lay_rewards;
    private View line_inviter;
    private ImageView contact_background;
    private ViewPager viewPager;
    private RewardAdapter mAdapter;
    private StickyNavLayout stickyNavLayout;
    /**
     * Last rewards reply parsed by message 0. Message 1 writes a newly added inviter into it and
     * redraws, so it stays null until a rewards reply has parsed.
     */
    private RewardsResponse response;
    /**
     * Page number sent with each rewards request; nothing in this class changes it, so every
     * request asks for page 1.
     */
    private int mRewardPage = 1;
    /**
     * Shared by every alert in the handler; each alert sets its message, title and positive button
     * on it before create, replacing what the last alert left.
     */
    public CustomDialog.Builder builder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Compares the language code with Locale.CHINESE, whose toString is "zh". Any other
        // language, English or not, gets the English labels below.
        String locale = Locale.getDefault().getLanguage();
        if (!locale.equals(Locale.CHINESE.toString())) {
            // These labels are static fields of the refresh header and footer classes, so they
            // change for every such view in the process, not only on this screen.
            ClassicsHeader.REFRESH_HEADER_PULLDOWN = "Pull To Refresh";
            ClassicsHeader.REFRESH_HEADER_REFRESHING = "Refreshing...";
            ClassicsHeader.REFRESH_HEADER_LOADING = "Loading...";
            ClassicsHeader.REFRESH_HEADER_RELEASE = "Release To Refresh";
            ClassicsHeader.REFRESH_HEADER_FINISH = "Refresh Successfully";
            ClassicsHeader.REFRESH_HEADER_FAILED = "Refresh Failed";
            ClassicsHeader.REFRESH_HEADER_LASTTIME = "M-d HH:mm";
            ClassicsFooter.REFRESH_FOOTER_PULLUP = "Pull Up More";
            ClassicsFooter.REFRESH_FOOTER_RELEASE = "Release To Load";
            ClassicsFooter.REFRESH_FOOTER_LOADING = "Loading...";
            ClassicsFooter.REFRESH_FOOTER_REFRESHING = "Refreshing...";
            ClassicsFooter.REFRESH_FOOTER_FINISH = "Load Successfully";
            ClassicsFooter.REFRESH_FOOTER_FAILED = "Load Failed";
            ClassicsFooter.REFRESH_FOOTER_ALLLOADED = "Complete Loading Completion";
        }

        builder = new CustomDialog.Builder(this);
        // Android requires window features to be requested before setContentView; asking
        // afterwards throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.rewards);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.bouns));
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        PreferencesWrapper preferencesWrapper = new PreferencesWrapper(getApplicationContext());
        String sessionId = preferencesWrapper.getPreferenceStringValue("sessionid");
        // A missing or empty session id means nobody is signed in. The else branch then opens
        // Login and closes this screen, so none of the views below are looked up.
        if (sessionId != null && !"".equals(sessionId)) {
            lay_rewards = (RelativeLayout) findViewById(R.id.lay_rewards);
            lay_inviter = (RelativeLayout) findViewById(R.id.lay_inviter);
            line_inviter = findViewById(R.id.line_inviter);
            tv_inviter_phone = (TextView) findViewById(R.id.tv_inviter_phone);
            contact_background = (ImageView) findViewById(R.id.contact_background);
            progressContainer = findViewById(R.id.progressContainer);
            tv_one_value = (TextView) findViewById(R.id.tv_one_value);
            tv_two_value = (TextView) findViewById(R.id.tv_two_value);
            tv_three_value = (TextView) findViewById(R.id.tv_three_value);
            tv_four_value = (TextView) findViewById(R.id.tv_four_value);
            tv_total_value = (TextView) findViewById(R.id.tv_total_value);
            viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
            // The rewards request does blocking network I/O, so it runs off the main thread. The
            // reply string goes to the handler as message 0, which parses and draws it on the main
            // thread where views may be touched.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String res = requestRewardsAction();
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = res;
                    mRewardsHandler.sendMessage(msg);
                }
            }).start();

            if (locale.equals(Locale.CHINESE.toString())) {
                contact_background.setImageResource(R.drawable.click_to_invitee);
            } else {
                contact_background.setImageResource(R.drawable.click_to_invitee);
            }

            // Tapping the banner opens an SMS composer whose text names the user's own stored
            // number as inviter.
            contact_background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendSMS("111111");
                }
            });

            // A caller can pass showDialog=true to open the add-inviter dialog at once, without
            // waiting for the rewards reply.
            boolean showDialog = getIntent().getBooleanExtra("showDialog", false);
            if (showDialog) {
                editBuilder.setTitle(R.string.title_alert);
                editBuilder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Integer.parseInt((String) getResources().getText(R.string.default_registration_phonenumber_minlength));
                        // The spinner supplies the country code and the text field the number;
                        // both are read only when Confirm is tapped.
                        String countryCode = editBuilder.getSpannerContent();
                        String invitePhone = editBuilder.getEditTextContent();
                        // An empty number gets a hint toast and the dialog stays open, because
                        // dismiss is called only on the send path.
                        if (TextUtils.isEmpty(invitePhone)) {
                            Toast toast = Toast.makeText(Rewards.this, R.string.Text_Registration_Hint_EditText_InputReferee, Toast.LENGTH_LONG);
                            toast.show();
                        } else {
                            // minLength comes from a string resource, and code and number are
                            // counted together. With code "86" and a minimum of 8, "123456" gives
                            // 8 characters and passes, while "12345" gives 7 and fails.
                            int minLength = Integer.parseInt((String) getResources().getText(R.string.default_registration_phonenumber_minlength));
                            if (!"".equals(invitePhone) && ((invitePhone + countryCode).length() >= minLength)) {
                                // The loading dialog is kept in progressDialog so that message 1
                                // can dismiss it when the reply arrives.
                                nobtnbuilder.setMessage(R.string.Common_Loading_Context);
                                nobtnbuilder.setTitle(R.string.Common_Loading_Title);

                                progressDialog = nobtnbuilder.create();
                                progressDialog.show();

                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        // Code and number are joined code first, so "86" and
                                        // "123456" are sent as "86123456".
                                        String result = sendAddInviteRequest(countryCode + invitePhone);
                                        Message msg = new Message();
                                        msg.what = 1;
                                        msg.obj = result;
                                        mRewardsHandler.sendMessage(msg);
                                    }
                                }.start();
                                // The input dialog closes only after a valid number has been
                                // handed to the request thread.
                                dialog.dismiss();
                            } else {
                                Toast toast = Toast.makeText(Rewards.this, R.string.Invalid_PhoneNumber_rewards_Format, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        }
                    }
                });

                editBuilder.setNegativeButton(R.string.Common_Text_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                editBuilder.create().show();
            }
        } else {
            Intent loginIntent = new Intent(Rewards.this, Login.class);
            startActivity(loginIntent);
            finish();
        }
    }


    /**
     * Shared by the dialog opened from onCreate and the one opened from the inviter row. On a
     * successful add, message 1 reads its spinner and text again, so the inviter shown is whatever
     * they hold at that moment.
     */
    public CustomEdittextDialog.Builder editBuilder = new CustomEdittextDialog.Builder(this);

    /**
     * Opens the messaging app through ACTION_SENDTO with an empty smsto: address, so the user
     * picks the recipient. The body carries the stored country code and phone number as the
     * inviter.
     */
    private void sendSMS(String smsBody) {
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);

        PreferencesWrapper preferencesWrapper = new PreferencesWrapper(getApplicationContext());
        String phone = preferencesWrapper.getPreferenceStringValue("phonenumber");
        String countrycode = preferencesWrapper.getPreferenceStringValue("countrycode");
        intent.putExtra("sms_body", "I’m using Hi!5Duo, call home with low rate and win rewards(inviter Number:" + countrycode + phone + "): https://play.google.com/store/apps/details?id=com.zennolix " + "\n");
        startActivity(intent);
    }

    /**
     * Builds the loading dialog that stays up while an add-inviter request runs.
     */
    public CustomDialog.Builder nobtnbuilder = new CustomDialog.Builder(this, true);
    /**
     * Set on the main thread before the request thread starts, so it is already set when message 1
     * dismisses it.
     */
    public CustomDialog progressDialog = null;
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * it is bound to the main looper and handleMessage runs there. Message 0 carries a rewards
     * reply and message 1 an add-inviter reply, both as raw strings in obj.
     */
    private Handler mRewardsHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            String res = (String) msg.obj;
            Gson gson = new Gson();
            switch (msg.what) {
                case 0:
                    // A reply that is not JSON, such as an error page, counts as no reply.
                    try {
                        // A null reply string also yields null, since Gson returns null for null
                        // input.
                        response = gson.fromJson(res, RewardsResponse.class);
                    } catch (JsonSyntaxException e) {
                        response = null;
                    }
                    // With no usable reply the failure text is set, and control reaches the
                    // generic alert after the if chain.
                    if (response == null) {
                        builder.setMessage(R.string.Get_Rewards_Fail_Tips);
                    }
                    // errcode "0" is success: the view is drawn and the break skips every alert.
                    if (response != null && "0".equals(response.errcode)) {
                        showRewardsView(response);
                        break;
                    } else if (response != null && !"0".equals(response.errcode)) {
                        // Codes 200, 219 and 226 end the session. On Confirm every stored account
                        // is removed, Login opens and this screen closes. The break skips the
                        // generic alert below.
                        if ("200".equals(response.errcode) || "219".equals(response.errcode) || "226".equals(response.errcode)) {
                            builder.setMessage(response.errmsg);
                            builder.setTitle(R.string.title_alert);
                            builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if ("226".equals(response.errcode)) {
                                        ManageAccountInfoUtils.removeAllAccount(Rewards.this);
                                        Intent loginIntent = new Intent(Rewards.this, Login.class);
                                        startActivity(loginIntent);
                                        finish();
                                    } else {
                                        ManageAccountInfoUtils.removeAllAccount(Rewards.this);
                                        Intent loginIntent = new Intent(Rewards.this, Login.class);
                                        startActivity(loginIntent);
                                        finish();
                                    }
                                }
                            });
                            builder.create().show();
                            break;
                        } else {
                            // Any other error code shows the server's errmsg in the generic alert.
                            builder.setMessage(response.errmsg);
                        }
                    }
                    // Reached for a missing reply or an unlisted error code; this button only
                    // closes the dialog.
                    builder.setTitle(R.string.title_alert);
                    builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Skipped when the activity is already closing, so no dialog is attached to a
                    // window that is going away.
                    if (!isFinishing())
                        builder.create().show();
                    break;
                case 1:
                    // Dismissed first, so the loading dialog goes away on every outcome.
                    progressDialog.dismiss();
                    ResponseEntity parsed = null;
                    try {
                        // Only errcode and errmsg are read from this reply, so the base
                        // ResponseEntity type is enough.
                        parsed = gson.fromJson(res, ResponseEntity.class);
                    } catch (JsonSyntaxException e) {
                        // not JSON, such as an error page: handled as no reply
                    }
                    // Copied into a local that is assigned once, so the Confirm listener below can
                    // capture it.
                    ResponseEntity addInviteResult = parsed;
                    if (addInviteResult == null) {
                        builder.setMessage(R.string.Add_Inviter_Fail_Tips);
                    }
                    if (addInviteResult != null && "0".equals(addInviteResult.errcode)) {
                        // Writes the inviter into the cached reply in the same code-then-phone
                        // order that was sent. The redraw then shows it in place of the "click to
                        // add" prompt. Without a cached reply yet, the reload below shows it.
                        if (response != null) {
                            response.setRefreephonenum(editBuilder.getSpannerContent() + editBuilder.getEditTextContent());
                            showRewardsView(response);
                        }
                        // Reload the totals off the main thread; the reply comes back as case 0.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                mRewardsHandler.sendMessage(mRewardsHandler.obtainMessage(0, requestRewardsAction()));
                            }
                        }).start();
                        // A successful add shows no alert.
                        break;
                    } else if (addInviteResult != null && !"0".equals(addInviteResult.errcode)) {
                        // The same session-ending codes as message 0, but here code 226 opens
                        // Register instead of Login. Stored accounts are removed either way.
                        if ("200".equals(addInviteResult.errcode) || "219".equals(addInviteResult.errcode) || "226".equals(addInviteResult.errcode)) {
                            builder.setMessage(addInviteResult.errmsg);
                            builder.setTitle(R.string.title_alert);
                            builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if ("226".equals(addInviteResult.errcode)) {
                                        ManageAccountInfoUtils.removeAllAccount(Rewards.this);
                                        Intent loginIntent = new Intent(Rewards.this, Register.class);
                                        startActivity(loginIntent);
                                        finish();
                                    } else {
                                        ManageAccountInfoUtils.removeAllAccount(Rewards.this);
                                        Intent loginIntent = new Intent(Rewards.this, Login.class);
                                        startActivity(loginIntent);
                                        finish();
                                    }
                                }
                            });
                            builder.create().show();
                            break;
                        } else {
                            // Any other code shows the server's errmsg in the generic alert.
                            builder.setMessage(addInviteResult.errmsg);
                        }
                    }
                    builder.setTitle(R.string.title_alert);
                    builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // As in message 0, the alert is not shown while the activity is closing.
                    if (!isFinishing())
                        builder.create().show();
                    break;
            }
        }
    };

    /**
     * Fills the header values, the invitee pager and the inviter row from one reply. It is called
     * from message 0 on success, and from message 1 after a new inviter is written into the cached
     * reply, so it rebuilds the list and the pager on each call.
     */
    private void showRewardsView(RewardsResponse response) {
        // Hides the loading view and reveals the rewards block; later redraws leave them in this
        // state.
        progressContainer.setVisibility(View.GONE);
        lay_rewards.setVisibility(View.VISIBLE);
        contact_background.setVisibility(View.VISIBLE);
        // A missing or empty total shows as "0.00". The member counts below fall back to "0"
        // inside the yteam_members format string.
        if (!TextUtils.isEmpty(response.getTotalmoney())) {
            tv_total_value.setText(response.getTotalmoney());
        } else {
            tv_total_value.setText("0.00");
        }

        if (!TextUtils.isEmpty(response.getTotalLevel1())) {
            tv_one_value.setText(getString(R.string.yteam_members, response.getTotalLevel1()));
        } else {
            tv_one_value.setText(getString(R.string.yteam_members, "0"));
        }

        if (!TextUtils.isEmpty(response.getTotalLevel2())) {
            tv_two_value.setText(getString(R.string.yteam_members, response.getTotalLevel2()));
        } else {
            tv_two_value.setText(getString(R.string.yteam_members, "0"));
        }

        if (!TextUtils.isEmpty(response.getTotalLevel3())) {
            tv_three_value.setText(getString(R.string.yteam_members, response.getTotalLevel3()));
        } else {
            tv_three_value.setText(getString(R.string.yteam_members, "0"));
        }

        if (!TextUtils.isEmpty(response.getTotalLevel4())) {
            tv_four_value.setText(getString(R.string.yteam_members, response.getTotalLevel4()));
        } else {
            tv_four_value.setText(getString(R.string.yteam_members, "0"));
        }

        // The invitee rows fill the one page of the sticky layout's pager.
        mAdapter = new RewardAdapter(response.getInviteeList(), this);
        // A new ListView and adapter are made on each call, so a redraw replaces the whole invitee
        // page.
        final ListView inviteeList = new ListView(this);
        inviteeList.setId(R.id.id_stickynavlayout_innerscrollview);
        inviteeList.setAdapter(mAdapter);
        // One-page adapter: instantiateItem adds the single list and destroyItem removes it.
        // isViewFromObject compares by identity because the page object is the view itself.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 1;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(inviteeList);
                return inviteeList;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        // A known inviter is shown as text and the row's click listener is cleared, so an inviter
        // can be added only while none is stored.
        if (!TextUtils.isEmpty(response.getRefreephonenum())) {
            tv_inviter_phone.setText(response.getRefreephonenum());
            lay_inviter.setVisibility(View.VISIBLE);
            line_inviter.setVisibility(View.VISIBLE);
            lay_inviter.setOnClickListener(null);
        } else {
            lay_inviter.setVisibility(View.VISIBLE);
            line_inviter.setVisibility(View.VISIBLE);
            tv_inviter_phone.setText(getString(R.string.click_to_add));
            lay_inviter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editBuilder.setTitle(R.string.title_alert);
                    editBuilder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Integer.parseInt((String) getResources().getText(R.string.default_registration_phonenumber_minlength));
                            String countryCode = editBuilder.getSpannerContent();
                            String invitePhone = editBuilder.getEditTextContent();
                            if (TextUtils.isEmpty(invitePhone)) {
                                Toast toast = Toast.makeText(Rewards.this, R.string.Text_Registration_Hint_EditText_InputReferee, Toast.LENGTH_LONG);
                                toast.show();
                            } else {
                                int minLength = Integer.parseInt((String) getResources().getText(R.string.default_registration_phonenumber_minlength));
                                // Code and number are counted together against the resource
                                // minimum, as in onCreate.
                                if (!"".equals(invitePhone) && ((invitePhone + countryCode).length() >= minLength)) {
                                    nobtnbuilder.setMessage(R.string.Common_Loading_Context);
                                    nobtnbuilder.setTitle(R.string.Common_Loading_Title);

                                    progressDialog = nobtnbuilder.create();
                                    progressDialog.show();

                                    new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            // The reply returns as message 1, which shows the
                                            // inviter or an alert.
                                            String result = sendAddInviteRequest(countryCode + invitePhone);
                                            Message msg = new Message();
                                            msg.what = 1;
                                            msg.obj = result;
                                            mRewardsHandler.sendMessage(msg);
                                        }
                                    }.start();
                                    dialog.dismiss();
                                } else {
                                    Toast toast = Toast.makeText(Rewards.this, R.string.Invalid_PhoneNumber_rewards_Format, Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                        }
                    });
                    editBuilder.setNegativeButton(R.string.Common_Text_Cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    editBuilder.create().show();
                }
            });
        }
    }

    /**
     * Posts the chosen inviter with the stored session id and a fresh transaction id to the
     * add-inviter service and blocks until the reply. It is called only from background threads,
     * and the raw reply becomes message 1.
     */
    private String sendAddInviteRequest(String inviter) {
        PreferencesWrapper preferencesWrapper = new PreferencesWrapper(getApplicationContext());
        String sessionid = preferencesWrapper.getPreferenceStringValue("sessionid");
        Map<String, String> map = new HashMap<String, String>();
        map.put("transId", NetRequestUtils.GenerateTransId());
        map.put("source", "app");
        map.put("sessionId", sessionid);
        map.put("inviter", inviter + "");

        // The endpoint is the prefix resource, a slash, then the method resource.
        String serviceUrl = getResources().getString(R.string.webservice_url_prefix);
        String method = getResources().getString(R.string.webservice_addinvaite);

        String response = NetRequestUtils.sendPostRequest(serviceUrl + "/" + method, map, "utf-8");
        Log.e("http", response);
        return response;
    }

    /**
     * Requests one page of the invitee list and reward totals.
     */
    private String requestRewardsAction() {
        PreferencesWrapper preferencesWrapper = new PreferencesWrapper(getApplicationContext());
        String sessionid = preferencesWrapper.getPreferenceStringValue("sessionid");
        Map<String, String> map = new HashMap<String, String>();
        map.put("transId", NetRequestUtils.GenerateTransId());
        map.put("source", "app");
        map.put("sessionId", sessionid);
        // Page and rows go as strings; with mRewardPage left at 1, this always asks for the first
        // 10 invitees.
        map.put("page", mRewardPage + "");
        map.put("rows", REWARD_ROWS);

        String serviceUrl = getResources().getString(R.string.webservice_url_prefix);
        String method = getResources().getString(R.string.webservice_inqueryinviteeList);

        // Blocking call; both callers run it on a worker thread and post its result as message 0.
        String response = NetRequestUtils.sendPostRequest(serviceUrl + "/" + method, map, "utf-8");
        Log.e("http", response);
        return response;
    }
}

/*
 * Resets an account password by phone number in two steps: it requests a verification code for the
 * number, then sends the new password together with that code. onCreate fills a country spinner
 * from a raw resource, picks the starting phone number and country code from the launching intent
 * or saved preferences, and wires the listeners. The "countrycode" preference is the shared state:
 * onCreate and the spinner listener write it, and both click handlers read it instead of the
 * spinner. Both network calls run on worker threads, and their replies are parsed on the UI
 * thread, where one shared dialog builder reports the result.
 */
package com.zennolix.ui.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.zennolix.R;
import com.zennolix.dialog.CustomDialog;
import com.zennolix.login.Login;
import com.zennolix.utils.CoderUtil;
import com.zennolix.utils.Compatibility;
import com.zennolix.utils.ManageAccountInfoUtils;
import com.zennolix.utils.NetRequestUtils;
import com.zennolix.utils.PreferencesWrapper;
import com.zennolix.utils.RegisterUtils;
import com.zennolix.utils.ResponseEntity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
  * Account get password activity.
  */
public class AccountGetPwd extends SherlockFragmentActivity {
    private EditText edtPhone;
    private EditText edtNewpwd;
    private EditText edtToken;
    private EditText edtRepeatNewPwd;
    private Spinner countrySpinner;
    /**
     * Backed by countryList; each entry maps a country name (key) to its dialling code (value),
     * the shape getCountryList produces.
     */
    private ArrayAdapter<Entry<String, String>> adapter;
    private Button btnGetPwd;
    private Button btnGetToken;
    private TextView tvCountrycode;
    /**
     * Countdown that locks the get-code button between requests; null until the first get-code
     * click passes validation.
     */
    private TimerCount timer;
    /**
     * Lock length in seconds, read from a string resource in onCreate and multiplied by 1000 when
     * a TimerCount is built.
     */
    private long timerseconds;
    private List<Entry<String, String>> countryList = new ArrayList<Entry<String,String>>();
    /**
     * Shared by every alert in this activity; each use sets the message, title and confirm button
     * again before create(), so one alert's settings replace the previous one's.
     */
    private CustomDialog.Builder builder = new CustomDialog.Builder(AccountGetPwd.this);

    /**
     * Cancelling the countdown stops later onTick and onFinish calls from touching the button
     * after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.account_getpwd);

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(getString(R.string.AccountGetPwd));

        ImageView backimg = (ImageView) findViewById(R.id.iv_back);
        backimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        countrySpinner = (Spinner) findViewById(R.id.loginCountryName);

        btnGetToken = (Button) findViewById(R.id.buttonGetToken);
        edtPhone = (EditText) findViewById(R.id.editTextPhone);
        edtNewpwd = (EditText) findViewById(R.id.editTextNewPwd);
        // The resource must hold a plain integer, otherwise Long.parseLong throws
        // NumberFormatException here and onCreate fails.
        timerseconds = Long.parseLong(getResources().getString(R.string.default_registration_gettoken_interval));
        btnGetPwd = (Button) findViewById(R.id.submit);

        btnGetPwd.setOnClickListener(new GetPwdClickListener());
        edtToken = (EditText) findViewById(R.id.editTextToken);
        tvCountrycode = (TextView) findViewById(R.id.textViewNumberCountryCode);
        edtRepeatNewPwd = (EditText) findViewById(R.id.editTextRepeatNewPwd);


        // Permits everything on the main thread above API 9. The POST requests of the click
        // handlers run on worker threads.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Keys are unique in the map, so a country name that appears twice in the raw list keeps
        // only one code.
        countryList = new ArrayList<Entry<String, String>>(getCountryList().entrySet());
        // When RegisterUtils.isZh is false the list is sorted by country name; otherwise it is
        // sorted by code. Codes compare as strings, not numbers, so "86" sorts before "9".
        if (!RegisterUtils.isZh(this)) {
            Collections.sort(countryList, new Comparator<Entry<String, String>>() {
                @Override
                public int compare(Entry<String, String> left, Entry<String, String> right) {
                    return left.getKey().compareTo(right.getKey());
                }
            });
        } else {
            Collections.sort(countryList, new Comparator<Entry<String, String>>() {
                @Override
                public int compare(Entry<String, String> left, Entry<String, String> right) {
                    return left.getValue().compareTo(right.getValue());
                }
            });
        }
        // Only the drop-down rows are customised; the closed spinner uses the base adapter view
        // from spinner_country_code_item, whose R.id.spinnerText is filled in by
        // SpinnerOnItemSelectedListener.
        adapter = new ArrayAdapter<Entry<String, String>>(this,
                R.layout.spinner_country_code_item, countryList) {
            @Override
            public View getDropDownView(int position, View convertView,
                    ViewGroup parent) {
                // A recycled row is reused as is; a new row is inflated only when there is none to
                // reuse.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(
                            R.layout.spinner_country_code, parent, false);
                }
                TextView countryName = (TextView) convertView
                        .findViewById(R.id.textViewCountryName);
                TextView countryCode = (TextView) convertView
                        .findViewById(R.id.textViewCountryCode);

                Entry<String, String> item = getItem(position);
                countryName.setText(item.getKey());
                countryCode.setText(item.getValue());
                return convertView;
            }

        };
        countrySpinner.setAdapter(adapter);

        // Intent extras take priority over saved preferences. For example, extras with an empty
        // phonenumber and countrycode "44" show the saved phone number, select the "44" entry and
        // save "44" as the current code.
        Bundle bundle = getIntent().getExtras();
        PreferencesWrapper lastpref = new PreferencesWrapper(this);
        String lastPhoneNumber = lastpref.getPreferenceStringValue("phonenumber");
        String lastCountryCode = lastpref.getPreferenceStringValue("countrycode");
        if (bundle != null) {
            String phone = bundle.getString("phonenumber");
            String countrycode = bundle.getString("countrycode");
            if (phone != null && !("").equals(phone)) {
                edtPhone.setText(phone);
            } else if (lastPhoneNumber != null && !("").equals(lastPhoneNumber)) {
                edtPhone.setText(lastPhoneNumber);
            }
            // An empty or missing code in the extras falls back to the saved code; if that is
            // empty too, nothing is selected or saved here.
            if (countrycode == null || ("").equals(countrycode)) {
                countrycode = lastCountryCode;
            }
            if (countrycode != null && !("").equals(countrycode)) {
                // Selects the spinner entry whose value matches the code, shows it with a "+"
                // prefix, and writes it to the preference that both click handlers read.
                RegisterUtils.setSpinnerItemSelectedByValue(countrySpinner, countrycode);
                tvCountrycode.setText("+" + countrycode);
                PreferencesWrapper prefs = new PreferencesWrapper(getApplicationContext());
                prefs.startEditing();
                prefs.setPreferenceStringValue("countrycode", countrycode);
                prefs.endEditing();
            }
        } else {
            // Without extras, the saved values are used only when both the phone number and the
            // code are non-empty; otherwise the default code resource is selected and saved, and
            // the phone field stays empty.
            if ((lastPhoneNumber != null && !("").equals(lastPhoneNumber)) && (lastCountryCode != null && !("").equals(lastCountryCode))) {
                RegisterUtils.setSpinnerItemSelectedByValue(countrySpinner, lastCountryCode);
                tvCountrycode.setText("+" + lastCountryCode);
                PreferencesWrapper prefs = new PreferencesWrapper(getApplicationContext());
                prefs.startEditing();
                prefs.setPreferenceStringValue("countrycode", lastCountryCode);
                prefs.endEditing();
                edtPhone.setText(lastPhoneNumber);
            } else {
                RegisterUtils.setSpinnerItemSelectedByValue(countrySpinner,
                        getResources().getString(R.string.default_country_code));
                PreferencesWrapper prefs = new PreferencesWrapper(getApplicationContext());
                prefs.startEditing();
                prefs.setPreferenceStringValue("countrycode",
                        getResources().getString(R.string.default_country_code));
                prefs.endEditing();
                tvCountrycode.setText("+" +
                        getResources().getString(R.string.default_country_code));
            }
        }

        // Set after the initial selection; whenever it fires, it replaces the saved code and the
        // "+code" label with the chosen entry's code.
        countrySpinner.setOnItemSelectedListener(new SpinnerOnItemSelectedListener());

        // Starts a new countdown from the remaining milliseconds when the timer field still holds
        // time above zero.
        if (timer != null && timer.millisUntilFinished > 0) {
            timer = new TimerCount(timer.millisUntilFinished, 1000);
            timer.start();
        }
        // Requesting a code needs a valid phone number and filled, matching new-password fields,
        // so the whole form is checked before the code is sent.
        btnGetToken.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String phoneNumber = edtPhone.getText().toString();
                String countrycode = (new PreferencesWrapper(AccountGetPwd.this)).getPreferenceStringValue("countrycode");
                // The minimum length applies to the code and number joined together. For example,
                // code "86" and phone "1380000" give length 9, which fails when the resource holds
                // 11.
                int minLength = Integer.parseInt((String) getResources()
                        .getText(R.string.default_registration_phonenumber_minlength));
                if (!"".equals(phoneNumber)
                        && (countrycode + phoneNumber).length() >= minLength) {
                    String newpwd = edtNewpwd.getText().toString();
                    String repeatpwd = edtRepeatNewPwd.getText().toString();
                    if ("".equals(newpwd)) {
                        builder.setMessage(R.string.GetPwd_NewPwd_NotEmpty);
                        builder.setTitle(R.string.title_alert);
                        builder.setPositiveButton(R.string.Common_Text_Confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                        return;
                    }
                    if ("".equals(repeatpwd)) {
                        builder.setMessage(R.string.GetPwd_RepeatNewPwd_NotEmpty);
                        builder.setTitle(R.string.title_alert);
                        builder.setPositiveButton(R.string.Common_Text_Confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                        return;
                    }
                    if (!newpwd.equals(repeatpwd)) {
                        builder.setMessage(R.string.GetPwd_Different_Pwd);
                        builder.setTitle(R.string.title_alert);
                        builder.setPositiveButton(R.string.Common_Text_Confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                        return;
                    }
                    // The countdown is built before the request but only started once the reply
                    // reports success, so the button stays usable after a failed request.
                    timer = new TimerCount(timerseconds * 1000, 1000);
                    // The request blocks, so it runs on a worker thread and the reply is
                    // handled back on the UI thread.
                    new Thread(new Runnable() {
                        public void run() {
                            // The blocking POST runs here, off the UI thread; only the raw reply
                            // string is passed on to the UI-thread runnable.
                            final String res = sendGetTokenRequest(phoneNumber, countrycode);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        Gson gson = new Gson();
                                        ResponseEntity response = gson.fromJson(res, ResponseEntity.class);

                                        // Success means errcode is the string "0". Gson returns
                                        // null for an empty reply, so a missing body counts as a
                                        // failure too; the timer's remaining time is zeroed and it
                                        // is never started.
                                        if (response == null || !("0").equals(response.errcode)) {
                                            timer.millisUntilFinished = 0;
                                            builder.setMessage(R.string.GetPwd_Fail_GetToken_Tips);
                                            builder.setTitle(R.string.title_alert);
                                            builder.setPositiveButton(R.string.Common_Text_Confirm,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog,
                                                                int which) {
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            builder.create().show();
                                            return;
                                        }
                                    } catch (Exception e) {
                                        Log.e("error", e.toString());
                                        builder.setMessage(R.string.Common_Error_Text);
                                        builder.setTitle(R.string.title_alert);
                                        builder.setPositiveButton(R.string.Common_Text_Confirm,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                            int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        builder.create().show();
                                        return;
                                    }
                                    // Starting the countdown makes onTick disable the button and
                                    // show the seconds left until onFinish enables it again.
                                    timer.start();
                                }
                            });
                        }
                    }).start();
                } else {
                    builder.setMessage(R.string.Invalid_PhoneNumber_Format);
                    builder.setTitle(R.string.title_alert);
                    builder.setPositiveButton(
                            R.string.Common_Text_Confirm,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled; returning false passes every other item on.
        if (item.getItemId() == Compatibility.getHomeMenuId()) {
            finish();
            return true;
        }
        return false;
    }

    /** Get Password Request. */
    private String getPwdRequest(String countrycode, String phone, String newpwd, String token) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("countrycode", countrycode);
        map.put("phone", phone);
        map.put("newpasswd", CoderUtil.AES(newpwd));
        map.put("code", token);
        map.put("source", "app");
        map.put("transId", NetRequestUtils.GenerateTransId());

        String path = getResources().getString(R.string.webservice_url_prefix);
        String action = getResources().getString(R.string.webservice_getpwd);

        return NetRequestUtils.sendPostRequest(path + "/" + action, map, "utf-8");
    }

    /** GetToken Count. */
    class TimerCount extends CountDownTimer {
      public long millisUntilFinished;
      public TimerCount(long millisInFuture, long countDownInterval) {
          super(millisInFuture, countDownInterval);
          millisUntilFinished = millisInFuture;
      }
      @Override
      public void onFinish() {
          // Resets through the activity's timer field rather than this object, then restores the
          // button label and lets it be clicked again.
          timer.millisUntilFinished = 0;
          btnGetToken.setText(R.string.Text_Registration_GetToken);
          btnGetToken.setClickable(true);
      }
      @Override
      public void onTick(long millisUntilFinished) {
          this.millisUntilFinished = millisUntilFinished;
          btnGetToken.setClickable(false);
          btnGetToken.setText((millisUntilFinished / 1000) + "s");
      }
    }

    /** Get Password Click Listener. */
    class GetPwdClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            String phoneNumber = edtPhone.getText().toString();
            String countrycode = (new PreferencesWrapper(AccountGetPwd.this)).getPreferenceStringValue("countrycode");
            String newpwd = edtNewpwd.getText().toString();
            String repeatpwd = edtRepeatNewPwd.getText().toString();
            String token = edtToken.getText().toString();
            int minLength = Integer.parseInt((String) getResources().getText(R.string.default_registration_phonenumber_minlength));
            // The same joined-length rule as the get-code button, using the code saved in
            // preferences rather than reading the spinner.
            if (!"".equals(phoneNumber) && (countrycode + phoneNumber).length() >= minLength) {
                if ("".equals(newpwd)) {
                    builder.setMessage(R.string.GetPwd_NewPwd_NotEmpty);
                    builder.setTitle(R.string.title_alert);
                    builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else if ("".equals(repeatpwd)) {
                    builder.setMessage(R.string.GetPwd_RepeatNewPwd_NotEmpty);
                    builder.setTitle(R.string.title_alert);
                    builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else if (!newpwd.equals(repeatpwd)) {
                    builder.setMessage(R.string.GetPwd_Different_Pwd);
                    builder.setTitle(R.string.title_alert);
                    builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else if ("".equals(token)) {
                    builder.setMessage(R.string.GetPwd_Token_NotEmpty);
                    builder.setTitle(R.string.title_alert);
                    builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    // The request blocks, so it runs on a worker thread and the reply is handled
                    // back on the UI thread.
                    new Thread(new Runnable() {
                        public void run() {
                            // The blocking reset request runs on the worker thread; its raw reply
                            // is parsed only on the UI thread below.
                            final String res = getPwdRequest(countrycode, phoneNumber, newpwd, token);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Gson gson = new Gson();
                                    ResponseEntity response = null;
                                    // Only JsonSyntaxException is caught here; a reply that parses
                                    // to null is handled by the checks below in the same way.
                                    try {
                                        response = gson.fromJson(res, ResponseEntity.class);
                                    } catch (JsonSyntaxException e) {
                                        // a reply that is not JSON counts as a failure, like an empty one
                                    }

                                    // On success, confirming the alert opens Login with the phone
                                    // number and code as extras and closes this screen, so going
                                    // back does not return to the reset form.
                                    if (response != null && ("0").equals(response.errcode)) {
                                        builder.setMessage(R.string.GetPwd_Success);
                                        builder.setTitle(R.string.title_alert);
                                        builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                Intent loginIntent = new Intent(AccountGetPwd.this, Login.class);
                                                Bundle loginBundle = new Bundle();
                                                loginBundle.putString("phonenumber", phoneNumber);
                                                loginBundle.putString("countrycode", countrycode);
                                                loginIntent.putExtras(loginBundle);
                                                startActivity(loginIntent);
                                                finish();
                                            }
                                        });
                                        builder.create().show();
                                    } else {
                                        // A null reply shows the generic failure text; a reply
                                        // with a non-"0" errcode shows the server's errmsg.
                                        // Exactly one of the two applies in this branch.
                                        if (response == null) {
                                            builder.setMessage(R.string.GetPwd_Fail);
                                        }
                                        if (response != null && !("0").equals(response.errcode)) {
                                            builder.setMessage(response.errmsg);
                                        }
                                        builder.setTitle(R.string.title_alert);
                                        builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.create().show();
                                    }
                                }
                            });
                        }
                    }).start();
                }
            } else {
                builder.setMessage(R.string.Invalid_PhoneNumber_Format);
                builder.setTitle(R.string.title_alert);
                builder.setPositiveButton(R.string.Common_Text_Confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    }

    /** Spinner OnItem Selected Listener. */
    class SpinnerOnItemSelectedListener implements OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            Entry<String, String> item = adapter.getItem(position);
            TextView spinnerText = (TextView) view.findViewById(R.id.spinnerText);
            spinnerText.setText(item.getKey());
            PreferencesWrapper prefs = new PreferencesWrapper(getApplicationContext());
            prefs.startEditing();
            prefs.setPreferenceStringValue("countrycode", item.getValue());
            prefs.endEditing();
            tvCountrycode.setText("+" + item.getValue());
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) { }
    }

    /**
     * Each line of the raw resource is split on commas: the second field becomes the key (country
     * name), and the first field, passed through ManageAccountInfoUtils.getNumber, becomes the
     * value. A line "a,b" gives key "b". A line without a comma makes temp[1] throw
     * ArrayIndexOutOfBoundsException, which neither catch handles.
     */
    private Map<String, String> getCountryList() {
        Map<String, String> list = new HashMap<String, String>();
        Resources res = getResources();
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = res.openRawResource(R.raw.country_list);
            reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
            String line;
            try {
                while ((line = reader.readLine()) != null) {
                    String[] temp = line.split(",");
                    // put replaces earlier values, so when a name repeats, the last line's code is
                    // the one kept.
                    list.put(temp[1], ManageAccountInfoUtils.getNumber(temp[0]));
                }
            } catch (IOException e) {
                // a read error keeps the countries read so far
            }
        } catch (IOException e) {
            // An I/O failure while opening the stream is logged and an empty or partial map is
            // returned, which leaves the spinner with fewer entries.
            Log.e("getcountrylist", "writefile", e);
        } finally {
            // Closing the underlying stream in finally releases the raw resource whether reading
            // ended normally or with an exception.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Log.e("getcountrylist", "closefile", e);
                }
            }
        }
        return list;
    }

    @Override
    protected void onResume() {
        // Only delegates to the superclass; no state is refreshed on resume.
        super.onResume();
    }

    /** Send GetToken Request. */
    private String sendGetTokenRequest(String phone, String countrycode) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("countrycode", countrycode);
        map.put("phone", phone);
        map.put("source", "app");
        map.put("purpose", "1");
        map.put("transId", NetRequestUtils.GenerateTransId());

        String path = getResources().getString(R.string.webservice_url_prefix);
        String action = getResources().getString(R.string.webservice_get_verifytoken);

        return NetRequestUtils.sendPostRequest(path + "/" + action, map, "utf-8");
    }
}

/*
 * Lets the user pick the call's audio route from a Bluetooth headset, the earpiece receiver and
 * the speakerphone, with three toggle buttons showing the current route. The route is read from
 * the WebrtcSdk singleton: its isBluetoothon flag wins, then getSpeakerphoneOn, and otherwise the
 * receiver is shown. initView binds the views, sets the toggles and wires the row clicks, and
 * showAtLocation repeats the same refresh before every showing. Each row click switches the route
 * on a background thread and then asks the InCallActivity to update, while the toggles and SDK
 * flags change at once on the UI thread. The context passed in must be an InCallActivity, since
 * the click threads cast it.
 */
package com.zennolix.ui.pop;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zennolix.R;
import com.zennolix.ui.incall.InCallActivity;
import com.selvarel.webrtc.sdk.WebrtcSdk;

import java.util.List;

public class SpeakerModePop extends PopupWindow {
	private Context mCtx;
	private View contentView;
	private ToggleButton tb_blueth, tb_receiver, tb_speaker;
	private LinearLayout lay_blue, lay_receiver, lay_speaker;
	private View line_blue;
	private TextView tv_blue;

	public SpeakerModePop(final Activity context) {
		mCtx = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.lay_speaker_mode, null);
		// Width is 80% of the display width, so 1080 gives 864; the height wraps the three rows.
		int w = context.getWindowManager().getDefaultDisplay().getWidth() * 8 / 10;

		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(w);
		// 设置弹出窗体的高
		this.setHeight(FrameLayout.LayoutParams.WRAP_CONTENT);
		// The background lets touches outside the popup, enabled on the next line, close it.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
		this.update();

		initView();
	}

    /**
     * Refreshes the toggles and the Bluetooth row before showing, because the route or the headset
     * may have changed since construction; showAsDropDown is not overridden, so showing through it
     * skips this refresh.
     */
    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Bluetooth is checked first, so it shows as active even if the speakerphone is also
        // reported on.
        if (WebrtcSdk.getInstance().isBluetoothon) {
			tb_blueth.setChecked(true);
			tb_receiver.setChecked(false);
			tb_speaker.setChecked(false);
		}else if(WebrtcSdk.getInstance().getSpeakerphoneOn()) {
			tb_speaker.setChecked(true);
			tb_receiver.setChecked(false);
			tb_blueth.setChecked(false);
			WebrtcSdk.getInstance().isBluetoothon = false;
		}else {
			tb_receiver.setChecked(true);
			tb_blueth.setChecked(false);
			tb_speaker.setChecked(false);
			WebrtcSdk.getInstance().isBluetoothon = false;
		}

		// The Bluetooth row and its divider appear only while a headset profile is connected.
		if (BluetoothProfile.STATE_CONNECTED == BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET)) {
			lay_blue.setVisibility(View.VISIBLE);
			line_blue.setVisibility(View.VISIBLE);

			// The proxy arrives asynchronously, so the headset name label may be filled in after
			// the popup is already visible.
			BluetoothAdapter.getDefaultAdapter().getProfileProxy(mCtx, new BluetoothProfile.ServiceListener() {
				@Override
				public void onServiceDisconnected(int profile) {

				}

				@Override
				public void onServiceConnected(int profile, BluetoothProfile proxy) {
					List<BluetoothDevice> mDevices = proxy.getConnectedDevices();
					if (mDevices != null && mDevices.size() > 0) {
						for (BluetoothDevice device : mDevices) {
							Log.w("W", "device name: " + device.getName());
						}
						// When several headsets are connected, the first one's name is shown.
						tv_blue.setText(mDevices.get(0).getName());
					}
					// The proxy is released after this one lookup, so every refresh binds a new
					// one.
					BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
				}
			}, BluetoothProfile.HEADSET);

		}else {
			lay_blue.setVisibility(View.GONE);
			line_blue.setVisibility(View.GONE);
		}
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Binds the views and sets the toggles and the Bluetooth row just as showAtLocation does, then
     * installs the three row click handlers.
     */
    private void initView() {
        tb_blueth = (ToggleButton)contentView.findViewById(R.id.tb_blueth);
        tb_receiver = (ToggleButton)contentView.findViewById(R.id.tb_receiver);
        tb_speaker = (ToggleButton)contentView.findViewById(R.id.tb_speaker);
        lay_blue = (LinearLayout)contentView.findViewById(R.id.lay_blue);
        lay_receiver = (LinearLayout)contentView.findViewById(R.id.lay_receiver);
        lay_speaker = (LinearLayout)contentView.findViewById(R.id.lay_speaker);
		line_blue = contentView.findViewById(R.id.line_blue);
        tv_blue = (TextView)contentView.findViewById(R.id.tv_blue);

        if (WebrtcSdk.getInstance().isBluetoothon) {

			tb_blueth.setChecked(true);
			tb_receiver.setChecked(false);
			tb_speaker.setChecked(false);

		}else if(WebrtcSdk.getInstance().getSpeakerphoneOn()) {

			tb_speaker.setChecked(true);
			tb_receiver.setChecked(false);
			tb_blueth.setChecked(false);
            WebrtcSdk.getInstance().isBluetoothon = false;

		}else {

			tb_receiver.setChecked(true);
			tb_blueth.setChecked(false);
			tb_speaker.setChecked(false);
            WebrtcSdk.getInstance().isBluetoothon = false;
		}


		if (BluetoothProfile.STATE_CONNECTED == BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET)) {
			lay_blue.setVisibility(View.VISIBLE);
			line_blue.setVisibility(View.VISIBLE);

			BluetoothAdapter.getDefaultAdapter().getProfileProxy(mCtx, new BluetoothProfile.ServiceListener() {
				@Override
				public void onServiceDisconnected(int profile) {

				}

				@Override
				public void onServiceConnected(int profile, BluetoothProfile proxy) {
					List<BluetoothDevice> mDevices = proxy.getConnectedDevices();
					if (mDevices != null && mDevices.size() > 0) {
						for (BluetoothDevice device : mDevices) {
							Log.w("W", "device name: " + device.getName());
						}
						tv_blue.setText(mDevices.get(0).getName());
					}
					BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
				}
			}, BluetoothProfile.HEADSET);

		}else {
			lay_blue.setVisibility(View.GONE);
			line_blue.setVisibility(View.GONE);
		}

		lay_blue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Tapping Bluetooth while it is already the route does nothing and leaves the
				// popup open.
				if (!WebrtcSdk.getInstance().isBluetoothon) {

					// The SDK switch runs off the UI thread, and the toggles below are updated
					// without waiting for it.
					new Thread() {
						@Override
						public void run() {
							super.run();
							WebrtcSdk.getInstance().setBluetoothOn(true);
							((InCallActivity)mCtx).updateSpeakMode();
						}
					}.start();

					tb_blueth.setChecked(true);
					tb_receiver.setChecked(false);
					tb_speaker.setChecked(false);
                    // The flag is set at once, so the next refresh shows Bluetooth even if the
                    // background switch has not run yet.
                    WebrtcSdk.getInstance().isBluetoothon = true;
					dismiss();
				}
			}
		});
		lay_speaker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Acts unless the speaker is already the route, that is, when Bluetooth is on or
				// the speakerphone is off.
				if (WebrtcSdk.getInstance().isBluetoothon || !WebrtcSdk.getInstance().getSpeakerphoneOn()) {

					new Thread() {
						@Override
						public void run() {
							super.run();
							// Bluetooth is turned off before the speakerphone is turned on.
							WebrtcSdk.getInstance().setBluetoothOn(false);
							WebrtcSdk.getInstance().setSpeakerphoneOn(true);
							((InCallActivity)mCtx).updateSpeakMode();
						}
					}.start();

					tb_speaker.setChecked(true);
					tb_receiver.setChecked(false);
					tb_blueth.setChecked(false);
                    WebrtcSdk.getInstance().isBluetoothon = false;
					// Both SDK fields are set directly, without waiting for the background switch
					// to finish.
					WebrtcSdk.getInstance().ispeakerphoneOn = true;
					dismiss();
				}
			}
		});
		lay_receiver.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Acts unless the receiver is already the route, that is, only when Bluetooth or
				// the speakerphone is on.
				if (WebrtcSdk.getInstance().isBluetoothon || WebrtcSdk.getInstance().getSpeakerphoneOn()) {

					new Thread() {
						@Override
						public void run() {
							super.run();
							// Bluetooth and the speakerphone are both switched off, which matches
							// the receiver case of the refresh logic.
							WebrtcSdk.getInstance().setBluetoothOn(false);
							WebrtcSdk.getInstance().setSpeakerphoneOn(false);
							((InCallActivity)mCtx).updateSpeakMode();
						}
					}.start();

					tb_receiver.setChecked(true);
					tb_speaker.setChecked(false);
					tb_blueth.setChecked(false);
                    WebrtcSdk.getInstance().isBluetoothon = false;
					WebrtcSdk.getInstance().ispeakerphoneOn = false;
					dismiss();
				}
			}
		});
	}

}

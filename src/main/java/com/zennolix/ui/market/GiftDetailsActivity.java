/*
 * Shows one market gift and buys it for credit in two server steps. onCreate fills the views from
 * the goods item in the intent and wires the receiver link and the confirm button; the receiver's
 * name, phone and address come back from ReceiveAddressActivity through onActivityResult.
 * Confirming calls buyGoods, which places an order on a worker thread and posts the parsed reply
 * to buyHandler as what 0; on success the handler calls sendOrderPayment, whose reply returns as
 * what 1. The loading dialog opened in buyGoods stays up across both requests until the handler or
 * onDestroy dismisses it.
 */
package com.zennolix.ui.market;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.zennolix.R;
import com.zennolix.dialog.CustomDialog;
import com.zennolix.login.Login;
import com.zennolix.register.MyApplication;
import com.zennolix.utils.ManageAccountInfoUtils;
import com.zennolix.utils.NetRequestUtils;
import com.zennolix.utils.PreferencesWrapper;
import com.zennolix.utils.ResponseEntity;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONObject;

public class GiftDetailsActivity extends SherlockFragmentActivity {
	private ImageView iv_gift;
	private TextView tv_name;
	private TextView tv_price;
	private TextView tv_receive_info;
	private Button btn_sure;
	/**
	 * The item passed in the "goods" extra; onCreate dereferences it with no null check, so
	 * starting this screen requires that extra.
	 */
	private GiftListsResponse.GoodsListBean goodsListBean;
	/**
	 * Each dialog path replaces this with a fresh Builder before setting its buttons, so no button
	 * carries over from an earlier dialog.
	 */
	public CustomDialog.Builder builder = new CustomDialog.Builder(this);
	/**
	 * Built once and reused by every buyGoods call to make the loading dialog.
	 */
	public CustomDialog.Builder nobtnbuilder = new CustomDialog.Builder(this, true);
	/**
	 * Stays null until the first buyGoods call; the handler dismisses it unchecked, because it
	 * only receives messages after buyGoods has set it.
	 */
	public CustomDialog progressDialog = null;
	/**
	 * Read at the end of onCreate and sent as sessionId in both the order request and the payment
	 * request.
	 */
	private String sessionid;
	/**
	 * The three receiver fields stay null until ReceiveAddressActivity returns RESULT_OK; only
	 * receiverName is checked before buying.
	 */
	private String receiverName;
	private String receiverAddress;
	private String receiverPhone;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gift_details);
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.gift_detail));
		((ImageView) findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		});
		iv_gift = (ImageView) findViewById(R.id.iv_gift);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_receive_info = (TextView) findViewById(R.id.tv_receive_info);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		goodsListBean = (GiftListsResponse.GoodsListBean) getIntent().getSerializableExtra("goods");
		// Name and intro are joined with no separator.
		tv_name.setText(goodsListBean.getName() + goodsListBean.getIntro());
		// The unit is appended directly, so a price of 500 shows as "500Credit".
		tv_price.setText(goodsListBean.getPrice() + "Credit");

		// The default detail drawable is decoded only for its size, so the loaded gift image is
		// scaled to the same width and height.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_image_defalut_detail);
		// The image URL is the webservice prefix plus "/Shopping_Platform" plus the image1 path;
		// with no path the list drawable is shown and nothing is loaded.
		if (!TextUtils.isEmpty(goodsListBean.getImage1()))
			Glide.with(MyApplication.getmInstance()).load(getString(R.string.webservice_url_prefix) + "/Shopping_Platform" + goodsListBean.getImage1()).asBitmap().override(bmp.getWidth(), bmp.getHeight()).error(R.drawable.icon_image_defalut_detail).placeholder(R.drawable.icon_image_defalut_detail).fitCenter().into(iv_gift);
		else iv_gift.setImageResource(R.drawable.icon_image_defalut_list);


		tv_receive_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The current values are passed so the address screen can start from them; request
				// code 1 is the one onActivityResult handles.
				intent.putExtra("name", receiverName);
				intent.putExtra("phone", receiverPhone);
				intent.putExtra("address", receiverAddress);
				intent.setClass(GiftDetailsActivity.this, ReceiveAddressActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty receiver name blocks buying; this alert's confirm button opens the
				// address screen the same way the receiver link does.
				if (TextUtils.isEmpty(receiverName)) {
					//提示填写地址
					builder = new CustomDialog.Builder(GiftDetailsActivity.this);
					builder.setMessage(R.string.receiver_info_CannotEmpty);
					builder.setTitle(R.string.title_alert);
					builder.setPositiveButton(R.string.Common_Text_Confirm,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									Intent intent = new Intent();
									intent.putExtra("name", receiverName);
									intent.putExtra("phone", receiverPhone);
									intent.putExtra("address", receiverAddress);
									intent.setClass(GiftDetailsActivity.this, ReceiveAddressActivity.class);
									startActivityForResult(intent, 1);
									dialog.dismiss();
								}
							});
					builder.create().show();
					return;
				} else {
					//购买礼品
					builder = new CustomDialog.Builder(GiftDetailsActivity.this);
					builder.setMessage(R.string.sure_buy_it);
					builder.setTitle(R.string.title_alert);
					builder.setPositiveButton(R.string.Common_Text_Confirm,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									//请求接口
									buyGoods();
									dialog.dismiss();

								}
							});
					builder.setNegativeButton(R.string.Common_Text_Cancel,
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
									dialog.dismiss();

								}
							});
					builder.create().show();
				}
			}
		});
		sessionid = new PreferencesWrapper(GiftDetailsActivity.this)
				.getPreferenceStringValue("sessionid");
	}

	/**
	 * Shows the loading dialog on the UI thread first, then runs the request on a worker thread so
	 * the network call stays off the main thread.
	 */
	private void buyGoods() {
		//请求接口
		nobtnbuilder.setMessage(R.string.Common_Loading_Context);
		nobtnbuilder.setTitle(R.string.Common_Loading_Title);
		progressDialog = nobtnbuilder.create();
		progressDialog.show();
		new Thread() {
			public void run() {
				super.run();
				Gson gson = new Gson();
				try {
					// Gson returns null for a null body, so a failed request also leaves
					// orderResponse null, which the handler reports as a buy failure.
					orderResponse = gson.fromJson(
							sendBuyGoods(), GoodsOrderResponse.class);
				} catch (JsonSyntaxException e) {
					orderResponse = null; // an error page in place of JSON
				}
				// Message 0 is sent on every path, so the handler always runs and can close the
				// loading dialog.
				buyHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	private String sendBuyGoods() {
		// Exceptions from put are swallowed, so the request still goes out with whatever fields
		// were added.
		JSONObject obj = new JSONObject();
		try {
			obj.put("transId", NetRequestUtils.GenerateTransId());
			obj.put("source", "app");
			obj.put("sessionId", sessionid);
			obj.put("goodsId", goodsListBean.getId());
			// One unit is ordered per purchase.
			obj.put("amount", 1);

		} catch (Exception e) {

		}
		String serviceUrl = getResources().getString(
				R.string.webservice_url_prefix);
		String method = getResources().getString(
				R.string.webservice_buy_goods);
		// The endpoint is the prefix, a slash, then the buy-goods method name, with the body sent
		// as UTF-8.
		return NetRequestUtils.sendPostRequest(serviceUrl
				+ "/" + method, obj, "utf-8");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1:
				// A cancelled address screen leaves the previous receiver values in place.
				if (resultCode == RESULT_OK) {
					receiverName = data.getStringExtra("name");
					receiverAddress = data.getStringExtra("address");
					receiverPhone = data.getStringExtra("phone");
				}
				break;
			default:
				break;
		}
	}

	private Handler buyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A reply that comes after the user left shows nothing.
			if (isFinishing()) {
				return;
			}
			// A fresh builder, so the confirm dialog's Cancel button does not carry over.
			builder = new CustomDialog.Builder(GiftDetailsActivity.this);
			switch (msg.what) {
				case 0:
					//下单的回调
					if (orderResponse != null && !"".equals(orderResponse)
							&& "0".equals(orderResponse.errcode)) {
						// The loading dialog is left open here because the payment request
						// follows.
						sendOrderPayment(orderResponse.getOrderId());
					} else {
						progressDialog.dismiss();
						// For codes 200, 219 and 226 the server's errmsg is shown, and confirming
						// calls removeAllAccount, opens Login and finishes this screen; both inner
						// branches do the same.
						if (orderResponse != null && ("200".equals(orderResponse.errcode) || "219".equals(orderResponse.errcode)
								|| "226".equals(orderResponse.errcode))) {
							builder.setMessage(orderResponse.errmsg);
							builder.setTitle(R.string.title_alert);
							builder.setPositiveButton(R.string.Common_Text_Confirm,
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											if ("226".equals(orderResponse.errcode)) {
												ManageAccountInfoUtils.removeAllAccount(GiftDetailsActivity.this);
												Intent login = new Intent(GiftDetailsActivity.this, Login.class);
												startActivity(login);
												finish();
											} else {
												//重新登录
												ManageAccountInfoUtils.removeAllAccount(GiftDetailsActivity.this);
												Intent intent = new Intent();
												//重新登录
												intent.setClass(GiftDetailsActivity.this, Login.class);
												startActivity(intent);
												finish();
											}
										}
									});
							builder.create().show();
						} else {
							// Any other failure shows errmsg, or the buy_failed string when there
							// is no reply or no message.
							builder.setMessage(orderResponse == null || orderResponse.errmsg == null ? getString(R.string.buy_failed) : orderResponse.errmsg);
							builder.setTitle(R.string.title_alert);
							builder.setPositiveButton(R.string.Common_Text_Confirm,
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						}
					}
					break;
				case 1:
					//支付的回调
					progressDialog.dismiss();
					if (buyResponse != null && !"".equals(buyResponse)
							&& "0".equals(buyResponse.errcode)) {
						if (buyResponse != null && "0".equals(buyResponse.errcode)) {
							builder.setMessage(R.string.Success_buy_good_Tips);
						}
						builder.setTitle(R.string.title_alert);
						builder.setPositiveButton(R.string.Common_Text_Confirm,
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.dismiss();
										// After a paid order the user lands on
										// OrderManagementActivity, and both the live
										// GiftMarketActivity instance and this screen are
										// finished, so Back does not return to the market.
										if (buyResponse != null && "0".equals(buyResponse.errcode)) {
											Intent intent = new Intent();
											intent.setClass(GiftDetailsActivity.this, OrderManagementActivity.class);
											startActivity(intent);
											if (GiftMarketActivity.mInstance != null && !GiftMarketActivity.mInstance.isFinishing()) {
												GiftMarketActivity.mInstance.finish();
											}
											finish();
										}
									}
								});
						builder.create().show();
					} else {
						// Same handling of codes 200, 219 and 226 as for the order reply, applied
						// to the payment reply.
						if (buyResponse != null && ("200".equals(buyResponse.errcode) || "219".equals(buyResponse.errcode)
								|| "226".equals(buyResponse.errcode))) {
							builder.setMessage(buyResponse.errmsg);
							builder.setTitle(R.string.title_alert);
							builder.setPositiveButton(R.string.Common_Text_Confirm,
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											if ("226".equals(buyResponse.errcode)) {
												ManageAccountInfoUtils.removeAllAccount(GiftDetailsActivity.this);
												Intent login = new Intent(GiftDetailsActivity.this, Login.class);
												startActivity(login);
												finish();
											} else {
												//重新登录
												ManageAccountInfoUtils.removeAllAccount(GiftDetailsActivity.this);
												Intent intent = new Intent();
												//重新登录
												intent.setClass(GiftDetailsActivity.this, Login.class);
												startActivity(intent);
												finish();
											}
										}
									});
							builder.create().show();
						} else {
							// Falls back to buy_failed when the payment reply is missing or has no
							// message.
							builder.setMessage(buyResponse == null || buyResponse.errmsg == null ? getString(R.string.buy_failed) : buyResponse.errmsg);
							builder.setTitle(R.string.title_alert);
							builder.setPositiveButton(R.string.Common_Text_Confirm,
									new android.content.DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							builder.create().show();
						}
					}
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Both replies are written on worker threads and read only in buyHandler after the matching
	 * message is posted.
	 */
	private ResponseEntity buyResponse;
	private GoodsOrderResponse orderResponse;

	/**
	 * orderid is final so the anonymous thread can use it; the reply comes back to buyHandler as
	 * what 1.
	 */
	private void sendOrderPayment(final int orderid) {
		//请求接口
		new Thread() {
			public void run() {
				super.run();
				Gson gson = new Gson();
				try {
					buyResponse = gson.fromJson(
							sendPayData(orderid), ResponseEntity.class);
				} catch (JsonSyntaxException e) {
					// A body that is not valid JSON is treated the same as no reply at all.
					buyResponse = null; // an error page in place of JSON
				}
				buyHandler.sendEmptyMessage(1);
			}
		}.start();
	}

	/**
	 * Sends the same session fields as the order request, plus the order id and the receiver's
	 * name, phone and address.
	 */
	private String sendPayData(int orderid) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("transId", NetRequestUtils.GenerateTransId());
			obj.put("source", "app");
			obj.put("sessionId", sessionid);
			obj.put("orderId", orderid);
			obj.put("amount", 1);
			obj.put("name", receiverName);
			obj.put("phone", receiverPhone);
			obj.put("address", receiverAddress);

		} catch (Exception e) {

		}
		String serviceUrl = getResources().getString(
				R.string.webservice_url_prefix);
		String method = getResources().getString(
				R.string.webservice_pay_points);
		// Posts to the prefix plus the pay-points method name, UTF-8 encoded.
		return NetRequestUtils.sendPostRequest(serviceUrl
				+ "/" + method, obj, "utf-8");

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops results already queued so no dialog is built for a destroyed activity, and closes
		// the loading dialog.
		buyHandler.removeMessages(0);
		buyHandler.removeMessages(1);
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}

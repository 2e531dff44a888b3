package com.zennolix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ImageView;

import com.zennolix.models.CallerInfo;

import java.io.InputStream;

/**
 * Loads a contact's photo off the main thread into an image view.
 */
public class ContactsAsyncHelper {

	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Shows the default image at once, then the contact's photo when it has one. A view that was
	 * bound to another contact in the meantime keeps its new image.
	 */
	public static void updateImageViewWithContactPhotoAsync(final Context ctx, final ImageView view,
			final CallerInfo ci, int defaultImage) {
		view.setImageResource(defaultImage);
		view.setTag(ci.contactContentUri);
		if (ci.contactContentUri == null || ci.photoId == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap photo = null;
				try {
					InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(
							ctx.getContentResolver(), ci.contactContentUri);
					if (in != null) {
						photo = BitmapFactory.decodeStream(in);
						in.close();
					}
				} catch (Exception e) {
					Log.e("ContactsAsyncHelper", e.toString());
				}
				final Bitmap result = photo;
				sMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null && ci.contactContentUri.equals(view.getTag())) {
							view.setImageBitmap(result);
						}
					}
				});
			}
		}).start();
	}
}

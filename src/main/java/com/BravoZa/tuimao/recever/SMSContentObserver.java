/*
 * On any SMS content change, reads only the body of the newest inbox row and copies a verification
 * code from it into the given field. The Handler passed in decides which thread onChange runs on,
 * and since onChange writes to the EditText, that should be the main thread.
 */
package com.BravoZa.tuimao.recever;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS store; on a change, the first run of 4 to 8 digits in the newest inbox message
 * is put into the verification code field.
 */
public class SMSContentObserver extends ContentObserver {

	/**
	 * The lookarounds reject digits inside longer numbers: "pay 1234567890" matches nothing, while
	 * "code 483920." yields 483920.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");
	private final Context context;
	private final EditText codeEdit;

	public SMSContentObserver(Handler handler, Context context, EditText codeEdit) {
		super(handler);
		this.context = context;
		this.codeEdit = codeEdit;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
					new String[] { "body" }, null, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				String body = cursor.getString(0);
				Matcher matcher = CODE.matcher(body == null ? "" : body);
				if (matcher.find()) {
					codeEdit.setText(matcher.group());
					codeEdit.setSelection(matcher.group().length());
				}
			}
		} catch (Exception e) {
			// no permission or no SMS store: the code is typed by hand
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}

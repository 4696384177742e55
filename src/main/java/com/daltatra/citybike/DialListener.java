/*
 * Dialog click listener that starts a direct-call intent to a fixed customer service number, using
 * the context given at construction, whichever button was pressed.
 */
package com.daltatra.citybike;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 拨打客服电话
 */
public class DialListener implements DialogInterface.OnClickListener {
	private Context mContext;

	public DialListener(Context context) {
		this.mContext = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:555010"));
		mContext.startActivity(intent);
	}
}

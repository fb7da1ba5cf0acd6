/*
 * Neither the constructor nor loginToFacebook keeps its arguments or does any work, so calls to
 * them have no effect.
 */
package com.drariza.share;

import android.content.Context;

import com.drariza.connection.PopupCallback;
import com.drariza.entities.FacebookPostInfo;

public class ShareOnFacebook {

	public ShareOnFacebook(Context mContext, FacebookPostInfo fInfo,
			PopupCallback onPopShareListener) {
	}

	public void loginToFacebook() {
		
	}
}

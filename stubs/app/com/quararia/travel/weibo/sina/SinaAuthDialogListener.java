// Stand-in for the Sina Weibo SDK's authorisation listener.
package com.quararia.travel.weibo.sina;

import android.os.Bundle;

public interface SinaAuthDialogListener {
	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(SinaWeiboException e);

	void onError(SinaDialogError e);
}

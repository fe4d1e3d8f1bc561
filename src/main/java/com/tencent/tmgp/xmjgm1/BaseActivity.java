package com.tencent.tmgp.xmjgm1;

import android.app.Activity;

public class BaseActivity extends Activity {

	/**
	 * Static references to the live screens; each is replaced by the next setter call and
	 * cleared when its activity is destroyed.
	 */
	private static OverSeaFaceActivity faceActivity;
	private static OverSeaGameActivity gameActivity;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (faceActivity == this) {
			faceActivity = null;
		}
		if (gameActivity == this) {
			gameActivity = null;
		}
	}

	private static void doFinish(Activity activity){
		activity.finish();
	}


	public static OverSeaFaceActivity getFaceActivity() {
		return faceActivity;
	}

	public static void setFaceActivity(OverSeaFaceActivity face) {
		faceActivity = face;
	}

	public static OverSeaGameActivity getGameActivity() {
		return gameActivity;
	}

	public static void setGameActivity(OverSeaGameActivity game) {
		gameActivity = game;
	}
}

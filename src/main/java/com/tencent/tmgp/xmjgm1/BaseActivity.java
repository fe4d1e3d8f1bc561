package com.tencent.tmgp.xmjgm1;

import android.app.Activity;

public class BaseActivity extends Activity {

	/**
	 * Static references outlive the activities; each is replaced only by the next setter call,
	 * never cleared here.
	 */
	private static OverSeaFaceActivity faceActivity;
	private static OverSeaGameActivity gameActivity;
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

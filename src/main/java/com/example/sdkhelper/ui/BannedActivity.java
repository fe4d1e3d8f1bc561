/*
 * Shows a full-screen notice with the launching intent's "message" extra as its text, or a fixed
 * fallback text. The back key is ignored, so the exit view is the only way out, and it ends the
 * whole process.
 */
package com.example.sdkhelper.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.sdkhelper.R;

public class BannedActivity extends Activity {

	private TextView content_TV, exit_TV;
	private String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_account_banned_hint);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent intent = getIntent();
		// A missing extra and an empty one both lead to the fallback text.
		if (intent.getStringExtra("message") != null && !intent.getStringExtra("message").isEmpty()) {
			message = intent.getStringExtra("message");
		} else {
			message = "账号封禁";
		}
		content_TV = findViewById(R.id.tv_content_yh);
		exit_TV = findViewById(R.id.tv_exit_yh);

		exit_TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BannedActivity.this.finish();
				// Ends the process, not just this screen, so the host game stops as well.
				System.exit(0);
			}
		});

		content_TV.setText(message);
	}

	@Override
	public void onBackPressed() {
	}
}

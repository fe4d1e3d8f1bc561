/*
 * Shows the privacy consent screen. Its body text has two linked ranges that open the terms page
 * and the privacy page in GMWebviewActivity. Agreeing stores a flag in shared preferences and
 * turns on YSDK's sensitive permission switch. It then finishes the activity returned by
 * getFaceActivity, if any, and starts OverSeaGameActivity. Refusing ends the process, and back
 * presses are swallowed, so the user must pick one of the two buttons.
 */
package com.tencent.tmgp.xmjgm1;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.tencent.ysdk.api.YSDKApi;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener {

    private TextView agree_TV;
    private TextView disagree_TV;
    private TextView content_TV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_yyb);
        agree_TV = findViewById(R.id.yyb_privacy_agree);
        disagree_TV = findViewById(R.id.yyb_privacy_refuse);
        content_TV = findViewById(R.id.tv_content);
        agree_TV.setOnClickListener(this);
        disagree_TV.setOnClickListener(this);
        String s = getResources().getString(R.string.privacy_content);
        SpannableStringBuilder style = new SpannableStringBuilder(s);//用于赋予一些特殊效果
        // Each span starts the web view activity with its page address in the "url" extra.
        // updateDrawState only defers to the default link drawing.
        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(PrivacyActivity.this, GMWebviewActivity.class);
                intent.putExtra("url", "http://www.game-studio.example/terms.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(PrivacyActivity.this, GMWebviewActivity.class);
                intent.putExtra("url", "http://www.game-studio.example/privacy.html");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
            }
        };
        // The offsets index into the privacy_content string: the terms link covers characters 51
        // up to 57 and the privacy link 58 up to 64, one character apart. If the string resource
        // is reworded these offsets must move with it, and an end past the string's length makes
        // setSpan throw.
        style.setSpan(termsSpan, 51, 57, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // A color span over the same range gives the link text its light-blue color, on top of the
        // clickable span.
        style.setSpan(new ForegroundColorSpan(0xff87CEFA), 51, 57, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(privacySpan, 58, 64, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(0xff87CEFA), 58, 64, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        content_TV.setText(style);
        // Without LinkMovementMethod, taps on the TextView would not be routed to the
        // ClickableSpans.
        content_TV.setMovementMethod(LinkMovementMethod.getInstance());//设置可点击TextView
    }


    /**
     * An empty override with no super call, so the back key neither closes this screen nor skips
     * the consent choice.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        // Refusing ends the whole process with System.exit instead of finishing this activity, so
        // nothing after this screen runs.
        if (v.getId() == disagree_TV.getId()) {
            System.exit(0);
        }

        if (v.getId() == agree_TV.getId()) {
            // The flag is stored under "yyb_agreed_privacy" in the "guaimao_sharepreference" file
            // through saveBoolean below.
            saveBoolean("yyb_agreed_privacy", true);
            // As on the launch screen's consent path: sensitive permissions on, launch screen gone.
            YSDKApi.setSensitivePermissionSwitchStatus(true);
            if (getFaceActivity() != null) {
                getFaceActivity().finish();
            }
            startActivity(new Intent(this, OverSeaGameActivity.class));
            finish();
        }
    }

    /**
     * Uses commit, which returns only after the value is written, so the flag is persisted before
     * the next activity is started.
     */
    public void saveBoolean(String key, boolean value) {
        SharedPreferences settings = getSharedPreferences("guaimao_sharepreference", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}

/*
 * Shows a centered, full-width dialog with WeChat and QQ login buttons and reports the choice
 * through onSelectCallback. The layout, view ids, theme and animation are all looked up by name in
 * the host app's resources at runtime, so those names must exist in its package. Each button calls
 * its callback method and then dismisses the dialog; tapping outside cancels it without any
 * callback.
 */
package com.gm88.thirdskeleton;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class LoginDialog extends Dialog {

    private final static String TAG = LoginDialog.class.getName();

    private Activity mContext;
    private onSelectCallback mSelectBack;

    public LoginDialog(Context context, LoginDialog.onSelectCallback selectBack) {
        // The context must be an Activity, since the next line casts it; the theme is the style
        // named loginSelectDialog.
        super(context, context.getResources().getIdentifier("loginSelectDialog", "style", context.getPackageName()));
        this.mContext = (Activity) context;
        this.mSelectBack = selectBack;
    }

    public interface onSelectCallback {

        void selectQQ();

        void selectWeixin();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources resources = mContext.getResources();
        View vContentView = LayoutInflater.from(this.getContext()).inflate(resources.getIdentifier("dialog_chang_avatar", "layout", mContext.getPackageName()), null);
        // With a null callback the buttons get no click listeners, so the dialog can only be
        // closed by cancelling it.
        if (mSelectBack != null) {
            vContentView.findViewById(resources.getIdentifier("txt_btn_wechat", "id", mContext.getPackageName()))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //微信点击回调
                            mSelectBack.selectWeixin();
                            dismiss();
                        }
                    });
            vContentView.findViewById(resources.getIdentifier("txt_btn_qq", "id", mContext.getPackageName()))
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //QQ点击回调
                            mSelectBack.selectQQ();
                            dismiss();
                        }
                    });
        }

        // requestFeature has to run before content is added, which is why setContentView comes
        // last.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setGravity(Gravity.CENTER);
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        // Full screen width with zero decor padding, and height sized to the inflated layout.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.windowAnimations = mContext.getResources().getIdentifier("selectDialogAnimation", "style", mContext.getPackageName());
        lp.y = 10;//设置Dialog的垂直偏移

        this.setContentView(vContentView);
        this.setCanceledOnTouchOutside(true);
    }
}

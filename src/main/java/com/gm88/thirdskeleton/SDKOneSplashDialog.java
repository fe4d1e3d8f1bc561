/*
 * Shows a full-screen splash dialog with one image matched to the orientation, started by SDKInit
 * when appSplash is "1". Its theme, layout, view id and images are all looked up by resource name
 * through UCommUtil, and start closes it after three seconds.
 */
package com.gm88.thirdskeleton;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.gm88.gmutils.UCommUtil;

import java.util.Timer;
import java.util.TimerTask;

public class SDKOneSplashDialog extends Dialog {


    private Context mContext;
    private Timer mTimer;


    public  SDKOneSplashDialog(Context context){
        super(context, UCommUtil.readResources(context, "sdk_dialog", "style"));
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initView();

    }

    private void initView() {
        View view = LayoutInflater.from(mContext)
                .inflate(UCommUtil.readResources(mContext, "sdk_splash", "layout"), null);
        setContentView(view);

        // The transparent window background and MATCH_PARENT layout let the image cover the whole
        // screen without a dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        ImageView imageView = view.findViewById(UCommUtil.readResources(mContext, "sdk_imageView", "id"));

        // Orientation is checked once, when the view is built, so a rotation while the splash is
        // showing does not swap the image.
        if (UCommUtil.getIsLandScape(mContext)) {
            imageView.setImageResource(UCommUtil.readResources(mContext, "splash_landscape", "drawable"));
        }  else {
            imageView.setImageResource(UCommUtil.readResources(mContext, "splash_portrait", "drawable"));
        }

    }


    public void start(){
        show();
        // The timer thread runs the task once after 3000 ms. The task dismisses the dialog and
        // then cancels the timer so its thread ends.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                dismiss();//三秒后关闭闪屏
                mTimer.cancel();
            }
        }, 3000);
    }
}

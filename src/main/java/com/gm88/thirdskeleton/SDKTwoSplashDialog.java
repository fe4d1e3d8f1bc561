/*
 * Shows a full-screen splash dialog with two images in turn, started by SDKInit when appSplash is
 * "2". The theme, layout, view id and images are resolved by name through UCommUtil, with
 * landscape or portrait variants chosen by orientation. start shows the first image, swaps to the
 * second after two seconds and dismisses after two more, four seconds in all.
 */
package com.gm88.thirdskeleton;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.gm88.gmutils.UCommUtil;

import java.util.Timer;

public class SDKTwoSplashDialog extends Dialog {
    private Context mContext;
    private Timer mTimer;
    private ImageView img;
    public  SDKTwoSplashDialog(Context context){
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
                .inflate(UCommUtil.readResources(mContext, "sdk_splash", "layout"), null,false);
        setContentView(view);

        img = view.findViewById(UCommUtil.readResources(mContext, "sdk_imageView", "id"));


        if (UCommUtil.getIsLandScape(mContext)) {
            img.setImageResource(UCommUtil.readResources(mContext, "splash_landscape", "drawable"));
        }  else {
            img.setImageResource(UCommUtil.readResources(mContext, "splash_portrait", "drawable"));
        }

    }


    public void start(){
        show();
        // Posting to the context's main looper makes the image swap and the dismiss run on the UI
        // thread, whatever thread calls start.
        new Handler(mContext.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (UCommUtil.getIsLandScape(mContext)) {
                    img.setImageResource(UCommUtil.readResources(mContext, "splash_landscape2", "drawable"));
                }  else {
                    img.setImageResource(UCommUtil.readResources(mContext, "splash_portrait2", "drawable"));
                }
                // This Handler binds to the looper of the thread running it, which is the main
                // looper here, so the second two-second delay also runs on the UI thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        img=null;
                        dismiss();
                    }
                },2000);
            }
        },2000);
    }


}

/*
 * Shows a full-width sharing sheet anchored at the bottom of the screen, with Weibo, WeChat chat,
 * WeChat Moments and cancel entries. A Weibo tap is handed to the caller's OnWeiboShareClick, but
 * only when the Weibo client package is installed. The two WeChat entries pass the ShareBean's
 * title, message, url and image path to the WXShareUtil singleton, and differ only in the timeline
 * flag. That path relies on the singleton having already been given an activity through initShare.
 */
package com.tencent.tmgp.xmjgm1.share;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.tmgp.xmjgm1.R;

import java.util.List;

public class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * Callback for the Weibo entry. The dialog only checks that the client is installed and leaves
     * the sharing itself to the implementer.
     */
    public interface OnWeiboShareClick {
        void doWeiboShareClick();
    }

    private Context context;

    private TextView mTvWb;

    private TextView mTvPyq;

    private TextView mTvWx;

    private TextView mCancel;

    private ShareBean mSb;

    private OnWeiboShareClick mListener;

    /**
     * Window setup runs here, before onCreate sets the content view, because requestWindowFeature
     * has to come before setContentView. The transparent background lets only the layout's own
     * drawing show, and touching outside dismisses the sheet.
     */
    public ShareDialog(Context context, ShareBean sb, OnWeiboShareClick listener) {
        super(context, R.style.gm_dialog);
        this.context = context;
        this.mSb = sb;
        this.mListener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.DialogBottom);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(R.layout.gm_dialog_share, null);
        setContentView(view);

        mTvWb = view.findViewById(R.id.share_weibo);
        mTvWx = view.findViewById(R.id.share_weixin);
        mTvPyq = view.findViewById(R.id.share_pengyouquan);
        mCancel = view.findViewById(R.id.share_cancel);

        mTvWb.setOnClickListener(this);
        mTvWx.setOnClickListener(this);
        mTvPyq.setOnClickListener(this);
        mCancel.setOnClickListener(this);

        //获得当前窗体
        Window window = getWindow();
        //获得视图的布局参数
        ViewGroup.LayoutParams attributes = view.getLayoutParams();
        // A view inflated with a null parent carries no layout params, so one is created here.
        // Either way the width is then forced to the display width so the sheet spans the screen.
        if (attributes == null) {
            attributes = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        attributes.width = window.getWindowManager().getDefaultDisplay().getWidth();
        view.setLayoutParams(attributes);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed below are ignored.
        switch (view.getId()) {
            case R.id.share_weibo: {
                if (isWeiBoAvilible(context)) {
                    // Whichever listener is set at tap time is called, since
                    // setOnItemClickListener can replace the one given to the constructor. The
                    // dialog stays open after Weibo and WeChat taps; only cancel or an outside
                    // touch closes it.
                    mListener.doWeiboShareClick();
                } else {
                    toast("未找到微博客户端~");

                }
                break;
            }
            case R.id.share_weixin: {
                // false selects the single-chat WeChat scene.
                WXShareUtil.getInstance().WXShapreUtil(mSb.getTitle(), mSb.getMsg(), mSb.getUrl(), mSb.getImgpath(), false);
                break;
            }
            case R.id.share_pengyouquan: {
                // true selects the Moments timeline scene.
                WXShareUtil.getInstance().WXShapreUtil(mSb.getTitle(), mSb.getMsg(), mSb.getUrl(), mSb.getImgpath(), true);
                break;
            }
            case R.id.share_cancel: {
                this.dismiss();
                break;
            }
        }
    }

    /**
     * Scans every installed package and returns true at the first exact match on the Weibo
     * client's package name. A null list or no match gives false.
     */
    public static boolean isWeiBoAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.sina.weibo")) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setOnItemClickListener(ShareDialog.OnWeiboShareClick listener) {
        this.mListener = listener;
    }

    private void toast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}

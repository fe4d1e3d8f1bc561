/*
 * A progress dialog that cannot be cancelled, showing a percentage bar with a text label and a
 * restart control whose taps go to the DoRestart given at construction. The views are bound only
 * in onCreate through initView, so setContent works only after the dialog has been created. Until
 * then the view fields are null.
 */
package com.tencent.tmgp.xmjgm1;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class CustomProgressDialog extends Dialog {

    private ProgressBar numberProgressBar;
    private Context mContext;
    private String mLoadingTip;
    private String oldLoadingTip;
    private LinearLayout mLoadingLL;

    private TextView mLoadingTv;

    private AnimationDrawable mAnimation;
    private DoRestart mDoRestart;
    private int mResid;
    private ImageView mImageView;

    private TextView mTvRst;
    private int count = 0;

    public CustomProgressDialog(Context context, DoRestart doRestart) {
        super(context, R.style.sdk_dialog);
        mContext = context;
        mDoRestart = doRestart;
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * The empty body swallows the Back key, so together with setCanceledOnTouchOutside(false) the
     * user cannot dismiss the dialog.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * 设置进度
     * @param progress 进度百分比
     */
    public void setContent(int progress){

        // Throws a NullPointerException if called before onCreate has bound the views. For
        // example, progress 45 sets the bar to 45 and the label to "45%".
        numberProgressBar.setProgress(progress);
        mLoadingTv.setText(progress+"%");
    }

    private void initView() {

        setContentView(R.layout.progress_dialog);
        mLoadingTv = findViewById(R.id.loadingTv);
        mLoadingLL = findViewById(R.id.progress_dialog_ll);
        numberProgressBar = findViewById(R.id.progress_bar);
        mTvRst = findViewById(R.id.progress_dialog_restart);
        mTvRst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null DoRestart passed to the constructor would throw here on the first tap,
                // not at construction.
                mDoRestart.doRes();
            }
        });

    }

}

/*
 * Builds the settings screen, registers it with the shared ActivityManager, and routes taps on the
 * back icon, the feedback, about and change-password rows and the exit button through one onClick
 * switch. Feedback and about open WebviewActivity with a title and a relative page path in the
 * Bundle. Exit ends the login and closes every registered activity.
 */
package com.sollero.sunbreakfast.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollero.sunbreakfast.ActivityManager;
import com.sollero.sunbreakfast.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ibtn_back;
    private TextView tv_title;
    private RelativeLayout rl_feedback;
    private RelativeLayout rl_about;
    private RelativeLayout rl_repassword;
    private Button btn_exit;

    @SuppressLint("WorldReadableFiles")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here is what lets the exit button's finishAllActivity close this screen
        // along with the others.
        aman = ActivityManager.getInstance();
        aman.pushOneActivity(this);
        setContentView(R.layout.activity_setting);

        // Views must be looked up before initView, which attaches listeners to these fields and
        // would hit null fields otherwise.
        findViewById();
        initView();
    }

    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.ibtn_back:
                this.finish();
                break;
            // The linkurl values are relative page paths; WebviewActivity receives only the path
            // and the screen title.
            case R.id.rl_feedback:
                bundle = new Bundle();
                bundle.putString("title", "用户反馈");
                bundle.putString("linkurl", "feedback.aspx");
                openActivity(WebviewActivity.class, bundle);
                break;
            case R.id.rl_about:
                bundle = new Bundle();
                bundle.putString("title", "关于");
                bundle.putString("linkurl", "view.aspx?action=about");
                bundle.putString("img", "");
                openActivity(WebviewActivity.class, bundle);
                break;
            case R.id.rl_repassword:
                openActivity(RepasswordActivity.class);
                break;
            // exit_login runs first, and finishAllActivity then closes every activity pushed onto
            // the ActivityManager, including this one.
            case R.id.btn_exit:
                exit_login();
                aman.finishAllActivity();
                break;
        }
    }

    @Override
    protected void findViewById() {
        ibtn_back = (ImageView) this.findViewById(R.id.ibtn_back);
        tv_title = (TextView) this.findViewById(R.id.title_name);
        btn_exit = (Button) this.findViewById(R.id.btn_exit);
        rl_feedback = (RelativeLayout) this.findViewById(R.id.rl_feedback);
        rl_repassword = (RelativeLayout) this.findViewById(R.id.rl_repassword);
        rl_about = (RelativeLayout) this.findViewById(R.id.rl_about);
    }

    @Override
    protected void initView() {
        // The back icon is hidden in the shared title layout by default, so it is made visible
        // here.
        ibtn_back.setVisibility(View.VISIBLE);
        ibtn_back.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
        rl_repassword.setOnClickListener(this);
        rl_about.setOnClickListener(this);
        rl_feedback.setOnClickListener(this);

        tv_title.setText(R.string.setting_title_name);
    }
}

/*
 * Shows a fixed F.A.Q screen of nine collapsible entries and a back control. Each entry has a
 * clickable row, an indicator view and an info view. onClick flips one boolean per entry, then
 * sets the indicator's selected state and the info view's visibility to match that boolean. The
 * back control finishes the activity. The title text is set in code rather than taken from
 * resources.
 */
package com.ellavia.hover1.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.ellavia.hover1.R;
import com.ellavia.hover1.utils.MyApplication;
import com.ellavia.hover1.utils.SystemUtility;

/**
 * Faq page
 */
public class FaqActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Title view of the shared top bar; initView sets it to the fixed text "F.A.Q".
     */
    private TextView top_action_title;
    private WebView mWebView;

    /**
     * One expanded flag per entry, btn01 for entry 01 through btn09 for entry 09. A flag must
     * always agree with its entry: true means the info view is shown and the indicator is
     * selected. The flags start false and are not saved in the Bundle, so the first tap on any
     * entry after creation takes the expand branch.
     */
    private boolean btn01 = false;
    private boolean btn02 = false;
    private boolean btn03 = false;
    private boolean btn04 = false;
    private boolean btn05 = false;
    private boolean btn06 = false;
    private boolean btn07 = false;
    private boolean btn08 = false;
    private boolean btn09 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SystemUtility.setWindowStatusBarColor(this, R.color.black);
        setContentView(R.layout.activity_faq);
        // Keeps the display awake only while this window is showing; the flag goes away with the
        // window.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MyApplication.addActivity(this);
        // Order matters: both steps call findViewById, so they must run after setContentView or
        // they get null. initView also wires the back control before initEvent wires the nine
        // entry rows.
        initView();
        initEvent();
    }
    private void initView(){
        top_action_title = (TextView)findViewById(R.id.top_action_title);
        top_action_title.setText("F.A.Q");
        findViewById(R.id.top_action_back).setOnClickListener(this);
        mWebView = (WebView)findViewById(R.id.wv_fag);

    }

    /**
     * The row layouts (the _ll ids) are the click targets, not the indicators or info views, so
     * onClick switches on row ids. Adding an entry needs three things: a flag field, a listener
     * here and a case in onClick.
     */
    private void initEvent(){
        findViewById(R.id.faq_text01_ll).setOnClickListener(this);
        findViewById(R.id.faq_text02_ll).setOnClickListener(this);
        findViewById(R.id.faq_text03_ll).setOnClickListener(this);
        findViewById(R.id.faq_text04_ll).setOnClickListener(this);
        findViewById(R.id.faq_text05_ll).setOnClickListener(this);
        findViewById(R.id.faq_text06_ll).setOnClickListener(this);
        findViewById(R.id.faq_text07_ll).setOnClickListener(this);
        findViewById(R.id.faq_text08_ll).setOnClickListener(this);
        findViewById(R.id.faq_text09_ll).setOnClickListener(this);
    }

    /**
     * Only forwards to the superclass; this screen does no work when it starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.faq_text01_ll:
                // Collapse branch, taken when the answer is already shown. Example: the first tap
                // sets btn01 true and shows faq_text01_info; the second tap lands here and hides
                // it again.
                if(btn01){
                    btn01=false;
                    findViewById(R.id.faq_btn01).setSelected(false);
                    findViewById(R.id.faq_text01_info).setVisibility(View.GONE);
                }else{
                    btn01=true;
                    findViewById(R.id.faq_btn01).setSelected(true);
                    findViewById(R.id.faq_text01_info).setVisibility(View.VISIBLE);

                }
                break;
            // Entries 02 through 09 repeat entry 01's toggle, each with its own flag and view ids.
            case R.id.faq_text02_ll:
                if(btn02){
                    btn02=false;
                    findViewById(R.id.faq_btn02).setSelected(false);
                    findViewById(R.id.faq_text02_info).setVisibility(View.GONE);
                }else{
                    btn02=true;
                    findViewById(R.id.faq_btn02).setSelected(true);
                    findViewById(R.id.faq_text02_info).setVisibility(View.VISIBLE);

                }
                break;
            case R.id.faq_text03_ll:
                if(btn03){
                    btn03=false;
                    findViewById(R.id.faq_btn03).setSelected(false);
                    findViewById(R.id.faq_text03_info).setVisibility(View.GONE);
                }else{
                    btn03=true;
                    findViewById(R.id.faq_btn03).setSelected(true);
                    findViewById(R.id.faq_text03_info).setVisibility(View.VISIBLE);

                }
                break;
            case R.id.faq_text04_ll:
                if(btn04){
                    btn04=false;
                    findViewById(R.id.faq_btn04).setSelected(false);
                    findViewById(R.id.faq_text04_info).setVisibility(View.GONE);
                }else{
                    btn04=true;
                    findViewById(R.id.faq_btn04).setSelected(true);
                    findViewById(R.id.faq_text04_info).setVisibility(View.VISIBLE);

                }
                break;
            case R.id.faq_text05_ll:
                if(btn05){
                    btn05=false;
                    findViewById(R.id.faq_btn05).setSelected(false);
                    findViewById(R.id.faq_text05_info).setVisibility(View.GONE);
                }else{
                    btn05=true;
                    findViewById(R.id.faq_btn05).setSelected(true);
                    findViewById(R.id.faq_text05_info).setVisibility(View.VISIBLE);

                }
                break;
            case R.id.faq_text06_ll:
                if(btn06){
                    btn06=false;
                    findViewById(R.id.faq_btn06).setSelected(false);
                    findViewById(R.id.faq_text06_info).setVisibility(View.GONE);
                }else{
                    btn06=true;
                    findViewById(R.id.faq_btn06).setSelected(true);
                    findViewById(R.id.faq_text06_info).setVisibility(View.VISIBLE);

                }
                break;
            case R.id.faq_text07_ll:
                if(btn07){
                    btn07=false;
                    findViewById(R.id.faq_btn07).setSelected(false);
                    findViewById(R.id.faq_text07_info).setVisibility(View.GONE);
                }else{
                    btn07=true;
                    findViewById(R.id.faq_btn07).setSelected(true);
                    findViewById(R.id.faq_text07_info).setVisibility(View.VISIBLE);

                }
                break;
            case R.id.faq_text08_ll:
                if(btn08){
                    btn08=false;
                    findViewById(R.id.faq_btn08).setSelected(false);
                    findViewById(R.id.faq_text08_info).setVisibility(View.GONE);
                }else{
                    btn08=true;
                    findViewById(R.id.faq_btn08).setSelected(true);
                    findViewById(R.id.faq_text08_info).setVisibility(View.VISIBLE);

                }
                break;
            case R.id.faq_text09_ll:
                if(btn09){
                    btn09=false;
                    findViewById(R.id.faq_btn09).setSelected(false);
                    findViewById(R.id.faq_text09_info).setVisibility(View.GONE);
                }else{
                    btn09=true;
                    findViewById(R.id.faq_btn09).setSelected(true);
                    findViewById(R.id.faq_text09_info).setVisibility(View.VISIBLE);

                }
                break;
            // The back control closes this screen and returns to the activity below it in the
            // task.
            case R.id.top_action_back:
                finish();
                break;
            default:
                break;
        }
    }


}

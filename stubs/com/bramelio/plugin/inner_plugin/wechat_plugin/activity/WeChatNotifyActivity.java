/*
 * Stand-in for the WeChat app's pay screen (billing, not part of this project). It takes no
 * payment: result code 1 with respCode "02" (not paid), or, when it was given errorCode and
 * respMsg, respCode "01" with that respMsg.
 */
package com.bramelio.plugin.inner_plugin.wechat_plugin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WeChatNotifyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent given = getIntent();
        String errorCode = given.getStringExtra("errorCode");
        String respMsg = given.getStringExtra("respMsg");
        Intent data = new Intent();
        if (errorCode != null && respMsg != null) {
            data.putExtra("respCode", "01");
            data.putExtra("errorCode", errorCode);
            data.putExtra("respMsg", respMsg);
        } else {
            data.putExtra("respCode", "02");
        }
        setResult(1, data);
        finish();
    }
}

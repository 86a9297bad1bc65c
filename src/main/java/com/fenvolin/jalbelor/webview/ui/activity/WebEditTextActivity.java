/*
 * Shows a native text editor for a web page, taking the title, initial content, placeholder and an
 * optional length limit as string extras from the launching intent. The complete button in the
 * title bar hides the keyboard, returns the edited text under the content key through
 * setSupportCallbackResult with RESULT_OK, and closes the page.
 */
package com.fenvolin.jalbelor.webview.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.fenvolin.android.lib.wdutils.WDSystemUtils;
import com.fenvolin.jalbelor.base.ui.activity.BaseActivity;
import com.fenvolin.jalbelor.webview.R;
import com.fenvolin.jalbelor.webview.util.LengthInputFilter;

//=========================================================================
// Native文本编辑框页面
//=========================================================================
public class WebEditTextActivity extends BaseActivity {
    private EditText mContent;

    protected boolean isNeedTitleBar() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_edit_text_activity);

        Intent intent = getIntent();
        // 从Intent当中根据key取得value
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String placeholder = intent.getStringExtra("placeholder");
        String hardLimit = intent.getStringExtra("limit");

        // limit stays 0 when the limit extra is missing, empty or not an integer, and any value of
        // 0 or less leaves input unrestricted.
        int limit = 0;
        if (!TextUtils.isEmpty(hardLimit)) {
            try {
                limit = Integer.parseInt(hardLimit);
            } catch (Exception e) {
                logger.e("WebEditTextActivity parse int exception--", e);
            }
        }

        getDecorViewDelegate().setTitle(title);
        getDecorViewDelegate().addRightTextView(R.string.webview_complete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 隐藏软键盘
                WDSystemUtils.hideInputMethod(WebEditTextActivity.this, getCurrentFocus());

                String content = mContent.getText().toString();

                Intent intent = new Intent();
                intent.putExtra("content", content);

                setSupportCallbackResult(RESULT_OK, intent);

                finish();
            }
        });

        mContent = findViewById(R.id.content);
        mContent.setText(content);
        // Puts the cursor after the preset text so that typing continues at the end.
        mContent.setSelection(mContent.getText().length());
        if (!TextUtils.isEmpty(placeholder)) {
            mContent.setHint(placeholder);
        }

        if (limit > 0) {
            // The filter receives twice the requested limit while the tip shows the requested
            // value, so for limit 50 the filter gets 100 and the toast text is formatted with 50.
            LengthInputFilter filter = new LengthInputFilter(limit * 2);
            filter.setToastMessage(getString(R.string.webview_edit_limit_tips, limit));
            mContent.setFilters(new InputFilter[]{filter});
        }
    }

}

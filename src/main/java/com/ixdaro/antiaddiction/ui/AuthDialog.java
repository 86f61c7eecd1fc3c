/*
 * Collects a name and ID number and posts them, with the business and user ids, to /auth/Check.
 * onCreate inflates the layout and wires the buttons and Enter keys; submit rejects empty fields,
 * and the HTTP reply then either reports onVerified and dismisses or reports onError and stays
 * open. Back and outside touches cannot close it, so its only exits are a successful check or the
 * cancel button, which ends the process.
 */
package com.ixdaro.antiaddiction.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.pelroria.jigsaw.puzzlegames.R;
import com.ixdaro.HttpUtils;
import com.ixdaro.antiaddiction.AntiAddictionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthDialog extends Dialog {
    private final Context context;
    private final String bizId;
    private final String userId;
    private final AuthCallback callback;
    private EditText nameInput;
    private EditText idInput;

    /**
     * The context is kept so toasts and the input method service can be reached later.
     */
    public AuthDialog(Context context, String bizId, String userId, AuthCallback callback) {
        super(context);
        this.context = context;
        this.bizId = bizId;
        this.userId = userId;
        this.callback = callback;
        setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_auth);
        bindViews();
    }

    // 绑定视图
    private void bindViews() {
        // These fields stay null until onCreate runs, so onSubmitClicked relies on the dialog
        // having been shown.
        nameInput = findViewById(R.id.auth_et_namet);
        idInput = findViewById(R.id.auth_et_id);
        findViewById(R.id.cancel_btn).setOnClickListener(this::onExitClicked);
        findViewById(R.id.auth_btn).setOnClickListener(this::onSubmitClicked);
        bindEnterKey(nameInput);
        bindEnterKey(idInput);
    }

    // 退出
    private void onExitClicked(View view) {
        // The callback hears onCancel before System.exit ends the process, so that synchronous
        // call is its only chance to react.
        callback.onCancel();
        System.exit(0);
    }

    // 验证
    private void onSubmitClicked(View view) {
        String name = nameInput.getText().toString();
        String id = idInput.getText().toString();
        // TextUtils.isEmpty treats null and zero length alike; a field holding only spaces still
        // passes and goes to the server.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
            showMessage("请输入姓名和身份证号码");
            return;
        }
        verifyIdentity(name, id);
    }

    // 绑定回车键
    private void bindEnterKey(EditText editText) {
        editText.setOnKeyListener(this::onEnterKey);
    }

    // 回车键处理
    private boolean onEnterKey(View view, int keyCode, KeyEvent event) {
        // Enter events are consumed here and toggle the soft keyboard, once a key press, instead
        // of reaching the field.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            // 切换软键盘
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            return true;
        }
        return false;
    }

    // 验证身份
    private void verifyIdentity(String name, String id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bizId", bizId);
        // Same "sdk_" prefix as AntiAddictionManager.queryAuth, so the check and the query refer
        // to one uid.
        params.put("uid", "sdk_"+ userId);
        params.put("idName", name);
        params.put("idNum", id);
        HttpUtils.post(AntiAddictionManager.baseUrl + "/auth/Check", params, "utf-8", new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    if (code == 0) {
                        JSONObject result = json.getJSONObject("data");
                        int status = result.getInt("status");
                        boolean isAdult = result.getBoolean("isAdult");
                        // The toast is posted first, then the caller's onVerified runs, then the
                        // dialog closes; onVerified may itself start another request or dialog.
                        showMessage("实名认证成功");
                        callback.onVerified(status, isAdult);
                        dismiss();
                    } else {
                        // A non-zero code, an unreadable answer and a request failure all report
                        // onError and leave the dialog open for another try.
                        callback.onError();
                        showMessage("实名认证出错");
                    }
                }  catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError();
                    showMessage("实名认证出错");
                }
            }

            @Override
            public void onFailure(String response) {
                callback.onError();
                showMessage("实名认证出错");
            }
        });
    }

    // 显示消息
    public void showMessage(String message) {
        // With a non-Activity context the message is dropped, since there is no runOnUiThread to
        // post through.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(()-> showToast(message));
        }
    }

    // 显示Toast
    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Callers get onVerified with the parsed status and isAdult, onCancel just before the process
     * exits, and onError for each failed attempt, possibly several per dialog.
     */
    public interface AuthCallback {
        void onVerified(int status, boolean isAdult);
        void onCancel();

        void onError();
    }
}

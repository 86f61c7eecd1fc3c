/*
 * Runs a real-name and playtime gate against a remote service. queryAuth posts the player's ids to
 * /auth/Query and passes the reply to handleAuthStatus, which either opens AuthDialog or, for a
 * non-adult, starts playtime polling; AuthDialog's verified result loops back into
 * handleAuthStatus. checkPlaytime polls /auth/Playtime and, on the UI thread, either starts a
 * once-a-minute timer that repeats the poll or shows ExitDialog. The static timer is the shared
 * state: queryAuth clears it, and handlePlaytime starts it only when absent.
 */
package com.ixdaro.antiaddiction;

import android.os.CountDownTimer;

import com.unity3d.player.UnityPlayer;
import com.ixdaro.HttpUtils;
import com.ixdaro.antiaddiction.ui.AuthDialog;
import com.ixdaro.antiaddiction.ui.ExitDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AntiAddictionManager {

    /**
     * Public and mutable, and AuthDialog also reads it for /auth/Check, so changing it moves all
     * three endpoints.
     */
    public static String baseUrl = "https://anti.studio.example";
    private static CountDownTimer timer;

    // 私有化构造方法
    private AntiAddictionManager() {
    }
    /**
     * Holder idiom: the instance is built the first time getInstance touches this class, and JVM
     * class initialisation makes that happen once.
     */
    private static class SingletonHolder {
        private static final AntiAddictionManager instance = new AntiAddictionManager();
    }
    public static AntiAddictionManager getInstance() {
        return SingletonHolder.instance;
    }

    // 查询用户实名验证状态
    public void queryAuth(String bizId, String userId) {
        // 取消防沉迷定时器
        if (timer != null) {
            timer.cancel();
            // Clearing the field as well as cancelling is what lets handlePlaytime's null check
            // start a new timer later.
            timer = null;
        }

        // 构造请求参数
        Map<String, String> params = new HashMap<>();
        params.put("bizId", bizId);
        // The uid gets the "sdk_" prefix here and in AuthDialog's check, so both requests name the
        // same account; a null userId becomes "sdk_null".
        params.put("uid", "sdk_"+ userId);
        // 发送POST请求
        HttpUtils.post(baseUrl + "/auth/Query", params, "utf-8", new HttpUtils.HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // A non-zero code, a parse error or a failed request all end with no dialog,
                    // no timer and no retry.
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int status = data.getInt("status");
                        boolean isAdult = data.getBoolean("isAdult");
                        handleAuthStatus(status, isAdult, bizId, userId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {
            }
        });
    }

    // 处理认证状态
    private void handleAuthStatus(int status, boolean isAdult, String bizId, String userId) {
        // Status 1 with isAdult true does nothing, and any status other than 1, 2 or 3 is ignored;
        // e.g. (1, false) polls playtime and (3, any) opens the dialog.
        if (status == 1) {
            if (!isAdult) {
                // 未成年，检测游戏时长
                checkPlaytime();
            }
        } else if (status == 2 || status == 3) {
            // 显示实名认证弹窗
            showAuthDialogOnUiThread(bizId, userId);
        }

    }


    // 检测游戏时长
    public void checkPlaytime() {
        // 发送GET请求
        HttpUtils.get(baseUrl + "/auth/Playtime", "utf-8", new HttpUtils.HttpCallback() {
            // 请求成功后的回调
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    // 状态码为0表示请求成功
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int status = data.getInt("status");
                        // 在UI线程中处理结果
                        UnityPlayer.currentActivity.runOnUiThread(() -> handlePlaytime(status));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 请求失败后的回调
            @Override
            public void onFailure(String response) {

            }

            // 处理游戏时长
            private void handlePlaytime(int status) {
                if (status == 0) {
                    // 启动防沉迷定时器
                    if (timer == null) {
                        // Only reached through the runOnUiThread post above, so the timer is
                        // created on the UI thread.
                        startTimer();
                    }
                } else {
                    // 显示退出弹窗
                    new ExitDialog(UnityPlayer.currentActivity).show();
                    // 停止防沉迷定时器
                    if (timer != null) {
                        timer.cancel();
                    }
                }
            }
        });
    }

    // 启动防沉迷定时器
    private void startTimer() {
        // Long.MAX_VALUE makes the countdown effectively endless, so onFinish never matters and
        // only the 60 000 ms tick drives the next playtime poll until the timer is cancelled.
        timer = new CountDownTimer(Long.MAX_VALUE, 60 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 每隔1分钟检测一次游戏时长
                checkPlaytime();
            }
            @Override
            public void onFinish() {

            }
        };
        timer.start();
    }
    private void showAuthDialogOnUiThread(String bizId, String userId) {
        UnityPlayer.currentActivity.runOnUiThread(() -> showAuthDialog(bizId, userId));
    }
    // 显示实名认证弹窗
    private void showAuthDialog(String bizId, String userId) {
        // Verification feeds straight back into handleAuthStatus, so a verified minor moves on to
        // playtime polling and a status of 2 or 3 opens another dialog; cancel and error add
        // nothing here.
        new AuthDialog(UnityPlayer.currentActivity, bizId, userId, new AuthDialog.AuthCallback() {
            @Override
            public void onVerified(int status, boolean isAdult) {
                handleAuthStatus(status, isAdult, bizId, userId);
            }
            @Override
            public void onCancel() {

            }
            @Override
            public void onError() {

            }
        }).show();
    }
}

/*
 * Logs a phone number into the WLAN portal in two phases: it requests an SMS verification code,
 * then authenticates. Tapping the code button checks the number, starts a 120-second AdvertTimer
 * countdown and sends the number. A successful send stores its time in preferences, so onResume
 * can rebuild the countdown when the screen comes back. Tapping login first sends a redirect
 * request. A 302 carrying an AC name and user IP leads to loginAndFree, while a 200 posts a
 * LoginEvent and closes the screen. The one dialog field is shared by every request and cleared by
 * hideLoading.
 */
package com.ralderel.jsandfree.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralderel.jsandfree.R;
import com.ralderel.jsandfree.common.beans.RedirectBean;
import com.ralderel.jsandfree.common.event.LoginEvent;
import com.ralderel.jsandfree.common.network.GsonRequest;
import com.ralderel.jsandfree.common.network.NormalRequestPiecer;
import com.ralderel.jsandfree.common.network.RedirectRequest;
import com.ralderel.jsandfree.common.parser.Rec;
import com.ralderel.jsandfree.common.parser.SecAuth;
import com.ralderel.jsandfree.common.provider.BusProvider;
import com.ralderel.jsandfree.ui.custom.AdvertTimer;
import com.ralderel.jsandfree.util.LogUtils;
import com.ralderel.jsandfree.util.MySingleton;
import com.ralderel.jsandfree.util.NotificationUtils;
import com.ralderel.jsandfree.util.PreferencesUtil;
import com.ralderel.jsandfree.util.Utility;

import java.util.Map;

/**
 * Implements AdvertTimer.Finish so the countdown can restore the code button through onFinish.
 */
public class LoginActivity extends BaseActivity implements AdvertTimer.Finish {

    private static final String TAG = LoginActivity.class.getSimpleName();

    private EditText phoneNumEdt;

    private EditText identifyingCodeEdt;

    private TextView identifyingCodeGet;

    private TextView login;

    private AdvertTimer advTimerTv;

    /**
     * Holds the dialog most recently shown; null when none is open.
     */
    private Dialog dialog = null;

    /**
     * Cooldown between code requests in milliseconds (120 s). It is divided by 1000 for the timer
     * and compared with elapsed time in initIdentifyingCodeView.
     */
    private final long defaultTime = 120000;

    /**
     * Starts true, so when the intent has no extras the stored send time is kept.
     */
    private boolean isExit = true;

    private TextView protocol;

    // 取出传过来的Bundle数据
    private boolean getDataFromIntent() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getBoolean returns false when the key is absent, so extras without IS_EXIT
            // also make this false, and onResume then clears the stored send time.
            isExit = extras.getBoolean("IS_EXIT");
        }
        return isExit;
    }

    @Override
    void mOnClick(View view) {
        switch (view.getId()){
            case R.id.identifying_code_btn:
                // Only this branch checks the number's format with Utility.isPhoneMatches; the
                // login branch checks only that the fields are non-empty.
                if (TextUtils.isEmpty(phoneNumEdt.getText().toString())) {
                    toast.setText(getResources().getString(R.string.string_login_phonenum_hint));
                    toast.show();
                }else if (!Utility.isPhoneMatches(phoneNumEdt.getText().toString())){
                    toast.setText(getResources().getString(R.string.string_feedback_mobile_text));
                    toast.show();
                }
                else {
                    // The dialog stays open until one of getIdentifyingCode's listeners calls
                    // hideLoading.
                    showLoading("验证码获取中...");
                    // 获取验证码后隐藏 获取按钮 显示 AdvertTimer
                    identifyingCodeGet.setVisibility(View.GONE);
                    advTimerTv.setVisibility(View.VISIBLE);
                    advTimerTv.setTimes(new long[]{0,0,0,defaultTime/1000});
                    // stopRun is called before beginRun so the timer restarts from the value just
                    // set rather than continuing an earlier count.
                    advTimerTv.stopRun();
                    advTimerTv.beginRun();
                    // 获取验证码
                    getIdentifyingCode();
                    // initView reads this number back to prefill the field. It is saved whether or
                    // not the SMS send later succeeds.
                    PreferencesUtil.setString(instance, PreferencesUtil.MANUAL_PHONE,
                            phoneNumEdt.getText().toString(), null);
                }
                break;
            case R.id.login_btn:
                // 通知栏消失
                dimissNotifi();

                // Both fields only need to be non-empty here; the code's value is checked by the
                // server in loginAndFree.
                if (TextUtils.isEmpty(phoneNumEdt.getText().toString())) {
                    toast.setText(getResources().getString(R.string.string_login_phonenum_hint));
                    toast.show();
                } else if (TextUtils.isEmpty(identifyingCodeEdt.getText().toString())) {
                    toast.setText(getResources()
                            .getString(R.string.string_login_identifying_code_hint));
                    toast.show();
                } else {
                    // This dialog stays open across both requests. The callback that ends the
                    // chain hides it, or on success it is handed to
                    // Utility.startAdvertAfterSmsLogin.
                    showLoad();
                    getWLANConfig();
                }
                break;
            case R.id.login_user_protocol:
                Intent protIntent = new Intent(instance, ProtocolActivity.class);
                customStartActivity(protIntent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.LOGI(TAG, "LoginActivity create");
        setContentView(R.layout.activity_login);
        initView();
    }

    @Override
    public void onFinish() {
        identifyingCodeGet.setVisibility(View.VISIBLE);
        advTimerTv.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When IS_EXIT is false, the last send time is reset to 0 so the code button shows instead
        // of a resumed countdown.
        if (!getDataFromIntent()) {
            // 清除上次获取验证码的时间
            PreferencesUtil.setLong(context, PreferencesUtil.IDENTIFY_CODE_MILISECOND, 0L, null);
        }
        // Runs on every resume, so the countdown is rebuilt from the stored send time after
        // returning from another screen.
        initIdentifyingCodeView();
        LogUtils.LOGI("TAG", "initIdentifyingCodeView() 的方法被调用");
    }

    /**
     * 初始化验证码区域
     */
    private void initIdentifyingCodeView(){
        long currentTime = System.currentTimeMillis();
        long lastOpeTime = PreferencesUtil.getLong(context, PreferencesUtil.IDENTIFY_CODE_MILISECOND, null);
        LogUtils.LOGI("TAG", " lastOpeTime : " + String.valueOf(lastOpeTime));
        // A stored 0 means no recorded send; otherwise the button returns only once more than
        // 120000 ms have passed.
        if(lastOpeTime == 0 || currentTime - lastOpeTime > defaultTime){
            identifyingCodeGet.setVisibility(View.VISIBLE);
            advTimerTv.setVisibility(View.GONE);
        } else {
            identifyingCodeGet.setVisibility(View.GONE);
            advTimerTv.setVisibility(View.VISIBLE);
            // Example: a send 30000 ms ago gives (120000 − 30000) / 1000 = 90 seconds left on the
            // timer.
            long seconds = (defaultTime - (currentTime - lastOpeTime)) / 1000;
            advTimerTv.setTimes(new long[]{0, 0, 0, seconds});
            advTimerTv.stopRun();
            advTimerTv.beginRun();
        }
    }

    private void initView() {

        phoneNumEdt = (EditText) findViewById(R.id.phone_num_edt);

        // 根据是否有数据来设置phone
        String manualPhone = PreferencesUtil.getString(instance, PreferencesUtil.MANUAL_PHONE, null);
        // Prefills the number stored when a code was last requested.
        if (!TextUtils.isEmpty(manualPhone)) {
            phoneNumEdt.setText(manualPhone);
        }
        identifyingCodeEdt = (EditText) findViewById(R.id.identifying_code_edt);
        identifyingCodeGet = (TextView) findViewById(R.id.identifying_code_btn);
        login = (TextView) findViewById(R.id.login_btn);
        advTimerTv = (AdvertTimer) findViewById(R.id.adv_timer_tv);
        // Lets the timer call onFinish when its countdown ends, which swaps the button back in.
        advTimerTv.setOnFinishListener(this);
        identifyingCodeGet.setOnClickListener(instance);
        login.setOnClickListener(instance);
        protocol = (TextView) findViewById(R.id.login_user_protocol);
        // Wrapping the text in <u> tags and rendering it with Html.fromHtml shows the protocol
        // link underlined.
        String htmlStr = "<u>" + getResources().
                getString(R.string.string_login_user_protocol) + "</u>";
        protocol.setText(Html.fromHtml(htmlStr));
        protocol.setOnClickListener(instance);

        // 输入长度不能超过11位
        phoneNumEdt.addTextChangedListener(new TextWatcher() {

            // Last text reported by onTextChanged, checked in afterTextChanged.
            private CharSequence temp;

            private int editStart;

            private int editEnd;

            private final int charMaxNum = 11;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = phoneNumEdt.getSelectionStart();
                editEnd = phoneNumEdt.getSelectionEnd();
                // Once the text passes 11 characters, the span from the character before the
                // cursor to the selection end is deleted and the text is set back. That setText
                // fires this watcher again with the shortened text.
                if (temp.length() > charMaxNum) {
                    toast.setText(getResources().
                            getString(R.string.string_login_phone_length));
                    toast.show();
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    phoneNumEdt.setText(s);
                    phoneNumEdt.setSelection(tempSelection);
                }
            }
        });
    }

    /**
     * 先获取验证码
     */
    private void getIdentifyingCode(){
        MySingleton mMySingleton = MySingleton.getInstance(instance);
        Map<String, String> cParams = NormalRequestPiecer.
                pieceCommonInfo(context);
        // The common parameters from NormalRequestPiecer are extended with the mobile number.
        cParams.put("mobile", phoneNumEdt.getText().toString());

        // The response is parsed into Rec by GsonRequest, and Volley delivers both listeners on
        // the main thread, so they can touch the views.
        GsonRequest<Rec> idfyCodeRequest = new GsonRequest<>(
                Request.Method.POST, "http://portal.example:8081/tokensms",
                Rec.class, cParams, new Response.Listener<Rec>() {
            @Override
            public void onResponse(Rec response) {

                // The dialog is hidden before the result is checked; a null response hides it and
                // shows nothing else.
                hideLoading();

                if (response != null) {
                    LogUtils.LOGI(TAG, "Response is: " + response.getMessage());

                    // Only the result "OK" counts as sent; the countdown started on the tap keeps
                    // running in both branches.
                    if ("OK".equals(response.getResult())){

                        toast.setText(getResources()
                                .getString(R.string.string_login_identifying_code_success));
                        toast.show();

                        // 记录当前发送短息的时间
                        long currentTime = System.currentTimeMillis();
                        LogUtils.LOGI("TAG", "checkNumTimer : " + String.valueOf(currentTime));
                        // initIdentifyingCodeView reads this timestamp to resume the countdown. A
                        // failed send stores nothing, so the older value, if any, stays.
                        PreferencesUtil.setLong(context, PreferencesUtil.IDENTIFY_CODE_MILISECOND, currentTime, null);
                    } else {

                        // Concatenating with "" turns a null message into the text "null" instead
                        // of passing null.
                        toast.setText(""+response.getMessage());
                        toast.show();

                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                LogUtils.LOGI(TAG, error.getMessage());
                hideLoading();

                toast.setText(getResources()
                        .getString(R.string.string_login_identifying_code_fail_net));
                toast.show();
                // A network error swaps the timer back for the button so the user can ask again at
                // once.
                identifyingCodeGet.setVisibility(View.VISIBLE);
                advTimerTv.setVisibility(View.GONE);

            }
        });

        // Tagged with TAG so the queue can cancel it by that tag.
        idfyCodeRequest.setTag(TAG);
        mMySingleton.addToRequestQueue(idfyCodeRequest);
    }

    private void showLoading(String title) {
        dialog = Utility.showLoadingDialog(instance, title);
        dialog.show();
    }

    private void showLoad() {
        dialog = Utility.showLoadDialog(instance);
        dialog.show();
    }

    private void hideLoading() {
        // Nulling the field after dismissing makes a second call do nothing.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 获取wlan基本配置信息
     */
    private void getWLANConfig() {

        MySingleton mMySingleton = MySingleton.getInstance(instance);
        // The bean's status code and its two WLAN fields decide which of the three branches below
        // runs.
        RedirectRequest wlanConfigRequest = new RedirectRequest("http://www.baidu.com",
                null, new Response.Listener<RedirectBean>() {
            @Override
            public void onResponse(RedirectBean response) {

                if (response != null) {
                    LogUtils.LOGI(TAG, "Response is: " + response.getWlanacname() + "/" + response.getWlanuserip());
                }

                // A 302 with both fields non-empty leads to loginAndFree; the dialog stays open
                // for that second request.
                if (response != null && response.getStatusCode() == 302 &&
                        !TextUtils.isEmpty(response.getWlanacname()) &&
                        !TextUtils.isEmpty(response.getWlanuserip())) {

                    loginAndFree(response.getWlanacname(), response.getWlanuserip());
                    LogUtils.LOGI(TAG, "loginAndFree");
                } else if (response != null && response.getStatusCode() == 200){

                    // 发送登录事件 通知各个页面更新相关信息
                    LoginEvent loginEvent = new LoginEvent();
                    // A 200 skips authentication: the LoginEvent is posted to the bus, the dialog
                    // hidden and the activity finished.
                    BusProvider.getEventBusInstance().post(loginEvent);

                    hideLoading();
                    LogUtils.LOGI(TAG, "LoginEvent");

                    customFinish();
                } else {
                    // Any other status, a 302 missing either field, or a null response counts as a
                    // login failure.
                    hideLoading();
                    toast.setText(getResources()
                    .getString(R.string.string_login_fail));
                    toast.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                LogUtils.LOGI(TAG, error.getMessage());
                toast.setText(getResources()
                .getString(R.string.string_login_fail));
                toast.show();
                hideLoading();

            }
        });

        mMySingleton.addToRequestQueue(wlanConfigRequest);
    }

    /**
     * 最终的登录认证
     */
    private void loginAndFree(final String wlanacname, final String wlanuserip){

        MySingleton mMySingleton = MySingleton.getInstance(instance);
        Map<String, String> params = NormalRequestPiecer.
                pieceCommonInfo(context);
        // token carries the SMS code the user typed, and username carries the phone number.
        params.put("token", identifyingCodeEdt.getText().toString());
        params.put("username", phoneNumEdt.getText().toString());
        params.put("usermac", Utility.getMacAddress(context));
        // acname and userip are added only when non-empty; getWLANConfig already requires both
        // before calling.
        if (!TextUtils.isEmpty(wlanacname)) {
            params.put("acname", wlanacname);
        }

        if (!TextUtils.isEmpty(wlanuserip)) {
            params.put("userip", wlanuserip);
        }

        Request<SecAuth> loginRequest = new GsonRequest<>(
                Request.Method.POST, "https://portal.example:8081/sec_auth",
                SecAuth.class, params, new Response.Listener<SecAuth>() {
            @Override
            public void onResponse(SecAuth response) {

                if (response != null) {
                    LogUtils.LOGI(TAG, "Response is: " + response.getMessage() + "--------->"
                            + response.getAcname() + "/" + response.getUserip() + "/" + response.getUsername()
                            + "/" + response.getUsermac() + "/" + response.getRemainingTime() + "/" + response.getRedirectURL());

                    if ("OK".equals(response.getResult())) {

                        LogUtils.LOGI(TAG, "Response is: " + response.getMessage() + "--------->"
                                + response.getAcname() + "/" + response.getUserip() + "/" + response.getUsername()
                                + "/" + response.getUsermac() + "/" + response.getRemainingTime() + "/" + response.getRedirectURL());

                        // Each field of the OK response is stored under its own preference key.
                        PreferencesUtil.setString(context, PreferencesUtil.WLAN_AC_NAME, response.getAcname(), null);
                        PreferencesUtil.setString(context, PreferencesUtil.WLAN_USER_IP, response.getUserip(), null);
                        PreferencesUtil.setString(context, PreferencesUtil.WLAN_PHONENUM, response.getUsername(), null);
                        PreferencesUtil.setString(context, PreferencesUtil.USER_MAC, response.getUsermac(), null);
                        PreferencesUtil.setLong(context, PreferencesUtil.REMAINING_TIME, response.getRemainingTime(), null);
                        PreferencesUtil.setString(context, PreferencesUtil.REDIRECT_URL, response.getRedirectURL(), null);
                        // 门户认证时间
                        PreferencesUtil.setLong(context, PreferencesUtil.PORTAL_TIME, System.currentTimeMillis(), null);

                        // The dialog is not hidden here; it is passed to
                        // Utility.startAdvertAfterSmsLogin together with this activity.
                        Utility.startAdvertAfterSmsLogin(context, dialog, instance);

                    } else {
                        LogUtils.LOGI(TAG, "Utility.FAIL");

                        // A non-OK result hides the dialog and shows the server's own message.
                        hideLoading();
                        toast.setText(response.getMessage());
                        toast.show();
                    }
                } else {
                    LogUtils.LOGI(TAG, "response == null");

                    hideLoading();
                    toast.setText(getResources()
                            .getString(R.string.string_login_fail));
                    toast.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // A network error ends the chain with the generic login-failure text.
                hideLoading();
                toast.setText(getResources()
                .getString(R.string.string_login_fail));
                toast.show();

            }
        });
        mMySingleton.addToRequestQueue(loginRequest);
    }

    /**
     * 通知栏消失
     */
    private void dimissNotifi() {
        NotificationUtils.dismissNotification();
    }
}

/*
 * A full-screen phone login dialog that cannot be cancelled by touch and is driven by key events
 * rather than clicks. A confirm key on the code button checks the number and the network, then
 * asks the server for a verification code and starts a countdown shown on the button. A confirm
 * key on the login view sends the phone number and code; on success, getUserGameData fetches the
 * user's stored game data under Constants.KEY, registers the user with InitUtil, starts an
 * activity carrying the uid and data, sets msg.what to 1 and dismisses. The caller must supply msg
 * before onCreate runs.
 */
package com.calvemex.account.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvemex.account.Constants;
import com.calvemex.account.R;
import com.calvemex.account.Result;
import com.calvemex.account.net.AccountApi;
import com.calvemex.account.net.GetBindAccountUtil;
import com.calvemex.account.net.LoginBackBean;
import com.calvemex.account.net.PropBackBean;
import com.calvemex.account.util.CountDownTimer;
import com.calvemex.account.util.DeviceInfo;
import com.calvemex.account.util.IsPhone;
import com.lanritro.libchannel.InitUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyNormalLoginDialog extends Dialog {
    private View user_login;  // 登录按钮
    private View code_btn;  // 获取验证码按钮
    private EditText input_phone; // 手机号码输入框
    private EditText input_code; //验证码输入框，

    /**
     * Replaced by each successful code request; the button-text check in onKey stops a second
     * request while a countdown is still showing.
     */
    private CountDownTimer mLoginCountDownTimer; // 获取验证码倒计时

    public AccountApi accountApi;  // 账号接口

    /**
     * Handed to setDismissMessage in onCreate. Only a successful login sets what to 1 before
     * dismissing; a back-key dismissal leaves what as the caller set it.
     */
    public Message msg;

    /**
     * The Builder passes R.style.fullscreen_dialog as the theme. The back key is not left to
     * default handling: the key listener from onCreate clears both fields and dismisses.
     */
    public MyNormalLoginDialog(Context context, int theme) {
        super(context, theme);
        //设置点击屏幕Dialog不消失
        this.setCanceledOnTouchOutside(false);
        //设置全局对话框不消失
        this.setCancelable(false);
    }

    /**
     * Only delegates to Dialog; both the back-key path and a successful login end here.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Creates the dialog and inflates dialog_phone_bind into it; the layout field holds the last
     * inflated view.
     */
    public static class Builder {
        private Context context;
        private View layout; // 弹框

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * accountApi is assigned here, before any key press can send a request. The caller
         * must set msg before the dialog is shown, because onCreate passes it to setDismissMessage
         * and a successful load writes msg.what.
         */
        public MyNormalLoginDialog create(AccountApi accountApi) {
            final MyNormalLoginDialog dialog = new MyNormalLoginDialog(context,
                    R.style.fullscreen_dialog);
            setContentView(dialog);
            dialog.accountApi = accountApi;
            return dialog;
        }


        /**
         * The content must be set before the dialog is shown so that the findViewById calls in
         * onCreate can find the bind_* views; with a null root, no parent layout params are
         * applied to the inflated view.
         */
        private void setContentView(final Dialog dialog) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = inflater.inflate(R.layout.dialog_phone_bind, null);
            dialog.setContentView(layout);

        }

    }


    /**
     * Looks up the four views and installs the key handler that drives both network flows; all the
     * lookups assume the layout set by the Builder.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        input_phone = findViewById(R.id.bind_input_phone);
        input_code = findViewById(R.id.bind_input_code);
        code_btn = findViewById(R.id.bind_code_btn);
        user_login = findViewById(R.id.user_bind);

        //监听按键
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only key-down events are handled, so each press acts once; key-up and other
                // actions fall through to return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The focused view decides what a confirm key does.
                    View view = getCurrentFocus();
                    // Back is checked before focus, so it works from any view; clearing the fields
                    // means a later show of the same dialog starts empty.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        //清空输入框
                        input_phone.setText("");
                        input_code.setText("");
                        dialog.dismiss();
                        return true;
                    }

                    //各控件只响应回车键和确定键
                    if (view == input_phone) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER
                                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                            // On either input field, confirm toggles the soft keyboard instead of
                            // submitting.
                            showSoftInputFromWindow(MyNormalLoginDialog.this.getContext());
                            return true;
                        }
                    } else if (view == input_code) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER
                                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                            showSoftInputFromWindow(MyNormalLoginDialog.this.getContext());
                            return true;
                        }
                    } else if (view == code_btn) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER
                                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) { // 确定键enter
                            // The text comparison also works as the busy check: while the
                            // countdown text is showing, the text differs, so the press is
                            // consumed without sending a request.
                            if (getContext().getResources().getString(R.string.get_code).equals(((TextView) code_btn).getText().toString())) {
                                // 如果文字一致
                                // 获取验证码;
                                String user = input_phone.getText().toString();
                                // The number is validated locally before any network check or
                                // request.
                                if (IsPhone.isChinaPhone(user)) {
                                    //是手机号
                                    if (!DeviceInfo.isNetworkAvailable(MyNormalLoginDialog.this.getContext())) {
                                        // 网络连接已断，请检查网络连接
                                        Toast.makeText(MyNormalLoginDialog.this.getContext(),"网络连接已断开，请检查网络连接",Toast.LENGTH_SHORT).show();
                                        return true;
                                    }
                                    // 发送验证码
                                    accountApi.getCode(user,"iceFireDefense").enqueue(new Callback<Result<String>>() {
                                        @Override
                                        public void onResponse(Call<Result<String>> call, Response<Result<String>> response) {
                                            // An HTTP reply outside the successful range is
                                            // dropped without any message.
                                            if(response.isSuccessful()) {
                                                Result<String> result = response.body();
                                                if(result != null && result.code == 200) {
                                                    // 验证码发送成功，开始倒计时
                                                    mLoginCountDownTimer = new CountDownTimer(59, new CountDownTimer.ICountDownHandler() {
                                                        @Override
                                                        public void onTimer(int time) {
                                                            ((TextView) code_btn).setText(time + "s后重新获取");
                                                            if (time == 59) {
                                                                code_btn.setBackgroundResource(R.drawable.code_btn_countdown_select);
                                                            }
                                                        }

                                                        @Override
                                                        public void onFinish() {
                                                            ((TextView) code_btn).setText(MyNormalLoginDialog.this.getContext().getResources().getText(R.string.get_code));
                                                            code_btn.setBackgroundResource(R.drawable.select_orange_corner5);
                                                        }
                                                    });
                                                    mLoginCountDownTimer.start();

                                                } else {
                                                    // A non-200 reply shows the server's message, a missing
                                                    // body the generic one; neither starts a countdown.
                                                    Toast.makeText(MyNormalLoginDialog.this.getContext(),result != null ? result.msg : "系统繁忙，请稍后重试",Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                        }

                                        @Override
                                        public void onFailure(Call<Result<String>> call, Throwable throwable) {
                                            // A network or parse failure gets the generic busy
                                            // message; the button stays unchanged, so the user can
                                            // retry at once.
                                            Toast.makeText(MyNormalLoginDialog.this.getContext(),"系统繁忙，请稍后重试",Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                } else {
                                    // 不是手机号
                                    Toast.makeText(MyNormalLoginDialog.this.getContext(),"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                                }
                            }
                            return true;
                        }
                    } else if (view == user_login) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER
                                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

                            // Only the phone number's format is checked locally; any non-empty
                            // code is sent.
                            String user = input_phone.getText().toString();
                            if (IsPhone.isChinaPhone(user)) {
                                String password = input_code.getText().toString();
                                if(password.length() > 0) {
                                    //进行登录
                                    if (!DeviceInfo.isNetworkAvailable(MyNormalLoginDialog.this.getContext())) {
                                        // 网络连接已断，请检查网络连接
                                        Toast.makeText(MyNormalLoginDialog.this.getContext(),"网络连接已断开，请检查网络连接",Toast.LENGTH_SHORT).show();
                                    } else {


                                        // 验证码登录
                                        accountApi.login(user,null,password,3,"iceFireDefense").enqueue(new Callback<Result<LoginBackBean>>() {
                                            @Override
                                            public void onResponse(Call<Result<LoginBackBean>> call, Response<Result<LoginBackBean>> response) {
                                                if(response.isSuccessful()) {
                                                    Result<LoginBackBean> result = response.body();
                                                    // A 200 reply is expected to carry data, whose uid
                                                    // and phone feed getUserGameData; the dialog stays
                                                    // open until that second request succeeds.
                                                    if(result != null && result.code == 200) {
                                                        // 登录成功
                                                        long uid = result.data.uid;
                                                        // 获取游戏内的数据
                                                        getUserGameData(uid, result.data.phone);

                                                    } else {
                                                        Toast.makeText(MyNormalLoginDialog.this.getContext(), result != null ? result.msg : "系统繁忙，请稍后重试",Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<Result<LoginBackBean>> call, Throwable throwable) {
                                                Toast.makeText(MyNormalLoginDialog.this.getContext(),"系统繁忙，请稍后重试",Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                } else {
                                    Toast.makeText(MyNormalLoginDialog.this.getContext(),"验证码不能为空",Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(MyNormalLoginDialog.this.getContext(),"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                            }

                            return true;
                        }
                    }
                }
                // Unhandled keys return false, so default handling such as focus movement between
                // the views still happens.
                return false;
            }
        });

        code_btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        /**
         * 设置Handler消息
         */
        setDismissMessage(msg);
    }

    /**
     * Keeps the keyboard hidden when the window appears, and pans instead of resizing so the
     * full-screen layout keeps its size.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    private void viewRequestFocus(View v) {
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.requestFocus();
    }

    /**
     * toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown, so repeated
     * confirm presses alternate between the two.
     */
    private void showSoftInputFromWindow(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }


    /**
     * 获取游戏内数据 并跳转游戏
     * @param uid
     */

    private void getUserGameData(long uid, String uname) {
        // 获取游戏内数据
        accountApi.queryAllThing(uid, "iceFireDefense", Constants.KEY).enqueue(new Callback<Result<PropBackBean>>() {
            @Override
            public void onResponse(Call<Result<PropBackBean>> call, Response<Result<PropBackBean>> response) {
                // Only an HTTP success carrying code 200 continues; any other reply leaves the
                // dialog open with no message.
                if(response.isSuccessful()) {
                    Result<PropBackBean> result = response.body();
                    if(result != null && result.code == 200) {
                        // 获取成功
                        Toast.makeText(MyNormalLoginDialog.this.getContext(), "登录成功", Toast.LENGTH_SHORT).show();
                        // The user is registered before the bound-account lookup that follows.
                        InitUtil.getInstance().initUserInfo(uname,uid);
                        // 获取绑定账号
                        GetBindAccountUtil.getBindAccount();

                        String gameData;
                        // A missing record and a missing value both end up as an empty string, so
                        // toGame never receives null; for example, data == null gives "".
                        if(result.data == null) {
                            gameData = null; //游戏内数据没有保存过
                        } else {
                            gameData = result.data.value;
                        }
                        gameData = gameData == null ? "" : gameData;
                        // The uid is narrowed to int for the extras; for example, 2147483648 would
                        // arrive as -2147483648.
                        toGame((int)uid, gameData);
                        // what is set before dismiss so that the dismiss message carries 1 when it
                        // is sent.
                        msg.what = 1;
                        dismiss();


                    }
                }
            }

            @Override
            public void onFailure(Call<Result<PropBackBean>> call, Throwable throwable) {
                Toast.makeText(MyNormalLoginDialog.this.getContext(),"系统繁忙，请稍后重试",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts whichever activity handles this action, passing uid and game_data as extras and using
     * the dialog's context.
     */
    private void toGame(int uid, String game_data) {

        Intent intent = new Intent();
        intent.setAction("com.great.activity_intent.Intent_Demo1_Result3");

        Bundle params = new Bundle();
        params.putInt("uid", uid);
        params.putString("game_data", game_data);
        intent.putExtras(params);

        getContext().startActivity(intent);
    }



}

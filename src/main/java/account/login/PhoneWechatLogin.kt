/*
 * Offers three sign-in routes from one chooser dialog: a WeChat authorization, a phone number
 * confirmed by an SMS code, and an email page opened in a web view. On the phone route, an
 * 11-character number enables the send button. Sending starts a 60-second resend countdown and
 * posts an SMS request carrying a locally generated code; a successful reply reveals a code input,
 * and a matching entry enables login. On the WeChat route the object registers with EventBus and
 * waits for a WechatLoginEvent. Both routes fill a UserInfo with points, invitation code and
 * language, then report it to listener.
 */
package account.login

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.ss.aris.open.util.HttpUtil
import com.ss.aris.WechatAppConfig
import com.ss.berris.impl.AppInfo
import com.ss.berris.impl.PointsProvider
import com.ss.berris.web.WebPageOpener
import com.ss.berris.invitation.InvitationCodeProvider
import com.ss.views.VerificationCodeInput
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import indi.shinado.piping.account.AbsLogin
import indi.shinado.piping.account.UserInfo

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

import talsavia.indi.piping.R

import java.security.MessageDigest
import java.security.SecureRandom

class PhoneWechatLogin : AbsLogin() {

    /**
     * Holds the phone login dialog built in showPhoneLoginDialog so that completePhoneLogin can
     * dismiss it later.
     */
    private var dialog: Dialog? = null
    /**
     * Runs the once-per-second resend countdown steps on the looper of the thread that created
     * this object.
     */
    private val handler = Handler()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent) {

    }

    /**
     * Each chooser button starts its own route and then dismisses the chooser.
     */
    override fun login() {
        val dialog = Dialog(activity, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_login_selections)
        dialog.show()

        dialog.findViewById<View>(R.id.btn_login_with_wechat)
            .setOnClickListener { onWechatLoginClicked(dialog, it) }

        dialog.findViewById<View>(R.id.btn_login_with_phone)
            .setOnClickListener { onPhoneLoginClicked(dialog, it) }

        dialog.findViewById<View>(R.id.btn_login_with_email)
            .setOnClickListener { onEmailLoginClicked(dialog, it) }
    }

    private fun onWechatLoginClicked(dialog: Dialog, it: View) {
        loginWithWechat()
        dialog.dismiss()
    }

    private fun onPhoneLoginClicked(dialog: Dialog, it: View) {
        showPhoneLoginDialog()
        dialog.dismiss()
    }

    private fun onEmailLoginClicked(dialog: Dialog, it: View) {
        openEmailLoginPage()
        dialog.dismiss()
    }

    /**
     * 打开邮箱登录页面
     */
    private fun openEmailLoginPage() {
        WebPageOpener.openUrl(activity, "https://links.example/9")
    }


    /**
     * 显示手机登录对话框
     */
    private fun showPhoneLoginDialog() {
        val dialog = Dialog(activity, R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_login_with_phone_number)
        dialog.show()

        // In debug builds the login button is enabled up front and logs in with a fixed test
        // number, skipping the SMS step.
        if (AppInfo.isDebug()) {
            val btnLogin = dialog.findViewById<View>(R.id.btn_login)
            btnLogin.isEnabled = true
            btnLogin.setOnClickListener { loginWithTestAccount(it) }
        }


        val btnSendCode = dialog.findViewById<TextView>(R.id.btn_send_code)
        val input = dialog.findViewById<TextView>(R.id.phone_number_input)
        val phoneWatcher = PhoneInputWatcher(btnSendCode)
        input.addTextChangedListener(phoneWatcher)

        btnSendCode.setOnClickListener { onSendCodeClicked(btnSendCode, input, dialog, it) }
        // Cancelling the dialog or pressing cancel closes it and also finishes the hosting
        // activity, so leaving the phone dialog ends the whole login screen.
        dialog.setOnCancelListener { di -> onLoginDialogCancelled(dialog, di) }
        dialog.findViewById<View>(R.id.btn_cancel).setOnClickListener { view -> onLoginCancelClicked(dialog, view) }

        this.dialog = dialog
    }

    private fun loginWithTestAccount(view: View) {
        completePhoneLogin("13800000000")
    }


    /**
     * Each instance is bound to one dialog and one number, so the final login uses the number the
     * code was sent to, even if the input field changes later.
     */
    private inner class SmsResultCallback(private val dialog: Dialog, private val number: String) : (String?, String) -> Unit {
        override fun invoke(error: String?, code: String) {
            onSmsResult(error, code)
        }

        /**
         * 短信发送结果回调
         */
        fun onSmsResult(error: String?, code: String) {
            // A null error means the SMS request succeeded; code is the value this class generated
            // and sent, not one returned by the server.
            if (error == null) {
                // 发送成功，显示验证码输入框
                val input = dialog.findViewById<VerificationCodeInput>(R.id.verificationCodeInput)
                input.visibility = View.VISIBLE
                input.setOnCompleteListener { showLoginButtonAfterCode(code, it) }
                input.requestFocus()
            } else {
                // 错误提示
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
            }
        }

        /**
         * 验证码输入完成后启用登录按钮
         */
        private fun showLoginButtonAfterCode(code: String, enteredCode: String) {
            val btnLogin = dialog.findViewById<View>(R.id.btn_login)
            btnLogin.isEnabled = true
            // The listener captures the entry from this completion; completing the input again
            // installs a new listener with the newer entry.
            btnLogin.setOnClickListener { onVerifyLoginClicked(code, enteredCode) }
        }

        /**
         * 点击验证登录按钮
         */
        private fun onVerifyLoginClicked(code: String, enteredCode: String) {
            // Verification is a plain string comparison with the generated code, e.g. sent "4200"
            // and entered "4200" completes login.
            if (code == enteredCode) {
                completePhoneLogin(number)
            } else {
                // 验证失败
                Toast.makeText(activity, R.string.wrong_verification_code, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * 手机号输入框监听器
     */
    private inner class PhoneInputWatcher(private val btnSendCode: TextView) : TextWatcher {
        override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable?) {
            val text = editable?.toString() ?: ""
            // Only the length is checked, so any 11 characters such as "13912345678" enable
            // sending, while 10 or 12 characters disable it.
            btnSendCode.isEnabled = isValidPhoneLength(text)
        }
    }

    private fun onSendCodeClicked(
        btnSendCode: TextView,
        input: TextView,
        dialog: Dialog,
        view: View
    ) {
        val text = input.text.toString()
        // Disabling the button before sending blocks repeat taps until the countdown reaches zero
        // and re-enables it.
        btnSendCode.isEnabled = false
        startResendCountdown(btnSendCode, 60)
        // The number is read once here and passed both to the request and to the callback.
        sendVerificationCode(text, SmsResultCallback(dialog, text))
    }

    private fun onLoginDialogCancelled(dialog: Dialog, di: DialogInterface) {
        dialog.dismiss()
        activity.finish()
    }

    private fun onLoginCancelClicked(dialog: Dialog, view: View) {
        dialog.dismiss()
        activity.finish()
    }

    /**
     * 发送验证码到指定手机号
     */
    private fun sendVerificationCode(phoneNumber: String, callback: (String?, String) -> Unit) {
        // 验证码不足4位时在末尾补0
        val code = SecureRandom().nextInt(10000).toString().let {
            // nextInt(10000) yields 0 to 9999, and short values are padded on the right, e.g. 42
            // becomes "4200" and 7 becomes "7000", so the code is always four digits.
            var s = it
            while (s.length < 4) {
                s += "0"
            }
            s
        }
        // time is in seconds and random reuses the millisecond clock; the same random must appear
        // in sig and the URL, and the same time in sig and the body.
        val time = System.currentTimeMillis()/1000
        val random = System.currentTimeMillis()
        // The signature is the SHA-256 hex of these fields in this exact order, so reordering or
        // renaming them changes sig.
        val sig = sha256Hex("appkey=YOUR_APP_KEY&random=$random&time=$time&mobile=$phoneNumber")
        val postParams = """{"ext": "",
    "extend": "",
    "params": [
        "$code"
    ],
    "sig": "$sig",
    "sign": "ARIS",
    "tel": {
        "mobile": "$phoneNumber",
        "nationcode": "86"
    },
    "time": $time,
    "tpl_id": 492304}"""
        log("sending verification code")
        HttpUtil.post(
            "https://yun.tim.qq.com/v5/tlssmssvr/sendsms?sdkappid=YOUR_SDK_APP_ID&random=${random}"
            , postParams, true, object: HttpUtil.OnSimpleStringResponse{
                override fun failed(response: String?) {
                    log("failed: $response")
                    // On a transport failure the raw failure response text is passed on as the
                    // error message.
                    callback(response, code)
                }

                override fun onResponse(response: String?) {
                    log("response: $response")

                    if (response != null){
                        try {
                            val json = JSONObject(response)
                            val result = json.getInt("result")
                            // A result of 0 is success and maps to a null error; any other value,
                            // such as 5, becomes "error code 5".
                            callback(if (result == 0) null else "error code $result", code)
                        }catch (e: Exception){
                            // A body that is not JSON or lacks an integer result yields "error
                            // code -2"; a null body yields "error code -1" below.
                            callback("error code -2", code)
                        }
                    }else{
                        callback("error code -1", code)
                    }
                }

            })
    }

    private fun sha256Hex(input: String): String {
        val bytes = MessageDigest.getInstance("SHA-256")
            .digest(input.toByteArray(Charsets.UTF_8))
        val sb = StringBuffer()
        for (b in bytes) {
            // Masking with 0xFF turns a signed byte such as -1 into 255 ("ff"); single digits get
            // a leading zero, so 10 becomes "0a" and the result is 64 hex characters.
            var hex = Integer.toHexString(b.toInt() and 0xFF)
            if (hex.length == 1) {
                sb.append('0')
            }
            sb.append(hex)
        }
        return sb.toString()
    }
    /**
     * 开始重发倒计时
     */
    private fun startResendCountdown(btnSendCode: TextView, seconds: Int) {
        // Stops rescheduling once the login object is destroyed, so no posted step touches a
        // torn-down view.
        if (isDestroyed) return
        // Each step reschedules itself one second later with seconds - 1. Starting from 60, the
        // label counts down to 1, and the 61st step restores the plain label and re-enables the
        // button.
        if (seconds == 0) {
            btnSendCode.text = "重新发送"
            btnSendCode.isEnabled = true
        } else {
            btnSendCode.text = "重新发送(${seconds}s)"
            handler.postDelayed({ startResendCountdown(btnSendCode, seconds - 1) }, 1000)
        }
    }

    /**
     * 验证手机号长度是否有效
     */
    private fun isValidPhoneLength(phoneNumber: String): Boolean {
        return phoneNumber.length == 11
    }

    /**
     * 使用手机号登录
     */
    private fun completePhoneLogin(phoneNumber: String) {
        // 以手机号作为用户ID
        val userId = "ARIS-$phoneNumber"
        // The user id is the number prefixed with "ARIS-", e.g. "ARIS-13912345678".
        val userInfo = UserInfo(userId, "", phoneNumber, "")
        userInfo.phoneNumber = phoneNumber
        userInfo.putPoints(activity, PointsProvider(activity).getPoints())
        userInfo.invitationCode = InvitationCodeProvider.getInvitationCode()
        userInfo.language = "CN"
        
        dialog?.dismiss()
        // The phone dialog is dismissed whether or not a listener is set; with a null listener the
        // result goes nowhere.
        listener?.onSucceed("ARIS-Phone", userInfo, "")
    }

    /**
     * 微信登录
     */
    private fun loginWithWechat() {
        // A WXAPI created without an app id is registered with the configured id before use.
        val wxApi = WXAPIFactory.createWXAPI(activity, null)
        wxApi.registerApp(WechatAppConfig.getAppId())

        if (!wxApi.isWXAppInstalled) {
            Toast.makeText(activity, "微信未安装", Toast.LENGTH_LONG).show()
            return
        }

        // Registration comes after the installation check, so an early return leaves nothing
        // subscribed; it is undone on the event or in destroy.
        EventBus.getDefault().register(this)
        
        val request = SendAuth.Req()
        request.scope = "snsapi_userinfo"
        wxApi.sendReq(request)
    }

    @Subscribe
    fun onWechatLoggedIn(event: WechatLoginEvent) {
        // Unregistering first makes this a one-shot handler until loginWithWechat registers again.
        EventBus.getDefault().unregister(this)
        completeWechatLogin(event.user)
    }

    /**
     * 完成微信登录
     */
    private fun completeWechatLogin(user: UserInfo) {
        val pointsProvider = PointsProvider(activity)
        user.putPoints(activity, pointsProvider.getPoints())
        user.invitationCode = InvitationCodeProvider.getInvitationCode()
        user.language = "CN"
        
        listener?.onSucceed("ARIS-Wechat", user, "")
    }

    /**
     * Drops a registration left over from a WeChat request whose event never arrived.
     */
    override fun destroy() {
        super.destroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}

/*
 * Bridges TapTap login and compliance checks to Godot scripts, gated on the consent flag stored by
 * PrivacyGate. init_sdk has to succeed before login does anything, and before start_compliance
 * gets past its initialization check. init_sdk refuses without consent, sets TapTapKit's static
 * context to the Application by reflection, and then calls TapTapSdk.init. Login and compliance
 * results arrive asynchronously in SDK callbacks, which write the volatile state fields; scripts
 * poll those fields through getters instead of receiving signals. onMainCreate switches off
 * TapTap's StartUp flag while consent is missing.
 */
package com.syvora.game;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.taptap.sdk.compliance.TapTapCompliance;
import com.taptap.sdk.compliance.TapTapComplianceCallback;
import com.taptap.sdk.compliance.option.TapTapComplianceOptions;
import com.taptap.sdk.core.TapTapLanguage;
import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.core.TapTapSdkOptions;
import com.taptap.sdk.kit.internal.callback.TapTapCallback;
import com.taptap.sdk.kit.internal.exception.TapTapException;
import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import java.lang.reflect.Field;
import java.util.Map;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.UsedByGodot;

/**
 * TapTap 登录与合规认证 GodotPlugin。
 *
 * 隐私同意状态由 PrivacyGate 存储；未同意时拒绝初始化 SDK 和登录。
 *
 * 调用流程：
 *   1. init_sdk()  — 幂等；校验隐私同意后初始化
 *   2. login()     — 触发 TapTapLogin 登录
 *   3. Godot 轮询 get_login_state(); 2 = success, 3 = cancelled, 4 = failed
 *   4. get_login_open_id() / get_login_union_id() 在成功状态下返回值
 *   5. logout()    — 退出登录并重置本地插件状态
 *
 * 合规认证由独立的状态机管理，通过 get_compliance_state() 轮询。
 */
public class TapTapGodotPlugin extends GodotPlugin {
  private static final String TAG = "TapTapPlugin";

  /**
   * Not volatile; set to true only by init_sdk and is_logged_in, and never reset, not even by
   * logout.
   */
  private boolean sdkInited = false;
  // Godot polls these fields; the SDK callbacks only write them.
  // 登录生命周期：0=未开始, 1=进行中, 2=成功, 3=取消, 4=失败
  private volatile int loginState = 0;
  /**
   * Starts as an empty string rather than null, so the getters return "" before any login.
   */
  private volatile String loginOpenId = "";
  private volatile String loginUnionId = "";
  /**
   * Only failures write this field; it keeps the last message through later logins, cancellations
   * and logouts.
   */
  private volatile String loginError = "";

  // 合规生命周期：0=未开始, 1=进行中, 2..4=对应结果码, 5=未知结果码, 6=SDK 未初始化
  private volatile int complianceState = 0;
  /**
   * Written only for states 5 and 6; reset_compliance_state leaves it unchanged.
   */
  private volatile String complianceError = "";

  public TapTapGodotPlugin(Godot godot) {
    super(godot);
  }

  /**
   * 隐私未同意时通过反射关闭 TapTap StartUp 机制。
   *
   * 返回 null 表示不注入顶层视图。
   */
  @Override
  public View onMainCreate(Activity activity) {
    // PrivacyGate clears the flag at every process start, so this is false on a fresh launch
    // unless consent was granted earlier in the same process.
    boolean consented = PrivacyGate.isPrivacyConsented();
    Log.i(TAG, "onMainCreate: privacyConsented=" + consented);
    if (!consented) {
      try {
        Class<?> startUpClass = Class.forName("com.taptap.sdk.startup.StartUp");
        Field enableField = startUpClass.getDeclaredField("ENABLE");
        enableField.setAccessible(true);
        // ENABLE is a static field, hence the null target.
        enableField.setBoolean(null, false);
        Log.i(TAG, "TapTap Startup mechanism disabled");
      } catch (Exception e) {
        Log.w(TAG, "Failed to disable TapTap Startup: " + e.getMessage());
      }
    }
    // Returning null means the plugin adds no view to the Godot layout.
    return null;
  }

  @Override
  public String getPluginName() {
    return "TapTap";
  }

  @UsedByGodot
  public void init_sdk() {
    Log.i(TAG, "init_sdk called, sdkInited=" + sdkInited);
    // A second call after success returns here; after a failure sdkInited stays false, so a later
    // call retries the whole sequence.
    if (sdkInited) {
      Log.i(TAG, "SDK already initialized, skipping");
      return;
    }

    boolean privacyConsented = PrivacyGate.isPrivacyConsented();
    Log.i(TAG, "Privacy consent check: " + privacyConsented);

    // 关键：隐私未同意时完全阻止 init_sdk，防止 TapTap SDK 自动启动
    if (!privacyConsented) {
      Log.w(TAG, "⚠️ Privacy NOT consented yet, REFUSING to init SDK!");
      Log.w(TAG, "⚠️ This is CORRECT behavior - SDK should not init without consent");
      return;
    }

    Activity activity = getActivity();
    if (activity == null) {
      Log.e(TAG, "Activity is null, cannot init SDK");
      return;
    }

    Log.i(TAG, "Privacy consented, proceeding with SDK init...");
    
    try {
      // 通过反射设置全局 TapTapKit 的 context
      try {
        // TapTapKit's static context is pointed at the Application; if this fails, only a warning
        // is logged and TapTapSdk.init is still attempted.
        Class<?> kitClass = Class.forName("com.taptap.sdk.kit.internal.TapTapKit");
        Field contextField = kitClass.getDeclaredField("context");
        contextField.setAccessible(true);
        contextField.set(null, activity.getApplication());
        Log.i(TAG, "TapTapKit context set");
      } catch (Exception e) {
        Log.w(TAG, "Failed to set TapTapKit context: " + e.getMessage());
      }

      TapTapSdkOptions options = new TapTapSdkOptions(
          "YOUR_TAPTAP_CLIENT_ID",
          "YOUR_TAPTAP_CLIENT_TOKEN",
          0x0,
          null,
          false,
          TapTapLanguage.AUTO,
          0);

      TapTapComplianceOptions compliance = new TapTapComplianceOptions(true, false);
      Log.i(TAG, "Calling TapTapSdk.init()...");
      // Any Throwable from init, including linkage errors, is caught below; sdkInited becomes true
      // only when init returns normally.
      TapTapSdk.init(activity.getApplication(), options, compliance);
      sdkInited = true;
      Log.i(TAG, "✅ SDK init SUCCESS");
    } catch (Throwable e) {
      Log.e(TAG, "❌ SDK init FAILED", e);
    }
  }

  @UsedByGodot
  public void login() {
    // 关键：登录前必须检查 SDK 是否已初始化和隐私是否已同意
    if (!sdkInited) {
      Log.w(TAG, "SDK not initialized, cannot login");
      // A precondition failure uses the same state 4 as an SDK failure, so a polling script
      // handles both the same way.
      loginState = 4;
      loginError = "SDK not initialized";
      return;
    }
    
    if (!PrivacyGate.isPrivacyConsented()) {
      Log.w(TAG, "Privacy NOT consented yet, cannot login");
      loginState = 4;
      loginError = "Privacy not consented";
      return;
    }
    
    // Set before the UI-thread post, so a poll made right after login() returns already sees 1.
    loginState = 1;
    Activity activity = getActivity();
    activity.runOnUiThread(() -> {
      TapTapLogin.loginWithScopes(
          activity,
          new String[]{"public_profile"},
          new TapTapCallback<TapTapAccount>() {
        @Override
        public void onSuccess(TapTapAccount account) {
          // The ids are written before the volatile state 2, so a script that sees 2 and then
          // reads the ids gets this login's values.
          loginOpenId = account.getOpenId();
          loginUnionId = account.getUnionId();
          loginState = 2;
          Log.i(TAG, "Login SUCCESS: openId=" + loginOpenId);
        }

        @Override
        public void onFail(TapTapException exception) {
          // The failure message comes from the SDK exception and may be null.
          loginState = 4;
          loginError = exception.getMessage();
          Log.e(TAG, "Login FAILED: " + exception.getMessage());
        }

        @Override
        public void onCancel() {
          // Cancelling leaves the ids and loginError unchanged.
          loginState = 3;
          Log.i(TAG, "Login CANCELLED");
        }
      });
    });
  }

  @UsedByGodot
  public int get_login_state() {
    // These getters only read the volatile fields; the values come from the callbacks and from
    // is_logged_in.
    return loginState;
  }

  @UsedByGodot
  public String get_login_open_id() {
    return loginOpenId;
  }

  @UsedByGodot
  public String get_login_union_id() {
    return loginUnionId;
  }

  @UsedByGodot
  public String get_login_error() {
    return loginError;
  }

  /**
   * 启动 TapTap SDK 合规认证。
   * openId 为空时使用缓存账户的 open_id。
   */
  @UsedByGodot
  public void start_compliance(String openId) {
    if (!sdkInited) {
      // State 6 is separate from the result codes, so scripts can tell a setup problem apart from
      // a compliance outcome.
      complianceState = 6; // SDK 尚未初始化
      complianceError = "SDK not initialized";
      return;
    }
    // Set before the callback is registered, so any result the callback writes comes after it.
    complianceState = 1; // 进行中
    Activity activity = getActivity();
    // A new callback is registered on every call. Result codes map as 500→2, 1000→3 and 1001→4;
    // any other code, for example 1030, gives state 5 with the error "code=1030".
    TapTapCompliance.registerComplianceCallback(
        new TapTapComplianceCallback() {
      @Override
      public void onComplianceResult(int code, Map<String, ? extends Object> extras) {
        Log.i(TAG, "Compliance result: code=" + code + ", result=" + extras);
        switch (code) {
          case 500: complianceState = 2; break;
          case 1000: complianceState = 3; break;
          case 1001: complianceState = 4; break;
          default: complianceState = 5; complianceError = "code=" + code; break;
        }
      }
    });
    // Both null and "" fall back to the cached account, so start_compliance("") uses the SDK's
    // stored open id.
    String userId = (openId != null && !openId.isEmpty()) ? openId : getCachedOpenId();
    TapTapCompliance.startup(activity, userId);
  }

  /**
   * Prefers the SDK's current account; if there is no account, its open id is null, or the lookup
   * throws, it returns loginOpenId, which may be "".
   */
  private String getCachedOpenId() {
    try {
      TapTapAccount account = TapTapLogin.getCurrentTapAccount();
      if (account != null && account.getOpenId() != null) {
        return account.getOpenId();
      }
    } catch (Exception e) {
      Log.w(TAG, "getCachedOpenId failed: " + e.getMessage());
    }
    return loginOpenId;
  }

  @UsedByGodot
  public int get_compliance_state() {
    return complianceState;
  }

  @UsedByGodot
  public String get_compliance_error() {
    return complianceError;
  }

  @UsedByGodot
  public void reset_compliance_state() {
    // Only the state goes back to 0; complianceError keeps its last value.
    complianceState = 0;
  }

  @UsedByGodot
  public void logout() {
    // The SDK logout runs only after a successful init, but the local fields are cleared in every
    // case; sdkInited and loginError stay as they are.
    if (sdkInited) {
      TapTapLogin.logout();
    }
    loginState = 0;
    loginOpenId = "";
    loginUnionId = "";
  }

  /// 检查当前登录状态。
  /// 尝试从 TapTap SDK 获取缓存账户，成功填充返回 true。
  /// 否则回退到插件记录的登录状态。
  @UsedByGodot
  public boolean is_logged_in() {
    // When a cached account with a non-empty open id exists, it is copied into the login fields
    // and both loginState and sdkInited are set, so later login and start_compliance calls pass
    // their initialization checks.
    try {
      TapTapAccount account = TapTapLogin.getCurrentTapAccount();
      if (account != null && account.getOpenId() != null
          && !account.getOpenId().isEmpty()) {
        this.loginOpenId = account.getOpenId();
        this.loginUnionId = account.getUnionId();
        this.loginState = 2;
        this.sdkInited = true;
        return true;
      }
    } catch (Exception e) {
      Log.w(TAG, "Check login state failed: " + e.getMessage());
    }
    // 缓存查询失败或无缓存账户时，接受登录回调已记录的成功状态。
    return loginState == 2 && loginOpenId != null && !loginOpenId.isEmpty();
  }

  /**
   * 隐私同意状态，由 PrivacyGate 存储。
   */
  @UsedByGodot
  public boolean is_privacy_consented() {
    // Reads the same preferences flag that onCreate clears at every process start.
    return PrivacyGate.isPrivacyConsented();
  }

  /**
   * 在用户同意隐私政策后调用。
   */
  @UsedByGodot
  public void set_privacy_consented() {
    // Persists true through PrivacyGate; this has no effect when PrivacyGate.onCreate never set
    // its context.
    PrivacyGate.setPrivacyConsented(true);
    Log.i(TAG, "Privacy consent marked as ACCEPTED");
  }
}

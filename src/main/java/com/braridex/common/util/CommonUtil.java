/*
 * Static helpers shared across screens: permission and real-name checks, storage path and SD-card
 * checks, keyboard and toast shortcuts, a foreground check, and a watcher for amount fields. The
 * real-name helpers share PubString.currentVerificationState. loadVerfication writes that state
 * from a saved status and verificationPermission only reads it, so the answer depends on the last
 * status loaded.
 */
package com.braridex.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.braridex.hrtpayment.utils.PubString;

import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * 通用工具
 */
public class CommonUtil {

	/**
	 * 权限判断: permission 是登录后保存的权限串, 由"父菜单名+子菜单名,"连成 (见 ResetActivity),
	 * 串中含有该功能名即有权限。空串/null 没有任何权限; "-" (主账户) 由调用处另行判断。
	 */
	public static boolean regex(String featureName, String permission) {
		if (featureName == null || permission == null || permission.length() == 0) {
			return false;
		}
		// Pattern.quote makes the feature name match literally, so a "+" or "(" in a menu name is
		// not read as regex syntax. find() succeeds on any occurrence inside the comma-joined
		// string.
		return Pattern.compile(Pattern.quote(featureName)).matcher(permission).find();
	}

	/**
	 * 实名认证判断: 已认证通过返回 true; 没有 mid 或 mid 为 888 开头的未激活号时不需认证, 也返回 true
	 * (由调用处提示"功能不可用")。其余 (未认证/认证失败/审核中) 返回 false。
	 */
	public static boolean verificationPermission(String mid) {
		// matches needs the whole string, so "888123" is exempt, while "888" alone or "1888123" is
		// not.
		if (mid == null || "".equals(mid) || mid.matches("888.+")) {
			return true;
		}
		return PubString.currentVerificationState == PubString.VERIFICATION_STATE.STATE_PASS;
	}

	/**
	 * 按保存的 verify_status 设置认证状态并返回显示文字: "2" 已认证, "0" 认证失败, "1" 审核中, 其余未认证。
	 */
	public static String loadVerfication(String verifyStatus) {
		if ("2".equals(verifyStatus)) {
			PubString.currentVerificationState = PubString.VERIFICATION_STATE.STATE_PASS;
			return "已认证";
		} else if ("0".equals(verifyStatus)) {
			PubString.currentVerificationState = PubString.VERIFICATION_STATE.STATE_UNPASSED;
			return "认证失败";
		} else if ("1".equals(verifyStatus)) {
			PubString.currentVerificationState = PubString.VERIFICATION_STATE.STATE_WAIT;
			return "审核中";
		}
		// Any other value, including null, resets the state to STATE_START.
		PubString.currentVerificationState = PubString.VERIFICATION_STATE.STATE_START;
		return "未认证";
	}

	public static String getUUID() {
		// Removing the hyphens leaves the 32 hex digits of a random UUID.
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 存储根目录, 以 "/" 结尾 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}
		// Without external storage the path falls back to the data directory plus "/data/", which
		// still ends in "/".
		return Environment.getDataDirectory().getAbsolutePath() + "/data/";
	}

	public static void showToask(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void hideInput(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			// When nothing has focus, the decor view's window token is used so the keyboard can
			// still be hidden.
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void showInput(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/** 应用是否在前台 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// A null process list counts as not in the foreground.
		if (appProcesses == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// Only the process named exactly like the package counts, so other processes of the
			// app are ignored.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}

	/** 金额输入框: 只能输入数字和小数点, 小数点后最多两位, 不能以小数点开头 */
	public static void setPricePoint(final EditText editText) {
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String text = s.toString();
				// Cuts everything past two decimals. In "12.345" the dot is at index 2 and 6-1-2=3
				// digits follow it, so the text becomes "12.34".
				if (text.contains(".") && text.length() - 1 - text.indexOf(".") > 2) {
					text = text.substring(0, text.indexOf(".") + 3);
					// setText fires this watcher again, so the shortened text passes the same
					// checks once more.
					editText.setText(text);
					editText.setSelection(text.length());
				}
				// A leading dot gets a zero in front: ".5" becomes "0.5" and the cursor goes after
				// the dot.
				if (text.startsWith(".")) {
					text = "0" + text;
					editText.setText(text);
					editText.setSelection(2);
				}
				// Drops a leading zero unless a dot follows: "05" becomes "5" and "00" becomes
				// "0", while "0.5" stays.
				if (text.startsWith("0") && text.length() > 1 && !text.substring(1, 2).equals(".")) {
					editText.setText(text.substring(1));
					editText.setSelection(editText.getText().length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
}

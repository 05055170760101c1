/*
 * Callback that takes a login's platform name and result map, and returns a boolean.
 */
package com.ellavia.hover1.sharelogin;

import java.util.HashMap;

public interface OnLoginListener {
	boolean onLogin(String platform, HashMap<String, Object> res);
}

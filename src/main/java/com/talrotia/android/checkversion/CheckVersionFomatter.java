package com.talrotia.android.checkversion;

import java.util.HashMap;

import com.talrotia.android.login.LoginFormatter;

public class CheckVersionFomatter {

	/**
	 * Reply of checkVersion, one JSON object read as LoginFormatter reads the login replies:
	 * {"returnCode":"RTN00000","errorCode":""}; errorCode "RTN00005" forces an update, errorCode ""
	 * with returnCode "RTN00006" offers one. Anything that is not an object gives an empty map.
	 */
	public HashMap<String, String> formatVersion(String result) {
		return LoginFormatter.formatLoginResult(result);
	}
}

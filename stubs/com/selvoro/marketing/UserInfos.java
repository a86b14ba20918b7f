// Stand-in for the maker's user parameters: the app's package and the user's language as a URL query.
package com.selvoro.marketing;

import android.content.Context;
import android.net.Uri;

import java.util.Locale;

public class UserInfos {
	
	public static String UserParams(Context context) {
		return "pk=" + Uri.encode(context.getPackageName()) + "&lang=" + Uri.encode(Locale.getDefault().getLanguage());
	}
}

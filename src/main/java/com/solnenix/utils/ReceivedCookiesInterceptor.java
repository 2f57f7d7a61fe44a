/*
 * OkHttp interceptor that passes each request on unchanged and records the response's Set-Cookie
 * header values in the static set cookies. A response with at least one such header replaces the
 * whole set, and one with none leaves the previous set in place. cookies stays null until the
 * first response that carries a cookie.
 */
package com.solnenix.utils;

import android.util.Log;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

public class ReceivedCookiesInterceptor implements Interceptor {
	private static final String TAG = "NetParser/ReceivedCookiesInterceptor";
	public static HashSet<String> cookies;
	public ReceivedCookiesInterceptor() {}
	
	@Override
	public Response intercept(Chain chain) throws IOException {
		final Response originalResponse = chain.proceed(chain.request());
		
		final List<String> headerList = originalResponse.headers("Set-Cookie");
		if(!headerList.isEmpty()) {
			// A new set is made each time, so cookies from earlier responses are dropped rather
			// than merged.
			cookies = new HashSet<String>();
			for(final String c : headerList) {
				Log.v(TAG, "header received");
				cookies.add(c);
			}
		}
		
		return originalResponse;
	}
}

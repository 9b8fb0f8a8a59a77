/*
 * Performs a blocking HTTP GET and returns the response body as one string.
 */
package com.bradetia.my.stationalert.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher {
	public static String download(String url) throws IOException {
		URL downloadUrl = new URL(url);
		HttpURLConnection urlConnection = (HttpURLConnection) downloadUrl.openConnection();
		urlConnection.setRequestMethod("GET");
		urlConnection.setDoInput(true);
		urlConnection.connect();
		
		StringBuffer result = new StringBuffer("");
		BufferedReader bufferedReader = null;
		try {
			InputStream inputStream = urlConnection.getInputStream();
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String line = "";
			// readLine strips line terminators, so lines are joined with no newline, and the
			// reader decodes with the platform default charset.
			while((line = bufferedReader.readLine()) != null){
				result.append(line);
			}
		} finally {
			if (bufferedReader != null) {
				bufferedReader.close();
			}
			urlConnection.disconnect();
		}
		return result.toString();
	}
}

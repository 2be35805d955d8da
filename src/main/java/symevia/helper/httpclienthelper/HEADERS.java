package symevia.helper.httpclienthelper;

/**
 * An extra request header for executeInBackground: a key such as "Authorization" and its value,
 * e.g. HttpClientHelper.BearerHeader + " " + token.
 */
public class HEADERS {

	private String headerKey;
	private String headerValue;

	public HEADERS(String headerKey, String headerValue) {
		this.headerKey = headerKey;
		this.headerValue = headerValue;
	}

	public String getHeaderKey() {
		return headerKey;
	}

	public String getHeaderValue() {
		return headerValue;
	}
}

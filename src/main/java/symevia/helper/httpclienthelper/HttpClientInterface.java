/*
 * Callbacks for one HttpClientHelper request, tagged by request_id. On unparseable JSON, response
 * receives an empty object, then error fires.
 */
package symevia.helper.httpclienthelper;

import org.json.JSONObject;

public interface HttpClientInterface {

	public abstract void onBeforeExecute(int request_id);

	public abstract void onHttpClientResponse(int request_id,
			JSONObject response);

	public abstract void onHttpClientErrorException(int request_id,
			Exception e);

	public abstract void onAfterExecute(int request_id);
}

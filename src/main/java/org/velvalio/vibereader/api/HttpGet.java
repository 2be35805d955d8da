/*
 * Apache HttpGet that always sends a "code" header holding the trimmed value of
 * VibeConstants.getSchoolCodeBase64.
 */
package org.velvalio.vibereader.api;

import android.content.Context;

import org.velvalio.vibereader.data.VibeConstants;

public class HttpGet extends org.apache.http.client.methods.HttpGet {

    public HttpGet(String url, Context mContext) {
        super(url);
        this.setHeader("code", VibeConstants.getSchoolCodeBase64(mContext).trim());
    }

}

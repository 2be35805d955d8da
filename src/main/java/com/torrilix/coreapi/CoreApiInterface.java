/*
 * Callback pair that CoreApi invokes on the main thread when a request ends.
 */
package com.torrilix.coreapi;

public interface CoreApiInterface {

    void onSuccess(Object data);

    void onFailed(Object data);

}

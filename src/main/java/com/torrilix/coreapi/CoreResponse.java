/*
 * Adapts untyped callbacks into typed ones: ResponseCallback implements CoreApiInterface and casts
 * each Object it receives to the handler's T or V before forwarding it to a ResponseHandler, whose
 * default methods do nothing.
 */
package com.torrilix.coreapi;

/**
 * <b>This CoreResponse class is Response Callback from Server </b><br>
 */
public class CoreResponse
{
    public static class ResponseHandler<T, V>
    {
        public void onSuccess(T var)
        {
        }

        public void onFailed(V var)
        {
        }
    }

    public static class ResponseCallback<T, V> implements CoreApiInterface
    {
        private ResponseHandler<T, V> mHandler;

        public ResponseCallback(ResponseHandler<T, V> mHandler)
        {
            this.mHandler = mHandler;
        }

        @Override
        public void onSuccess(Object object)
        {
            mHandler.onSuccess((T) object);
        }

        @Override
        public void onFailed(Object object)
        {
            mHandler.onFailed((V) object);
        }
    }
}

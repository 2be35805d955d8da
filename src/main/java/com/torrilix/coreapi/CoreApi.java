/*
 * Sends HTTP requests with OkHttp on AsyncTask worker threads and hands the Gson-parsed reply to a
 * CoreApiInterface callback on the main thread. Each task's constructor stores the callback,
 * headers, body and two result types in the enclosing CoreApi's fields, then starts itself.
 * doInBackground builds and runs the request, and validateResponse parses the body as the success
 * type for a 2xx status or as the failure type otherwise, clearing the unused type. onPostExecute
 * then calls validateResponseCallback, which picks onSuccess or onFailed by whether the success
 * type is still set. GetHttp shares none of this state and returns the raw body synchronously.
 */
package com.torrilix.coreapi;

import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Iterator;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Every task constructor overwrites callback_, header_, body_, typeOk_, typeFailed_ and gson_ on
 * this instance. The values read when a task finishes are therefore those of the most recently
 * constructed task.
 */
public class CoreApi {

    //para el cliente http
    private OkHttpClient client_;

    //para reconocer el tipo de body / media
    private MediaType mediaTypeJSON_ = MediaType.parse("application/json; charset=utf-8");
    /**
     * Given to every file part in PostAsyncMultipart, whatever the file actually holds.
     */
    private MediaType mediaTypeIMAGE_ = MediaType.parse("image/png");

    /**
     * May be null for every task except PostAsyncUrlEncoded, which iterates it without a check.
     */
    private JSONObject header_;
    /**
     * Read by the four POST-style tasks. GetAsync never sets it, so it keeps whatever an earlier
     * task stored.
     */
    private JSONObject body_;
    private Gson gson_;

    //para el callback
    private CoreApiInterface callback_;

    //para serializar los json
    private Type typeOk_;
    /**
     * The two types double as the outcome flag. validateResponse sets one of them to null, and an
     * exception in the background step sets typeOk_ to null.
     */
    private Type typeFailed_;

    /**
     * Sets nothing. The fields get values only when a task is constructed, so validateResponse and
     * validateResponseCallback rely on a task having been started first.
     */
    public CoreApi() { }

    /**
     * Sends body_ as a JSON POST. It is an inner class, so it needs an enclosing CoreApi, for
     * example api.new PostAsync(...).
     */
    public class PostAsync extends AsyncTask<String, Void, Object> {

        /**
         * Calling execute(url) here means constructing the task starts it. AsyncTask requires that
         * call on the main thread and lets each instance execute only once.
         */
        public PostAsync(String url,CoreApiInterface callback,JSONObject header,JSONObject body,Type ok, Type fail) {
            callback_ = callback;
            header_ = header;
            body_ = body;
            typeOk_ = ok;
            typeFailed_ = fail;
            gson_ = new Gson();
            execute(url);
        }

        @Override
        protected Object doInBackground(String... params) {
            try {

                //para hacer media de tipo string json
                RequestBody body = RequestBody.create(mediaTypeJSON_, body_.toString());

                // A new client is made for every request; nothing is reused between tasks.
                client_ = new OkHttpClient();

                String key= "";
                String value = "";

                //para el request
                Request.Builder build = new Request.Builder();

                // A string that is not an http or https URL makes url() throw
                // IllegalArgumentException, which the catch below handles.
                build.url(params[0]);

                //para el header
                if(header_ != null) {
                    // header() replaces any value already set under the same name, and OkHttp
                    // compares header names case-insensitively.
                    Iterator iterator = header_.keys();
                    while (iterator.hasNext()) {
                        key = (String) iterator.next();
                        value = header_.getString(key);

                        if(key!=null && value!=null)
                            build.header(key, value);
                    }
                }

                //para convertir el body con sus headers
                build.post(body);

                //hacer la peticion
                Request request = build.build();
                // execute() blocks this worker thread until the response headers arrive. A non-2xx
                // status still returns normally and is sorted out by validateResponse; network
                // failures throw.
                Response response  = client_.newCall(request).execute();

                return validateResponse(response);

            } catch (Exception e) {
                // Network, JSON and Gson parse errors all land here. Clearing typeOk_ makes
                // validateResponseCallback route the null result to onFailed.
                e.printStackTrace();
                typeOk_ = null;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // Runs on the main thread with the value returned by doInBackground.
            validateResponseCallback(o);
        }
    }


    /**
     * Puts the body_ entries into the URL query instead of a request body. No method is set on the
     * builder, so the request goes out as a GET.
     */
    public class PostAsyncUrlEncoded extends AsyncTask<String, Void, Object> {

        public PostAsyncUrlEncoded(String url,CoreApiInterface callback,JSONObject header,JSONObject body,Type ok, Type fail) {
            callback_ = callback;
            header_ = header;
            body_ = body;
            typeOk_ = ok;
            typeFailed_ = fail;
            gson_ = new Gson();
            execute(url);
        }

        @Override
        protected Object doInBackground(String... params) {
            try {

                String tmpKey = "";
                String tmpValue = "";
                // Collected first and applied to the request in one step through headers().
                Headers.Builder headers = new Headers.Builder();

                //creacion cliente
                client_ = new OkHttpClient();

                //leer header (se usan todos los pares)
                for (Iterator iterator = header_.keys(); iterator.hasNext();) {
                    // set() replaces an earlier value of the same name, as header() does in the other
                    // tasks. header_ must be non-null here, unlike in the other tasks.
                    tmpKey = (String) iterator.next();
                    tmpValue = header_.getString(tmpKey);
                    headers.set(tmpKey, tmpValue);
                }

                //hacer el Url para encodear
                HttpUrl.Builder urlBuilder = HttpUrl.parse(params[0]).newBuilder();


                //leer body
                for (Iterator iterator = body_.keys(); iterator.hasNext();) {
                    String key = (String) iterator.next();
                    String value = body_.getString(key);
                    // Each pair is encoded and appended after any query the URL already has. For
                    // example, {"id":"7"} on a URL with no query yields ...?id=7.
                    if(key != null && value != null)
                        urlBuilder.addQueryParameter(key,value);
                }

                //hacer la url completa
                String finalURL = urlBuilder.build().toString();


                //crear la peticion
                Request request = new Request.Builder()
                        .headers(headers.build())
                        .url(finalURL)
                        .build();

                //hacer la peticion
                Response response  = client_.newCall(request).execute();

                return validateResponse(response);

            } catch (Exception e) {
                e.printStackTrace();
                typeOk_ = null;
                return null; //por defecto
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            validateResponseCallback(o);
        }
    }

    /**
     * Sends a multipart/form-data POST. Each body_ value is a comma-separated description of one
     * part, and the JSON key only chooses between a file part and a plain field.
     */
    public class PostAsyncMultipart extends AsyncTask<String, Void, Object> {

        public PostAsyncMultipart(String url,CoreApiInterface callback,JSONObject header,JSONObject body,Type ok, Type fail) {
            callback_ = callback;
            header_ = header;
            body_ = body;
            typeOk_ = ok;
            typeFailed_ = fail;
            gson_ = new Gson();
            execute(url);
        }

        @Override
        protected Object doInBackground(String... params) {
            ApiLogger.debug("[CoreApi PostAsyncMultipart] doInBackground");
            try {

                //cliente http
                client_ = new OkHttpClient();

                //para el request
                Request.Builder build = new Request.Builder();

                String key= "";
                String value = "";

                //para el header
                if(header_ != null) {
                    Iterator iterator = header_.keys();
                    while (iterator.hasNext()) {
                        key = (String) iterator.next();
                        value = header_.getString(key);

                        // Header names and values go to the debug log whenever ApiLogger is
                        // enabled.
                        ApiLogger.debug("key : " + key);
                        ApiLogger.debug("value : " + value);

                        if(key!=null && value!=null)
                                build.header(key, value);
                    }
                }

                //para el builder
                MultipartBody.Builder bodyMulti = new MultipartBody.Builder();
                // FORM gives the multipart/form-data content type; without it the builder would
                // use multipart/mixed.
                bodyMulti.setType(MultipartBody.FORM);

                String valueKey = "";
                String valueTitle = "";
                String valueFilePath = "";

                //para el body: "clave,titulo[,ruta]" separados por coma
                Iterator iterator = body_.keys();
                while (iterator.hasNext()) {
                    key = (String) iterator.next();
                    value = body_.getString(key);


                    if(key!=null && value!=null) {

                        // Matched case-insensitively. The value must be name,filename,path:
                        // "photo,a.png,/tmp/a.png" adds part photo with filename a.png, read from
                        // /tmp/a.png. Fewer than three fields throws
                        // ArrayIndexOutOfBoundsException and ends in onFailed(null); fields after
                        // the third are ignored. Nothing is trimmed, so a space after a comma
                        // stays in the field.
                        if(key.equalsIgnoreCase("data-file")) {

                            String[] tmp = value.split(",");
                            valueKey = tmp[0];
                            valueTitle = tmp[1];
                            valueFilePath = tmp[2];

                            ApiLogger.debug("valueKey : " + valueKey);
                            ApiLogger.debug("valueTitle : " + valueTitle);
                            ApiLogger.debug("valueFilePath : " + valueFilePath);

                            // The file is opened only when the body is written during execute(). A
                            // missing file therefore fails at the network call, not here.
                            bodyMulti.addFormDataPart(valueKey, valueTitle,
                                    RequestBody.create(mediaTypeIMAGE_,
                                            new File(valueFilePath))
                            );

                        }else{
                            // Any other key needs name,value: "color,blue" adds the plain field
                            // color=blue. A value with no comma throws and ends in onFailed(null),
                            // and a comma inside the field value cuts it short.
                            String[] tmp = value.split(",");
                            valueKey = tmp[0];
                            valueTitle = tmp[1];

                            ApiLogger.debug("valueKey : " + valueKey);
                            ApiLogger.debug("valueTitle : " + valueTitle);

                            bodyMulti.addFormDataPart(valueKey, valueTitle);
                        }
                    }
                }

                //para convertir el body con sus headers
                build.url(params[0]);
                // build() throws IllegalStateException when body_ produced no parts, because a
                // multipart body needs at least one part.
                build.post(bodyMulti.build());

                //hacer el request
                Request request = build.build();
                Response response  = client_.newCall(request).execute();

                ApiLogger.debug("[CoreApi PostAsyncMultipart] response " + response.toString());

                return validateResponse(response);

            } catch (Exception e) {
                e.printStackTrace();
                typeOk_ = null;
                return null; //por defecto
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            validateResponseCallback(o);
        }
    }


    /**
     * Posts body_ as an application/x-www-form-urlencoded form.
     */
    public class PostAsyncData extends AsyncTask<String, Void, Object> {

        public PostAsyncData(String url,CoreApiInterface callback,JSONObject header,JSONObject body, Type ok, Type fail) {
            callback_ = callback;
            header_ = header;
            body_ = body;
            typeOk_ = ok;
            typeFailed_ = fail;
            gson_ = new Gson();
            execute(url);
        }

        @Override
        protected Object doInBackground(String... params) {
            ApiLogger.debug("[CoreApi PostAsyncData] doInBackground");
            try {

                // crear el form-data

                client_ = new OkHttpClient();

                String key= "";
                String value = "";

                //para el request
                Request.Builder build = new Request.Builder();

                //para el header
                if(header_ != null) {
                    Iterator iterator = header_.keys();
                    while (iterator.hasNext()) {
                        key = (String) iterator.next();
                        value = header_.getString(key);

                        if(key!=null && value!=null)
                            build.addHeader(key, value);
                    }
                }

                FormBody.Builder bodyBuilder = new FormBody.Builder();

                //para el body form-data
                Iterator iterator = body_.keys();
                while (iterator.hasNext()) {
                    key = (String) iterator.next();
                    value = body_.getString(key);

                    // FormBody encodes each pair in the order keys() yields them. For example,
                    // {"a":"1","b":"2"} becomes a=1&b=2.
                    if(key!=null && value!=null)
                        bodyBuilder.add(key, value);
                }

                //para convertir el body con sus headers
                build.url(params[0]);
                // An empty body_ still posts, with an empty form body.
                build.post(bodyBuilder.build());

                //hacer el request
                Request request = build.build();
                Response response  = client_.newCall(request).execute();

                return validateResponse(response);

            } catch (Exception e) {
                e.printStackTrace();
                typeOk_ = null;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            validateResponseCallback(o);
        }
    }

    /**
     * Sends a GET with optional headers. The request has no body, so body_ plays no part here.
     */
    public class GetAsync extends AsyncTask<String, Void, Object> {

        /**
         * Unlike the POST-style constructors, this one leaves body_ untouched.
         */
        public GetAsync(String url,CoreApiInterface callback,JSONObject header, Type ok, Type fail) {
            callback_ = callback;
            header_ = header;
            typeOk_ = ok;
            typeFailed_ = fail;
            gson_ = new Gson();
            execute(url);
        }

        @Override
        protected Object doInBackground(String... params) {
            try {

                client_ = new OkHttpClient();

                String key= "";
                String value = "";

                //para el request
                Request.Builder build = new Request.Builder();

                build.url(params[0]);

                //para el header
                if(header_ != null) {
                    Iterator iterator = header_.keys();
                    while (iterator.hasNext()) {
                        key = (String) iterator.next();
                        value = header_.getString(key);

                        if(key!=null && value!=null)
                            build.addHeader(key, value);
                    }
                }

                Request request = build.build();
                Response response  = client_.newCall(request).execute();

                return validateResponse(response);

            } catch (Exception e) {
                e.printStackTrace();
                typeOk_ = null;
                return null; //por defecto
            }
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            validateResponseCallback(o);
        }
    }

    /**
     * Static, so it shares none of CoreApi's fields and needs no enclosing instance. getResponse
     * runs the call synchronously and blocks the caller's thread until the body is read.
     */
    public static class GetHttp {

        private String url ;
        private OkHttpClient client_;
        private JSONObject head;


        public GetHttp(String miUrl,JSONObject mihead){
            // miUrl is appended to a fixed base as-is, with no separator or encoding, so it must
            // already be a valid path tail.
            url = "https://api.example/api/metadata/METADATA_ID/"+miUrl;
            head = mihead;
        }


        /**
         * Returns the whole body as text for any status code, with no 2xx check. Any exception
         * returns null.
         */
        public String getResponse(){

            try {

                //instancia del cliente http
                client_ = new OkHttpClient();

                //constructor del request
                Request.Builder build = new Request.Builder();

                build.url(url); //set la url

                //para el header
                String key= "";
                String value = "";

                if(head != null) {
                    Iterator iterator = head.keys();
                    while (iterator.hasNext()) {
                        key = (String) iterator.next();
                        value = head.getString(key);

                        if(key!=null && value!=null)
                            build.addHeader(key, value);
                    }
                }

                Request request = build.build();
                Response response  = client_.newCall(request).execute();

                // string() reads the whole body into memory, and a body can be read only once.
                return response.body().string();

            } catch (Exception e) {
                e.printStackTrace();
                return null; //por defecto
            }
        }
    }

    /**
     * Runs on the main thread from onPostExecute. If the request threw, the task cleared the ok
     * type, so the null goes to onFailed.
     */
    public void validateResponseCallback(Object data){
        // The catch also absorbs exceptions thrown by the callback itself, or by a null callback_;
        // these are printed and dropped.
        try {
            // typeOk_ is non-null only when validateResponse saw a 2xx status and the body parsed.
            boolean flagOk = (typeOk_ != null) ? true : false;

            // onSuccess receives the object parsed as typeOk_. onFailed receives either the object
            // parsed as typeFailed_ or null.
            if(flagOk)
                callback_.onSuccess(data);
            else
                callback_.onFailed(data);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Success is decided by a 2xx status code, not by the HTTP reason phrase.
     * Clearing the other type is what lets validateResponseCallback tell the paths apart. A body
     * that does not parse as the chosen type throws, and the calling task turns that into null.
     */
    public Object validateResponse(Response response){
        //definir tipo de conversion segun el status
        if(response.isSuccessful()){
            //ok
            typeFailed_ = null;
        }else{
            //fail
            typeOk_ = null;
        }

        //para saber que tipo de serializacion realizar
        Object out
                = gson_.fromJson(response.body().charStream(), (typeOk_ != null) ? typeOk_ : typeFailed_);

        // For status 200, typeFailed_ is cleared and the body is parsed with typeOk_, leading to
        // onSuccess. For status 404, typeOk_ is cleared and the error body is parsed with
        // typeFailed_, leading to onFailed. These writes happen on the worker thread before
        // onPostExecute reads the fields.
        return out;
    }

}

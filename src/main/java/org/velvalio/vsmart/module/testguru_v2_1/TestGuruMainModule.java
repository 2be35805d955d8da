/*
 * Builds a grid of Test Guru packages from two chained HTTP requests and, on a background thread,
 * registers the user and device with a Socket.IO server whose events are only logged. onCreateView
 * runs setupData, setupViews and setupSocketIO in that order. The pagination request's callbacks
 * save the pagination and then start the package list request, whose parsed result replaces
 * mPackages. That list is then handed to the adapter, and a tapped package is saved to
 * TestGuruSharedPreference for CourseListModule, which onBackButtonPressed clears again.
 */
package org.velvalio.vsmart.module.testguru_v2_1;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.api.VibeVSmartAPI;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;

import symevia.helper.httpclienthelper.HttpClientInterface;

/**
 * This is the main module for Test Guru. This is where the packages are fetched and displayed.
 */
public class TestGuruMainModule extends VSmartModule
implements HttpClientInterface {
    /**
     * Starts empty and is replaced, not filled, by each package list response, so the adapter must
     * be given the new list before clicks can index into it.
     */
    private ArrayList<PackageType> mPackages;

    private PackageListAdapter mAdapter;
    private VsmartTestGuruAPI mApi;

    /**
     * Stays null if the URL is rejected; onDestroy checks for this before disconnecting.
     */
    private SocketIO mSocket;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.d("TEST", "TestGuruMainModule onCreateView ***");
        // Any exception in inflation or setup is logged and the method returns null instead of a
        // view.
        try {
            mHomeCallback.hideProfileInfo();
            view = inflater.inflate(R.layout.test_guruv2_package_list_module_v2_1, container, false);
            // setupData must run before setupViews, because the adapter is built from the
            // mPackages list that setupData creates.
            setupData(savedInstanceState);
            setupViews();
            setupSocketIO();
            return view;
        } catch (Exception e) {
            Log.d("TEST", "TestGuruMainModule onCreateView ERROR ***");
            e.printStackTrace();
        }
        return null;
    }

    private void setupSocketIO() {
        // Keeps socket creation and connect off the UI thread that calls onCreateView.
        new Thread() {
            @Override
            public void run() {
                startSocketIO();
            }
        }.start();
    }

    // Registers this client (user and device) with the socket server and logs the events it sends.
    protected void startSocketIO() {
        String SERVER_URL = "http://dev.socket-host.example:8888";
        Log.d("TEST2", "++++++++++ Socket URL: " + SERVER_URL);

        Properties prop = new Properties();
        // If building the JSON fails, the properties still receive whatever fields were put before
        // the failure.
        JSONObject ro_object = new JSONObject();
        try {
            ro_object.put("user_id", mProfilePreference.getUserID());
            ro_object.put("clientUUID", mProfilePreference.getDeviceID());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The whole registration object travels as one string property handed to SocketIO with the
        // connection.
        prop.setProperty("register_client", ro_object.toString());
        Log.d("TEST2", "++++++++++ register_client: " + ro_object.toString());

        try {
            mSocket = new SocketIO(SERVER_URL, prop);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        mSocket.connect(new IOCallback() {
            public void onDisconnect() {
            }

            public void onConnect() {
            }

            public void onMessage(String data, IOAcknowledge ack) {
            }

            public void onMessage(JSONObject json, IOAcknowledge ack) {
            }

            public void onError(SocketIOException socketIOException) {
            }

            // Only named server events are handled, and only by logging them; the other callbacks
            // ignore their input.
            public void on(String event, IOAcknowledge ack, Object... args) {
                Log.d("TEST2", "++++++++++ Server triggered event '" + event + "'");
                Log.d("TEST2", "++++++++++ args.length: " + args.length);
                Log.d("TEST2", "++++++++++ args: " + args);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disconnect only if the socket was created; the background thread may not have reached it
        // yet.
        if (mSocket != null) {
            mSocket.disconnect();
        }
        // Undoes the hideProfileInfo call made in onCreateView.
        mHomeCallback.showCurrentProfileState();
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {
        mPackages = new ArrayList<>();
        mApi = new VsmartTestGuruAPI(mContext, this);

        // Routes the pagination callbacks to this module; mApi was given this module in its
        // constructor for the package list request.
        mUserApi.setHTTPClientInterface(this);
        // Starts the chain: its completion in onAfterExecute triggers the package list request.
        mUserApi.getPagination();
    }

    @Override
    protected void setupViews() {
        TextView headerTitle = (TextView) view.findViewById(R.id.header_title);
        headerTitle.setText(mContext.getString(R.string.test_guru_module));
        headerTitle.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        TextView headerBack = (TextView) view.findViewById(R.id.header_back);
        headerBack.setText("");
        headerBack.setVisibility(View.VISIBLE);
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHomeCallback.goBack();
            }
        });

        TextView tvNoAvailableData = (TextView) view.findViewById(R.id.tv_no_available_data);
        TextView tvSelectPackage = (TextView) view.findViewById(R.id.tv_select_package);
        tvNoAvailableData.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));
        tvSelectPackage.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

        // The adapter gets the still-empty list here; updatePackageGridView hands it the parsed
        // one later.
        mAdapter = new PackageListAdapter(mContext, mPackages);
        int screenWidth = VibeGUIUtility.getScreenWidth(mContext);
        int gridItemWidth = VibeGUIUtility.getPXfromDP(mContext, 300);
        // Integer division fixes how many 300dp cells fit across the screen, dropping the
        // remainder. For example, with a 1280px width and 300dp equal to 600px, this gives 2
        // columns.
        int numColumns = screenWidth / gridItemWidth;
        GridView gridView = (GridView) view.findViewById(R.id.gridview_package_list);
        gridView.setAdapter(mAdapter);
        gridView.setNumColumns(numColumns);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mPackages, which matches the adapter's list after
                // updatePackageGridView has passed it in.
                Log.d("TEST", "Selected package: " + mPackages.get(position).getId());
                PackageType selectedPackage = mPackages.get(position);
                // The saved package is how the next module learns the selection, because it is
                // started with no arguments.
                TestGuruSharedPreference pref = new TestGuruSharedPreference(mContext);
                pref.saveTestGuruPackageType(selectedPackage);

                startNewFragment(new CourseListModule(), null);
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The column count is recomputed because the screen width changes on rotation; the adapter
        // is set again with the new count.
        int screenWidth = VibeGUIUtility.getScreenWidth(mContext);
        int gridItemWidth = VibeGUIUtility.getPXfromDP(mContext, 300);
        int numColumns = screenWidth / gridItemWidth;

        mAdapter.notifyDataSetChanged();
        GridView gridView = (GridView) view.findViewById(R.id.gridview_package_list);
        gridView.setAdapter(mAdapter);
        gridView.setNumColumns(numColumns);
    }

    private void updatePackageGridView() {
        TextView tvSelectPackage = (TextView) view.findViewById(R.id.tv_select_package);
        tvSelectPackage.setVisibility(View.VISIBLE);

        // Needed because mPackages now refers to the parsed list, not the empty one the adapter
        // was built with.
        mAdapter.setPackages(mPackages);
        int screenWidth = VibeGUIUtility.getScreenWidth(mContext);
        int gridItemWidth = VibeGUIUtility.getPXfromDP(mContext, 300);
        int numColumns = screenWidth / gridItemWidth;

        GridView gridView = (GridView) view.findViewById(R.id.gridview_package_list);
        gridView.setAdapter(mAdapter);
        gridView.setNumColumns(numColumns);

    }

    // Request codes: 8 = pagination, 27 = package type list.
    @Override
    public void onAfterExecute(int requestCode) {
        switch (requestCode) {
            // Pagination is done here, so its spinner is closed before the package list request
            // opens its own.
            case VibeVSmartAPI.GET_PAGINATION:
                mHomeCallback.onLoadingFinished();
                mApi.getPackageList();
                break;

            case VsmartTestGuruAPI.GET_PACKAGE_LIST:
                // Reads mPackages as replaced by onHttpClientResponse; an empty or null result
                // shows the no-data text instead of the grid.
                if (mPackages != null && mPackages.size() > 0) {
                    updatePackageGridView();
                } else {
                    TextView tvNoData = (TextView) view.findViewById(R.id.tv_no_available_data);
                    tvNoData.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
                    tvNoData.setVisibility(View.VISIBLE);
                }
                mHomeCallback.onLoadingFinished();
                break;
        }
    }

    @Override
    public void onBeforeExecute(int requestCode) {
        switch (requestCode) {
            case VibeVSmartAPI.GET_PAGINATION:
                mHomeCallback.onLoadingStart();
                break;

            case VsmartTestGuruAPI.GET_PACKAGE_LIST:
                mHomeCallback.onLoadingStart();
                break;
        }
    }

    @Override
    public void onHttpClientErrorException(int requestCode, Exception e) {
        // On failure of either request, the spinner is closed and the no-data text is shown,
        // whatever the request code.
        mHomeCallback.onLoadingFinished();
        TextView tvNoData = (TextView) view.findViewById(R.id.tv_no_available_data);
        tvNoData.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
        tvNoData.setVisibility(View.VISIBLE);
        e.printStackTrace();
    }

    @Override
    public void onHttpClientResponse(int requestCode, JSONObject response) {
        switch (requestCode) {
            case VibeVSmartAPI.GET_PAGINATION:
                Log.d("TEST", "GET_PAGINATION: save pagination: " + response.toString());
                // The pagination response is stored through mUserApi, not parsed here.
                mUserApi.savePagination(response);
                break;
            case VsmartTestGuruAPI.GET_PACKAGE_LIST:
                // Replaces the list reference; the grid is refreshed only later, in
                // onAfterExecute.
                mPackages = mApi.parsePackageTypes(response);
                break;
        }
    }

    @Override
    public void onBackButtonPressed() {
        mHomeCallback.logActivities("Left Test Guru module via Android Device", 5);
        Log.d("TEST", "TestGuruMainModule: delete Shared Preferences");
        super.onBackButtonPressed();
        // Runs after super.onBackButtonPressed, clearing the package saved by a grid click when
        // the user leaves the module.
        TestGuruSharedPreference pref = new TestGuruSharedPreference(mContext);
        pref.deleteContents();
    }

}

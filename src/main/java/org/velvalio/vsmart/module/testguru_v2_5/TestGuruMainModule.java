/*
 * A module screen that lists test packages. setupData asks mUserApi for pagination. That request's
 * onAfterExecute asks VsmartTestGuruAPI for the package list, onHttpClientResponse stores the
 * parsed packages, and the package list's onAfterExecute fills the list or shows the no-data text.
 * Tapping a package saves it and opens CourseListModule, while the coordinator-only row with id -1
 * opens TestManagement. Separately, onCreateView opens a Socket.IO connection on a background
 * thread. That connection registers the user and device, only logs server events, and is closed in
 * onDestroyView.
 */
package org.velvalio.vsmart.module.testguru_v2_5;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.testguru_v2_5.testmanagement.TestManagement;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class TestGuruMainModule extends VSmartModule implements HttpClientInterface {

	private VsmartTestGuruAPI mApi;

	private ArrayList<PackageType> mPackages;
	private PackageListAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Log.d("TEST", "TestGuruMainModule onCreateView ***");

		// Any exception during setup is logged and null is returned, so the module shows no view.
		try {
			mHomeCallback.hideProfileInfo();
			view = inflater.inflate(R.layout.test_guruv2_package_list_module, container, false);

			setupData(savedInstanceState);
			setupViews();
			
			// The socket is started after the views are built, and on its own thread so that
			// connection setup does not run on the UI thread.
			setupSocketIO();

			return view;
		} catch(Exception e){
			Log.d("TEST", "TestGuruMainModule onCreateView ERROR ***");
			e.printStackTrace();
			return null;
		}
		
	}
	
	private void setupSocketIO(){
		new Thread() {

			@Override
			public void run() {
				startSocketIO();
			}
			
		}.start();
	}
	
	private SocketIO mSocket;
	protected void startSocketIO() {

		String socketURL = "http://socket-server.example:8888";
		Log.d("TEST2", "++++++++++ Socket URL: " + socketURL);
		
		/* Set Query */
		Properties queryParam = new Properties();
		JSONObject json = new JSONObject();
		try {
			json.put("user_id",  mProfilePreference.getUserID());
			json.put("clientUUID", mProfilePreference.getDeviceID());
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		queryParam.setProperty("register_client", json.toString());
		Log.d("TEST2", "++++++++++ register_client: " + json.toString());

		try {
			mSocket = new SocketIO(socketURL, queryParam);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		// Of all the callbacks, only on() does anything, and it only logs the event name and its
		// arguments.
		mSocket.connect(new IOCallback() {

			@Override
			public void onMessage(JSONObject json, IOAcknowledge ack) {
			}

			@Override
			public void onMessage(String data, IOAcknowledge ack) {
			}

			@Override
			public void onError(SocketIOException socketIOException) {
			}

			@Override
			public void onDisconnect() {
			}

			@Override
			public void onConnect() {
			}

			@Override
			public void on(String event, IOAcknowledge ack, Object... args) {
				Log.d("TEST2", "++++++++++ Server triggered event '" + event + "'");
				Log.d("TEST2", "++++++++++ args.length: " + args.length);
				Log.d("TEST2", "++++++++++ args: " + args);
			}

		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Each view creation connects a new socket, so each view's socket is closed with it.
		if (mSocket != null) {
			mSocket.disconnect();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Restores the profile info that onCreateView hid.
		mHomeCallback.showCurrentProfileState();
	}

	@Override
	protected void setupData(Bundle savedInstanceState) {
		mPackages = new ArrayList<PackageType>();
		mApi = new VsmartTestGuruAPI(mContext, this);

		// The shared mUserApi is pointed at this module so that the GET_PAGINATION callbacks
		// arrive here. This request is the first step of the loading chain.
		mUserApi.setHTTPClientInterface(this);
		mUserApi.getPagination();
	}

	@Override
	protected void setupViews() {
		
		LinearLayout header_parent = (LinearLayout) view.findViewById(R.id.header_parent);
		header_parent.setBackgroundColor(getResources().getColor(R.color.grey_header_bg));
		
		TextView header_title = (TextView) view.findViewById(R.id.header_title);
		header_title.setText(mContext.getString(R.string.test_guru_module));
		header_title.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

		TextView header_back = (TextView) view.findViewById(R.id.header_back);
		header_back.setText("");
		header_back.setVisibility(View.VISIBLE);
		header_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mHomeCallback.goBack();
			}
		});

		TextView tv_no_data = (TextView) view.findViewById(R.id.tv_no_available_data);
		tv_no_data.setTypeface(VibeFont.getRobotoMediumTypeFace(mContext));

		mAdapter = new PackageListAdapter(mContext, mPackages);

		ListView mListview = (ListView) view.findViewById(R.id.lv_package_list);

		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Log.d("TEST", "Selected package: " + mPackages.get(position).getId());

				PackageType pckType = mPackages.get(position);
				
				// -1 is the id of the Test Management row added in updatePackageGridView, not a
				// server package.
				if(pckType.getId() != -1){
					// saving selected package in SharedPreferences
					new TestGuruSharedPreference(mContext).saveTestGuruPackageType(pckType);
					startNewFragment(new CourseListModule(), null);
				} else {
					startNewFragment(new TestManagement(), null);
				}
			}
		});
	}
	
	private void updatePackageGridView() {
		// For coordinators, the header is hidden and a Test Management row is added after the
		// server packages. Other users get the header and only the server packages.
		LinearLayout header = (LinearLayout) view.findViewById(R.id.course_list_header);
		
		
		if(mProfilePreference.isCoordinator()) {
			header.setVisibility(View.GONE);
			
			PackageType pck = new PackageType();
			pck.setValue("Test Management");
			pck.setId(-1);
			mPackages.add(pck);
		} else {
			header.setVisibility(View.VISIBLE);
		}
		
		// Passes the current mPackages to the adapter. It is needed because onHttpClientResponse
		// replaced the list object the adapter was built with.
		mAdapter.setPackages(mPackages);
	}

	@Override
	public void onAfterExecute(int requestID) {
		switch (requestID) {
		// When pagination finishes, the package list request starts.
		case VibeVSmartAPI.GET_PAGINATION:
			mHomeCallback.onLoadingFinished();

			// get package list
			mApi.getPackageList();
			break;
		case VsmartTestGuruAPI.GET_PACKAGE_LIST:

			// Reads the list stored by onHttpClientResponse for request 27. An empty or null list
			// shows the no-data text instead, except for coordinators, who still get Test Management.
			if (mPackages == null) {
				mPackages = new ArrayList<PackageType>();
			}
			if (mPackages.size() > 0 || mProfilePreference.isCoordinator()) {
				updatePackageGridView();
			} else {

				TextView tv_no_data = (TextView) view.findViewById(R.id.tv_no_available_data);
				tv_no_data.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
				tv_no_data.setVisibility(View.VISIBLE);
			}

			mHomeCallback.onLoadingFinished();

			break;
		}
	}

	@Override
	public void onBeforeExecute(int requestID) {
		switch (requestID) {
		case VibeVSmartAPI.GET_PAGINATION:
			mHomeCallback.onLoadingStart();
			break;
		case VsmartTestGuruAPI.GET_PACKAGE_LIST:
			mHomeCallback.onLoadingStart();
			break;
		}
	}

	@Override
	public void onHttpClientErrorException(int requestID, Exception e) {
		// Every failed request, whichever it is, ends the loading state and shows the no-data
		// text.
		mHomeCallback.onLoadingFinished();

		TextView tv_no_data = (TextView) view.findViewById(R.id.tv_no_available_data);
		tv_no_data.setTypeface(VibeFont.getRobotoLightTypeFace(mContext));
		tv_no_data.setVisibility(View.VISIBLE);

		e.printStackTrace();
	}

	@Override
	public void onHttpClientResponse(int requestID, JSONObject response) {
		switch (requestID) {
		case VibeVSmartAPI.GET_PAGINATION:

			Log.d("TEST", "GET_PAGINATION: save pagination: " + response.toString());
			mUserApi.savePagination(response);

			break;
		case VsmartTestGuruAPI.GET_PACKAGE_LIST:

			// Replaces mPackages with the parsed list. The item click handler reads mPackages by
			// position, so it matches the rows once updatePackageGridView has passed this list to
			// the adapter.
			mPackages = mApi.parsePackageTypes(response);

			break;
		}
	}

	@Override
	public void onBackButtonPressed() {

		// Logs the exit, lets the base class handle going back, and then clears the saved Test
		// Guru preferences, including the package saved when a row was tapped.
		mHomeCallback.logActivities("Left Test Guru module via Android Device", 5);

		Log.d("TEST", "TestGuruMainModule: delete Shared Preferences");
		super.onBackButtonPressed();
		new TestGuruSharedPreference(mContext).deleteContents();
	}
}

/*
 * Shows the user's active dashboard modules as tiles in a grid that can be reordered by dragging,
 * and routes a tapped tile to the matching module. setupData loads the module list from the local
 * database; when that list is empty, it asks the server through mUserApi, and the replies come
 * back through apiInterface. When the server reply arrives, the modules are saved, the list is
 * reread from the database, the grid is rebuilt and a pagination request follows. Drag swaps
 * change the shared vsmartModuleList, and that list, with its orderings, is written back to the
 * database in onDestroyView.
 */
package org.velvalio.vsmart.module.dashboard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.velvalio.vibereader.api.VibeVSmartAPI;
import org.velvalio.vibereader.db.DashboardActiveModulesDB;
import org.velvalio.vibereader.db.VibeReaderDB;
import org.velvalio.vibereader.db.VibeShelfBookDB;
import org.velvalio.vibereader.dynamicGridview.DynamicGridView;
import org.velvalio.vibereader.model.DashboardModuleModel;
import org.velvalio.vibereader.model.VibeShelfBookListWrapper;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.adapter.DashboardModuleAdapter;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.VSmartModule;
import org.velvalio.vsmart.module.VSmartModuleFactory;

import symevia.helper.httpclienthelper.HttpClientInterface;

public class DashboardModule extends VSmartModule {

    public final static String Tag = "DashboardModule";
    /**
     * Set in onAttach only when the host activity implements OnModuleSelectedListener; otherwise
     * the cast exception is printed and the field stays null.
     */
    private OnModuleSelectedListener mModuleCallBack;
    /**
     * Bundle key under which onSaveInstanceState stores the module list.
     */
    private final String KEY_VSMARTMODULES = "key_vsmart_modules";
    /**
     * Shared by the adapter, the drag listener, the click routing and onDestroyView; its order and
     * orderings are what get saved back to the database.
     */
    private ArrayList<DashboardModuleModel> vsmartModuleList;
    private DashboardModuleAdapter moduleAdapter;
    private DynamicGridView vsmartModuleGrid;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mModuleCallBack = (OnModuleSelectedListener) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The view must be inflated first because setupModuleViews looks up the grid inside it.
        view = inflater.inflate(R.layout.module_view, container, false);

        // setupData must run before setupViews, since setupViews only builds the grid when
        // vsmartModuleList is non-null.
        setupData(savedInstanceState);
        setupViews();

        return view;
    }

    @Override
    protected void setupData(Bundle savedInstanceState) {

        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_VSMARTMODULES)) {
            vsmartModuleList = savedInstanceState.getParcelableArrayList(KEY_VSMARTMODULES);
        }

        // The callback is registered before any request is made, so the server replies reach
        // apiInterface.
        mUserApi.setHTTPClientInterface(apiInterface);
        // Reads the active modules stored for the current user name and replaces whatever list was
        // there before.
        vsmartModuleList = getAllActiveModules();

        //if the database has none, request them from the server.

        if (vsmartModuleList.size() <= 0) {
            // Asks the server for the modules of this user type; when the request completes,
            // onAfterExecute rereads the database and rebuilds the grid.
            mUserApi.getActiveModulesV2(mProfilePreference.getUserTypeId());
        }

        //get shelf books
        if (mShelfBookListWrapper == null && getActivity().getIntent().hasExtra("shelf_booklist_wrapper")) {
            // Shelf books come from the intent extra only when none are loaded yet and the extra
            // exists. In every other case, including when mShelfBookListWrapper is already set,
            // the else branch reloads them from the database.
            mShelfBookListWrapper = (VibeShelfBookListWrapper) getActivity().getIntent().getSerializableExtra(
                    "shelf_booklist_wrapper");
        } else {
            // Integer.parseInt throws NumberFormatException if the stored user ID is not numeric.
            mShelfBookListWrapper = new VibeShelfBookListWrapper(
                    VibeShelfBookDB.getAllShelfBooks(Integer.parseInt(mProfilePreference.getUserID())));
        }
    }


    @Override
    protected void setupViews() {
        try {
            if (vsmartModuleList != null) {
                int height = VibeGUIUtility.getScreenHeight(getActivity().getApplicationContext());
                Log.d(Tag, "-----> base = " + height);
                int width;
                // In portrait the screen width is passed on; in any other orientation the screen
                // height is used. For example, a landscape screen with a height of 800 passes 800.
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    width = VibeGUIUtility.getScreenWidth(getActivity().getApplicationContext());
                } else {
                    width = height;
                }
                // The computed value goes to setupModuleViews as mRowHeight.
                setupModuleViews(width);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // getExtras() returns null when the intent has no extras; the resulting exception,
            // like a non-numeric id, ends up in the catch block below.
            if (getActivity().getIntent().getExtras().getString("module_type_id") != null) {
                int moduleId = Integer.parseInt(getActivity().getIntent().getExtras()
                        .getString("module_type_id"));
                Log.d(Tag, "Go to Previous module");
                VSmartModule returnToModule = VSmartModuleFactory.getModule(
                        moduleId, mProfilePreference
                );

                //remove the extra so the module is opened only once
                getActivity().getIntent().removeExtra("module_type_id");
                // The extra is removed before navigating, so later resumes stay on the dashboard
                // instead of reopening the same module.
                mHomeCallback.goToNewModule(returnToModule);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter over the current list and wires up the grid listeners. It runs again
     * after the server load, which replaces the previous adapter.
     */
    private void setupModuleViews(int mRowHeight) {
        moduleAdapter = new DashboardModuleAdapter(mContext,
                vsmartModuleList);

        vsmartModuleGrid = (DynamicGridView) view.findViewById(R.id.grid_module_dashboard);

        vsmartModuleGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press starts drag mode at the pressed tile; returning false leaves the
                // event unconsumed.
                vsmartModuleGrid.startEditMode(position);
                return false;
            }
        });
        vsmartModuleGrid.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                // Dropping a tile leaves edit mode.
                vsmartModuleGrid.stopEditMode();
            }
        });

        vsmartModuleGrid.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
                Log.d(Tag, "drag started at position " + position);
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                Log.d(Tag, String.format("drag item position changed from %d to %d", oldPosition, newPosition));

                // Swaps only the two entries. For example, a move from 2 to 0 exchanges items 0
                // and 2, then sets their orderings to 0 and 2 so that each matches its new index.
                DashboardModuleModel cachedOldObject = vsmartModuleList.get(oldPosition);
                DashboardModuleModel cachedNewObject = vsmartModuleList.get(newPosition);

                vsmartModuleList.set(oldPosition, cachedNewObject);
                vsmartModuleList.set(newPosition, cachedOldObject);


                vsmartModuleList.get(oldPosition).setOrdering(oldPosition);
                vsmartModuleList.get(newPosition).setOrdering(newPosition);
                // Hands the same, now reordered list back to the adapter.
                moduleAdapter.setItems(vsmartModuleList);
            }
        });

        vsmartModuleGrid.setAdapter(moduleAdapter);

        vsmartModuleGrid.setOnItemClickListener(moduleTileClickListener);
    }

    private AdapterView.OnItemClickListener moduleTileClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The module_type_id string is parsed to an int; null gives 0, which
            // checkIfModuleSupported treats as unsupported. A non-numeric string throws
            // NumberFormatException, which nothing here catches.
            String moduleTypeId = ((DashboardModuleModel) moduleAdapter.getItem(position)).getModule_type_id();
            int module_id = 0;
            if (moduleTypeId != null) {
                module_id = Integer.parseInt(moduleTypeId);
            }
            Log.d(Tag, "POST ID " + moduleTypeId);

            Log.d(Tag, "NAME " + ((DashboardModuleModel) moduleAdapter.getItem(position)).getName());
            // The chosen id is stored in the profile preference before routing.
            mProfilePreference.setModuleId(module_id);

            // Supported ids go to the host activity's listener; every other id goes to the home
            // callback's startModule.
            if (checkIfModuleSupported(module_id)) {
                mModuleCallBack.onModuleSelected(module_id, moduleTypeId);
            } else {
                //load unsupported modules
                mHomeCallback.startModule(module_id, moduleTypeId); //this will load unsupported modules
            }
        }

    };


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saves the list, including the orderings changed by drag swaps, when the view is torn
        // down.
        DashboardActiveModulesDB.updateActiveModues(vsmartModuleList);
    }

    private HttpClientInterface apiInterface = new HttpClientInterface() {

        @Override
        public void onHttpClientResponse(int requestCode, JSONObject response) {
            Log.d(Tag, "onHttpClientResponse");
            switch (requestCode) {
                case VibeVSmartAPI.GET_ACTIVE_MODULES:
                    //save the active modules to the local database
                    try {
                        Log.d(Tag, "Vibe Login API: GET_ACTIVE_MODULES Save Modules");
                        // Stores the reply under the user name; a JSON failure is only printed.
                        // The list itself is reread later, in onAfterExecute.
                        mUserApi.saveDashboardModules(response, mProfilePreference.getUName());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case VibeVSmartAPI.GET_PAGINATION:
                    Log.d(Tag, "GET_PAGINATION: save pagination: " + response.toString());
                    mUserApi.savePagination(response);
                    break;
            }
        }

        @Override
        public void onHttpClientErrorException(int requestCode, Exception e) {
            Log.d(Tag, "Vibe Login API: Error");
            // Clears the loading indicator on any failed request, so it does not stay on screen.
            mHomeCallback.onLoadingFinished();
            e.printStackTrace();
        }

        @Override
        public void onBeforeExecute(int requestCode) {
            switch (requestCode) {
                case VibeVSmartAPI.GET_ACTIVE_MODULES:
                    Log.d(Tag, "Vibe Login API: GET_ACTIVE_MODULES Start");
                    // Both request codes show the loading indicator, which onAfterExecute or the
                    // error handler later hides.
                    mHomeCallback.onLoadingStart();
                    break;
                case VibeVSmartAPI.GET_PAGINATION:
                    mHomeCallback.onLoadingStart();
                    break;
            }

        }

        @Override
        public void onAfterExecute(int requestCode) {
            switch (requestCode) {
                case VibeVSmartAPI.GET_ACTIVE_MODULES:
                    Log.d(Tag, "Vibe Login API: GET_ACTIVE_MODULES End");
                    mHomeCallback.onLoadingFinished();
                    // Rereads the database that saveDashboardModules just filled and rebuilds the
                    // grid, then chains the pagination request, so GET_PAGINATION follows each
                    // GET_ACTIVE_MODULES completion.
                    vsmartModuleList = getAllActiveModules();
                    setupViews();
                    mUserApi.getPagination();
                    break;
                case VibeVSmartAPI.GET_PAGINATION:
                    mHomeCallback.onLoadingFinished();
                    break;
            }
        }

    };

    /**
     * Ids 3, 4, 5, 6, 8, 9, 10, 12, 14, 22 and 23 return true; 7 and any other id, such as 11 or
     * 0, return false.
     */
    public static Boolean checkIfModuleSupported(int module_id) {
        switch (module_id) {
            case 3:
                return true;
            case 4:
                return true;
            case 5:
                return true;
            case 6:
                return true;
            case 7:
                return false;
            case 8:
                return true;
            case 9:
                return true;
            case 10:
                return true;
            case 12:
                return true;
            case 14:
                return true;
            case 22:
                return true;
            case 23:
                return true;
            default:
                return false;
        }
    }

    private ArrayList<DashboardModuleModel> getAllActiveModules() {
        // Opens the database before the read that uses it.
        VibeReaderDB.openDatabase();
        return DashboardActiveModulesDB.getAllActiveDashBoard(mProfilePreference.getUName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the current list under KEY_VSMARTMODULES before the superclass saves its own
        // state.
        outState.putParcelableArrayList(KEY_VSMARTMODULES, vsmartModuleList);
        super.onSaveInstanceState(outState);
    }

    /**
     * Implemented by the host activity to receive taps on supported modules.
     */
    public interface OnModuleSelectedListener {
        public void onModuleSelected(int module_id, String module_type_id);
    }

    /**
     * Home-screen callbacks. This class uses only startModule, goToNewModule, onLoadingStart and
     * onLoadingFinished.
     */
    public interface OnHomeActivityListener {

        public void startModule(int module_id, String module_type_id);

        public void changeModule(VSmartModule module);

        public void showCurrentProfileState();

        public void goToDashboard();

        public void setProfileVisibility(boolean is_visible);

        public void hideProfileInfo();

        public void showProfileInfo();

        public void onLoadingStart();

        public void onLoadingFinished();

        public void onProgressStart(String message, boolean isCancellable, DialogInterface.OnDismissListener listener);

        public void onProgressStart(String message);

        public void onProgressFinished();

        public void registerReachabilityChecker(boolean isFirstTime);

        public void unregisterReachabilityChecker();

        public void onConnectionError();

        public void hideDivider();

        public void showDivider();

        public void goBackTo(int position);

        public void goBack();

        public void setVSmartModule(VSmartModule vsmartModule);

        public void goToNewModule(VSmartModule vsmartModule);

        public void goBackTo(int position, VSmartModule lastModuleView, Bundle lastModuleBundle);

        public void onProgressStart();

        public void logActivities(String BookMetaIsbn, int i);
    }

    @Override
    public Boolean isOnlineModule() {
        // The dashboard reports itself as not an online module.
        return false;
    }

    @Override
    public String getModuleTag() {
        return Tag;
    }
}

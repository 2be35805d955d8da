/*
 * Dialog-fragment counterpart of the module base. It casts the host activity to the dashboard
 * listener on attach, and in onCreateView it fetches the profile, shelf book list and API object
 * from a VSmartHomeActivity host before inflating the shared module layout. When an online
 * module's view is destroyed, it asks the listener to hide a divider. Unlike the fragment base, it
 * overrides only the Activity form of onAttach and has no back-blocking flag.
 */
package org.velvalio.vsmart.module;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.velvalio.vibereader.activity.VSmartHomeActivity;
import org.velvalio.vibereader.api.VibeVSmartAPI;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VibeShelfBookListWrapper;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.dashboard.DashboardModule;

public abstract class VSmartModuleDialog extends DialogFragment {
    public final String Tag = "VSmartModule Fragment";
    protected View view;
    protected Context mContext;protected VibeVSmartProfile mProfilePreference;
    protected VibeVSmartAPI mUserApi;
    protected VibeShelfBookListWrapper mShelfBookListWrapper;
    protected DashboardModule.OnHomeActivityListener mHomeCallback;
    protected Boolean isOnlineModule = true;
    public VSmartModuleDialog() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // On a failed cast only the stack trace is printed, and both mHomeCallback and
            // mContext stay null.
            mHomeCallback = (DashboardModule.OnHomeActivityListener) activity;
            mContext = activity;
        } catch (ClassCastException e) {

            e.printStackTrace();
        }
    }

    protected abstract void setupViews();
    protected abstract void setupData(Bundle savedInstance);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mProfilePreference = ((VSmartHomeActivity) getActivity()).getProfilePreference();
        mShelfBookListWrapper = ((VSmartHomeActivity) getActivity()).getShelfBookList();
        mUserApi = ((VSmartHomeActivity) getActivity()).getUserLogAPI();
        return inflater.inflate(R.layout.module_view, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This needs mHomeCallback from onAttach and runs for every instance unless a subclass
        // changes isOnlineModule from its default of true.
        if (isOnlineModule()) {
            mHomeCallback.hideDivider();
        }
    }

    public void initSaveData(Bundle savedInstanceState) {

    }
    public Boolean isOnlineModule() {
        return isOnlineModule;
    }
    public Bundle saveBundle(Bundle outState){
        return outState;
    }
    public void startNewFragment(VSmartModuleDialog newFragment, Bundle bundle) {
        if (bundle != null && !bundle.isEmpty())
            newFragment.setArguments(bundle);
        // Unlike the fragment base, the new module is also added under its tag as the fragment
        // tag, so it can be looked up by tag, and it uses a fade transition instead of custom
        // animations.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.module_container, newFragment, newFragment.getModuleTag())
                .addToBackStack(newFragment.getModuleTag()).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        .commit();
    }

    public void onBackButtonPressed() {
    }

    public String getModuleTag() {
        return this.Tag;
    }
}

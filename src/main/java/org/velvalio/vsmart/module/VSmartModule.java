/*
 * Abstract base for the fragments shown in the home activity's module container. On attach it
 * stores the context and casts the hosting activity to the dashboard listener. onCreateView then
 * pulls the profile, shelf book list and API object from the host, which must be a
 * VSmartHomeActivity or the cast throws, and inflates a shared layout. Subclasses supply
 * setupViews and setupData, and moving to another module replaces the container's content and
 * pushes the new module on the back stack under its module tag. When the view is destroyed, online
 * modules ask the listener to hide a divider.
 */
package org.velvalio.vsmart.module;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public abstract class VSmartModule extends Fragment {
    public final String Tag = "VSmartModule Fragment";
    protected View view;
    protected Context mContext;public VibeVSmartProfile mProfilePreference;
    protected VibeVSmartAPI mUserApi;
    protected VibeShelfBookListWrapper mShelfBookListWrapper;
    protected DashboardModule.OnHomeActivityListener mHomeCallback;
    protected Boolean isOnlineModule = true;
    protected boolean stopBack = false;
    public VSmartModule() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement the listener, the cast throws and the exception
            // is only printed; mHomeCallback stays null, and mContext is not set either, because
            // its assignment comes after the cast.
            mHomeCallback = (DashboardModule.OnHomeActivityListener) activity;
            mContext = activity;
        } catch (ClassCastException e) {

            e.printStackTrace();
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // This overload casts getActivity() rather than the context it is given, with the same
            // failure handling as the Activity overload.
            mHomeCallback = (DashboardModule.OnHomeActivityListener) getActivity();
            mContext = context;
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
        // This relies on mHomeCallback having been set during attach; isOnlineModule defaults to
        // true, so this runs unless a subclass changes that.
        if (isOnlineModule()) {
            mHomeCallback.hideDivider();
        }
    }

    /**
     * Default no-op hooks for subclasses to override: restoring saved state here, and reacting
     * when connectivity returns or its notice is dismissed below.
     */
    public void initSaveData(Bundle savedInstanceState) {

    }
    public void onInternetResumed() {

    }
    public Boolean isOnlineModule() {
        return isOnlineModule;
    }
    public void onInternetDismissal() {

    }
    /**
     * The default adds nothing and returns the given bundle unchanged.
     */
    public Bundle saveBundle(Bundle outState){
        return outState;
    }
    public void startNewFragment(VSmartModule newFragment, Bundle bundle) {
        // Arguments are attached only when the bundle holds at least one entry; a null or empty
        // bundle leaves the new module's arguments as they were.
        if (bundle != null && !bundle.isEmpty())
            newFragment.setArguments(bundle);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        // Enter and exit slide vertically while the pop animations slide horizontally; this
        // differs from the overload below only in the enter and exit pair.
        transaction.setCustomAnimations(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top,
                R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.replace(R.id.module_container, newFragment);
        // The back stack entry is named by the new module's tag, which is the same constant string
        // for every module unless getModuleTag is overridden.
        transaction.addToBackStack(newFragment.getModuleTag());
        transaction.commit();
    }
    public void startNewFragment(VSmartModule newFragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left,
                R.anim.enter_from_left, R.anim.exit_to_right);
        transaction.replace(R.id.module_container, newFragment);
        transaction.addToBackStack(newFragment.getModuleTag());
        transaction.commit();
    }

    public void onBackButtonPressed() {
    }

    /**
     * Lets the host check whether this module wants back presses withheld; stopBack starts false,
     * and nothing here changes it.
     */
    public boolean isStopBack() {
        return stopBack;
    }

    public String getModuleTag() {
        return this.Tag;
    }
}

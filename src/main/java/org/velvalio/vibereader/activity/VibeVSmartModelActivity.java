/*
 * Shows a static image page for one dashboard module, chosen by the integer extra
 * "vsmart_model_to_load". Alongside it are the profile box and shortcut bar, both built from a
 * serialized shelf book list passed in the launching intent. Every tap on the image opens a
 * "coming soon" dialog. Camera, crop and gallery results are sent back into the profile view. Back
 * logs the exit, then starts the home screen. onCreate must run setupData before setupViews,
 * because the views read mShelfBookListWrapper.
 */
package org.velvalio.vibereader.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.velvalio.vibereader.api.VibeVSmartAPI;
import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VibeDialog;
import org.velvalio.vibereader.model.VibeShelfBookListWrapper;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.view.VSmartShortcutsView;
import org.velvalio.vibereader.view.VibeVSmartProfileView;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.notification_v2_5.NotificationDB;
import org.velvalio.vsmart.module.notification_v2_5.NotificationListener;

public class VibeVSmartModelActivity extends Activity implements NotificationListener {

    private ImageView mImageView;
    private VibeVSmartProfileView mProfileView;
    private VibeShelfBookListWrapper mShelfBookListWrapper;
    /**
     * Both stay null when the intent has no extras, and they are only used as arguments to the
     * exit log in onBackPressed.
     */
    private String module_id, userId;
    /**
     * Created in setupData and used only when the user presses back, so setupData must have run
     * before any back press.
     */
    private VibeVSmartAPI userLogAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vsmart_model_activity);

        // Must precede setupViews: setupProfileViewBox and setupShortcuts dereference the wrapper
        // that setupData reads from the intent.
        setupData();
        setupViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Running in onPause applies the fade animation to whatever transition takes this screen
        // out of the foreground.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed picker returns here without touching the profile view, so the
        // avatar stays as it was.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {

            case VibeConstants.PICK_FROM_CAMERA:{
                Log.d("TEST", "===== PICK_FROM_CAMERA =====");

                // Unlike the crop and gallery cases, the returned intent is not forwarded for a
                // camera result.
                mProfileView.pickFromCamera();
            }
            break;

            case VibeConstants.CROP_FROM_CAMERA:{
                Log.d("TEST", "===== CROP_FROM_CAMERA =====");
                // After the crop result is applied, the avatar update options are shown again.
                mProfileView.cropFromCamera(data);
                mProfileView.showAvatarUpdateOptions(0);
            }
            break;

            case VibeConstants.PICK_FROM_FILE:{
                Log.d("TEST", "===== PICK_FROM_FILE =====");

                mProfileView.pickFromFile(data);
            }
            break;
        }


    }


    /**
     * Setup the data for this activity
     */
    private void setupData(){
        Bundle extras = getIntent().getExtras();

        // Without extras the ids stay null and the screen still opens.
        if (extras != null){

            module_id = extras.getString("module_type_id");
            userId = extras.getString("user_id");

        }


        // The wrapper extra is required: if it is absent, getBookList() on the next line throws
        // NullPointerException and onCreate fails.
        mShelfBookListWrapper = (VibeShelfBookListWrapper) getIntent().getSerializableExtra("shelf_booklist_wrapper");
        Log.d("TEST","===== VibeSocialStreamActivity::setupData() vsmart books: " + mShelfBookListWrapper.getBookList().size());

        userLogAPI = new VibeVSmartAPI(this);

    }

    /**
     * Setup all views for this activity
     */
    private void setupViews(){
        setupProfileViewBox();
        setupImageView();
        setupShortcuts();
    }

    /**
     * Setup the profile view box
     */
    private void setupProfileViewBox(){
        mProfileView = new VibeVSmartProfileView(this,
                (RelativeLayout) findViewById(R.id.vsmart_profile_view),mShelfBookListWrapper.getBookList());
        mProfileView.setupViews();
    }

    /**
     * Set the image for the test page activity
     */
    private void setupImageView(){
        VibeGUIUtility.getScreenWidth(getApplicationContext());
        int base;

        // Portrait uses the screen width as the base and landscape uses the height, so the image
        // size follows the orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            base = VibeGUIUtility.getScreenWidth(getApplicationContext());
        }else{
            base = VibeGUIUtility.getScreenHeight(getApplicationContext());
        }

        Log.d("TEST","***** base = " + base);

        // Height keeps a fixed 1.167 ratio to width; for a base of 720 the image is 720 by
        // (int)(720*1.167) = (int)840.24 = 840 pixels, centred horizontally.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(base, (int) (base*1.167));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mImageView = (ImageView) findViewById(R.id.vsmart_imageview);
        mImageView.setLayoutParams(params);

        // Any other value, including the default 0 when the extra is missing, falls to the empty
        // default and leaves the image with no background set here.
        switch (getIntent().getIntExtra("vsmart_model_to_load",0)) {

            // educapps page
            case 9:{
                mImageView.setBackgroundResource(R.drawable.dummy_educapps);
            }
            break;

            // notes page
            case 4:{
                mImageView.setBackgroundResource(R.drawable.dummy_notes);
            }
            break;

            // schoolstream page
            case 5:{
                mImageView.setBackgroundResource(R.drawable.dummy_schoolstream);

            }
            break;

            // analytics page
            case 6:{
                mImageView.setBackgroundResource(R.drawable.dummy_analytics);
            }
            break;

            // calendar page
            case 7:{
                mImageView.setBackgroundResource(R.drawable.dummy_calendar);
            }
            break;

            // playlist page
            case 8:{
                mImageView.setBackgroundResource(R.drawable.dummy_playlist);
            }
            break;

            // awards page
            case 10:{
                mImageView.setBackgroundResource(R.drawable.dummy_awards);
            }
            break;

            default:{
            }
            break;
        }

        // The dialog opens on every tap, whichever drawable was chosen above.
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    /**
     * Setup the shortcut menu header
     */
    private void setupShortcuts(){
        VSmartShortcutsView shortcutsView = (VSmartShortcutsView) findViewById(R.id.vsmart_shortcuts);
        shortcutsView.setup(this,mShelfBookListWrapper);
    }
	 
	private void showDialog() {
        // A new dialog is built on each call; the Ok button only dismisses it and leaves the user
        // on this screen.
        final VibeDialog dialog = new VibeDialog(VibeVSmartModelActivity.this);
        dialog.setTitleText("Notification");
        dialog.setMessageText("This feature is coming soon!");
        dialog.setNeutralBtn("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }


        });
        dialog.show();

    }

    /**
     * The shortcut bar's notification list (2.5) calls this when its stored notifications change;
     * the broadcast carries them to its receiver, as the other hosting screens do.
     */
    @Override
    public void broadcastNotification() {
        VibeVSmartProfile profile = new VibeVSmartProfile(this);
        // setPackage limits delivery of this action to receivers inside this app's own package.
        Intent intent = new Intent("org.velvalio.vsmart");
        intent.setPackage(getPackageName());
        intent.putExtra("notif_count", profile.getUnseenNotificationCount());
        intent.putParcelableArrayListExtra("notif_list",
                new NotificationDB().getNotification(Integer.parseInt(profile.getUserID())));
        sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        // The exit is logged before navigation, with whichever ids setupData found, possibly null.
        userLogAPI.postLogActivities(userId, module_id, "return to dashboard via Android Device");
        // Home is started explicitly and this activity finished, so this screen is not left on the
        // back stack under the dashboard.
        Intent intent = new Intent(VibeVSmartModelActivity.this, VSmartHomeActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        super.onBackPressed();
    }

}

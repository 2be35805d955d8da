/*
 * Lets the user pick group members in a dialog: chosen members appear as removable name bubbles in
 * a flow layout, and the rest fill a two-column list that a search box narrows by first or last
 * name. Picking flips each member's isMember flag in the shared list, and both onSelectMember and
 * updateViews rebuild the bubbles and the remaining list from those flags. setAllMembers saves
 * every flag so Cancel can restore them, while Done hands back the edited list. toggleDialog
 * refreshes the views before it shows or hides the dialog.
 */
package org.velvalio.vsmart.module.socialstream_v2_5;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.view.FlowLayout;

public class AddMemberDialog extends Dialog
										implements MemberDialogListAdapter.GroupMemberDialogListener,
										View.OnClickListener{
	private static final String TAG = "AddMemberDialog";

	private Context mContext;
	private TextView tvCancel;
	private TextView tvDone;
	private FlowLayout flowLayout;
	private RecyclerView recyclerView;
	private ArrayList<SubGroupMember> mAllMembers;
	private ArrayList<SubGroupMember> mRemainingMembers; //all members - new members
	private MemberDialogListAdapter mListAdapter;

	private IListener mListener;
	/**
	 * Set only by setAllMembers. Only the list is copied, so its member objects are the same ones
	 * whose isMember flags this dialog changes; their original flags are kept in mUntouchedFlags.
	 */
	private ArrayList<SubGroupMember> mAllMembersUntouched;
	/**
	 * Holds each member's isMember value as it was when setAllMembers ran, at the same index as
	 * mAllMembersUntouched, so Cancel can restore the flags one by one.
	 */
	private boolean[] mUntouchedFlags;

	private EditText etSearch;
	TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			searchFilter(s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	/**
	 * Sets no fields and builds no views, so any method that touches the list, the adapter or the
	 * flow layout needs the three-argument constructor.
	 */
	public AddMemberDialog(Context context){
		super(context);
	}
	
	public AddMemberDialog(Context context, 
			IListener l,
			ArrayList<SubGroupMember> allMembers) {
		super(context);
		mContext = context;
		mListener = l;
		mAllMembers = allMembers;
		// Until updateViews or onSelectMember splits the list by isMember, every member counts as
		// remaining, so a search run before then matches selected members too.
		mRemainingMembers = new ArrayList<SubGroupMember>(mAllMembers);
		setupViews();
	}
	
	private void setupViews(){
		View view = getLayoutInflater().inflate(R.layout.social_stream_add_members_dialog, null);
		// The width base starts as the screen height and becomes the screen width only in
		// portrait. The parent layout gets 60 percent of it, e.g. 648 px on a portrait screen 1080
		// px wide.
		int screenWidth = VibeGUIUtility.getScreenHeight(mContext);

        if(mContext.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT)
            screenWidth = VibeGUIUtility.getScreenWidth(mContext);

        LinearLayout llTopBuddyDialog = (LinearLayout) view.findViewById(R.id.post_dialog_parent);
         
        llTopBuddyDialog.setLayoutParams(new LinearLayout.LayoutParams((int) (screenWidth * .60),
                                                                        LinearLayout.LayoutParams.WRAP_CONTENT));

        
		tvCancel = (TextView) view.findViewById(R.id.cancel);
		tvDone = (TextView) view.findViewById(R.id.done);

		tvCancel.setOnClickListener(this);
		tvDone.setOnClickListener(this);
		
		flowLayout = (FlowLayout) view.findViewById(R.id.social_stream_chosen_list);
		flowLayout.setPadding(5, 5, 5, 5);
		
		recyclerView = (RecyclerView) view.findViewById(R.id.social_stream_add_member_list);
		// The adapter starts on the whole member list and is narrowed to the unselected members by
		// updateViews or onSelectMember. It reports picks back through onSelectMember.
		mListAdapter = new MemberDialogListAdapter(mContext, this, mAllMembers);

		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(mContext);
		RecyclerView.LayoutManager mLayoutManager1 = new GridLayoutManager(mContext, 2);
		recyclerView.setLayoutManager(mLayoutManager1);
		recyclerView.setAdapter(mListAdapter);

		etSearch = (EditText) view.findViewById(R.id.etSearch);
		etSearch.addTextChangedListener(searchTextWatcher);

		// The no-title feature has to be requested before setContentView; Android throws a runtime
		// exception if it is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * A member matches when the trimmed, lower-cased search text is a substring of the trimmed,
	 * lower-cased first or last name. English locale rules keep the result independent of the
	 * device language, e.g. "an" keeps Jane Smith and Tom Dean. An empty string restores every
	 * remaining member, and selected members are never searched.
	 */
	private void searchFilter(String searchString){
		ArrayList<SubGroupMember> filteredList = new ArrayList<>();
		if(searchString.length() > 0){
			for(int x = 0; x < mRemainingMembers.size(); x++){
				if(mRemainingMembers.get(x).getFirstName().trim().toLowerCase(Locale.ENGLISH).
						contains(searchString.trim().toLowerCase(Locale.ENGLISH))
						|| mRemainingMembers.get(x).getLastName().trim().toLowerCase(Locale.ENGLISH).contains(
						searchString.trim().toLowerCase(Locale.ENGLISH))){
					filteredList.add(mRemainingMembers.get(x));
				}
			}

			mListAdapter.setItems(filteredList);
		} else {
			mListAdapter.setItems(mRemainingMembers);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cancel:
			// Cancel puts back the flags saved in setAllMembers and returns that snapshot, and Done
			// returns the live list whose flags were edited. Both then close the dialog with cancel().
			if(mUntouchedFlags != null){
				for(int i = 0; i < mUntouchedFlags.length; i++){
					mAllMembersUntouched.get(i).setMember(mUntouchedFlags[i]);
				}
			}
			mListener.onCancelClicked(mAllMembersUntouched);
			logData(mAllMembersUntouched);
			cancel();
			break;
		case R.id.done:
			mListener.onDoneClicked(mAllMembers);			
			logData(mAllMembers);
			cancel();
			break;
		}		
	}				
			
	@Override
	protected void onStart() {
		super.onStart();
		// Each time the dialog starts, its window is sized to 90 percent of the display width and
		// 70 percent of its height, e.g. 1152 by 560 on a 1280 by 800 display.
		int width = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		int height = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		getWindow().setLayout((int)(width * 0.9), (int)(height * 0.7));
	}
	
	/**
	 * The member id is stored as the delete icon's tag, so the click can deselect that member
	 * through onSelectMember, which then rebuilds every bubble.
	 */
	private void addToSelectedList(SubGroupMember member){
		LayoutInflater inflater = LayoutInflater.from(mContext);
		LinearLayout llMembers = (LinearLayout) inflater.inflate(R.layout.social_stream_member_bubble_item, null,
				false);
		
		TextView tvName = (TextView) llMembers.findViewById(R.id.tags_value);
		tvName.setTypeface(VibeFont.getNormalTypeFace(mContext));
		tvName.setText(member.getFirstName() +" "+member.getLastName());
		
		ImageView ivDelete = (ImageView) llMembers.findViewById(R.id.tags_delete);
		ivDelete.setTag(Integer.valueOf(member.getId()));
		ivDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int memberID = (Integer) v.getTag();
				Log.d(TAG, "delete to newMembers | memberID : " + memberID);
				onSelectMember(memberID, false);
			}
		});
		
		llMembers.setLayoutParams(new FlowLayout.LayoutParams(5, 5));
		
		flowLayout.addView(llMembers);
	}

	/**
	 * Replaces the working list and snapshots its flags but does not refresh the views, so the new
	 * list appears only after toggleDialog or updateViews.
	 */
	public void setAllMembers(ArrayList<SubGroupMember> members){
		mAllMembersUntouched = new ArrayList<SubGroupMember>(members);
		mUntouchedFlags = new boolean[members.size()];
		for(int i = 0; i < members.size(); i++){
			mUntouchedFlags[i] = members.get(i).isMember();
		}
		logData(mAllMembersUntouched);
		mAllMembers = members;
		logData(mAllMembers);
	}
	
	private void logData(ArrayList<SubGroupMember> members){		
		Log.d(TAG, "********* logData() ***********");
		for(SubGroupMember member : members){
			Log.d(TAG, "id: " + member.getId() + " s.isMember(): " + member.isMember());
		}
	}
	
	/**
	 * Receives the member list when the dialog closes; callers read each member's isMember flag to
	 * learn the choice.
	 */
	public interface IListener{
		void onCancelClicked(ArrayList<SubGroupMember> members);
		void onDoneClicked(ArrayList<SubGroupMember> members);
	}
	
	public void toggleDialog(){		
		updateViews();
		
		if(!isShowing()){
			show();
		}else{			
			dismiss();
		}		
	}

	/**
	 * Each member lands on exactly one side: a bubble if isMember is true, otherwise the remaining
	 * list, and both keep the order of mAllMembers.
	 */
	public void updateViews(){
		flowLayout.removeAllViews();
		mRemainingMembers = new ArrayList<>();
		for(SubGroupMember s : mAllMembers){
			if(!s.isMember()){
				mRemainingMembers.add(s);
				continue;
			}
			addToSelectedList(s);
		}

		mListAdapter.setItems(mRemainingMembers);
	}
	
	private SubGroupMember getMemberByID(int memberID){		
		for(SubGroupMember s : mAllMembers){
			if(s.getId() == memberID)
				return s;
		}
		
		return null;
	}
	
	private ArrayList<SubGroupMember> getSelectedMembers(){ 
		ArrayList<SubGroupMember> selected = new ArrayList<SubGroupMember>();
		for(SubGroupMember s : mAllMembers){
			if(s.isMember())
				selected.add(s);
		}
		
		return selected;
	}

	@Override
	public void onSelectMember(int memberID, boolean isSelected) {
		flowLayout.removeAllViews();
		mRemainingMembers = new ArrayList<>();
		for(SubGroupMember s : mAllMembers){
			if(s.getId() == memberID)
				s.setMember(isSelected);

			if(!s.isMember()) {
				mRemainingMembers.add(s);
			} else {
				addToSelectedList(s);
			}
			Log.d(TAG, "onSelectMember id|isMember: " + s.getId() + " | " + s.isMember());
		}

		mListAdapter.setItems(mRemainingMembers);
	}
}

/*
 * Renders one stream post row by inflating a fixed layout into this view once; each setStreamItem
 * call then rebinds the whole row, so recycled rows reset the previous post's state first. The
 * online indicator is set first, then the quick-action menu is rebuilt from ownership and sticker
 * content, then the header, body by message type, feeling, counts and footer are filled. Menu
 * choices and taps on star, comment, labels and url preview are forwarded to
 * IStreamOptionsListener with the post last bound. The current user comes from VibeVSmartProfile,
 * whose user id is parsed as a long for both ownership and like state.
 */
package org.velvalio.vsmart.module.socialstream_v2_5;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeTimeAgo;
import org.velvalio.vibereader.view.quickaction.ActionItem;
import org.velvalio.vibereader.view.quickaction.QuickAction;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.view.CircleTransform;

import symevia.helper.datehelper.DateHelper;

public class StreamItemView extends LinearLayout { 

	private Context mContext;
	private IStreamOptionsListener mOptionListener;

	/**
	 * Rebuilt on every bind so its entries match the current post; the menu button shows whichever
	 * menu was built last.
	 */
	private QuickAction mMenu;
	/**
	 * Listeners created once as fields read this field at tap time, so after recycling they act on
	 * the newly bound post.
	 */
	private StreamItem mStreamItem;
	private View view;
	
	private boolean isAnnouncement = false;
	private boolean isShowMenu = true;
	
	/**
	 * Ids given to the ActionItems in setupMenu and matched in onMenuItemClick.
	 */
	private final int MENU_EDIT        	= 100;
	private final int MENU_ADD_TO_NOTE 	= 101;
	private final int MENU_DELETE      	= 102;

	private QuickAction.OnActionItemClickListener onMenuItemClick = new QuickAction.OnActionItemClickListener() {
		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {
			// Ids other than the three menu constants are ignored.
			switch (actionId) {
			case MENU_EDIT:
				mOptionListener.onItemEditClicked(mStreamItem);
				break;
			case MENU_ADD_TO_NOTE:
				mOptionListener.onAddToNoteClick(mStreamItem);
				break;
			case MENU_DELETE:
				mOptionListener.onShowDeleteDialog(mStreamItem);
				break;
			}
		}
	};

	public StreamItemView(Context context, IStreamOptionsListener onItemListener, boolean isAnnouncement) {
		super(context);
		mContext = context;
		this.isAnnouncement = isAnnouncement;
		// With this view passed as root, the inflated children attach here and the returned view
		// is this layout itself.
		view = LayoutInflater.from(mContext).inflate(R.layout.list_item_soc_strm,this);
		mOptionListener = onItemListener;
	}

	public void setStreamItem(final StreamItem strmItem, OnlineStatus onlineStatus) {
		mStreamItem = strmItem;

		View vwDivider = (View) view.findViewById(R.id.divider);
		// isAnnouncement is fixed per view at construction, so the red divider never needs undoing
		// on a recycled row.
		if(isAnnouncement) {
			vwDivider.setBackgroundResource(R.color.cal4_red);
		}
		
		ImageView ivOnlineIcon = (ImageView)view.findViewById(R.id.tv_online_icon);
		TextView tvOnlineStatus = (TextView)view.findViewById(R.id.tv_online_status);
		
		if(onlineStatus != null) {
			ivOnlineIcon.setBackgroundResource(R.drawable.ic_online);
			// Shows the localized online label followed by " via " and the device model.
			tvOnlineStatus.setText(mContext.getResources().getString(R.string.label_online) + " via " + onlineStatus.getDeviceModel());
		} else {
			ivOnlineIcon.setBackgroundResource(R.drawable.ic_offline);
			tvOnlineStatus.setText(mContext.getResources().getString(R.string.label_offline));
		}
		
		// Both helpers read mStreamItem, so it must be assigned above before they run.
		setupMenu();
		
		setupItemDetails();

	}

	private void setupMenu() {
		mMenu = new QuickAction(mContext, 1,
				R.layout.popup_note_menu, true);

		ActionItem itemEdit = new ActionItem(MENU_EDIT, mContext.getString(R.string.button_edit));
		ActionItem itemDelete = new ActionItem(MENU_DELETE, mContext.getString(R.string.button_delete));
		ActionItem itemAddToNotes = new ActionItem(MENU_ADD_TO_NOTE, mContext.getString(R.string.button_add_to_note));

		itemEdit.setSticky(false);
		itemDelete.setSticky(false);
		itemAddToNotes.setSticky(false);

		Button btnMenu = (Button)view.findViewById(R.id.btn_menu);

		// Detects a sticker post by the img-tag prefix in the raw message, so the message must be
		// non-null.
		boolean hasSticker = mStreamItem.getMessage().toString().contains("<img src='/img/stickers");
		
		VibeVSmartProfile pRofile = new VibeVSmartProfile(mContext);
		// A non-numeric profile user id throws NumberFormatException, which leaves setStreamItem
		// and is caught by the adapter's getView.
		boolean owns = (Long.parseLong(pRofile.getUserID())==mStreamItem.getUserId());

		// isShowMenu is only assigned at its declaration, so here it is always true and the button
		// hides only for another user's sticker post.
		if( isShowMenu && (!hasSticker || owns) ){ 
			btnMenu.setVisibility(View.VISIBLE);
		} else {
			btnMenu.setVisibility(View.GONE);
		}
		
		// Owner with sticker gets Delete only; owner without sticker gets Edit, Delete and Add to
		// note; others without sticker get Add to note; others with a sticker get an empty menu,
		// matching the hidden button.
		if(owns){
			if(hasSticker){
				mMenu.addActionItem(itemDelete,R.layout.action_item_vertical_3);
			} else {
				mMenu.addActionItem(itemEdit,R.layout.action_item_vertical_3);
				mMenu.addActionItem(itemDelete,R.layout.action_item_vertical_3);
				mMenu.addActionItem(itemAddToNotes,R.layout.action_item_vertical_3);
			}
		} else {
			if(!hasSticker){
				 mMenu.addActionItem(itemAddToNotes,R.layout.action_item_vertical_3);
			}
		}

		mMenu.setOnActionItemClickListener(onMenuItemClick);
		// A fresh listener is attached each bind; it shows the menu anchored to the tapped button.
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMenu.show(v);
			}
		});
	}

	private void setupItemDetails() {

		// Read again here rather than shared with setupMenu, so the user id is parsed a second
		// time per bind.
		VibeVSmartProfile pRofile = new VibeVSmartProfile(mContext);
		long userid = Long.parseLong(pRofile.getUserID());
		
		View vwDivider = (View) view.findViewById(R.id.divider);
		LinearLayout llParentContent = (LinearLayout) view.findViewById(R.id.root);
		LinearLayout llTopBand = (LinearLayout) view.findViewById(R.id.header_parent);
		LinearLayout llBottomBand = (LinearLayout) view.findViewById(R.id.footer_parent);
		
		WebView wvEmotions = (WebView) view.findViewById(R.id.web_emotion);
		TextView tvUserFeeling2 = (TextView) view.findViewById(R.id.tv_item_user_Feeling2);
		TextView tvUserFeeling = (TextView) view.findViewById(R.id.tv_item_user_Feeling);
		
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		TextView tvBody   = (TextView) view.findViewById(R.id.tv_body);
		ImageView ivBody   = (ImageView) view.findViewById(R.id.img_body);
		TextView tvInfoLike = (TextView) view.findViewById(R.id.tv_info_like);
		// Field listeners read mStreamItem when tapped, so setting them on every bind is harmless.
		tvInfoLike.setOnClickListener(onLikeLabelClick);
		TextView tvInfoComment = (TextView) view.findViewById(R.id.tv_info_comment);
		tvInfoComment.setOnClickListener(onCommentLabelClick);
        RelativeLayout relurlpreview = (RelativeLayout)view.findViewById(R.id.relurlpreview);
        ImageView img_url_thumb_img = (ImageView)view.findViewById(R.id.img_url_thumb_img);
        TextView tv_url_title = (TextView)view.findViewById(R.id.tv_url_title);
        TextView tv_url_description = (TextView)view.findViewById(R.id.tv_url_description);
        
        // Created per bind and reads mStreamItem when tapped.
        relurlpreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOptionListener.onURLPreview(mStreamItem);
			}
		});
       
        //hide/reset values
        ivBody.setVisibility(View.GONE);
        tvInfoLike.setVisibility(View.GONE);
        tvUserFeeling2.setVisibility(View.GONE);
        tvUserFeeling.setVisibility(View.GONE);
        wvEmotions.setVisibility(View.GONE);
        tvInfoComment.setVisibility(View.GONE);
		relurlpreview.setVisibility(View.GONE);
        
        // Images and texts are cleared so a recycled row never shows the previous post's content
        // while new content loads.
        ivBody.setImageBitmap(null);
        img_url_thumb_img.setImageBitmap(null);
        tvInfoLike.setText("");
        tvInfoComment.setText("");
        tvBody.setText("");
        tv_url_title.setText("");
        tv_url_description.setText("");
        
		// Id -99 marks the "no more feeds" row. The method returns for it once this layout is
		// set, so the message and footer sections do not run.
		if(mStreamItem.getId() == -99){ // "nothing more" layout
			vwDivider.setVisibility(View.GONE);
			// Transparent background for the end row; ordinary posts restore the white shadow
			// background below.
			llParentContent.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
			llTopBand.setVisibility(View.GONE);
			llBottomBand.setVisibility(View.GONE);
			ivBody.setVisibility(View.GONE);	
			tvInfoLike.setVisibility(View.GONE);
			tvInfoComment.setVisibility(View.GONE);
			tvTitle.setVisibility(View.GONE);
			// The centered gravity set here is undone for ordinary posts by the Gravity.LEFT reset
			// before the message body section.
			tvBody.setVisibility(View.VISIBLE);
			tvBody.setGravity(Gravity.CENTER_HORIZONTAL| Gravity.CENTER_VERTICAL);
			tvBody.setText(mContext.getString(R.string.msg_no_more_feeds));
			tvBody.setTypeface(VibeFont.getBoldTypeFace(mContext));
			return;
		} else {
			
			vwDivider.setVisibility(View.VISIBLE);
			llParentContent.setBackgroundResource(R.drawable.bg_white_with_shadow);
			llTopBand.setVisibility(View.VISIBLE);
			ImageView imgAvatar   = (ImageView) view.findViewById(R.id.img_avatar);
			TextView tvName   = (TextView) view.findViewById(R.id.tv_name);
			TextView tvDate  = (TextView) view.findViewById(R.id.tv_date);

			// Avatar is circle-cropped and resized to 100x100, falling back to profile_pic when
			// loading fails.
			Picasso.with(mContext)
					.load(mStreamItem.getAvatar())
					.transform(new CircleTransform())
					.error(R.drawable.profile_pic)
					.centerInside()
					.resize(100, 100)
					.into(imgAvatar);

			tvName.setTypeface(VibeFont.getBoldTypeFace(mContext));
			// First and last names must be non-null, since each is trimmed before joining with one
			// space.
			tvName.setText(mStreamItem.getFirstName().trim() + " "+ mStreamItem.getLastName().trim());
			
			// The " togo" text is removed before parsing; values without it pass through
			// unchanged.
			String dateCreated = mStreamItem.getDateCreated().replace(" togo", "");
			
			tvDate.setTypeface(VibeFont.getBoldTypeFace(mContext));
			try {
				Date date2A = null;
				// A "T" marks the ISO form with a literal 'Z', which is read as GMT. Other values
				// are converted by VibeTimeAgo and parsed with the 24-hour default format. On any
				// parse failure tvDate is cleared.
				if (dateCreated.contains("T")) {
					SimpleDateFormat dFormat = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
					dFormat.setTimeZone(TimeZone.getTimeZone("GMT")); //dateformat assumes to adjust the time based on the set timezone.
					date2A = dFormat.parse(dateCreated);
					tvDate.setText(VibeTimeAgo.getTimeAgo(date2A, mContext));
				} else {
					// The converted string is parsed with DateHelper.dF_default_TIME_24hr, so the
					// conversion's output must match that parser or the catch clears the date.
					dateCreated = VibeTimeAgo.getConvertedTimeByTimezone(dateCreated,"yyyy-MM-dd HH:mm:ss");
					date2A = DateHelper.dF_default_TIME_24hr.parse(dateCreated);
					tvDate.setText(VibeTimeAgo.getTimeAgo(date2A, mContext));

					Log.d("TEST", "date2A try");
					Log.d("TEST", "date2A: " + date2A);
				}
			} catch (Exception e) {
				tvDate.setText("");
				e.printStackTrace();
			}

		}
		
		// Each of these locals is filled from exactly one source, url data or the socket item.
		StreamSocket soc;
		String msgtype;
		String message;
		String thumb_img;
		String title;
		String description;
		String emoid;
		String icon_url;
		String icon_txt;

		// fall back to the socket item when there is no url data
		try {
			// A null or empty url-data list, or any getter throwing, switches to the catch, which
			// reassigns every local, so values from the two sources are never mixed.
			UrlData url_data = mStreamItem.getUrlData().get(0);
			msgtype = url_data.getMessageType();
			message = url_data.getText();
			thumb_img = url_data.getThumbImg();
			title = url_data.getTitle();
			description = url_data.getDescription();
			emoid = String.valueOf(mStreamItem.getEmoticonId());
			icon_url = mStreamItem.getIconUrl();
			icon_txt = mStreamItem.getIconText();
		} catch (Exception e) {
			// The socket item must be non-null here; otherwise the exception leaves setStreamItem
			// and the adapter catches it.
			soc = mStreamItem.getVsmartSocketItem();
			msgtype = soc.getMsgType();
			message = soc.getMessage();
			thumb_img = soc.getThumbImg();
			title = soc.getTitle();
			description = soc.getDescription();
			emoid = String.valueOf(soc.getEmoticonId());
			icon_url = soc.getIconUrl();
			icon_txt = soc.getIconText();
		}


		/*
		 * Message body
		 */
		tvBody.setGravity(Gravity.LEFT);
		// Shown provisionally; the like and comment counts below decide their final visibility.
		tvInfoLike.setVisibility(View.VISIBLE);
		tvInfoComment.setVisibility(View.VISIBLE);

		// msgtype must be non-null. A type other than the four handled falls through with the body
		// text cleared by the reset above.
		if (msgtype.equalsIgnoreCase("sticker")) {

			tvBody.setVisibility(View.GONE);
			ivBody.setVisibility(View.VISIBLE);
            // The path is taken from the message by stripping the tag wrappers, so "<img
            // src='P'/>" becomes "P", and is appended to the domain base URL.
            String stickerPath = mStreamItem.getMessage().replace("<img src='", "").replace("'/>", "");
            String stickerURL = VibeConstants.getDomainBaseURL(mContext) + stickerPath;
            Picasso.with(mContext)
                    .load(stickerURL)
                    .error(R.drawable.ic_sticker)
                    .into(ivBody);
        } else if (msgtype.equalsIgnoreCase("url") || msgtype.equalsIgnoreCase("video") || msgtype.equalsIgnoreCase("image")) {
			// Url, video and image posts share one preview block of text, title, description and a
			// 100x100 thumbnail.
			relurlpreview.setVisibility(View.VISIBLE);
            tvBody.setVisibility(View.VISIBLE);
            tvBody.setText(message);
            tv_url_title.setText(title);
            tv_url_description.setText(description);
			Picasso.with(mContext)
					.load(thumb_img)
					.error(R.drawable.ic_no_image)
					.centerInside()
					.resize(100, 100)
					.into(img_url_thumb_img);
        } else if (msgtype.equalsIgnoreCase("message")) {

            ivBody.setVisibility(View.GONE);
            tvBody.setVisibility(View.VISIBLE);
            // Plain messages use black text in the rounded font; a title is shown only for
            // announcements whose title is non-null.
            tvBody.setTextColor(Color.BLACK);
            tvBody.setText(mStreamItem.getMessage());
            tvBody.setTypeface(VibeFont.getVarelaRound(mContext));
            if (isAnnouncement  && mStreamItem.getTitle() != null) {
                tvTitle.setTextColor(Color.BLACK);
                tvTitle.setText(mStreamItem.getTitle());
                tvTitle.setVisibility(View.VISIBLE);

            } else {
                tvTitle.setVisibility(View.GONE);
            }

        }

		
		/*
		 * Feelings
		 */
		if(!icon_txt.isEmpty() && !icon_url.isEmpty()){
			// Reached only when both icon text and icon url are non-empty; either being null would
			// throw in the check above.
			tvUserFeeling.setVisibility(View.VISIBLE);

			tvUserFeeling.setText(" - is feeling ");

			// The icon url is HTML-encoded and placed in an img styled to fit within and center in
			// the WebView.
			String html = "<!DOCTYPE html><html><body>" +
					"<style>img{display: block; height:auto;width:auto; max-width:100%; max-height: 100%; margin-left: auto; margin-right: auto }</style>" +
					"<img src='" + TextUtils.htmlEncode(icon_url) + "'></img>" +
					"</body></html>";
			wvEmotions.loadData(html, "text/html", null);
			wvEmotions.setVisibility(View.VISIBLE);
			tvUserFeeling2.setVisibility(View.VISIBLE);
			tvUserFeeling2.setText(icon_txt);

		} else {
			tvUserFeeling2.setVisibility(View.GONE);
			tvUserFeeling.setVisibility(View.GONE);
			wvEmotions.setVisibility(View.GONE);
		}

		/*
		 * Likes and Comments
		 */
		String dspLike = "", dspComment = "", dspLikeLabel = "", dspCommentLabel = "";

		int dspLikeVisibility = View.GONE, dspCommentVisibility = View.GONE;

		// Each count drives visibility: zero likes or comments hides that label.
		dspLikeVisibility = (mStreamItem.getPostLikes().size() > 0) ? View.VISIBLE : View.GONE;
		dspCommentVisibility = (mStreamItem.getComments().size() > 0) ? View.VISIBLE : View.GONE;
		
		dspLike = (mStreamItem.getPostLikes().size() > 0) ? (mStreamItem.getPostLikes().size()+"") : "";
		dspComment = (mStreamItem.getComments().size() > 0) ? (mStreamItem.getComments().size()+"") : "";

		// Plural suffix for more than one: 1 like gives "1" plus the stars label, 3 give "3" plus
		// the label plus "s", and 0 gives a hidden label.
		dspLikeLabel = (mStreamItem.getPostLikes().size() > 1) ? "s": "";
		dspCommentLabel = (mStreamItem.getComments().size() > 1) ? "s": "";
		
		tvInfoLike.setText(dspLike+mContext.getString(R.string.label_stars) + dspLikeLabel);
		tvInfoComment.setText(dspComment+mContext.getString(R.string.label_comment) + dspCommentLabel);
		tvInfoLike.setTypeface(VibeFont.getBoldTypeFace(mContext));
		tvInfoComment.setTypeface(VibeFont.getBoldTypeFace(mContext));
		
		tvInfoLike.setVisibility(dspLikeVisibility);
		tvInfoComment.setVisibility(dspCommentVisibility);

		// Footer
		llBottomBand.setVisibility(View.VISIBLE);
		final LinearLayout btnStar = (LinearLayout) view.findViewById(R.id.btn_star);
		final ImageView btnStarImg = (ImageView) view.findViewById(R.id.img_star);
		final TextView btnStarlbl = (TextView) view.findViewById(R.id.tv_star);
		LinearLayout btnComment = (LinearLayout) view.findViewById(R.id.btn_comment);
		TextView btnCommentlbl = (TextView) view.findViewById(R.id.tv_comment);

		// Final copy so the star listener below can capture the current user id.
		final long mCurrUserId = userid;
		btnStarlbl.setTypeface(VibeFont.getBoldTypeFace(mContext));
		// The initial star icon and text reflect whether the current user already likes this post.
		if (mStreamItem.checkIfLiked(mCurrUserId)) {
			btnStarImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_selected));
			btnStarlbl.setText(mContext.getString(R.string.button_unstar));
		} else {
			btnStarImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_unselected));
			btnStarlbl.setText(mContext.getString(R.string.button_star));
		}
	
		btnStar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(btnStarImg != null){
					
					btnStarImg.setEnabled(false);
					
					// Drawable constant states are compared to read the current icon, which is
					// then flipped locally before the listener is notified, so the star changes at
					// once.
					if (btnStarImg.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.ic_star_selected).getConstantState()) {
						btnStarImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_unselected));
						btnStarlbl.setText(mContext.getString(R.string.button_star));
					}else {
						btnStarImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_selected));
						btnStarlbl.setText(mContext.getString(R.string.button_unstar));
					}
					
				}
				
				// likeID is -1 when the post holds no like from the current user, otherwise the id
				// of that like.
				Like like = mStreamItem.getLike(mCurrUserId);
				long likeID = like != null ? like.getId() : -1;
				
				mOptionListener.onStarClicked(mStreamItem.getId(), likeID, true);
				
				btnStar.setEnabled(true);
			}
		});
		
	
		btnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOptionListener.onCommentClicked(mStreamItem);
			}
		});
		
		btnCommentlbl.setTypeface(VibeFont.getBoldTypeFace(mContext));
		
	}

	/**
	 * Label taps open comments the same way as the footer comment button.
	 */
	private View.OnClickListener onCommentLabelClick = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {			
			mOptionListener.onCommentClicked(mStreamItem);
		}
	};

	private View.OnClickListener onLikeLabelClick = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {			
			// Passes the post's full list of likes to the listener.
			mOptionListener.onLikeLabelClicked(mStreamItem.getPostLikes());
		}
	};

}

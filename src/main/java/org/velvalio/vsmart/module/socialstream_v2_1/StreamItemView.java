/*
 * Renders one social-stream post as a row view and passes user actions to an
 * IStreamOptionsListener. The constructor inflates the row layout and stores the listener and the
 * announcement flag. setStreamItem then binds a StreamItem and the poster's online status,
 * rebuilding the popup menu and resetting and refilling the header, body, counters and footer on
 * every call, so one instance can be rebound to another item. Click handlers read mStreamItem at
 * click time, so they act on whichever item was bound last. The signed-in user's ID from
 * VibeVSmartProfile decides ownership for the menu and the liked state of the star button.
 */
package org.velvalio.vsmart.module.socialstream_v2_1;

import android.content.Context;
import android.graphics.Color;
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

    /**
     * Assigned only in setStreamItem and read by every handler and setup method, so both setup
     * methods must run after it is set, which setStreamItem guarantees.
     */
    private StreamItem mStreamItem;
    private Context mContext;
    private IStreamOptionsListener mOptionListener;
    private View view;
    /**
     * Fixed at construction; it turns the divider red and lets a message post show its title.
     */
    private boolean isAnnouncement = false;
    private QuickAction mMenu;
    /**
     * Only assigned here, so in practice the menu button's visibility depends only on the sticker
     * and owner checks in setupMenu.
     */
    private boolean isShowMenu = true;

    /**
     * Action IDs given to each ActionItem and matched in onMenuItemClick; they must stay distinct
     * so the switch can tell the three actions apart.
     */
    private final int MENU_EDIT=100;
    private final int MENU_ADD_TO_NOTE =101;
    private final int MENU_DELETE=102;

    public StreamItemView(Context context,IStreamOptionsListener cb,boolean showAnnouncemt) {
        super(context);
        mContext = context;
        // Passing this as the parent attaches the inflated row to this view and returns the
        // parent, so view and this reach the same widget tree in the lookups below.
        view= LayoutInflater.from(context)
                .inflate(R.layout.list_item_soc_strm, this);
        mOptionListener = cb;
        isAnnouncement = showAnnouncemt;
    }

    /**
     * A null userStat means the poster is shown as offline. mStreamItem is assigned first because
     * setupMenu and setupItemDetails both read it.
     */
    public void setStreamItem(StreamItem item, OnlineStatus userStat) {
        mStreamItem = item;
        View divider = view.findViewById(R.id.divider);
        if (isAnnouncement) {
            // The divider colour is set only in announcement mode; nothing here sets it back,
            // which holds because the flag cannot change after construction.
            divider.setBackgroundResource(R.color.cal4_red);
        }

        ImageView onlineStat =(ImageView)this.view.findViewById(R.id.tv_online_icon);
        TextView onlineStatLbl =(TextView)this.view.findViewById(R.id.tv_online_status);
        if (userStat != null) {
            onlineStat.setBackgroundResource(R.drawable.ic_online);
            // Produces the localized online label followed by " via " and the device model
            // reported in the status.
            onlineStatLbl.setText(mContext.getResources().getString(R.string.label_online) + " via " + userStat.getDeviceModel());
        } else {
            onlineStat.setBackgroundResource(R.drawable.ic_offline);
            onlineStatLbl.setText(mContext.getResources().getString(R.string.label_offline));
        }

        setupMenu();
        setupItemDetails();
    }

    /**
     * A new QuickAction is built on every bind, so items added for a previous post do not carry
     * over to this one.
     */
    private void setupMenu() {

        mMenu = new QuickAction(mContext, 1, R.layout.popup_note_menu, true);
        ActionItem editItem = new ActionItem(MENU_EDIT,mContext.getString(R.string.button_edit));
        ActionItem deleteItem = new ActionItem(MENU_DELETE,mContext.getString(R.string.button_delete));
        ActionItem shareItem = new ActionItem(MENU_ADD_TO_NOTE, mContext.getString(R.string.button_add_to_note));
        editItem.setSticky(false);
        deleteItem.setSticky(false);
        shareItem.setSticky(false);
        Button menuBtn = (Button)view.findViewById(R.id.btn_menu);

        // A post counts as a sticker when its raw message contains an img tag pointing under
        // /img/stickers.
        boolean isSticker = mStreamItem.getMessage().toString().contains("<img src='/img/stickers");
        // Ownership compares the profile's user ID, parsed as a long, with the poster's ID; a
        // non-numeric profile ID throws NumberFormatException out of setStreamItem.
        boolean isOwner = (Long.parseLong(new VibeVSmartProfile(mContext).getUserID())==mStreamItem.getUserId());
        // The button is hidden only for a sticker posted by someone else, the one case in which
        // the menu below would get no items.
        if ( isShowMenu && (!isSticker || isOwner)) {
            menuBtn.setVisibility(VISIBLE);
        } else  menuBtn.setVisibility(GONE);

        // Owner and sticker get Delete only; owner and other post get Edit, Delete and Add to
        // note; non-owner and other post get Add to note only.
        if (isOwner) {
            if (isSticker) {
                mMenu.addActionItem(deleteItem, R.layout.action_item_vertical_3);
            } else {
                mMenu.addActionItem(editItem, R.layout.action_item_vertical_3);
                mMenu.addActionItem(deleteItem, R.layout.action_item_vertical_3);
                mMenu.addActionItem(shareItem, R.layout.action_item_vertical_3);
            }
        } else {
            if (!isSticker)
                mMenu.addActionItem(shareItem, R.layout.action_item_vertical_3);
        }

        mMenu.setOnActionItemClickListener(onMenuItemClick );
        menuBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMenu.show(v);
            }
        });
    }

    /**
     * Resets every optional widget, then either shows the end-of-feed row or fills header, body,
     * counters and footer from mStreamItem, taking body data from the first UrlData entry or from
     * the socket item.
     */
    private void setupItemDetails() {
        // Parsed again here for the star state and like lookup; it throws the same way as in
        // setupMenu if the ID is not numeric.
        long mCurrUserId =Long.parseLong(new VibeVSmartProfile(mContext).getUserID());
        View divider = view.findViewById(R.id.divider);
        LinearLayout root = (LinearLayout)this.view.findViewById(R.id.root);
        LinearLayout headerParent = (LinearLayout)this.view.findViewById(R.id.header_parent);
        LinearLayout footerParent = (LinearLayout)this.view.findViewById(R.id.footer_parent);

        WebView webEmotion = (WebView)this.view.findViewById(R.id.web_emotion);
        TextView feelingWithLabel =(TextView)this.view.findViewById(R.id.tv_item_user_Feeling2);
        TextView feelingLabel =(TextView)this.view.findViewById(R.id.tv_item_user_Feeling);

        TextView msgTitle = (TextView) this.view.findViewById(R.id.tv_title);
        TextView msgBody = (TextView) this.view.findViewById(R.id.tv_body);
        ImageView bodyImgThumb = (ImageView) this.view.findViewById(R.id.img_body);
        TextView tvLikesLabel = (TextView) this.view.findViewById(R.id.tv_info_like);
        tvLikesLabel.setOnClickListener(onLikeLabelClick);
        TextView tvCommentsLabel = (TextView) this.view.findViewById(R.id.tv_info_comment);
        tvCommentsLabel.setOnClickListener(onCommentLabelClick);

        RelativeLayout relUrlPreview = (RelativeLayout) this.view.findViewById(R.id.relurlpreview);
        ImageView thumbImgUrl= (ImageView) this.view.findViewById(R.id.img_url_thumb_img);
        TextView tvUrlTitle = (TextView) this.view.findViewById(R.id.tv_url_title);
        TextView tvUrlDescription = (TextView) this.view.findViewById(R.id.tv_url_description);
        // Registered on every bind; the handler reads mStreamItem when clicked, so it opens the
        // preview of the current item.
        relUrlPreview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOptionListener.onURLPreview( mStreamItem);
            }
        });

        // Because a row may be rebound, all optional parts are hidden and cleared first; each
        // branch below then shows only what its message type needs.
        bodyImgThumb.setVisibility(GONE);
        tvLikesLabel.setVisibility(GONE);
        feelingWithLabel.setVisibility(GONE);
        feelingLabel.setVisibility(GONE);
        webEmotion.setVisibility(GONE);
        tvCommentsLabel.setVisibility(GONE);
        relUrlPreview.setVisibility(GONE);
        bodyImgThumb.setImageBitmap(null);
        thumbImgUrl.setImageBitmap(null);
        tvLikesLabel.setText("");
        tvCommentsLabel.setText("");
        msgBody.setText("");
        tvUrlTitle.setText("");
        tvUrlDescription.setText("");
        // An ID of -99 marks the end-of-feed row. The early return skips the body, counters and
        // footer setup, so star and comment listeners keep whatever a prior bind set, while their
        // containers stay hidden.
        if(mStreamItem.getId()==-99){
            //the last item...hides most unnecessary UI
            divider.setVisibility(GONE);
            root.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
            headerParent.setVisibility(GONE);
            footerParent.setVisibility(GONE);
            bodyImgThumb.setVisibility(GONE);
            tvLikesLabel.setVisibility(GONE);
            tvCommentsLabel.setVisibility(GONE);
            msgTitle.setVisibility(GONE);
            msgBody.setVisibility(VISIBLE);
            msgBody.setGravity(Gravity.CENTER);
            msgBody.setText(mContext.getString(R.string.msg_no_more_feeds));
            msgBody.setTypeface(VibeFont.getBoldTypeFace(mContext));
            return;
        } else {
            // Restores the divider, card background and header that an end-of-feed bind may have
            // hidden or replaced.
            divider.setVisibility(VISIBLE);
            root.setBackgroundResource(R.drawable.bg_white_with_shadow);
            headerParent.setVisibility(VISIBLE);
            //==========HEADER SETUP
            ImageView avatarImg = (ImageView) this.view.findViewById(R.id.img_avatar);
            TextView name = (TextView) this.view.findViewById(R.id.tv_name);
            TextView dateActivity = (TextView) this.view.findViewById(R.id.tv_date);
            // The avatar is cropped to a circle and resized to 100 by 100 pixels; if loading
            // fails, the default profile picture is shown.
            Picasso.with(mContext).load(mStreamItem.getAvatar()).transform(new CircleTransform()).error(R.drawable.profile_pic).centerInside().resize(100, 100).into(avatarImg);
            name.setTypeface(VibeFont.getBoldTypeFace(mContext));
            name.setText(mStreamItem.getFirstName().trim() + " " + mStreamItem.getLastName().trim());

            // Strips any " togo" text before parsing so that only the timestamp remains.
            String dateCreated = mStreamItem.getDateCreated().replace(" togo", "");

            dateActivity.setTypeface(VibeFont.getBoldTypeFace(mContext));
            try {
                // A value containing T is read as an ISO-style UTC timestamp with milliseconds and
                // a literal Z; any other value is first converted by VibeTimeAgo from a yyyy-MM-dd
                // HH:mm:ss string and then parsed with DateHelper's 24-hour format.
                if(dateCreated.contains("T")){
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    Date priorDate = dateFormat.parse(dateCreated);
                    String withSuffix = VibeTimeAgo.getTimeAgo(priorDate, mContext);
                    dateActivity.setText(withSuffix);
                }else{

                    String sd = VibeTimeAgo.getConvertedTimeByTimezone(dateCreated, "yyyy-MM-dd HH:mm:ss");
                    Date date2 = DateHelper.dF_default_TIME_24hr.parse(sd) ;


                    String diff = VibeTimeAgo.getTimeAgo(date2, mContext);
                    dateActivity.setText(diff);
                    Log.d("TEST","date2A try");
                    Log.d("TEST","date2A: "+date2);
                }
            } catch (Exception e) {
                e.printStackTrace();
                dateActivity.setText("");

            }

        }

        //============BODY CONTENTS SETUP
        String msgType ,message ,thumbImg,title,description;
        String emoticonId;
        String emoticonIcon;
        String emoticonText;
        // Body data comes from the first UrlData entry; any exception here, for example from an
        // empty or missing list, switches to the same fields read from the socket item.
        try {
            UrlData urldata = mStreamItem.getUrlData().get(0);
            msgType = urldata.getMessageType();
            message = urldata.getText();
            thumbImg= urldata.getThumbImg();
            title = urldata.getTitle();
            description = urldata.getDescription();

            emoticonId = String.valueOf(mStreamItem.getEmoticonId());
            emoticonIcon = mStreamItem.getIconUrl();
            emoticonText = mStreamItem.getIconText();
        } catch (Exception e) {
            StreamSocket streamSocket = mStreamItem.getVsmartSocketItem();
            msgType = streamSocket.getMsgType();
            message = streamSocket.getMessage();
            thumbImg= streamSocket.getThumbImg();
            title = streamSocket.getTitle();
            description = streamSocket.getDescription();

            emoticonId = String.valueOf(streamSocket.getEmoticonId());
            emoticonIcon = streamSocket.getIconUrl();
            emoticonText = streamSocket.getIconText();
        }

        // Reset the centring that an earlier end-of-feed bind may have applied.
        msgBody.setGravity(Gravity.LEFT);
        // Made visible here, but their final visibility is set from the counts further down.
        tvLikesLabel.setVisibility(VISIBLE);
        tvCommentsLabel.setVisibility(VISIBLE);

        // Only the stickers, url/video/image and message types fill the body; any other type keeps
        // the cleared state from the reset above.
        if (msgType.equalsIgnoreCase("sticker")) {
            msgBody.setVisibility(GONE);
            bodyImgThumb.setVisibility(VISIBLE);
            // The image URL comes from stripping the tag text: a message like <img
            // src='/img/stickers/x.png'/> becomes /img/stickers/x.png, which is then prefixed with
            // the domain base URL.
            String imgUrl = mStreamItem.getMessage().replace("<img src='", "");
            imgUrl = imgUrl.replace("\'/>", "");
            imgUrl = VibeConstants.getDomainBaseURL(mContext)+imgUrl;
            Picasso.with(mContext).load(imgUrl).error(R.drawable.ic_sticker).into(bodyImgThumb);

        } else if (msgType.equalsIgnoreCase("url") || msgType.equalsIgnoreCase("video") || msgType.equalsIgnoreCase("image")) {
            // Link, video and image posts all use the same preview panel: caption text, title,
            // description and a 100 by 100 thumbnail with a fallback image.
            relUrlPreview.setVisibility(VISIBLE);
            msgBody.setVisibility(VISIBLE);
            msgBody.setText(message);
            tvUrlTitle.setText(title);
            tvUrlDescription.setText(description);
            Picasso.with(mContext)
                    .load(thumbImg)
                    .error(R.drawable.ic_no_image)
                    .centerInside().resize(100, 100)
                    .into(thumbImgUrl);
        } else if (msgType.equalsIgnoreCase("message")) {
            bodyImgThumb.setVisibility(GONE);
            msgBody.setVisibility(VISIBLE);
            msgBody.setTextColor(Color.BLACK);
            // This branch shows the item's own message and not the message local read above.
            msgBody.setText(mStreamItem.getMessage());
            msgBody.setTypeface(VibeFont.getVarelaRound(mContext));

            // A title appears only for announcements that have one; otherwise it is hidden, so a
            // rebound row never keeps an old title.
            if (isAnnouncement && mStreamItem.getTitle()!=null) {
                msgTitle.setTextColor(Color.BLACK);
                msgTitle.setText(mStreamItem.getTitle());
                msgTitle.setVisibility(VISIBLE);
            } else {
                msgTitle.setVisibility(GONE);
            }

            // The feeling line appears only when there is emoticon text; the icon is shown through
            // a small HTML page that centres the image and fits it within the WebView.
            if(emoticonText.length()>0){
                feelingLabel.setVisibility(VISIBLE);
                feelingLabel.setText(" - is feeling ");

                String data = "<!DOCTYPE html>" +
                        "<html><body><style>" +
                        "img{display: block; height:auto;width:auto; max-width:100%; max-height: 100%; " +
                        "margin-left: auto; " +
                        "margin-right: auto }</style>" +
                        "<img src='"+emoticonIcon+"'></img></body></html>";


                webEmotion.loadData(data, "text/html", null);
                webEmotion.setVisibility(VISIBLE);
                feelingWithLabel.setVisibility(VISIBLE);
                feelingWithLabel.setText(emoticonText);
            }
        }
        // Counts drive both text and visibility: 0 likes gives an empty count and a hidden label,
        // 1 gives "1" plus the stars label, and 3 gives "3" plus the label plus "s".
        int iLikeVis = GONE;
        int iCommentsVis = GONE;
        String strLikes="";
        String strComments="";
        String strPluralCheckLikes="",strPluralCheckComments="";
        if (mStreamItem.getPostLikes().size()>0) {
            iLikeVis = VISIBLE;
            strLikes +=mStreamItem.getPostLikes().size();
        }
        if (mStreamItem.getComments().size()>0) {
            iCommentsVis = VISIBLE;
            strComments +=mStreamItem.getComments().size();
        }
        if (mStreamItem.getPostLikes().size()>1) {
            strPluralCheckLikes="s";
        }
        if (mStreamItem.getComments().size()>1) {
            strPluralCheckComments ="s";
        }
        tvLikesLabel.setText(strLikes+mContext.getString(R.string.label_stars)+strPluralCheckLikes);
        tvCommentsLabel.setText(strComments+mContext.getString(R.string.label_comment)+strPluralCheckComments);
        tvLikesLabel.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvCommentsLabel.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvLikesLabel.setVisibility(iLikeVis);
        tvCommentsLabel.setVisibility(iCommentsVis);

        //FOOTER SETUP
        footerParent.setVisibility(VISIBLE);
        // STAR BUTTON
        LinearLayout btnStar = (LinearLayout) this.view.findViewById(R.id.btn_star);
        ImageView btnStarImg = (ImageView) this.view.findViewById(R.id.img_star);
        TextView btnStarlbl = (TextView) this.view.findViewById(R.id.tv_star);
        btnStarlbl.setTypeface(VibeFont.getBoldTypeFace(mContext));
        // The initial star state comes from whether the current user appears in the post's likes.
        if (mStreamItem.checkIfLiked(mCurrUserId)) {
            btnStarImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_selected));
            btnStarlbl.setText(mContext.getString(R.string.button_unstar));
        } else {
            btnStarImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_unselected));
            btnStarlbl.setText(mContext.getString(R.string.button_star));
        }

        // The star icon and label are toggled at once, before the listener handles the request, so
        // the row reacts without waiting for the result.
        btnStar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btnStarImg != null) {
                    btnStarImg.setEnabled(false);
                    // The current state is read back from the drawable by comparing constant
                    // states with the selected star, not from the item's like list.
                    if (btnStarImg.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.ic_star_selected).getConstantState()) {
                        btnStarImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_unselected));
                        btnStarlbl.setText(mContext.getString(R.string.button_star));
                    } else {
                        btnStarImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_selected));
                        btnStarlbl.setText(mContext.getString(R.string.button_unstar));
                    }
                }
                // A likeId of -1 tells the listener that the current user has no existing like on
                // this post.
                Like like =mStreamItem.getLike(mCurrUserId);
                long likeId =-1;
                if (like!=null){
                    likeId =like.getId();
                }
                mOptionListener.onStarClicked(mStreamItem.getId(), likeId,true);

                btnStar.setEnabled(true);
            }
        });
        // Opens comments for the bound item, just like the comment-count label.
        LinearLayout btnComment = (LinearLayout) this.view.findViewById(R.id.btn_comment);
        btnComment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOptionListener.onCommentClicked(mStreamItem);
            }
        });
        ((TextView) this.view.findViewById(R.id.tv_comment)).setTypeface(VibeFont.getBoldTypeFace(mContext));

    }

    /**
     * Maps the action ID given to each ActionItem to the matching listener call; an unknown ID
     * does nothing.
     */
    private QuickAction.OnActionItemClickListener onMenuItemClick = new QuickAction.OnActionItemClickListener() {
        @Override
        public void onItemClick(QuickAction quickAction, int pos, int i) {
            switch (i) {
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

    /**
     * Created with the view and attached on each bind; it reports the item that is bound at the
     * time of the click.
     */
    private OnClickListener onCommentLabelClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mOptionListener.onCommentClicked(mStreamItem);
        }
    };
    /**
     * Hands the bound item's like list to the listener when the star-count label is tapped.
     */
    private OnClickListener onLikeLabelClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mOptionListener.onLikeLabelClicked(mStreamItem.getPostLikes());
        }
    };
}

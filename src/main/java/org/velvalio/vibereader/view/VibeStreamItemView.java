/*
 * Renders one stream post into the inflated list_item_soc_strm layout and routes user actions on
 * it to callers. setupStreamItemData binds a post. It resets the variable views, then shows either
 * a transparent end-of-feed row for id -99, or the poster header, content chosen by message type,
 * like and comment counts and the star button. Taps on the labels, star, comment and preview go to
 * IStreamOptionsListener or the browser. Quick-action menu choices return through the onItemMenu
 * callbacks. The star button disables itself on each tap and stays disabled until enableBtn is
 * called.
 */
package org.velvalio.vibereader.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.data.VibeVSmartProfile;
import org.velvalio.vibereader.handlers.VSmartStreamQuickActionHandler;
import org.velvalio.vibereader.model.VSmartEmotions;
import org.velvalio.vibereader.model.VSmartOnlineStatus;
import org.velvalio.vibereader.model.VSmartStreamItem;
import org.velvalio.vibereader.model.VSmartStreamSocketItem;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.model.VibeLruCache;
import org.velvalio.vsmart.module.socialstream_v2_5.EmoticonHelper;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.util.VibeTimeAgo;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.schoolstream.IStreamItemViewListener;

import symevia.helper.datehelper.DateHelper;

/**
 * Implementing the quick-action click listener lets the handler built in setupStreamItemData
 * report edit, delete and add-to-note choices back to this view.
 */
public class VibeStreamItemView extends LinearLayout implements VSmartStreamQuickActionHandler.VSmartSocStreamQuickActionClickListener {
    private final static String TAG = "VibeStreamItemView";

    private View view;
    /**
     * Signed-in profile's user id, parsed once per view and compared with the post's user id to
     * decide ownership.
     */
    private long mCurrUserId;
    /**
     * Rebuilt on every bind so its ownership and sticker flags match the current post.
     */
    private VSmartStreamQuickActionHandler mQHandler;
    private IStreamOptionsListener  mOptionListener;
    /**
     * Last bound post; the like and comment label listeners read it, so they act on whatever
     * setupStreamItemData bound most recently.
     */
    private VSmartStreamItem        mStreamItem;
    private boolean                 isSchoolAnnouncement = false;

    private EmoticonHelper mEmotionHelper;
    private VibeLruCache mLruCache, mLruCacheSticker;
    private Context mContext;
    private ArrayList<VSmartEmotions> mEmotions = new ArrayList<>();
    /**
     * Divider's original background from the layout. It is kept so a bind with showDivider true
     * can restore it after an earlier bind replaced it with a colour.
     */
    private Drawable mDividerBackground;

    private IStreamItemViewListener mStreamItemViewListener;
    /**
     * Sent to IStreamItemViewListener.setSelectedItem when the star is tapped; 0 unless given to
     * the constructor or setSelectedItemId.
     */
    private int selectedItemId = 0;

    /**
     * Must be non-null before any click, because every call site invokes it without a null check.
     */
    public interface IStreamOptionsListener {
        void onItemEditClicked(VSmartStreamItem ssi);
        void onItemDeleteClicked(VSmartStreamItem ssi);
        void onItemAddToNoteClicked(VSmartStreamItem ssi);
        void onStarClicked(boolean isLiked, VSmartStreamItem ssi, VSmartStreamItem.Like like);
        void onCommentClicked(VSmartStreamItem ssi);
        void onLikeLabelClicked(ArrayList<VSmartStreamItem.Like> mPostLikes);
    }

    /**
     * Full constructor. The other one leaves mStreamItemViewListener null, and the star click
     * checks for that.
     */
    public VibeStreamItemView(Context context, IStreamOptionsListener optionsListener, IStreamItemViewListener streamItemViewListener, int selectedItemId,  boolean isSchoolAnnouncement)
    {
        super(context);
        mContext = context;

        view = LayoutInflater.from(mContext).inflate(R.layout.list_item_soc_strm, this);
        mEmotionHelper = new EmoticonHelper(context);

        mLruCache = new VibeLruCache(mContext, R.drawable.profile_pic);
        mLruCacheSticker = new VibeLruCache(mContext, R.drawable.ic_sticker);
        mDividerBackground = view.findViewById(R.id.divider).getBackground();
        // The profile's user id must be a numeric string, otherwise Long.parseLong throws
        // NumberFormatException and construction fails.
        mCurrUserId = Long.parseLong(new VibeVSmartProfile(mContext).getUserID());

        mOptionListener = optionsListener;
        mStreamItemViewListener = streamItemViewListener;
        this.selectedItemId = selectedItemId;
        this.isSchoolAnnouncement = isSchoolAnnouncement;
    }

    /**
     * Same setup as the full constructor but without an IStreamItemViewListener; selectedItemId
     * stays 0.
     */
    public VibeStreamItemView(Context context, IStreamOptionsListener optionsListener, boolean isSchoolAnnouncement)
    {
        super(context);
        mContext = context;

        view = LayoutInflater.from(mContext).inflate(R.layout.list_item_soc_strm, this);
        mEmotionHelper = new EmoticonHelper(context);

        mLruCache = new VibeLruCache(mContext, R.drawable.profile_pic);
        mLruCacheSticker = new VibeLruCache(mContext, R.drawable.ic_sticker);
        mDividerBackground = view.findViewById(R.id.divider).getBackground();
        mCurrUserId = Long.parseLong(new VibeVSmartProfile(mContext).getUserID());

        mOptionListener = optionsListener;
        this.isSchoolAnnouncement = isSchoolAnnouncement;
    }

    public void setupStreamItemData(final VSmartStreamItem item, boolean showDivider, boolean showMenu, ArrayList<VSmartEmotions> emotions, ArrayList<VSmartOnlineStatus> mOnlineStatus) throws ParseException {
        // A null emotion list counts as empty. The helper's patterns are cleared first so patterns
        // from a previously bound post don't pile up.
        mEmotions = (emotions != null) ? emotions : new ArrayList<VSmartEmotions>();
        mEmotionHelper.clearPattern();
        for (VSmartEmotions emotion : mEmotions)
            mEmotionHelper.addPattern(emotion.getChars(), emotion.getFilePath());

        Button btnMenu = (Button) view.findViewById(R.id.btn_menu);
        // Sticker posts are recognised by an img tag pointing into the stickers folder. This flag
        // and ownership drive the menu button and the quick action handler.
        boolean isStickerMsg = item.getMessage().toString().contains("<img src='/img/stickers");
        // True only when the signed-in user wrote the post.
        boolean hasMenu = (mCurrUserId == item.getUserId()) ? true : false;
        mStreamItem = item;
        mQHandler = new VSmartStreamQuickActionHandler(mContext, this, hasMenu, isStickerMsg);
        View divider = view.findViewById(R.id.divider);

        // With showDivider false the divider is recoloured with cal4_red rather than hidden; with
        // true the stored original background comes back.
        if(!showDivider)
            divider.setBackgroundResource(R.color.cal4_red);
        else
            divider.setBackgroundDrawable(mDividerBackground);

        LinearLayout root = (LinearLayout) view.findViewById(R.id.root);

        LinearLayout headerParent = (LinearLayout) view.findViewById(R.id.header_parent);
        LinearLayout footerParent = (LinearLayout) view.findViewById(R.id.footer_parent);
        WebView webEmotion = (WebView) view.findViewById(R.id.web_emotion);
        TextView tvFeeling2 = (TextView) view.findViewById(R.id.tv_item_user_Feeling2);
        TextView tvFeeling = (TextView) view.findViewById(R.id.tv_item_user_Feeling);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvBody = (TextView) view.findViewById(R.id.tv_body);
        ImageView imgBody  = (ImageView) view.findViewById(R.id.img_body);

        // online status of the poster
        ImageView tvOnlineIcon  = (ImageView) view.findViewById(R.id.tv_online_icon);
        TextView tvOnlineStatus  = (TextView) view.findViewById(R.id.tv_online_status);
        // Lookup by the poster's id. No match or a null list shows the offline icon and label.
        VSmartOnlineStatus status = getOnlineStatus(mOnlineStatus, item.getUserId());
        if(status!=null) {
            tvOnlineIcon.setBackgroundResource(R.drawable.ic_online);
            // The online label ends with " via " and the device model from the matching status
            // entry.
            tvOnlineStatus.setText(mContext.getResources().getString(R.string.label_online)+" via "+status.getDeviceModel());
        }else{
            tvOnlineIcon.setBackgroundResource(R.drawable.ic_offline);
            tvOnlineStatus.setText(mContext.getResources().getString(R.string.label_offline));
        }

        TextView tvInfoLike = (TextView) view.findViewById(R.id.tv_info_like);
        // Both label listeners read mStreamItem, not the item captured here.
        tvInfoLike.setOnClickListener(onLblLikeClicked);

        TextView tvInfoComment = (TextView) view.findViewById(R.id.tv_info_comment);
        tvInfoComment.setOnClickListener(onLblCommentClicked);

        RelativeLayout relUrlPreview = (RelativeLayout) view.findViewById(R.id.relurlpreview);
        ImageView imgUrlThumb  = (ImageView) view.findViewById(R.id.img_url_thumb_img);
        TextView  tvUrlTitle    =(TextView) view.findViewById(R.id.tv_url_title);
        TextView tvUrlDescription    =(TextView) view.findViewById(R.id.tv_url_description);

        // Captures this bind's item, so the preview opens the URL of the post being shown.
        relUrlPreview.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
               urlPreviewClick(item);
            }
        });

        // Hides and clears the optional views first, so a second bind on the same instance never
        // shows the previous post's image, preview, title or counts.
        imgBody.setVisibility(View.GONE);
        tvInfoLike.setVisibility(View.GONE);
        tvFeeling2.setVisibility(View.GONE);
        tvFeeling.setVisibility(View.GONE);
        webEmotion.setVisibility(View.GONE);
        tvInfoComment.setVisibility(View.GONE);
        relUrlPreview.setVisibility(View.GONE);
        tvTitle.setVisibility(View.GONE);

        imgBody.setImageBitmap(null);
        imgUrlThumb.setImageBitmap(null);
        tvInfoLike.setText("");
        tvInfoComment.setText("");
        tvBody.setText("");
        tvUrlTitle.setText("");
        tvUrlDescription.setText("");

        // Id -99 marks the end-of-feed row. It has no header, footer or divider, only the centred
        // bold msg_no_more_feeds text on a transparent background.
        if(item.getId() == -99) {

            divider.setVisibility(View.GONE);
            root.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
            headerParent.setVisibility(View.GONE);
            footerParent.setVisibility(View.GONE);
            imgBody.setVisibility(View.GONE);
            tvInfoLike.setVisibility(View.GONE);
            tvInfoComment.setVisibility(View.GONE);
            tvTitle.setVisibility(View.GONE);

            tvBody.setVisibility(View.VISIBLE);
            tvBody.setGravity(Gravity.CENTER);
            tvBody.setText(mContext.getString(R.string.msg_no_more_feeds));
            tvBody.setTypeface(VibeFont.getBoldTypeFace(mContext));
        } else {
            divider.setVisibility(View.VISIBLE);
            root.setBackgroundResource(R.drawable.bg_white_with_shadow);
            headerParent.setVisibility(View.VISIBLE);
            ImageView imgAvatar   = (ImageView) view.findViewById(R.id.img_avatar);
            TextView tvName     = (TextView) view.findViewById(R.id.tv_name);
            TextView tvDate   = (TextView) view.findViewById(R.id.tv_date);

            // The avatar loads asynchronously, rounded and resized to 100x100; a failed load shows
            // profile_pic.
            Picasso.with(mContext).load(item.getAvatar())
                    .transform(new VibeGUIUtility.RoundedTransformation(mContext, 80, 15, R.color.grey_dark))
                    .error(R.drawable.profile_pic)
                    .centerInside()
                    .resize(100, 100)
                    .into(imgAvatar);

            tvName.setTypeface(VibeFont.getBoldTypeFace(mContext));
            tvName.setText(item.getFirstName().trim()+" "+item.getLastName().trim());

            // " togo" is stripped first. The rest must parse with one of the two formats below, or
            // the ParseException leaves setupStreamItemData before the menu and content are bound.
            String createdDate = item.getDateCreated().replace(" togo","");
            tvDate.setTypeface(VibeFont.getBoldTypeFace(mContext));

            // A "T" selects the UTC pattern with milliseconds and a literal Z. Any other string is
            // first converted by VibeTimeAgo's timezone conversion, then parsed with DateHelper's
            // 24-hour format.
            if(createdDate.contains("T")){
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
                tvDate.setText(VibeTimeAgo.getTimeAgo(sdf.parse(createdDate), mContext));
            }else {
                String convertedDate = VibeTimeAgo.getConvertedTimeByTimezone(createdDate, "yyyy-MM-dd HH:mm:ss");
                tvDate.setText(VibeTimeAgo.getTimeAgo(DateHelper.dF_default_TIME_24hr.parse(convertedDate), mContext));
            }
        }


        // The menu is hidden when showMenu is false. When it is true, the menu is hidden only for
        // stickers posted by someone else: the current user's own sticker keeps it, and another
        // user's sticker loses it.
        if(showMenu) {
            if(isStickerMsg && !hasMenu)
                btnMenu.setVisibility(View.GONE);
            else
                btnMenu.setVisibility(View.VISIBLE);
        } else {
            btnMenu.setVisibility(View.GONE);
        }

        // The listener is attached even when the button is hidden, so it is ready if a later bind
        // shows it.
        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuClick(item, v);
            }
        });

        // The -99 placeholder shows only the text set above.
        if(item.getId() == -99)
            return;

        //content
        String messageType = "",message="",thumbImg="",title="",description="";

        // Source priority: URL data, then the socket item, then the plain message. If reading
        // throws, the catch leaves every field "", and
        // no content branch below matches.
        try{
            // getUrlData must return a non-null list, and only its first entry is read.
            if(!item.getUrlData().isEmpty()){
                VSmartStreamItem.UrlData urlData = item.getUrlData().get(0);
                messageType = urlData.getMessageType();
                message = urlData.getText();
                thumbImg = urlData.getThumbImg();
                title = urlData.getTitle();
                description = urlData.getDescription();

                int newEmotionId = item.getEmoticonId();
                String newIconUrl = item.getIconUrl();
                String newIconText =  item.getIconText();

            } else if(item != null && item.getVsmartSocketItem()!= null) {
                VSmartStreamSocketItem socketItem = item.getVsmartSocketItem();
                messageType = socketItem.getMsgType();
                message = socketItem.getMessage();
                thumbImg = socketItem.getThumbImg();
                title = socketItem.getTitle();
                description = socketItem.getDescription();

                int newEmotionId = socketItem.getEmoticonId();
                String newIconUrl = socketItem.getIconUrl();
                String newIconText = socketItem.getIconText();

            } else {
                messageType = "message";
                message =  item.getMessage();

                int newEmotionId = item.getEmoticonId();
                String newIconUrl = item.getIconUrl();
                String newIconText =  item.getIconText();

            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
        // Left gravity undoes the centring the -99 branch applies, in case this view showed that
        // row before.
        tvBody.setGravity(Gravity.LEFT);
        tvInfoLike.setVisibility(View.VISIBLE);
        tvInfoComment.setVisibility(View.VISIBLE);

        // Types are compared case-insensitively. A type matching no branch, including "" after an
        // exception above, leaves the body with the empty text set during the reset.
        if(messageType.equalsIgnoreCase("sticker")) {

            tvBody.setVisibility(View.GONE);
            imgBody.setVisibility(View.VISIBLE);

            // Uses the raw post message, not the derived one. For example, <img
            // src='/img/stickers/a.png'/> becomes /img/stickers/a.png, which is appended to the
            // domain base URL.
            String stickerFileLink = item.getMessage().replace("<img src='", "").replace("'/>", "");
            String stickerUrl = VibeConstants.getDomainBaseURL(mContext)+stickerFileLink;

            Picasso.with(mContext).load(stickerUrl).error(R.drawable.ic_sticker).into(imgBody);

        } else if (messageType.equalsIgnoreCase("url") || messageType.equalsIgnoreCase("video")|| messageType.equalsIgnoreCase("image")){

            // URL, video and image posts share one layout: body text plus a preview box with
            // title, description and thumbnail.
            relUrlPreview.setVisibility(View.VISIBLE);
            tvBody.setVisibility(View.VISIBLE);
            tvBody.setText(message);

            //urlPreview
            tvUrlTitle.setText(title);
            tvUrlDescription.setText(description);

            // Wrapped so an exception while starting the thumbnail load is only logged, and the
            // counts and footer still bind.
            try{
                Picasso.with(mContext).load(thumbImg)
                        .error(R.drawable.ic_no_image)
                        .centerInside()
                        .resize(100, 100)
                        .into(imgUrlThumb);

            }catch (Exception ex){
                ex.printStackTrace();
            }
        } else if (messageType.equalsIgnoreCase("message")) {

            imgBody.setVisibility(View.GONE);
            tvBody.setVisibility(View.VISIBLE);

            tvBody.setTextColor(Color.BLACK);

            // Shows item.getMessage() rather than the derived message variable.
            tvBody.setText(item.getMessage());
            tvBody.setTypeface(VibeFont.getVarelaRound(mContext));

            // A title appears only for school announcements that carry one; otherwise it stays
            // hidden.
            if(isSchoolAnnouncement && item.getTitle()!= null) {
                tvTitle.setTextColor(Color.BLACK);
                tvTitle.setText(item.getTitle());
                tvTitle.setVisibility(View.VISIBLE);
            } else {
                tvTitle.setVisibility(View.GONE);
            }

        }


        //like information
        int likeInfoVisibility = View.GONE;
        // Counts become visible only above zero. At zero the label stays hidden and its text has
        // no number.
        int cmtInfoVisibility = View.GONE;

        String like_count = "";
        String cmt_count = "";
        if(item.getPostLikes().size() > 0 ){
            likeInfoVisibility = View.VISIBLE;
            like_count = ""+item.getPostLikes().size();
        }
        if(item.getComments().size() > 0){
            cmtInfoVisibility = View.VISIBLE;
            cmt_count = ""+item.getComments().size();
        }

        String starPlural = "", commentPlural = "";
        // The plural suffix applies above one: 3 likes give "3" + label_stars + "s", while 1 like
        // gives "1" + label_stars.
        if(item.getPostLikes().size() > 1)
            starPlural = "s";
        if(item.getComments().size() > 1)
            commentPlural = "s";

        tvInfoLike.setText(like_count + mContext.getString(R.string.label_stars) + starPlural);
        tvInfoComment.setText(cmt_count + mContext.getString(R.string.label_comment) + commentPlural);

        tvInfoLike.setTypeface(VibeFont.getBoldTypeFace(mContext));
        tvInfoComment.setTypeface(VibeFont.getBoldTypeFace(mContext));

        tvInfoLike.setVisibility(likeInfoVisibility);
        tvInfoComment.setVisibility(cmtInfoVisibility);

        // footer actions
        footerParent.setVisibility(View.VISIBLE);
        final LinearLayout btnStar = (LinearLayout) view.findViewById(R.id.btn_star);
        // Re-enables the button in case a tap during an earlier bind left it disabled.
        btnStar.setEnabled(true);
        final ImageView btnStarImg = (ImageView) view.findViewById(R.id.img_star);
        final TextView btnStarLabel = (TextView) view.findViewById(R.id.tv_star);

        btnStarLabel.setTypeface(VibeFont.getBoldTypeFace(mContext));

        // The initial icon and label come from whether the current user appears in the post's
        // likes.
        if(isItemLiked(item)) {
            btnStarImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_selected));
            btnStarLabel.setText(mContext.getString(R.string.button_unstar));
        } else {
            btnStarImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_unselected));
            btnStarLabel.setText(mContext.getString(R.string.button_star));
        }

        btnStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(btnStarImg !=null){
                    if(mStreamItemViewListener != null)
                        mStreamItemViewListener.setSelectedItem(selectedItemId);

                        // Further taps do nothing until enableBtn is called.
                        btnStar.setEnabled(false);
                        // Toggles by comparing the shown drawable's constant state with a freshly
                        // loaded ic_star_selected, so the icon and label flip at once, before the
                        // listener responds.
                        if(btnStarImg.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.ic_star_selected).getConstantState()) {
                            btnStarImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_unselected));
                            btnStarLabel.setText(mContext.getString(R.string.button_star));
                        } else {
                            btnStarImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_selected));
                            btnStarLabel.setText(mContext.getString(R.string.button_unstar));
                        }
                }

                // This click doesn't change the item's like list, so isItemLiked reports the state
                // before the tap: true means the user is un-starring. getLikeItem supplies that
                // user's Like, or an empty Like when none exists.
                mOptionListener.onStarClicked(isItemLiked(item), item, getLikeItem(item));
            }
        });

        LinearLayout btnComment = (LinearLayout) view.findViewById(R.id.btn_comment);
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentClick(item,v);
            }
        });

        TextView tvComment = (TextView) view.findViewById(R.id.tv_comment);
        tvComment.setTypeface(VibeFont.getBoldTypeFace(mContext));
    }

    private View.OnClickListener onLblLikeClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mOptionListener.onLikeLabelClicked(mStreamItem.getPostLikes());
        }
    };

    private View.OnClickListener onLblCommentClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mOptionListener.onCommentClicked(mStreamItem);
        }
    };

    /**
     * Linear search of the like list for the profile's user id, which is re-read and re-parsed on
     * each iteration; an empty list gives false.
     */
    private boolean isItemLiked(VSmartStreamItem item) {
        boolean isLiked = false;
        for(int i=0; i<item.getPostLikes().size(); i++) {
            if(item.getPostLikes().get(i).getUserId() == Long.parseLong(new VibeVSmartProfile(mContext).getUserID()))
                return true;
        }
        return isLiked;
    }

    /**
     * Returns the current user's Like from the post, or a new empty Like when that user hasn't
     * starred it.
     */
    private VSmartStreamItem.Like getLikeItem(VSmartStreamItem item) {
        for(int i=0; i<item.getPostLikes().size(); i++) {
            if(item.getPostLikes().get(i).getUserId() == Long.parseLong(new VibeVSmartProfile(mContext).getUserID()))
                return item.getPostLikes().get(i);
        }

        return  new VSmartStreamItem.Like();
    }

    /**
     * Prefers the first URL data entry's url. Any exception there, such as an empty list, falls
     * back to the socket item's url. The result opens through an ACTION_VIEW intent on the view's
     * context.
     */
    private void urlPreviewClick( VSmartStreamItem item) {
        String url = "";
        try{
            url = item.getUrlData().get(0).getUrl();
        }catch (Exception ex){
            url = item.getVsmartSocketItem().getUrl();
        }

        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mContext.startActivity(browserIntent);
    }

    /**
     * Case-insensitive lookup by icon text in the emotions from the last bind; returns that
     * emotion's chars, or "" when none matches.
     */
    private String getEmotionChar(String value) {
        for(VSmartEmotions emotion : mEmotions) {
            if(emotion.getIcon_text().equalsIgnoreCase(value)) {
                return emotion.getChars();
            }
        }
        return "";
    }

    @Override
    public void onItemMenuEditClicked(VSmartStreamItem ssi) {
        mOptionListener.onItemEditClicked(ssi);
    }

    @Override
    public void onItemMenuDeleteClicked(VSmartStreamItem ssi) {
        mOptionListener.onItemDeleteClicked(ssi);
    }

    @Override
    public void onItemMenuAddToNoteClicked(VSmartStreamItem ssi) {
        mOptionListener.onItemAddToNoteClicked(ssi);
    }

    /**
     * Hands the handler the item before showing its menu anchored at the tapped view, so the menu
     * acts on this post.
     */
    private void menuClick(VSmartStreamItem item, View v) {
        mQHandler.setSocStreamItem(item);
        mQHandler.mMenuQuickAction.show(v);
    }

    private void commentClick(VSmartStreamItem item, View v) {
        mOptionListener.onCommentClicked(item);
    }

    /**
     * Returns the first entry whose uid equals the poster's id, or null for no match or a null
     * list; each comparison is logged.
     */
    private VSmartOnlineStatus getOnlineStatus(ArrayList<VSmartOnlineStatus> data, long uid){
        if(data!= null) {
            for (VSmartOnlineStatus item : data) {
                Log.d("TEST3", "--- uid|statUID: " + uid + "|" + item.getUid());
                if(item.getUid() == uid){
                    return item;
                }
            }
        }

        return null;
    }

    /**
     * Counterpart to the disabling done in the star click; it is the only way to re-enable the
     * star button before the next bind.
     */
    public void enableBtn(){
        LinearLayout btnStar = (LinearLayout) view.findViewById(R.id.btn_star);
        btnStar.setEnabled(true);
    }

    public int getSelectedItemId() {
        return selectedItemId;
    }

    public void setSelectedItemId(int selectedItemId) {
        this.selectedItemId = selectedItemId;
    }
}

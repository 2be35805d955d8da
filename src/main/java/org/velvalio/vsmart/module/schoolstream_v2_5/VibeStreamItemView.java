/*
 * Builds and fills a single post row of the stream from a VSmartStreamItem. The header shows an
 * avatar, the name, a relative date and the poster's online status. The body is a sticker image, a
 * link preview or plain text. The footer has star and comment counts and star, comment and menu
 * buttons. setupStreamItemData must run after construction and again on each rebind. It first
 * clears visibility and text, so a recycled row shows nothing of the post it held before. Clicks
 * and quick-action menu choices go out through IStreamOptionsListener. A star click also reports
 * the row position to IStreamItemViewListener and disables the button until enableBtn is called.
 */
package org.velvalio.vsmart.module.schoolstream_v2_5;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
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
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vibereader.util.VibeTimeAgo;
import org.velvalio.vsmart.R;

import symevia.helper.datehelper.DateHelper;

public class VibeStreamItemView extends LinearLayout implements VSmartStreamQuickActionHandler.VSmartSocStreamQuickActionClickListener {

  private static final String TAG = VibeStreamItemView.class.getSimpleName();

  private View view;
  private IStreamOptionsListener mOptionListener;
  private IStreamItemViewListener mStreamItemViewListener;
  /**
   * The post from the most recent bind; the label listeners created once as fields read it at
   * click time.
   */
  private VSmartStreamItem mStreamItem;
  /**
   * Rebuilt on each bind so the menu matches the current post's owner and sticker flags.
   */
  private VSmartStreamQuickActionHandler mQHandler;

  private Context mContext;
  /**
   * Parsed once from the profile in the constructor; a non-numeric user id throws
   * NumberFormatException here.
   */
  private long mCurrUserId;
  private boolean isSchoolAnnouncement = false;
  private ArrayList<VSmartEmotions> mEmotions = new ArrayList<>();
  /**
   * The list position reported on a star click; the adapter overwrites it on every bind.
   */
  private int selectedItemId = 0;

  public VibeStreamItemView(Context context, final IStreamOptionsListener option_listener, final IStreamItemViewListener itemViewListener, final int itemId, boolean isAnnouncement, VSmartStreamItem vSmartStreamItem) {
    super(context);
    this.mStreamItem =  vSmartStreamItem;
    mContext = context;
    // The layout is inflated with this as root and attached, so view is this layout and
    // findViewById finds the row's children.
    view = LayoutInflater.from(context).inflate(R.layout.list_item_soc_strm, this);
    mCurrUserId = Long.parseLong(new VibeVSmartProfile(context).getUserID());
    mOptionListener = option_listener;
    mStreamItemViewListener = itemViewListener;
    this.selectedItemId = itemId;
    this.isSchoolAnnouncement = isAnnouncement;
  }

  /**
   * The date parse can throw ParseException after the header is partly filled and before body and
   * footer are touched. When isLastIndex is false the divider turns red; the adapter always passes
   * true.
   */
  public void setupStreamItemData(final VSmartStreamItem item, boolean isLastIndex, boolean isMenuShown, ArrayList<VSmartEmotions> emoticons, ArrayList<VSmartOnlineStatus> onlineUsers) throws ParseException {

    Button mBtnMenu;

    mStreamItem = item;
    String mDateFormat;
    // A null list becomes empty so the emotion lookup can loop without a null check.
    if(emoticons == null)
      emoticons = new ArrayList<>();
    mEmotions = emoticons;

    //VIEW REFERENCES
    mBtnMenu = (Button) view.findViewById(R.id.btn_menu);
    LinearLayout root;
    View line;
    LinearLayout header_parent;
    LinearLayout footer_parent;
    WebView web_emotion;
    TextView tv_emotions2;
    TextView tv_title;
    TextView tv_body;
    ImageView iv_body_img;
    TextView tv_like;
    TextView lblEmotions;
    TextView tvComment;
    RelativeLayout rel_url_preview;
    ImageView iv_url_img;
    TextView tv_url_title;
    TextView tv_url_desc;

    //Initialize popup menu
    boolean isOwnPost = mCurrUserId == item.getUserId();
    Boolean isItemSticker;
    // A post is treated as a sticker when its raw message embeds an image tag pointing at the
    // sticker path.
    isItemSticker = item.getMessage().contains("<img src='/img/stickers");
    mQHandler = new VSmartStreamQuickActionHandler(mContext, this, isOwnPost, isItemSticker);

    //load view references
    line = (View) view.findViewById(R.id.divider);
    if(!isLastIndex)
      line.setBackgroundResource(R.color.cal4_red);
    root = (LinearLayout) view.findViewById(R.id.root);
    header_parent = (LinearLayout) view.findViewById(R.id.header_parent);
    footer_parent = (LinearLayout) view.findViewById(R.id.footer_parent);
    web_emotion = (WebView) view.findViewById(R.id.web_emotion);
    tv_emotions2 = (TextView) view.findViewById(R.id.tv_item_user_Feeling2);
    lblEmotions = (TextView) view.findViewById(R.id.tv_item_user_Feeling);
    tv_title = (TextView) view.findViewById(R.id.tv_title);
    tv_body = (TextView) view.findViewById(R.id.tv_body);
    iv_body_img = (ImageView) view.findViewById(R.id.img_body);
    tv_title.setText(item.getTitle());
    tv_title.setTextColor(Color.BLACK);


    ImageView iv_onlinestatus = (ImageView) view.findViewById(R.id.tv_online_icon);
    TextView tv_onlinestatus = (TextView) view.findViewById(R.id.tv_online_status);
    // A match shows the online icon and text such as the online label, " via ", then the device
    // model; no match, or a null list, shows offline.
    VSmartOnlineStatus onlineStat = getOnlineStatus(onlineUsers, item.getUserId());
    if (onlineStat != null) {
      iv_onlinestatus.setBackgroundResource(R.drawable.ic_online);
      tv_onlinestatus.setText(mContext.getResources().getString(R.string.label_online) + " via " + onlineStat.getDeviceModel());
    } else {
      iv_onlinestatus.setBackgroundResource(R.drawable.ic_offline);
      tv_onlinestatus.setText(mContext.getResources().getString(R.string.label_offline));
    }



    tv_like = (TextView) view.findViewById(R.id.tv_info_like);
    tv_like.setOnClickListener(onLblLikeClicked);
    tvComment = (TextView) view.findViewById(R.id.tv_info_comment);
    tvComment.setOnClickListener(onLblCommentClicked);
    rel_url_preview = (RelativeLayout) view.findViewById(R.id.relurlpreview);

    iv_url_img = (ImageView) view.findViewById(R.id.img_url_thumb_img);
    tv_url_title = (TextView) view.findViewById(R.id.tv_url_title);
    tv_url_desc = (TextView) view.findViewById(R.id.tv_url_description);
    rel_url_preview.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        urlPreviewClick(item);
      }
    });

    // init with invis and textz
    iv_body_img.setVisibility(GONE);
    tv_like.setVisibility(GONE);
    lblEmotions.setVisibility(GONE);
    tv_emotions2.setVisibility(GONE);
    web_emotion.setVisibility(GONE);
    tvComment.setVisibility(GONE);
    rel_url_preview.setVisibility(GONE);

    iv_body_img.setImageBitmap(null);
    iv_url_img.setImageBitmap(null);
    tv_like.setText("");
    tvComment.setText("");
    tv_body.setText("");
    tv_url_title.setText("");
    tv_url_desc.setText("");

    // Id -99 marks the end-of-feed row: header, footer and divider are hidden, and only centered
    // bold no-more-feeds text appears on a transparent background.
    if(item.getId() == -99){

      line.setVisibility(GONE);
      root.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
      header_parent.setVisibility(GONE);
      footer_parent.setVisibility(GONE);
      iv_body_img.setVisibility(GONE);
      tv_like.setVisibility(GONE);
      tvComment.setVisibility(GONE);
      tv_body.setVisibility(View.VISIBLE);
      tv_body.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
      tv_body.setText(mContext.getString(R.string.msg_no_more_feeds));

      tv_body.setTypeface(VibeFont.getBoldTypeFace(mContext));

    }
    else {
      // Restores the normal card look, since a recycled view may have been the placeholder with
      // these parts hidden.
      line.setVisibility(View.VISIBLE);
      root.setBackgroundResource(R.drawable.bg_white_with_shadow);
      header_parent.setVisibility(View.VISIBLE);

      //load header elements
      ImageView avatar;
      TextView name;
      TextView date;

      avatar = (ImageView) view.findViewById(R.id.img_avatar);
      name = (TextView) view.findViewById(R.id.tv_name);
      date = (TextView) view.findViewById(R.id.tv_date);

      // The avatar is rounded, resized to 100 by 100 and falls back to the default profile picture
      // on error.
      Picasso.with(mContext).load(item.getAvatar()).transform(new VibeGUIUtility.RoundedTransformation(mContext, 80, 15, R.color.grey_dark)).error(R.drawable.profile_pic).centerInside().resize(100, 100).into(avatar);

      name.setTypeface(VibeFont.getBoldTypeFace(mContext));
      name.setText(item.getFirstName().trim() + " " + item.getLastName().trim());
      // The " togo" suffix is stripped first. A value containing 'T' is parsed as a UTC timestamp
      // with milliseconds. Any other value goes through VibeTimeAgo's timezone conversion and is
      // parsed with the 24-hour DateHelper format. Either way the text shown is relative.
      String dateCreate = item.getDateCreated().replace(" togo", "");
      date.setTypeface(VibeFont.getBoldTypeFace(mContext));
      String dateRef = null;
      if (dateCreate.contains("T")) {
        dateRef = dateCreate;
        mDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        SimpleDateFormat format = new SimpleDateFormat(mDateFormat);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        date.setText(VibeTimeAgo.getTimeAgo(format.parse(dateRef), mContext));
      } else {
        mDateFormat = "yyyy-MM-dd HH:mm:ss";
        String sampP = VibeTimeAgo.getConvertedTimeByTimezone(dateCreate, mDateFormat);
        date.setText(VibeTimeAgo.getTimeAgo(DateHelper.dF_default_TIME_24hr.parse(sampP), mContext));
      }
    }
    // set menu button
    if(isMenuShown)
      if(isItemSticker && !isOwnPost)
        mBtnMenu.setVisibility(GONE);
      else
        mBtnMenu.setVisibility(VISIBLE);
    else
      mBtnMenu.setVisibility(GONE);
    // The listener is attached even when the button is hidden; it only fires while the button is
    // visible.
    mBtnMenu.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        menuClick(item, view);
      }
    });

    // The -99 placeholder shows only the text set above.
    if(item.getId() == -99)
      return;

    // The defaults matter: if the try block fails, msgType stays empty, no body branch below
    // matches, and the body keeps its cleared text.
    String msgType = "";
    String title = "";
    String message = "";
    String url = "";
    String thumbImg = "";
    String emoCode = "";
    String iconUrl = "";
    String iconText = "";
    try {

      // Url data wins over the socket item. An empty list falls through to the socket item or
      // the plain message.
      if (!item.getUrlData().isEmpty()) {
        VSmartStreamItem.UrlData mUrlData = item.getUrlData().get(0);
        msgType = mUrlData.getMessageType();
        message = mUrlData.getText();
        thumbImg = mUrlData.getThumbImg();
        title = mUrlData.getTitle();
        url = mUrlData.getDescription();
        emoCode = String.valueOf(item.getEmoticonId());
        iconUrl = item.getIconUrl();
        iconText = item.getIconText();
      } else {
        // Without a socket item the raw message is shown as a plain "message" type.
        if (item == null || item.getVsmartSocketItem() == null){
          message = item.getMessage();
          msgType = "message";
          emoCode = String.valueOf(item.getEmoticonId());
          iconUrl = item.getIconUrl();
          iconText = item.getIconText();
        } else {
          VSmartStreamSocketItem socketItem = item.getVsmartSocketItem();
          msgType = socketItem.getMsgType();
          message = socketItem.getMessage();
          thumbImg = socketItem.getThumbImg();
          title = socketItem.getTitle();
          url = socketItem.getDescription();
          emoCode = String.valueOf(socketItem.getEmoticonId());
          iconUrl = socketItem.getIconUrl();
          iconText = socketItem.getIconText();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Left gravity is reset because a recycled placeholder row left the body centered.
    tv_body.setGravity(Gravity.LEFT);

    // description
    tv_like.setVisibility(View.VISIBLE);
    tvComment.setVisibility(View.VISIBLE);
    // For a sticker, the image tag wrapper is stripped from the raw message to get a relative
    // path, which is then put after the domain base URL. For example, "<img src='/a.png'/>"
    // becomes the base URL followed by "/a.png".
    if (msgType.equalsIgnoreCase("sticker")) {

      tv_body.setVisibility(GONE);
      iv_body_img.setVisibility(View.VISIBLE);
      String strImgPath = item.getMessage().replace("<img src='", "").replace("'/>", "");
      String sticker_url = VibeConstants.getDomainBaseURL(mContext) + strImgPath;
      Picasso.with(mContext).load(sticker_url).error(R.drawable.ic_sticker).into(iv_body_img);
    }
    else if(msgType.equalsIgnoreCase("url") || msgType.equalsIgnoreCase("video") || msgType.equalsIgnoreCase("image")) {
      rel_url_preview.setVisibility(View.VISIBLE);
      tv_body.setVisibility(View.VISIBLE);
      tv_body.setText(message);
      tv_url_title.setText(title);
      tv_url_desc.setText(url);

      try {
        Picasso.with(mContext).load(thumbImg).error(R.drawable.ic_no_image).centerInside().resize(100, 100).into(iv_url_img);
      }catch (Exception e){
        e.printStackTrace();
      }

    }
    else if( msgType.equalsIgnoreCase("message")) {
      iv_body_img.setVisibility(View.GONE);
      tv_body.setVisibility(View.VISIBLE);
      tv_body.setTextColor(Color.BLACK);
      tv_body.setText(item.getMessage());
      tv_body.setTypeface(VibeFont.getVarelaRound(mContext));
    }


    int like_vis;
    int comment_vis;
    String like_value;
    String comment_value;
    String str_like_ext;
    String str_comment_ext;

    // Counts hide at zero and take a plural "s" above one: no stars gives an empty, hidden label;
    // 1 gives "1" plus the stars label; 3 gives "3" plus the label plus "s".
    like_vis = (item.getPostLikes().size()>0 ? VISIBLE : GONE);
    comment_vis = (item.getComments().size()>0 ? VISIBLE : GONE);
    like_value = (item.getPostLikes().size()>0 ? ""+item.getPostLikes().size() : "");
    comment_value = (item.getComments().size()>0 ? ""+item.getComments().size() : "");
    str_like_ext = (item.getPostLikes().size()>1 ? "s" : "");
    str_comment_ext = (item.getComments().size()>1 ? "s" : "");

    tv_like.setText(like_value + mContext.getString(R.string.label_stars)+str_like_ext);
    tvComment.setText(comment_value + mContext.getString(R.string.label_comment)+str_comment_ext);

    tv_like.setTypeface(VibeFont.getBoldTypeFace(mContext));
    tvComment.setTypeface(VibeFont.getBoldTypeFace(mContext));

    tv_like.setVisibility(like_vis);
    tvComment.setVisibility(comment_vis);

    footer_parent.setVisibility(View.VISIBLE);

    // The button is re-enabled on each bind, since a recycled row may still be disabled from an
    // earlier star click.
    final LinearLayout mBtnStar = (LinearLayout) view.findViewById(R.id.btn_star);
    mBtnStar.setEnabled(true);
    final ImageView mIvStarIcon = (ImageView) view.findViewById(R.id.img_star);
    final TextView lblStar = (TextView) view.findViewById(R.id.tv_star);
    lblStar.setTypeface(VibeFont.getBoldTypeFace(mContext));

    // The initial star state is whether the current user's id appears in the post's likes.
    if(isItemLiked(item)){
      mIvStarIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_selected));
      lblStar.setText(mContext.getString(R.string.button_unstar));
    }else{
      mIvStarIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_unselected));
      lblStar.setText(mContext.getString(R.string.button_star));
    }

    // A click records this row's position, disables the button, and flips the icon by comparing
    // drawable constant states. It then reports to the listener. The click does not change the
    // item's like list, so isItemLiked still gives the state from before the click: true means the
    // action is an unstar.
    mBtnStar.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        if(mIvStarIcon != null){
          mStreamItemViewListener.setSelectedItem(selectedItemId);
          mBtnStar.setEnabled(false);

          if(mIvStarIcon.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.ic_star_selected).getConstantState()){
            mIvStarIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_unselected));
            lblStar.setText(mContext.getString(R.string.button_star));
          }else{
            mIvStarIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_selected));
            lblStar.setText(mContext.getString(R.string.button_unstar));
          }
        }

        mOptionListener.onStarClicked(isItemLiked(item), item, getLikeItem(item));
      }
    });

    LinearLayout mBtnComment = (LinearLayout) view.findViewById(R.id.btn_comment);
    mBtnComment.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        commentClick(item, view);
      }
    });

    final TextView lblComment = (TextView) view.findViewById(R.id.tv_comment);
    lblComment.setTypeface(VibeFont.getBoldTypeFace(mContext));
  }

  /**
   * Scans the likes for the current user, re-reading the profile id each time; an empty list gives
   * false.
   */
  private boolean isItemLiked(VSmartStreamItem item) {

    for(int d_i = 0; d_i < item.getPostLikes().size(); d_i++){
      if(item.getPostLikes().get(d_i).getUserId() == Long.parseLong(new VibeVSmartProfile(mContext).getUserID())){
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the current user's own like, or a new empty Like when the user has not starred the
   * post.
   */
  private VSmartStreamItem.Like getLikeItem(VSmartStreamItem item) {
    for(int d_i = 0; d_i < item.getPostLikes().size(); d_i++){
      if(item.getPostLikes().get(d_i).getUserId() == Long.parseLong(new VibeVSmartProfile(mContext).getUserID())){
        return item.getPostLikes().get(d_i);
      }
    }
    return new VSmartStreamItem.Like();
  }

  /**
   * Opens the first url data entry's link; any exception, such as an empty list, falls back to the
   * socket item's link before the view intent starts.
   */
  private void urlPreviewClick(VSmartStreamItem item) {

    String strUrl = "";
    try {
      VSmartStreamItem.UrlData mSocUrlData = item.getUrlData().get(0);
      strUrl = mSocUrlData.getUrl();
    }catch (Exception e){
      strUrl = item.getVsmartSocketItem().getUrl();
    }
    Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
    mContext.startActivity(mIntent);
  }

  /**
   * Case-insensitive match on icon text; the first match wins and no match gives an empty string.
   */
  private String getEmotionChar(String iconText) {
    String emotChar = "";
    for(VSmartEmotions emotion: mEmotions){
      if(emotion.getIcon_text().equalsIgnoreCase(iconText))
        return emotion.getChars();
    }

    return emotChar;
  }

  /**
   * These label listeners are created once per view and read mStreamItem when clicked, so they
   * follow whatever post was bound last.
   */
  private OnClickListener onLblLikeClicked = new OnClickListener() {

    @Override
    public void onClick(View v) {
      mOptionListener.onLikeLabelClicked(mStreamItem.getPostLikes());
    }
  };

  private OnClickListener onLblCommentClicked = new OnClickListener() {

    @Override
    public void onClick(View v) {
      mOptionListener.onCommentClicked(mStreamItem);
    }
  };

  /**
   * The item is handed to the handler before the menu shows, so the menu callbacks below receive
   * this post.
   */
  private void menuClick(VSmartStreamItem item, View view) {
    mQHandler.setSocStreamItem(item);
    mQHandler.mMenuQuickAction.show(view);
  }

  private void commentClick(VSmartStreamItem item, View v) {
    mOptionListener.onCommentClicked(item);
  }

  /**
   * The quick-action menu calls back here, and each choice is passed on to the options listener.
   */
  @Override
  public void onItemMenuEditClicked(VSmartStreamItem item) {
    mOptionListener.onItemEditClicked(item);
  }

  @Override
  public void onItemMenuDeleteClicked(VSmartStreamItem item) {
    mOptionListener.onItemDeleteClicked(item);
  }

  @Override
  public void onItemMenuAddToNoteClicked(VSmartStreamItem item) {
    mOptionListener.onItemAddToNoteClicked(item);
  }

  /**
   * Returns the first entry whose uid equals the user id, logging each comparison; a null list or
   * no match gives null.
   */
  private VSmartOnlineStatus getOnlineStatus(ArrayList<VSmartOnlineStatus> onlineUsers, long userId) {
    if (onlineUsers != null) {
      for (VSmartOnlineStatus vStatus : onlineUsers) {
        Log.d("TEST3", "--- uid|statUID: " + userId + "|" + vStatus.getUid());
        if (vStatus.getUid() == userId) {
          return vStatus;
        }
      }

    }
    return null;
  }

  /**
   * Re-enables the star button once the star action has been handled. The request thread calls
   * this, so the change is posted to the main thread.
   */
  public void enableBtn() {
    // The button is looked up on the calling thread; only the enable call is posted to the main
    // thread.
    final LinearLayout mBtnStar = (LinearLayout) view.findViewById(R.id.btn_star);
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        mBtnStar.setEnabled(true);
      }
    });
  }

  public int getSelectedItemId() {
    return selectedItemId;
  }

  /**
   * The adapter calls this on every bind so a recycled row reports its new position.
   */
  public void setSelectedItemId(int selectedItemId) {
    this.selectedItemId = selectedItemId;
  }
}

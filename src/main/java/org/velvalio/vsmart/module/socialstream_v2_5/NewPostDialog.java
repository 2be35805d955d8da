/*
 * A dialog for writing a new stream post or editing an existing one, with an optional "feeling"
 * emotion and a tab strip that opens a grid of stickers or emotions. The constructor builds the
 * whole view tree through setupViews, so later calls can find views with findViewById. Callers
 * then add tabs with setEmotions and setStickers, may load a post with setStreamItem, and open the
 * dialog with showDialog. msgId and mEmoticonId are shared by every path. The send button uses
 * them to choose between onEditItem and onCreatePost on the IStreamOptionsListener, and reset puts
 * both back to their defaults.
 */
package org.velvalio.vsmart.module.socialstream_v2_5;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vibereader.util.VibeGUIUtility;
import org.velvalio.vsmart.R;

import symevia.helper.httpclienthelper.ToastHandler;

public class NewPostDialog extends Dialog {

    private final int EMOTICON_SIZE = 28;
    /**
     * Receives every message the dialog produces, from the send button and from a sticker tap.
     */
    private IStreamOptionsListener mOptionsListener;
    private Context mContext;
    /**
     * A single adapter backs the grid for both stickers and emotions, and showStickers swaps which
     * list it holds.
     */
    private StickersAdapter stickerAdapter;
    private long mUserId;
    private int mGroupId;
    private int mSubGroupId;
    private TextView postDialogTitle;
    private EditText mPostBox;
    /**
     * Kept from setEmotions so that setStreamItem can match a post's icon text to an Emotion.
     */
    private ArrayList<Emotion> emotions;
    private ArrayList<BadWord> mBadWords;
    private BadWordWatcher mBadWordWatcher;
    /**
     * -1 means a new post. setStreamItem sets it to the item's id so the next send calls
     * onEditItem, and reset puts it back to -1.
     */
    private long msgId = -1;
    /**
     * 0 means no feeling is attached. It is set by an emotion tap or by setStreamItem, and cleared
     * by reset and by the remove-feeling button.
     */
    private int mEmoticonId = 0;

    public NewPostDialog(Context context, IStreamOptionsListener listener, long userId, int groupid, int subgroupid, ArrayList<BadWord> badwords) {
        super(context);
        mContext = context;
        mOptionsListener = listener;
        mUserId = userId;
        mGroupId = groupid;
        mSubGroupId = subgroupid;
        mBadWords = badwords;
        setupViews();
    }

    /**
     * Builds the dialog's views. h is the screen width in portrait and the screen height in any
     * other orientation, and the dialog width and sticker column count both come from it.
     */
    private void setupViews() {

        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.vsmart_soc_stream_post_dialog, null);
        int h = VibeGUIUtility.getScreenHeight(mContext);
        int orientation = mContext.getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            h = VibeGUIUtility.getScreenWidth(mContext);
        }

        LinearLayout post_dialog_parent = (LinearLayout)dialogView.findViewById(R.id.post_dialog_parent);
        // The dialog width is 60% of h. For example, h = 1080 px gives (int) 648.0 = 648 px.
        post_dialog_parent.setLayoutParams(new LinearLayout.LayoutParams(
                (int) (h * 0.60),
                LinearLayout.LayoutParams.WRAP_CONTENT));

        RelativeLayout rel_post_feeling_container = (RelativeLayout)dialogView.findViewById(R.id.rel_post_feeling_container);
        ImageView imgFaceEmotion = (ImageView)dialogView.findViewById(R.id.imgFaceEmotion);
        TextView tv_post_name_feeling = (TextView)dialogView.findViewById(R.id.tv_post_name_feeling);
        TextView tv_post_name_feeling2 = (TextView)dialogView.findViewById(R.id.tv_post_name_feeling2);
        tv_post_name_feeling.setTypeface(VibeFont.getVarelaRound(mContext));
        ImageView btnRemoveFeeling = (ImageView)dialogView.findViewById(R.id.btnRemoveFeeling);

        // The feeling row stays hidden until an emotion is picked or loaded.
        rel_post_feeling_container.setVisibility(View.GONE);

        btnRemoveFeeling.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearEmotionAttributes();
            }
        });

        postDialogTitle = (TextView)dialogView.findViewById(R.id.title);
        postDialogTitle.setText(mContext.getString(R.string.label_my_post));
        postDialogTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));

        mPostBox = (EditText)dialogView.findViewById(R.id.post_box);
        mPostBox.setTypeface(
                VibeFont.getVarelaRound(mContext));
        mPostBox.setText("");

        // The watcher checks the text as it changes, and its hasBadWord result decides at send
        // time whether the post goes out.
        mBadWordWatcher = new BadWordWatcher(mPostBox, mBadWords);
        mPostBox.addTextChangedListener(mBadWordWatcher);

        Button sendButton = (Button)dialogView.findViewById(R.id.post_btn);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text that is empty or only whitespace is refused with a toast and the dialog
                // stays open. Otherwise the untrimmed text is sent.
                if(mPostBox != null && !mPostBox.getText().toString().trim().isEmpty()) {

                    if(!mBadWordWatcher.hasBadWord()) {
                        // A msgId other than -1 means setStreamItem loaded a post, so the same
                        // StreamMessage fields go to onEditItem instead of onCreatePost.
                        if(msgId != -1)
                            mOptionsListener.onEditItem(msgId,
                                    new StreamMessage(mUserId,
                                            mGroupId,
                                            mSubGroupId,
                                            mEmoticonId,
                                            mPostBox.getText().toString(),
                                            false));
                        else
                            mOptionsListener.onCreatePost(new StreamMessage(mUserId,
                                    mGroupId,
                                    mSubGroupId,
                                    mEmoticonId,
                                    mPostBox.getText().toString(),
                                    false));
                    } else {
                        ToastHandler.ShowToast(mContext, mContext.getString(R.string.error_postmsg_badwords));
                    }
                    // The dialog closes after a send and also after the bad-word toast.
                    dismiss();
                } else {
                    ToastHandler.ShowToast(mContext, mContext.getString(R.string.msg_cannot_post_empty_message));
                }
            }
        });

        // initialize stickers/emoticons
        stickerAdapter = new StickersAdapter(mContext);
        GridView stickersGridView = (GridView)dialogView.findViewById(R.id.sticker_grid);
        // The grid stays hidden until a tab is tapped, because showStickers fills it and makes it
        // visible.
        stickersGridView.setVisibility(View.GONE);
        stickersGridView.setAdapter(stickerAdapter);
        // Columns are h divided by 100 dp in pixels, using integer division. For example, h = 1080
        // px at 3x density gives 1080 / 300 = 3 columns.
        stickersGridView.setNumColumns(h / VibeGUIUtility.getPXfromDP(mContext, 100));
        stickersGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Object item = adapterView.getItemAtPosition(i);
                // Grid items are either Stickers.Sticker or Emotion, and anything that is not a
                // sticker is cast to Emotion.
                if(item instanceof Stickers.Sticker) {
                    Stickers.Sticker sticker = (Stickers.Sticker)adapterView.getItemAtPosition(i);
                    Log.d("TEST", "Is Sticker");
                    // create image tag with imgtxt
                    String imgtxt = "<img src='" + sticker.getStickerURL().replace(VibeConstants.getDomainBaseURL(mContext), "") + "'/>";
                    // A sticker posts at once through onCreatePost, with the extra true argument.
                    // This does not depend on the post box text or on msgId.
                    mOptionsListener.onCreatePost(
                            new StreamMessage(mUserId, mGroupId, mSubGroupId, mEmoticonId, imgtxt, false, true));
                    dismiss();
                } else {
                    RelativeLayout rel_post_feeling_container = (RelativeLayout)dialogView.findViewById(R.id.rel_post_feeling_container);
                    TextView tv_post_name_feeling2 = (TextView)dialogView.findViewById(R.id.tv_post_name_feeling2);
                    TextView tv_post_name_feeling = (TextView)dialogView.findViewById(R.id.tv_post_name_feeling);
                    ImageView imgFaceEmotion = (ImageView)dialogView.findViewById(R.id.imgFaceEmotion);

                    Log.d("TEST", "Is Emotion");
                    Emotion emotion = (Emotion)adapterView.getItemAtPosition(i);
                    rel_post_feeling_container.setVisibility(View.VISIBLE);
                    // An emotion tap does not post anything. It records the id and shows the
                    // feeling row, and the id goes out with the next send.
                    mEmoticonId = emotion.getId();
                    tv_post_name_feeling.setText(" - is feeling ");
                    // getImageURL is loaded as a local File, and Picasso shows ic_sticker if the
                    // load fails.
                    File imgFile = new  File(emotion.getImageURL());
                    Picasso.with(mContext).load(imgFile).error(R.drawable.ic_sticker).into(imgFaceEmotion);
                    tv_post_name_feeling2.setText(" " + emotion.getIcon_text());
                }
            }
        });

        //After initializing the views add them to the dialog
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to run before setContentView, as Android requires. The
        // transparent window background lets the layout's own background show.
        setContentView(dialogView);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * The title follows the flag. show() runs only when the dialog is not already showing, so a
     * repeated call just changes the title.
     */
    public void showDialog(boolean isEdited) {
        postDialogTitle.setText( isEdited ? mContext.getString(R.string.label_edit_post) : mContext.getString(R.string.label_add_post));
        if(!isShowing())
            show();
    }


    /**
     * Only later messages use the new id, because each StreamMessage reads mGroupId when it is
     * built.
     */
    public void setGroupId(int id) {
        mGroupId = id;
    }

    /**
     * Resets the post dialog
     */
    public void reset() {
        // Returning msgId and mEmoticonId to -1 and 0 makes the next send create a plain new post.
        msgId = -1;
        mEmoticonId = 0;

        mPostBox = (EditText)findViewById(R.id.post_box);
        mPostBox.setText("");
        RelativeLayout rel_post_feeling_container = (RelativeLayout)findViewById(R.id.rel_post_feeling_container);
        rel_post_feeling_container.setVisibility(View.GONE);
        // This also clears every tab highlight and hides the grid.
        resetStickerTabs();
    }


    /**
     * Adds one tab with a fixed emoticon icon to the end of the tab strip, so each call adds
     * another tab. Tapping it shows this emotion list in the grid.
     */
    public void setEmotions(ArrayList<Emotion> emotionList) {
        emotions = emotionList;
        LinearLayout sticker_tabs_parent = (LinearLayout)findViewById(R.id.sticker_tabs_parent);
        final Stickers sticker = new Stickers();
        sticker.setEmotion(true);
        sticker.setEmotions(emotionList);
        RelativeLayout stickerTab = new RelativeLayout(mContext);
        final ImageView btnBg = new ImageView(mContext);
        ImageView stickerImage = new ImageView(mContext);

        // Tabs are 50 dp square with 10 dp padding, and the background view and icon share one
        // layout params object.
        int h = VibeGUIUtility.getPXfromDP(mContext, 50);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                h,
                h);

        btnBg.setLayoutParams(params);
        stickerImage.setLayoutParams(params);

        int padding = VibeGUIUtility.getPXfromDP(mContext, 10);
        btnBg.setPadding(padding, padding, padding, padding);
        stickerImage.setPadding(padding, padding, padding, padding);

        stickerImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.emoticon_icon));

        btnBg.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));

        stickerTab.setLayoutParams(new RelativeLayout.LayoutParams(h, h));

        // The background has to be child 0, because resetStickerTabs clears the highlight by
        // reading getChildAt(0) as an ImageView.
        stickerTab.addView(btnBg, 0);
        stickerTab.addView(stickerImage, 1);
        stickerTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetStickerTabs();
                btnBg.setBackgroundColor(mContext.getResources().getColor(R.color.mac_blue3));
                // Tapping a tab removes every highlight, marks this tab, then fills and shows the
                // grid.
                showStickers(false, sticker);
            }
        });

        sticker_tabs_parent.addView(stickerTab);
    }


    /**
     * Adds one tab per Stickers pack after any existing tabs. Each tab shows the pack cover fitted
     * into 150x150, and a pack whose isSelected is true starts highlighted.
     */
    public void setStickers(ArrayList<Stickers> stickers) {

        LinearLayout sticker_tabs_parent = (LinearLayout)findViewById(R.id.sticker_tabs_parent);

        for (final Stickers stk : stickers) {
            final RelativeLayout stickerTab = new RelativeLayout(mContext);
            final ImageView btnBg = new ImageView(mContext);
            ImageView stickerImage = new ImageView(mContext);

            int h = VibeGUIUtility.getPXfromDP(mContext, 50);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    h,
                    h);

            btnBg.setLayoutParams(params);
            stickerImage.setLayoutParams(params);

            int padding = VibeGUIUtility.getPXfromDP(mContext, 10);
            btnBg.setPadding(padding, padding, padding, padding);
            stickerImage.setPadding(padding, padding, padding, padding);

            Picasso.with(mContext).load(stk.getCoverUrl()).error(R.drawable.ic_sticker).centerInside().resize(150, 150).into(stickerImage);

            if(stk.isSelected())
                btnBg.setBackgroundColor(mContext.getResources().getColor(R.color.mac_blue3));
            else
                btnBg.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));

            stickerTab.setLayoutParams(new RelativeLayout.LayoutParams(h, h));

            stickerTab.addView(btnBg, 0);
            stickerTab.addView(stickerImage, 1);
            stickerTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetStickerTabs();
                    btnBg.setBackgroundColor(mContext.getResources().getColor(R.color.mac_blue3));
                    // The tab captures its own pack, so each tap opens that pack's stickers.
                    showStickers(true, stk);
                }
            });

            sticker_tabs_parent.addView(stickerTab);
        }
    }

    /**
     * Every child of the tab strip has to be a RelativeLayout whose first child is an ImageView,
     * or these casts throw ClassCastException.
     */
    private void resetStickerTabs() {
        LinearLayout sticker_tabs_parent = (LinearLayout)findViewById(R.id.sticker_tabs_parent);
        for(int i = 0; i < sticker_tabs_parent.getChildCount(); i++) {
            RelativeLayout sticker = (RelativeLayout)sticker_tabs_parent.getChildAt(i);
            ImageView btnBg = (ImageView)sticker.getChildAt(0);
            btnBg.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
        }
        GridView stickersGridView = (GridView)findViewById(R.id.sticker_grid);
        // Hiding the grid here means a tab tap that calls this first and then showStickers always
        // ends with the grid visible.
        stickersGridView.setVisibility(View.GONE);
    }

    /**
     * isSticker chooses which list the shared adapter gets and how many columns the grid has.
     * notifyDataSetChanged then redraws the grid and makes it visible.
     */
    private void showStickers(boolean isSticker, Stickers sticker) {
        GridView stickersGridView = (GridView)findViewById(R.id.sticker_grid);
        if(isSticker) {

            // Sticker columns come from the same shorter side h used in setupViews. The emotion
            // branch below always uses 3 columns.
            int h = VibeGUIUtility.getScreenHeight(mContext);
            if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                h = VibeGUIUtility.getScreenWidth(mContext);
            stickersGridView.setNumColumns(h / VibeGUIUtility.getPXfromDP(mContext, 100));
            stickerAdapter.setStickers(sticker.getStickers());
            stickersGridView.setAdapter(stickerAdapter);
        } else {
            // Emotions always use 3 columns, whatever the screen size.
            stickersGridView.setNumColumns(3);
            stickerAdapter.setEmotions(sticker.getEmotions());
        }
        stickerAdapter.notifyDataSetChanged();
        stickersGridView.setVisibility(View.VISIBLE);
    }

    /**
     * Loads an existing post for editing. Setting msgId makes the next send call onEditItem. The
     * text is copied in with the cursor at the end, and the feeling row is filled from the item's
     * icon text.
     */
    public void setStreamItem(StreamItem item, EmoticonHelper emoticonHelper) {
        msgId = item.getId();
        RelativeLayout rel_post_feeling_container = (RelativeLayout)findViewById(R.id.rel_post_feeling_container);
        TextView tv_post_name_feeling = (TextView)findViewById(R.id.tv_post_name_feeling);
        TextView tv_post_name_feeling2 = (TextView)findViewById(R.id.tv_post_name_feeling2);
        ImageView imgFaceEmotion = (ImageView)findViewById(R.id.imgFaceEmotion);

        postDialogTitle = (TextView)findViewById(R.id.title);
        postDialogTitle.setText(mContext.getString(R.string.label_edit_post));

        EditText postbox = (EditText)findViewById(R.id.post_box);
        postbox.setTypeface(
                VibeFont.getVarelaRound(mContext));
        postbox.setText(item.getMessage());
        postbox.setSelection(postbox.getText().length());

        String emoticon_text = "";
        String emoticon_char = "";

        // Non-empty icon text means the post has a feeling. The item's emoticon id is taken first,
        // then replaced by the id of any Emotion whose icon text matches ignoring case.
        if(item.getIconText().length() > 0) {
            rel_post_feeling_container.setVisibility(View.VISIBLE);
            mEmoticonId = (int)item.getEmoticonId();
            if(emotions != null && emotions.size() > 0) {
                for (Emotion emote : emotions) {
                    Log.d("TEST", emote.getIcon_text() + " == " + item.getIconText());
                    // The loop does not stop at a match, so if several emotions match, the last
                    // one decides the id and what the row shows.
                    if (emote.getIcon_text().equalsIgnoreCase(item.getIconText())) {
                        emoticon_char = emote.getChars();
                        emoticon_text = emote.getIcon_text();

                        rel_post_feeling_container.setVisibility(View.VISIBLE);
                        mEmoticonId = emote.getId();
                        tv_post_name_feeling.setText(" - is feeling ");
                        File imgFile = new  File(emote.getImageURL());
                        Picasso.with(mContext).load(imgFile).error(R.drawable.ic_sticker).into(imgFaceEmotion);
                        tv_post_name_feeling2.setText(" " + emote.getIcon_text());
                    }


                }
            }

            Log.d("TEST", "EMOTEXT:>>>> "+emoticon_text);
            Log.d("TEST", "EMOCHAR:>>>> "+emoticon_char);
        } else {
            // A post without a feeling sends 0 as its emoticon id when it is saved.
            mEmoticonId = 0;
            rel_post_feeling_container.setVisibility(View.GONE);
        }
    }

    /**
     * Only mEmoticonId decides whether the feeling is sent. The row's image and text are hidden,
     * not cleared, and the next pick overwrites them.
     */
    private void clearEmotionAttributes() {
        RelativeLayout rel_post_feeling_container = (RelativeLayout)findViewById(R.id.rel_post_feeling_container);
        mEmoticonId = 0;
        rel_post_feeling_container.setVisibility(View.GONE);
    }

    public void setBadWords(ArrayList<BadWord> badwords) {
        mBadWords = badwords;
        // The watcher is updated as well as the field, because hasBadWord at send time reads the
        // watcher's list.
        mBadWordWatcher.setBadWords(mBadWords);
    }

    public void setSubGroupId(int subgroupid) {
        mSubGroupId = subgroupid;
    }
}

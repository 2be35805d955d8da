/*
 * Backs a list of editable question rows: each row binds an item's title, points and question text
 * to edit fields, shows four image slots and, for question types 1 and 3, a list of answer
 * choices. Text watchers copy every keystroke back into the item or choice, and image taps and
 * delete taps are handed to the listener. Focus changes and choice edits call validate, which
 * scans all items and colours the two save buttons green or gray, so setSaveButtons has to be
 * called before the user can interact with a row. The holder field is shared state: getView
 * rewrites it for each row and setupChoices reads it right after.
 */
package org.velvalio.vsmart.module.testguru_v2_1.questionbank;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;

import org.velvalio.vibereader.data.VibeConstants;
import org.velvalio.vibereader.model.VibeFont;
import org.velvalio.vsmart.R;
import org.velvalio.vsmart.module.testguru_v2_1.QuestionTemplate;

public class TestGuruQuestionDetailsAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<TestGuruQuestionDetails> items;
    /**
     * Receives image picks and delete requests; the adapter itself never removes items or stores
     * picked images.
     */
    private QuestionDetailsListener listener;
    /**
     * When true, image taps pass the item's server image path to the listener instead of its local
     * file path.
     */
    private boolean isEdit = false;
    /**
     * Holder of the row most recently bound by getView; setupChoices and the add-choice click read
     * it, so it must be set before setupChoices runs.
     */
    private ViewHolder holder;

    /**
     * True when at least one item passed every check in the last validate run.
     */
    private boolean itemComplete;

    /**
     * Both save buttons are recoloured together by validate; they stay null until setSaveButtons
     * is called.
     */
    private Button save1;

    private Button save2;

    public interface QuestionDetailsListener {
        void selectImage(int position, int imgNum, String filePath);

        void selectImageChoice(int itemPosition, int choicePosition, String choiceImageFilePath);

        void updateQuestionDetailsList();

        void deleteQuestionDetailsItem(int position);
    }


    /**
     * True only when every item passed every check in the last validate run; setAllItemsComplete
     * overrides it until the next run.
     */
    private boolean allItemsComplete;

    public TestGuruQuestionDetailsAdapter(Context mContext, ArrayList<TestGuruQuestionDetails> items, QuestionDetailsListener listener, boolean isEdit) {
        this.mContext = mContext;
        this.items = items;
        this.listener = listener;
        this.isEdit = isEdit;
    }

    /**
     * The list is kept by reference, so edits typed into rows change the caller's item objects
     * directly.
     */
    public void setItems(ArrayList<TestGuruQuestionDetails> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public ArrayList<TestGuruQuestionDetails> getItems() {
        return items;
    }

    public boolean isAllItemsComplete() {
        return allItemsComplete;
    }

    public void setAllItemsComplete(boolean allItemsComplete) {
        this.allItemsComplete = allItemsComplete;
    }


    /**
     * Must be called before any focus change or choice click, since validate sets backgrounds on
     * both buttons without a null check.
     */
    public void setSaveButtons(Button save1, Button save2){
        this.save1 = save1;
        this.save2 = save2;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TestGuruQuestionDetails getItem(int position) {
        return items.get(position);
    }

    /**
     * The row id is the item's question id rather than its position.
     */
    @Override
    public long getItemId(int position) {
        return items.get(position).getQuestionId();
    }

    /**
     * Views are looked up and focus listeners set only when a row is first inflated. Text values,
     * text watchers, the delete button, labels, image clicks, images and choices are rebound on
     * every call.
     */
    @Override
    public View getView(final int position, View v, final ViewGroup parent) {

        // Captured by the click listeners below, so each listener acts on the item and position of
        // the bind that created it.
        final TestGuruQuestionDetails item = items.get(position);

        // first initialization of UI components
        if (v == null) {

            // The new holder is stored as the view tag so recycled views skip the lookups below.
            holder = new ViewHolder();

            v = LayoutInflater.from(mContext).inflate(R.layout.test_guru_question_details, parent, false);

            holder.qTitle = (EditText) v.findViewById(R.id.qd_textbox_11);
            holder.qPoints = (EditText) v.findViewById(R.id.qd_textbox_12);
            holder.qText = (EditText) v.findViewById(R.id.qd_textbox_21);


            holder.qTitle.setTypeface(VibeFont.getVarela(mContext));
            holder.qPoints.setTypeface(VibeFont.getVarela(mContext));
            holder.qText.setTypeface(VibeFont.getVarela(mContext));

            // Focus listeners hold no row state, so they are attached once per inflated view; they
            // redraw the field border and revalidate.
            holder.qTitle.setOnFocusChangeListener(new QFocusChangeListener());
            holder.qPoints.setOnFocusChangeListener(new QFocusChangeListener());
            holder.qText.setOnFocusChangeListener(new QFocusChangeListener());

            holder.qDelete = (Button) v.findViewById(R.id.qd_button_delete);

            holder.choicesParent = (LinearLayout) v.findViewById(R.id.qd_choices_parent);
            holder.qChoicesContainer = (LinearLayout) v.findViewById(R.id.qd_choices_container);

            holder.img1 = (ImageView) v.findViewById(R.id.qd_image_11);
            holder.img2 = (ImageView) v.findViewById(R.id.qd_image_21);
            holder.img3 = (ImageView) v.findViewById(R.id.qd_image_12);
            holder.img4 = (ImageView) v.findViewById(R.id.qd_image_22);

            // Kept as the layout's own background so odd rows can restore it after this view was
            // painted white at an even position.
            holder.background = v.getBackground();

            v.setTag(holder);

        } else {
            // we already have the UI... extract it from Tag
            holder = (ViewHolder) (v.getTag());

            // These watchers still point at the item this view last showed; removing them first
            // stops the setText calls below from copying this row's text into that previous item.
            holder.qTitle.removeTextChangedListener(holder.titleWatcher);
            holder.qPoints.removeTextChangedListener(holder.pointsWatcher);
            holder.qText.removeTextChangedListener(holder.textWatcher);
        }

        holder.qTitle.setText(item.getTitle());
        holder.qText.setText(item.getQuestion());


        // Points of zero or less, including the -1 an emptied field stores, show as empty here and
        // are then reset to 1 in both the field and the item. For example 2.5 shows as "2.5",
        // while 0 or -1 becomes "1" and the item's points become 1.
        holder.qPoints.setText((item.getPoints() <= 0.0F) ? "" : "" + item.getPoints());

        if (holder.qPoints.getText().toString().isEmpty()) {
            holder.qPoints.setText("1");
            items.get(position).setPoints(1);
        } else {

            holder.qPoints.setText(Float.toString(item.getPoints()));
            Log.d("TEST", "TestGuruQuestionDetailsAdapter Float.toString(item.getPoints()): " + Float.toString(item.getPoints()));
            Log.d("TEST", "TestGuruQuestionDetailsAdapter item.getPoints(): " + item.getPoints());
        }

        // New watchers are bound to this item and added only after the text is set, so the loading
        // setText calls above do not write back.
        holder.titleWatcher = new QTextWatcher(item, holder.qTitle);
        holder.pointsWatcher = new QTextWatcher(item, holder.qPoints);
        holder.textWatcher = new QTextWatcher(item, holder.qText);
        holder.qTitle.addTextChangedListener(holder.titleWatcher);
        holder.qPoints.addTextChangedListener(holder.pointsWatcher);
        holder.qText.addTextChangedListener(holder.textWatcher);

        // The position is tagged on the delete button under the list_row key; the click itself
        // passes the captured position to the listener.
        holder.qDelete.setTag(R.id.list_row, position);

        // hide the remove if there is only 1 single item in List
        if (items.size() == 1 && position == 0) {
            holder.qDelete.setVisibility(View.GONE);
        } else {
            holder.qDelete.setVisibility(View.VISIBLE);
            holder.qDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.deleteQuestionDetailsItem(position);
                }
            });
        }


        // Even rows are painted white and odd rows use the layout background, so the alternating
        // colours follow position even when a view is recycled.
        if (position % 2 == 0) {
            v.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.color_white)));
        } else {
            v.setBackgroundDrawable(holder.background);
        }

        TextView qLabel11 = (TextView) v.findViewById(R.id.qd_label_11);
        TextView qLabel12 = (TextView) v.findViewById(R.id.qd_label_12);
        TextView qLabel21 = (TextView) v.findViewById(R.id.qd_label_21);
        TextView qLabel22 = (TextView) v.findViewById(R.id.qd_label_22);

        qLabel11.setTypeface(VibeFont.getBoldTypeFace(mContext));
        qLabel12.setTypeface(VibeFont.getBoldTypeFace(mContext));
        qLabel21.setTypeface(VibeFont.getBoldTypeFace(mContext));
        qLabel22.setTypeface(VibeFont.getBoldTypeFace(mContext));

        // The four slots report indices 0 to 3 to the listener, in the order img1 to img4.
        holder.img1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In edit mode the item's server image path is passed, otherwise its local file
                // path.
                if (isEdit) {
                    listener.selectImage(position, 0, item.getImgURL1());
                } else {
                    listener.selectImage(position, 0, item.getFilePath1());
                }
            }
        });

        holder.img2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isEdit) {
                    listener.selectImage(position, 1, item.getImgURL2());
                } else {
                    listener.selectImage(position, 1, item.getFilePath2());
                }
            }
        });

        holder.img3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isEdit) {
                    listener.selectImage(position, 2, item.getImgURL3());
                } else {
                    listener.selectImage(position, 2, item.getFilePath3());
                }
            }
        });

        holder.img4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isEdit) {
                    listener.selectImage(position, 3, item.getImgURL4());
                } else {
                    listener.selectImage(position, 3, item.getFilePath4());
                }
            }
        });

        // A non-empty path is loaded from the domain base URL joined with a slash, and the slot
        // background is made transparent; an empty path shows the no-image placeholder scaled to
        // fit.
        if (item.getImgURL1().length() > 0) {
            holder.img1.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
            Picasso.with(mContext)
                    .load(VibeConstants.getDomainBaseURL(mContext) + "/" + item.getImgURL1())
                    .into(holder.img1);
        } else {
            Picasso.with(mContext)
                    .load(R.drawable.ic_no_image)
                    .fit()
                    .into(holder.img1);
        }

        if (item.getImgURL2().length() > 0) {
            holder.img2.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
            Picasso.with(mContext)
                    .load(VibeConstants.getDomainBaseURL(mContext) + "/" + item.getImgURL2())
                    .into(holder.img2);
        } else {
            Picasso.with(mContext)
                    .load(R.drawable.ic_no_image)
                    .fit()
                    .into(holder.img2);
        }

        if (item.getImgURL3().length() > 0) {
            holder.img3.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
            Picasso.with(mContext)
                    .load(VibeConstants.getDomainBaseURL(mContext) + "/" + item.getImgURL3())
                    .into(holder.img3);
        } else {
            Picasso.with(mContext)
                    .load(R.drawable.ic_no_image)
                    .fit()
                    .into(holder.img3);
        }

        if (item.getImgURL4().length() > 0) {
            holder.img4.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
            Picasso.with(mContext)
                    .load(VibeConstants.getDomainBaseURL(mContext) + "/" + item.getImgURL4())
                    .into(holder.img4);
        } else {
            Picasso.with(mContext)
                    .load(R.drawable.ic_no_image)
                    .fit()
                    .into(holder.img4);
        }

        // Choices are rebuilt last, reading the holder field set for this row above.
        setupChoices(v, item, position);

        return v;
    }


    /**
     * Shows the choices area for type ids 1 and 3 and hides it for other types. Type 1 gets fixed
     * True and False choices and no add button; type 3 starts with two blank choices that the user
     * can extend. Defaults are only created when the choice list is empty, so existing choices are
     * kept.
     */
    private void setupChoices(View v, final TestGuruQuestionDetails item, final int itemPosition) {

        if (item.getType().getId() == 3 || item.getType().getId() == 1) {

            holder.choicesParent.setVisibility(View.VISIBLE);
            holder.qChoicesContainer.setVisibility(View.VISIBLE);

            TextView qChoiceTitle = (TextView) v.findViewById(R.id.qd_choices_title);
            Button qChoiceAdd = (Button) v.findViewById(R.id.qd_choices_add_btn);

            qChoiceTitle.setTypeface(VibeFont.getBoldTypeFace(mContext));
            qChoiceAdd.setTypeface(VibeFont.getBoldTypeFace(mContext));

            final ArrayList<TestGuruQuestionChoice> choices = item.getChoices();

            // Existing choices are drawn here; the empty-list branches below draw after adding
            // their defaults.
            if (choices.size() > 0) {
                addChoices(holder.qChoicesContainer, item.getType(), item.getChoices(), itemPosition);
            }

            // for TRUE/FALSE questions
            if (item.getType().getId() == 1) {

                qChoiceAdd.setVisibility(View.GONE);

                if (choices.isEmpty()) {
                    // The first constructor argument is the list size before each add, so the two
                    // defaults get 0 and 1.
                    choices.add(new TestGuruQuestionChoice(choices.size(), item.getQuestionId(), "True", "", 1, 1, false, new Date(), new Date(), "", "", ""));
                    choices.add(new TestGuruQuestionChoice(choices.size(), item.getQuestionId(), "False", "", 0, 2, false, new Date(), new Date(), "", "", ""));

                    addChoices(holder.qChoicesContainer, item.getType(), choices, itemPosition);
                }

            } else {

                qChoiceAdd.setVisibility(View.VISIBLE);

                // CREATE THE INITIAL 2 DEFAULT CHOICES
                if (choices.isEmpty()) {
                    choices.add(new TestGuruQuestionChoice(choices.size(), item.getQuestionId(), "", "", 1, 1, false, new Date(), new Date(), "", "", ""));
                    choices.add(new TestGuruQuestionChoice(choices.size(), item.getQuestionId(), "", "", 0, 2, false, new Date(), new Date(), "", "", ""));

                    addChoices(holder.qChoicesContainer, item.getType(), choices, itemPosition);
                }

                // The new blank choice is appended to the list captured at bind time, drawn at
                // once, and the whole list is then rebound by notifyDataSetChanged.
                qChoiceAdd.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        choices.add(new TestGuruQuestionChoice(choices.size(), item.getQuestionId(), "", "", 0, 2, false, new Date(), new Date(), "", "", ""));
                        addChoices(holder.qChoicesContainer, item.getType(), choices, itemPosition);
                        notifyDataSetChanged();
                    }
                });
            }
        } else {
            // other question types have no choices
            holder.choicesParent.setVisibility(View.GONE);
            holder.qChoicesContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the container from scratch: every call removes all choice rows and inflates one per
     * choice, so each redraw gets fresh watchers and listeners with nothing to detach. Check and
     * remove taps change the list or its flags and then call this method again on the same
     * container. A check tap toggles the flag for type 3, allowing several correct choices; for
     * any other type it clears every flag and marks only the tapped choice.
     */
    @SuppressLint("InflateParams")
    private void addChoices(final LinearLayout container, final QuestionTemplate qType, final ArrayList<TestGuruQuestionChoice> choices, final int itemPosition) {

        container.removeAllViews();

        for (int i = 0; i < choices.size(); i++) {

            final int choicePosition = i;
            final TestGuruQuestionChoice choice = choices.get(i);
            // Inflated with no parent because it is added to the container at the end of the loop.
            LinearLayout ll = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.list_item_choice, null);

            EditText tb = (EditText) ll.findViewById(R.id.qc_textbox);
            tb.setText(choice.getText());
            tb.setTypeface(VibeFont.getVarela(mContext));
            tb.addTextChangedListener(new QTextWatcher(choice, tb));
            tb.setOnFocusChangeListener(new QFocusChangeListener());
            // Blank text gets a red border right away, the same rule the focus listener applies
            // later.
            tb.setBackgroundResource((tb.getText().toString().trim().isEmpty()) ? R.drawable.bg_white_with_red_border : R.drawable.bg_white_with_black_border);

            ImageView check = (ImageView) ll.findViewById(R.id.qc_check_icon);
            ImageView image = (ImageView) ll.findViewById(R.id.qc_image);

            // Any non-zero flag shows the active icon, while validate counts only a flag of
            // exactly 1 as correct.
            if (choice.getIsCorrect() != 0) {
                check.setBackgroundResource(R.drawable.test_guru_check_icn_active);
            } else {
                check.setBackgroundResource(R.drawable.test_guru_check_icn);
            }

            check.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (qType.getId() == 3) {
                        choice.setCorrect((choice.getIsCorrect() == 1) ? 0 : 1);
                    } else {
                        for (TestGuruQuestionChoice c : choices) {
                            c.setCorrect(0);
                        }
                        choice.setCorrect(1);
                    }

                    addChoices(container, qType, choices, itemPosition);

                    validate();
                }
            });
            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Validation runs before the listener is told which item and choice index to
                    // fill; the index is the choice's position when the rows were drawn.
                    validate();
                    listener.selectImageChoice(itemPosition, choicePosition, choice.getChoiceImageFilePath());
                }
            });

            if (choice.getChoiceImageURL() != null && choice.getChoiceImageURL().length() > 0) {
                image.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
                Picasso.with(mContext)
                        .load(VibeConstants.getDomainBaseURL(mContext) + "/" + choice.getChoiceImageURL())
                        .into(image);
            } else {
                Picasso.with(mContext)
                        .load(R.drawable.ic_no_image)
                        .fit()
                        .into(image);
            }

            // determine whether we should show the "Remove"
            ImageView remove = (ImageView) ll.findViewById(R.id.qc_delete);
            remove.setVisibility(View.GONE);
            // Remove is offered only while more than two choices exist and never for type 1.
            // Example: with three choices, removing one leaves two, and the redraw hides every
            // remove icon.
            if (choices.size() > 2 && qType.getId() != 1) {
                remove.setVisibility(View.VISIBLE);
                remove.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removal is by object, and the redraw that follows renumbers
                        // choicePosition to match the shortened list.
                        choices.remove(choice);
                        addChoices(container, qType, choices, itemPosition);

                        validate();
                    }
                });
            }

            container.addView(ll);
        }
    }


    /**
     * Writes every text change straight into the model. It keeps either an item or a choice,
     * depending on the constructor used, and the id of the watched view decides which field is
     * written; the other reference stays null, so a watcher must only be attached to the view kind
     * it was built for.
     */
    private class QTextWatcher implements TextWatcher {

        private View v;
        private TestGuruQuestionChoice choice;
        private TestGuruQuestionDetails item;

        public QTextWatcher(TestGuruQuestionDetails item, View v) {
            this.v = v;
            this.item = item;
        }

        public QTextWatcher(TestGuruQuestionChoice choice, View v) {
            this.v = v;
            this.choice = choice;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


            switch (v.getId()) {
                case R.id.qc_textbox:
                    choice.setText(s.toString());
                    break;
                case R.id.qd_textbox_11:
                    item.setTitle(s.toString());
                    break;
                case R.id.qd_textbox_12:
                    // Blank text stores -1, which validate treats as missing; text that fails to
                    // parse leaves the default 0. Example: "3" stores 3.0, "" stores -1, "abc"
                    // stores 0.
                    float points = 0;
                    try {
                        points = (s.toString().trim().isEmpty()) ? -1 : Float.parseFloat(s.toString().trim());
                    } catch (Exception e) {
                        Log.d("TEST", "********** ERROR PARSING POINTS **********");
                        e.printStackTrace();
                    }
                    item.setPoints(points);

                    break;
                case R.id.qd_textbox_21:
                    item.setQuestion(s.toString());
                    break;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * Runs on both gaining and losing focus: repaints the field's border red when its text is
     * blank and black otherwise, then revalidates all items.
     */
    private class QFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (v instanceof EditText) {
                EditText et = (EditText) v;
                et.setBackgroundResource((et.getText().toString().trim().isEmpty()) ? R.drawable.bg_white_with_red_border : R.drawable.bg_white_with_black_border);
            }

            validate();
        }
    }

    /**
     * Per-row views plus the three text watchers currently attached, kept so a recycled row can
     * detach them before rebinding.
     */
    private class ViewHolder {
        EditText qTitle;
        EditText qPoints;
        EditText qText;
        Button qDelete;
        LinearLayout choicesParent;
        LinearLayout qChoicesContainer;

        public ImageView img1;
        public ImageView img2;
        public ImageView img3;
        public ImageView img4;

        QTextWatcher titleWatcher;
        QTextWatcher pointsWatcher;
        QTextWatcher textWatcher;
        Drawable background;
    }

    /**
     * Recomputes both completion flags from every item and colours the save buttons green when all
     * items pass, gray otherwise. An item passes when its title and question are not blank, its
     * points are not -1 and, for types 1 and 3, it has at least one choice, no blank choice text
     * and at least one choice flagged exactly 1. Example: two items where the second has a blank
     * title give itemComplete true but allItemsComplete false, so the buttons turn gray.
     */
    private boolean validate() {

        allItemsComplete = true;
        itemComplete = false;

        boolean canSave1, canSave2, canSave3, canSave4, canSave5, canSave6;


        for (TestGuruQuestionDetails q : items) {
            // Choice checks default to passing, so items of other types are judged on title,
            // question and points alone.
            canSave4 = true;
            canSave5 = true;
            canSave6 = true;

            canSave1 = !(q.getTitle().trim().isEmpty());

            if (!canSave1) {
                Log.d("TEST", "------------------ canSave1");
                allItemsComplete = false;
            }

            canSave2 = !(q.getQuestion().trim().isEmpty());

            if (!canSave2) {
                Log.d("TEST", "------------------ canSave2");
                allItemsComplete = false;
            }

            // Only the exact -1 stored for blank points fails here; 0, including from unparsable
            // text, passes.
            canSave3 = !(q.getPoints() == -1);

            if (!canSave3) {
                Log.d("TEST", "------------------ canSave3");
                allItemsComplete = false;
            }

            if (q.getType().getId() == 3 || q.getType().getId() == 1) {
                canSave4 = !(q.getChoices().size() == 0);

                if (!canSave4) {
                    Log.d("TEST", "------------------ canSave4");
                    allItemsComplete = false;
                }

                if (q.getChoices() != null) {

                    int counter = 0;
                    for (TestGuruQuestionChoice choice : q.getChoices()) {

                        if (choice.getIsCorrect() == 1)
                            counter++;

                        if (choice.getText().trim().isEmpty()) {
                            Log.d("TEST", "------------------ canSave5");
                            allItemsComplete = false;
                            canSave5 = false;
                        }
                    }

                    canSave6 = counter > 0;

                    if (!canSave6) {
                        Log.d("TEST", "------------------ canSave6");
                        allItemsComplete = false;
                    }

                } else {
                    Log.d("TEST", "------------------ canSave7");
                    allItemsComplete = false;
                    canSave6 = false;
                }
            }

            // Set once any item passes and never cleared inside the loop.
            if ((canSave1 && canSave2 && canSave3 && canSave4 && canSave5 && canSave6))
                itemComplete = true;
        }

        Log.d("TEST", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> canSave: " + allItemsComplete);

        if (allItemsComplete) {

            save1.setBackgroundResource(R.drawable.btn_bg_green);
            save2.setBackgroundResource(R.drawable.btn_bg_green);

        } else {

            save1.setBackgroundResource(R.drawable.bg_gray_with_border);
            save2.setBackgroundResource(R.drawable.bg_gray_with_border);
        }


        return allItemsComplete;
    }

    /**
     * Reflects the last validate run unless overridden by setItemComplete.
     */
    public boolean isItemComplete() {
        return itemComplete;
    }

    public void setItemComplete(boolean itemComplete) {
        this.itemComplete = itemComplete;
    }

}

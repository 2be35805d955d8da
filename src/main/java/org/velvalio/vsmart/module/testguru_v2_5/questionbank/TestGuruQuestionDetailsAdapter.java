/*
 * Binds a list of question records to editable rows and keeps the records in step with the user's
 * edits. getView fills each row's title, points and question fields, its four image slots and, for
 * question types 1 and 3, a rebuilt list of answer choices. Text watchers write every keystroke
 * back into the model objects. Focus changes and choice clicks run validate, which scans all items
 * and recolors the two save buttons, so setSaveButtons must be called before any row can take
 * focus. Deleting a question and picking images are handed to the QuestionDetailsListener with the
 * row position and image index.
 */
package org.velvalio.vsmart.module.testguru_v2_5.questionbank;

import android.annotation.SuppressLint;
import android.content.Context;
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
import org.velvalio.vsmart.module.testguru_v2_5.QuestionTemplate;

public class TestGuruQuestionDetailsAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<TestGuruQuestionDetails> items;
	/**
	 * When true, image clicks pass the stored server URLs to the listener; otherwise they pass
	 * local file paths.
	 */
	private boolean isEdit = false;
	/**
	 * Holds the holder of the row most recently bound by getView; setupChoices reads this field,
	 * so it must run right after getView assigns it.
	 */
	private ViewHolder holder;
	private QuestionDetailsListener listener;
	/**
	 * Written by validate: true only when every item passes all checks.
	 */
	private boolean allItemsComplete;
	/**
	 * Written by validate: true when at least one item passes all checks.
	 */
	private boolean itemComplete;
	/**
	 * Both buttons are recolored by validate and must be supplied through setSaveButtons before it
	 * first runs.
	 */
	private Button save1;
	private Button save2;
	
	public TestGuruQuestionDetailsAdapter(Context context, ArrayList<TestGuruQuestionDetails> items_, QuestionDetailsListener listener_, boolean isEdit_) {
		mContext = context;
		items = items_;
		listener = listener_;
		isEdit = isEdit_;
	}
	
	/**
	 * Stores the caller's list reference and redraws, so edits made through the rows land in the
	 * caller's objects.
	 */
	public void setItems(ArrayList<TestGuruQuestionDetails> items_) {
		items = items_;
		notifyDataSetChanged();
	}
	
	public ArrayList<TestGuruQuestionDetails> getItems() {
		return this.items;
	}

	/**
	 * Reflects the last validate run and is not recomputed when read.
	 */
	public boolean isAllItemsComplete() {
		return allItemsComplete;
	}

	public void setAllItemsComplete(boolean allItemsComplete) {
		this.allItemsComplete = allItemsComplete;
	}

	public void setSaveButtons(Button save1_, Button save2_) {
		save1 = save1_;
		save2 = save2_;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public TestGuruQuestionDetails getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the question id as the row id, so two rows holding the same question share an id.
		return items.get(position).getQuestionId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TestGuruQuestionDetails item = items.get(position);
        // Fields, watchers and listeners are set up only when a fresh row is inflated; a recycled
        // row reuses the holder stored in its tag.
        if (convertView == null) {
        	holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.test_guru_question_details, parent, false);
            holder.qTitle = (EditText) convertView.findViewById(R.id.qd_textbox_11);
            holder.qPoints = (EditText) convertView.findViewById(R.id.qd_textbox_12);
            holder.qText = (EditText) convertView.findViewById(R.id.qd_textbox_21);
            holder.qTitle.setTypeface(VibeFont.getVarela(mContext));
            holder.qPoints.setTypeface(VibeFont.getVarela(mContext));
            holder.qText.setTypeface(VibeFont.getVarela(mContext));
            holder.qTitle.setText(item.getTitle());
            holder.qText.setText(item.getQuestion());
            // Points of zero or less render as empty, which the next branch turns into a default
            // of 1 in both the field and the model. For example, -1 shows "1" and stores 1, while
            // 3 shows "3.0" because Float.toString keeps a decimal.
            holder.qPoints.setText(item.getPoints() <= 0 ? "" : "" + item.getPoints());
            if(holder.qPoints.getText().toString().isEmpty()){
            	holder.qPoints.setText("1");
            	items.get(position).setPoints(1);
            }else{
            	holder.qPoints.setText(Float.toString(item.getPoints()));
            	Log.d("TEST", "TestGuruQuestionDetailsAdapter Float.toString(item.getPoints()): " + Float.toString(item.getPoints()));
            	Log.d("TEST", "TestGuruQuestionDetailsAdapter item.getPoints(): " + item.getPoints());
            }
            // Watchers are attached after the initial setText calls, so filling the fields does
            // not write back into the item.
            holder.qTitle.addTextChangedListener(new QTextWatcher(item, holder.qTitle));
            holder.qPoints.addTextChangedListener(new QTextWatcher(item, holder.qPoints));
            holder.qText.addTextChangedListener(new QTextWatcher(item, holder.qText));
            holder.qTitle.setOnFocusChangeListener(new QFocusChangeListener());
            holder.qPoints.setOnFocusChangeListener(new QFocusChangeListener());
            holder.qText.setOnFocusChangeListener(new QFocusChangeListener());
            holder.qDelete = (Button) convertView.findViewById(R.id.qd_button_delete);
            holder.qDelete.setTag(R.id.list_row, position);
            // A lone question cannot be deleted: with one item, the delete button is hidden and
            // gets no click handler.
            if(items.size() == 1 && position == 0) {
            	holder.qDelete.setVisibility(View.GONE);
            }
            else {
            	holder.qDelete.setOnClickListener(new View.OnClickListener() {
         			@Override
         			public void onClick(View v) {
         				listener.deleteQuestionDetailsItem(position);
         			}
         		});
            }

            holder.choicesParent = (LinearLayout) convertView.findViewById(R.id.qd_choices_parent);
            holder.qChoicesContainer = (LinearLayout) convertView.findViewById(R.id.qd_choices_container);

            holder.img1 = (ImageView) convertView.findViewById(R.id.qd_image_11);
            holder.img2 = (ImageView) convertView.findViewById(R.id.qd_image_21);
            holder.img3 = (ImageView) convertView.findViewById(R.id.qd_image_12);
            holder.img4 = (ImageView) convertView.findViewById(R.id.qd_image_22);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Only even positions get a white background; odd rows keep the layout's own background.
        if((position % 2) == 0) convertView.setBackgroundColor(mContext.getResources().getColor(R.color.color_white));
        TextView qd11 = (TextView) convertView.findViewById(R.id.qd_label_11);
        TextView qd12 = (TextView) convertView.findViewById(R.id.qd_label_12);
        TextView qd21 = (TextView) convertView.findViewById(R.id.qd_label_21);
        TextView qd22 = (TextView) convertView.findViewById(R.id.qd_label_22);
        qd11.setTypeface(VibeFont.getBoldTypeFace(mContext));
        qd12.setTypeface(VibeFont.getBoldTypeFace(mContext));
        qd21.setTypeface(VibeFont.getBoldTypeFace(mContext));
        qd22.setTypeface(VibeFont.getBoldTypeFace(mContext));
        
        // Image slots are numbered 0 to 3 for the listener. Edit mode sends the server URL;
        // otherwise the local file path is sent.
        holder.img1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isEdit) {
					listener.selectImage(position, 0, item.getImgURL1());
				}
				else {
					listener.selectImage(position, 0, item.getFilePath1());
				}
			}
		});
        
        holder.img2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isEdit) {
					listener.selectImage(position, 1, item.getImgURL2());
				}
				else {
					listener.selectImage(position, 1, item.getFilePath2());
				}				
			}
		});
        
        holder.img3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isEdit) {
					listener.selectImage(position, 2, item.getImgURL3());
				}
				else {
					listener.selectImage(position, 2, item.getFilePath3());
				}				
			}
		});
        
        holder.img4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isEdit) {
					listener.selectImage(position, 3, item.getImgURL4());
				}
				else {
					listener.selectImage(position, 3, item.getFilePath4());
				}				
			}
		});
        
        // getImgURL1 must not return null here, since length is called directly. A non-empty path
        // is resolved against the domain base URL; an empty one loads the placeholder.
        if(item.getImgURL1().length() > 0) {
        	holder.img1.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
        	Picasso.with(mContext).load(VibeConstants.getDomainBaseURL(mContext) + "/" + item.getImgURL1()).into(holder.img1);
        }
        else {
        	Picasso.with(mContext).load(R.drawable.ic_no_image).fit().into(holder.img1);
        }
        
        if(item.getImgURL2().length() > 0) {
        	holder.img2.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
        	Picasso.with(mContext).load(VibeConstants.getDomainBaseURL(mContext) + "/" + item.getImgURL2()).into(holder.img2);
        }
        else {
        	Picasso.with(mContext).load(R.drawable.ic_no_image).fit().into(holder.img2);
        }
        
        if(item.getImgURL3().length() > 0) {
        	holder.img3.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
        	Picasso.with(mContext).load(VibeConstants.getDomainBaseURL(mContext) + "/" + item.getImgURL3()).into(holder.img3);
        }
        else {
        	Picasso.with(mContext).load(R.drawable.ic_no_image).fit().into(holder.img3);
        }
        
        if(item.getImgURL4().length() > 0) {
        	holder.img4.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
        	Picasso.with(mContext).load(VibeConstants.getDomainBaseURL(mContext) + "/" + item.getImgURL4()).into(holder.img4);
        }
        else {
        	Picasso.with(mContext).load(R.drawable.ic_no_image).fit().into(holder.img4);
        }
        
        // Must follow the holder assignment above, because setupChoices reads the holder field
        // rather than taking it as an argument.
        setupChoices(convertView, item, position);
        
        return convertView;
	}
	
	/**
	 * Shows the choice area only for types 1 and 3. Type 1 gets a fixed True/False pair and no add
	 * button. Type 3 starts with two blank choices and can grow through the add button.
	 */
	private void setupChoices(View convertView, final TestGuruQuestionDetails item, final int itemPosition) {
		if(item.getType().getId() == 3 || item.getType().getId() == 1) {
			holder.choicesParent.setVisibility(View.VISIBLE);
			holder.qChoicesContainer.setVisibility(View.VISIBLE);
			
			final TextView title = (TextView) convertView.findViewById(R.id.qd_choices_title);
			final Button addChoices = (Button) convertView.findViewById(R.id.qd_choices_add_btn);
			title.setTypeface(VibeFont.getBoldTypeFace(mContext));
			addChoices.setTypeface(VibeFont.getBoldTypeFace(mContext));
			
			final ArrayList<TestGuruQuestionChoice> choices = item.getChoices();
			// Existing choices are drawn first; the empty-list branches below seed and draw their
			// own.
			if(choices.size() > 0) {
				addChoices(holder.qChoicesContainer, item.getType(), item.getChoices(), itemPosition);
			}
			
			if(item.getType().getId() == 1) {
				addChoices.setVisibility(View.GONE);
				if(choices.isEmpty()) {
					// The first argument is the current list size, so the seeded pair gets 0 and
					// then 1.
					choices.add(new TestGuruQuestionChoice(choices.size(), item.getQuestionId(), "True", "", 1, 1, false, new Date(), new Date(), "", "", ""));
					choices.add(new TestGuruQuestionChoice(choices.size(), item.getQuestionId(), "False", "", 0, 2, false, new Date(), new Date(), "", "", ""));
					addChoices(holder.qChoicesContainer, item.getType(), choices, itemPosition);
				}
				
			}
			else {
				addChoices.setVisibility(View.VISIBLE);
				if(choices.isEmpty()) {
					// Same seeding as the True/False pair, but with blank text for the user to
					// fill in.
					choices.add(new TestGuruQuestionChoice(choices.size(), item.getQuestionId(), "", "", 1, 1, false, new Date(), new Date(), "", "", ""));
					choices.add(new TestGuruQuestionChoice(choices.size(), item.getQuestionId(), "", "", 0, 2, false, new Date(), new Date(), "", "", ""));
					addChoices(holder.qChoicesContainer, item.getType(), choices, itemPosition);
				}
				addChoices.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A new choice takes the current size as its first argument, for example 2
						// for a list of two. The container is then rebuilt.
						choices.add(new TestGuruQuestionChoice(choices.size(), item.getQuestionId(), "", "", 0, 2, false, new Date(), new Date(), "", "", ""));
						addChoices(holder.qChoicesContainer, item.getType(), choices, itemPosition);
						// notifyDataSetChanged makes getView rebind every visible row, which
						// rebuilds their choice containers too.
						notifyDataSetChanged();
					}
				});
			}
		}
		else {
			holder.choicesParent.setVisibility(View.GONE);
			holder.qChoicesContainer.setVisibility(View.GONE);
		}
	}

	@SuppressLint("InflateParams")
	private void addChoices(final LinearLayout container, final QuestionTemplate qType, final ArrayList<TestGuruQuestionChoice> choices, final int itemPosition) {
		// Rebuilds the whole container from the list on each call, so every click that changes the
		// choices calls this again rather than editing single rows.
		container.removeAllViews();
		for(int x=0; x<choices.size(); x++) {
			TestGuruQuestionChoice choice = choices.get(x);
			LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.list_item_choice, null);
			final EditText textbox = (EditText) layout.findViewById(R.id.qc_textbox);
			textbox.setText(choice.getText());
			textbox.setTypeface(VibeFont.getVarela(mContext));
			// The watcher is attached after setText, so the initial fill does not write back into
			// the choice.
			textbox.addTextChangedListener(new QTextWatcher(choice, textbox));
			textbox.setOnFocusChangeListener(new QFocusChangeListener());
			// Blank trimmed text gets a red border and anything else a black one; the focus
			// listener reapplies the same rule as the user edits.
			textbox.setBackgroundResource(textbox.getText().toString().trim().isEmpty() ? R.drawable.bg_white_with_red_border : R.drawable.bg_white_with_black_border);
			ImageView check = (ImageView) layout.findViewById(R.id.qc_check_icon);
			ImageView image = (ImageView) layout.findViewById(R.id.qc_image);
			final TestGuruQuestionChoice temp = choice;
			// Any nonzero correctness value shows the active check icon.
			if(choice.getIsCorrect() != 0) {
				check.setBackgroundResource(R.drawable.test_guru_check_icn_active);
			}
			else {
				check.setBackgroundResource(R.drawable.test_guru_check_icn);
			}
			check.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Type 3 allows several correct answers; otherwise only one
					if(qType.getId() == 3) {
						// Toggles the choice: 1 becomes 0, and any other value becomes 1.
						temp.setCorrect(temp.getIsCorrect() == 1 ? 0 : 1);
					}
					else {
						// Clears every choice first, so exactly one remains marked.
						for(TestGuruQuestionChoice c: choices) c.setCorrect(0);
						temp.setCorrect(1);
					}
					// Redraws to update the check icons, then revalidates so the save buttons
					// reflect the new answer.
					addChoices(container, qType, choices, itemPosition);
					validate();
				}
			});
			// Copied into a final local so the click handler sees this iteration's index.
			final int choicePosition = x;
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Validation runs first; the listener then gets the question position, the
					// choice index and the choice's local file path.
					validate();
					listener.selectImageChoice(itemPosition, choicePosition, temp.getChoiceImageFilePath());
				}
			});

			// Unlike the question images, the choice URL is null-checked before its length is
			// read.
			if(choice.getChoiceImageURL() != null && choice.getChoiceImageURL().length() > 0) {
	        	image.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparent));
	        	Picasso.with(mContext).load(VibeConstants.getDomainBaseURL(mContext) + "/" + choice.getChoiceImageURL()).into(image);
	        }
	        else {
	        	Picasso.with(mContext).load(R.drawable.ic_no_image).fit().into(image);
	        }
			final ImageView delete = (ImageView) layout.findViewById(R.id.qc_delete);
			delete.setVisibility(View.GONE);
			// Delete appears only with three or more choices and never for type 1, so a question
			// keeps at least two. For example, removing one of three choices redraws two rows with
			// no delete icons.
			if(choices.size() > 2 && qType.getId() != 1) {
				delete.setVisibility(View.VISIBLE);
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes by object rather than by the captured index, then rebuilds and
						// revalidates.
						choices.remove(temp);
						addChoices(container, qType, choices, itemPosition);
						validate();
					}
				});
			}
			container.addView(layout);
		}
	}
	
	/**
	 * Recomputes both completion flags from scratch over every item. An item fails on a blank
	 * title or question, on points of -1 (the watcher's value for an empty field), or, for types 1
	 * and 3, on no choices, a blank choice text, or no choice marked exactly 1. Example: with two
	 * items where only the second has a blank title, allItemsComplete ends false and itemComplete
	 * true.
	 */
	private boolean validate() {
		allItemsComplete = true;
		itemComplete = false;

		for(TestGuruQuestionDetails item: items) {
			boolean currentItemComplete = true;

			if (item.getTitle().trim().isEmpty()) {
				Log.d("TEST", "------------------ canSave1");
				allItemsComplete = false;
				currentItemComplete = false;
			}

			if(item.getQuestion().trim().isEmpty()) {
				Log.d("TEST", "------------------ canSave2");
				allItemsComplete = false;
				currentItemComplete = false;
			}

			// Only -1 counts as missing; a 0 left by a parse failure passes.
			if(item.getPoints() == -1) {
				Log.d("TEST", "------------------ canSave3");
				allItemsComplete = false;
				currentItemComplete = false;
			}

			if(item.getType().getId() == 3 || item.getType().getId() == 1) {

				if(item.getChoices().size() == 0) {
					Log.d("TEST", "------------------ canSave4");
					allItemsComplete = false;
					currentItemComplete = false;
				}

				if(item.getChoices()!=null){
					int count=0;
					for(TestGuruQuestionChoice choice : item.getChoices()){
						if (choice.getIsCorrect()==1) count++;
						if(choice.getText().trim().isEmpty()) {
							Log.d("TEST", "------------------ canSave5");
							allItemsComplete = false;
							currentItemComplete = false;
						}
					}

					// At least one choice must be marked correct with the value 1.
					if(count<=0){
						Log.d("TEST", "------------------ canSave6");
						allItemsComplete = false;
						currentItemComplete = false;
					}
				}else{
					Log.d("TEST", "------------------ canSave7");
					allItemsComplete = false;
					currentItemComplete = false;
				}
			}


			// One passing item is enough to set itemComplete.
			if(currentItemComplete) {
				itemComplete = true;
			}
		}
		Log.d("TEST", ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> canSave: " + allItemsComplete);
		// Green save buttons signal that all items pass; otherwise they are gray.
		if(allItemsComplete) {
			save1.setBackgroundResource(R.drawable.btn_bg_green);
			save2.setBackgroundResource(R.drawable.btn_bg_green);
		}
		else {
			save1.setBackgroundResource(R.drawable.bg_gray_with_border);
			save2.setBackgroundResource(R.drawable.bg_gray_with_border);
		}
		return allItemsComplete;
	}
	
	public boolean isItemComplete() {
		return itemComplete;
	}

	public void setItemComplete(boolean itemComplete) {
		this.itemComplete = itemComplete;
	}

	/**
	 * Writes edits into either a question or a choice, depending on which constructor was used.
	 * onTextChanged dispatches on the watched view's id, so a question watcher may only watch the
	 * three question fields and a choice watcher only qc_textbox; otherwise the other reference is
	 * null.
	 */
	private class QTextWatcher implements TextWatcher {
		private View view;
		private TestGuruQuestionDetails question;
		private TestGuruQuestionChoice choice;
		
	    public QTextWatcher(TestGuruQuestionDetails item, View view_) {
	        view = view_;
	        question = item;
	    }
	    
	    public QTextWatcher(TestGuruQuestionChoice choice, View view_) {
	        view = view_;
	        this.choice = choice;
	    }

	    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	switch(view.getId()) {
	    	case R.id.qd_textbox_11:
	    		question.setTitle(s.toString());
	    		break;
	    		
	    	case R.id.qd_textbox_12:
	    		// Empty text maps to -1, which validate treats as missing, and unparseable text
	    		// leaves 0 after logging. Examples: " 2.5 " stores 2.5, "" stores -1, and "x"
	    		// stores 0.
	    		float points = 0;
				try {
					if (s.toString().trim().isEmpty()) {
						points = -1;
					} else {
						points = Float.parseFloat(s.toString()
								.trim());
					}
				} catch (Exception e) {
					Log.d("TEST",
							"********** ERROR PARSING POINTS **********");
					e.printStackTrace();
				}
				TestGuruQuestionDetails item2 = question;
				item2.setPoints(points);
	    		break;
	    		
	    	case R.id.qd_textbox_21:
	    		question.setQuestion(s.toString());
	    		break;
	    		
	    	case R.id.qc_textbox:
	    		choice.setText(s.toString());
	    		break;
	    	}
	    }
	    public void afterTextChanged(Editable s) { }
	}
	
	/**
	 * Runs on both gaining and losing focus: it recolors the border by emptiness and then
	 * revalidates all items.
	 */
	private class QFocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
	    	if(v instanceof EditText) {
				EditText text = (EditText) v;
				text.setBackgroundResource(text.getText().toString().trim().isEmpty() ? R.drawable.bg_white_with_red_border : R.drawable.bg_white_with_black_border);
			}
			validate();
		}
	}
	
	/**
	 * Stored in the row's tag so recycled rows skip the view lookups.
	 */
	private class ViewHolder {
		EditText qTitle;
		EditText qPoints;
		EditText qText;
		LinearLayout choicesParent;
		LinearLayout qChoicesContainer;
		public ImageView img1;
		public ImageView img2;
		public ImageView img3;
		public ImageView img4;
		Button qDelete;
	}
	
	/**
	 * Implemented by the host. Positions are adapter positions, and the image index runs from 0 to
	 * 3.
	 */
	public static interface QuestionDetailsListener {
		public void updateQuestionDetailsList();
		public void deleteQuestionDetailsItem(int position);
		public void selectImage(int position_, int imgPosition_, String imageUrl);
		public void selectImageChoice(int qposition, int position_, String imageUrl);
	}
	
}

/*
 * Masks listed bad words in an EditText as the user types and records whether the last edit
 * contained one. On each change it finds the first listed word present in the text, ignoring case,
 * and replaces every occurrence of that word with the word's own replacement string.
 */
package org.velvalio.vsmart.module.socialstream_v2_5;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BadWordWatcher implements TextWatcher {
	
	private EditText mInputBox;
	private ArrayList<BadWord> mBadWords;
	private String mReplacement = "";
	private BadWord mBadWord;
	private boolean hasBadWord = false;
	/**
	 * Only the input box is kept here; the words come from setBadWords, and until that is called
	 * onTextChanged does nothing.
	 */
	public BadWordWatcher(EditText inputBox, ArrayList<BadWord> badwords) {
		mInputBox = inputBox;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		Log.d("TEST", "**** [BadWordWatcher] beforeTextChanged ******");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.d("TEST", "**** [BadWordWatcher] onTextChanged ******");

		if(mInputBox == null || mBadWords == null || mBadWords.size() <= 0) {
			hasBadWord = false;
			return;
		}

		if(containsBadWord()) {
			String currentText = mInputBox.getText().toString();
			Log.d("TEST", "BAD WORD DETECTED: " + mBadWord.getBadWord());
			Log.d("TEST", "TEXT REPLACEMENT: " + mReplacement);
			Log.d("TEST", "TEXT REPLACED: " + currentText);

			// Detaching the watcher stops setText from re-entering onTextChanged. Only this one
			// word is replaced, so any other listed word in the text waits for the next edit.
			mInputBox.removeTextChangedListener(this);
			hasBadWord = true;

			// Pattern.quote and quoteReplacement make both strings literal; with bad word "abc"
			// and replacement "***", the text "xABCy" becomes "x***y".
			mInputBox.setText(currentText.replaceAll("(?iu)"
							+ Pattern.quote(mBadWord.getBadWord()), Matcher.quoteReplacement(mReplacement)));

			// !IMPORTANT: cursor must be at the end of the text
			mInputBox.setSelection(mInputBox.getText().length());
			mInputBox.addTextChangedListener(this);
		} else {
			hasBadWord = false;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		Log.d("TEST", "**** [BadWordWatcher] afterTextChanged ******");
		Log.d("TEST", "HAS BADWORD: " + hasBadWord);
	}
	
	private boolean containsBadWord(){
		String saveText = mInputBox.getText().toString();
		for(BadWord b : mBadWords){
			if( saveText.toLowerCase()
					.contains(b.getBadWord().toLowerCase())) {
				mBadWord = b;
				mReplacement = b.getReplaceChar();
				return true;
			}
		}
		
		return false;
	}

	public boolean hasBadWord() {
		return hasBadWord;
	}

	public void setBadWords(ArrayList<BadWord> badwords){
		mBadWords = badwords;
	}
}

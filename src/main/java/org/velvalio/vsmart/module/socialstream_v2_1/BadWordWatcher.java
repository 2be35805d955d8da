package org.velvalio.vsmart.module.socialstream_v2_1;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches a comment box and, on each edit, replaces every case-insensitive occurrence of the first
 * listed bad word found with that word's replacement string. hasBadWord reports whether the last
 * checked edit contained one.
 */
public class BadWordWatcher implements TextWatcher {

    private String mReplacement = "";
    private ArrayList<BadWord> mBadWords;
    private EditText mInputBox;
    private boolean hasBadWord = false;
    private BadWord mBadWord;

    // The bad word list is not taken from here; it is supplied through setBadWords
    public BadWordWatcher(EditText inputBox, ArrayList<BadWord> badWords){
        this.mInputBox = inputBox;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.d("TEST", "**** [BadWordWatcher] beforeTextChanged ******");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.d("TEST", "**** [BadWordWatcher] onTextChanged ******");
        if(mInputBox == null) {
            hasBadWord = false;
            return;
        }
        // With no list set, or an empty one, the flag is cleared, so posting is never blocked.
        if(mBadWords == null || mBadWords.size() <= 0) {
            hasBadWord = false;
            return;
        }
        if(containsBadWord()) {
            String s1 = mInputBox.getText().toString();

            Log.d("TEST", "BAD WORD DETECTED: " + mBadWord.getBadWord());
            Log.d("TEST", "TEXT REPLACEMENT: " + mReplacement);
            Log.d("TEST", "TEXT REPLACED: " + s1);

            // Detached before setText so the rewrite does not re-enter onTextChanged. The word is
            // matched literally and the replacement's $ and \ are kept literally.
            mInputBox.removeTextChangedListener(this);
            // The flag stays true after the rewrite and is cleared only when a later edit finds no
            // bad word.
            hasBadWord = true;

            //Replace the actual input box text with the bad word replacer
            //Set the selection of the input box after replacing the text
            mInputBox.setText(s1.replaceAll("(?iu)" + Pattern.quote(mBadWord.getBadWord()),
                    Matcher.quoteReplacement(mReplacement)));
            // setText moves the cursor, so it is put back at the end of the new text.
            mInputBox.setSelection(mInputBox.getText().length());

            //Add back again the input watcher
            mInputBox.addTextChangedListener(this);

        }else {
            //If there's no bad word
            hasBadWord = false;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        Log.d("TEST", "**** [BadWordWatcher] afterTextChanged ******");
        Log.d("TEST", "HAS BADWORD: " + hasBadWord);
    }

    /**
     * Stops at the first match in list order, so one edit replaces only that word. Lowercasing
     * both sides keeps this check in step with the (?iu) replace.
     */
    private boolean containsBadWord(){
        String text = mInputBox.getText().toString();
        for (BadWord badWord : mBadWords) {
            if (text.toLowerCase().contains(badWord.getBadWord().toLowerCase())) {
                mBadWord = badWord;
                mReplacement = badWord.getReplaceChar();
                return true;
            }
        }
        return false;
    }

    public boolean hasBadWord() {
        return hasBadWord;
    }

    public void setBadWords(ArrayList<BadWord> badWords) {
        this.mBadWords = badWords;
    }
}

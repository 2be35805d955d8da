/*
 * Reads the exercise list stored in a book's archive, found under VIBE_READER_DIRECTORY by the
 * book id. getExercises turns each listed href into an object that holds only the fragment after
 * '#'. IsExerciseAvailable only checks whether the list entry exists.
 */
package org.velvalio.vibereader.logic;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velvalio.vibereader.data.VibeConstants;

public class VibeExercisesList {

	public static JSONArray getExercises(String bookId) {
		ZipFile zipSource = null;
		try {
			String filePath = VibeConstants.VIBE_READER_DIRECTORY + "/" + bookId;

			zipSource = new ZipFile(filePath);
			ZipEntry entry = zipSource.getEntry("OEBPS/JS/exercises.json");
			JSONArray exerciseArray = new JSONArray();

			if (entry != null) {

				InputStream xmlInputStream = zipSource.getInputStream(entry);
				BufferedReader br = new BufferedReader(new InputStreamReader(xmlInputStream));
				String line;
				StringBuilder content = new StringBuilder();
				// Lines are joined without separators, which JSON parsing tolerates because
				// newlines between tokens are only whitespace.
				while ((line = br.readLine()) != null) {
					content.append(line);
				}
				br.close();

				JSONObject file = new JSONObject(content.toString().trim());
				JSONArray exerciseList = file.getJSONArray("exercises");
				for(int i = 0; i < exerciseList.length(); i++){
					JSONObject exerciseObj = exerciseList.getJSONObject(i);
					String exerciseId = exerciseObj.getString("href");
					// For "chap2.xhtml#ex4" this keeps "ex4"; an href without '#' gives indexOf
					// -1, so the whole href is kept.
					String parsedId = exerciseId.substring(exerciseId.indexOf("#") + 1,
							exerciseId.length());
					JSONObject idObject = new JSONObject();
					idObject.put("exer_id", parsedId);
					exerciseArray.put(idObject);
				}
				Log.d("TEST", exerciseArray.toString());
				return exerciseArray;
			}
			// A book without the entry yields an empty array, while any error, such as a missing
			// archive or malformed JSON, yields null.
			return exerciseArray;
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (zipSource != null) {
				try {
					zipSource.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	public static boolean IsExerciseAvailable(String mBookID) {
		try {
			String filePath = VibeConstants.VIBE_READER_DIRECTORY + "/" + mBookID;

			ZipFile zipSource = new ZipFile(filePath);
			ZipEntry entry = zipSource.getEntry("OEBPS/JS/exercises.json");
			// A missing archive or a read error returns false, the same as a missing entry.
			zipSource.close();
			if (entry != null) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}

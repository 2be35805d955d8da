/*
 * Reads the book server's JSON answers: isSuccessful tests for the success key, getServerBook
 * builds the server book list, fetching covers and marking books already on the shelf, and
 * replaceBareNulls rewrites bare null tokens as empty strings. The methods keep no state and
 * report parse errors only through logs and a fallback result.
 */
package org.velvalio.vibereader.logic.client;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.velvalio.vibereader.logic.VibeDownloader;
import org.velvalio.vibereader.model.VibeServerBook;
import org.velvalio.vibereader.model.VibeShelfBook;

/**
 * Reads the JSON text answered by the book server.
 */
public class VibeJSONString {

	/**
	 * @return true when the answer carries the "success" key
	 */
	public static boolean isSuccessful(String jsonString){
		// Only the key's presence counts, so {"success":false} also returns true; text that is not
		// a JSON object returns false.
		try{
			JSONObject jsonObject = new JSONObject(jsonString);
			return jsonObject.has("success");
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Builds the server books of {"result":[...]}. A book whose UUID or
	 * title is already on the shelf is marked DOWNLOADED.
	 */
	public static ArrayList<VibeServerBook> getServerBook(String jsonString, Context ctx, ArrayList<VibeShelfBook> shelfBooks){
		ArrayList<VibeServerBook> books = new ArrayList<VibeServerBook>();
		try{
			// Bad text or a missing result array ends in the outer catch, which returns an empty
			// list.
			JSONArray result = new JSONObject(jsonString).getJSONArray("result");
			for(int i = 0; i < result.length(); i++){
				// Each book has its own try, so a book missing book_id or title is logged and
				// skipped while later books are still read.
				try{
				JSONObject jBook = result.getJSONObject(i);

				String authorString = "Unknown";
				JSONArray authors = jBook.optJSONArray("authors");
				// [{"author_name":"A"},{"author_name":"B"}] gives "A, B"; absent or empty authors
				// keep "Unknown".
				if(authors != null && authors.length() > 0){
					authorString = authors.getJSONObject(0).getString("author_name");
					for(int j = 1; j < authors.length(); j++){
						authorString = authorString + ", " + authors.getJSONObject(j).getString("author_name");
					}
				}

				VibeServerBook book = new VibeServerBook(jBook.getLong("book_id"),
						jBook.getString("title"),
						authorString,
						jBook.optString("publisher"),
						jBook.optString("filesize"),
						jBook.optString("bookuuid"),
						jBook.optString("sku"),
						jBook.optString("revision"));
				book.setFileName(jBook.optString("filename"));

				String cover = jBook.optString("cover_image");
				if(!cover.isEmpty()){
					VibeDownloader.downloadBookCover(ctx, cover, book.getTitle());
				}

				if(shelfBooks != null){
					for(VibeShelfBook shelfBook : shelfBooks){
						// A shelf UUID counts only when non-empty; both checks ignore case, and
						// the first match ends the scan.
						boolean sameUUID = shelfBook.getBookUUID() != null && !shelfBook.getBookUUID().isEmpty()
								&& shelfBook.getBookUUID().equalsIgnoreCase(book.getBookUUID());
						if(sameUUID || book.getTitle().equalsIgnoreCase(shelfBook.getTitle())){
							book.setStatus(VibeServerBook.Status.DOWNLOADED);
							break;
						}
					}
				}

				books.add(book);
				}catch (Exception e){
					Log.d("TEST", "***** VibeJSONString.getServerBook() book " + i + " parse error *****");
					e.printStackTrace();
				}
			}
		}catch (Exception e){
			Log.d("TEST", "***** VibeJSONString.getServerBook() parse error *****");
			e.printStackTrace();
		}
		return books;
	}

	/**
	 * Turns each bare JSON null into an empty string "", leaving text inside
	 * string values (e.g. "Annulled") as it is.
	 */
	public static String replaceBareNulls(String json){
		StringBuilder sb = new StringBuilder(json.length());
		boolean inString = false;
		for(int i = 0; i < json.length(); i++){
			char c = json.charAt(i);
			// An escaped pair such as \" is copied whole, so it never toggles inString.
			if(inString && c == '\\' && i + 1 < json.length()){
				sb.append(c).append(json.charAt(++i));
				continue;
			}
			if(c == '"'){
				inString = !inString;
			}
			else if(!inString && json.startsWith("null", i)){
				sb.append("\"\"");
				i += 3;
				continue;
			}
			sb.append(c);
		}
		return sb.toString();
	}
}

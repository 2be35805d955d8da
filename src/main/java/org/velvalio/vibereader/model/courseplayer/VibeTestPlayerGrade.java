/*
 * Holds one graded activity record as strings and lets Android pass it between components as a
 * Parcelable. The field constructor takes one raw timestamp and derives two display strings from
 * it: a date through convertDate and a clock time through convertTime, each moved 8 hours forward.
 * The raw timestamp itself is not kept. writeToParcel and the Parcel constructor copy the same
 * thirteen strings in one order, so the formatted date and time travel as they are and are not
 * converted again.
 */
package org.velvalio.vibereader.model.courseplayer;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VibeTestPlayerGrade implements Parcelable {

	private String ca_id;
	private String first_name;
	private String last_name;
	private String coure_code;
	private String activity_name;
	private String activity_details;
	private String expected_result;
	private String id;
	private String user_id;
	private String actual_result;
	private String remarks;
	/**
	 * Holds formatted text such as "Mar 4, 2015" or "ERROR", not the raw timestamp given to the
	 * constructor.
	 */
	private String date_created;
    /**
     * Clock text derived from the same raw timestamp as date_created; setDate_created does not
     * update it.
     */
    private String time;

	public VibeTestPlayerGrade(String ca_id, String first_name, String last_name,
			String coure_code, String activity_name,
			String activity_details, String expected_result, String id,
			String user_id, String actual_result, String remarks, String date_created) {
		this.ca_id = ca_id;
		this.first_name = first_name;
		this.last_name = last_name;
		this.coure_code = coure_code;
		this.activity_name = activity_name;
		this.activity_details = activity_details;
		this.expected_result = expected_result;
		this.id = id;
		this.user_id = user_id;
		this.actual_result = actual_result;
		this.remarks = remarks;
        this.date_created = convertDate(date_created);
        this.time = convertTime(date_created);
	}

	public String getCa_id() {
		return ca_id;
	}

	public void setCa_id(String ca_id) {
		this.ca_id = ca_id;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(String first_name) {
		this.first_name = first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(String last_name) {
		this.last_name = last_name;
	}

	public String getCoure_code() {
		return coure_code;
	}

	public void setCoure_code(String coure_code) {
		this.coure_code = coure_code;
	}

	public String getActivity_name() {
		return activity_name;
	}

	public void setActivity_name(String activity_name) {
		this.activity_name = activity_name;
	}

	public String getActivity_details() {
		return activity_details;
	}

	public void setActivity_details(String activity_details) {
		this.activity_details = activity_details;
	}

	public String getExpected_result() {
		return expected_result;
	}

	public void setExpected_result(String expected_result) {
		this.expected_result = expected_result;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getActual_result() {
		return actual_result;
	}

	public void setActual_result(String actual_result) {
		this.actual_result = actual_result;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

    /**
     * Parses only the leading "yyyy-MM-dd" part and ignores any time of day after it, so parsing
     * yields midnight and the 8-hour shift stays within that day. For example, "2015-03-04
     * 20:00:00" becomes "Mar 4, 2015". Input that does not start with such a date prints a stack
     * trace and gives "ERROR".
     */
    public String convertDate(String dateraw) {
        String resultFinal = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try{
            Date convertedDate = sdf.parse(dateraw);
            // The month abbreviation follows the device's default locale, as does the AM/PM marker
            // in convertTime.
            SimpleDateFormat f = new SimpleDateFormat("MMM d, yyyy");

            Calendar c = Calendar.getInstance();
            c.setTime(convertedDate);
            // Parsing and formatting both use the default time zone, so this shift is plain clock
            // arithmetic and not a zone conversion.
            c.add(Calendar.HOUR, 8);
            convertedDate = c.getTime();

            String formattedTime = f.format(c.getTime());
            resultFinal = formattedTime;

        } catch (ParseException e) {
            e.printStackTrace();
            resultFinal = "ERROR";
        }
        return resultFinal;
    }

	public String getDate_created() {
		return date_created;
	}

    /**
     * Needs the full "yyyy-MM-dd HH:mm:ss" form, or it returns "ERROR". The clock is moved 8 hours
     * forward before formatting. For example, "2015-03-04 01:20:00" becomes "9:20 AM".
     */
    public String convertTime(String dateraw){
        String time = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try{
            Date convertedDate = sdf.parse(dateraw);
            Calendar c = Calendar.getInstance();
            c.setTime(convertedDate);
            c.add(Calendar.HOUR, 8);
            c.getTime();
            Date t2 = c.getTime();

            long miliseconds = t2.getTime();
            SimpleDateFormat f = new SimpleDateFormat("h:mm a");
            time = f.format(new Date(miliseconds));
        }catch(ParseException ex){
            ex.printStackTrace();
            time = "ERROR";
        }
        return time;
    }
    public String getTime() {
        return time;
    }

	/**
	 * Stores the value as given, with no formatting, and leaves time unchanged, so afterwards the
	 * two fields can describe different moments.
	 */
	public void setDate_created(String date_created) {
		this.date_created = date_created;
	}

	/**
	 * Android uses this to rebuild instances from a Parcel. The field is not final, so setCREATOR
	 * replaces it for every caller.
	 */
	public static Parcelable.Creator<VibeTestPlayerGrade> CREATOR = new Parcelable.Creator<VibeTestPlayerGrade>() {
        public VibeTestPlayerGrade createFromParcel(Parcel source){
            return new VibeTestPlayerGrade(source);
        }

        public VibeTestPlayerGrade[] newArray(int size){
            return new VibeTestPlayerGrade[size];
        }
    };

    /**
     * Reads the strings back in exactly the order writeToParcel writes them. Reordering either
     * side shifts every later value into the wrong field.
     */
    public VibeTestPlayerGrade(Parcel source) {
        this.ca_id = source.readString();
        this.first_name = source.readString();
        this.last_name = source.readString();
        this.coure_code = source.readString();
        this.activity_name = source.readString();
        this.activity_details = source.readString();
        this.expected_result = source.readString();
        this.id = source.readString();
        this.user_id = source.readString();
        this.actual_result = source.readString();
        this.remarks = source.readString();
        this.date_created = source.readString();
        this.time = source.readString();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.ca_id);
        dest.writeString(this.first_name);
        dest.writeString(this.last_name);
        dest.writeString(this.coure_code);
        dest.writeString(this.activity_name);
        dest.writeString(this.activity_details);
        dest.writeString(this.expected_result);
        dest.writeString(this.id);
        dest.writeString(this.user_id);
        dest.writeString(this.actual_result);
        dest.writeString(this.remarks);
        dest.writeString(this.date_created);
        dest.writeString(this.time);
    }

    public static Parcelable.Creator<VibeTestPlayerGrade> getCREATOR() {
        return CREATOR;
    }

    public static void setCREATOR(Parcelable.Creator<VibeTestPlayerGrade> CREATOR) {
        VibeTestPlayerGrade.CREATOR = CREATOR;
    }
}

/*
 * Groups the profile data for one user: a personal Profile, subject names, advisory classes,
 * activity Statistics, a Section with its adviser's name parts, and a list of past Schools, each
 * nested type being a plain holder of fields. Most String getters in the nested classes return ""
 * for null, and the Statistics counters return "0" for null, so callers can use String methods on
 * them without null checks. The id getters and a few others return the raw value. The outer
 * object's own getters default nothing, so lists and nested objects are null unless a constructor
 * or setter supplied them.
 */
package org.velvalio.vibereader.model;

import android.util.Log;

import java.util.ArrayList;

public class VSmartUserProfile {

    private Profile profile;
    private ArrayList<String> subjects;
    private ArrayList<AdvisoryClass> advisory_classes;
    private Statistics statistics;

    /**
     * Filled only by the six-argument constructor or by set and setSchools; the other constructors
     * leave both null.
     */
    private Section section;
    private ArrayList<School> schools;

    /**
     * Stores the lists as passed without copying, so later changes the caller makes to them show
     * through these getters.
     */
    public VSmartUserProfile(Profile profile, ArrayList<String> subjects, ArrayList<AdvisoryClass> advisory_classes, Statistics statistics, Section section, ArrayList<School> schools) {
        this.profile = profile;
        this.subjects = subjects;
        this.advisory_classes = advisory_classes;
        this.statistics = statistics;

        this.section = section;
        this.schools = schools;
    }

    /**
     * Leaves subjects, advisory_classes, section and schools null; getSubjects,
     * getAdvisoryClasses, getSection and getSchools then return null.
     */
    public VSmartUserProfile(Profile profile, Statistics statistics) {
        this.profile = profile;
        this.statistics = statistics;
    }

    /**
     * Leaves every field null; the setters fill them afterwards.
     */
    public VSmartUserProfile() {
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public ArrayList<String> getSubjects() {
        return subjects;
    }

    public void setSubjects(ArrayList<String> subjects) {
        this.subjects = subjects;
    }

    public ArrayList<AdvisoryClass> getAdvisoryClasses() {
        return advisory_classes;
    }

    public void setAdvisoryClasses(ArrayList<AdvisoryClass> advisory_classes) {
        this.advisory_classes = advisory_classes;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
    }

    public Section getSection() {
        return section;
    }

    /**
     * Setter for section. Unlike the other outer setters, its name does not include the field it
     * sets.
     */
    public void set(Section section) {
        this.section = section;
    }

    public ArrayList<School> getSchools() {
        return schools;
    }

    public void setSchools(ArrayList<School> schools) {
        this.schools = schools;
    }

    /**
     * Personal, contact, social and schooling fields for one user, all held as Strings, with
     * birth_date and the school years kept as text rather than parsed dates or numbers.
     */
    public static class Profile {
        private String id;
        private String avatar;
        private String user_type;
        private String first_name;
        private String mid_name;
        private String last_name;
        private String suffix_name;
        private String email;
        private String user_name;
        private String address;
        private String contact;
        private String contact_person;
        private String birth_date;
        private String birth_place;
        private String nationality;
        private String gender;
        private String title;
        private String nickname;

        private String facebook;
        private String twitter;
        private String instagram;

        private String spoken_language;
        private String hobbies;
        private String sports;
        private String about_me;

        private String pre_school_name;
        private String pre_school_address;
        private String pre_school_year;

        private String elem_school_name;
        private String elem_school_address;
        private String elem_school_year;

        private String high_school_name;
        private String high_school_address;
        private String high_school_year;

        private String info_percentage;

        /**
         * Returns the raw id, which may be null, unlike the name and contact getters below, which
         * return "" for null.
         */
        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAvatar() {
            return (avatar != null? avatar : "");
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getUser_type() {
            return (user_type != null? user_type : "");
        }

        public void setUser_type(String user_type) {
            this.user_type = user_type;
        }

        public String getFirst_name() {
            return (first_name != null? first_name : "");
        }

        public void setFirst_name(String first_name) {
            this.first_name = first_name;
        }

        public String getMid_name() {
            return (mid_name != null? mid_name : "");
        }

        public void setMid_name(String mid_name) {
            this.mid_name = mid_name;
        }

        public String getLast_name() {
            return (last_name != null? last_name : "");
        }

        public void setLast_name(String last_name) {
            this.last_name = last_name;
        }

        public String getSuffix_name() {
            return (suffix_name != null? suffix_name : "");
        }

        public void setSuffix_name(String suffix_name) {
            this.suffix_name = suffix_name;
        }

        /**
         * Builds a display name only when both first and last names are non-empty; otherwise it
         * returns "No Name", even if the middle name or suffix is set.
         */
        public String getFullName() {
            String fn = "No Name";
            String ln = "";
            String mn = "";
            String sn = "";

            // Names are logged between > and < so that leading or trailing spaces show in the log.
            Log.d("TEST", "--- fn: >" + getFirst_name() + "<");
            Log.d("TEST", "--- ln: >" + getLast_name() + "<");

            if (getFirst_name().length() > 0 && getLast_name().length() > 0) {
                // Only the first letter is upper-cased, using the default locale, and the rest is
                // kept as typed, so "mARIA" becomes "MARIA" and "cruz" becomes "Cruz".
                fn = "" + getFirst_name().charAt(0);
                fn = fn.toUpperCase();
                fn += getFirst_name().toString().substring(1);

                ln = "" + getLast_name().charAt(0);
                ln = ln.toUpperCase();
                ln += getLast_name().toString().substring(1);

                // An empty middle name adds nothing; otherwise only its first letter is kept,
                // upper-cased and followed by ". ".
                if (getMid_name().length() > 0) {
                    mn = getMid_name().charAt(0) + ". ";
                    mn = mn.toUpperCase();
                }

                // Example: first "juan", middle "santos", last "cruz", suffix "jr." gives "Juan S.
                // Cruz jr.", with the suffix left as typed. With an empty suffix the result is
                // "Juan S. Cruz " with a trailing space, and with no middle name it is "Juan Cruz
                // ".
                fn = fn + " " + mn + ln + " " + getSuffix_name();
            }

            return fn;
        }

        public String getUser_name() {
            return (user_name != null? user_name : "");
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public String getEmail() {
            return (email != null? email : "");
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getAddress() {
            return (address != null? address : "");
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getContact() {
            return (contact != null? contact : "");
        }

        public void setContact(String contact) {
            this.contact = contact;
        }

        public String getContact_person() {
            return (contact_person != null? contact_person : "");
        }

        public void setContact_person(String contact_person) {
            this.contact_person = contact_person;
        }

        public String getBirth_date() {
            return (birth_date != null ? birth_date : "");
        }

        public void setBirth_date(String birth_date) {
            this.birth_date = birth_date;
        }

        public String getBirth_place() {
            return (birth_place != null? birth_place : "");
        }

        public void setBirth_place(String birth_place) {
            this.birth_place = birth_place;
        }

        public String getNationality() {
            return (nationality != null? nationality : "");
        }

        public void setNationality(String nationality) {
            this.nationality = nationality;
        }

        public String getGender() {
            return (gender != null? gender : "");
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public String getTitle() {
            return (title != null? title : "");
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getNickname() {
            return (nickname != null? nickname : "");
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getFacebook() {
            return (facebook != null? facebook : "");
        }

        public void setFacebook(String facebook) {
            this.facebook = facebook;
        }

        public String getTwitter() {
            return (twitter != null? twitter : "");
        }

        public void setTwitter(String twitter) {
            this.twitter = twitter;
        }

        public String getInstagram() {
            return (instagram != null? instagram : "");
        }

        public void setInstagram(String instagram) {
            this.instagram = instagram;
        }

        public String getSpoken_language() {
            return (spoken_language != null? spoken_language : "");
        }

        public void setSpoken_language(String spoken_language) {
            this.spoken_language = spoken_language;
        }

        public String getHobbies() {
            return (hobbies != null? hobbies : "");
        }

        public void setHobbies(String hobbies) {
            this.hobbies = hobbies;
        }

        public String getSports() {
            return (sports != null? sports : "");
        }

        public void setSports(String sports) {
            this.sports = sports;
        }

        public String getAbout_me() {
            return (about_me != null? about_me : "");
        }

        public void setAbout_me(String about_me) {
            this.about_me = about_me;
        }

        public String getPre_school_name() {
            return (pre_school_name != null? pre_school_name : "");
        }

        public void setPre_school_name(String pre_school_name) {
            this.pre_school_name = pre_school_name;
        }

        public String getPre_school_address() {
            return (pre_school_address != null? pre_school_address : "");
        }

        public void setPre_school_address(String pre_school_address) {
            this.pre_school_address = pre_school_address;
        }

        public String getPre_school_year() {
            return (pre_school_year != null? pre_school_year : "");
        }

        public void setPre_school_year(String pre_school_year) {
            this.pre_school_year = pre_school_year;
        }

        public String getElem_school_name() {
            return (elem_school_name != null? elem_school_name : "");
        }

        public void setElem_school_name(String elem_school_name) {
            this.elem_school_name = elem_school_name;
        }

        public String getElem_school_address() {
            return (elem_school_address != null? elem_school_address : "");
        }

        public void setElem_school_address(String elem_school_address) {
            this.elem_school_address = elem_school_address;
        }

        public String getElem_school_year() {
            return (elem_school_year != null? elem_school_year : "");
        }

        public void setElem_school_year(String elem_school_year) {
            this.elem_school_year = elem_school_year;
        }

        public String getHigh_school_name() {
            return (high_school_name != null? high_school_name : "");
        }

        public void setHigh_school_name(String high_school_name) {
            this.high_school_name = high_school_name;
        }

        public String getHigh_school_address() {
            return (high_school_address != null? high_school_address : "");
        }

        public void setHigh_school_address(String high_school_address) {
            this.high_school_address = high_school_address;
        }

        public String getHigh_school_year() {
            return (high_school_year != null? high_school_year : "");
        }

        public void setHigh_school_year(String high_school_year) {
            this.high_school_year = high_school_year;
        }

        /**
         * Unlike the other Profile getters, this returns the stored value unchanged, so it can be
         * null.
         */
        public String getInfo_percentage() {
            return info_percentage;
        }

        public void setInfo_percentage(String info_percentage) {
            this.info_percentage = info_percentage;
        }
    }

    /**
     * One class the user advises, given by grade and section labels plus a section id.
     */
    public static class AdvisoryClass {
        private String grade;
        private String section;
        private String section_id;

        /**
         * Assigns through the setters rather than setting the fields directly.
         */
        public AdvisoryClass(String grade, String section, String section_id) {
            this.setGrade(grade);
            this.setSection(section);
            this.setSectionId(section_id);
        }

        public AdvisoryClass() {
        }

        public String getGrade() {
            return (grade != null? grade : "");
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public String getSection() {
            return (section != null? section : "");
        }

        public void setSection(String section) {
            this.section = section;
        }

        /**
         * Returns section_id as stored, possibly null, while getGrade and getSection return "" for
         * null.
         */
        public String getSectionId() {
            return section_id;
        }

        public void setSectionId(String section_id) {
            this.section_id = section_id;
        }
    }

    /**
     * Activity counters for one user, kept as Strings. The counter getters return "0" for any
     * unset counter, so a missing count reads as zero, while getId and getUserId return null when
     * unset.
     */
    public static class Statistics {
        private String id;
        private String user_id;
        private String count_posted;
        private String count_replied;
        private String count_liked;
        private String count_received_likes;

        public Statistics(String id, String user_id, String count_posted, String count_replied, String count_liked, String count_received_likes) {
            this.setId(id);
            this.setUserId(user_id);
            this.setCountPosted(count_posted);
            this.setCountReplied(count_replied);
            this.setCountLiked(count_liked);
            this.setCountReceivedLikes(count_received_likes);
        }

        /**
         * Same as the six-argument constructor but leaves id null.
         */
        public Statistics(String user_id, String count_posted, String count_replied, String count_liked, String count_received_likes) {
            this.setUserId(user_id);
            this.setCountPosted(count_posted);
            this.setCountReplied(count_replied);
            this.setCountLiked(count_liked);
            this.setCountReceivedLikes(count_received_likes);
        }

        public Statistics() {

        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserId() {
            return user_id;
        }

        public void setUserId(String user_id) {
            this.user_id = user_id;
        }

        /**
         * Example: built with count_posted null, this returns "0"; an empty string passed in is
         * returned unchanged as "", because only null is replaced.
         */
        public String getCountPosted() {
            return (count_posted != null? count_posted : "0");
        }

        public void setCountPosted(String count_posted) {
            this.count_posted = count_posted;
        }

        public String getCountReplied() {
            return (count_replied != null ? count_replied : "0");
        }

        public void setCountReplied(String count_replied) {
            this.count_replied = count_replied;
        }

        public String getCountLiked() {
            return (count_liked != null? count_liked : "0");
        }

        public void setCountLiked(String count_liked) {
            this.count_liked = count_liked;
        }

        public String getCountReceivedLikes() {
            return (count_received_likes != null? count_received_likes : "0");
        }

        public void setCountReceivedLikes(String count_received_likes) {
            this.count_received_likes = count_received_likes;
        }
    }

    /**
     * One entry in the user's schooling history; getId returns the raw value, and the other
     * getters return "" for null.
     */
    public static class School {
        private String id;
        private String grade_level;
        private String school_name;
        private String school_address;
        private String school_year;

        public School() {
        }

        /**
         * Assigns fields directly, unlike AdvisoryClass, Statistics and Section, whose
         * constructors go through their setters.
         */
        public School(String id, String grade_level, String school_name, String school_address, String school_year) {
            this.id = id;
            this.grade_level = grade_level;
            this.school_name = school_name;
            this.school_address = school_address;
            this.school_year = school_year;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getGradeLevel() {
            return (grade_level != null ? grade_level : "");
        }

        public void setGradeLevel(String grade_level) {
            this.grade_level = grade_level;
        }

        public String getSchoolName() {
            return (school_name != null ? school_name : "");
        }

        public void setSchoolName(String school_name) {
            this.school_name = school_name;
        }

        public String getSchoolAddress() {
            return (school_address != null ? school_address : "");
        }

        public void setSchoolAddress(String school_address) {
            this.school_address = school_address;
        }

        public String getSchoolYear() {
            return (school_year != null ? school_year : "");
        }

        public void setSchoolYear(String school_year) {
            this.school_year = school_year;
        }
    }

    /**
     * The user's own section with its adviser's name parts. Every getter here, the section id
     * included, returns "" for null, unlike AdvisoryClass.getSectionId.
     */
    public static class Section {
        private String grade;
        private String section;
        private String section_id;

        private String adviser_first_name;
        private String adviser_middle_name;
        private String adviser_last_name;
        private String adviser_suffix_name;

        public Section() {
        }

        /**
         * Stores each adviser name part separately through its setter; nothing in this class joins
         * them into one name the way Profile.getFullName does.
         */
        public Section(String grade, String section, String section_id, String adviser_first_name, String adviser_middle_name, String adviser_last_name, String adviser_suffix_name) {
            this.setGrade(grade);
            this.setSection(section);
            this.setSectionId(section_id);

            this.setAdviserFirstName(adviser_first_name);
            this.setAdviserMiddleName(adviser_middle_name);
            this.setAdviserLastName(adviser_last_name);
            this.setAdviserSuffixName(adviser_suffix_name);
        }

        public String getGrade() {
            return (grade != null? grade : "");
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public String getSection() {
            return (section != null? section : "");
        }

        public void setSection(String section) {
            this.section = section;
        }

        public String getSectionId() {
            return (section_id != null ? section_id : "");
        }

        public void setSectionId(String section_id) {
            this.section_id = section_id;
        }

        public String getAdviserFirstName() {
            return (adviser_first_name != null ? adviser_first_name : "");
        }

        public void setAdviserFirstName(String adviser_first_name) {
            this.adviser_first_name = adviser_first_name;
        }

        public String getAdviserMiddleName() {
            return (adviser_middle_name != null ? adviser_middle_name : "");
        }

        public void setAdviserMiddleName(String adviser_middle_name) {
            this.adviser_middle_name = adviser_middle_name;
        }

        public String getAdviserLastName() {
            return (adviser_last_name != null ? adviser_last_name : "");
        }

        public void setAdviserLastName(String adviser_last_name) {
            this.adviser_last_name = adviser_last_name;
        }

        public String getAdviserSuffixName() {
            return (adviser_suffix_name != null ? adviser_suffix_name : "");
        }

        public void setAdviserSuffixName(String adviser_suffix_name) {
            this.adviser_suffix_name = adviser_suffix_name;
        }
    }
}

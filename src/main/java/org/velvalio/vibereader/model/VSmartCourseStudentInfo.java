/*
 * Builds a student profile by handing each of the 35 constructor values to the inherited setter of
 * the same name. The result reads exactly like a profile filled one field at a time. The class
 * keeps no fields or state of its own.
 */
package org.velvalio.vibereader.model;

/**
 * A student's profile as read by the parseStudentInfo parsers from /v1/users/{id}/profile. It is
 * the same user profile record as VSmartUserProfile.Profile, whose fields and getters it uses;
 * this class only adds the constructor in the order the parsers pass the values.
 */
public class VSmartCourseStudentInfo extends VSmartUserProfile.Profile {

    /**
     * All 35 parameters are Strings, so the compiler cannot catch a swap. Callers must pass them
     * in this exact order, which puts last_name before first_name and ends with info_percentage,
     * itself kept as text.
     */
    public VSmartCourseStudentInfo(String id, String user_type, String last_name, String first_name, String mid_name, String suffix_name,
                                   String email, String user_name, String avatar, String address, String contact, String contact_person,
                                   String birth_date, String birth_place, String nationality, String gender, String title, String nickname,
                                   String spoken_language, String about_me, String hobbies, String sports, String facebook, String twitter,
                                   String instagram, String pre_school_name, String pre_school_address, String pre_school_year,
                                   String elem_school_name, String elem_school_address, String elem_school_year, String high_school_name,
                                   String high_school_address, String high_school_year, String info_percentage) {
        setId(id);
        setUser_type(user_type);
        setLast_name(last_name);
        setFirst_name(first_name);
        setMid_name(mid_name);
        setSuffix_name(suffix_name);
        setEmail(email);
        setUser_name(user_name);
        setAvatar(avatar);
        setAddress(address);
        setContact(contact);
        setContact_person(contact_person);
        setBirth_date(birth_date);
        setBirth_place(birth_place);
        setNationality(nationality);
        setGender(gender);
        setTitle(title);
        setNickname(nickname);
        setSpoken_language(spoken_language);
        setAbout_me(about_me);
        setHobbies(hobbies);
        setSports(sports);
        setFacebook(facebook);
        setTwitter(twitter);
        setInstagram(instagram);
        // The three school blocks each take name, address, then year, in pre-school, elementary,
        // then high-school order.
        setPre_school_name(pre_school_name);
        setPre_school_address(pre_school_address);
        setPre_school_year(pre_school_year);
        setElem_school_name(elem_school_name);
        setElem_school_address(elem_school_address);
        setElem_school_year(elem_school_year);
        setHigh_school_name(high_school_name);
        setHigh_school_address(high_school_address);
        setHigh_school_year(high_school_year);
        setInfo_percentage(info_percentage);
    }
}

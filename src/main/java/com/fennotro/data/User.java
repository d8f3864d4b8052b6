/*
 * Holds the signed-in user's profile as plain Strings with a getter and setter per field and no
 * constructor, so every field starts null and stays null until its setter runs. Because the
 * home-screen reply fills only part of it, a getter can return null for a field that only the full
 * profile reply sets, and callers must allow for that. It is not Serializable, so it cannot be put
 * into an Intent as a Serializable extra; screens reach it through Global.user.
 */
package com.fennotro.data;

/**
 * The signed-in user, kept in Global.user. Filled from the profile reply (GetUserData) or, in part,
 * from the user data reply of the home screen.
 */
public class User {
    /**
     * Returns of getId are null if setId has not been called yet; no value is checked or converted
     * on the way in.
     */
    private String id;
    /**
     * type is kept as the server's String, so any role check has to compare it as text.
     */
    private String type;
    private String fname;
    private String lname;
    private String address;
    /**
     * dob is kept as text; no date format is parsed or checked here, so any comparison or display
     * must parse it itself.
     */
    private String dob;
    private String pincode;
    private String city;
    private String dist;
    private String state;
    private String email;
    private String mobile;
    /**
     * The identity numbers are stored unvalidated; an empty or malformed value is kept as is.
     */
    private String adhar_no;
    private String pan_no;
    private String taluka;
    private String business_name;
    private String gst_number;
    /**
     * The four file fields hold whatever String the reply gives for each document or photo; no
     * path or URL is built here, so callers must add any base path before loading.
     */
    private String adhar_file;
    private String adhar_file_back;
    private String pan_file;
    private String photo_file;
    /**
     * kyc_status and ekyc_status are raw server codes; this class defines no constants for them,
     * so every check against a code lives with the caller.
     */
    private String kyc_status;
    private String ekyc_status;
    private String aadhaar_name;
    private String middle_name;
    private String icici_qr;
    private String kyc_alert;
    private String fk_ekyc;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDist() {
        return dist;
    }

    public void setDist(String dist) {
        this.dist = dist;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAdhar_no() {
        return adhar_no;
    }

    public void setAdhar_no(String adhar_no) {
        this.adhar_no = adhar_no;
    }

    public String getPan_no() {
        return pan_no;
    }

    public void setPan_no(String pan_no) {
        this.pan_no = pan_no;
    }

    public String getTaluka() {
        return taluka;
    }

    public void setTaluka(String taluka) {
        this.taluka = taluka;
    }

    public String getBusiness_name() {
        return business_name;
    }

    public void setBusiness_name(String business_name) {
        this.business_name = business_name;
    }

    public String getGst_number() {
        return gst_number;
    }

    public void setGst_number(String gst_number) {
        this.gst_number = gst_number;
    }

    public String getAdhar_file() {
        return adhar_file;
    }

    public void setAdhar_file(String adhar_file) {
        this.adhar_file = adhar_file;
    }

    public String getAdhar_file_back() {
        return adhar_file_back;
    }

    public void setAdhar_file_back(String adhar_file_back) {
        this.adhar_file_back = adhar_file_back;
    }

    public String getPan_file() {
        return pan_file;
    }

    public void setPan_file(String pan_file) {
        this.pan_file = pan_file;
    }

    public String getPhoto_file() {
        return photo_file;
    }

    public void setPhoto_file(String photo_file) {
        this.photo_file = photo_file;
    }

    public String getKyc_status() {
        return kyc_status;
    }

    public void setKyc_status(String kyc_status) {
        this.kyc_status = kyc_status;
    }

    public String getEkyc_status() {
        return ekyc_status;
    }

    public void setEkyc_status(String ekyc_status) {
        this.ekyc_status = ekyc_status;
    }

    public String getAadhaar_name() {
        return aadhaar_name;
    }

    public void setAadhaar_name(String aadhaar_name) {
        this.aadhaar_name = aadhaar_name;
    }


    public void setMiddle_name(String middle_name) {
        this.middle_name = middle_name;
    }


    public void setIcici_qr(String icici_qr) {
        this.icici_qr = icici_qr;
    }


    public void setKyc_alert(String kyc_alert) {
        this.kyc_alert = kyc_alert;
    }

    public String getFk_ekyc() {
        return fk_ekyc;
    }

    public void setFk_ekyc(String fk_ekyc) {
        this.fk_ekyc = fk_ekyc;
    }
}

/*
 * Holds one bank entry from the Eko bank list as six plain strings. GetEkoBanks builds each entry
 * from one element of the server's JSON array, and every field can be read or replaced through its
 * getter and setter.
 */
package com.fennotro.banking.dmt.eko.data;

public class EkoBank {
    /**
     * All six values are kept exactly as the server sent them, so the IMPS, NEFT and verification
     * flags stay text and are not turned into booleans.
     */
    private String bank_id, bank_name, short_code, imps_status, neft_status, is_verification_available;

    /**
     * Arguments go in the same order as the fields, so getBank_id later returns the first argument
     * given here.
     */
    public EkoBank(String bank_id, String bank_name, String short_code, String imps_status, String neft_status, String is_verification_available) {
        this.bank_id = bank_id;
        this.bank_name = bank_name;
        this.short_code = short_code;
        this.imps_status = imps_status;
        this.neft_status = neft_status;
        this.is_verification_available = is_verification_available;
    }

    public String getBank_id() {
        return bank_id;
    }

    public void setBank_id(String bank_id) {
        this.bank_id = bank_id;
    }

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public String getShort_code() {
        return short_code;
    }

    public void setShort_code(String short_code) {
        this.short_code = short_code;
    }

    public String getImps_status() {
        return imps_status;
    }

    public void setImps_status(String imps_status) {
        this.imps_status = imps_status;
    }

    public String getNeft_status() {
        return neft_status;
    }

    public void setNeft_status(String neft_status) {
        this.neft_status = neft_status;
    }

    public String getIs_verification_available() {
        return is_verification_available;
    }

    public void setIs_verification_available(String is_verification_available) {
        this.is_verification_available = is_verification_available;
    }

    /**
     * Only the bank name is returned, so a widget that shows items through toString, such as an
     * ArrayAdapter, lists each bank by its name.
     */
    @Override
    public String toString() {
        return bank_name;
    }
}

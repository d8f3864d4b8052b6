/*
 * Mutable holder for one fingerprint capture, built field by field. Utils.getCaptureResponse sets
 * the Resp, Skey, Hmac and Data values while it walks the PidData XML, checks errCode, and only
 * then copies the eight device fields from a DeviceInfo. Nothing here validates or converts a
 * value: every field is the trimmed text the XML gave, or the empty default.
 */
package com.fennotro.banking.aeps.pay2new.data;

/**
 * A fingerprint capture read from an RD service's PidData answer: the Resp attributes, the device
 * identifiers, the Skey (certificate id and encrypted session key), the Hmac and the encrypted
 * Data block with its type. Values missing from the XML are empty strings.
 */
public class CaptureResponse {
    /**
     * The "" defaults let callers use calls such as getErrCode().equals("0") without a null check
     * when an element or attribute never appears.
     */
    private String errCode = "", errInfo = "", fCount = "", fType = "", iCount = "", iType = "", pCount = "", pType = "", nmPoints = "", qScore = "", dpId = "", rdsId = "", rdsVer = "", dc = "", mi = "", mc = "", ci = "", sessionKey = "", hmac = "", pidDatatype = "", piddata = "", srno = "", ts = "";

    public String getErrCode() {
        return errCode;
    }

    /**
     * getCaptureResponse treats only the exact string "0" as success; any other value, including
     * the default "", makes it return null.
     */
    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    /**
     * When errCode is not "0", this text is shown to the user if it is non-empty; otherwise a
     * generic failure message is shown.
     */
    public String getErrInfo() {
        return errInfo;
    }

    public void setErrInfo(String errInfo) {
        this.errInfo = errInfo;
    }

    public String getfCount() {
        return fCount;
    }

    public void setfCount(String fCount) {
        this.fCount = fCount;
    }

    public String getfType() {
        return fType;
    }

    public void setfType(String fType) {
        this.fType = fType;
    }

    public String getiCount() {
        return iCount;
    }

    public void setiCount(String iCount) {
        this.iCount = iCount;
    }

    public String getiType() {
        return iType;
    }

    public void setiType(String iType) {
        this.iType = iType;
    }

    public String getpCount() {
        return pCount;
    }

    public void setpCount(String pCount) {
        this.pCount = pCount;
    }

    public String getpType() {
        return pType;
    }

    public void setpType(String pType) {
        this.pType = pType;
    }

    public String getNmPoints() {
        return nmPoints;
    }

    public void setNmPoints(String nmPoints) {
        this.nmPoints = nmPoints;
    }

    public String getqScore() {
        return qScore;
    }

    public void setqScore(String qScore) {
        this.qScore = qScore;
    }

    /**
     * This and the other device fields below are not read from the Resp element. They are copied
     * from the PidData's own DeviceInfo or, failing that, from the INFO answer.
     */
    public String getDpId() {
        return dpId;
    }

    public void setDpId(String dpId) {
        this.dpId = dpId;
    }

    public String getRdsId() {
        return rdsId;
    }

    public void setRdsId(String rdsId) {
        this.rdsId = rdsId;
    }

    public String getRdsVer() {
        return rdsVer;
    }

    public void setRdsVer(String rdsVer) {
        this.rdsVer = rdsVer;
    }

    public String getDc() {
        return dc;
    }

    public void setDc(String dc) {
        this.dc = dc;
    }

    public String getMi() {
        return mi;
    }

    public void setMi(String mi) {
        this.mi = mi;
    }

    public String getMc() {
        return mc;
    }

    public void setMc(String mc) {
        this.mc = mc;
    }

    public String getCi() {
        return ci;
    }

    /**
     * Holds the ci attribute of the Skey element. The element's text goes into sessionKey.
     */
    public void setCi(String ci) {
        this.ci = ci;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    /**
     * Holds the trimmed text content of the Skey element.
     */
    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getHmac() {
        return hmac;
    }

    public void setHmac(String hmac) {
        this.hmac = hmac;
    }

    public String getPidDatatype() {
        return pidDatatype;
    }

    /**
     * Holds the type attribute of the Data element, read before its text.
     */
    public void setPidDatatype(String pidDatatype) {
        this.pidDatatype = pidDatatype;
    }

    public String getPiddata() {
        return piddata;
    }

    /**
     * Holds the trimmed text of the Data element.
     */
    public void setPiddata(String piddata) {
        this.piddata = piddata;
    }

    public String getSrno() {
        return srno;
    }

    /**
     * Holds the value of the DeviceInfo Param named "srno". ts below comes from the Param named
     * "ts".
     */
    public void setSrno(String srno) {
        this.srno = srno;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }
}

package com.fennotro.banking.aeps.pay2new.data;

/**
 * Builds the PidOptions XML an RD service CAPTURE request takes. The option values are static, so
 * they are shared by every instance: set them, then call formCaptureRequestXML.
 */
public class FormXML {
    public static String fCount = "1";
    public static String fType = "0";
    public static String format = "0";
    public static String posh = "UNKNOWN";
    public static String timeout = "10000";
    public static String wadh = "";
    public static String env = "P";

    /**
     * Returns the PidOptions document for one fingerprint capture with no iris or face. wadh is
     * written only when it is set, since an empty wadh asks for plain authentication.
     */
    public String formCaptureRequestXML() {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\"?>");
        xml.append("<PidOptions ver=\"1.0\">");
        xml.append("<Opts fCount=\"").append(escape(fCount)).append("\"");
        xml.append(" fType=\"").append(escape(fType)).append("\"");
        xml.append(" iCount=\"0\" pCount=\"0\"");
        xml.append(" format=\"").append(escape(format)).append("\"");
        xml.append(" pidVer=\"2.0\"");
        xml.append(" timeout=\"").append(escape(timeout)).append("\"");
        xml.append(" posh=\"").append(escape(posh)).append("\"");
        xml.append(" env=\"").append(escape(env)).append("\"");
        if (wadh != null && !wadh.trim().equals("")) {
            xml.append(" wadh=\"").append(escape(wadh.trim())).append("\"");
        }
        xml.append(" />");
        xml.append("<CustOpts></CustOpts>");
        xml.append("</PidOptions>");
        return xml.toString();
    }

    private String escape(String value) {
        if (value == null) {
            return "";
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}

/*
 * Turns RD service XML answers into DeviceInfo and CaptureResponse objects, one forward
 * XmlPullParser pass per document. Call getDeviceInfo on the INFO answer first; its result is the
 * fallback getCaptureResponse uses when the PidData has no DeviceInfo of its own. Both public
 * methods go through the same helpers: newParser trims the input before parsing, attribute maps a
 * missing attribute to "", and readDeviceInfo reads one DeviceInfo subtree. No state is kept
 * between calls.
 */
package com.fennotro.banking.aeps.pay2new.data;

import android.content.Context;
import android.content.Intent;
import android.util.Xml;

import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ToastType;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads the XML answers of an RD service app. Both methods return null, after telling the user
 * why, when the answer holds nothing usable; malformed XML throws.
 */
public class Utils {

    /**
     * Reads the answer to the INFO action. Null when the service reports NOTREADY (no device
     * attached) or sends no DeviceInfo.
     */
    public DeviceInfo getDeviceInfo(Context context, Intent data) throws XmlPullParserException, IOException {
        // A null result Intent is handled the same way as missing extras.
        String rdServiceInfo = data == null ? null : data.getStringExtra(Constants.RD_SERVICE_INFO);
        String deviceInfo = data == null ? null : data.getStringExtra(Constants.DEVICE_INFO);

        DeviceInfo info = null;
        // The RD_SERVICE_INFO text is parsed only once DEVICE_INFO is known to be non-empty. A
        // missing status reads as "", which passes the check; the comparison ignores case, so
        // "notready" is rejected too.
        if (deviceInfo != null && !deviceInfo.trim().equals("") && !"NOTREADY".equalsIgnoreCase(getStatus(rdServiceInfo))) {
            XmlPullParser parser = newParser(deviceInfo);
            int event = parser.getEventType();
            // Stops at the first DeviceInfo element, because info becomes non-null there.
            while (event != XmlPullParser.END_DOCUMENT && info == null) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals("DeviceInfo")) {
                    info = readDeviceInfo(parser);
                }
                event = parser.next();
            }
        }

        if (info == null) {
            // The same toast covers every null outcome: no intent, empty DEVICE_INFO, NOTREADY, or
            // no DeviceInfo element.
            Global.showToast(context, ToastType.ERROR, context.getResources().getString(R.string.rd_device_info_is_empty));
        }
        return info;
    }

    /**
     * Reads the answer to the CAPTURE action. Device identifiers come from the PidData's own
     * DeviceInfo, or from the INFO answer when the PidData carries none. Null when there is no
     * PidData or its Resp errCode is not "0".
     */
    public CaptureResponse getCaptureResponse(Context context, Intent data, DeviceInfo deviceInfo) throws XmlPullParserException, IOException {
        String pidData = data == null ? null : data.getStringExtra(Constants.PID_DATA);
        if (pidData == null || pidData.trim().equals("")) {
            Global.showToast(context, ToastType.ERROR, context.getResources().getString(R.string.failed_to_validate_fingerprint));
            return null;
        }

        CaptureResponse response = new CaptureResponse();
        DeviceInfo pidDeviceInfo = null;

        XmlPullParser parser = newParser(pidData);
        int event = parser.getEventType();
        // Walks the whole document. If a tag appears more than once, the later occurrence
        // overwrites the earlier values.
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                if (tag.equals("Resp")) {
                    response.setErrCode(attribute(parser, "errCode"));
                    response.setErrInfo(attribute(parser, "errInfo"));
                    response.setfCount(attribute(parser, "fCount"));
                    response.setfType(attribute(parser, "fType"));
                    response.setiCount(attribute(parser, "iCount"));
                    response.setiType(attribute(parser, "iType"));
                    response.setpCount(attribute(parser, "pCount"));
                    response.setpType(attribute(parser, "pType"));
                    response.setNmPoints(attribute(parser, "nmPoints"));
                    response.setqScore(attribute(parser, "qScore"));
                } else if (tag.equals("DeviceInfo")) {
                    pidDeviceInfo = readDeviceInfo(parser);
                } else if (tag.equals("Skey")) {
                    // Attributes must be read before nextText, because nextText leaves the parser
                    // on the end tag, where attributes can no longer be read.
                    response.setCi(attribute(parser, "ci"));
                    response.setSessionKey(parser.nextText().trim());
                } else if (tag.equals("Hmac")) {
                    response.setHmac(parser.nextText().trim());
                } else if (tag.equals("Data")) {
                    response.setPidDatatype(attribute(parser, "type"));
                    response.setPiddata(parser.nextText().trim());
                }
            }
            event = parser.next();
        }

        // A PidData with no Resp element keeps errCode at "". For example,
        // "<PidData><Data>x</Data></PidData>" fails here and returns null.
        if (!response.getErrCode().equals("0")) {
            String message = response.getErrInfo().equals("") ? context.getResources().getString(R.string.failed_to_validate_fingerprint) : response.getErrInfo();
            Global.showToast(context, ToastType.ERROR, message);
            return null;
        }

        // Device fields are copied only after a successful capture. If both sources are null, they
        // stay "".
        DeviceInfo info = pidDeviceInfo != null ? pidDeviceInfo : deviceInfo;
        if (info != null) {
            response.setDpId(info.getDpId());
            response.setRdsId(info.getRdsId());
            response.setRdsVer(info.getRdsVer());
            response.setDc(info.getDc());
            response.setMi(info.getMi());
            response.setMc(info.getMc());
            response.setSrno(info.getSrno());
            response.setTs(info.getTs());
        }
        return response;
    }

    /**
     * The status attribute of the RDService element, or "" when there is none.
     */
    private String getStatus(String rdServiceInfo) throws XmlPullParserException, IOException {
        // Returning "" means a missing RD_SERVICE_INFO does not block getDeviceInfo.
        if (rdServiceInfo == null || rdServiceInfo.trim().equals("")) {
            return "";
        }
        XmlPullParser parser = newParser(rdServiceInfo);
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals("RDService")) {
                return attribute(parser, "status");
            }
            event = parser.next();
        }
        return "";
    }

    /**
     * Reads a DeviceInfo element the parser stands on, with the serial number and timestamp from
     * its additional_info Param children, and leaves the parser on its end tag.
     */
    private DeviceInfo readDeviceInfo(XmlPullParser parser) throws XmlPullParserException, IOException {
        DeviceInfo info = new DeviceInfo();
        info.setDpId(attribute(parser, "dpId"));
        info.setRdsId(attribute(parser, "rdsId"));
        info.setRdsVer(attribute(parser, "rdsVer"));
        info.setDc(attribute(parser, "dc"));
        info.setMi(attribute(parser, "mi"));
        info.setMc(attribute(parser, "mc"));

        // The depth is taken on the DeviceInfo start tag. Only the matching end tag stops the
        // loop; the deeper end tags of additional_info and each Param do not. For example, with
        // DeviceInfo at depth 2, Params sit at depth 4 and end tags at depth 3 or 4 are skipped.
        int depth = parser.getDepth();
        int event = parser.next();
        while (event != XmlPullParser.END_DOCUMENT && !(event == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (event == XmlPullParser.START_TAG && parser.getName().equals("Param")) {
                String name = attribute(parser, "name");
                // Param entries with any other name are ignored.
                if (name.equals("srno")) {
                    info.setSrno(attribute(parser, "value"));
                } else if (name.equals("ts")) {
                    info.setTs(attribute(parser, "value"));
                }
            }
            event = parser.next();
        }
        return info;
    }

    private XmlPullParser newParser(String xml) throws XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        // Trimming matters because XML does not allow whitespace before an XML declaration, and a
        // parser may reject such input.
        parser.setInput(new StringReader(xml.trim()));
        return parser;
    }

    private String attribute(XmlPullParser parser, String name) {
        // A null namespace matches plain, unprefixed attribute names.
        String value = parser.getAttributeValue(null, name);
        return value == null ? "" : value.trim();
    }
}

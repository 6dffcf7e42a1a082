/*
 * Pulls a status reply out of an XML stream: a result element starts a new Result, and errorCode
 * and errorMessage elements seen after it fill in its fields. OK() then reports success when the
 * parsed code is 1.
 */
package com.cyvetix.walktravel.bean;

import android.util.Xml;

import com.cyvetix.walktravel.AppException;
import com.cyvetix.walktravel.common.StringUtils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Result extends Base {
    private static final long serialVersionUID = 1L;

    private int errorCode;
    private String errorMessage;

    /**
     * A Result whose errorCode element was absent keeps the default 0, so OK() returns false.
     */
    public boolean OK() {
        return errorCode == 1;
    }

    public static Result parse(InputStream inputStream) throws IOException, AppException {
        Result res = null;
        XmlPullParser xmlParser = Xml.newPullParser();
        try {
            xmlParser.setInput(inputStream, "UTF-8");
            int evtType = xmlParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                // getName is null for non-tag events, but tag is only used in the START_TAG case.
                String tag = xmlParser.getName();
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        // Child elements met before any result element are skipped because res is
                        // still null; a later result element replaces res with a fresh object.
                        if (tag.equalsIgnoreCase("result")) {
                            res = new Result();
                        } else if (res != null) {
                            if (tag.equalsIgnoreCase("errorCode")) {
                                // nextText consumes the element's text and its end tag; -1 is
                                // passed to StringUtils.toInt as the second argument alongside
                                // that text.
                                res.setErrorCode(StringUtils.toInt(xmlParser.nextText(), -1));
                            } else if (tag.equalsIgnoreCase("errorMessage")) {
                                res.setErrorMessage(xmlParser.nextText().trim());
                            }
                        }
                        break;
                }
                evtType = xmlParser.next();
            }
        } catch (XmlPullParserException e) {
            throw AppException.xml(e);
        } finally {
            // The stream is closed here whether parsing succeeds or throws, so callers must not
            // reuse it.
            inputStream.close();
        }
        // Null when the document has no result element.
        return res;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return String.format("RESULT: CODE:%d,MSG:%s", errorCode, errorMessage);
    }
}

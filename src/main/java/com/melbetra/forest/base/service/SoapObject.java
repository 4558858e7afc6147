/*
 * Builds and reads the SOAP messages of a single Get call that takes four arguments. soapObject
 * writes command, seq, regKey and param as arg0 to arg3 of the Get element inside the envelope
 * body, and getReturn scans a response for the text of a return element. The class is
 * package-private and keeps no state, so its two methods can be called in any order.
 */
package com.melbetra.forest.base.service;

import android.util.Xml;

import com.symetia.rmmapdemo.utils.LogManager;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class SoapObject {
    private static final String TAG = SoapObject.class.getSimpleName();

    /**
     * Soap对象的xml文本
     */
    String soapObject(int command, int seq, String regKey, String param) {
        // The arguments are appended as they are without XML escaping, so regKey or param holding
        // markup characters change the document.
        final StringBuffer sb = new StringBuffer();
        // The ints are appended in decimal, so command 3 gives <arg0 xmlns="">3</arg0>. The empty
        // xmlns takes each argument out of the default namespace that Get declares.
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
                .append("<soap:Envelope\n")
                .append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n")
                .append("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n")
                .append("xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"")
                .append(">\n")
                .append("<soap:Body>\n")
                .append("<Get ")
                .append("xmlns=\"http://webservice.api.mvsp.symetia/\"")
                .append(">\n")
                .append("<arg0 xmlns=\"\">")
                .append(command)
                .append("</arg0>\n")
                .append("<arg1 xmlns=\"\">")
                .append(seq)
                .append("</arg1>\n")
                .append("<arg2 xmlns=\"\">")
                .append(regKey)
                .append("</arg2>\n")
                .append("<arg3 xmlns=\"\">")
                .append(param)
                .append("</arg3>\n")
                .append("</Get>\n")
                .append("</soap:Body>\n")
                .append("</soap:Envelope>\n");
        return sb.toString();
    }

    /**
     * 获取SOAP对象中返回的值
     */
    String getReturn(String soapString) {
        // Stays empty when the response has no return element or parsing fails before one is read.
        String strReturn = "";
        XmlPullParser parser = Xml.newPullParser();
        try {
            StringReader reader = new StringReader(soapString);
            parser.setInput(reader);
            int eventType;
            String tag;
            try {
                // Scanning runs to the end of the document, so when several return elements appear
                // the last one's text wins. nextText throws if the element holds child elements,
                // which is caught below and keeps the value found so far.
                while ((eventType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                    tag = parser.getName();
                    if (eventType == XmlPullParser.START_TAG && "return".equals(tag)) {
                        strReturn = parser.nextText();
                    }
                }
            } catch (IOException e) {
                // Both exception types are logged and swallowed, so the caller only sees strReturn
                // as it stood when parsing stopped.
                LogManager.d(TAG, "IOException is " + e.getMessage());
            }
        } catch (XmlPullParserException e) {
            LogManager.d(TAG, "XmlPullParserException is " + e.getMessage());
        }

        return strReturn;
    }

}

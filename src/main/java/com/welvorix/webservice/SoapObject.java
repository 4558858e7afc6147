/*
 * Builds the SOAP request envelope and pulls the return element's text out of the response.
 * HttpServer uses both for every call.
 */
package com.welvorix.webservice;

import android.util.Log;
import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

public class SoapObject {
	/**
	 * A method, not a constructor. It appends Command, DataSeq, RegKey and Param as the text of
	 * arg0 to arg3 without XML escaping, which is why callers pass Param as Base64.
	 */
	public String SoapObject(int Command, int DataSeq,String RegKey,String Param)
	{
		StringBuffer sb = new StringBuffer();
		// 生成请求的xml格式    
		sb.append("<soap:Envelope\n");
		sb.append("xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n");
		sb.append("xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n");
		sb.append("xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"");
		sb.append(">\n");
		sb.append("<soap:Body>\n");
		sb.append("<Get ");
		sb.append("xmlns=\"http://webservice.api.mvsp.symetia/\"");
		sb.append(">\n");
		sb.append("<arg0 xmlns=\"\">").append(Command).append("</arg0>\n");
		sb.append("<arg1 xmlns=\"\">").append(DataSeq).append("</arg1>\n");
		sb.append("<arg2 xmlns=\"\">").append(RegKey).append("</arg2>\n");
		sb.append("<arg3 xmlns=\"\">").append(Param).append("</arg3>\n");
		sb.append("</Get>\n");
		sb.append("</soap:Body>\n");
		sb.append("</soap:Envelope>\n");
		return sb.toString();
	}
	
	 public String getReturn(String xmlData) throws Exception {
			String returnData = "";
			// 获取pull解析器     
			XmlPullParser xmlPullParser = Xml.newPullParser();     
			// 设置输入流 xml文件   
			xmlPullParser.setInput(new StringReader(xmlData));
			// 获取事件类型     
			int type = xmlPullParser.next();
			// Walks the whole document, so if several return elements appear the last one wins. If
			// none appears, the empty string is returned.
			while (type!= XmlPullParser.END_DOCUMENT) {       
				if(type == XmlPullParser.START_TAG && "return".equals(xmlPullParser.getName())) {
					// 如果是return标签开始，读取其文本内容
					returnData = xmlPullParser.nextText();
				}
				type = xmlPullParser.next();
			}
			
			Log.d("getReturn: ", returnData);
			return returnData;

		}
}

/*
 * Builds XML request messages by string concatenation. getReqPost wraps a body in the XML
 * declaration and an XHRDBOSS root element, and adds a reqHeader holding the request code plus the
 * account and token read from ConfigInfo at call time. getReqContent and getReqContentComplex
 * build that body as one element per name/value pair, optionally wrapped in a parent tag; the
 * complex variant also appends pre-built fragments.
 */
package com.dorlador.entry.soap;

import com.dorlador.entry.info.ConfigInfo;

/**
 * 拼成的请求报文格式
 * 
 */
public class PostXML {
	public static final String XMLFormat = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n";

	public static final String BossTag = "XHRDBOSS";
	public static final String[] PageIfnoParamNames = { "startIndex", "endIndex" };
	public static final String PageInfoTag = "pageInfo";

	private static String getReqHeader(String reqCode) {
		StringBuffer sb = new StringBuffer("<reqHeader>\r\n");
		// The account and token are read each time a header is built, so a token change applies to
		// the next message built.
		sb.append("<reqCode>").append(reqCode).append("</reqCode>\r\n")
				.append("<usrAcct>").append(ConfigInfo.getWenhao())
				.append("</usrAcct>\r\n").append("<tokenId>")
				.append(ConfigInfo.getTokenId()).append("</tokenId>\r\n")
				.append("</reqHeader>\r\n");
		String header = sb.toString();
		return header;
	}

	/**
	 * 
	 * @param parentTag
	 *            最外层标签
	 * @param paramNames
	 *            参数名数组
	 * @param paramValues
	 *            参数值数组
	 * @return
	 */
	public static String getReqContent(String parentTag, String[] paramNames,
			String[] paramValues) {
		String ret = new String();
		StringBuffer sb = new StringBuffer();
		if (paramNames != null && paramValues != null) {
			// Iterates over paramNames, so paramValues must be at least as long or an
			// ArrayIndexOutOfBoundsException is thrown. A null value is appended as the text null.
			for (int i = 0; i < paramNames.length; i++) {
				sb.append("<").append(paramNames[i]).append(">")
						.append(paramValues[i]).append("</")
						.append(paramNames[i]).append(">\r\n");
			}
		}
		if (parentTag != null) {
			// Inserts at index 0 in reverse order so the result starts with the open tag. For
			// example, tag p, names {a} and values {1} give <p>, <a>1</a> and </p> on separate
			// lines.
			sb.insert(0, ">\r\n").insert(0, parentTag).insert(0, "<")
					.append("</").append(parentTag).append(">\r\n");
		}
		ret = sb.toString();
		return ret;
	}

	public static String getReqContentComplex(String parentTag,
			String[] paramNames, String[] paramValues, String[] secondaryContent) {
		String ret = new String();
		StringBuffer sb = new StringBuffer();
		if (paramNames != null && paramValues != null) {
			for (int i = 0; i < paramNames.length; i++) {
				sb.append("<").append(paramNames[i]).append(">")
						.append(paramValues[i]).append("</")
						.append(paramNames[i]).append(">\r\n");
			}
		}
		// Pre-built fragments go after the simple pairs and inside the parent tag, which lets
		// callers add nested elements.
		if (secondaryContent != null) {
			for (int j = 0; j < secondaryContent.length; j++) {
				sb.append(secondaryContent[j]);
			}
		}
		if (parentTag != null) {
			sb.insert(0, ">\r\n").insert(0, parentTag).insert(0, "<")
					.append("</").append(parentTag).append(">\r\n");
		}
		ret = sb.toString();
		return ret;
	}

	public static String getReqPost(String reqContent, String reqCode) {
		StringBuffer sb = new StringBuffer();
		// Order: XML declaration, root open tag, header, body, root close tag.
		sb.append(XMLFormat).append("<").append(BossTag).append(">\r\n")
				.append(getReqHeader(reqCode)).append(reqContent).append("</")
				.append(BossTag).append(">\r\n");
		return sb.toString();
	}

}

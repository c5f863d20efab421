/*
 * Registers the device with a certificate service on a background thread and reports the outcome
 * to a UI Handler. run() calls registerCA() up to twice. Each attempt copies key and certificate
 * files into private storage, initialises the SWCrypto terminal from them, packages an XML request
 * and sends it as a URL query, then parses the XML reply. A retCode of 200 leads to unpackaging
 * the returned envelope, and parseCertEnvelope then decodes and stores the device certificate and
 * key. Outcomes travel as int codes, first as return values and then as Message.what through
 * sendActivityMsg.
 */
package com.dorlador.entry.soap;

import android.os.Handler;
import android.os.Message;

import com.dorlador.entry.Constant;
import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.log.LOG;
import com.dorlador.entry.utils.Base64;
import com.dorlador.entry.view.activity.MyApplication;
import com.sansec.SWCrypto.SWCrypto;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Extends Thread with no Runnable, so the caller must set the handler and the resolution before
 * start(); run() holds the whole flow.
 */
public class RegisterCA extends Thread {
	public static String LOGTAG = "RegisterCA";
	public static String CAURL = Constant.server("http://203.0.113.8:8080/GetCert/DevInfo?");
	/**
	 * Passed as bytes to both packageData and unpackageData, so the same value wraps the request
	 * and opens the reply.
	 */
	public static String sPIN = "123456";
	/**
	 * Source names for the four files registerCA copies; each is written under the matching name
	 * declared below, and the root, comm cert and comm key names are the ones getFileStreamPath
	 * resolves for initTerminal.
	 */
	public static String sInRootFile = "Root.der";
	public static String sInPlatformFile = "PlatformCert.der";
	public static String sInCommCertFile = "deviceCert-11234.der";
	public static String sInCommKeyFile = "deviceKey-11234.pfx";
	public static String sRootFile = "Root.der";
	public static String sPlatformFile = "PlatformCert.der";
	public static String sCommCertFile = "CommDeviceCert";
	public static String sCommKeyFile = "CommDeviceKey";
	public static String sUserCertFile = "DeviceCert";
	public static String sUserKeyFile = "DeviceKey";
	public final static int SW_SERVER_URL = 401;// Server Return Error
	public final static int SW_SERVER_FORMAT = 402;// Server Return Error
	public final static int SW_SERVER_NULL = 403;// Server Return Error
	public final static int SW_SERVER_FAIL = 404;// Server Return Error
	public final static int SW_SERVER_DB = 405;// Server Return Error
	public final static int SW_SERVER_PLAT = 406;// Server Return Error
	public final static int SW_SERVER_PACKAGE = 407;// Server Return Error
	public final static int SW_SUCCESS = 0;
	public final static int SW_GET_USRACCT = -268041727;// Get UsrAcct Success
	public final static int SW_GET_USRBALANCE = -268041726;// Get UsrBalance Success
	public final static int SW_GET_SWCRYPTO_ERROR = -268041983;// RegisterCA Error
	public final static int SW_SWCRYPTO_INIT_ERROR = -268041982;// RegisterCA Error
	public final static int SW_SWCRYPTO_PACKAGE_ERROR = -268041981;// RegisterCA Error
	public final static int SW_SWCRYPTO_UNPACKAGE_ERROR = -268041980;// RegisterCA Error
	/**
	 * Only sent by run after a successful attempt; registerCA itself signals success with
	 * SW_SUCCESS.
	 */
	public final static int SW_REGISTER_SUCCESS = -268042239;
	public final static int SW_REGISTER_FAILED = -268042238;// RegisterCA Error
	public final static int SW_REGISTER_INVALID = -268042236;// RegisterCA Error invalid TerminalID
	public final static int SW_NET_ERROR = -268042235;// RegisterCA Error network error
	public final static int SW_EXCEPTION_ERROR = -268042237;// RegisterCA Error exception
	/**
	 * A failure is retried while the count stays at or below this value, so 1 allows two
	 * registerCA calls in total.
	 */
	private final static int m_iMaxRetry = 1;
	private SWCrypto m_pSWCrypto;
	private Handler m_pHandler;

	public void setMessageHandler(Handler pHandler) {
		m_pHandler = pHandler;
	}

	/**
	 * Sent as the resolution element of the request; null yields an empty element.
	 */
	private String m_sResolution;

	public void setResolution(String sResolution) {
		m_sResolution = sResolution;
	}

	public String getResolution() {
		return m_sResolution;
	}

	/**
	 * Trace: attempt one fails, iRetry becomes 1, which is not above 1, so it loops; attempt two
	 * fails, iRetry becomes 2, and the last code is sent before leaving the loop.
	 */
	@Override
	public void run() {
		long startTime = System.currentTimeMillis();
		System.out.println(startTime);
		// With no Runnable target this parent call does nothing; the work below runs on this
		// thread.
		super.run();
		int iRetry = 0;
		int rv;

		while (true) {
			rv = registerCA();

			if (rv != SW_SUCCESS) {
				iRetry++;
				if (iRetry > m_iMaxRetry) {
					// Every branch of this chain sends rv itself, so the message code always
					// equals the last failure code.
					if (rv == SW_REGISTER_INVALID) {
						sendActivityMsg(SW_REGISTER_INVALID);
					} else if (rv == SW_NET_ERROR) {
						sendActivityMsg(SW_NET_ERROR);
					} else if (rv == SW_SWCRYPTO_INIT_ERROR) {
						sendActivityMsg(SW_SWCRYPTO_INIT_ERROR);
					} else 
						if(rv==SW_EXCEPTION_ERROR)
						{
							sendActivityMsg(SW_EXCEPTION_ERROR);
						}
						else{
						sendActivityMsg(rv);
					}
					break;
				}
			} else {
				break;
			}
		}

		if (rv == SW_SUCCESS) {
			m_pSWCrypto.destoryOne();
			sendActivityMsg(SW_REGISTER_SUCCESS);
		}
		long endTime = System.currentTimeMillis();
		System.out.println("系统用时：" + (endTime - startTime));
	}

	/**
	 * One registration attempt that returns SW_SUCCESS or a failure code, including the server's
	 * retCode as an int. Exceptions from fetching and parsing the reply are mapped to codes.
	 */
	public int registerCA() {
		// Write RootCert
		boolean bSuccess;
		// The &= operator does not short-circuit, so all four copies are tried even when an
		// earlier one fails; any failure aborts before crypto setup.
		bSuccess = ConfigInfo.writePrivateFile(sInRootFile, sRootFile);
		bSuccess &= ConfigInfo.writePrivateFile(sInPlatformFile, sPlatformFile);
		bSuccess &= ConfigInfo.writePrivateFile(sInCommCertFile, sCommCertFile);
		bSuccess &= ConfigInfo.writePrivateFile(sInCommKeyFile, sCommKeyFile);
		if (!bSuccess)
			return SW_SWCRYPTO_INIT_ERROR;

		String sIMEI = ConfigInfo.getIMEI();
		String sMAC = ConfigInfo.getMacAddress();
		// IMEI takes priority: when it is present the MAC is discarded, so the request carries an
		// empty MAC element and the URL id uses the IMEI.
		if(sIMEI!=null){
			sMAC=null;
			System.out.println("the imei is not null.so the mac is null");
		}
		// generate termId by IMEI and MAC
		String sTerminalID = ConfigInfo.getTerminalIDfrom2(sIMEI, sMAC);
		if (sTerminalID == null)
			return SW_REGISTER_INVALID;
		
		
		// The store result is only logged; registration continues even if saving the terminal ID
		// fails.
		boolean isSuc=ConfigInfo.setTerminalID(sTerminalID);
		System.out.println(LOGTAG+" set the TerminalID:"+sTerminalID+"----->"+isSuc);
		
		
		
		String sRequest = "<certRequest>";
		// getXMLElementString prefixes IMEI and MAC values with the tag name, e.g. IMEI 35123
		// becomes the text IMEI35123, matching the id form used in the URL.
		sRequest += getXMLElementString("IMEI", sIMEI);
		sRequest += getXMLElementString("MAC",  sMAC );
		sRequest += getXMLElementString("terminalSpecID",
				ConfigInfo.getTerminalSpecID());

		sRequest += getXMLElementString("resolution", m_sResolution);
		sRequest += getXMLElementString("factoryCode", "xhrd");
		sRequest += getXMLElementString("jsQuotedMak",
				 "IPad");
		sRequest += getXMLElementString("colorId", "2");
		sRequest += getXMLElementString("apkCode", ConfigInfo.getApkCode());
		sRequest += getXMLElementString("apkType", ConfigInfo.getApkType());
		sRequest += getXMLElementString("apkVersion",
				ConfigInfo.getVersionCode() + "");
		sRequest += "</certRequest>";

		// Init SWCrypto Object
		m_pSWCrypto = SWCrypto.getInstance();
		if (m_pSWCrypto == null) {
			LOG.LOG(LOG.ERROR, LOGTAG, "SWCrypto.getInstance return null");
			return SW_GET_SWCRYPTO_ERROR;
		}

		LOG.LOG(LOG.TRACE, LOGTAG, MyApplication.getInstance()
				.getFileStreamPath(sCommKeyFile).getAbsolutePath());
		// initTerminal receives file paths, not file contents: the absolute paths of the private
		// key, comm certificate and root files just copied, as bytes.
		bSuccess = m_pSWCrypto.initTerminal(
				MyApplication.getInstance().getFileStreamPath(sCommKeyFile)
						.getAbsolutePath().getBytes(),
				MyApplication.getInstance().getFileStreamPath(sCommCertFile)
						.getAbsolutePath().getBytes(),
				MyApplication.getInstance().getFileStreamPath(sRootFile)
						.getAbsolutePath().getBytes(), "123456".getBytes(),
				0);
		
		
		if (!bSuccess) { // Init SWCrypto failed
			LOG.LOG(LOG.ERROR, LOGTAG, "initTerminal failed");
			return SW_SWCRYPTO_INIT_ERROR;
		}

		byte[] sPlatformCertBuffer;
		// The same platform certificate buffer is used to package the request and, on a 200 reply,
		// to unpackage the certificate envelope.
		sPlatformCertBuffer = ConfigInfo.readPlatformCert();
		// Package Request Info
		byte[] packageData = m_pSWCrypto.packageData(sPlatformCertBuffer,
				0, 0,
				sPIN.getBytes(), sRequest.getBytes());

		if (packageData == null) // 打包失败
		{
			LOG.LOG(LOG.ERROR, LOGTAG, "packageData failed");
			return SW_SWCRYPTO_PACKAGE_ERROR;
		}

		String sRegisterInfo = new String();
		sRegisterInfo = new String(packageData);
		// Replacing '+' and '/' keeps those characters out of the query string, where form
		// decoding would turn '+' into a space.
		sRegisterInfo = sRegisterInfo.replace("+", "*");
		sRegisterInfo = sRegisterInfo.replace("/", "-");
		String sUrl;
		// id is the prefixed device identifier, for example id=IMEI35123 or id=MAC followed by the
		// MAC text, matching the request body.
		if (sIMEI == null) {
			sUrl = CAURL + "id=MAC" + sMAC + "&info=" + sRegisterInfo;
		} else {
			sUrl = CAURL + "id=IMEI" + sIMEI + "&info=" + sRegisterInfo;
		}

		LOG.LOG(LOG.TRACE, LOGTAG, "sRequest:" + sRequest);
		LOG.LOG(LOG.TRACE, LOGTAG, "sUrl:" + sUrl);
		DocumentBuilderFactory domfac = DocumentBuilderFactory.newInstance();
		// refuse DOCTYPE declarations where the parser supports it
		try {
			domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		InputStream input = null;
		try {
			DocumentBuilder dombuilder = domfac.newDocumentBuilder();
			int connectTimeOut = 5000;
			// The IOException catch below covers both connecting and reading the stream during
			// parse, and it is the only path to SW_NET_ERROR.
			input = HttpUtil.getInputStreamFromUrl(sUrl,
					connectTimeOut);
			Document doc = dombuilder.parse(input);

			Element root = doc.getDocumentElement();
			NodeList response = root.getChildNodes();

			String sCertInfo = new String();
			String sRetCode = new String();
			String sUsrAcct = new String();
			String sUsrBalance = new String();
			// Only direct children of the root are examined, each by its first child's value, so
			// element order does not matter: retCode is checked after the whole loop.
			if (response != null) {
				for (int i = 0; i < response.getLength(); i++) {
					Node list = response.item(i);
					if (list.getNodeName().equals("certInfo")) {
						sCertInfo = XMLUtility.getNodeValue(list);
					} else if (list.getNodeName().equals("retCode")) {
						sRetCode = XMLUtility.getNodeValue(list);
					} else if (list.getNodeName().equals("usrAcct")) {
						sUsrAcct = XMLUtility.getNodeValue(list);
						// Account, personal terminal ID, user ID and user type are stored as soon
						// as they are read, even when retCode later turns out not to be 200.
						ConfigInfo.setWenhao(sUsrAcct);
						LOG.LOG(LOG.TRACE, LOGTAG, "get usrAcct--" + sUsrAcct);
						
					} else if (list.getNodeName().equals("usrBalance")) {
						sUsrBalance = XMLUtility.getNodeValue(list);
						LOG.LOG(LOG.TRACE, LOGTAG, "get usrBalance--" + sUsrBalance);
					} else if (list.getNodeName().equals("personalTermId")) {
						String sPersonTermId = XMLUtility.getNodeValue(list);
						ConfigInfo.setPersonTermId(sPersonTermId);
						LOG.LOG(LOG.TRACE, LOGTAG, "get personalTermId-- "
								+ sPersonTermId);
					} else if (list.getNodeName().equals("userId")) {
						String sUserId = XMLUtility.getNodeValue(list);
						ConfigInfo.setV8UserId(sUserId);
						LOG.LOG(LOG.TRACE, LOGTAG, "get userId--" + sUserId);
					} else if (list.getNodeName().equals("usrType")) {
						String sUsrType = XMLUtility.getNodeValue(list);
						ConfigInfo.setUsrType(sUsrType);
						LOG.LOG(LOG.TRACE, LOGTAG, "get usrType--" + sUsrType);
					}

				}
				// An empty retCode element leaves this null, the equals call throws, and the
				// general catch returns SW_EXCEPTION_ERROR; a missing retCode leaves the empty
				// string and takes the else branch.
				if (sRetCode.equals("200")) {
					// 解包
					byte[] bCertInfoBytes;
					LOG.LOG(LOG.TRACE, LOGTAG, "unpackage cert info");
					bCertInfoBytes = m_pSWCrypto.unpackageData(
							sPlatformCertBuffer,
							0, 0,
							sPIN.getBytes(), sCertInfo.getBytes());
					if (bCertInfoBytes == null) {
						LOG.LOG(LOG.TRACE, LOGTAG, "unpackageData failed");
						return SW_SWCRYPTO_UNPACKAGE_ERROR;
					}
					ConfigInfo.writePrivateFile(bCertInfoBytes, "CertInfo");
					int rv = parseCertEnvelope(bCertInfoBytes);
					LOG.LOG(LOG.TRACE, LOGTAG, "parseCertEnvelope return " + rv);
					return rv;
				} else {
					LOG.LOG(LOG.TRACE, LOGTAG, "return Code:" + sRetCode);
					// Non-200 codes come back as their integer value, e.g. "500" gives 500; text
					// that is not a number, including the empty string when retCode was absent,
					// leaves SW_REGISTER_FAILED.
					int iRet = SW_REGISTER_FAILED;
					try {
						iRet = Integer.parseInt(sRetCode);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return iRet;
				}
			}
		} catch (IOException e) {
			LOG.LOG(LOG.TRACE, LOGTAG, "get Resigster CA Response exception");
			e.printStackTrace();
			return SW_NET_ERROR;
		} catch (SAXException e) {
			LOG.LOG(LOG.TRACE, LOGTAG, "get Resigster CA Response  format exception");
			e.printStackTrace();
			return SW_EXCEPTION_ERROR;
		} catch (ParserConfigurationException e) {
			LOG.LOG(LOG.TRACE, LOGTAG, "get Resigster CA Response  format exception");
			e.printStackTrace();
			return SW_EXCEPTION_ERROR;
		} 
		catch (Exception e) {
			LOG.LOG(LOG.TRACE, LOGTAG, "get Resigster CA Response  format exception");
			e.printStackTrace();
			return SW_EXCEPTION_ERROR;
		} finally {
			// The stream is closed on every exit from the try, including the early returns for 200
			// and non-200 replies.
			try {
				if (input != null)
					input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return SW_SUCCESS;

	}

	/**
	 * Parses the decrypted envelope, expecting derStr and pfxStr children of the root that hold
	 * Base64 text. It writes the decoded certificate to DeviceCert and the key to DeviceKey, and
	 * returns SW_SUCCESS or SW_EXCEPTION_ERROR.
	 */
	private int parseCertEnvelope(byte[] sCertEnvelope) {
		try {
			DocumentBuilderFactory domfac = DocumentBuilderFactory
					.newInstance();
			// refuse DOCTYPE declarations where the parser supports it
			try {
				domfac.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}

			DocumentBuilder dombuilder = domfac.newDocumentBuilder();
			Document doc = dombuilder
					.parse(new ByteArrayInputStream(sCertEnvelope));
			Element root = doc.getDocumentElement();
			NodeList response = root.getChildNodes();

			String sDerStr = new String();
			String sPfxStr = new String();

			if (response != null) {
				for (int i = 0; i < response.getLength(); i++) {
					Node list = response.item(i);
					if (list.getNodeName().equals("derStr")) {
						LOG.LOG(LOG.TRACE, LOGTAG, "get derStr");
						sDerStr = XMLUtility.getNodeValue(list);
					} else if (list.getNodeName().equals("pfxStr")) {
						LOG.LOG(LOG.TRACE, LOGTAG, "get pfxStr");
						sPfxStr = XMLUtility.getNodeValue(list);
					}

				}
				byte[] bDerBytes;
				byte[] bPfxBytes;
				LOG.LOG(LOG.TRACE, LOGTAG, "base64 decode derStr");
				bDerBytes = Base64.decode(sDerStr);
				bPfxBytes = Base64.decode(sPfxStr);
				// The || short-circuits, so if the certificate write fails the key file is not
				// written.
				if (!ConfigInfo.writePrivateFile(bDerBytes, sUserCertFile)
						|| !ConfigInfo.writePrivateFile(bPfxBytes, sUserKeyFile))
					return SW_EXCEPTION_ERROR;
			}

		} catch (Exception e) {
			LOG.LOG(LOG.TRACE, LOGTAG, "parseCertEnvelope exception");
			e.printStackTrace();
			return SW_EXCEPTION_ERROR;
		}
		return SW_SUCCESS;
	}

	/**
	 * Builds one XML element by concatenation. Null content gives an empty element, and IMEI or
	 * MAC content is prefixed with the tag name.
	 */
	private String getXMLElementString(String Element, String content) {
		String ElementStr;
		if (content == null) {
			ElementStr = "<" + Element + "></" + Element + ">";
		} else {
			String tempContent;
			if (Element.equals("IMEI"))
				tempContent = Element + content;
			else if (Element.equals("MAC"))
				tempContent = Element + content;
			else
				tempContent = content;
			ElementStr = "<" + Element + ">" + tempContent + "</" + Element
					+ ">";
		}
		return ElementStr;
	}

	/**
	 * Posts a what-only message through the Handler, which delivers it on the Handler's own thread
	 * rather than this worker thread; without a handler nothing is sent.
	 */
	private void sendActivityMsg(int iMsgID) {
		if (m_pHandler != null) {
			Message message = m_pHandler.obtainMessage();
			message.what = iMsgID;
			m_pHandler.sendMessage(message);
			LOG.LOG(LOG.TRACE, LOGTAG, "sendActivityMsg" + iMsgID);
		}
	}

	private void sendActivityMsg2(int iMsgID, Object obj) {
		if (m_pHandler != null) {
			Message message = m_pHandler.obtainMessage();
			message.what = iMsgID;
			message.obj = obj;
			m_pHandler.sendMessage(message);
			LOG.LOG(LOG.TRACE, LOGTAG, "sendActivityMsg" + iMsgID);
		}
	}
}

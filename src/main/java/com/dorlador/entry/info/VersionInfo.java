package com.dorlador.entry.info;

/**
 * Mutable holder for one component's version record. Fields start as null, 0 or false until set,
 * and no setter checks or converts its argument.
 */
public class VersionInfo {

	private String m_sComponentID;
	private String m_sComponentName;
	private String m_sLatestVersion;
	private String m_sDesc;
	private String m_sRelaseDate;
	private String m_sFileName;
	private String m_sFTPFileURL;
	/**
	 * Stored exactly as given; this class neither computes nor compares any digest.
	 */
	private String m_sMD5;
	private String m_sLocalApkFile;
	/**
	 * Held as a number while the latest version is held as text, so comparing the two needs a
	 * conversion by the caller.
	 */
	private long m_lCurrVerion;
	/**
	 * Only stores the flag; nothing in this class derives it from the version fields.
	 */
	private boolean m_bUpdate;

	/**
	 * @return the m_sComponentID
	 */
	public String getComponentID() {
		return m_sComponentID;
	}

	/**
	 * @param _sComponentID
	 *            the m_sComponentID to set
	 */
	public void setComponentID(String _sComponentID) {
		this.m_sComponentID = _sComponentID;
	}

	/**
	 * @return the m_sComponentName
	 */
	public String getComponentName() {
		return m_sComponentName;
	}

	/**
	 * @param _sComponentName
	 *            the m_sComponentName to set
	 */
	public void setComponentName(String _sComponentName) {
		this.m_sComponentName = _sComponentName;
	}

	/**
	 * @return the m_sLatestVersion
	 */
	public String getLatestVersion() {
		return m_sLatestVersion;
	}

	/**
	 * @param _sLatestVersion
	 *            the m_sLatestVersion to set
	 */
	public void setLatestVersion(String _sLatestVersion) {
		this.m_sLatestVersion = _sLatestVersion;
	}

	/**
	 * @return the m_sDesc
	 */
	public String getDesc() {
		return m_sDesc;
	}

	/**
	 * @param _sDesc
	 *            the m_sDesc to set
	 */
	public void setDesc(String _sDesc) {
		this.m_sDesc = _sDesc;
	}

	/**
	 * @return the m_sRelaseDate
	 */
	public String getRelaseDate() {
		return m_sRelaseDate;
	}

	/**
	 * @param _sRelaseDate
	 *            the m_sRelaseDate to set
	 */
	public void setRelaseDate(String _sRelaseDate) {
		this.m_sRelaseDate = _sRelaseDate;
	}

	/**
	 * @return the m_sFileName
	 */
	public String getFileName() {
		return m_sFileName;
	}

	/**
	 * @param _sFileName
	 *            the m_sFileName to set
	 */
	public void setFileName(String _sFileName) {
		this.m_sFileName = _sFileName;
	}

	/**
	 * @return the m_sFTPFileURL
	 */
	public String getFTPFileURL() {
		return m_sFTPFileURL;
	}

	/**
	 * @param _FTPFileURL
	 *            the m_sFTPFileURL to set
	 */
	public void setFTPFileURL(String _FTPFileURL) {
		this.m_sFTPFileURL = _FTPFileURL;
	}

	/**
	 * @return the m_sMD5
	 */
	public String getMD5() {
		return m_sMD5;
	}

	/**
	 * @param _sMD5
	 *            the m_sMD5 to set
	 */
	public void setMD5(String _sMD5) {
		this.m_sMD5 = _sMD5;
	}

	public long getCurrVerion() {
		return this.m_lCurrVerion;
	}

	public void setCurrVerion(long _lCurrVerion) {
		this.m_lCurrVerion = _lCurrVerion;
	}

	public boolean getUpdate() {
		return this.m_bUpdate;
	}

	public void setUpdate(boolean _bUpdate) {
		this.m_bUpdate = _bUpdate;
	}

	public String getLocalApkFile() {
		return this.m_sLocalApkFile;
	}

	public void setLocalApkFile(String _sLocalApkFile) {
		this.m_sLocalApkFile = _sLocalApkFile;
	}
}

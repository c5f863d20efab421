/*
 * Serializable bean describing one content item: catalog metadata such as names, author, press,
 * dates and size, media extras for video and audio, delivery URLs with their MD5 strings, and
 * download-list state such as status, priority, progress, speed and breakpoint. Every accessor
 * simply stores or returns its field, with no validation, defaults or derived values. Static
 * integer codes name download states and platform results, and string constants list content
 * source codes; none of them is enforced by the setters.
 */
package com.dorlador.entry.info;

import java.io.Serializable;

/**
 * 内容信息表
 * 
 * 
 */
public class ContentInfo implements Serializable{

	/**
	 * No serialVersionUID is declared, so the JVM derives one from the class shape; adding,
	 * removing or retyping a field changes it, and earlier serialized objects will no longer read
	 * back.
	 */
	private String v8Name;
	private String m_sProductGuid;
	private int m_nCategoryId;
	private String m_sContentName;
	private String m_sAuthor;
	private String m_sPressName;
	private String m_sOriginFileType;
	/**
	 * Kept as a long so sizes past the int range fit; this class does not fix the unit.
	 */
	private long m_lContentSize;
	private String m_sOnShelvesDate;
	private int m_nStatus;
	private String m_sContentSource;
	private String m_sProductPath;
	private String m_sPublishDate;
	private String m_sPressId;
	private String m_sVersion;
	private String m_sLanguageCode;
	private String m_sLanguageName;
	private String m_sDeliveryCreateDate;
	private String m_sProductName;
	/**
	 * Both times are longs whose unit and epoch are left to callers.
	 */
	private long m_lLastAccessTime;
	private long m_lDownloadTime;
	private String m_sCoUrl;
	/**
	 * CO and RO URLs are paired with the MD5 strings below; this class stores them but never
	 * computes or compares hashes.
	 */
	private String m_sRoUrl;
	private String m_sThumbUrl;
	private String m_sCoMD5;
	private String m_sRoMD5;
	private boolean m_bIsDirectory;
	/**
	 * Descriptive text fields for videos and audio; they are stored as plain strings even when
	 * they hold times or lists.
	 */
	private String m_sContSumm;		// 用于内容描述
	private String m_sVideoScript;	// 用于视频剧本
	private String m_sActors;		// 用于视频演员
	private String m_sLanguage;		// 用于视频语言
	private String m_sCountryDistrict; // 用于国家地区
	private String m_sTotalTime;    //总时长
	private String m_sAudioAuthors;
	private String m_sBookMark;
	private String m_periodNo;
	private String m_sSinger;
	private String m_sDirector;
	private String m_sComposer;	//作曲人
	/**
	 * Numeric product id, separate from the string GUID kept in m_sProductGuid.
	 */
	private int m_iProductId;
	private int m_iIsExit;
	private int m_iMarkId;
	private String m_sDownloadItemId;
	private String m_sMemberAccount; //download的编辑模式所需参数
	private String m_sCategoryName;
	private boolean m_bIsChecked;
    /**
     * Download-list state. A new object starts with every int at 0, which equals DOWN_WAIT, so a
     * fresh item reads as waiting.
     */
    private int m_iDownloadStatus;
    private int m_iPriority;
    private int m_nProgress;
    private int m_nSpeed;
    /**
     * Resume position, kept as a long so offsets past the int range fit.
     */
    private long m_lBreakPoint;    //断点
    private String m_sSubjectId;

    /**
     * Public static but not final, so any code can reassign these codes at run time and every
     * reader then sees the new value; as declared, download states run from 0 to 5.
     */
    public static  int DOWN_WAIT = 0;
    public static  int DOWN_ING = 1;
    public static int DOWN_PAUSE = 2;
    public static int DOWN_DONE = 3;
    public static int DOWN_FAIL = 4;
    public static int DOWN_ERROR_RES = 5; //没有成功生成RO 文件 视为失败
    /**
     * A separate code set: PLAT_DONE shares the value 1 with DOWN_ING, so a bare int does not
     * reveal which set it belongs to.
     */
    public static int PLAT_DONE = 1;
    public static int PLAT_FAIL = 2;  //加密 平台授权文件失败

	/**
	 * String codes of the same type as m_sContentSource; setContentSource stores any string, not
	 * only these.
	 */
	public static final String Source_TUSHUGUAN = "2";
	public static final String Source_ZAIXIANSHANGCHENG = "1";
	public static final String Source_FANGZHENGBAOZHI = "7";
	public static final String Source_DULANTIANXIA = "6";

	/**
	 * Package-private, so classes in this package can also read or write it directly without going
	 * through the accessors below.
	 */
	boolean m_isShowCheckBox;
	public void setMarkId(int markId){
			m_iMarkId=markId;
		}
	public int getMarkId(){
			return m_iMarkId;
		}
	public void setIsExit(int isExit){
			m_iIsExit=isExit;
		}
	public int getIsExit(){
			return m_iIsExit;
		}
	//V8名称
	public String getV8Name(){
		return v8Name;
	}
	public void setV8Name(String name) {
		this.v8Name = name;
	}
	public String getBookMark() {
		return m_sBookMark;
	}
	public void setBookMark(String bookMark) {
		this.m_sBookMark = bookMark;
	}
	//是否显示checkbox
    public void setisShowCheckBox(boolean m_isShowCheckBox) {
		// Display flag only; it is independent of m_bIsChecked, which records whether the item is
		// selected.
		this.m_isShowCheckBox = m_isShowCheckBox;
	}
	public boolean getisShowCheckBox() {
		return m_isShowCheckBox;
	}
	public String getSubjectId(){
        return m_sSubjectId;
    }
    public void setSubjectId(String m_sSubjectId){
        this.m_sSubjectId = m_sSubjectId;
    }
	public void setIsChecked(boolean isChecked){
		m_bIsChecked=isChecked;
	}
    public boolean getIsChecked(){
		return m_bIsChecked;
	}
	public String getMemberAccount(){
		return m_sMemberAccount;
	}
	public void setMemberAccount(String memberAccount){
			this.m_sMemberAccount=memberAccount;
		}
	public String getCategoryName(){
			return this.m_sCategoryName;
		}
	public void setCategoryName(String categoryName){
			this.m_sCategoryName=categoryName;
		}
	//下载列表所需
	public int getProductId(){
		return m_iProductId;
	}
	public void setProductId(int m_iProductId){
		this.m_iProductId = m_iProductId;
	}
	public int getDownloadStatus(){
		return m_iDownloadStatus;
	}
	
	/**
	 * Expected to hold one of the DOWN_ codes, but any int is stored as given.
	 */
	public void setDownloadStatus(int m_iDownloadStatus){
		this.m_iDownloadStatus = m_iDownloadStatus;
	}
	public int getPriority(){
		return m_iPriority;
	}
	/**
	 * Stored unchanged; this class does no ordering by priority.
	 */
	public void setPriority(int m_iPriority){
		this.m_iPriority = m_iPriority;
	}
	public void setDownloadItemId(String downloadItemId){
		this.m_sDownloadItemId=downloadItemId;
	}
	public void setProductGuid(String sProductGuid) {
		m_sProductGuid = sProductGuid;
	}
	
	public void setCategoryId(int nCategoryId) {
		m_nCategoryId = nCategoryId;
	}
	
	public void setContentName(String sContentName) {
		m_sContentName = sContentName;
	}
	
	public void setAuthor(String sAuthor) {
		m_sAuthor = sAuthor;
	}
	
	public void setPressName(String sPressName) {
		m_sPressName = sPressName;
	}
	
	public void setOriginFileType(String sOriginFileType) {
		m_sOriginFileType = sOriginFileType;
	}
	
	public void setContentSize(long lContentSize) {
		m_lContentSize = lContentSize;
	}
	
	public void setOnShelvesDate(String sOnShelvesDate) {
		m_sOnShelvesDate = sOnShelvesDate;
	}
	
	public void setStatus(int nStatus) {
		m_nStatus = nStatus;
	}
	
	public void setCoUrl(String sCoUrl) {
		m_sCoUrl = sCoUrl;
	}
	
	public void setRoUrl(String sRoUrl) {
		m_sRoUrl = sRoUrl;
	}
	
	public void setThumbUrl(String sThumbUrl) {
		m_sThumbUrl = sThumbUrl;
	}
	
	public void setCoMD5(String sCoMD5) {
		m_sCoMD5 = sCoMD5;
	}
	
	public void setRoMD5(String sRoMD5) {
		m_sRoMD5 = sRoMD5;
	}
	
	public void setSpeed(int speed) {
		m_nSpeed=speed;
	}
	
	public void setBreakPoint(long lBreakPoint) {
		// Stored as given; it is not checked against m_lContentSize or m_nProgress.
		m_lBreakPoint = lBreakPoint;
	}
	
	public void setProgress(int nProgress) {
		// No range check; the scale of progress is set by whichever code fills it in.
		m_nProgress = nProgress;
	}

	public void setContentSource(String sContentSource) {
		m_sContentSource = sContentSource;
	}
	
	public void setProductPath(String sProductPath) {
		m_sProductPath = sProductPath;
	}
		
	public void setPublishDate(String sPublishDate) {
		m_sPublishDate = sPublishDate;
	}
	
	public void setPressId(String sPressId) {
		m_sPressId = sPressId;
	}
		
	public void setVersion(String sVersion) {
		m_sVersion = sVersion;
	}
	
	public void setLanguageCode(String sLanguageCode) {
		m_sLanguageCode = sLanguageCode;
	}
	
	public void setLanguageName(String sLanguageName) {
		m_sLanguageName = sLanguageName;
	}
	
	public void setDeliveryCreateDate(String sDeliveryCreateDate) {
		m_sDeliveryCreateDate = sDeliveryCreateDate;
	}
	
	public void setLastAccessTime(long lLastAccessTime) {
		m_lLastAccessTime = lLastAccessTime;
	}
	
	public void setDownloadTime(long lDownloadTime) {
		m_lDownloadTime = lDownloadTime;
	}
	
	public void setIsDirectory(boolean bIsDirectory) {
		// Defaults to false on a new object, so an item counts as a file until this is set.
		m_bIsDirectory = bIsDirectory;
	}
	
	public void setProductName(String sProductName) {
		m_sProductName = sProductName;
	}

	public String getCoUrl(){
		return m_sCoUrl;
	}
	
	public String getRoUrl(){
		return m_sRoUrl;
	}

	public String getThumbUrl(){
		return m_sThumbUrl;
	}
	public String getCoMD5(){
		return m_sCoMD5;
	}
	
	public String getRoMD5(){
		return m_sRoMD5;
	}
	
	public int getSpeed(){
		return m_nSpeed;
	}
	public long getBreakPoint() {
		return m_lBreakPoint;
	}
	public int getProgress() {
		return m_nProgress;
	}
    public String getDownloadItemId(){
        return m_sDownloadItemId;
    }
	public String getProductGuid() {
		return m_sProductGuid;
	}
	
	public int getCategoryId() {
		return m_nCategoryId;
	}
	
	public String getContentName() {
		return m_sContentName;
	}
	
	public String getAuthor() {
		return m_sAuthor;
	}
	
	public String getPressName() {
		return m_sPressName;
	}
		
	public String getOriginFileType() {
		return m_sOriginFileType;
	}
	
	public long getContentSize() {
		return m_lContentSize;
	}
	
	public String getOnShelvesDate() {
		return m_sOnShelvesDate;
	}
	
	public int getStatus() {
		return m_nStatus;
	}
		
	public String getContentSource() {
		return m_sContentSource;
	}
	
	public String getProductPath() {
		return m_sProductPath;
	}
		
	public String getPublishDate() {
		return m_sPublishDate;
	}
	
	public String getPressId() {
		return m_sPressId;
	}
	
	public String getVersion() {
		return m_sVersion;
	}
	
	public String getLanguageCode() {
		return m_sLanguageCode;
	}
	
	public String getLanguageName() {
		return m_sLanguageName;
	}
	
	public String getDeliveryCreateDate() {
		return m_sDeliveryCreateDate;
	}
	
	public long getLastAccessTime(){
		return m_lLastAccessTime;
	}
	
	public long getDownloadTime(){
		return m_lDownloadTime;
	}
	
	/**
	 * Uses the get prefix rather than is for a boolean, so tools that expect isIsDirectory or
	 * isDirectory will not find it.
	 */
	public boolean getIsDirectory(){
		return m_bIsDirectory;
	}
	
	public String getProductName(){
		return m_sProductName;
	}
	
	public String getContSumm() {
		return m_sContSumm;
	}
	public void setContSumm(String contSumm) {
		this.m_sContSumm = contSumm;
	}
	public String getVideoScript() {
		return m_sVideoScript;
	}
	public void setVideoScript(String videoScript) {
		this.m_sVideoScript = videoScript;
	}
	public String getActors() {
		return m_sActors;
	}
	public void setActors(String actors) {
		this.m_sActors = actors;
	}
	public String getLanguage() {
		return m_sLanguage;
	}
	public void setLanguage(String language) {
		this.m_sLanguage = language;
	}
	public String getCountryDistrict() {
		return m_sCountryDistrict;
	}
	public void setCountryDistrict(String countryDistr) {
		this.m_sCountryDistrict = countryDistr;
	}
	public String getTotalTime() {
		return m_sTotalTime;
	}
	public void setTotalTime(String totalTime) {
		this.m_sTotalTime = totalTime;
	}
	/**
	 * Audio credit fields follow the same plain-string pattern as the video fields.
	 */
	public String getAudioAuthors() {
		return m_sAudioAuthors;
	}

	public void setAudioAuthors(String audioAuthors) {
		this.m_sAudioAuthors = audioAuthors;
	}

	public String getSinger() {
		return m_sSinger;
	}

	public void setSinger(String singer) {
		this.m_sSinger = singer;
	}

	public String getDirector() {
		return m_sDirector;
	}

	public void setDirector(String director) {
		this.m_sDirector = director;
	}
	public String getComposer() {
		return m_sComposer;
	}
	/**
	 * Free-text composer name, not checked against the singer or audio author fields.
	 */
	public void setComposer(String composer) {
		this.m_sComposer = composer;
	}

	public String getPeriodNo() {
		return m_periodNo;
	}
	/**
	 * The period number is kept as a string, so leading zeros or non-numeric forms survive
	 * unchanged.
	 */
	public void setPeriodNo(String mPeriodNo) {
		this.m_periodNo = mPeriodNo;
	}
}

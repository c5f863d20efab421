/*
 * Manages local content files: it derives file names from download URLs, copies streams into
 * files, makes the icon, CO and RO directories under the home directory, and deletes content files
 * listed by a database query. Paths are joined by plain concatenation, so directory strings end
 * with "/" before a file name is added. The icon, CO and RO getters create their directory on each
 * call before returning it.
 */
package com.dorlador.entry.utils;

import com.dorlador.entry.Db.DBHelper;
import com.dorlador.entry.info.ConfigInfo;
import com.dorlador.entry.info.ContentInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class FileDirectory {
	
	public static String getFileNameByURL(String url){
		String filename = null;
		if(url==null||url.equals("")){
			return null;
		}
		
		// 如果不带参数 则从最后一个 / 后截取
		if(url.indexOf('?')==-1){
			filename = lastNameSegment(url.substring(url.lastIndexOf("/")+1));
		}else{
			String params = null;
			if(url.indexOf('&')==-1){
				params = url.substring(url.lastIndexOf("?")+1); 
			}else{
				params = url.substring(url.lastIndexOf("&")+1);
			}
			Pattern p = Pattern.compile("=");
			String split[] = p.split(params);
			filename = lastNameSegment(split.length > 1 ? split[1] : null);
			if(filename==null){
				return null;
			}
			if("sign".equals(split[0])){
				filename = filename + ".pep2";
			}
		}
		return filename;
	}
	
	private static String lastNameSegment(String name){
		if(name==null){
			return null;
		}
		// Keeps only the text after the last "/" or "\", so "a/../b.txt" yields "b.txt"; an empty
		// name, "." and ".." become null.
		String n = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'))+1);
		if(n.equals("")||n.equals(".")||n.equals("..")){
			return null;
		}
		return n;
	}
	
	/**
	 * Copies the input in 4 KB chunks into path+fileName and truncates any existing file. The
	 * input stream stays open for the caller. Errors are only printed, so the returned File may
	 * hold partial data, or be null when creation failed.
	 */
	public static File write2SDFromInput(String path,String fileName,InputStream input){
		File file = null;
		OutputStream output = null;
		try{
			file = creatFileByFilename(fileName,path);
			output = new FileOutputStream(file);
			byte buffer [] = new byte[4*1024];
			int temp;
			while((temp = (input.read(buffer)))!=-1){
				output.write(buffer,0,temp);
			}
			output.flush();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(output!=null){
					output.close();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return file;
	}
	
	/**
	 * 根据路径 和 文件名以及后缀 创建文件 如果文件已经存在 则返回该文件，创建失败返回null
	 * @param fileName 文件名
	 * @param path 文件所在目录
	 */
	public static File creatFileByFilename(String fileName,String path){
		creatDirByPath(path);
    	// path must end with "/", because it is joined to fileName directly.
    	File f = new File(path+fileName);
		try {
			if(!f.exists()){
				f.createNewFile();
			}
		} catch (IOException e) {
			f = null;
			e.printStackTrace();
		}
    	return f;
	}
	
	public static String getThumbPath(){
		String path = ConfigInfo.getHomeDirFromModel()+"Content/icons"+"/";
		File f = new File(path);
		if(!f.exists()){
			f.mkdirs();
		}
		return path;
	}
	
	/**
	 * 根据路径创建文件夹
	 * @param path 文件夹路径
	 */
	public static File creatDirByPath(String path){
		File f = new File(path);
		if(!f.exists()){
			f.mkdirs();
		}
    	return f;
	} 
	
	/**
	* 取得文件大小
	* @param sFilePath 文件路径
	*/
	public static long getFileSize(String sFilePath)
	{
		long s=0;
		File f = new File(sFilePath);
		try
		{
			if (f.exists()) {
				FileInputStream fis = null;
				fis = new FileInputStream(f);
				// The size is the stream's available byte count; it stays 0 when the file is
				// missing or cannot be opened.
				s = fis.available();
				fis.close();
			} 
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return s;
	}
	
	public static String getCOPath(){
		String path = ConfigInfo.getHomeDirFromModel()+"Content/co"+"/";
		File f = new File(path);
		if(!f.exists()){
			f.mkdirs();
		}
		return ConfigInfo.getHomeDirFromModel()+"Content/co"+"/";
	}
	
	public static String getRoPath(){
		String path = ConfigInfo.getHomeDirFromModel()+"Content/ro"+"/";
		File f = new File(path);
		if(!f.exists()){
			f.mkdirs();
		}
		return ConfigInfo.getHomeDirFromModel()+"Content/ro"+"/";
	}
	
	public static String getRoName(ContentInfo cInfo){
		// Example: GUID "g1" and certificate ID "c9" give "g1_c9.oro".
		return cInfo.getProductGuid()+"_"+ConfigInfo.getCertificateId()+".oro";
	}
	
	/**
	 * 删除数据库中最近浏览记录对应的内容文件
	 */
	public static void deleteFiles(DBHelper db,String path){
		ArrayList<ContentInfo> cInfos = db.getContentInfosByZuiJinLiuLan(path);
		if(cInfos==null || cInfos.size()==0){
			return;
		}else{
			for(ContentInfo inf : cInfos){
				deleteContent(inf);
			}
		}
		return; 
	}
	
	public static void deleteContent(ContentInfo info){
		String fileName = null;
		
		String coServerPath = info.getCoUrl();
		// The local CO file name comes from getFileNameByURL applied to the content's CO URL.
		fileName = FileDirectory.getCOPath()+FileDirectory.getFileNameByURL(coServerPath);
		deleteFile(fileName);
	}
	
	
	public static void deleteFile(String fileName){
		System.out.println("The file to delete is :"+fileName);
		File file = new File(fileName);
		try{
			// delete reports failure, including an absent file, as false rather than an exception;
			// the result is only printed.
			boolean b = file.delete();
			System.out.println("delete success?::"+b);
		}catch(SecurityException e){
			e.printStackTrace();
			System.out.println("delefile securityException.");
		}
	}
	
}

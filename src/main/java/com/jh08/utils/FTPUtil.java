/*
 * Checks FTP server settings by logging in on a background thread and creating the upload
 * directories filePath, filePath/uid, filePath/uid/video and filePath/uid/snap.
 * isAuthenticationSuccess resets the shared volatile status fields, starts an FTPLoginThread and
 * blocks until that thread finishes or reports reply 530. The thread writes the outcome to
 * ERROR_CODE and RIGHT_CODE, and the caller decides from those codes. The static isExist helper
 * tells the thread which directories are missing.
 */
package com.jh08.utils;

import android.util.Log;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPException;
import it.sauronsoftware.ftp4j.FTPFile;
import it.sauronsoftware.ftp4j.FTPIllegalReplyException;

import java.io.IOException;

/**
 * 验证FTP服务器IP、账号、密码是否正确
 * 账号、密码正确，可以与服务器建立连接，并创建上传所需的目录
 *
 */
public class FTPUtil {
	
	private static volatile FTPUtil _unique_instance = null;
	private FTPLoginThread ftpLoginThread;
	/**
	 * Set only by the login thread, when it times out or ends an attempt; the wait loop in
	 * isAuthenticationSuccess stops on it.
	 */
	private volatile boolean isOver = false;

	/**
	 * -1 means no error; the thread stores -2, -3 or -4 for IllegalStateException, IOException or
	 * FTPIllegalReplyException, or the server's reply code, such as 530 for a rejected login.
	 */
	private volatile int ERROR_CODE = -1;
	/**
	 * Becomes 0 only when an attempt ends with ERROR_CODE still at -1; success needs both.
	 */
	private volatile int RIGHT_CODE = -1;


	private String username,password,ipaddr,filePath;
	private String uid;
	private int port;
	
	/**
	 * Returns a new FTPUtil on every call, so each caller has its own thread and status fields.
	 */
	public static FTPUtil get_instance(String username,String password,int port,String ipaddr,String filePath,String uid){
		return new FTPUtil(username, password, port, ipaddr, filePath,uid);
	}

	public FTPUtil(String username,String password,int port,String ipaddr,String filePath,String uid){
		this.username = username;
		this.password = password;
		this.port = port;
		this.ipaddr = ipaddr;
		this.filePath = filePath;
		this.uid = uid;
	}

	public boolean isAuthenticationSuccess(){
		boolean result = false;
		/**
		 * 如果启动过默认关闭掉这个线程
		 */
		if(ftpLoginThread != null){
			ftpLoginThread.isRun = false;
			ftpLoginThread.interrupt();
			ftpLoginThread = null;
		}
		isOver = false;
		ERROR_CODE = -1;
		RIGHT_CODE = -1;
		ftpLoginThread = new FTPLoginThread();
		ftpLoginThread.start();
		// Busy-waits on the caller's thread, leaving early on success or reply 530, and otherwise
		// when isOver is set.
		while(!isOver){
			if(ERROR_CODE == -1 && RIGHT_CODE == 0){
				result = true;
				break;
			}
			if(ERROR_CODE == 530){
				break;
			}
		}
		// The thread may set its codes and isOver between two reads here: the codes decide.
		result = ERROR_CODE == -1 && RIGHT_CODE == 0;
		return result;
	}

	/**
	 * 关闭线程
	 */
	public void stopThread(){
		if(ftpLoginThread != null){
			ftpLoginThread.isRun = false;
			ftpLoginThread.interrupt();
			ftpLoginThread = null;
		}
	}
	
	/**
	 * 判断远程路径是否存在
	 * 
	 * @param path
	 * @return -1 不存在或无法访问 0 文件路径校验未通过 1 存在
	 */
	public static int isExist(FTPClient client,String path)  
    {  
        // The formatted path, not the argument, is what gets listed and extended below.
        path = PathToolkit.formatPath4FTP(path);  
        FTPFile[] fs=null;  
          
        try 
        {  
            // Any exception from list gives -1, which makes the login thread create that
            // directory.
            fs=client.list(path);
        } catch (Exception e) 
        {  
            return -1;
        }  
          
    	if(fs.length>1)
        {  
    		return 1;  
        }  
        else if(fs.length==1)
        {  
            // One entry is either the directory itself or a single file inside it; listing "x"
            // that yields file "f" then lists "x/f", and exactly one entry there gives 1, anything
            // else or an error gives 0.
            FTPFile tempFile=fs[0]; 
            if(tempFile.getType()!=FTPFile.TYPE_DIRECTORY)
            {  
            	path+="/"+tempFile.getName(); 
            	try 
	            {  
	        		FTPFile[] tempFS=client.list(path);
	        		if(tempFS.length==1)
	        			return 1;
	        		else
	        			return 0;
	            } catch (Exception e) 
	            {  
	                  return 0;
	            }  
            }  
            else  
            {  
                return 1;
            }  
        }  
        else
        {  
        	//判断该路径是否为目录
        	try 
            {  
        		// An empty listing may still be an empty directory; this also moves the client's
        		// working directory.
        		client.changeDirectory(path);  
            } catch (Exception e) 
            {  
                return -1;
            }  
        }
        
        return 1;
    }  

	/**
	 * The finally block clears isRun, so run makes one connect, login and mkdir attempt at most.
	 */
	public class FTPLoginThread extends Thread {

		private boolean isRun = false;
		private long startTime = 0;

		public FTPLoginThread() {
			super();
			isRun = true;
			startTime = System.currentTimeMillis();
		}

		public void run() {

			while (isRun) {
				// Checked only before an attempt, 10000 ms after construction; a timeout leaves
				// both codes at their reset values.
				boolean timeOut = System.currentTimeMillis() - startTime > 10000;
				if (timeOut) {
					isRun = false;
					isOver = true;
					return;
				}

				FTPClient client = new FTPClient();
				try {
					client.connect(ipaddr, port);
					client.login(username, password);
					String uploadPathVid=filePath+"/"+uid;
					String uploadPathVideo=filePath+"/"+uid+"/video";
					String uploadPathSnap=filePath+"/"+uid+"/snap";

					// Created parent first, since each path lies inside the previous one; only -1
					// triggers creation, a 0 leaves the path alone.
					if(isExist(client,filePath)==-1){
						client.createDirectory(filePath);
					}
					if(isExist(client,uploadPathVid)==-1){
						client.createDirectory(uploadPathVid);
					}
					if(isExist(client,uploadPathVideo)==-1){
						client.createDirectory(uploadPathVideo);
					}
					if(isExist(client,uploadPathSnap)==-1){
						client.createDirectory(uploadPathSnap);
					}

					Log.i("lee", "isExist:"+isExist(client, filePath));
				} catch (IllegalStateException e) {
					e.printStackTrace();
					ERROR_CODE = -2;
				} catch (IOException e) {
					e.printStackTrace();
					ERROR_CODE = -3;
				} catch (FTPIllegalReplyException e) {
					e.printStackTrace();
					ERROR_CODE = -4;
				} catch (FTPException e) {
					e.printStackTrace();
					ERROR_CODE = e.getCode();
				} finally {

					// The inner finally disconnects even when logout fails, and errors here never
					// change ERROR_CODE.
					try {
						try {
							client.logout();
						} finally {
							client.disconnect(true);
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (FTPIllegalReplyException e) {
						e.printStackTrace();
					} catch (FTPException e) {
						e.printStackTrace();
					}

					// RIGHT_CODE is written before isOver, so the waiting caller sees final codes
					// once it wakes.
					if (ERROR_CODE == -1) {
						RIGHT_CODE = 0;
					}
					isRun = false;
					isOver = true;
					Log.i("lee", "ERROR_CODE:" + ERROR_CODE);
				}
			}
		}
	}
}

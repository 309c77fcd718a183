/*
 * Fetches a JSON document over HTTP GET and saves a downloaded file to a local path, optionally
 * resuming a partial one. Both public paths hand an InputStreamDealer to NetUtil.doHttpReq, which
 * supplies the response stream to its process method. Resume state lives in the
 * "download_cont_info" store under the file path plus "time" and "size" keys. download reads that
 * state to build the START range, and CommonDownloadDealer reads it again to position the file and
 * updates it as bytes arrive.
 */
package com.netease.ntunisdk.base.update.common;

import android.text.format.DateUtils;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.NetUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUpdater {
	// log tag
	private static final String TAG = "CommonUpdater"; 
	
	/**
	 * Keys are filePath+"time" (last write time in milliseconds) and filePath+"size" (bytes
	 * written so far).
	 */
	private static final String SP_NAME = "download_cont_info";
	
	/**
	 * Reads the whole body line by line, joins the lines with "\n" and parses the result, so a
	 * body that is not a JSON object makes process throw JSONException.
	 */
	public static JSONObject getVersion(String url) throws IOException {
		NetUtil.InputStreamDealer<JSONObject> dealer = new NetUtil.InputStreamDealer<JSONObject>() {

			public JSONObject process(InputStream in) throws IOException,
					JSONException {
				BufferedReader reader;
	            String ret = null;
				try {
					reader = new BufferedReader(new InputStreamReader(in));
		            StringBuilder bodySB = new StringBuilder();
		            while (true) {
		                String line = reader.readLine();
		                if (line == null) {
		                    break;
		                }
		                bodySB.append(line).append("\n");   
		            }
		            reader.close();
		            ret = bodySB.toString();
				} catch (IOException e) {
					UniSdkUtils.w(TAG, ""+e);
					throw e;
				}
				return new JSONObject(ret);
			}
			
		};
		return (JSONObject) NetUtil.doHttpReq(url, null, "GET", null, dealer);
	}
	
	/**
	 * 下载文件
	 */
	public static boolean download(String url, String filePath) throws IOException {
		// Without resume, the file at filePath is overwritten from its first byte.
		return download(url, filePath, false);
	}
	
	/**
	 * 下载文件
	 * @param pIsCont 是否需要续传
	 */
	public static boolean download(String url, String filePath, boolean pIsCont) throws IOException {
		Map<String, Long> range = null;
		if(pIsCont){
			range = new HashMap<String, Long>();
			long timeStamp = UniSp.getSpLong(SP_NAME, filePath + "time", 0);
			long offset = UniSp.getSpLong(SP_NAME, filePath + "size", 0);
			// A saved offset whose last write is over one day old is dropped, and
			// the download restarts at byte 0.
			if(DateUtils.DAY_IN_MILLIS < System.currentTimeMillis() - timeStamp ){//超过一天
				offset = 0;
			}
			// Example: 5000 bytes saved two hours ago give START 5000. When both keys are missing
			// they default to 0, so the timestamp counts as over a day old and START is 0.
			range.put("START", offset);
		}
		CommonDownloadDealer dealer = new CommonDownloadDealer(filePath, pIsCont);
		return (Boolean) NetUtil.doHttpReq(url, null, "GET", range, dealer);
	}
	
	static class CommonDownloadDealer implements NetUtil.InputStreamDealer<Boolean> {
		private boolean mIsCont = false;
		private String mFilePath;
		public CommonDownloadDealer( String pFilePath, boolean pCont){
			this.mFilePath = pFilePath;
			this.mIsCont = pCont;
		}
		public Boolean process(InputStream in) throws IOException, JSONException {
			boolean ret = false;
			byte buf[] = new byte[4096];
			int read;
			long total = 0;
			// Recomputes the offset with the same one-day rule as download, so the write position
			// matches the range that was requested.
			if (mIsCont) {
				long timeStamp = UniSp.getSpLong(SP_NAME, mFilePath + "time", 0);
				total = UniSp.getSpLong(SP_NAME, mFilePath + "size", 0);
				if(DateUtils.DAY_IN_MILLIS < System.currentTimeMillis() - timeStamp ){//超过一天
					total = 0;
				}
				RandomAccessFile file = new RandomAccessFile(mFilePath, "rwd");
				file.seek(total);
				// Bytes past the offset (a longer old file after a restart from 0) are dropped.
				file.setLength(total);
				try {
					while (true) {
						read = in.read(buf);
						if (-1 == read) {
							file.close();
							ret = true;
							// After a complete transfer, size is reset to 0 so the next resumed
							// call for this path starts fresh.
							UniSp.setSpLong(SP_NAME, mFilePath + "size", 0, true);
							break;
						} else {
							file.write(buf, 0, read);
							total += read;
							// Progress is stored after every chunk of up to 4096 bytes, so an
							// interrupted transfer can continue at the last byte written.
							UniSp.setSpLong(SP_NAME, mFilePath + "time", System.currentTimeMillis(), false);
							UniSp.setSpLong(SP_NAME, mFilePath + "size", total, true);
							UniSdkUtils.d(TAG, "download " + mFilePath + ":" + total);
						}
					}
				} finally {
					file.close();
				}
			} else {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(mFilePath);
					while (true) {
						read = in.read(buf);
						if (-1 == read) {
							break;
						} else {
							out.write(buf, 0, read);
							total += read;
							UniSdkUtils.d(TAG, "download " + mFilePath + ":" + total);
						}
					}
					out.close();
					ret = true;
				} catch (FileNotFoundException e) {
					UniSdkUtils.w(TAG, ""+e);
				} catch (IOException e) {
					UniSdkUtils.w(TAG, ""+e);
				} finally {
					if (out != null) {
						out.close();
					}
				}
			}
			return ret;
		}
	};
}

/*
 * Carries the two paths a download uses, the final save path and a temporary path, which the
 * caller sets before the download starts.
 */
package com.norvidor.remotecontrol.communication.http;

public class DownloadParameter {

	private String saveFilePath;
	private String tempFilePath;

	public String getSaveFilePath() {
		return saveFilePath;
	}
	public void setSaveFilePath(String saveFilePath) {
		this.saveFilePath = saveFilePath;
	}
	public String getTempFilePath() {
		return tempFilePath;
	}
	public void setTempFilePath(String tempFilePath) {
		this.tempFilePath = tempFilePath;
	}

}

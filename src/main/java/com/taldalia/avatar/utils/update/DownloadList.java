/*
 * Keeps a process-wide list of DownLoadData so an update is tracked as one object across checks;
 * findOrCreate returns a match, or creates and stores a new entry.
 */
package com.taldalia.avatar.utils.update;

import com.taldalia.avatar.models.DownLoadData;

import java.util.ArrayList;

public class DownloadList {

	/**
	 * Static and never cleared, so entries live as long as the process.
	 */
	private static ArrayList<DownLoadData> downloads = new ArrayList<>();

	public static void add(DownLoadData downLoadData) {
	  downloads.add(downLoadData);
  }

  public static DownLoadData findOrCreate(String url, String version){
    DownLoadData data;
    for (DownLoadData download : downloads) {
      if(download.equals(url)) {
        data = download;
        return data;
      }
    }
    data = new DownLoadData(url, version);
    downloads.add(data);
    return data;
  }

}

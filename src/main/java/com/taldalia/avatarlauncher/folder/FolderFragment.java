/*
 * Wraps an existing Folder view in a support Fragment so a pager can show it. setFolder must be
 * called before the view is created.
 */
package com.taldalia.avatarlauncher.folder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldalia.avatarlauncher.Folder;

public class FolderFragment extends Fragment {
	private Folder mFolder;
	
	public void setFolder(Folder folder) {
		mFolder = folder;
	}
	
	public Folder getFolder() {
		return mFolder;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return mFolder;
	}
}

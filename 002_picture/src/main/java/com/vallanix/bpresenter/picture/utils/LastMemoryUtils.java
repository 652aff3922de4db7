/*
 * Saves and restores the photo player's last-used state in a private SharedPreferences file. The
 * state is the file path, selected storage port, folder type, folder name and play state.
 * saveLastMemory writes all five fields in one synchronous commit. updateLastMemory reads them
 * back into a new LastMemory and uses defaults where a key is absent.
 */
package com.vallanix.bpresenter.picture.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallanix.bpresenter.picture.bean.LastMemory;
import com.vallanix.commontools.MediaConstants;

public class LastMemoryUtils {

	private static final String MEMORY_FILE_NAME = "photo_last_memory";

	private static final String FILE_PATH_MEMORY = "file_path";
    private static final String STORAGE_PORT_MEMORY = "storage_port";
	private static final String FOLDER_TYPE_MEMORY = "folder_type";
	private static final String FOLDER_NAME_MEMORY = "folder_name";
	private static final String PLAY_STATE_MEMORY = "play_state";
	private static final String ISFILE_MEMORY = "play_state";

	/**
	 * 记忆
	 */
	public static void saveLastMemory(Context context, LastMemory lastMemory) {
		SharedPreferences spf = context.getSharedPreferences(MEMORY_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spf.edit();
		editor.putString(FILE_PATH_MEMORY, lastMemory.getFilePath());
		// The port is stored by its enum constant name so that valueOf can rebuild it on read. A
		// null selected storage makes name() throw here.
		editor.putString(STORAGE_PORT_MEMORY, lastMemory.getSelectStorage().name());
		editor.putInt(FOLDER_TYPE_MEMORY, lastMemory.getFileType());
		editor.putString(FOLDER_NAME_MEMORY, lastMemory.getFolderName());
		editor.putBoolean(PLAY_STATE_MEMORY, lastMemory.getPlayState());
		editor.commit();
	}
	
	/**
	 * 获取记忆信息
	 */
	public static LastMemory updateLastMemory(Context context) {
		SharedPreferences spf = context.getSharedPreferences(MEMORY_FILE_NAME, Context.MODE_PRIVATE);
		String filePath = spf.getString(FILE_PATH_MEMORY, "");
		// A missing port key falls back to STORAGE_ALL. A stored name that matches no constant
		// makes valueOf throw IllegalArgumentException.
		MediaConstants.STORAGE_PORT selectStorage = MediaConstants.STORAGE_PORT.valueOf(spf.getString(STORAGE_PORT_MEMORY, MediaConstants.STORAGE_PORT.STORAGE_ALL.name()));
		// With no saved state the defaults are an empty path and folder name, folder type 1, and
		// not playing.
		int folderType = spf.getInt(FOLDER_TYPE_MEMORY, 1);
		String folderName = spf.getString(FOLDER_NAME_MEMORY, "");
		boolean isPlaying = spf.getBoolean(PLAY_STATE_MEMORY, false);
		return new LastMemory(filePath, selectStorage, folderType, folderName, isPlaying);
	}
}

package net.quaritor;

import java.util.ArrayList;
import java.util.List;

import net.quaritor.comm.FileInfo;

/**
 * A folder path with the files and sub-folders listed in it.
 */
public class FolderInfo {

	private final String path;
	private final List<FileInfo> files = new ArrayList<>();
	private final List<FolderInfo> folders = new ArrayList<>();

	public FolderInfo(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void addFile(FileInfo file) {
		files.add(file);
	}

	public List<FileInfo> getFiles() {
		return files;
	}

	public void addFolder(FolderInfo folder) {
		folders.add(folder);
	}

	public List<FolderInfo> getFolders() {
		return folders;
	}

	@Override
	public String toString() {
		return "FolderInfo{" + path + ", files=" + files + ", folders=" + folders + "}";
	}
}

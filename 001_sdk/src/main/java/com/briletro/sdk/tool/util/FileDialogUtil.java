/*
 * Opens SWT dialogs for choosing a file to open, a directory or a file to save, and turns the
 * user's choice into a path string. Each method signals "no choice" in its own way: the open-file
 * methods return null, the directory methods return an empty string, and the save methods return
 * whatever the dialog's open returns.
 */
package com.briletro.sdk.tool.util;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class FileDialogUtil {
	 
	
	/**
	 * 获得文件
	 */
	public static String openGetFileDialog(Shell shell , String[] ArrSuffix) {
		String outStr = null;
		FileDialog fSelect = new FileDialog(shell, SWT.OPEN  );//文件对话框
		fSelect.setFilterExtensions(ArrSuffix);//设置筛选
		fSelect.open();
		// The path joins the filter directory and the chosen name. If that path does not exist on
		// disk, or is only the separator, the method returns null instead.
		if(fSelect!=null && fSelect.getFileName()!=null){
			outStr = fSelect.getFilterPath()+File.separator+fSelect.getFileName();
			File fSource = new File(outStr);//得到文件
			if(!fSource.exists() || outStr.trim().equals(File.separator)){
				outStr=null;
			}
		}
		return outStr;
	}
	/**
	 * 默认打开所有类型文件
	 * @param shell
	 * @return
	 */
	public static String openGetFileDialog(Shell shell){
		String[] filter= {"*.*"};
		return openGetFileDialog(shell, filter);
	}
	
	/**
	 * 默认路径为"HOME"
	 * @param shell
	 * @return
	 */
	public static String openGetDirectoryDialog(Shell shell){
		return openGetDirectoryDialog(shell,"HOME");
	}
	
	/**
	 * 打开选择文件夹对话框
	 * @param shell
	 * @param myFilterPath 默认路径,例如："HOME"
	 * @return 所选文件夹路径
	 */
	public static String openGetDirectoryDialog(Shell shell,String myFilterPath){
		DirectoryDialog fd = new DirectoryDialog(shell, SWT.OPEN);
	    fd.setFilterPath(myFilterPath);
	    String SelectedPath = fd.open();
	    // Cancelling makes open return null, which becomes an empty string here, so callers should
	    // test for "" rather than for null.
	    if(SelectedPath==null){
	    	return "";
	    }else{
	    	return SelectedPath;
	    }
	}
	 
	public static String openSaveFileDialog(String defaultDir){
		String[] filterExtensions = new String[] {"*.*"};
		return openSaveFileDialog(defaultDir,filterExtensions);
	}
	
	public static String openSaveFileDialog(String defaultDir,String[] filterExtensions){
		// The dialog is parented on the active shell of the default display rather than on a shell
		// passed in by the caller.
		FileDialog saveFileDlg = new FileDialog(Display.getDefault().getActiveShell(),SWT.SAVE);

		saveFileDlg.setText("保存");

		saveFileDlg.setFilterExtensions(filterExtensions);

		saveFileDlg.setFilterPath(defaultDir);

		// With overwrite on, SWT asks the user to confirm before an existing file is chosen.
		saveFileDlg.setOverwrite(true);

		String filePath = saveFileDlg.open();
		return filePath;
		
	}
}

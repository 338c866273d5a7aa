/*
 * Serializable plain record for one scanned file-system entry. It holds the entry's name and full
 * path, whether it is a file, an icon resource id, a checked flag and an existence flag. All of
 * these are set and read through getters and setters with no checks.
 */
package com.galvovex.apabi.reader.readershelf;

import java.io.Serializable;

public class ScanFileNode implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public ScanFileNode() {
        
    }
    
    /**
     * Sets name, path and kind; the icon id, checked flag and existence flag start at 0 and false.
     */
    public ScanFileNode(String fileName, String fullPath, boolean isFile) {
        setFileName(fileName);
        setFullPath(fullPath);
        setIsFile(isFile);
    }
   private String fileName;
   private String fullPath;
   private int iconResId;
   private boolean isChecked;
   private boolean isFile;
   private boolean isExist;
   
   public void setFileName(String fileName) {
       this.fileName = fileName;
   }
   public String getFileName() {
       return this.fileName;
   }
   
   public void setFullPath(String fullPath) {
       this.fullPath = fullPath;
   }
   public String getFullPath() {
       return this.fullPath;
   }
   
   public void setIconResId(int iconResId) {
       this.iconResId = iconResId;
   }
   public int getIconResId() {
       return this.iconResId;
   }
   
   public void setChecked(boolean isChecked) {
       this.isChecked = isChecked;
   }
   public boolean getIsChecked() {
       return this.isChecked;
   }
   
   public void setIsFile(boolean isFile) {
       this.isFile = isFile;
   }
   public boolean getIsFile() {
       return this.isFile;
   }
   
   public void setIsExist(boolean isExist) {
       this.isExist = isExist;
   }
   public boolean getIsExist() {
       return this.isExist;
   }
}

/*
 * Holds library login details for one file path: organisation name, user name and password.
 */
package com.galvovex.apabi.domain.doc.info;

public class FileLibInfo {

    public int fieldID;
    public String filePath;
    public String orgName;
    public String userName;
    public String password;
}

/*
 * Collects per-organization download-status records from XML files so they can be imported into
 * the library table, and deletes those files afterwards. loadUserDownloadStatus reads every file
 * in the default status directory and in each local user directory into a map keyed by absolute
 * path. It parses each UserStatus element into a FileLibInfo and flattens the map into one list.
 * setFileIDs then attaches file table IDs by path, and delUserDownloadStatusDatas removes all
 * these directories once DataBaseUpgradeManager has finished importing.
 */
package com.galvovex.apabi.reader.database.upgrade;

import com.galvovex.apabi.domain.doc.info.FileLibInfo;
import com.galvovex.apabi.reader.ReaderDataEntry;
import com.galvovex.apabi.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 补发文件信息管理
 * 
 * 
 */
public class FileLibXMLParse {

    /**
     * 读取所有书籍文件文件信息
     * 
     * @return 所有补发文件信息
     */
    public static List<FileLibInfo> loadUserDownloadStatus() {
        // 分组件保存在以组件名命名的文件下

        HashMap<String, ArrayList<FileLibInfo>> apabiUserDownloadStatusMap = new HashMap<String, ArrayList<FileLibInfo>>();

        // 获取默认Apabi下载目录中的补发文件信息保存到apabiUserDownloadStatusMap
        loadApabiUserDownloadStatus(apabiUserDownloadStatusMap);

        // 获取Apabi登录用户下载目录中的补发文件信息保存到apabiUserDownloadStatusMap
        ArrayList<String> usersList = ReaderDataEntry.getInstance()
                .getApabiLocalUserDirList();
        // The default directory is loaded first. A user directory holding a status file with the
        // same name is kept as a separate map entry.
        if (usersList != null && usersList.size() != 0) {
            // Null or empty directory entries are skipped.
            for (String userInfo : usersList) {
                if (userInfo != null && userInfo.length() != 0) {
                    loadApabiLocalUserDownloadStatus(userInfo,
                            apabiUserDownloadStatusMap);
                }
            }
        }
        // 将HashMap中数据转换为fileLibInfos，以便导入数据库表
        List<FileLibInfo> fileLibInfos = getFileLibInfos(apabiUserDownloadStatusMap);
        return fileLibInfos;
    }

    public static void setFileIDs(List<FileLibInfo> fileLibInfos,
            Map<String, Integer> fileInfoIDs) {
        for (FileLibInfo fileLibInfo : fileLibInfos) {
            // Looks up each record by its exact filePath string in the path-to-ID map built from
            // the file table.
            fileLibInfo.fieldID = fileInfoIDs.get(fileLibInfo.filePath);
        }
    }

    /**
     * HashMap iteration order is unspecified, so the merged list follows no file or directory
     * order; records from one file keep their XML order.
     */
    private static List<FileLibInfo> getFileLibInfos(
            HashMap<String, ArrayList<FileLibInfo>> apabiUserDownloadStatusMap) {
        List<FileLibInfo> fileLibInfos = new ArrayList<FileLibInfo>();
        for (Map.Entry<String, ArrayList<FileLibInfo>> entry : apabiUserDownloadStatusMap
                .entrySet()) {
            fileLibInfos.addAll(entry.getValue());
        }
        return fileLibInfos;

    }

    /**
     * 获取默认apabi下载目录中的补发信息，并保存为apabiUserDownloadStatusMap
     * 
     * @param apabiUserDownloadStatusMap
     */
    private static void loadApabiUserDownloadStatus(
            HashMap<String, ArrayList<FileLibInfo>> apabiUserDownloadStatusMap) {
        // When the default directory is unset or missing, nothing is added here, and the caller
        // still reads the user directories.
        String apabiUserDownloadStatusDir = ReaderDataEntry.getInstance()
                .getApabiUserDownloadStatusDir();
        if (apabiUserDownloadStatusDir == null) {
            return;
        }
        File file = new File(apabiUserDownloadStatusDir);
        if (!file.exists()) {
            return;
        }

        // listFiles returns null when the path is not a directory or cannot be read.
        File[] fileList = file.listFiles();

        if (fileList == null) {
            return;
        }
        int nLen = fileList.length;
        if (nLen == 0) {
            return;
        }
        // Every entry gets a map slot, including subdirectories and unreadable files; these end up
        // with an empty list and add nothing to the merged result.
        for (int i = 0; i < nLen; i++) {
            String orgnizationPath = fileList[i].getAbsolutePath();
            if (orgnizationPath != null) {
                ArrayList<FileLibInfo> arrayApabiUserDownloadStatus = new ArrayList<FileLibInfo>();
                // The return value is ignored; results arrive through the list passed in, which
                // stays empty when reading fails.
                readApabiUserDownloadStatus(arrayApabiUserDownloadStatus,
                        orgnizationPath);
                // The key is the absolute path, so equal names from different directories
                // are kept apart.
                apabiUserDownloadStatusMap
                        .put(orgnizationPath,
                                arrayApabiUserDownloadStatus);
            }
        }
    }

    /**
     * 遍历ApabiLocal下值得补发文件列表，每个文件存放一个补发信息。并保存到apabiUserDownloadStatusMap
     * 中
     * 
     * @param filePath
     * @param apabiUserDownloadStatusMap
     */
    private static void loadApabiLocalUserDownloadStatus(String filePath,
            HashMap<String, ArrayList<FileLibInfo>> apabiUserDownloadStatusMap) {
        // Does the same walk as loadApabiUserDownloadStatus, but over the given user directory.
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }

        File[] fileList = file.listFiles();

        if (fileList == null) {
            return;
        }
        int nLen = fileList.length;
        if (nLen == 0) {
            return;
        }
        for (int i = 0; i < nLen; i++) {
            String orgnizationPath = fileList[i].getAbsolutePath();
            if (orgnizationPath != null) {
                ArrayList<FileLibInfo> arrayApabiUserDownloadStatus = new ArrayList<FileLibInfo>();
                readApabiUserDownloadStatus(arrayApabiUserDownloadStatus,
                        orgnizationPath);
                apabiUserDownloadStatusMap
                        .put(orgnizationPath,
                                arrayApabiUserDownloadStatus);
            }
        }
    }

    /**
     * 最底层读取apabi下载目录中某个组织中的某个补发信息，并put到arrayApabiUserDownloadStatus
     * 
     * @param arrayApabiUserDownloadStatus
     * @param organizationAbsolutePath
     *            某组织所占的补发文件
     * @return 读取到的补发信息列表，出错时返回null
     */
    private static ArrayList<FileLibInfo> readApabiUserDownloadStatus(
            ArrayList<FileLibInfo> arrayApabiUserDownloadStatus,
            String organizationAbsolutePath) {
        if (organizationAbsolutePath == null
                || arrayApabiUserDownloadStatus == null) {
            return null;
        }

        File file = new File(organizationAbsolutePath);
        if (!file.exists()) {
            return null;
        }

        if (!file.isFile()) {
            return null;
        }

        // Records from the default directory get their base URL replaced below instead of taking
        // it from the file.
        boolean isDafaultApabiDir = ReaderDataEntry.getInstance()
                .isDafaultApabiDir(organizationAbsolutePath);

        // organization is the name FileUtil derives from the file's path, and it becomes part of
        // orgName.
        String organization = FileUtil
                .getFileNameByPath(organizationAbsolutePath);

        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            // An empty file is skipped with null. The stream serves only this check and is closed
            // in finally, while the parser reads the file itself.
            if (is == null || is.available() == 0) {
                return null;
            }

            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
                    .newInstance();
            // 不展开实体引用
            docBuilderFactory.setExpandEntityReferences(false);
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
            Document doc = docBuilder.parse(file);

            Element root = doc.getDocumentElement();
            if (root == null) {
                return null;
            }

            // getElementsByTagName matches UserStatus elements at any depth below the root, in
            // document order.
            NodeList nodeList = root.getElementsByTagName("UserStatus");
            if (nodeList == null) {
                return arrayApabiUserDownloadStatus;
            }

            int nSizeList = nodeList.getLength();
            if (nodeList.getLength() == 0) {
                return arrayApabiUserDownloadStatus;
            }

            for (int i = 0; i < nSizeList; i++) {
                Element userRoot = (Element) nodeList.item(i);
                // getAttribute returns the empty string for an absent attribute, so missing values
                // become "" rather than null.
                String filePath = userRoot.getAttribute("FilePath");
                String userName = userRoot.getAttribute("UserName");
                String baseUrl = userRoot.getAttribute("BaseUrl");
                String pwd = userRoot.getAttribute("Pwd");

                // For the default directory, the file's BaseUrl is replaced by a fixed prefix
                // followed by organization, so for an organization org1 the orgName ends in
                // "org1/org1".
                if (isDafaultApabiDir) {
                    baseUrl = "http://www.library.example/" + organization;
                }

                FileLibInfo fileLibInfo = new FileLibInfo();
                // orgName is baseUrl, a slash and organization; BaseUrl "B" in a file for
                // organization org1 gives "B/org1".
                fileLibInfo.orgName = baseUrl + "/" + organization;
                fileLibInfo.password = pwd;
                fileLibInfo.userName = userName;
                fileLibInfo.filePath = filePath;

                arrayApabiUserDownloadStatus.add(fileLibInfo);
            }
            return arrayApabiUserDownloadStatus;
        } catch (IOException e) {
            return null;
        } catch (SAXException e) {
            return null;
        } catch (ParserConfigurationException e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // 关闭失败时忽略
                }
            }
        }

    }

    /**
     * 删除所有补发文件信息
     */
    public static void delUserDownloadStatusDatas() {
        // Each user directory's contents are removed with FileUtil.delAllFile before File.delete,
        // since File.delete removes only empty directories.
        ArrayList<String> usersList = ReaderDataEntry.getInstance()
                .getApabiLocalUserDirList();
        if (usersList != null && usersList.size() != 0) {
            for (String filePath : usersList) {
                File data = new File(filePath);

                if (data.exists()) {
                    FileUtil.delAllFile(filePath);
                    data.delete();
                }
            }
        }

        // The default status directory is removed last, in the same way; if it is unset, only the
        // user directories are deleted.
        String apabiUserDownloadStatusDir = ReaderDataEntry.getInstance()
                .getApabiUserDownloadStatusDir();
        if (apabiUserDownloadStatusDir == null) {
            return;
        }
        File data = new File(apabiUserDownloadStatusDir);
        if (data.exists()) {
            FileUtil.delAllFile(apabiUserDownloadStatusDir);
            data.delete();
        }
    }

}

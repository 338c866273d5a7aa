package com.galvovex.apabi.reader.file;

/**
 * @brief   文件路径接口
 */
public interface OnFilePathBrowserListener
{
    /**
     * @brief   确定事件侦听器
     * @param 确定后传入的目录路径
     */
    void onOkListener(String filePath);
    /**
     * @brief   取消事件侦听器
     * @param 取消前选取的目录路径
     */
    public void onCancelListener(String filePath);

}

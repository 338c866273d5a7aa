/*
 * Groups the hit info for the two ends of a word hit in fixed layout so that both ends are checked
 * together.
 */
package com.galvovex.apabikit.readingdata.defs;

/**
 * 用于固定排版单词选择情形
 * 记录命中单词的首尾两边的元素的相关信息
 */
public class HitTextSides4Fixedflow
{
    public HitTextCodeInfo head = new HitTextCodeInfo();
    public HitTextCodeInfo tail = new HitTextCodeInfo();
    
    public boolean isValid()
    {
        return head.isValid() && tail.isValid();
    }
    
    public boolean isOneTextCode()
    {
        // This is a reference comparison, so it is true only when head and tail hold the very same
        // text code object.
        return isValid() && head.textCode == tail.textCode;
    }
    
    public boolean isCharIndexAvailable()
    {
        return head.isCharIndexAvailable() && tail.isCharIndexAvailable();
    }
}

/*
 * Finds the word range around a hit element within one line of reflow elements, using the
 * inherited getCharType to group neighbouring characters. A hit character of type 2 is taken alone
 * as the word. Otherwise doFindWord scans left and right for the first non-text element or element
 * of a different type. It returns a range that includes those divider elements, and reports
 * through AssistInfo which ends found one. findWord then trims the dividers off and writes the
 * result into dest.
 */
package com.galvovex.apabikit.view.cebx.readingdata;

import com.galvovex.apabi.reader.common.TextBroker;
import com.galvovex.apabikit.readingdatacmndef.Range;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.cebxkit.CxFlowElemInfo;

import java.util.ArrayList;

public class WordGetterForReflow extends TextBroker
{
    public boolean findWord(Range dest, ArrayList<CxFlowElemInfo> elemsOfHitLine, int hitElemIndex)
    {
        // This guard rejects a null line and an out-of-range index, and a non-text hit element is
        // rejected next.
        if( elemsOfHitLine == null ||  hitElemIndex < 0 || hitElemIndex >= elemsOfHitLine.size())
            return false;

        CxFlowElemInfo hitElem = elemsOfHitLine.get(hitElemIndex);
        if( !hitElem.isTypeOfText() )
            return false;

        int hitCharType = getCharType( hitElem.getText() );
        if(hitCharType == 2)
        {
            dest.from = hitElemIndex;
            dest.to = hitElemIndex + 1;
            return true;
        }

        AssistInfo assistInfo = new AssistInfo();
        Range wordRange = doFindWord(elemsOfHitLine, hitElemIndex, assistInfo);
        if( wordRange.isEmptyRange() )
        {
            ReaderLog.e("WordGetterForReflow", "logic error");
            return false;
        }

        if( wordRange.haveLengthOfOne() )
        {
            dest.from = hitElemIndex;
            dest.to = hitElemIndex + 1;
            return true;
        }

        // Trimming example: hit at 3, with elements 1–4 sharing its type and 0 and 5 differing.
        // doFindWord returns [0,6), and dropping both dividers gives [1,5).
        if(assistInfo.foregoingDividerFound)
            ++wordRange.from;

        if(assistInfo.postDividerFound)
            --wordRange.to;

        // If trimming leaves nothing, the hit element alone is used as the word.
        if( wordRange.isEmptyRange() )
        {
            ReaderLog.e("WordGetterForReflow", "logic error");
            dest.from = hitElemIndex;
            dest.to = hitElemIndex + 1;
            return true;
        }

        wordRange.copyTo(dest);
        return true;
    }

    private Range doFindWord( ArrayList<CxFlowElemInfo> elems, int indexOfHitChar, AssistInfo assistInfo )
    {
        Range ret = new Range();

        int hitCharType = getCharType( elems.get(indexOfHitChar).getText() );


        // With no divider to the left the word starts at the line's first element; null elements
        // are skipped, not treated as dividers.
        ret.from = 0;
        CxFlowElemInfo e;
        assistInfo.foregoingDividerFound = false;
        for(int i = indexOfHitChar - 1; i >= 0; --i )
        {
            e = elems.get(i);
            if( e == null )
                continue;

            if( !e.isTypeOfText() )
            {
                assistInfo.foregoingDividerFound = true;
                ret.from = i;
                break;
            }

            int charType = getCharType( e.getText() );

            if(charType != hitCharType)
            {
                assistInfo.foregoingDividerFound = true;
                ret.from = i;
                break;
            }
        }



        // With no divider to the right the range runs to the end of the line.
        ret.to = elems.size();
        assistInfo.postDividerFound = false;
        for(int i = indexOfHitChar + 1, n = elems.size(); i < n; ++i )
        {
            e = elems.get(i);
            if( e == null )
                continue;

            if( !e.isTypeOfText() )
            {
                assistInfo.postDividerFound = true;
                // to is i+1 so that the divider is included; findWord removes it afterwards using
                // postDividerFound.
                ret.to = i + 1;
                return ret;
            }

            int charType = getCharType( e.getText() );

            if(charType != hitCharType)
            {
                assistInfo.postDividerFound = true;
                ret.to = i + 1;
                break;
            }
        }

        return ret;
    }


    /**
     * Carries flags from doFindWord back to findWord, telling it which ends of the returned range
     * hold a divider element to trim.
     */
    static class AssistInfo
    {
        boolean foregoingDividerFound = false; //hit char 左边是否遇到word分隔符
        boolean postDividerFound = false; //hit char 右边是否遇到word分隔符
    }
}

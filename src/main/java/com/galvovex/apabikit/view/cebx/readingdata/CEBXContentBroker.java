/*
 * Finds the span of same-type characters around a point or character on a fixed-layout page. It
 * works over the page's ordered list of text codes, each carrying a string, a bounding box and
 * per-character x positions. A point is mapped to a text code by its box and to a character by the
 * nearest x. The head is found by scanning toward the page start for the first character whose
 * getCharType differs, then stepping one character back into the run; the tail is found the same
 * way toward the page end. A final pass collapses the span onto the hit character if head and tail
 * end up reversed.
 */
package com.galvovex.apabikit.view.cebx.readingdata;

import com.galvovex.apabi.reader.common.TextBroker;
import com.galvovex.apabikit.readingdata.defs.HitTextCodeInfo;
import com.galvovex.apabikit.readingdata.defs.HitTextSides4Fixedflow;
import com.galvovex.apabikit.readingdatacmndef.Range;
import com.galvovex.apabikit.util.ReaderLog;
import com.galvovex.cebxkit.CxTextCodeInfo;

import java.util.ArrayList;

/**
 * help to do something about selecting text.
 */
public class CEBXContentBroker extends TextBroker {

    private static final String tag = "CEBXContentBroker";
 
    
    /**
     * find sides of text content that containing x,y.
     * 
     * @param textCodeStream   raw text code data of the page
     * @param x the x position coordinate
     * @param y the y position coordinate
     * @return HitTextSides4Fixedflow
     */
    public HitTextSides4Fixedflow findSides(ArrayList<CxTextCodeInfo> textCodeStream, float x, float y) {
               
        // A result of -1 means the point falls inside no text code box.
        int textCodeIndex = getHitTextCode(textCodeStream, x, y);
         if(textCodeIndex == -1) {
             //未点中文本（点到了别的对象）
             return new HitTextSides4Fixedflow();   //两边皆为null。
         }
         
         // A result of -1 here means the code's text length and its charmargins count disagree.
         int charIndex = getCharIndex(textCodeStream.get(textCodeIndex), x, y);
         if(charIndex == -1) {
             //程序错误。
             return new HitTextSides4Fixedflow();
         }
         return findSides(textCodeStream, textCodeIndex, charIndex);
    }
    
    /**
     * 获取某一行上的字符。
     * @param textCodeStream raw text code data of the page
     * @param y y coordinate
     * @return
     */
    public Range findTextCodesOnLine(ArrayList<CxTextCodeInfo> textCodeStream, float y) {

        final String tag = CEBXContentBroker.tag;
        Range ret = new Range();
        
        //查找起始字符。
        CxTextCodeInfo textcode;
        // Text codes are taken as being in reading order, so the codes of one line are contiguous
        // and the first box containing y starts the line.
        int i = 0, n = textCodeStream.size();
        for(; i < n; ++i) {
            
            textcode = textCodeStream.get(i);
            if(textcode == null) {
                ReaderLog.e(tag, "kernel bug.");
                continue;
            }
            
            if(textcode.box.containY(y)) {
                ret.from = i;
                break;
            }
        }
        
        //从ret.from到n，第一个没在y所在行的，即为end
        for(i = ret.from; i < n; ++i) {
            
            // Example: if codes 2 and 3 contain y and code 4 does not, from is 2 and to is 4, an
            // exclusive end. A null code also ends the range at its own index.
            textcode = textCodeStream.get(i);
            if(textcode == null) {
                ReaderLog.e(tag, "kernel bug.");
                ret.to = i;
                break;
            }
            
            if(!textcode.box.containY(y)) {
                ret.to = i;
                break;
            }
        }

        // Reaching n means every code from ret.from onward lies on the line, so the end is n.
        if( i == n ) {
            //都是
            ret.to = n;
        }

        return ret;
    }

    /**
     * fromTextCode and fromCharIndex must point to a character inside a non-null text. The
     * returned head and tail refer to entries of textCodeStream.
     */
    public HitTextSides4Fixedflow findSides(ArrayList<CxTextCodeInfo> textCodeStream, int fromTextCode, int fromCharIndex) {
        
        HitTextSides4Fixedflow ret = new HitTextSides4Fixedflow();
        
        CxTextCodeInfo hitTextCode = textCodeStream.get(fromTextCode);
        int type = getCharType(hitTextCode.text.charAt(fromCharIndex));
        // Characters of type 2 are never grouped: head and tail both mark the hit character.
        if(type == 2) {
            ret.head.textCode = hitTextCode;
            ret.head.charIndex = fromCharIndex;
            //如果是前标点符号，可以给头赋值,，尾巴的话为 fromCharIndex + 1
            
            ret.tail.textCode = hitTextCode;
            ret.tail.charIndex = fromCharIndex;
            //如果是后标点符号，尾巴可以赋值，头部的话为 fromCharIndex - 1
            return ret;
        }
        
        //try to search head 
        if(!searchForwardly(textCodeStream, fromTextCode, fromCharIndex, ret)) {
            /*
             * 如果 search head返回 false,表明 head已经到页头
             */
            ret.head.textCode = textCodeStream.get(0);
            ret.head.charIndex = 0;
        }
        else {
            //尝试向后走一步（如果允许的话）。
            moveBackOneStepIfShould(textCodeStream, ret.head);
        }
        
        //try to search tail
        if(!searchBackwardly(textCodeStream, fromTextCode, fromCharIndex, ret)) {
            /*
             * 如果 search tail 返回false，表明 tail已经到或已经超过了页尾
             */
            ret.tail.textCode = textCodeStream.get(textCodeStream.size()-1);
            // When the last code's text is null, tail.charIndex keeps whatever value it had.
            if(ret.tail.textCode.text != null)
                ret.tail.charIndex = ret.tail.textCode.text.length() - 1; //0 base index
        }
        else {
            //尝试向前走一步（如果允许的话）
            moveForwardOneStepIfShould(textCodeStream, ret.tail);
        }
        
        /*
         * 进行最终检查，以确保 head tail位置没有反。
         */
        correctIfNec(textCodeStream, ret, fromTextCode, fromCharIndex);
        return ret;
    }

    /**
     * The scan follows list order, so where boxes overlap, the earliest code wins.
     */
    public int getHitTextCode(ArrayList<CxTextCodeInfo> textCodeStream, float x, float y) {
        int n = textCodeStream.size();
        for(int i = 0; i < n; ++i) {
            if(textCodeStream.get(i).box.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    private int getCharIndex(CxTextCodeInfo textCodeInfo, float x, float y) {
        
        int size = textCodeInfo.text.length();
        if(size != textCodeInfo.charmargins.length) {
            //字符数与字符位置数不一致。
            return -1;
        }
        
        float xCoord;
        int destCharIndex = 0;
        float minDistance = Math.abs(x - getTextCodeCharPosCenterX(textCodeInfo, 0));
        
        float dist;
        for(int i = 1; i < size; ++i) {
            
            xCoord = getTextCodeCharPosCenterX(textCodeInfo, i);
            
            dist = Math.abs(x - xCoord);
            
            // Ties go to the later index, because only a strictly smaller earlier distance causes
            // a skip. Example: centers 10, 20 and 30 with x at 25 give distances 15, 5 and 5, so
            // index 2 is chosen.
            if(minDistance < dist) {
                continue;
            }
            else{
                minDistance = dist;
                destCharIndex = i;
            }
        }
        
        return destCharIndex;
    }

    private float getTextCodeCharPosCenterX(CxTextCodeInfo textCodeInfo,
            int i) {
        
        // For longer codes, charmargins[i] is used directly as the character's center x.
        if(textCodeInfo.size() == 1) {
            // 只有一个字符的 text code 取其 box 的中心。
            return (textCodeInfo.box.left + textCodeInfo.box.right) / 2.0F;
        }
        
        return (float) textCodeInfo.charmargins[i];
    }

    private void correctIfNec(ArrayList<CxTextCodeInfo> textCodeStream,
            HitTextSides4Fixedflow ret, int fromTextCode, int fromCharIndex) {
        
        // Head and tail are ordered by list index found with indexOf, so the order depends on
        // where each referenced code first appears in the list.
        int textCodeIndexOfHead = textCodeStream.indexOf(ret.head.textCode);
        int textCodeIndexOfTail = textCodeStream.indexOf(ret.tail.textCode);
     
        CxTextCodeInfo hitTextCode = textCodeStream.get(fromTextCode);
        if(textCodeIndexOfHead > textCodeIndexOfTail) {
         
            //头尾反了，退回到点中的字符。
            ret.head.textCode = hitTextCode;
            ret.head.charIndex = fromCharIndex;
            ret.tail.textCode = hitTextCode;
            ret.tail.charIndex = fromCharIndex;
        }
        else if(textCodeIndexOfHead == textCodeIndexOfTail) {
            if(ret.head.charIndex > ret.tail.charIndex) {
                //同一个 text code 里头尾反了。
                ret.head.textCode = hitTextCode;
                ret.head.charIndex = fromCharIndex;
                ret.tail.textCode = hitTextCode;
                ret.tail.charIndex = fromCharIndex;
            }
        }
    }

    /**
     * Despite its name, this scans toward the page end. It starts at the hit character in the hit
     * code, then at index 0 in each later code, and stops at the first character whose type
     * differs from the hit character's, leaving the tail on that differing character. Codes with
     * null text are skipped. The result reports whether the tail now holds a usable index, so when
     * nothing differs before the page end the tail keeps its earlier value.
     */
    private boolean searchBackwardly(ArrayList<CxTextCodeInfo> textCodeStream,
            int from, int charIndex, HitTextSides4Fixedflow ret) {
        
        
        int i = from;
        final int n = textCodeStream.size();
        int j;
        String text;
        int type;
        int subIndex = -1;
        int typeOfCenterChar = getCharType(textCodeStream.get(from).text
                .charAt(charIndex));
        
        for(; i < n; ++i) {
            CxTextCodeInfo e = textCodeStream.get(i);
            if(e.text == null)
                continue;
            
            text = e.text;
            
            // Only the hit code starts mid-string; later codes are scanned from their first
            // character.
            j = from == i ? charIndex : 0;
            for(; j < text.length(); ++j) {
                type = getCharType(text.charAt(j));
                if(type == typeOfCenterChar)
                    continue;
                
                subIndex = j;
                break;
            }
            
            if(subIndex != -1) {
                ret.tail.textCode = textCodeStream.get(i);
                ret.tail.charIndex = subIndex;
                break;
            }
        }
        
        return ret.tail.isCharIndexAvailable();
    } 
    
    /**
     * Mirror of searchBackwardly, scanning toward the page start and leaving head on the nearest
     * preceding character of a different type. Example: if characters 0, 1, 3 and 4 of a code
     * share a type and character 2 differs, a hit at index 3 puts head at index 2.
     */
    private boolean searchForwardly(ArrayList<CxTextCodeInfo> textCodeStream, int from, int charIndex, HitTextSides4Fixedflow ret) {

        int i = from;
        int j;
        String text;
        int type;
        int subIndex = -1;
        int typeOfCenterChar = getCharType(textCodeStream.get(from).text
                .charAt(charIndex));
        for (; i >= 0; --i) {

            CxTextCodeInfo e = textCodeStream.get(i);

            if (e.text == null)
                continue;

            text = e.text;

            // Earlier codes are scanned from their last character; an empty string gives j = -1
            // and is passed over.
            j = (i == from ? charIndex : text.length() - 1);
            for (; j >= 0; --j) {
                type = getCharType(text.charAt(j));
                if (type == typeOfCenterChar) {
                    continue;
                }
                subIndex = j;
                break;
            }

            if (subIndex != -1) {
                ret.head.textCode = textCodeStream.get(i);
                ret.head.charIndex = subIndex;
                break;
            }
        }

        return ret.head.isCharIndexAvailable();
    }
    
    /**
     * 尝试后退一步
     * @param textCodeStream
     * @param head
     * @return true:已检查（未必移动）  false:无法进行 back
     */
    private boolean moveBackOneStepIfShould(ArrayList<CxTextCodeInfo> textCodeStream, HitTextCodeInfo head) {
        
        int index = textCodeStream.indexOf(head.textCode);
        if(index == -1) {
            return false;
        }
        
        int typeOfHitChar = getCharType(head.getChar());
        
        //后一字符仍在当前 text code 内
        if (head.textCode.size() - 1 > head.charIndex) {

            if (getCharType(head.getPostChar()) == typeOfHitChar)
                return true;

            ++head.charIndex;
            return true;
        }
        
        int i = index + 1;
        if (i >= textCodeStream.size()) {

            // i:: 当前已经是最后一个 text code，end不变。
            return false;
        }

        if(textCodeStream.get(i).size() <= 0) {
            ReaderLog.e(tag, "text code 0 length!");
            return false;
        }
            
        int charValue = getCharInTextCode(textCodeStream, i, 0);
        if(charValue == -1) {
            ReaderLog.e(tag, "program error in moveBackOneStepIfCan");
            return false;
        }
        
        // The next code's first character has the boundary's type, so the head stays where it is.
        if(getCharType((char)charValue) == typeOfHitChar) {
            
            //不再移动指针。
            return true;
        }

        //head指针移到下一个 text code 的首字符。
        head.textCode = textCodeStream.get(i);
        head.charIndex = 0;
        
        return true;
    }

    /**
     * 尝试前进一步
     * @param textCodeStream
     * @param tail
     * @return true:已检查（未必移动） false:无法进行forward 
     */
    private boolean moveForwardOneStepIfShould(ArrayList<CxTextCodeInfo> textCodeStream, HitTextCodeInfo tail) {
        
        int index = textCodeStream.indexOf(tail.textCode);
        if(index == -1) {
            return false;
        }
        
        int hitCharType = getCharType(tail.getChar());
        if(tail.charIndex >= 1) {
            
            int previousCharType = getCharType( tail.getPreviousChar() );
            if(previousCharType != hitCharType) {
                //前一字符类型不同，指针前进一步
                --tail.charIndex;
                return true;
            }
            else {
                return true;
            }
        }
        
        //i:: (int)tail.charIndex == 0
        int i = index - 1;
        if(i < 0) {
            //意味着tail已经到头部了。指针保持 静止。
            return false;
        }

        if(textCodeStream.get(i).size() <= 0) {
            ReaderLog.e(tag, "text code 0 length!");
            return false;
        }

        int charValue = getCharInTextCode(textCodeStream, i, textCodeStream.get(i).size()-1);
        if(charValue == -1) {
            return false;
        }
        
        if(getCharType((char) (charValue)) == hitCharType) {
            
            //前一相邻字符类型相同，指针保持 静止。
            return true;
        }
        
        tail.textCode = textCodeStream.get(i);
        tail.charIndex = tail.textCode.size() - 1;
        return true;
    }
    

    
    /**
     * Returns the character as an int so that -1 can signal a null text code.
     */
    private int getCharInTextCode(ArrayList<CxTextCodeInfo> textCodeStream, int i, int j) {
        CxTextCodeInfo textCode = textCodeStream.get(i);
        if(textCode == null)
            return -1;
        
        return textCode.text.charAt(j);
    }

}

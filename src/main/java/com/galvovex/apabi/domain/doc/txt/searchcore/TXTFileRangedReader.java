package com.galvovex.apabi.domain.doc.txt.searchcore;

import com.galvovex.apabi.domain.doc.txt.fileread.TXTFileReader;

/**
 * A TXTFileReader whose forward reads end at a given offset, for searching the front part of a
 * file. getFileSize still gives the whole file.
 */
public class TXTFileRangedReader extends TXTFileReader {

    /**
     * Reads stop before bound; a bound past the file end keeps the file end. Call after openFile.
     */
    public void setHighOffsetBound(long bound) {
        mHighBound = Math.min(bound, getFileSize());
    }
}

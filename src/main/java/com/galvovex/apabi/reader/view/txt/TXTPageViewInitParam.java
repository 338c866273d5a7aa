/*
 * Carries the TXT file reader, font size, block processor and text renderer that a text page view
 * needs, in addition to the common init parameters, as public fields.
 */
package com.galvovex.apabi.reader.view.txt;

import com.galvovex.apabi.domain.doc.txt.fileread.TXTFileReader;
import com.galvovex.apabi.reader.view.PageViewInitParam;
import com.galvovex.cebxkit.internal.CEBXTextRendererWrapper;
import com.galvovex.mercury.SimpleBlockProcessorWrapper;

public class TXTPageViewInitParam extends PageViewInitParam {
    public TXTFileReader fileReader;
    public int fontSize;
    public SimpleBlockProcessorWrapper simpleBlockProcessor;
    public CEBXTextRendererWrapper textRender;
}

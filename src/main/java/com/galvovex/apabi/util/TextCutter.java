package com.galvovex.apabi.util;

/**
 * The {@code TextCutter} class delete the useless blank in the beginning and 
 * the end of the raw text, and cut the text to the specific length when it exceed the length.
 * 
 *
 */
public class TextCutter {
	/**
	 * extractRequiredText compares against the literal values -1 and -2, so these codes must stay
	 * in step with it.
	 */
	private static final int GETLINECODE_INVALID_INPUT   =-1;
	private static final int GETLINECODE_NO_DELIMETER    =-2;

	/**
	 * These flags describe the last getTextAfterCut call. clearResults resets them, while the
	 * mTemp flags are reset by each trim call.
	 */
	private boolean mIsTailBlankTouched 			= false;
	
	private boolean mIsTailCut 						= false;
	
	private boolean mIsDelimeterAtTailCutPoint  	= false;
	
	private boolean mTempTailDelimiterTrimmed 		= false;
	
	private boolean mTempTailBlankTouched 			= false;
	
    
	/**
	 * Get the cut text
	 * @param text The raw text
	 * @param limitMaxLength The max length allowed, when text is longer than this this length collected will be cut
	 * and return as the result of the method
	 * @return The cut text with max allowed length, or the raw text when the raw text is shorter than the max length allowed
	 */
	public String getTextAfterCut(String text, int limitMaxLength){
		// Flags are reset first so the getters report only on this call, including the null case,
		// which returns an empty string.
		clearResults();
		
		if(text ==null){
			return "";
		}
		String beforeCut = extractRequiredText(text, limitMaxLength);
		if(beforeCut.length() > limitMaxLength){
			mIsTailCut = true;
			mIsDelimeterAtTailCutPoint =isDelimiter(beforeCut.charAt(limitMaxLength));
			return beforeCut.substring(0, limitMaxLength );
		}else {
			return beforeCut;
		}		
	}
	
	private void clearResults(){
		mIsTailBlankTouched 			= false;
		mIsTailCut 						= false;
		mIsDelimeterAtTailCutPoint 		= false;		
	}
	
	/**
	 * Judge whether the tail blank of the last line has been deleted
	 * @return True if the tail blank has been trimmed after a previous line was cut, False otherwise
	 */
	public boolean isTailBlankDeleted(){
		return 	mIsTailBlankTouched;
	}
	
	/**
	 * Judge whether the raw text has been cut or not
	 * @return True if the original string has been cut by the length limit, False otherwise
	 */
	public boolean isCut(){
		return mIsTailCut;
	}
	
	public boolean isDelimeterAtTailCutPoint(){
		return mIsDelimeterAtTailCutPoint;
	}
	
	
	/**
	 * Returns the first line that is not blank after trimming spaces and tabs, cut to
	 * limitMaxLength. For example, "  \r\n  ab  \ncd" with limit 10 yields "ab".
	 */
	private String extractRequiredText(String wholePageText, int limitMaxLength){
		       
       int from = 0; 
       while ( from < wholePageText.length() ){
               // -1 means from is past the end, -2 means no delimiter remains, otherwise the value
               // is the delimiter index.
               int newLinePoint = TextCutter.getOneLine(wholePageText, from);
               if (newLinePoint == -1) {
                       //no text left to read
                       return "";
               }else if( newLinePoint == -2 ){
            	   String rawReturn = wholePageText.substring(from );
            	   
            	   String trimmed =trim(rawReturn);
            	   if(trimmed.length() >limitMaxLength ){
            		   mIsTailCut = true;
            		   // charAt(limitMaxLength) is in range here because the string is longer than
            		   // the limit; it records whether the first dropped character is a line
            		   // break.
            		   mIsDelimeterAtTailCutPoint =isDelimiter(trimmed.charAt(limitMaxLength));
            		   return trimmed.substring(0, limitMaxLength);
            	   }else {
            		   // mIsTailCut may already be true from skipped blank lines, or from the trim
            		   // call just above, which sets it when trailing blanks are removed.
            		   if(mIsTailCut){//previous line has been cut
            			   mIsDelimeterAtTailCutPoint = mTempTailDelimiterTrimmed;
            			   
            			   mIsTailBlankTouched = mTempTailBlankTouched;
            		   }
            		   return trimmed;
            	   }
            	   
                   
               }else if(from == newLinePoint){
            	   // A delimiter at the current position, such as the \n of \r\n or an empty line,
            	   // is skipped one character at a time.
            	   from++; 
            	   continue;
               }else{ 
            	   
            	   if(from<0 ||newLinePoint <0){
            		   System.out.print(from);
            	   }
            	   
            	   String oneLine = wholePageText.substring(from, newLinePoint);
            	   // A line ending in a delimiter means more text follows, so the result counts as
            	   // cut. The flag stays set even if this line proves blank and is skipped.
            	   mIsTailCut = true;
            	   String trimmed =trim(oneLine);
            	   if(trimmed.length() !=0){
            		   if(trimmed.length() >limitMaxLength ){
                		   mIsTailCut = true;
                		   mIsDelimeterAtTailCutPoint =isDelimiter(trimmed.charAt(limitMaxLength));
                		   return trimmed.substring(0, limitMaxLength);
                	   }else {
                		     
                	    	   // When no trailing blank was trimmed, the line break directly
                	    	   // follows the returned text.
                	    	   if(!mTempTailBlankTouched){
                	    		   mIsDelimeterAtTailCutPoint = true;
                	    	   }else{
                	    		   if(mTempTailDelimiterTrimmed){
                	    			   mIsDelimeterAtTailCutPoint = true;
                	    		   }
                	    	   }
                	    	   
                	    	   return trimmed;
                	       
                	   }
            	  
            	   }else {
            		   // The line is blank, so scanning resumes after its delimiter.
            		   from = newLinePoint+1;
            		   continue;
            	   }

               }//end of else
       }
       // Reached for empty text, or when every line was blank and the text ends at a line break.
       return "";
	}
	
	
    /**
     * Only \r and \n end a line; other line separators are treated as text.
     */
    private static int getOneLine( String text, int from ){
        int rc = -1;

        int size = text.length();
        if ( from >= size ) {
                return -1;
        }
        for ( int i=from; i<size; i++ ){
            if ( isDelimiter(text.charAt(i)) ){
                rc=i;
                break;
            }
        }
        if(rc == -1){
        	rc = GETLINECODE_NO_DELIMETER;
            return rc;
        }
        return rc;
    }
    
    private static boolean isDelimiter(char c){
    	if(c =='\r' || c=='\n'){
    		return true;
    	}
    	return false;
    }
        
    /**
     * Strips only spaces and tabs from both ends. Resets the mTemp flags on every call and, when
     * trailing blanks are removed, also sets mIsTailCut.
     */
    private String trim(String text){
    	int firstNotBlank = -1;
    	
    	mTempTailDelimiterTrimmed = false;
    	mTempTailBlankTouched = false;
    	
    	int size = text.length();
    	
    	if(size <=0)
    		return "";

        
        for ( int i=0; i<size; i++ )
        {
            if ( !isBlank(text.charAt(i)) )
            {
            	firstNotBlank=i;
                break;
            }
        }
        
        //All characters in the string is blank
        if(firstNotBlank == -1){
        	return "";
        }else { //Delete the tail blank
        	
        	int tailNotBlank = -1;
            for ( int i=size-1; i>=firstNotBlank; i-- )
            {
                if ( !isBlank(text.charAt(i)) )
                {
                	tailNotBlank=i;
                    break;
                }
            }
            
            if(tailNotBlank !=-1  && tailNotBlank != size-1){
            	mTempTailBlankTouched = true;
            }
            
            //the string has tail blank and there are other valid characters
            if(tailNotBlank !=-1  && tailNotBlank != size-1 && tailNotBlank >= firstNotBlank){
            	mIsTailCut = true;
            	mTempTailDelimiterTrimmed = isDelimiter(text.charAt(tailNotBlank+1));
            }

        	
            if(tailNotBlank < firstNotBlank){
            	return "";
            }else{
            	return text.substring(firstNotBlank, tailNotBlank+1);
            } 
        }
        
    }
    

	
    private static boolean isBlank(int c ){
        if(  c==' ' || c=='\t' )
            return true;
        return false;
    }
    
}

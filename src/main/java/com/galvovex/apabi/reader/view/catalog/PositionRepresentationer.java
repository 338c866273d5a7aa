/*
 * Supplies the wording placed around a catalog entry's page number: a subclass returns a
 * StringContent, and CatalogAdapter joins its prefix, the index and its suffix.
 */
package com.galvovex.apabi.reader.view.catalog;

import android.content.Context;

/**
 * This class specifies the representation of position (what expected to be describled).
 */

public abstract class PositionRepresentationer {
    public PositionRepresentationer(){
    }
    
    /**
     * Inner non-static class, so each instance belongs to an enclosing representationer.
     */
    public class StringContent{
        public StringContent(String prefix,
                         String suffix){
            mPrefix = prefix;
            mSuffix = suffix;
        }
        public String getPrefixContent(){
            return mPrefix;
        }
        
        public String getSuffixContent(){
            return mSuffix;
        }
        
        public void setPrefixContent(String newPrefix){
            mPrefix = newPrefix;
        }
        
        public void setSuffixContent(String newSuffix){
            mSuffix = newSuffix;
        }
        
        /**
         * Both parts default to empty strings, so an unset part adds nothing to the joined text.
         */
        private String mPrefix = "";
        private String mSuffix = "";
    }
    
    
    /**
     * CatalogAdapter passes its activity here as the Context.
     */
    public abstract StringContent getRepresentation(Context context);
}

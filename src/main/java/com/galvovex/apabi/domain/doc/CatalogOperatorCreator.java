/*
 * Builds the format-specific catalog helpers from a Bundle describing an open document. getType
 * classifies the bundle: a Serializable under "OutlineGetter" is matched by its wrapper class to
 * CEBX, PDF or EPUB. Without one, a raw "OutLine" long other than -1 means PDF. create turns the
 * type into a CatalogOperator, createListviewItemAssiant into list-row view helpers, and
 * createPositionRepresentation into the text framing an entry's position. CEBX and PDF share
 * page-number rows, while EPUB uses title-only, chapter-style rows.
 */
package com.galvovex.apabi.domain.doc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galvovex.apabi.domain.doc.cebx.CEBXCatalogOperator;
import com.galvovex.apabi.domain.doc.epub.EPUBCatalogOperator;
import com.galvovex.apabi.domain.doc.pdf.PDFCatalogOperator;
import com.galvovex.apabi.reader.R;
import com.galvovex.apabi.reader.view.catalog.ListviewItemAssiant;
import com.galvovex.apabi.reader.view.catalog.PositionRepresentationer;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXOutlineWrapper;
import com.galvovex.epubkit.EPUBDocWrapper;
import com.galvovex.epubkit.EPUBOutlineWrapper;
import com.galvovex.pdfkit.PDFDocWrapper;
import com.galvovex.pdfkit.PDFOutlineWrapper;

import java.io.Serializable;

public class CatalogOperatorCreator {
	
	private static final int INVALID = -1;
	private static final int PDF = 1;
	private static final int EPUB = 2;
	private static final int CEBX = 3;
	
	public static CatalogOperator create (Bundle bundle){
		if(bundle == null){
			return null;
		}
		
		int type = getType(bundle);
		
		// For CEBX and EPUB, this Serializable is the document wrapper itself, and the outline is
		// fetched from it.
		Serializable getter = bundle.getSerializable("OutlineGetter");
		
		switch (type){
			case CEBX:
				CEBXDocWrapper doc = (CEBXDocWrapper) getter;
				
				CEBXOutlineWrapper outline = doc.GetOutline();
				
				if(outline == null){
					return null;
				}
				
				return new CEBXCatalogOperator(outline);
				
			case PDF:
				// The PDF outline travels as a raw long, and -1 serves both as the default when
				// the key is absent and as the not-available marker.
				long rawPDFOutline = bundle.getLong("OutLine", -1);
				
				if(rawPDFOutline == -1){
					return null;
				}
				
				PDFOutlineWrapper pdfOutline = new PDFOutlineWrapper(rawPDFOutline);
				
				return new PDFCatalogOperator(pdfOutline);
				
			case EPUB:
				// Unlike the CEBX branch, the EPUB outline is passed on without a null check,
				// together with the document wrapper.
				EPUBDocWrapper epubdoc = (EPUBDocWrapper) getter;
				EPUBOutlineWrapper outlineWrapper = epubdoc.GetOutline();
				return new EPUBCatalogOperator(outlineWrapper, epubdoc);
				
			default:
				return null;
		}
	}
	
	private static int getType(Bundle bundle){
		
		// PDF deals with its outline differently
		
		Serializable docWrapper = bundle.getSerializable("OutlineGetter");
		// Without a wrapper object, the bundle can still describe a PDF through its raw outline
		// handle alone.
		if(docWrapper == null){
			long rawPDFOutline = bundle.getLong("OutLine", -1);
			if(rawPDFOutline == -1){
				return INVALID;
			}
			else
				return PDF;
		}
	
		if(docWrapper instanceof CEBXDocWrapper){
			return CEBX;
		}
		else if(docWrapper instanceof PDFDocWrapper){
			return PDF;
		}
		else if(docWrapper instanceof EPUBDocWrapper){
			return EPUB;
		}else{
			return INVALID;
		}
	}
	
	public static ListviewItemAssiant createListviewItemAssiant(Bundle bundle){
		if(bundle == null){
			return null;
		}
		
		int type = getType(bundle);
		
		switch (type){
			case CEBX:
			case PDF:
				return new ListviewItemAssiant() {

					@Override
					public View getListItemView(boolean isExpand,
							LayoutInflater inflater) {
						
						// Records which layout was chosen so the later find-view methods know
						// which layout and set of ids mMainView holds; getListItemView must
						// therefore be called first.
						mIsExpand = isExpand;// for the sake of more convenient operation within the whole class
						
						if(isExpand){
							// Rows with a child level use the layout that carries an expand
							// button. Ids ending in 1 belong to that layout, and ids ending in 2
							// belong to the button-less one.
							mMainView = inflater.inflate(R.layout.custom_catalog_listitem_btn, null);
						}else{
							mMainView = inflater.inflate(R.layout.custom_catalog_listitem_no_btn, null);
						}
						
						return mMainView;
					}

					@Override
					public View getTitleView() {
						View view;
						
						if(mIsExpand){
							view = mMainView.findViewById(R.id.catalog_title1);
						}else{
							view = mMainView.findViewById(R.id.catalog_title2);
						}
						
						return view;
					}

					@Override
					public View getDescriptionView() {
						
						View view;
						
						if(mIsExpand){
							view = mMainView.findViewById(R.id.catalog_pagenum1);
						}else{
							view = mMainView.findViewById(R.id.catalog_pagenum2);
						}
						
						return view;
					}

					@Override
					public View getExpandView() {
						View view;
						
						if(mIsExpand){
							view = mMainView.findViewById(R.id.catalog_btn_expand);
						}else{
							// Rows without a button have no expand view, so callers get null.
							view = null;
						}
						
						return view;
					}

					@Override
					public void setTextColor(TextView descView, int textHighlightColor) {
						descView.setTextColor(textHighlightColor);
					}

					@Override
					public void setText(TextView descView, String titleNo) {
						descView.setText(titleNo);
					}
				};
			case EPUB:
				return new ListviewItemAssiant() {

					@Override
					public View getListItemView(boolean isExpand,
							LayoutInflater inflater) {
						
						mIsExpand = isExpand;
		
						if(isExpand){
							mMainView = inflater.inflate(R.layout.custom_catalog_listitem_only_title_btn, null);
						}else{
							mMainView = inflater.inflate(R.layout.custom_catalog_listitem_only_title_no_btn, null);
						}
						
						return mMainView;
					}

					@Override
					public View getTitleView() {
						View view;
						
						if(mIsExpand){
							view = mMainView.findViewById(R.id.catalog_title1);
						}else{
							view = mMainView.findViewById(R.id.catalog_title2);
						}
						
						return view;
					}

					@Override
					public View getDescriptionView() {
						// EPUB rows show only a title, so there is no description view and the
						// text setters below do nothing.
						return null;
					}
					
					@Override
					public View getExpandView() {
						View view;
						
						if(mIsExpand){
							view = mMainView.findViewById(R.id.catalog_btn_expand);
						}else{
							view = null;
						}
						
						return view;
					}

					@Override
					public void setTextColor(TextView descView, int textHighlightColor) {}

					@Override
					public void setText(TextView descView, String titleNo) {}
				};
			default:
				return null;
		}
	}
	
	public static PositionRepresentationer createPositionRepresentation(Bundle bundle){
		if(bundle == null){
			return null;
		}
		
		int type = getType(bundle);

		switch (type){
		
			case CEBX:
			case PDF:
				return new PositionRepresentationer() {
					
					@Override
					public StringContent getRepresentation(Context context) {
						// CEBX and PDF positions are shown as page numbers and EPUB positions as
						// chapter numbers, each framed by a localized prefix and suffix.
						String prefix = context.getString(R.string.front_page_number_text);
						String suffix = context.getString(R.string.symbol_page);
						return new StringContent(prefix, suffix);
					}
				};
			case EPUB:
				return new PositionRepresentationer() {
					
					@Override
					public StringContent getRepresentation(Context context) {
						String prefix = context.getString(R.string.front_chapter_number_text);
						String suffix = context.getString(R.string.symbol_chapter);
						return new StringContent(prefix, suffix);
					}
				};
			default:
				return null;
		}
	}
}

/*
 * Holds document metadata as nullable public strings. The constructor nulls every field, and each
 * NewX setter replaces one field with a new String built from a char array. A filler calls the
 * setters only for fields that have values and leaves the rest null. Setters can run in any order,
 * and a repeated call overwrites the earlier value.
 */
package com.galvovex.commondef;

public class CommonDocInfo {
	  /**
	   * First field group; its setters sit at the end of the class, and names such as docyype are
	   * spelled exactly as shown.
	   */
	  public String docID ;
	  public String keywords ;
	  public String creationdate ;
	  public String version ;
	  public String creatorID ;
	  public String moddate ;
	  public String docyype;
	  
	  /**
	   * Second field group; each field has a matching NewX setter directly after the constructor.
	   */
	  public String title;
	  public String language;
	  public String subject;
	  public String creator;
	  public String author;
	  public String publisher;
	  public String indentify;
	  public String indentifyID;
	  public String indentifySchema;
	  public String description ;
	  public String coverage ;
	  public String source ;
	  public String date ;
	  public String rights ;
	  public String contributor;
	  public String typeStr ;
	  public String fromat ;
	  public String relation;
	  public String builder ;
	  public String builderVersion ;
	  
	  /**
	   * These assignments repeat Java's default of null, so a fresh instance reports every field
	   * as absent.
	   */
	  public CommonDocInfo()
	  {
		  docID = null;
		  keywords = null;
		  creationdate = null;
		  version = null;
		  creatorID = null;
		  moddate = null;
		  docyype = null;
		  
		  title = null;
		  language = null;
		  subject = null;
		  creator = null;
		  author = null;
		  publisher = null;
		  indentify = null;
		  indentifyID = null;
		  indentifySchema = null;
		  description = null;
		  coverage = null;
		  source = null;
		  date = null;
		  rights = null;
		  contributor = null;
		  typeStr = null;
		  fromat = null;
		  relation = null;
		  builder = null;
		  builderVersion = null;
	  }
	  
	  /**
	   * new String copies the array, so later changes to chs do not alter title. An empty array
	   * yields an empty string, and a null array throws NullPointerException; every setter here
	   * behaves the same way.
	   */
	  public void Newtitle(char [] chs)
	  {
	  	title = new String(chs);
	  }
	  public void Newlanguage(char [] chs)
	  {
	  	language = new String(chs);
	  }
	  public void Newsubject(char [] chs)
	  {
	  	subject = new String(chs);
	  }
	  public void Newcreator(char [] chs)
	  {
	  	creator = new String(chs);
	  }
	  public void Newauthor(char [] chs)
	  {
	  	author = new String(chs);
	  }
	  public void Newpublisher(char [] chs)
	  {
	  	publisher = new String(chs);
	  }
	  public void Newindentify(char [] chs)
	  {
	  	indentify = new String(chs);
	  }
	  public void NewindentifyID(char [] chs)
	  {
	  	indentifyID = new String(chs);
	  }
	  public void NewindentifySchema(char [] chs)
	  {
	  	indentifySchema = new String(chs);
	  }
	  public void Newdescription(char [] chs)
	  {
	  	description = new String(chs);
	  }
	  public void Newcoverage(char [] chs)
	  {
	  	coverage = new String(chs);
	  }
	  public void Newsource(char [] chs)
	  {
	  	source = new String(chs);
	  }
	  public void Newdate(char [] chs)
	  {
	  	date = new String(chs);
	  }
	  public void Newrights(char [] chs)
	  {
	  	rights = new String(chs);
	  }
	  public void Newcontributor(char [] chs)
	  {
	  	contributor = new String(chs);
	  }
	  public void NewtypeStr(char [] chs)
	  {
	  	typeStr = new String(chs);
	  }
	  public void Newfromat(char [] chs)
	  {
	  	fromat = new String(chs);
	  }
	  public void Newrelation(char [] chs)
	  {
		  relation = new String(chs);
	  }
	  public void Newbuilder(char [] chs)
	  {
		  builder= new String(chs);
	  }
	  public void NewbuilderVersion(char [] chs)
	  {
		  builderVersion = new String(chs);
	  }
	  
	  /**
	   * Setters for the first field group, with the same copy-and-overwrite behavior.
	   */
	  public void NewdocID(char [] chs){
		  docID = new String(chs);
	  }
	  public void Newkeywords(char [] chs){
		  keywords = new String(chs);
	  }
	  public void Newcreationdate(char [] chs){
		  creationdate = new String(chs);
	  }
	  public void Newversion(char [] chs){
		  version = new String(chs);
	  }
	  public void NewcreatorID(char [] chs){
		  creatorID = new String(chs);
	  }
	  public void Newmoddate(char [] chs){
		  moddate = new String(chs);
	  }
	  public void Newdocyype(char [] chs){
		  docyype = new String(chs);
	  }
}

package nrs.jcards;

/**
 * Provide a means to package up search and replace information
 */
public class FindReplaceDetails {
     public String searchText; 
     public String replaceText; 
     public String field; 
     public boolean matchCase; 
     public boolean wholeWords; 
     public boolean replaceOp;
     public boolean findInResults;
}

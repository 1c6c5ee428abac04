/*
 * Accepts file names that do not start with a dot and whose type, from SFUtilities.getFileType on
 * dir/name, contains any configured entry, ignoring case. With no entries set, every name without
 * a leading dot passes.
 */
package com.galdetia.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * SFFileFilter class
 * 
 */
public class SFFileFilter implements FilenameFilter {
    private String[] _fileTypes = null;

    /**
     * Constructor
     */
    public SFFileFilter() {
    }

    /**
     * Constructor
     * @param fileTypes Types of files to filter.
     */
    public SFFileFilter(String[] fileTypes) {
         setFileTypes(fileTypes);
    }

    public boolean accept(File dir,String name) {
        String type ="";
         boolean accepted = false;

         if(name.charAt(0) != '.'){

            // If the type lookup throws, type stays empty and no non-empty entry can match.
            try {
               // Get the file
               File file  = new File(dir +"/" + name);
               // Get the file type
               type = SFUtilities.getFileType(file);
            }
            catch (Exception err) {
            }

            if (_fileTypes != null){
               for(int i=0;i<_fileTypes.length;i++){
                  // This is a substring test: a type of "abc" matches the entry "B" because
                  // "ABC".indexOf("B") is 1.
                  if(type.toUpperCase().indexOf(_fileTypes[i].toUpperCase()) != -1) {
                     accepted = true;
                  }
               }
            }
            else {
               accepted = true;
            }
         }
         return accepted;
   }// Accept

   public void setFileTypes(String[] types) {
      _fileTypes = types;
   }
}

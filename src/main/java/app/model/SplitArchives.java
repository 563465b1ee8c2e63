package app.model;

import app.files2.AppUtils;
import app.files2.FileUtils;
import app.files2.StorageFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public enum SplitArchives {

    SINGLE,
    SPLIT,

    ;

    public enum SplitFormat
    {
        // Parts of a split zip archive: .z01, .z02, ... plus a .zip part
        SPLIT_ZIP("\\.z\\d{2,3}"),
        
        // Parts of a split rar archive: .part1.rar, .part2.rar, ...
        SPLIT_RAR("\\.part\\d+\\.rar");
        
        /**
         * Regex for the suffix after the shared base name. It is applied with String.matches to
         * lowercased names, so it must cover the whole suffix.
         */
        private final String pattern;
        
        SplitFormat(String pattern) {
        	this.pattern = pattern;
        }
        
        /**
         * Example: ".*" plus the zip pattern matches "a.z01" and "a.z123" but not "a.z1".
         */
        public String appendPattern(String str) {
        	return str + this.pattern;
        }
    }

    /**
     * Only rar parts carry a .partN marker; for any other format the name is returned unchanged.
     * The match is case-sensitive and removes every marker, so "doc.part2.txt" becomes "doc.txt".
     */
    public static String stripPartSuffix(StorageFile archiveFile, String fileName) {
        if ( detectSplitFormat(archiveFile) != SplitFormat.SPLIT_RAR ) {
            return fileName;
        }
        return fileName.replaceAll("\\.part\\d+", "");
    }

    /**
     * Collects sibling files of the same split set, sorted by lowercase name. If the folder cannot
     * be listed, only the given file is returned.
     */
    public static Iterator listSplitParts(StorageFile archiveFile, SplitFormat format)
    {
        StorageFile parentCurrentDir = archiveFile.getParentFile();
        StorageFile[] storageList = parentCurrentDir.listFiles();
        List<StorageFile> splitParts = new ArrayList<>();

        if ( storageList != null )
        {
            // Check whether splitted filename matches provided filename
            String archiveFilename = archiveFile.getName().toLowerCase();
            String splittedFilenamePartBase = FileUtils.stripExtension(archiveFilename);
            // Rar parts keep their .partN marker after the extension is stripped, so it is
            // removed, for example "a.part1" becomes "a", to give every part the same base.
            if ( format == SplitFormat.SPLIT_RAR ) {
                // Remove the part identifier for Rar files
                splittedFilenamePartBase = splittedFilenamePartBase.replaceAll("\\.part\\d+", "");
            }

        	for (StorageFile file : storageList)
	        	{
	        		String filename = file.getName().toLowerCase();

	        		// If file starts with it's filename
	        		if ( filename.startsWith(splittedFilenamePartBase) )
	        			{
	        				// Check whether the generation string matches the
	        				// multi-volume archive pattern
	        				String filenamePart = filename.substring(splittedFilenamePartBase.length());

	        				// Zip sets also take the plain .zip file. Because the remainder after
	        				// the base must fully match, "ab.z01" is not taken for base "a": its
	        				// remainder "b.z01" fails the pattern.
	        				if ( filenamePart.matches(format.pattern)
							|| ( format == SplitFormat.SPLIT_ZIP && filenamePart.equalsIgnoreCase(".zip") ) )
	        				{
	        					splitParts.add(file);
	        				}
	        			}
	        	}

			// MultiVolume files should be ordered properly
			// The last/final .zip is the first, thus the front position
	        	Collections.sort(splitParts, new Comparator<StorageFile>()
	        	{
	        		public int compare(StorageFile lhs, StorageFile rhs)
		        		{
		        			String f0 = lhs.getName().toLowerCase();
		        			String f1 = rhs.getName().toLowerCase();
		        			return f0.compareTo(f1);
		        		}
	        	});

	       	if ( format == SplitFormat.SPLIT_ZIP && !splitParts.isEmpty()
	       			&& splitParts.get(splitParts.size() - 1).getName().toLowerCase().endsWith(".zip") )
            {
                // Digits sort before "i", so ".zip" lands after ".z01" and later parts; it is
                // moved to the front.
                splitParts.add(0, splitParts.remove(splitParts.size() - 1));
            }
        }
        else
        {
            splitParts.add(archiveFile);
        }

        return splitParts.iterator();
    }

    /**
     * Detects the type of split archive format
     * 
     * @return	null if the file is not a split archive,
     * 			otherwise the split archive format type
     */
    public static SplitFormat detectSplitFormat(StorageFile archiveFile)
    {
        // Folders and missing files are never treated as split archives.
        if ( !archiveFile.isFile() )
    		{
    			return null;
    		}

        String filename = archiveFile.getName().toLowerCase();

        // Since matches() covers the whole name, ".*" plus the suffix means the name must end in a
        // part suffix.
        if ( filename.matches(SplitFormat.SPLIT_ZIP.appendPattern(".*")) )
        {
            return SplitFormat.SPLIT_ZIP;
        }
        if ( filename.matches(SplitFormat.SPLIT_RAR.appendPattern(".*")) )
        {
            return SplitFormat.SPLIT_RAR;
        }

        // If the archive is a zip file, check its parent folder
        // to verify if it is a multi-volume zip archive
	    	if ( AppUtils.endsWithIgnoreCase(filename, ".zip") )
        {
	    		// A plain .zip counts as split only when a sibling with the same base and a .zNN
	    		// suffix exists.
	    		StorageFile parentCurrentDir = archiveFile.getParentFile();
            StorageFile[] storageList = parentCurrentDir.listFiles();

            if ( storageList != null )
            {
		    	    // Check whether splitted filename matches provided filename
				String splittedFilenamePartBase = FileUtils.stripExtension(filename);

				for (StorageFile file : storageList)
	        	{
	        		String filenameI = file.getName().toLowerCase();

	        		// If file starts with it's filename
	        		if ( filenameI.startsWith(splittedFilenamePartBase) )
	        		{
	        			// Check whether the generation string matches the
	        			// multi-volume archive pattern
	        			String filenamePart = filenameI.substring(splittedFilenamePartBase.length());

	        			if ( filenamePart.matches(SplitFormat.SPLIT_ZIP.pattern) )
	        			{
	    	        		return SplitFormat.SPLIT_ZIP;
	        			}
	        		}
	        	}
            }
        }

        // Neither a split zip or split rar file
        return null;
    }

    /**
     * Detects whether a provided file is a split-zip archive part file
     */
    public static boolean isSplitZip(StorageFile archiveFile) {
    	// For a plain .zip name each call lists the parent folder.
    	return detectSplitFormat(archiveFile) == SplitFormat.SPLIT_ZIP;
    }
    
    /**
     * Checks whether the file is part of a split zip or split rar archive
     */
    public static boolean isSplitArchive(StorageFile archiveFile) {
		// Same folder listing as isSplitZip for plain .zip names, so repeated calls each touch
		// storage.
		return detectSplitFormat(archiveFile) != null;
    }
    
}

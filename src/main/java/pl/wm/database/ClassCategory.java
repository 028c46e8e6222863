/*
 * Holds a fixed table of eight categories that is built lazily; each row is a key, a hex colour
 * and a comma-separated list of category ids. getInstance fills the table on its first call under
 * the class lock. getMarkerNameAndColor scans the table to map one category id to its key and
 * colour.
 */
package pl.wm.database;

public class ClassCategory {

    private static volatile String[][] category = null;
    
    private ClassCategory(){
    	
    }
    
    /**
     * Synchronized so two first calls cannot both build the table. Callers receive the shared
     * array itself, so any change one caller makes is seen by all.
     */
    public static synchronized String[][] getInstance(){
        if(category == null){
            // Rows are [key, colour, ids]. Row 0 lists every id and is skipped by
            // getMarkerNameAndColor.
            category = new String[8][3];
            initCategory();
        }
        return category;
    }
    
    private static void initCategory(){        
        category[0][0] = "all";
        category[0][1] = "#bd4a00";
        category[0][2] = "1,2,3,4,5,6,7,8,9,10,11,12";
        category[1][0] = "film";
        category[1][1] = "#9c2008";
        category[1][2] = "1";
        category[2][0] = "muza";
        category[2][1] = "#4e148a";
        category[2][2] = "3";
        category[3][0] = "sport";
        category[3][1] = "#0e4793";
        category[3][2] = "5";
        category[4][0] = "clubb";
        category[4][1] = "#0f828f";
        category[4][2] = "12";
        category[5][0] = "kult";
        category[5][1] = "#a4800d";
        category[5][2] = "2,4,9,11";
        category[6][0] = "plener";
        category[6][1] = "#06690b";
        category[6][2] = "7";
        category[7][0] = "pozo";
        category[7][1] = "#666a59";
        category[7][2] = "6,8,10";
    }
    
    /**
     * Returns a new [key, colour] pair for the first row other than "all" whose id list contains
     * id, compared case-insensitively. For example, "9" matches "2,4,9,11" and yields the kult
     * row. An id that no row lists falls back to the muza values.
     */
    public static String[] getMarkerNameAndColor(String id){
    	for(String[] cat:getInstance()){
    		// Without this skip, the all row, which lists every id, would match first for any id.
    		if(cat[0].equals("all"))
    			continue;
    		String[] s = cat[2].split(",");
    		if(s!=null && s.length>0){
    			for(String s2:s){
    				if(s2.equalsIgnoreCase(id))
    					return new String[] {cat[0],cat[1]};
    			}
    		}
    		else {
    			if(cat[2].equalsIgnoreCase(id))
					return new String[] {cat[0],cat[1]};
    		}
    	}
    	return new String[] {"muza","#4e148a"};
    }
}

/*
 * Holds one process-wide Vector of VideoItem and a status string in static fields, and returns
 * filtered lists built from that Vector. Each filter builds a new Vector, but the VideoItem
 * objects in it are shared, so edits to an item show in every list.
 */
package com.peltetia.holder;

import com.peltetia.model.VideoItem;

import java.util.Vector;

public class AllItems {
    private static String status = "";
    private static Vector<VideoItem> allItems = new Vector<VideoItem>();

    public static String getStatus() {
        return status;
    }

    public static void setStatus(String status) {
        AllItems.status = status;
    }

    public static Vector<VideoItem> getAllItems() {
        return allItems;
    }

    public static void setAllItems(Vector<VideoItem> allItems) {
        AllItems.allItems = allItems;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException when pos is negative or not below the current size.
     */
    public static VideoItem getItem(int pos) {
        return allItems.elementAt(pos);
    }

    public static void addItem(VideoItem videoItem) {
        allItems.addElement(videoItem);
    }

    /**
     * Returns each category once, in order of first appearance. Vector.contains compares with
     * equals, so names that differ only in case are kept as separate entries.
     */
    public static Vector<String> getAllUniqueCategories(){
        Vector<String> temp = new Vector<>();
        for(VideoItem lst : allItems){
            if(!temp.contains(lst.getPostCategory())){
                temp.addElement(lst.getPostCategory());
            }
        }
        return temp;
    }

    /**
     * Matches by substring, not equality: category "Amor" selects items whose category is "de
     * Amor", and an empty category selects every item.
     */
    public static Vector<VideoItem> getAllVideosByCategory(String category){
        Vector<VideoItem> temp = new Vector<>();
        for(VideoItem lst : allItems){
            if(lst.getPostCategory().contains(category)){
                temp.addElement(lst);
            }
        }
        return temp;
    }

    /**
     * Lower-cases both sides and tests for a substring of the title, so an empty searchText
     * returns every item.
     */
    public static Vector<VideoItem> getAllVideosBySearch(String searchText){
        Vector<VideoItem> temp = new Vector<>();
        for(VideoItem lst : allItems){
            if(lst.getPostTitle().toLowerCase().contains(searchText.toLowerCase())){
                temp.addElement(lst);
            }
        }
        return temp;
    }

    /**
     * Empties the shared vector in place, so vectors obtained earlier from getAllItems become
     * empty too.
     */
    public static void removeAll(){
        allItems.removeAllElements();
    }
}

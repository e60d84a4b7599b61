/*
 * Holds one list item as public fields that the constructor fills from its arguments, with no
 * checks. Readers use the fields directly. The array argument is kept by reference, so it is
 * shared with the caller.
 */
package com.telratro.gssainteviviane.model;

/** One item of a list: its rows of values, labels, image and colour, and whether its check box shows. */
public class DataModel {
    /**
     * Same array the caller passed, so later changes by the caller show here.
     */
    public String[][] TBL_STRING;
    public String ID_ITEM_LEVL_1, LABEL_ITEM_LEVL_1, ID_ITEM_LEVL_2, LABEL_ITEM_LEVL_2;
    public String IMAGE_URL_ITEM, COLOR_ITEM;
    public int IMAGE_SRC_ITEM;
    /**
     * SHOW_CHECKBOX and ENABLE_CHECKBOX are stored separately, so a check box can be shown but
     * disabled.
     */
    public boolean SHOW_CHECKBOX, ENABLE_CHECKBOX;

    public DataModel(String[][] tblString, String idItemLevl1, String labelItemLevl1, String idItemLevl2,
                     String labelItemLevl2, String descItem, String imageUrlItem, int imageSrcItem, String colorItem,
                     boolean showCheckBox, boolean enableCheckBox, boolean flag3, boolean flag4, boolean flag5,
                     boolean flag6) {
        TBL_STRING = tblString;
        ID_ITEM_LEVL_1 = idItemLevl1;
        LABEL_ITEM_LEVL_1 = labelItemLevl1;
        ID_ITEM_LEVL_2 = idItemLevl2;
        LABEL_ITEM_LEVL_2 = labelItemLevl2;
        IMAGE_URL_ITEM = imageUrlItem;
        IMAGE_SRC_ITEM = imageSrcItem;
        COLOR_ITEM = colorItem;
        SHOW_CHECKBOX = showCheckBox;
        ENABLE_CHECKBOX = enableCheckBox;
    }
}

/*
 * Records one user log entry: an int key; display name, date text, type, thumbnail and description
 * strings; the related topic's name and description; and an int total row value, each with a
 * getter and setter.
 */
package com.drariza.entities;

public class UserLog {

    private int Item_Key_ID;
    private String Item_Display_Name;
    private String Item_Date_Text;
    /**
     * The type is a free String and nothing here limits it to a fixed set of values, so callers
     * that compare it must agree on the exact spelling and case.
     */
    private String Item_Type;
    private String Item_Thumb;
    private String Item_Description;
    private String Item_Topic_Name;
    private String Item_Topic_Description;
    private int Item_Total_Row;

    /**
     * Parameter names differ from the fields only by a lowercase first letter, which is why these
     * assignments need no this prefix. Renaming a parameter to match its field exactly would turn
     * the line into a self-assignment and leave the field at its default.
     */
    public UserLog(int item_Key_ID, String item_Display_Name, String item_Date_Text, String item_Type, String item_Thumb, String item_Description, String item_Topic_Name, String item_Topic_Description, int item_Total_Row) {
        Item_Key_ID = item_Key_ID;
        Item_Display_Name = item_Display_Name;
        Item_Date_Text = item_Date_Text;
        Item_Type = item_Type;
        Item_Thumb = item_Thumb;
        Item_Description = item_Description;
        Item_Topic_Name = item_Topic_Name;
        Item_Topic_Description = item_Topic_Description;
        Item_Total_Row = item_Total_Row;
    }

    public int getItem_Key_ID() {
        return Item_Key_ID;
    }

    /**
     * The setters rely on the same first-letter case difference between parameter and field names
     * as the constructor, so the same renaming hazard applies to each of them.
     */
    public void setItem_Key_ID(int item_Key_ID) {
        Item_Key_ID = item_Key_ID;
    }

    public String getItem_Display_Name() {
        return Item_Display_Name;
    }

    public void setItem_Display_Name(String item_Display_Name) {
        Item_Display_Name = item_Display_Name;
    }

    public String getItem_Date_Text() {
        return Item_Date_Text;
    }

    public void setItem_Date_Text(String item_Date_Text) {
        Item_Date_Text = item_Date_Text;
    }

    public String getItem_Type() {
        return Item_Type;
    }

    public void setItem_Type(String item_Type) {
        Item_Type = item_Type;
    }

    public String getItem_Thumb() {
        return Item_Thumb;
    }

    public void setItem_Thumb(String item_Thumb) {
        Item_Thumb = item_Thumb;
    }

    public String getItem_Description() {
        return Item_Description;
    }

    public void setItem_Description(String item_Description) {
        Item_Description = item_Description;
    }

    public String getItem_Topic_Name() {
        return Item_Topic_Name;
    }

    public void setItem_Topic_Name(String item_Topic_Name) {
        Item_Topic_Name = item_Topic_Name;
    }

    public String getItem_Topic_Description() {
        return Item_Topic_Description;
    }

    public void setItem_Topic_Description(String item_Topic_Description) {
        Item_Topic_Description = item_Topic_Description;
    }

    public int getItem_Total_Row() {
        return Item_Total_Row;
    }

    public void setItem_Total_Row(int item_Total_Row) {
        Item_Total_Row = item_Total_Row;
    }
}

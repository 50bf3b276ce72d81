package com.landelia.android.modules.plyManager;

import java.util.ArrayList;

/**
 * 测量标注：点（x,y,z 依次排列）及显示的文字
 * type 0: open line, 1: closed line.
 */
public class LinePointAndTextEntity {
    public String note_type;
    public String text;
    public int type;
    public ArrayList<Float> pointsArrayList;
}

package com.android.objects;

import java.util.ArrayList;

/**
 * The server's answer to a shayari list request. Only statuscode 1 carries shayari.
 */
public class ShayariDataList {
    public int statuscode;
    public ArrayList<ShayariData> shayariDatas;
}

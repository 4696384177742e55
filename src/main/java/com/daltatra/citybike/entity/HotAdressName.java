/*
 * Wraps a list of HotAdress items; the field is named datas, but its accessors are getData and
 * setData.
 */
package com.daltatra.citybike.entity;

import java.util.ArrayList;

public class HotAdressName {
    private ArrayList<HotAdress> datas;

    public ArrayList<HotAdress> getData() {
        return datas;
    }

    public void setData(ArrayList<HotAdress> data) {
        this.datas = data;
    }
}
